/*
 * Puts Umeng analytics behind a few checks and forwards the calls to the UmengAnalyticManager
 * taken from DBTClient. initSDK does nothing once manual initialisation is enabled, or when
 * NewGDPRManager says data can't be collected; otherwise it picks an init form by app type.
 * initSDKManual applies only the GDPR check and always uses the executor form. The lifecycle,
 * page, level, purchase and kill-process calls pass straight through without either check.
 */
package com.tallara.common.statistic;

import android.app.Activity;
import android.content.Context;

import com.weltaria.common.AppType;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.GDPRManager;
import com.weltaria.common.managers.NewGDPRManager;
import com.weltaria.common.managers.UmengAnalyticManager;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.UnionIdUtils;

import java.util.concurrent.ExecutorService;

public class UmengHelper {

    private static final String TAG = "UmengHelper";

    /**
     * Set by enableManualInitialization and never reset here. initSDK reads it only when it runs,
     * so the flag must be set before that call to have any effect.
     */
    private static boolean enableManualInitialization = false;

    /*
    * 功能:根据GDPR协议判断是否允许收集数据
    * 参数：comtext
    * 返回值：
    * 异常
    * */
    public static boolean inEEACanCollectionData(final Context context) {
        return DBTClient.getManager(NewGDPRManager.class).canCollectDataInEEA(context);
    }

    /**
     * These two read GDPRManager, while both init paths here gate on NewGDPRManager's
     * canCollectDataInEEA.
     */
    public static boolean locationInEeaOrUnknown() {
        return DBTClient.getManager(GDPRManager.class).locationInEeaOrUnknown();
    }

    public static boolean disAgreeGDPRPrivacy() {
        return !DBTClient.getManager(GDPRManager.class).isAgreePrivacy();
    }

    /**
     * 一旦 enableManualInitialization() 被调用后，
     * initSDK() 不再初始化umeng，
     * 上游应用需要在合适的时机调用 initSDKManual() 手动初始化umeng。
     */
    public static void enableManualInitialization() {
        enableManualInitialization = true;
    }


    public static boolean USE_GAME_STATIC = false;


    /* *
     * 功能：在application中初始化统计SDK。
     * 参数：
     * 返回值：
     * 异常：
     * */
    public static void initSDK(final Context context, ExecutorService dbtConfigThread) {

        // The manual-initialisation check comes before the GDPR check, so with the flag set the
        // GDPR refusal is not logged.
        if (enableManualInitialization) {
            DBTLogger.LogD(TAG, "启用手动初始化Umeng，不自动初始化友盟");
            return;
        }

        if (!inEEACanCollectionData(context)) {
            DBTLogger.LogD(TAG, "欧盟地区，用户拒接GDPR协议，不初始化友盟");
            return;
        }
        // The SDK app type passes the key from UnionIdUtils and the Umeng channel explicitly.
        // Every other type uses the overload that takes the config executor.
        if(AppType.SDK.equals(UserAppHelper.getAppType())){
            DBTClient.getManager(UmengAnalyticManager.class).initSDK(context, UnionIdUtils.getDBTUmengKey(context), ChannelUtil.instance().getUmengChannel());
        }else{
            DBTClient.getManager(UmengAnalyticManager.class).initSDK(context, dbtConfigThread);
        }

    }

    /**
     * Ignores enableManualInitialization and always uses the executor-based init, even for the SDK
     * app type, once GDPR allows it.
     */
    public static void initSDKManual(final Context context, ExecutorService dbtConfigThread) {
        DBTLogger.LogD(TAG, "手动初始化Umeng，即将初始化友盟...");
        if (!inEEACanCollectionData(context)) {
            DBTLogger.LogD(TAG, "欧盟地区，用户拒接GDPR协议，不初始化友盟");
            return;
        }
        DBTClient.getManager(UmengAnalyticManager.class).initSDK(context, dbtConfigThread);

    }

