/*
 * Forwards update checks and the update dialog to the UpdateManager from DBTClient.
 */
package com.weltaria.common.utils;

import android.content.Context;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.UpdateManager;

import java.util.HashMap;

public class UploadUtils {

    public static void checkUpdate(Context context) {
        DBTClient.getManager(UpdateManager.class).checkUpdate(context);
    }

    public static void showUpdateDialog(Context context) {
        DBTClient.getManager(UpdateManager.class).showUpdateDialog(context);
    }

    /**
     * Empty body, so calling it has no effect; the same holds for uploadDownAndOpenInThreadDelay
     * below.
     */
    @Deprecated
    public static void uploadDownAndOpenInThread() {
    }

    @Deprecated
    public static void uploadDownAndOpenInThreadDelay(String key, HashMap<String, Object> params) {
    }
}
