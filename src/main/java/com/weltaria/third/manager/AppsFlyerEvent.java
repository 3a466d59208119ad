package com.weltaria.third.manager;

import android.content.Context;

import com.weltaria.common.UserApp;
import com.weltaria.common.managers.AppsFlyerManager;
import com.weltaria.common.managers.DBTClient;

/**
 * tt_register 事件：AF 初始化、游戏时长到 10/40 分钟、第 2/3 天启动时尝试上报给 AppsFlyer，
 * 每个安装只上报一次（最先到达的时机上报）。
 */
class AppsFlyerEvent {
    private static final String TT_REGISTER = "tt_register";
    /**
     * One flag is shared by all five occasions, so the first occasion to arrive reports and the
     * rest return early.
     */
    private static final String SP_TT_REGISTER_REPORTED = "dbt_appsflyer_tt_register_reported";

    static void onEventTTRegisterToAFByInit(Context ctx) {
        onEventTTRegister(ctx, "init");
    }

    static void onEventTTRegisterToAFByTime10(Context ctx) {
        onEventTTRegister(ctx, "time10");
    }

    static void onEventTTRegisterToAFByTime40(Context ctx) {
        onEventTTRegister(ctx, "time40");
    }

    static void onEventTTRegisterToAFByDay2(Context ctx) {
        onEventTTRegister(ctx, "day2");
    }

    static void onEventTTRegisterToAFByDay3(Context ctx) {
        onEventTTRegister(ctx, "day3");
    }

    private static void onEventTTRegister(Context ctx, String occasion) {
        if (UserApp.getSharePrefParamBooleanValue(SP_TT_REGISTER_REPORTED, false)) {
            return;
        }
        // occasion appears only in the log; the event sent is always tt_register.
        AppsFlyerCommon.logD("上报tt_register事件，时机：" + occasion);
        DBTClient.getManager(AppsFlyerManager.class).onEvent(ctx, TT_REGISTER);
        // The flag is set only after onEvent returns, so if onEvent throws, a later occasion tries
        // again.
        UserApp.setSharePrefParamBooleanValue(SP_TT_REGISTER_REPORTED, true);
    }
}
