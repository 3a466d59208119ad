package com.weltaria.common.utils;

import android.content.Context;

import com.tallara.common.statistic.StatisticHelper;
import com.weltaria.common.UserAppHelper;

import java.util.HashMap;

/**
 * 游戏上报统计事件的入口（SDK 接入经 VALDARIXConfigure 调用），转给 StatisticHelper。
 * OnlyOnce 事件每个安装只上报一次；时长事件的开始时间记在 EventTimeTracker。
 */
public class StatisticUtils {
    /**
     * Prefix of the per-event preference flag; a stored value of 1 means the event was already
     * reported.
     */
    private static final String ONLY_ONCE_KEY = "DBT_EVENT_ONLY_ONCE_";

    public static void onEvent(Context context, String eventName, String eventKey, int num) {
        StatisticHelper.onEvent(context, eventName, eventKey, num);
    }

    /**
     * The once flag is keyed by eventName alone, so a different eventKey or num does not count as
     * a new event. Every OnlyOnce variant shares that flag, so one name is reported once in total.
     */
    public static void onEventOnlyOnce(String eventName, String eventKey, int num) {
        if (firstTime(eventName)) {
            onEvent(UserAppHelper.curApp(), eventName, eventKey, num);
        }
    }

    public static void onNewEvent(String eventName) {
        StatisticHelper.onNewEvent(eventName);
    }

    public static void onNewEvent(String eventName, String keyValuesJson) {
        StatisticHelper.onNewEvent(eventName, keyValuesJson);
    }

    public static void onNewEventOnlyOnce(String eventName) {
        if (firstTime(eventName)) {
            onNewEvent(eventName);
        }
    }

    public static void onNewEventOnlyOnce(String eventName, String keyValuesJson) {
        if (firstTime(eventName)) {
            onNewEvent(eventName, keyValuesJson);
        }
    }

    public static void onNewEventOnlyOnce(String eventName, HashMap<String, Object> properties, int... platforms) {
        if (firstTime(eventName)) {
            StatisticHelper.onNewEvent(eventName, properties, platforms);
        }
    }

    public static void onNewEventDurationStart(String eventName) {
        EventTimeTracker.getInstance().startTrackTime(eventName);
    }

    /**
     * 上报 eventName，属性 _duration_ms 为距 onNewEventDurationStart 的毫秒数；没有开始时间则不上报
     */
    public static void onNewEventDurationEnd(String eventName) {
        EventTimeTracker tracker = EventTimeTracker.getInstance();
        Long duration = tracker.getNowTimeDiffFromEvent(eventName);
        // The start time is removed even when none was recorded, so an end without a fresh start
        // reports nothing.
        tracker.trackerMap.remove(eventName);
        if (duration != null) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("_duration_ms", duration);
            StatisticHelper.onNewEvent(eventName, properties);
        }
    }

    public static void onEventDuration(String eventName, String label, int durations) {
        // The count passed is always 1.
        StatisticHelper.onEventDuration(UserAppHelper.curApp(), eventName, label, 1, durations);
    }

    /**
     * 该事件此前未上报过时记下并返回 true
     */
    private static synchronized boolean firstTime(String eventName) {
        String key = ONLY_ONCE_KEY + eventName;
        if (UserAppHelper.getSharePrefParamIntValue(key, 0) == 1) {
            return false;
        }
        UserAppHelper.setSharePrefParamIntValue(key, 1);
        return true;
    }
}
