/*
 * Forwards app init and activity resume/pause to the WifiAnalyticManager looked up from DBTClient
 * on each call. StatisticHelper calls init from initSDK and the resume/pause pair from its own
 * lifecycle hooks.
 */
package com.tallara.common.statistic;

import android.app.Activity;
import android.app.Application;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.WifiAnalyticManager;

public class WifiAnalyticsHelper {
    public static void init(Application app) {
        DBTClient.getManager(WifiAnalyticManager.class).init(app);
    }

    public static void onResume(Activity act) {
        DBTClient.getManager(WifiAnalyticManager.class).onResume(act);
    }

    public static void onPause(Activity act) {
        DBTClient.getManager(WifiAnalyticManager.class).onPause(act);
    }
}
