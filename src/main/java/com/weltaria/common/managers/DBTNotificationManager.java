/*
 * Contract to show or cancel a delayed notification per entrance tag and report open state.
 */
package com.weltaria.common.managers;

public interface DBTNotificationManager {
    public static final String TAG = "DBT-DBTNotificationManager";

    void showDelayNotify(String entranceTag);

    void cancelCurNotify(String entranceTag);

    boolean getNotifyOpenState();
}
