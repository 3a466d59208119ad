/*
 * Wraps android.util.Log with two families of methods. Levels are 0 debug, 1 error and 2 info. The
 * LogD/LogE/LogI methods print only when showLog is set or the app is a debug version. The
 * PublicLog methods always print. init sets showLog once from getLogSwitch, which checks several
 * enabling conditions in turn, and setShowLog can override it later.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.weltaria.common.Constant;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.UserAppHelper;

import java.io.File;

public class DBTLogger {

    private final static String TAG = "DBT-SDK_DEV";
    private final static String TAG_PUBLIC = "DBT-SDK";

    /**
     * Set only when getLogSwitch reaches its final directory check, so it stays null whenever an
     * earlier condition turns logging on.
     */
    public static String logPath; // 用于数据搜集日志打印路径

    /**
     * False until init or setShowLog runs. Gated logs still print before then in a debug version.
     */
    static public boolean showLog; // 显示log  

    /**
     * 设置是否显示调试Log
     */
    static public void setShowLog(boolean s) {
        showLog = s;
    }

    /**
     * 记录调试Log
     */
    static public void LogD(String msg) {
        LogD(TAG, msg);
    }

    /**
     * 记录调试Log
     */
    static public void LogD(String tag, String msg) {
        log(tag, msg, 0);
    }

    static public void LogE(String msg) {
        LogE(TAG, msg);
    }

    static public void LogE(String tag, String msg) {
        log(tag, msg, 1);
    }

    static public void LogI(String msg) {
        LogI(TAG, msg);
    }

    static public void LogI(String tag, String msg) {
        log(tag, msg, 2);
    }

    /**
     * A null tag or message is dropped silently instead of being passed to Log, and a level other
     * than 0–2 prints nothing.
     */
    static private void log(String tag, String msg, int level) {
        if (null == tag || null == msg) {
            return;
        }
        if (showLog || UserAppHelper.isDebugVersion()) {
            if (0 == level) {
                Log.d(tag, msg);
            } else if (1 == level) {
                Log.e(tag, msg);
            } else if (2 == level) {
                Log.i(tag, msg);
            }
        }
    }

    /**
     * 记录外网调试Log
     */
    static public void PublicLogI(String msg) {
        PublicLogI(TAG_PUBLIC, msg);
    }
    /**
     * 记录外网调试Log
     */
    static public void PublicLogI(String tag, String msg) {
        publicLog(tag, msg, 2);
    }
    static public void PublicLogD(String msg) {
        PublicLogD(TAG_PUBLIC, msg);
    }
    static public void PublicLogD(String tag, String msg) {
        publicLog(tag, msg, 0);
    }
    static public void PublicLogE(String msg) {
        PublicLogE(TAG_PUBLIC, msg);
    }
    static public void PublicLogE(String tag, String msg) {
        publicLog(tag, msg, 1);
    }

    /**
     * Ignores showLog entirely, so these messages appear in release builds too.
     */
    static private void publicLog(String tag, String msg, int level) {
        if (null == tag || null == msg) {
            return;
        }
        switch (level) {
            case 0:
                Log.d(tag, msg);
                break;
            case 1:
                Log.e(tag, msg);
                break;
            case 2:
                Log.i(tag, msg);
                break;
        }
    }

    static public boolean isShowLog() {
        return showLog;
    }

    public static void init(Context context) {
        showLog = getLogSwitch(context);
    }

    /**
     * The checks run in order and the first one that passes wins: the DEBUGMODE constant, then the
     * "apptool_log" preference equal to "true". Next, only on API 21 or 22, an AppLocation value
     * of 1 together with USB debugging turned on. The last check is whether the directory
     * APP_TOOLS/<appKey> exists on external storage. For example, a device with that folder for
     * its app key enables logs even in a release build.
     */
    private static boolean getLogSwitch(Context context) {
        if (Constant.DEBUGMODE) {
            return true;
        }
        boolean appToolLog = "true".equals(SharedPreferencesUtil.getInstance().getString(context, "apptool_log", ""));
        if (appToolLog) {
            return true;
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            int location = ConstantReader.getAdsContantValueInt("AppLocation", 0);
            boolean usbDebugLog = location == 1 && Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) > 0;
            if (usbDebugLog) {
                return true;
            }
        }
        String appKey = CommonUtil.getAppKey(Constant.sAppType.name, context);
        logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "APP_TOOLS" + File.separator + appKey;
        File logFile = new File(logPath);
        return logFile.exists();
    }

}
