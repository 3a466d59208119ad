package com.weltaria.common.managers;

import android.app.Activity;
import android.app.Application;

public interface ToutiaoAnalyticsManager {
    void initSDK(Application application, boolean isDelay);

    void onResume(Activity act);

    void onPause(Activity act);

    /**
     * revenue and duration are boxed, so null can be passed; the interface sets no rule for that.
     */
    void onEventRevenue(Float revenue, String contentType, String contentId, String currency);

    void onEventOnLineTime(Long duration, int onLineLevel);

    void setRegister(String method, boolean isSuccess);
}
