/*
 * Stand-in for the Wifi analytics SDK, which cannot be had here: it logs what it is handed.
 */
package com.weltaria.stubs;

import android.app.Activity;
import android.app.Application;

import com.weltaria.common.managers.WifiAnalyticManager;
import com.weltaria.common.utils.DBTLogger;

public class WifiAnalyticManagerStub implements WifiAnalyticManager {
    private static final String TAG = "DBT-WifiAnalyticStub";

    @Override
    public void init(Application app) {
        DBTLogger.PublicLogD(TAG, "init");
    }

    @Override
    public void onResume(Activity act) {
        DBTLogger.PublicLogD(TAG, "onResume: " + act.getClass().getName());
    }

    @Override
    public void onPause(Activity act) {
        DBTLogger.PublicLogD(TAG, "onPause: " + act.getClass().getName());
    }
}
