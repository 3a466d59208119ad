/*
 * Static facade that forwards retention, plain and parameterised events, ad-click counts, revenue
 * and online-time data to the AppsFlyerManager returned by DBTClient.getManager. One static flag,
 * set by initSDK, gates every reporting method: until initSDK has run, each of them only logs and
 * returns without reaching the manager. Methods that need a Context but take none use
 * UserAppHelper.curApp(). onEventByAdsClickNum does not call the manager itself; it builds an
 * event name and goes through onEvent, so the flag is checked twice on that path.
 */
package com.tallara.common.statistic;

import android.app.Application;
import android.content.Context;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.AppsFlyerManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.utils.DBTLogger;

import java.util.Map;

/**
 * @function: AppsFlyer工具类
 */
public class AppsflyerHelper {
    private static boolean isInitialized = false;

    /**
     * @param application Applilcation实例
     * @param debug       是否开启debug模式
     * @description 初始化SDK
     */
    public static void initSDK(Application application, boolean debug) {
        logD("initSDK");
        DBTClient.getManager(AppsFlyerManager.class).initSDK(application, debug);
        // The flag is raised only after the manager call returns, so if initSDK throws, later
        // events stay blocked.
        isInitialized = true;
    }

    /**
     * 上报留存
     */
    public static void onEventNextDayStart(Context activity) {
        if (!checkIsInitialized()) {
            logD("Appsflyer 未初始化，不入库事件");
            return;
        }
        logD("上报留存");
        DBTClient.getManager(AppsFlyerManager.class).onEventNextDayStart(activity);
    }

    /**
     * @param key 事件
     * @definition 上报不带参数的事件。
     */
    public static void onEvent(String key) {
        if (!checkIsInitialized()) {
            logD("Appsflyer 未初始化，不入库事件");
            return;
        }
        logD("onEvent事件统计:" + key);
        // This overload takes no Context, so the current Application is used instead.
        Application context = UserAppHelper.curApp();
        DBTClient.getManager(AppsFlyerManager.class).onEvent(context, key);
    }

    /**
     * @param key 事件
     * @param map (参数集合)
     * @definition 上报带参数的事件
     */
    public static void onEvent(String key, Map<String, Object> map) {
        if (!checkIsInitialized()) {
            logD("Appsflyer 未初始化，不入库事件");
            return;
        }
        logD("onEvent事件统计:" + key + " map:" + map.toString());
        Application context = UserAppHelper.curApp();
        // Parameterised events take the same route as plain ones, adding the map as a third
        // argument.
        DBTClient.getManager(AppsFlyerManager.class).onEvent(context, key, map);
    }

    /**
     * @param adsClickNum 点击次数
     * @param eventName   自定义的数据类型
     * @definition 上报广告点击的事件
     */
    public static void onEventByAdsClickNum(Context context, String eventName, int adsClickNum) {
        if (!checkIsInitialized()) {
            logD("Appsflyer 未初始化，不入库事件");
            return;
        }
        logD("上报广告点击次数事件集 eventName:" + eventName + " pLevel:" + adsClickNum);
        // Folds the count into the event name: eventName "inters" with 3 gives the event
        // "inters_3", sent without parameters.
        onEvent(eventName + "_" + adsClickNum);
    }

    /**
     * @definition 上报订单信息
     */
    public static void onEventRevenue(Float price, String priceCurren, String productId, String nowQuantity) {
        if (!checkIsInitialized()) {
            logD("Appsflyer 未初始化，不入库事件");
            return;
        }
        logD("上报订单信息 amount:" + price + " contentType:" + priceCurren + " contentId:" + productId + " currency:" + nowQuantity);
        Application context = UserAppHelper.curApp();
        // The four order values reach the manager in the same order they were received, with the
        // current Application prepended.
        DBTClient.getManager(AppsFlyerManager.class).onEventRevenue(context, price, priceCurren, productId, nowQuantity);
    }

    /**
     * @param liveTimes 在线时长
     * @param DTIME     时间间隔
     * @definition 获取在线时长，为事件上报提供数据
     */
    public static void onEventOnLineTime(Long liveTimes, int DTIME) {
        if (!checkIsInitialized()) {
            logD("Appsflyer 未初始化，不入库事件");
            return;
        }
        logD("获取在线时长 liveTims:" + liveTimes + " DTIME:" + DTIME);
        // The values pass through unchanged; the gate is the only logic added here.
        DBTClient.getManager(AppsFlyerManager.class).onEventOnLineTime(liveTimes, DTIME);
    }

    /**
     * @param pLevel 在线时长阶段
     * @definition 上报在线时长事件
     */
    public static void onEventOnLineTimeNum(int pLevel) {
        if (!checkIsInitialized()) {
            logD("Appsflyer 未初始化，不入库事件");
            return;
        }
        logD("上报在线时长等级 level:" + pLevel);
        DBTClient.getManager(AppsFlyerManager.class).onEventOnLineTimeNum(pLevel);
    }

    /**
     * 检查是否初始化
     */
    private static boolean checkIsInitialized() {
        // Reflects only whether initSDK completed, not any state held by the manager.
        return isInitialized;
    }

    protected static void logD(String msg) {
        DBTLogger.LogD("DBT-AppsFlyerManager", msg);
    }

}
