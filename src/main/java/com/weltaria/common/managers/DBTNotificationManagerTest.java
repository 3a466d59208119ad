/*
 * DBTNotificationManager that only writes a debug line with the given entrance tag for each call;
 * it shows and cancels nothing.
 */
package com.weltaria.common.managers;

import com.weltaria.common.utils.DBTLogger;

public class DBTNotificationManagerTest implements DBTNotificationManager {
    @Override
    public void showDelayNotify(String entranceTag) {
        DBTLogger.LogD(TAG, "Test showDelayNotify.." + ">" + entranceTag);
    }

    @Override
    public void cancelCurNotify(String entranceTag) {
        DBTLogger.LogD(TAG, "Test cancelCurNotify.." + ">" + entranceTag);
    }

    @Override
    public boolean getNotifyOpenState() {
        DBTLogger.LogD(TAG, "Test getNotifyOpenState.." + ">");
        // Always reports notifications as not open.
        return false;
    }
}
