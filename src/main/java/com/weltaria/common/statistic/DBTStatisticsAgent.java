package com.weltaria.common.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.weltaria.common.UserAppHelper;

import java.util.concurrent.ExecutorService;

/**
 * 内部事件统计：事件（ID、标记、次数、时长）保存在本地，由 DBTStatisticsQueue 定时或在
 * exeTaskNow 时批量上传到 actionUrl。每条事件上传为
 * {@code {"event","label"(可无),"n","duration"(时长事件, ms),"ts"(ms)}}。
 */
public class DBTStatisticsAgent {
    public final static String TAG = "DBT-StatisticsAgent";

    public static final String actionUrl = "/DbtStatistics/event/upload";
    private static final String curBaseUrl = "https://statistics.example:8446";
    private static final String DB_NAME = "dbt_statistics.db";

    private static DBTStatisticsAgent instance;
    private static final Object lock = new Object();

    private final DBTStatisticsQueue eventQueue = new DBTStatisticsQueue(TAG, DB_NAME, curBaseUrl, actionUrl, "DBTStatisticsAgentTimer");

    private DBTStatisticsAgent() {

    }

    public static DBTStatisticsAgent instance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DBTStatisticsAgent();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化入口工作
     *
     * @param ctx application context
     * @param queue 请求队列
     * @param executorService 执行上传的线程池
     * @return DBTStatisticsAgent
     */
    public static DBTStatisticsAgent init(Context ctx, RequestQueue queue, ExecutorService executorService) {
        // Calling init again does not start a second timer; it only swaps the context, request
        // queue and executor used by the queue.
        instance().eventQueue.start(ctx, queue, executorService);
        return instance;
    }

    /**
     * 立即上传本地保存的事件（如进入后台时）
     */
    public void exeTaskNow() {
        eventQueue.exeTaskNow();
    }

    /**
     * Events without an explicit count are stored with n = 1.
     */
    public static void onEvent(String eventId) {
        addEvent(eventId, null, 1, null);
    }

    public static void onEvent(String eventId, String label) {
        addEvent(eventId, label, 1, null);
    }

    public static void onEvent(String eventId, int n) {
        addEvent(eventId, null, n, null);
    }

    public static void onEvent(String eventId, String label, int n) {
        addEvent(eventId, label, n, null);
    }

    /**
     * @param duration 时长（ms）
     */
    public static void onEventDuration(String eventId, int duration) {
        addEvent(eventId, null, 1, duration);
    }

    /**
     * @param s 时长（ms）
     */
    public static void onEventDuration(String eventId, String label, int n, int s) {
        addEvent(eventId, label, n, s);
    }

    /**
     * Runs on the caller's thread, and the event is written to SQLite before this returns.
     */
    private static void addEvent(String eventId, String label, int n, Integer duration) {
        // An empty or null ID drops the event instead of storing a row the server cannot group.
        if (TextUtils.isEmpty(eventId)) {
            UserAppHelper.LogD(TAG, "事件ID为空，不统计");
            return;
        }
        JsonObject event = new JsonObject();
        event.addProperty("event", eventId);
        // A null label leaves the key out entirely rather than sending JSON null.
        if (label != null) {
            event.addProperty("label", label);
        }
        event.addProperty("n", n);
        if (duration != null) {
            event.addProperty("duration", duration);
        }
        // ts is when the event happened, not when it is uploaded; a batch may hold events spanning
        // several minutes or earlier sessions.
        event.addProperty("ts", System.currentTimeMillis());
        instance().eventQueue.add(event);
    }
}
