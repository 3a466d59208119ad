/*
 * Stand-in for the Huawei Analytics SDK, which cannot be had here: it logs what it is handed.
 */
package com.weltaria.stubs;

import android.app.Application;
import android.content.Context;

import com.weltaria.common.managers.HWAnalyticManager;
import com.weltaria.common.utils.DBTLogger;

import java.util.Map;

public class HWAnalyticManagerStub implements HWAnalyticManager {
    private static final String TAG = "DBT-HWAnalyticStub";

    @Override
    public void initSDK(Application application) {
        DBTLogger.PublicLogD(TAG, "initSDK");
    }

    @Override
    public void onEvent(Context context, String eventName, Map<String, Object> params) {
        DBTLogger.PublicLogD(TAG, "onEvent: " + eventName + " " + params);
    }

    @Override
    public void setLogDebug(boolean debug) {
        DBTLogger.PublicLogD(TAG, "setLogDebug: " + debug);
    }
}
