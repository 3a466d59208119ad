/*
 * Keeps one DBTTrace per event id in a concurrent map, so a named timing can be started in one
 * place and stopped in another. startTrace creates or reuses the trace and stamps its start time.
 * stopTrace has the trace report its duration, then drops it from the map, so each id needs a
 * start before its stop.
 */
package com.weltaria.common.performance;

import com.weltaria.common.UserAppHelper;

import java.util.concurrent.ConcurrentHashMap;

@Deprecated
public class DBTPerformanceManager {
    private static DBTPerformanceManager instance;

    private ConcurrentHashMap<String, DBTTrace> traceCache = new ConcurrentHashMap<>();


    /**
     * Lazily creates the shared instance, checking again inside the class lock before creating it.
     */
    public static DBTPerformanceManager instance() {
        if (instance == null) {
            synchronized (DBTPerformanceManager.class) {
                if (instance == null) {
                    instance = new DBTPerformanceManager();
                }
            }

        }
        return instance;
    }

    /**
     * Calling this again for an id that is already running reuses its trace and resets its start
     * time.
     */
    public void startTrace(final String eventId) {
        log("开始性能检测eventId：" + eventId);
        getTraceByEventId(eventId).start();
    }

    public void stopTrace(final String eventId) {
        log("结束性能检测eventId：" + eventId);
        // A stop with no matching start only logs a hint and reports nothing.
        if (traceCache == null || traceCache.get(eventId) == null) {
            log("请先调用startTrace开始自定义eventId性能检测eventId：" + eventId);
        } else {
            traceCache.get(eventId).stop();
            traceCache.remove(eventId);
        }
    }

    private DBTTrace getTraceByEventId(final String eventId) {
        if (traceCache == null) {
            traceCache = new ConcurrentHashMap<>();
        }
        DBTTrace newTrace = traceCache.get(eventId);

        if (newTrace == null) {
            newTrace = newTrace(eventId);
            traceCache.put(eventId, newTrace);
        }
        return newTrace;
    }

    private DBTTrace newTrace(final String eventId) {
        return new DBTTrace(eventId);
    }

    static public void log(String msg) {
        UserAppHelper.LogD("DBT-Performance", msg);
    }

}
