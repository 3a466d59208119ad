package com.weltaria.common.managers;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * When looked up through DBTClient.getManager, an unregistered or unloadable implementation yields
 * null, so check before use.
 */
public interface AppsFlyerManager {
    void initSDK(Application application, boolean isDelay);

    void onEvent(Context context, String eventName);

    void onEvent(Context context, String eventName, Map<String, Object> eventValue);

    void onEventNextDayStart(Context context);

    void onEventOnLineTime(Long liveTimes, int DTIME);

    void onEventOnLineTimeNum(int timeLevel);

    void onEventRevenue(Context context, Float amount, String contentType, String contentId, String currency);
}
