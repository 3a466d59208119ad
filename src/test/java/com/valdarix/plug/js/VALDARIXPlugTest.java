package com.valdarix.plug.js;

import static com.valdarix.plug.js.SdkTestSupport.idleUntil;
import static com.valdarix.plug.js.SdkTestSupport.nextJsCallback;
import static com.weltaria.common.permission.StartPermissionsTest.declarePlatformPermissions;
import static com.weltaria.common.permission.StartPermissionsTest.results;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.tallara.feedback.v2.FeedBackActNew;
import com.weltaria.common.AppType;
import com.weltaria.common.R;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.permission.Permissions;
import com.weltaria.common.sensitiveword.SensitiveWordUtil;
import com.weltaria.pay.PaySqliteHelper;
import com.weltaria.stubs.DBTLoginManagerStub;
import com.weltaria.stubs.PayManagerStub;
import com.weltaria.stubs.server.StatisticsServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.GameApp;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK-mode start (GameApp.initSDK, AppActivity's initMainAct) and the game's JavaScript calls
 * into VALDARIXPlug (GameApp and AppActivity from example/); answers come back as
 * window._jsNativeCallback(name, json) on the GL thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
public class VALDARIXPlugTest {

    /**
     * Messages of one tag, in the order they were logged.
     */
    private static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    private static boolean statisticsStarted() {
        // The statistics count as started once the stub has logged its "initSDK:" line.
        return logs("DBT-UmengStub").stream().anyMatch(msg -> msg.startsWith("initSDK:"));
    }

    @Test
    public void sdkStartRunsPrivacyPermissionsAndAfterPrivacyThenInitStartsTheAdsAskedFor() throws Exception {
        declarePlatformPermissions();
        // The rest of this test assumes GameApp runs in SDK mode.
        assertSame(AppType.SDK, UserAppHelper.getAppType());
        assertTrue(UserAppHelper.curApp() instanceof GameApp);
        AppActivity act = SdkTestSupport.startGame().get();
        // This game (AppLocation 1) shows no privacy dialog; the privacy step goes on to the
        // permission request, and the rest of the start waits for its answer.
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        // All permissions go out in one request, and this is the request the start then waits on.
        assertArrayEquals(Permissions.getPermissions(), request.requestedPermissions);
        assertTrue(logs("DBT-UmengStub").contains("initSDKInGameAct: " + AppActivity.class.getName()));
        // The statistics must not start before the permission answer.
        assertFalse(statisticsStarted());

        // Every requested permission is granted.
        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                results(request.requestedPermissions.length, PackageManager.PERMISSION_GRANTED));
        assertTrue(logs("DBT-SDK").contains("DBT_SDK requestPermissionsSuccess"));
        // initAfterPrivacy started the statistics
        assertTrue(statisticsStarted());

        VALDARIXPlug.initVALDARIX(false, true, false, true, false);
        List<String> sdk = logs("DBT-SDK");
        assertTrue(sdk.contains("DBT_AD_SDK initBanner"));
        assertTrue(sdk.contains("DBT_AD_SDK initVideo"));
        // The interstitial flag is false, so its init must not be logged. The text is matched as
        // logged.
        assertFalse(sdk.contains("DBT_AD_SDK initInterstital"));
        // Ad requests must start after the video init. A missing line gives index -1 and fails the
        // check.
        assertTrue(sdk.indexOf("DBT_AD_SDK startRquestAds") > sdk.indexOf("DBT_AD_SDK initVideo"));
    }

    @Test
    public void buyProductIsRefusedUnpaidAndAPaidOrderIsAFailedOrderUntilNotified() throws Exception {
        SdkTestSupport.startGame();

        // Unpaid, the first answer carries code 0 and the order id, and the second refuses the
        // same order with -1.
        VALDARIXPlug.buyProduct("coins_100", "level 3");
        JSONObject started = new JSONObject(nextJsCallback("onPayResultCallback"));
        assertEquals(0, started.getInt("code"));
        JSONObject refused = new JSONObject(nextJsCallback("onPayResultCallback"));
        assertEquals(-1, refused.getInt("code"));
        assertEquals(started.getString("orderId"), refused.getString("orderId"));
        VALDARIXPlug.getFailedOrders();
        // A refused order is not a failed order: the list answers code 0.
        assertEquals(0, new JSONObject(nextJsCallback("getFailedOrdersByPlatCallback")).getInt("code"));

        // Static flag; it is reset in finally so later tests buy unpaid again.
        PayManagerStub.setPaymentMade(true);
        try {
            VALDARIXPlug.buyProduct("coins_100", "level 3");
            String orderId = new JSONObject(nextJsCallback("onPayResultCallback")).getString("orderId");
            JSONObject paid = new JSONObject(nextJsCallback("onPayResultCallback"));
            // Code 1 marks the paid result of the order started just above.
            assertEquals(1, paid.getInt("code"));
            assertEquals(orderId, paid.getString("orderId"));
        } finally {
            PayManagerStub.setPaymentMade(false);
        }
        // the paid order is kept in the database, not in memory: it is still there on a restart
        SdkTestSupport.clear(PaySqliteHelper.class, "instance");
        VALDARIXPlug.getFailedOrders();
        JSONObject failed = new JSONObject(nextJsCallback("getFailedOrdersByPlatCallback"));
        // Code 1 means the answer holds a failed order list.
        assertEquals(1, failed.getInt("code"));
        JSONArray orders = failed.getJSONArray("FailedOrderList");
        assertEquals(1, orders.length());
        assertEquals("coins_100", orders.getJSONObject(0).getString("productId"));
        // The list names the order id "orderNum", not "orderId".
        String orderId = orders.getJSONObject(0).getString("orderNum");

        // Once notified, the order leaves the failed list, which is why the next answer is code 0.
        VALDARIXPlug.notifyProductResult(orderId);
        VALDARIXPlug.getFailedOrders();
        assertEquals(0, new JSONObject(nextJsCallback("getFailedOrdersByPlatCallback")).getInt("code"));
    }

    @Test
    public void loginSwitchLoginUserInfoAndOverrideThroughTheSignInService() throws Exception {
        SdkTestSupport.startGame();

        VALDARIXPlug.login();
        JSONObject user = new JSONObject(nextJsCallback("onLoginSuccessCallback"));
        // WeChat is the platform configured in DBTConstant and ShareSDK.xml.
        assertEquals("wx", user.getString("platform"));
        // getLoginUserInfo answers at once as a return value, not through the script.
        assertEquals(user.getString("userId"), new JSONObject(VALDARIXPlug.getLoginUserInfo()).getString("userId"));

        VALDARIXPlug.overrideUserInfo();
        // overrideUserInfo changes the stored user data at once.
        assertEquals("01", new JSONObject(VALDARIXPlug.getLoginUserInfo()).getString("userData"));

        VALDARIXPlug.switchLogin();
        JSONObject switched = new JSONObject(nextJsCallback("onSwitchLoginSuccessCallback"));
        // Switching must give a different user than the first login.
        assertNotEquals(user.getString("userId"), switched.getString("userId"));

        // Static flag, reset in finally so later logins succeed.
        DBTLoginManagerStub.setUserCancels(true);
        try {
            VALDARIXPlug.login();
            // The failure argument is a JSON string, hence the quotes around it.
            assertEquals("\"user cancelled\"", nextJsCallback("onLoginFaildCallback"));
        } finally {
            DBTLoginManagerStub.setUserCancels(false);
        }
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void compliancePagesAnswersAndChecksThroughTheBridge() throws Exception {
        AppActivity act = SdkTestSupport.startGame().get();

        VALDARIXPlug.jumpToPrivacyPolicyView();
        Intent policy = shadowOf(act).getNextStartedActivity();
        assertEquals(FeedBackActNew.class.getName(), policy.getComponent().getClassName());
        // SDK mode: the online address, or else the page in assets
        assertEquals("file:///android_asset/privacy.html", policy.getStringExtra("offlineUrl"));
        VALDARIXPlug.jumpToUserAgreementView();
        Intent terms = shadowOf(act).getNextStartedActivity();
        assertEquals(FeedBackActNew.class.getName(), terms.getComponent().getClassName());
        assertEquals("file:///android_asset/xieyi.html", terms.getStringExtra("offlineUrl"));

        // Checked before the dialog is shown.
        assertTrue(VALDARIXPlug.isLocationInEea());
        VALDARIXPlug.showGDPRDialogInGame();
        Dialog gdpr = ShadowDialog.getLatestDialog();
        assertEquals("Your privacy matters", ((TextView) gdpr.findViewById(R.id.title)).getText().toString());
        gdpr.dismiss();

        VALDARIXPlug.showEligibleAgeAlertStatic();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.eligible_content_tv) != null);
        // The game's AppLocation (1) shows no under-age icon, so the level stays 0.
        assertEquals(0, VALDARIXPlug.getUnderAgeLimitLevelStatic());

        // The sensitive-word list is loaded by the agree tasks of the privacy step.
        idleUntil(() -> !SensitiveWordUtil.getSensitiveWord("赌博").isEmpty());
        // The bridge returns the word found as a string, and "" when there is none.
        assertEquals("赌博", VALDARIXPlug.checkSensitiveWord("来赌博吗"));
        assertEquals("", VALDARIXPlug.checkSensitiveWord("今天天气很好"));
        // No licence number is set in the game's constants.
        assertEquals("", VALDARIXPlug.getGameBanhao());
    }

    @Test
    public void aGameActivityOpenedAfterTheFirstFinishedGetsTheBridgeCalls() throws Exception {
        ActivityController<AppActivity> first = SdkTestSupport.startGame();
        VALDARIXPlug.jumpToPrivacyPolicyView();
        // The bridge must reach the first activity before that activity is finished.
        assertEquals(FeedBackActNew.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        first.get().finish();
        // Full teardown, so the first activity is destroyed before the second opens.
        first.pause().stop().destroy();

        // the game's activity is opened again, e.g. after the system closed it
        AppActivity second = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The page must open from the new activity, not from the destroyed first one.
        VALDARIXPlug.jumpToPrivacyPolicyView();
        Intent policy = shadowOf(second).getNextStartedActivity();
        assertEquals(FeedBackActNew.class.getName(), policy.getComponent().getClassName());
    }

    @Test
    public void analyticsOnlineParamsChannelReviewFeedbackAndBackThroughTheBridge() throws Exception {
        ActivityController<AppActivity> game = SdkTestSupport.startGame();
        AppActivity act = game.get();
        // Served after startGame, since serve refetches the config for the running app.
        StatisticsServer server = SdkTestSupport.serve(Collections.singletonMap("game_tip", "hello"));
        try {
            VALDARIXPlug.onEvent("shop", "open", 1);
            VALDARIXPlug.onDuration("load", "splash", 1500);
            VALDARIXPlug.onNewEvent("level_up", "{\"lv\":3}");
            VALDARIXPlug.onNewEventOnlyOnce("tutorial_done");
            // Sent twice on purpose; only one event may arrive.
            VALDARIXPlug.onNewEventOnlyOnce("tutorial_done");
            VALDARIXPlug.onNewEventDurationStart("stage");
            // Keeps the measured duration above 0 ms.
            Thread.sleep(5);
            VALDARIXPlug.onNewEventDurationEnd("stage");
            VALDARIXPlug.flushCurrentUserInfo("{\"vip\":\"gold\"}");
            // The events are awaited only after the activity is paused and stopped.
            game.pause().stop();
            // Waits for shop, load, stage and the user info. On a timeout the asserts below fail.
            idleUntil(() -> arrived(server, StatisticsServer.EVENTS, "event", "shop") && arrived(server, StatisticsServer.EVENTS, "event", "load")
                    && arrived(server, StatisticsServer.ND_EVENTS, "_event", "stage")
                    && server.bodies(StatisticsServer.USER_INFO).stream().anyMatch(body -> body.contains("gold")));

            assertEquals("open", named(server, StatisticsServer.EVENTS, "event", "shop").get(0).getString("label"));
            // The 1500 passed in arrives unchanged as "duration".
            assertEquals(1500, named(server, StatisticsServer.EVENTS, "event", "load").get(0).getInt("duration"));
            assertEquals(3, named(server, StatisticsServer.ND_EVENTS, "_event", "level_up").get(0).getJSONObject("properties").getInt("lv"));
            // The second onNewEventOnlyOnce sent nothing.
            assertEquals(1, named(server, StatisticsServer.ND_EVENTS, "_event", "tutorial_done").size());
            assertTrue(named(server, StatisticsServer.ND_EVENTS, "_event", "stage").get(0).getJSONObject("properties").getLong("_duration_ms") > 0);
            assertTrue(server.bodies(StatisticsServer.USER_INFO).stream().anyMatch(body -> body.contains("gold")));

            assertEquals("hello", VALDARIXPlug.getOnlineParamByKey("game_tip"));
        } finally {
            server.stop();
        }
        // The bridge gives the same channel as UserAppHelper.
        assertEquals(UserAppHelper.getUmengChannel(), VALDARIXPlug.getChannel());
        assertEquals("google", VALDARIXPlug.getChannel());
        // No AppsFlyer status is stored yet.
        assertEquals(-1, VALDARIXPlug.getOrganicInstall());

        // Brings the activity back from the stop above before it opens further pages.
        game.start().resume();
        // Without in-app review (CommentType) the app's store page opens.
        VALDARIXPlug.goEvaluate();
        String store = shadowOf(act).getNextStartedActivity().getDataString();
        // The store page URL ends with details?id= and the package name.
        assertTrue(store, store.endsWith("details?id=" + act.getPackageName()));
        VALDARIXPlug.goFeedBack();
        assertEquals(FeedBackActNew.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // No pay platform offers an exit, so the game is asked to show its own.
        act.onBackPressed();
        // The game gets the back press as this callback.
        assertEquals("{\"code\":0}", nextJsCallback("onBackPressedCallback"));
        // The back press does not finish the activity.
        assertFalse(act.isFinishing());
    }

    /**
     * A body that does not parse yet counts as not arrived instead of throwing, so polling goes
     * on.
     */
    private static boolean arrived(StatisticsServer server, String path, String key, String name) {
        try {
            return !named(server, path, key, name).isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    private static List<JSONObject> named(StatisticsServer server, String path, String key, String name) throws Exception {
        List<JSONObject> named = new ArrayList<>();
        for (String body : server.bodies(path)) {
            // A body is either a JSON array or an object with an "events" array. Other objects
            // give null and are skipped.
            JSONArray array = body.startsWith("[") ? new JSONArray(body) : new JSONObject(body).optJSONArray("events");
            for (int i = 0; array != null && i < array.length(); i++) {
                if (name.equals(array.getJSONObject(i).optString(key))) {
                    named.add(array.getJSONObject(i));
                }
            }
        }
        return named;
    }
}
