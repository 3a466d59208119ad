package com.weltaria.common;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;

import android.content.Context;

import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.ThreadUtils;
import com.weltaria.common.utils.VersionUtils;

import java.util.concurrent.ExecutorService;

/**
 * 应用级状态：当前 Application、应用类型与主 Activity。UserApp 与 SDK 接入（VALDARIXConfigure）共用。
 */
public class UserAppHelper {
    public static final String TAG = "DBT-UserAppHelper";
    private static final String KEY_APP_TYPE = "DBT_APP_TYPE";
    private static UserAppHelper instance;
    private static Application curApp;
    private Activity mainAct;

    private UserAppHelper() {
    }

    public static UserAppHelper getInstance() {
        if (instance == null) {
            instance = new UserAppHelper();
        }
        return instance;
    }

    public static Application curApp() {
        return curApp;
    }

    static void setCurApp(Application app) {
        curApp = app;
    }

    public static AppType getAppType() {
        return Constant.sAppType;
    }

    public static void setAppType(AppType appType) {
        Constant.sAppType = appType;
    }

    public static void LogD(String msg) {
        DBTLogger.LogD(msg);
    }

    public static void LogD(String tag, String msg) {
        DBTLogger.LogD(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        DBTLogger.LogE(tag, msg);
    }

    public static boolean isShowLog() {
        return DBTLogger.isShowLog();
    }

    public static boolean isDebugVersion() {
        return curApp != null && (curApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static ExecutorService getThreadPool() {
        return ThreadUtils.getInstance(getAppType().name).getThreadPool();
    }

    public static String getVersionName(Context context) {
        return VersionUtils.getInstance().getVersionName(context);
    }

    public static String getSharePrefParamValue(String key, String defValue) {
        return SharedPreferencesUtil.getInstance().getString(curApp, key, defValue);
    }

    public static void setSharePrefParamValue(String key, String value) {
        SharedPreferencesUtil.getInstance().setString(curApp, key, value);
    }

    public static int getSharePrefParamIntValue(String key, int defValue) {
        return SharedPreferencesUtil.getInstance().getInt(curApp, key, defValue);
    }

    public static void setSharePrefParamIntValue(String key, int value) {
        SharedPreferencesUtil.getInstance().setInt(curApp, key, value);
    }

    public Activity getMainAct() {
        return mainAct;
    }

    public void setMainAct(Activity act) {
        mainAct = act;
    }

    /**
     * 每次页面恢复时，该页面成为主 Activity
     */
    public void onResume(Activity act) {
        setMainAct(act);
    }

    /**
     * 保存进程被回收后需要恢复的应用信息
     */
    public void saveAppInfo() {
        setSharePrefParamValue(KEY_APP_TYPE, getAppType().name());
    }

    /**
     * 页面重建时恢复 saveAppInfo 保存的应用信息
     */
    public void restoreAppInfo() {
        String appType = getSharePrefParamValue(KEY_APP_TYPE, "");
        if (!appType.isEmpty()) {
            setAppType(AppType.valueOf(appType));
        }
    }
}
