package com.weltaria.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.Intent;
import android.net.Uri;

import com.tallara.common.statistic.StatisticHelper;
import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.managers.BuglyManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.permission.PermissionHelper;
import com.weltaria.common.permission.PermissionInterface;
import com.weltaria.common.permission.Permissions;
import com.weltaria.common.utils.AppLuncherDayUtil;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.CopyFileUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.DevicesUtils;
import com.weltaria.common.utils.GlobalInfoUtils;
import com.weltaria.common.utils.InstallUtils;
import com.weltaria.common.utils.IntentParser;
import com.weltaria.common.utils.OnlineConfigUtils;
import com.weltaria.common.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 页面模板的辅助类：每个页面模板在 onCreate 时创建并 init 一个实例
 */
public class BaseActivityHelper {
    private static final String TAG = "DBT-BaseActivityHelper";
    /**
     * 启动时申请清单中 dangerous 权限所用的请求码，与 VALDARIXConfigure 相同
     */
    private static final int START_PERMISSIONS_REQUEST_CODE = 1000;
    private static PermissionHelper mPermissionHelper;

    /**
     * 记录应用的打开来源（open_source、open_uri）并保留 dbtopen 链接携带的消息
     */
    public void init(Activity act) {
        Map<String, String> openSource = IntentParser.getOpenSource(act.getIntent());
        if (openSource != null) {
            GlobalInfoUtils.getInstance().getGParamMap().putAll(openSource);
        }
        GlobalInfoUtils.getInstance().setGlobeIntent(act.getIntent());
    }

    public static String getOnlineConfigParams(String key) {
        return OnlineConfigUtils.getOnlineConfigParams(key);
    }

    public static String getOnlineConfigParams(Context context, String key) {
        return OnlineConfigUtils.getOnlineConfigParams(context, key);
    }

    /**
     * 在线参数 BackupUrl（JSON，原地址到备用地址）中有该地址时返回备用地址，否则原样返回
     */
    public static String getBackupUrlStatic(String url) {
        try {
            String backup = new JSONObject(getOnlineConfigParams("BackupUrl")).optString(url);
            return backup.isEmpty() ? url : backup;
        } catch (JSONException e) {
            return url;
        }
    }

    public static void onNewEvent(String eventName, int... platforms) {
        StatisticHelper.onNewEvent(eventName, platforms);
    }

    public static void onNewEvent(String eventName, HashMap<String, Object> properties, int... platforms) {
        StatisticHelper.onNewEvent(eventName, properties, platforms);
    }

    public static void onEvent(String eventId, String label) {
        StatisticHelper.onEvent(UserAppHelper.curApp(), eventId, label);
    }

    /**
     * 上报一个非崩溃的错误
     */
    public static void reportError(Context context, String msg) {
        DBTClient.getManager(BuglyManager.class).postCatchedException(new Throwable(msg));
    }

    public static String getOAID() {
        return DevicesUtils.getOAID();
    }

    /**
     * 广告配置的 appId，广告配置加载后保存于 KEY_DBT_JH_APPID
     */
    public static String getAdzConfigAppId() {
        return SharedPreferencesUtil.getInstance().getString(UserAppHelper.curApp(), "KEY_DBT_JH_APPID", "");
    }

    /**
     * 调试版本为 1，否则为 0
     */
    public static int getAppDebugStatic() {
        return UserAppHelper.isDebugVersion() ? 1 : 0;
    }

    public static String getInstallVersion(Context context) {
        return InstallUtils.getInstance().getInstallVersion(context);
    }

    public static int getScreenWidth(Context context) {
        return CommonUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return CommonUtil.getScreenHeight(context);
    }

    /**
     * 状态栏高度（像素），系统未定义时为 0
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static boolean isPortrait(Activity act) {
        return act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 应用加载完成：启动流程已结束，页面已切到游戏页模板
     */
    public static boolean getAppLoadingComplate() {
        return ActManager.getInstance().isGameActExist();
    }

    /**
     * 启动天数，首次运行当天为 1
     */
    public static int getLauncherDays(Context context) {
        return AppLuncherDayUtil.getInstance().getLauncherDays(context);
    }

    public static boolean isInstallVersion(Context context) {
        return InstallUtils.getInstance().isInstallVersion(context);
    }

    public static int installApk(Context context, File file) {
        return InstallUtils.getInstance().installApk(context, file);
    }

    /**
     * 渠道所在的应用市场，即清单中的渠道名（UMENG_CHANNEL），如 google
     */
    public static String getChannelApp() {
        return UserAppHelper.getAppChannel();
    }

    /**
     * 打开应用市场中 pkg 的详情页：google 渠道交给 Google Play，没有能打开的市场时打开网页版
     */
    public static void gotoMaket(Context context, String pkg, String channelApp) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if ("google".equals(channelApp)) {
            intent.setPackage("com.android.vending");
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            DBTLogger.LogE(TAG, "gotoMaket failed: " + e);
        }
    }

    public static void onResume(Activity act) {
        StatisticHelper.onResume(act);
    }

    public static void onPause(Activity act) {
        StatisticHelper.onPause(act);
    }

    /**
     * 申请清单中尚未授予的 dangerous 权限，结果交给 delegate。helper 保存在静态字段中，
     * 以便 requestPermissionsResult 把系统结果转给它。
     */
    public static void requestPermissions(final Activity act, final PermissionResultDelegate delegate) {
        DBTLogger.LogD(TAG, "requestPermissions");
        mPermissionHelper = new PermissionHelper(act, new PermissionInterface() {
            @Override
            public String[] getPermissions() {
                return Permissions.getPermissions();
            }

            @Override
            public void requestPermissionsSuccess() {
                delegate.requestPermissionsSuccess();
            }

            @Override
            public void requestPermissionsFail() {
                delegate.requestPermissionsFail();
            }

            @Override
            public int getPermissionsRequestCode() {
                return START_PERMISSIONS_REQUEST_CODE;
            }
        });
        mPermissionHelper.requestPermissions();
    }

    /**
     * 页面模板收到 onRequestPermissionsResult 时调用。每个申请方只处理自己的请求码。
     */
    public static void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionHelper != null) {
            mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults);
        }
        CopyFileUtil.getInstance().requestPermissionsResult(requestCode, permissions, grantResults);
    }
}
