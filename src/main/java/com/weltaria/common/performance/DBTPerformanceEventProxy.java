/*
 * Forwards a trace's event id and elapsed milliseconds to StatisticHelper as a duration event for
 * the current app.
 */
package com.weltaria.common.performance;

import com.weltaria.common.UserAppHelper;
import com.tallara.common.statistic.StatisticHelper;

@Deprecated
public class DBTPerformanceEventProxy {
    public static void onEvent(String eventId, int time) {
        StatisticHelper.onEventDuration(UserAppHelper.curApp(), eventId, time);
    }
}
