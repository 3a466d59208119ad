package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.settle;
import static com.jh.sdk.AdTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.AdActivity;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.stubs.server.OnlineConfigServer;
import com.weltaria.common.StartAct;
import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.act.v2.MainAct;
import com.weltaria.common.managers.AppsFlyerManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirebaseManager;
import com.weltaria.common.net.NetUtil;
import com.weltaria.stubs.server.AdConfigServer;
import com.weltaria.stubs.server.ReportServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The AdMob tests' setup: an ad config naming AdMob synced from the ad-config stand-in, the report
 * stand-in, the game screen started, full-screen ads opened, and Firebase/AppsFlyer events seen.
 */
public class AdmobTestSupport {
    /** Firebase and AppsFlyer events as "name params" lines. */
    public static final List<String> analytics = Collections.synchronizedList(new ArrayList<>());

    public static String zone(int zoneType, String key, String adzId, int platformId, String idVals, String extra) {
        return "{\"zoneType\":" + zoneType + ",\"zkey\":\"" + key + "\",\"adzId\":\"" + adzId + "\",\"jhType\":0,"
                + "\"reqTimeout\":5,\"rotaTimeout\":5,\"timesLimit\":\"0,0,0,0\",\"idsInfo\":[{\"platformId\":" + platformId
                + ",\"idVals\":\"" + idVals + "\",\"priority\":1,\"percent\":1,\"groupId\":1,\"ensure\":0,"
                + "\"timesLimit\":\"0,0,0,0\"}]" + extra + "}";
    }

    private static int configVersion = 10;

    /** Syncs the config from the ad-config stand-in, then points the app's reports at a new report server. */
    public static ReportServer syncConfig(String... zones) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DBTClient.registerManager(FirebaseManager.class, RecordingAnalytics.class.getName());
        DBTClient.registerManager(AppsFlyerManager.class, RecordingAnalytics.class.getName());
        String cfgVer = String.valueOf(++configVersion);
        AdConfigServer config = new AdConfigServer("{\"appId\":\"1\",\"cfgVer\":\"" + cfgVer + "\",\"adzs\":[" + String.join(",", zones) + "]}", "US");
        settle();
        try {
            NetUtil.setServerHost(app, config.getUrl());
            DAUAdzManager.getInstance().mDAUNetConfig.startReqCfg();
            assertTrue(waitFor(() -> cfgVer.equals(DAUAdzManager.getInstance().cfgVer)));
        } finally {
            config.stop();
        }
        ReportServer reports = new ReportServer();
        NetUtil.setServerHost(app, reports.getUrl());
        return reports;
    }

    /** Serves these online config params from the online-config stand-in and waits until the app has them. */
    public static void onlineConfig(Map<String, String> params) throws Exception {
        OnlineConfigServer server = new OnlineConfigServer(params);
        try {
            NetUtil.setServerHost(RuntimeEnvironment.getApplication(), server.getUrl());
            String key = params.keySet().iterator().next();
            assertTrue(waitFor(() -> DBTOnlineConfigAgent.instance().restartNewOnlineConfigImmediately()));
            assertTrue(waitFor(() -> params.get(key).equals(BaseActivityHelper.getOnlineConfigParams(key))));
        } finally {
            server.stop();
        }
    }

    /** The program's start up to its game screen, where the game template makes its ad calls. */
    public static Activity startGame() throws InterruptedException {
        Activity act = Robolectric.buildActivity(MainAct.class).setup().get();
        ShadowLooper.idleMainLooper(StartAct.START_SCREEN_MILLIS, TimeUnit.MILLISECONDS);
        assertTrue(waitFor(() -> ActManager.getInstance().isGameActExist()));
        return act;
    }

    /** Opens the full-screen ad the host activity started (GMA's AdActivity). */
    public static ActivityController<AdActivity> openAdActivity(Activity host) throws InterruptedException {
        assertTrue(advanceUntil(() -> shadowOf(host).peekNextStartedActivity() != null));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertTrue(AdActivity.class.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(AdActivity.class, intent).setup();
    }

    /** The ad feedback button over the showing ad, or null. */
    public static View feedbackButton(Activity act) {
        ViewGroup content = act.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof Button && "反馈".contentEquals(((Button) child).getText())) {
                return child;
            }
        }
        return null;
    }

    /** Sets the host's constant (BuildConfig) that turns on the ad feedback button. */
    public static void showFloatingFeedback() throws Exception {
        java.lang.reflect.Field field = ConstantReader.class.getDeclaredField("mBuildConfigMap");
        field.setAccessible(true);
        ((Map<String, Object>) field.get(null)).put("ShowFloatingFeedback", true);
        ConstantReader.common_version = 2;
    }

    /**
     * Runs the main looper with its clock moving 100 ms a step (timers posted on it fire), and
     * lets background work and real-time timers go on, until the condition holds or 60 s have
     * passed.
     */
    public static boolean advanceUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return true;
    }

    /** Whether a report of this upType carries this value. */
    public static boolean hasReport(ReportServer reports, String upType, String key, String value) {
        for (Map<String, String> report : reportsOf(reports, upType)) {
            if (value.equals(report.get(key))) {
                return true;
            }
        }
        return false;
    }

    public static List<Map<String, String>> reportsOf(ReportServer reports, String upType) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (reports.reports) {
            for (Map<String, String> report : reports.reports) {
                if (upType.equals(report.get("upType"))) {
                    found.add(report);
                }
            }
        }
        return found;
    }

    /** Records what reaches Firebase and AppsFlyer. */
    public static class RecordingAnalytics implements FirebaseManager, AppsFlyerManager {
        @Override
        public void init(android.content.Context context) {
        }

        @Override
        public void onEventBundle(String eventName, Bundle bundle) {
            analytics.add("firebase " + eventName + " " + bundle);
        }

        @Override
        public void onEventMap(String eventName, Map<String, Object> map) {
            analytics.add("firebase " + eventName + " " + map);
        }

        @Override
        public void setUserProperty(String name, String value) {
        }

        @Override
        public void initSDK(Application application, boolean isDelay) {
        }

        @Override
        public void onEvent(android.content.Context context, String eventName) {
            analytics.add("appsflyer " + eventName);
        }

        @Override
        public void onEvent(android.content.Context context, String eventName, Map<String, Object> eventValue) {
            analytics.add("appsflyer " + eventName + " " + eventValue);
        }

        @Override
        public void onEventNextDayStart(android.content.Context context) {
        }

        @Override
        public void onEventOnLineTime(Long liveTimes, int DTIME) {
        }

        @Override
        public void onEventOnLineTimeNum(int timeLevel) {
        }

        @Override
        public void onEventRevenue(android.content.Context context, Float amount, String contentType, String contentId, String currency) {
        }
    }
}
