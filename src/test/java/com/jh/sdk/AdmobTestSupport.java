package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.advanceUntil;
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
import com.weltaria.common.managers.AppsFlyerManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirebaseManager;
import com.weltaria.common.net.NetUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The AdMob tests' own steps: online config served, full-screen ads opened, the feedback button,
 * and Firebase/AppsFlyer events seen.
 */
public class AdmobTestSupport {
    /** Firebase and AppsFlyer events as "name params" lines. */
    public static final List<String> analytics = Collections.synchronizedList(new ArrayList<>());

    /** Firebase and AppsFlyer events go to analytics, from none so far. */
    public static void recordAnalytics() {
        // Both managers name RecordingAnalytics, so Firebase and AppsFlyer events land in the one
        // shared list, told apart by their first word.
        DBTClient.registerManager(FirebaseManager.class, RecordingAnalytics.class.getName());
        DBTClient.registerManager(AppsFlyerManager.class, RecordingAnalytics.class.getName());
        // Cleared after registering, since the list is static and would otherwise still hold lines
        // from an earlier test.
        analytics.clear();
    }

    /** Serves these online config params from the online-config stand-in and waits until the app has them. */
    public static void onlineConfig(Map<String, String> params) throws Exception {
        OnlineConfigServer server = new OnlineConfigServer(params);
        try {
            NetUtil.setServerHost(RuntimeEnvironment.getApplication(), server.getUrl());
            // params must hold at least one entry; an empty map throws NoSuchElementException
            // here. Only this first key is checked as the sign that the served config arrived.
            String key = params.keySet().iterator().next();
            assertTrue(waitFor(() -> DBTOnlineConfigAgent.instance().restartNewOnlineConfigImmediately()));
            // params.get(key) is never null here, so a missing app value fails the wait rather
            // than throwing.
            assertTrue(waitFor(() -> params.get(key).equals(BaseActivityHelper.getOnlineConfigParams(key))));
        } finally {
            // Stopped even when a wait fails, so a failed assert does not leave the server running
            // into the next test.
            server.stop();
        }
    }

    /** Opens the full-screen ad the host activity started (GMA's AdActivity). */
    public static ActivityController<AdActivity> openAdActivity(Activity host) throws InterruptedException {
        // Peek first, so the intent is not taken off the queue until it is there;
        // getNextStartedActivity below then consumes it.
        assertTrue(advanceUntil(() -> shadowOf(host).peekNextStartedActivity() != null));
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Any other started activity fails here instead of being built as an AdActivity.
        assertTrue(AdActivity.class.getName().equals(intent.getComponent().getClassName()));
        // setup() takes the activity through create, start and resume, so the ad is on screen when
        // returned.
        return Robolectric.buildActivity(AdActivity.class, intent).setup();
    }

    /** The ad feedback button over the showing ad, or null. */
    public static View feedbackButton(Activity act) {
        ViewGroup content = act.findViewById(android.R.id.content);
        // Only direct children of the content view are checked; a button nested deeper is not
        // found.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // contentEquals compares as a CharSequence, so a styled label still matches.
            if (child instanceof Button && "反馈".contentEquals(((Button) child).getText())) {
                return child;
            }
        }
        return null;
    }

    /** Sets the host's constant (BuildConfig) that turns on the ad feedback button. */
    public static void showFloatingFeedback() throws Exception {
        // mBuildConfigMap is a private static field; get(null) reads the static value, so the put
        // below changes the map the app reads.
        java.lang.reflect.Field field = ConstantReader.class.getDeclaredField("mBuildConfigMap");
        field.setAccessible(true);
        ((Map<String, Object>) field.get(null)).put("ShowFloatingFeedback", true);
        ConstantReader.common_version = 2;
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
            // This event has no params, so its line is just "appsflyer name".
            analytics.add("appsflyer " + eventName);
        }

        @Override
        public void onEvent(android.content.Context context, String eventName, Map<String, Object> eventValue) {
            analytics.add("appsflyer " + eventName + " " + eventValue);
        }

        /**
         * Lifecycle, online-time and revenue calls are dropped; tests only see named events.
         */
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
