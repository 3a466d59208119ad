package com.weltaria.ad;

import android.content.Context;
import android.text.TextUtils;

import com.tallara.common.statistic.StatisticHelper;
import com.weltaria.common.UserAppHelper;

/**
 * 广告展示流程的统计事件：事件 id 为 "ads_" + 广告类型 + "_" + 环节，标签为场景名（有插屏名时为 "场景_插屏名"）
 */
public class AdsAnalytics {

    // 游戏请求展示
    public static void EventAdsAnalyticsAll(Context ctx, AdsManagerTemplate.ADSTYPE type, String gameName, String interName) {
        // E.g. game "level_end" with inter "pause" gives the label "level_end_pause".
        onEvent(ctx, type, "all", label(gameName, interName));
    }

    // 允许展示（未受间隔、次数限制）
    public static void EventAdsAnalyticsSelect(Context ctx, AdsManagerTemplate.ADSTYPE type, String gameName, String interName) {
        onEvent(ctx, type, "select", label(gameName, interName));
    }

    public static void EventAdsAnalyticsShow(Context ctx, AdsManagerTemplate.ADSTYPE type, String gameName, String interName) {
        onEvent(ctx, type, "show", label(gameName, interName));
    }

    // 展示时没有网络
    public static void EventAdsAnalyticsNoNet(Context ctx, AdsManagerTemplate.ADSTYPE type, String gameName) {
        // The label is the scene name alone.
        onEvent(ctx, type, "nonet", label(gameName, null));
    }

    // 系统显示有网络但无法连通（如没有联网权限）
    public static void EventAdsAnalyticsNoNetPermission(Context ctx, AdsManagerTemplate.ADSTYPE type, String gameName) {
        onEvent(ctx, type, "nonet_permission", label(gameName, null));
    }

    private static String label(String gameName, String interName) {
        // A null or empty interName leaves gameName alone.
        return TextUtils.isEmpty(interName) ? gameName : gameName + "_" + interName;
    }

    private static void onEvent(Context ctx, AdsManagerTemplate.ADSTYPE type, String step, String label) {
        // A null ctx falls back to the current app; e.g. a type named VIDEO at step "show" gives
        // "ads_video_show".
        StatisticHelper.onEvent(ctx != null ? ctx : UserAppHelper.curApp(),
                "ads_" + type.name().toLowerCase() + "_" + step, label);
    }
}
