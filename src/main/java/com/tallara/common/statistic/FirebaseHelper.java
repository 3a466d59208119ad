/*
 * Thin static wrappers that pass initialization, events given as a Map or a Bundle, and user
 * properties to the FirebaseManager returned by DBTClient.getManager. The convenience methods
 * build the payload first: onEvent and onEventNextDayStart send an empty Bundle, onEventByAds
 * sends an empty HashMap under the ad name as the event name, and onEventAdsRevenue sends a Bundle
 * of revenue fields as "ad_revenue". No method here checks whether init has run.
 */
package com.tallara.common.statistic;

import android.content.Context;
import android.os.Bundle;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirebaseManager;

import java.util.HashMap;
import java.util.Map;

/**
 * @function: Firebase 工具类
 */
public class FirebaseHelper {
    public static void init(Context context) {
        DBTClient.getManager(FirebaseManager.class).init(context);
    }

    public static void onEvent(String type) {
        // An empty Bundle, so the event carries its name only.
        Bundle bundle = new Bundle();
        onEventBundle(type, bundle);
    }

    public static void onEventMap(String eventName, final Map<String, Object> map) {
        DBTClient.getManager(FirebaseManager.class).onEventMap(eventName, map);
    }

    public static void onEventBundle(String eventName, Bundle bundle) {
        DBTClient.getManager(FirebaseManager.class).onEventBundle(eventName, bundle);
    }

    public static void setUserProperty(String name, String name1) {
        DBTClient.getManager(FirebaseManager.class).setUserProperty(name, name1);
    }

    /**
     * 广告点击事件集
     */
    public static void onEventByAds(String adName) {
        logD("上报广告点击事件：" + adName);
        FirebaseHelper.onEventMap(adName, new HashMap<>());
    }

    /**
     * 留存统计
     */
    public static void onEventNextDayStart(Context activity, String eventName) {
        FirebaseHelper.onEventBundle(eventName, new Bundle());
        logD("留存统计:" + eventName);
    }

    /**
     * 增加广告价值上报
     */
    public static void onEventAdsRevenue(float amount, int adType, String networkName, String networkId, int precisionType) {
        Bundle bundle = new Bundle();
        //该广告转化的报酬
        bundle.putDouble("value", amount);
        //广告类型
        bundle.putString("ad_platform", String.valueOf(adType));
        //广告来源
        bundle.putString("ad_source", networkId);
        //广告格式
        bundle.putString("ad_format", networkName);
        bundle.putInt("precision_type", precisionType);
        //币种代码。
        bundle.putString("currency", "USD");
        FirebaseHelper.onEventBundle("ad_revenue", bundle);
    }

    protected static void logD(String msg) {
        // Logs through UserAppHelper.LogD rather than DBTLogger.
        UserAppHelper.LogD("DBT-FirebaseManager", msg);
    }
}
