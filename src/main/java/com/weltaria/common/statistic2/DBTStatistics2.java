package com.weltaria.common.statistic2;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.statistic.DBTStatisticsQueue;

import java.util.concurrent.ExecutorService;

/**
 * 新增内部统计（时序事件）：事件按发生顺序保存在本地，由 DBTStatisticsQueue 定时或在
 * exeTaskNow 时按同样顺序批量上传到 actionUrl。每条事件上传为 {@code {"event","label"(可无),"ts"(ms)}}。
 */
public class DBTStatistics2 {
    public final static String TAG = "DBT-Statistics2";

    public static final String actionUrl = "/DbtStatistics2/event/upload";
    private static final String curBaseUrl = "https://statistics.example:8446";
    private static final String DB_NAME = "dbt_statistics2.db";

    private static DBTStatistics2 instance;
    private static final Object lock = new Object();

    /**
     * Uses its own database file and timer thread name, so its events never mix with
     * DBTStatisticsAgent's table or schedule.
     */
    private final DBTStatisticsQueue eventQueue = new DBTStatisticsQueue(TAG, DB_NAME, curBaseUrl, actionUrl, "DBTStatistics2Timer");

    private DBTStatistics2() {

    }

    public static DBTStatistics2 instance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DBTStatistics2();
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
     * @return DBTStatistics2
     */
    public static DBTStatistics2 init(Context ctx, RequestQueue queue, ExecutorService executorService) {
        // Repeated init calls reuse the one queue and timer and only replace the context, request
        // queue and executor.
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
     * The row id in SQLite keeps events in the order this method was called, and uploads follow
     * that order.
     */
    public static void onEvent(String eventId, String label) {
        // A null or empty ID drops the event.
        if (TextUtils.isEmpty(eventId)) {
            UserAppHelper.LogD(TAG, "事件ID为空，不统计");
            return;
        }
        JsonObject event = new JsonObject();
        event.addProperty("event", eventId);
        // A null label is left out of the JSON rather than sent as null.
        if (label != null) {
            event.addProperty("label", label);
        }
        // ts records call time, not upload time.
        event.addProperty("ts", System.currentTimeMillis());
        instance().eventQueue.add(event);
    }
}
