package com.weltaria.common.newstatistic.utils;

import android.util.Log;

/**
 * Log output of the ND statistics SDK. d/i/w print only when enabled; e always prints.
 */
public class NDLog {
    /**
     * Volatile, so a switch made on one thread takes effect on the worker threads that log.
     */
    private static volatile boolean mEnableLog;

    public static void setEnableLog(boolean enableLog) {
        mEnableLog = enableLog;
    }

    public static void d(String tag, String msg) {
        if (mEnableLog && msg != null) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (mEnableLog && msg != null) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (mEnableLog && msg != null) {
            Log.w(tag, msg);
        }
    }

    /**
     * Errors ignore the switch. A null message prints nothing at any level.
     */
    public static void e(String tag, String msg) {
        if (msg != null) {
            Log.e(tag, msg);
        }
    }
}