    /* 功能：需要在GameActivity中手动调用进行友盟的初始化。
     * 参数：
     * 返回值：
     * 异常：
     * */
    public static void initSDKInGameAct(Activity gameAct) {
        // Unlike initSDK, this runs with no GDPR or manual-initialisation check.
        DBTClient.getManager(UmengAnalyticManager.class).initSDKInGameAct(gameAct);
    }


    /*
     * 功能：设置会话间隔时间
     * 参数：session_continue_millis, 毫秒级
     * 返回值：
     * 异常：
     * */
    public static void setSessionContinueMillis(final long sessionMillis) {
        // The session interval is in milliseconds and is passed through unchanged.
        DBTClient.getManager(UmengAnalyticManager.class).setSessionContinueMillis(sessionMillis);
    }


    /*
     * 功能：设置Debug模式
     * 参数：isDebug
     * 返回值：
     * 异常：
     * */
    public static void setDebugMode(boolean isDebug) {
        DBTClient.getManager(UmengAnalyticManager.class).setDebugMode(isDebug);
    }

    /*
     * 功能：记录生命周期eonResume
     * 参数：context对象
     * 返回值：
     * 异常：
     * */
    public static void onResume(Activity context) {
        DBTClient.getManager(UmengAnalyticManager.class).onResume(context);
    }

    /*
     * 功能：记录生命周期onPause
     * 参数：context对象
     * 返回值：
     * 异常：
     * */
    public static void onPause(Activity context) {
        DBTClient.getManager(UmengAnalyticManager.class).onPause(context);
    }

    /* 功能：页面启动
     * 参数：pageName ：页面名称，
     * 返回值：
     * 异常：
     * */
    public static void onPageStart(String pageName) {
        DBTClient.getManager(UmengAnalyticManager.class).onPageStart(pageName);
    }

    /* 功能：页面结束
     * 参数：pageName ：页面名称，
     * 返回值：
     * 异常：
     * */
    public static void onPageEnd(String pageName) {
        DBTClient.getManager(UmengAnalyticManager.class).onPageEnd(pageName);
    }


    /* 功能：游戏等级开始
     * 参数：levelId ：等级ID星
     * 返回值：
     * 异常：
     * */
    public static void onLevelStart(String levelId) {
        DBTClient.getManager(UmengAnalyticManager.class).onLevelStart(levelId);
    }

    /* 功能：游戏等级失败
     * 参数：levelId ：等级ID
     * 返回值：
     * 异常：
     * */
    public static void onLevelFail(String levelId) {
        DBTClient.getManager(UmengAnalyticManager.class).onLevelFail(levelId);
    }


    /* 功能：游戏等级完成
     * 参数：levelId ：等级ID
     * 返回值：
     * 异常：
     * */
    public static void onLevelFinish(String levelId) {
        DBTClient.getManager(UmengAnalyticManager.class).onLevelFinish(levelId);
    }


    /* 功能：上报用户购买项目名称、价格和数量
     * 参数：stage ：项目名称，
     *      number  ：项目数量
     *      price   ：货币价值
     * 返回值：
     * 异常：
     * */
    public static void onBuyItem(String stage, int number, double price) {
        DBTClient.getManager(UmengAnalyticManager.class).onBuyItem(stage, number, price);
    }

    /* 功能：App进入后台
     * 参数：
     * 返回值：
     * 异常：
     * */
    public static void onAppEnterBackground(Context context) {
        DBTClient.getManager(UmengAnalyticManager.class).onAppEnterBackground(context);
    }

    /* 功能：App进入前台
     * 参数：
     * 返回值：
     * 异常：
     * */
    public static void onAppEnterForeground(Context context) {
        DBTClient.getManager(UmengAnalyticManager.class).onAppEnterForeground(context);
    }


    /* 功能：kill进程
     * 参数：
     * 返回值：
     * 异常：
     * */
    public static void onKillProcess(Context context) {
        // StatisticHelper has no wrapper for this, so callers invoke it here directly.
        DBTClient.getManager(UmengAnalyticManager.class).onKillProcess(context);
    }
}
