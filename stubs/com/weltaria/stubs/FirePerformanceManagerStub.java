/*
 * Stand-in for Firebase Performance Monitoring, which cannot be had here: it logs each trace.
 */
package com.weltaria.stubs;

import com.weltaria.common.managers.FirePerformanceManager;
import com.weltaria.common.utils.DBTLogger;

public class FirePerformanceManagerStub implements FirePerformanceManager {
    private static final String TAG = "DBT-FirePerformanceStub";

    @Override
    public void startTrace(String traceName) {
        DBTLogger.PublicLogD(TAG, "startTrace: " + traceName);
    }

    @Override
    public void stopTrace(String traceName) {
        DBTLogger.PublicLogD(TAG, "stopTrace: " + traceName);
    }
}
