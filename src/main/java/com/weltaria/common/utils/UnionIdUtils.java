/*
 * Stores and reads identifiers and keys used with analytics and crash services. Most values live
 * in SharedPreferences through SharedPreferencesUtil, each getter returning a fixed default and
 * logging when the read throws. Two values are instead read once and cached in static fields: the
 * Umeng app key from manifest metadata and the reversed first line of the PrjBuild asset.
 * toutiaoRegister combines the stored flag with ToutiaoAnalyticsManager so registration is
 * reported only while the flag is unset.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.BuglyManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.ToutiaoAnalyticsManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 操作DBT关联的各种Id列表
 */
public class UnionIdUtils {
    public static final String TAG = "DBT-UnionIdUtils";                // Log 标志
    private static UnionIdUtils instance;

    /**
     * null means not loaded yet; "" means the asset could not be read.
     */
    private static String companyName = null;               // PrjBuild首行内容的反转字符串
    /**
     * "" marks the key as not yet found, so lookups retry until a non-empty value is cached.
     */
    private static String umeng_appkey = "";                // Umeng App Key
    private static final String DBTID = "DBT_ID";
    private static final String TOUTIAOREGISTER = "DBT_TOUTIAOREGISTER";
    private static final String TOUTIAOID = "DBT_TOUTIAOID";
    private static final String TOUTIAONAME = "DBT_TOUTIAONAME";
    private static final String BUGLYKEY = "DBT_BUGLYKEY";
    private static final String UMENGKEY = "DBT_UMENGKEY";
    private static final String DEVICEID = "DBT_DEVICEID";

    private UnionIdUtils() {

    }

    public static UnionIdUtils getInstance() {
        if (instance == null) {
            instance = new UnionIdUtils();
        }
        return instance;
    }

    /**
     * GetUMengAppKey 获取UmengAppKey
     */
    public String getUmengAppKey() {

        // A missing or empty UMENG_APPKEY leaves the field empty, so the package lookup repeats on
        // every call; any Throwable, such as from a null metaData, goes to BuglyManager and "" is
        // returned.
        if (TextUtils.isEmpty(umeng_appkey)) {
            try {
                umeng_appkey = TypeUtil.ObjectToString(UserAppHelper.curApp().getPackageManager().getApplicationInfo(UserAppHelper.curApp().getPackageName(), PackageManager.GET_META_DATA).metaData.get("UMENG_APPKEY"));
            } catch (Throwable e) {
                DBTClient.getManager(BuglyManager.class).postCatchedException(e);
            }
        }

        return umeng_appkey;
    }

    /**
     * 获取配置文件PrjBuild的内容，仅首次调用进行耗时操作
     */
    public static String getCompanyName(){
        if(companyName == null){
            // Set to "" before reading so a failed read isn't retried on the next call.
            companyName = "";
            BufferedReader reader = null;
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(UserAppHelper.curApp().getAssets().open("PrjBuild"), "UTF-8");
                reader = new BufferedReader(inputStreamReader);
                // An empty asset makes readLine return null and trim throw, and the catch leaves
                // "". Example: a first line "  abc " is trimmed to "abc" and stored as "cba".
                String firstLine = reader.readLine().trim();
                companyName = new StringBuilder(firstLine).reverse().toString();
                reader.close();
            } catch (Exception e) {
                DBTLogger.LogD("Company配置文件未检测到");
            }
        }

