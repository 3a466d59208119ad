/*
 * Measures one event's elapsed time on the monotonic elapsedRealtime clock, from start() to
 * stop(), and passes the result in milliseconds to DBTPerformanceEventProxy.
 */
package com.weltaria.common.performance;

import android.os.SystemClock;

@Deprecated
public class DBTTrace {
    private String eventId;
    private long startTime;

    public DBTTrace(final String eventId) {
        this.eventId = eventId;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        DBTPerformanceManager.log("eventId：" + eventId + " 开始时间点：" + startTime);
    }

    public void stop() {
        // If start was never called, startTime is still 0, so the duration is the whole time since
        // boot; the long is narrowed to int.
        int du = (int) getDu();
        DBTPerformanceManager.log("eventId：" + eventId + " 结束总时长：" + du);
        DBTPerformanceEventProxy.onEvent(eventId, du);
    }

    private long getDu() {
        return SystemClock.elapsedRealtime() - startTime;
    }
}
