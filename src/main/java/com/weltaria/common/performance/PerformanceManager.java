/*
 * Starts and stops a named trace in two places at once: the FirePerformanceManager obtained from
 * DBTClient and the shared EventTimeTracker. Both use the same name as the key, so each start
 * should be matched by a stop with that name.
 */
package com.weltaria.common.performance;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirePerformanceManager;
import com.weltaria.common.utils.EventTimeTracker;

public class PerformanceManager {

    public static void startTrace(String traceName)
    {
        FirePerformanceManager performanceManager = DBTClient.getManager(FirePerformanceManager.class);
        performanceManager.startTrace(traceName);

        EventTimeTracker.getInstance().startTrackTime(traceName);
    }

    public static void stopTrace(String traceName)
    {
        FirePerformanceManager performanceManager = DBTClient.getManager(FirePerformanceManager.class);
        performanceManager.stopTrace(traceName);

        EventTimeTracker.getInstance().stopTrackTime(traceName);
    }
}
