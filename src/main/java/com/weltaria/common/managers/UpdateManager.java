package com.weltaria.common.managers;

import android.content.Context;

/**
 * Null from DBTClient.getManager when no implementation is registered.
 */
public interface UpdateManager {
    void checkUpdate(Context context);

    void showUpdateDialog(Context context);
}