        return companyName;
    }

    /**
     * A failed write is only logged; callers get no signal.
     */
    public static void setDbtId(Context context, String value) {
        try {
            SharedPreferencesUtil.getInstance().setString(context, DBTID, value);
        } catch (Exception e) {
            DBTLogger.LogE(TAG, e.getMessage());
        }
    }

    public static String getDbtId(Context context) {
        String value = "";
        try {
            value = SharedPreferencesUtil.getInstance().getString(context, DBTID, "");
        } catch (Exception e) {
            DBTLogger.LogE(TAG, e.getMessage());
        }
        return value;
    }

    public static String getAppsflyerId(Context context) {
        // Unlike the other getters, the AppsFlyer reads have no try/catch, so a failure from
        // SharedPreferencesUtil reaches the caller; this class has no setters for these keys.
        return SharedPreferencesUtil.getInstance().getString(context, "APPSFLY_ID", "");
    }

    public static String getAppsflyerMedia(Context context) {
        return SharedPreferencesUtil.getInstance().getString(context, "AF_MEDIA_SOURCE", "");
    }

    public static String getAppsflyerCamp(Context context) {
        return SharedPreferencesUtil.getInstance().getString(context, "AF_CAMPAIGN", "");
    }

    public static String getAppsflyerSetid(Context context) {
        return SharedPreferencesUtil.getInstance().getString(context, "AF_SITE_ID", "");
    }

    /**
     * Returns 0 when unset or when the read fails.
     */
    public static int getToutiaoId(Context context) {
        int value = 0;
        try {
            value = SharedPreferencesUtil.getInstance().getInt(context, TOUTIAOID, 0);
        } catch (Exception e) {
            DBTLogger.LogE(TAG, e.getMessage());
        }
        return value;
    }

    public static boolean getToutiaoRegister(Context context) {
        boolean value = false;
        try {
            value = SharedPreferencesUtil.getInstance().getBoolean(context, TOUTIAOREGISTER, false);
        } catch (Exception e) {
            DBTLogger.LogE(TAG, e.getMessage());
        }
        return value;
    }

    public static String getToutiaoName(Context context) {
        String value = "";
        try {
            value = SharedPreferencesUtil.getInstance().getString(context, TOUTIAONAME, "");
        } catch (Exception e) {
            DBTLogger.LogE(TAG, e.getMessage());
        }
        return value;
    }


    public static String getBuglyKey(Context context) {
        String value = "";
        try {
            value = SharedPreferencesUtil.getInstance().getString(context, BUGLYKEY, "");
        } catch (Exception e) {
            DBTLogger.LogE(TAG, e.getMessage());
        }
        return value;
    }

    /**
     * Reads the stored key from preferences, separate from getUmengAppKey, which reads the
     * manifest.
     */
    public static String getDBTUmengKey(Context context) {
        String value = "";
        try {
            value = SharedPreferencesUtil.getInstance().getString(context, UMENGKEY, "");
        } catch (Exception e) {
            DBTLogger.LogE(TAG, e.getMessage());
        }
        return value;
    }

    public static void setToutiaoId(Context context, String value) {
        try {
            // Integer.valueOf parses the text, so "123" stores 123, while null or "abc" throws and
            // is only logged, leaving the stored id unchanged.
            SharedPreferencesUtil.getInstance().setInt(context, TOUTIAOID, Integer.valueOf(value));
        } catch (Exception e) {
            DBTLogger.LogE(TAG, e.getMessage());
        }
    }

    public static void setToutiaoName(Context context, String value) {
        try {
            SharedPreferencesUtil.getInstance().setString(context, TOUTIAONAME, value);
        } catch (Exception e) {
            DBTLogger.LogE(TAG, e.getMessage());
        }
    }

    // 尚未记录注册时，向头条管理器上报注册并记录
    public static void toutiaoRegister(Context context) {
        // The report comes before the flag is stored, so if setRegister throws, the flag stays
        // false and the next call reports again; once stored true, later calls do nothing.
        boolean isReg = getToutiaoRegister(context);
        if (!isReg) {
            DBTClient.getManager(ToutiaoAnalyticsManager.class).setRegister("DBT", true);
            setToutiaoRegister(context, true);
        }
    }

    public static void setToutiaoRegister(Context context, boolean isReg) {
        try {
            SharedPreferencesUtil.getInstance().setBoolean(context, TOUTIAOREGISTER, isReg);
        } catch (Exception e) {
            DBTLogger.LogE(TAG, e.getMessage());
        }
    }

    public static void setBuglyKey(Context context, String bugKey) {
        try {
            SharedPreferencesUtil.getInstance().setString(context, BUGLYKEY, bugKey);
        } catch (Exception e) {
            DBTLogger.LogE(TAG, e.getMessage());
        }
    }

    public static void setUmengKey(Context context, String uKey) {
        try {
            SharedPreferencesUtil.getInstance().setString(context, UMENGKEY, uKey);
        } catch (Exception e) {
            DBTLogger.LogE(TAG, e.getMessage());
        }
    }
}
