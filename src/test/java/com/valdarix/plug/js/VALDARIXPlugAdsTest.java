package com.valdarix.plug.js;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.weltaria.common.AppType;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.permission.Permissions;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.GameApp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK-mode start (GameApp.initSDK, AppActivity's initMainAct) and the game's ad calls through
 * VALDARIXPlug.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
public class VALDARIXPlugAdsTest {

    /**
     * Robolectric's PackageManager has no platform permission definitions; declare the ones the
     * manifest uses as the platform does (dangerous).
     */
    @Before
    public void declarePlatformPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.packageName = "android";
            info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            shadowOf(app.getPackageManager()).addPermissionInfo(info);
        }
    }

    private static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    private static boolean statisticsStarted() {
        return logs("DBT-UmengStub").stream().anyMatch(msg -> msg.startsWith("initSDK:"));
    }

    private static int[] results(int count, int result) {
        int[] grantResults = new int[count];
        Arrays.fill(grantResults, result);
        return grantResults;
    }

    @Test
    public void sdkStartRunsPrivacyPermissionsAndAfterPrivacyThenInitStartsTheAdsAskedFor() throws Exception {
        assertSame(AppType.SDK, UserAppHelper.getAppType());
        assertTrue(UserAppHelper.curApp() instanceof GameApp);
        AppActivity act = SdkTestSupport.startGame().get();
        // This game (AppLocation 1) shows no privacy dialog; the privacy step goes on to the
        // permission request, and the rest of the start waits for its answer.
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        assertArrayEquals(Permissions.getPermissions(), request.requestedPermissions);
        assertTrue(logs("DBT-UmengStub").contains("initSDKInGameAct: " + AppActivity.class.getName()));
        assertFalse(statisticsStarted());

        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                results(request.requestedPermissions.length, PackageManager.PERMISSION_GRANTED));
        assertTrue(logs("DBT-SDK").contains("DBT_SDK requestPermissionsSuccess"));
        // initAfterPrivacy started the statistics
        assertTrue(statisticsStarted());

        VALDARIXPlug.initVALDARIX(false, true, false, true, false);
        List<String> sdk = logs("DBT-SDK");
        assertTrue(sdk.contains("DBT_AD_SDK initBanner"));
        assertTrue(sdk.contains("DBT_AD_SDK initVideo"));
        assertFalse(sdk.contains("DBT_AD_SDK initInterstital"));
        assertTrue(sdk.indexOf("DBT_AD_SDK startRquestAds") > sdk.indexOf("DBT_AD_SDK initVideo"));
    }

    @Test
    public void deniedPermissionsStillFinishTheStart() throws Exception {
        AppActivity act = SdkTestSupport.startGame().get();
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                results(request.requestedPermissions.length, PackageManager.PERMISSION_DENIED));
        assertEquals("DBT_SDK requestPermissionsFail", logs("DBT-SDK").get(logs("DBT-SDK").size() - 1));
        assertTrue(statisticsStarted());
    }
}
