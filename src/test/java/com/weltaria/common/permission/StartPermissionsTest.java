package com.weltaria.common.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.weltaria.common.act.v2.MainAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start (MainAct with the StartAct template) asks for the manifest's dangerous permissions and
 * reports the outcome to the start template's PermissionResultDelegate.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPermissionsTest {

    /**
     * Robolectric's PackageManager has no platform permission definitions; declare the ones the
     * manifest uses as the platform does (dangerous).
     */
    public static void declarePlatformPermissions() {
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

    @Before
    public void setUp() {
        // This must run before MainAct is built, because the request is made during setup().
        declarePlatformPermissions();
    }

    /**
     * Messages the start flow logs under DBT-SDK, in the order they were logged.
     */
    private static List<String> sdkLogs() {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DBT-SDK")) {
            // the ad SDK's own entries (DBT_AD_SDK ...) are not the start flow's
            if (!item.msg.startsWith("DBT_AD_SDK")) {
                msgs.add(item.msg);
            }
        }
        return msgs;
    }

    /** Grant results, all the same, for count permissions. */
    public static int[] results(int count, int result) {
        // For example, results(3, PERMISSION_DENIED) gives {-1, -1, -1}.
        int[] grantResults = new int[count];
        Arrays.fill(grantResults, result);
        return grantResults;
    }

    @Test
    public void startAsksDangerousPermissionsAndGrantingReachesSuccess() {
        Activity act = Robolectric.buildActivity(MainAct.class).setup().get();

        String[] dangerous = Permissions.getPermissions();
        assertTrue(Arrays.asList(dangerous).contains(Manifest.permission.READ_PHONE_STATE));
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        // All dangerous permissions are asked in one request, in getPermissions() order.
        assertArrayEquals(dangerous, request.requestedPermissions);

        // The grant is also made on the shadow, so later permission checks agree with the result
        // delivered next.
        shadowOf(act).grantPermissions(request.requestedPermissions);
        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                results(request.requestedPermissions.length, PackageManager.PERMISSION_GRANTED));

        // Exactly one outcome is reported.
        assertEquals(Arrays.asList("DBT_SDK requestPermissionsSuccess"), sdkLogs());
    }

    @Test
    public void denyingReachesFailAndOtherRequestCodesAreIgnored() {
        Activity act = Robolectric.buildActivity(MainAct.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        int[] denied = results(request.requestedPermissions.length, PackageManager.PERMISSION_DENIED);

        // A result for any other request code must report nothing at all.
        act.onRequestPermissionsResult(request.requestCode + 1, request.requestedPermissions, denied);
        assertTrue(sdkLogs().isEmpty());

        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(Arrays.asList("DBT_SDK requestPermissionsFail"), sdkLogs());
    }

    @Test
    public void alreadyGrantedPermissionsSucceedWithoutAsking() {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before MainAct starts, so no request is made and success is
        // reported at once.
        shadowOf(app).grantPermissions(Permissions.getPermissions());

        Activity act = Robolectric.buildActivity(MainAct.class).setup().get();

        assertNull(shadowOf(act).getLastRequestedPermission());
        assertEquals(Arrays.asList("DBT_SDK requestPermissionsSuccess"), sdkLogs());
    }
}
