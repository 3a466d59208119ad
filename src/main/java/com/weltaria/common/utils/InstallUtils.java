/*
 * Collects package and install helpers. It reads install and update timestamps from PackageInfo
 * and launches the system installer for an APK file. It also checks whether a package is
 * installed. It records the version an app was first installed at, per app type, and compares it
 * with the running version. Finally, it tracks a first-launch flag that is persisted in
 * preferences and cached for the whole process.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.weltaria.common.AppType;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.BuglyManager;
import com.weltaria.common.managers.DBTClient;

import java.io.File;
import java.util.List;

public class InstallUtils {
    public static final String TAG = "DBT-InstallUtils";
    private static InstallUtils instance;
    private InstallUtils(){

    }
    public static InstallUtils getInstance(){
        if (instance == null){
            instance = new InstallUtils();
        }
        return instance;
    }

    /**
     * 获取最后次安装此应用时间
     * @param context
     * @return
     */
    public long getCurrentInstallTime(Context context){
        try {
            PackageInfo packageInfo = null;
            // lastUpdateTime changes on every update, so this returns the most recent install or
            // update. It returns 0 if the lookup fails.
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return  packageInfo.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取首次安装此应用时间
     * @param context
     * @return
     */
    public long getFirstInstallTime(Context context){
        try {
            PackageInfo packageInfo = null;
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // A value with more digits than the 13-character literal, or one not above zero, is
            // reported to Bugly as a caught exception. The value is still returned unchanged.
            long firstInstallTime = packageInfo.firstInstallTime;
            // 统计首次安装异常
            if (String.valueOf(firstInstallTime).length() > "1586346885710".length() || firstInstallTime <= 0) {
                Throwable throwable = new Throwable("获取获取首次安装时间异常：" + firstInstallTime);
                DBTClient.getManager(BuglyManager.class).postCatchedException(throwable);
            }
            return  firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    //安装apk文件
    public int installApk(Context ctx, File file) {
        int ret = 0;

        // Returns 0 without acting when the context is null or the file is missing.
        if (null == ctx || !file.exists()) {
            UserAppHelper.LogD(TAG, "路径不存在或者ctx为空");
            return ret;
        }

        UserAppHelper.LogD(TAG, "开始安装Apk:" + file.getAbsolutePath());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
            // From API 24 on, the receiving installer needs a temporary read grant for the Uri
            // that FilesUtil builds.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
        }
        intent.setDataAndType(FilesUtil.getFileUri(ctx,file), "application/vnd.android.package-archive");

        List<ResolveInfo> resInfoList = ctx.getPackageManager().queryIntentActivities(intent, 0);

        // Starting the intent only when an activity resolves avoids ActivityNotFoundException. In
        // that case the method returns 1, and otherwise it returns 0.
        if (resInfoList.size() > 0) {
            ctx.startActivity(intent);
            ret = 1;
        }

        return ret;
    }

    public boolean checkInstallPkg(Context context, String pkgName){
        PackageManager packageManager = context.getPackageManager();
        boolean isInstalled = false;
        try {
            packageManager.getPackageInfo(pkgName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package ends up here and the method returns false.
            e.printStackTrace();
        }

        return isInstalled;
    }

    /**
     * 是否当前版本的安装功能
     * @return
     */
    public boolean isInstallVersion(Context context){
        String installVersion = null;
        String appVersion = null;
        if(null != context) {
            installVersion = getInstallVersion(context);
            appVersion = UserAppHelper.getVersionName(context);
        }

        // True only for the version first recorded at install. An app installed at 1.0 and updated
        // to 1.1 has an install version of "1.0", so the result is false.
        boolean ret = (null != installVersion && installVersion.length() > 0 &&
                installVersion.equals(appVersion));

        return ret;
    }

    public String getInstallVersion(Context context){
        if(null != context){
            // Cocos apps read their own preference file. Before the first play time is recorded,
            // the current version counts as the install version. After that, the stored value is
            // returned, and it can be empty.
            if (AppType.COCOS_GAME_APP.equals(UserAppHelper.getAppType())){
                SharedPreferences sp = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                int firstPlayTime = sp.getInt("user_firstPlayTime", 0);
                if (firstPlayTime == 0) {
                    return UserAppHelper.getVersionName(context);
                } else {
                    return sp.getString("user_installVersion", "");
                }
            }else {
                String appVersion = UserAppHelper.getVersionName(context);
                String installVersion =  UserAppHelper.getSharePrefParamValue("user_installVersion", "");
                // The first call saves the current version. Later calls return that saved value
                // even after upgrades.
                if (TextUtils.isEmpty(installVersion)) {
                    UserAppHelper.setSharePrefParamValue("user_installVersion", appVersion);
                } else {
                    appVersion = installVersion;
                }
                return appVersion;
            }
        }

        return "";
    }

    private static Boolean firstLaunch;
    private static String Shared_Preferences_FILE = "AppLaunchPref";
    private static String FIRST_LAUNCH_KEY = "FirstLaunch";
    /**
     * The first call in a process reads the flag, which defaults to true, and immediately saves
     * false. The cached result is kept, so every call for the rest of that process returns the
     * same value.
     */
    public boolean isFirstLaunch(Context context) {
        if (firstLaunch == null) {
            SharedPreferences mPrefs = context.getSharedPreferences(Shared_Preferences_FILE, Context.MODE_PRIVATE);
            firstLaunch = mPrefs.getBoolean(FIRST_LAUNCH_KEY, true); // 只要result为true。表示第一次进入
            if (firstLaunch) { // 第一次进入改写状态，以后就不是第一次进入了
                mPrefs.edit().putBoolean(FIRST_LAUNCH_KEY, false).apply();
            }
        }
        return firstLaunch;
    }
}
