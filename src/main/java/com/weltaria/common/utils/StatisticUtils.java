package com.weltaria.common.utils;

import com.tallara.common.statistic.StatisticHelper;
import com.weltaria.common.UserAppHelper;

import java.util.HashMap;

/**
 * 统计工具
 */
public class StatisticUtils {
    private static final String KEY_ONLY_ONCE = "dbt_event_only_once_";

    /**
     * 同名事件只在第一次时上报，是否已上报按事件名记在 SharedPreferences 中
     */
    public static void onNewEventOnlyOnce(String eventName, HashMap<String, Object> properties, int... platforms) {
        String key = KEY_ONLY_ONCE + eventName;
        if (SharedPreferencesUtil.getInstance().getBoolean(UserAppHelper.curApp(), key, false)) {
            return;
        }
        SharedPreferencesUtil.getInstance().setBoolean(UserAppHelper.curApp(), key, true);
        StatisticHelper.onNewEvent(eventName, properties, platforms);
    }
}
