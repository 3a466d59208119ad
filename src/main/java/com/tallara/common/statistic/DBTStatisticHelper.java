/*
 * Reports ad clicks, ad-click counts, daily retention and online-time levels through
 * DBTStatisticsAgent and BaseActivityHelper, each method building the event value from its
 * arguments. Only onEventNextDayStart keeps state: a SharedPreferences flag per launch-day count,
 * so that each day's retention event is sent at most once.
 */
package com.tallara.common.statistic;

import android.content.Context;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.statistic.DBTStatisticsAgent;
import com.weltaria.common.utils.AppLuncherDayUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.TypeUtil;

import java.util.Locale;

public class DBTStatisticHelper {
    private static final String TAG = "DBT-DBTStatisticHelper";

    /**
     * 广告点击事件集
     */
    public static void onEventByAds(String adName) {
        logD("上报广告点击事件：" + adName);
        DBTStatisticsAgent.onEvent("af_ad_click", adName);
    }

    /**
     * 广告点击事件集
     */
    public static void onEventByAdsClickNum(Context context, String eventName, int adsClickNum) {
        // For example "video" with 5 gives "video_5" as the value of af_ad_level_achieved.
        String num = eventName + "_" + adsClickNum;
        logD("上报广告点击事件集：" + num);
        DBTStatisticsAgent.onEvent("af_ad_level_achieved", num);
    }

    /**
     * 留存事件集
     */
    public static void onEventNextDayStart(Context context) {
        int dayCount = AppLuncherDayUtil.getInstance().getLauncherDays(context);
        // On launch day 2 the key is "dbt_user_2_day_start_key"; Locale.ENGLISH keeps the digits
        // ASCII whatever the device locale.
        String key = String.format(Locale.ENGLISH,"dbt_user_%d_day_start_key",dayCount);
        // A missing key defaults to "false", so a day not seen before is reported.
        String isStr = SharedPreferencesUtil.getInstance().getString(context, key, String.valueOf(false));
        boolean isReportedStartDay = TypeUtil.ObjectToBoolean(isStr);
        if (!isReportedStartDay) {
            BaseActivityHelper.onEvent("user_days",String.format(Locale.ENGLISH,"day_%d_start",dayCount));
            // Stored after the event call, so if that call throws, the day stays unmarked and is
            // tried again next time.
            SharedPreferencesUtil.getInstance().setString(context, key, String.valueOf(true));
            logD(String.format(Locale.ENGLISH,"Dobest事件统计上报%d日留存",dayCount));
        } else {
            logD(String.format(Locale.ENGLISH, "%d日留存已经上报", dayCount));
        }
    }

    /**
     * 在线时间等级事件集
     */
    public static void onEventOnLineTimeNum(int pLevel) {
        logD("上报给DBT服务器时长累计事件：" + pLevel);
        // For example pLevel 4 sends "time_level_4".
        DBTStatisticsAgent.onEvent("af_level_achieved", "time_level_" + pLevel);
    }

    protected static void logD(String msg) {
        DBTLogger.LogD(TAG, msg);
    }
}
