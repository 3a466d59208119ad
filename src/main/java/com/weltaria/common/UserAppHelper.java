package com.weltaria.common;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;

import android.content.Context;

import com.weltaria.common.utils.ActivityLifecycleCallbackUtils;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.DevicesUtils;
import com.weltaria.common.utils.InstallUtils;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.ThreadUtils;
import com.weltaria.common.utils.ToastUtils;
import com.weltaria.common.utils.UnionIdUtils;
import com.weltaria.common.utils.VersionUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 应用级状态：当前 Application、应用类型与主 Activity。UserApp 与 SDK 接入（VALDARIXConfigure）共用。
 */
public class UserAppHelper {
    public static final String TAG = "DBT-UserAppHelper";
    private static final String KEY_APP_TYPE = "DBT_APP_TYPE";
    /**
     * Created on the first getInstance call and reused after that; the constructor is private, so
     * this is the only way to get an instance.
     */
    private static UserAppHelper instance;
    /**
     * Null until setCurApp runs. The preference, install, AppsFlyer and lifecycle helpers below
     * pass it on unchanged, so they need it set first.
     */
    private static Application curApp;
    /**
     * 设备ID的内存缓存，由 DevicesUtils.getDeviceId 读写
     */
    public static String g_dbt_devceid = "";
    /**
     * Replaced on every onResume and never cleared by this class, so it holds the last Activity
     * that resumed.
     */
    private Activity mainAct;
    /**
     * 启动期间登记、尚未完成的任务
     */
    private final Map<String, Boolean> launcherTasks = new LinkedHashMap<>();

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

    public static void LogE(String msg) {
        DBTLogger.LogE(msg);
    }

    public static void LogE(String tag, String msg) {
        DBTLogger.LogE(tag, msg);
    }

    public static boolean isShowLog() {
        return DBTLogger.isShowLog();
    }

    public static boolean isDebugVersion() {
        // False while curApp is still null, whatever the build.
        return curApp != null && (curApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static ExecutorService getThreadPool() {
        // An app type must be set first, because its name field is read directly here.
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

    public static void setSharePrefParamBooleanValue(String key, boolean value) {
        SharedPreferencesUtil.getInstance().setBoolean(curApp, key, value);
    }

    public static boolean getSharePrefParamBooleanValue(String key, boolean defValue) {
        return SharedPreferencesUtil.getInstance().getBoolean(curApp, key, defValue);
    }

    public static String getAppPkgName(Context context) {
        return context.getPackageName();
    }

    public static String getUmengAppKey() {
        return UnionIdUtils.getInstance().getUmengAppKey();
    }

    public static String getUmengChannel() {
        return ChannelUtil.instance().getUmengChannel();
    }

    public static String getAppChannel() {
        return ChannelUtil.instance().getAppChannel();
    }

    public static String getAppChannelStatic() {
        return getAppChannel();
    }

    public static long getFirstInstallTime() {
        return InstallUtils.getInstance().getFirstInstallTime(curApp);
    }

    public static String getAppsflyerId() {
        return UnionIdUtils.getAppsflyerId(curApp);
    }

    public static String getAppsflyerMedia() {
        return UnionIdUtils.getAppsflyerMedia(curApp);
    }

    public static String getAppsflyerCamp() {
        return UnionIdUtils.getAppsflyerCamp(curApp);
    }

    public static String getAppsflyerSetid() {
        return UnionIdUtils.getAppsflyerSetid(curApp);
    }

    public static String getDeviceId(boolean isShowToastError) {
        return DevicesUtils.getDeviceId(isShowToastError);
    }

    public static String getAndroidId() {
        return DevicesUtils.getAndroidId();
    }

    public static String getIMEI() {
        return DevicesUtils.getIMEI();
    }

    public static String getIMSI() {
        return DevicesUtils.getIMSI();
    }

    public static String getCpuId() {
        return DevicesUtils.getCpuId();
    }

    public static String getMode() {
        return DevicesUtils.getMode();
    }

    public static String getLocalMacAddress(Context context) {
        return DevicesUtils.getLocalMacAddress(context);
    }

    public static String getOsVersion() {
        return DevicesUtils.getOsVersion();
    }

    public static String getOsTimeZone(Context context) {
        return DevicesUtils.getOsTimeZone(context);
    }

    public static String getOsCountryCode(Context context) {
        return DevicesUtils.getOsCountryCode(context);
    }

    public static boolean isRootSystem() {
        return DevicesUtils.isRootSystem();
    }

    public static void showToast(Context context, String msg) {
        ToastUtils.getInstances().showToast(context, msg);
    }

    public static Activity getTopAct() {
        return ActivityLifecycleCallbackUtils.getInstance(curApp).getTopAct();
    }

    public static boolean isBackground() {
        return ActivityLifecycleCallbackUtils.getInstance(curApp).isBackground();
    }

    /**
     * 登记一个启动任务（如在线参数、广告配置的首次请求）
     */
    public synchronized void registerLauncherTask(String taskName, boolean mustFinish) {
        // mustFinish is only stored as the map value. The same taskName registered twice counts as
        // one pending task.
        launcherTasks.put(taskName, mustFinish);
        DBTLogger.LogD(TAG, "registerLauncherTask: " + taskName + ", 未完成: " + launcherTasks.keySet());
    }

    /**
     * 启动任务完成
     */
    public synchronized void notifyComplateLauncherTask(String taskName, boolean isFailed) {
        // Failed and finished tasks are both removed; isFailed only changes the log text. An
        // unknown name leaves the map unchanged.
        launcherTasks.remove(taskName);
        DBTLogger.LogD(TAG, "notifyComplateLauncherTask: " + taskName + (isFailed ? " 失败" : " 完成") + ", 未完成: " + launcherTasks.keySet());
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
        // The most recently resumed Activity wins.
        setMainAct(act);
    }

    /**
     * 保存进程被回收后需要恢复的应用信息
     */
    public void saveAppInfo() {
        // Stored as the constant's name() so that restoreAppInfo can map it back with valueOf.
        // Renaming an AppType constant stops older saved values from matching.
        setSharePrefParamValue(KEY_APP_TYPE, getAppType().name());
    }

    /**
     * 页面重建时恢复 saveAppInfo 保存的应用信息
     */
    public void restoreAppInfo() {
        String appType = getSharePrefParamValue(KEY_APP_TYPE, "");
        // Empty means saveAppInfo never ran, so the current app type is kept.
        if (!appType.isEmpty()) {
            setAppType(AppType.valueOf(appType));
        }
    }
}
