/*
 * Routes initialization, parameterised events and debug logging to the HWAnalyticManager returned
 * by DBTClient.getManager. UserAppHelper.curApp() supplies the Application for both init and
 * events, so callers pass no Context.
 */
package com.tallara.common.statistic;

import android.app.Application;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.HWAnalyticManager;
import com.weltaria.common.utils.DBTLogger;

import java.util.Map;

public class HWAnalyticHelper {

    public static void initSDK() {
        Application application = UserAppHelper.curApp();
        DBTClient.getManager(HWAnalyticManager.class).initSDK(application);
    }

    public static void onEvent(String eventName, Map<String, Object> params) {
        Application context = UserAppHelper.curApp();
        DBTClient.getManager(HWAnalyticManager.class).onEvent(context, eventName, params);
    }

    public static void showLog() {
        // Only switches debug logging on; nothing in this class switches it off.
        DBTClient.getManager(HWAnalyticManager.class).setLogDebug(true);
    }

    private static void log(String msg) {
        DBTLogger.LogD("DBT-HWAnalyticManager", msg);
    }
}
