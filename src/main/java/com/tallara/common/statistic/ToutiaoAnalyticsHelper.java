package com.tallara.common.statistic;

import android.app.Activity;
import android.app.Application;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.ToutiaoAnalyticsManager;

/**
 * 字节跳动（头条）统计，交给 ToutiaoAnalyticsManager
 */
public class ToutiaoAnalyticsHelper {

    /**
     * Every method looks the manager up through DBTClient; this class holds no state.
     */
    public static void initSDK(Application application, boolean isDelay) {
        DBTClient.getManager(ToutiaoAnalyticsManager.class).initSDK(application, isDelay);
    }

    public static void onResume(Activity act) {
        DBTClient.getManager(ToutiaoAnalyticsManager.class).onResume(act);
    }

    public static void onPause(Activity act) {
        DBTClient.getManager(ToutiaoAnalyticsManager.class).onPause(act);
    }

    /**
     * Values are passed on unchanged, including a null revenue.
     */
    public static void onEventRevenue(Float revenue, String contentType, String contentId, String currency) {
        DBTClient.getManager(ToutiaoAnalyticsManager.class).onEventRevenue(revenue, contentType, contentId, currency);
    }

    public static void onEventOnLineTime(Long duration, int onLineLevel) {
        DBTClient.getManager(ToutiaoAnalyticsManager.class).onEventOnLineTime(duration, onLineLevel);
    }
}
