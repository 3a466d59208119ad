/*
 * Stand-in for the Toutiao (Pangle) analytics SDK, which cannot be had here: it logs what it is
 * handed.
 */
package com.weltaria.stubs;

import android.app.Activity;
import android.app.Application;

import com.weltaria.common.managers.ToutiaoAnalyticsManager;
import com.weltaria.common.utils.DBTLogger;

public class ToutiaoAnalyticsManagerStub implements ToutiaoAnalyticsManager {
    private static final String TAG = "DBT-ToutiaoStub";

    @Override
    public void initSDK(Application application, boolean isDelay) {
        DBTLogger.PublicLogD(TAG, "initSDK: delay " + isDelay);
    }

    @Override
    public void onResume(Activity act) {
        DBTLogger.PublicLogD(TAG, "onResume: " + act.getClass().getName());
    }

    @Override
    public void onPause(Activity act) {
        DBTLogger.PublicLogD(TAG, "onPause: " + act.getClass().getName());
    }

    @Override
    public void onEventRevenue(Float revenue, String contentType, String contentId, String currency) {
        DBTLogger.PublicLogD(TAG, "onEventRevenue: " + revenue + " " + currency + " " + contentType + " " + contentId);
    }

    @Override
    public void onEventOnLineTime(Long duration, int onLineLevel) {
        DBTLogger.PublicLogD(TAG, "onEventOnLineTime: " + duration + ", level " + onLineLevel);
    }

    @Override
    public void setRegister(String method, boolean isSuccess) {
        DBTLogger.PublicLogD(TAG, "setRegister: " + method + ", " + isSuccess);
    }
}
