/*
 * Routes online-parameter lookups either to DBTOnlineConfigAgent or to the FireconfigManager
 * obtained from DBTClient, and returns an empty string whenever a lookup throws.
 * updateRemoteConfig refreshes the agent's parameters, and the getters read whatever the agent
 * currently holds. getOnlineConfigParamsByAppVer adds a gate: it answers only when the app's
 * version name equals the online c_appVer value.
 */
package com.weltaria.common.remote.config;

import android.content.Context;
import android.text.TextUtils;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FireconfigManager;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.VersionUtils;

public class RemoteConfigHelper {
    private final static String TAG = "DBT-RemoteConfigHelper";

    /**
     * All four platform constants share the value 0, so callers cannot tell them apart by value.
     */
    public static final int UMENG = 0;
    public static final int HUAWEI = 0;
    public static final int FIREBASE = 0;
    public static final int DBT = 0;


    //更新所有在线参数等
    public static void updateRemoteConfig(Context context) {
        DBTOnlineConfigAgent.init(context).updateOnlineConfig();
    }

    //获取在线参数等
    public static String getOnlineConfigParams(String key) {
        return getOnlineConfigParamsDBT(key);
    }


    public static String getOnlineConfigParams(String orkey, int platform) {
        String key = orkey;
        String ret = "";
        try {
            // UMENG is checked first and every constant is 0, so a platform of 0 reads from
            // DBTOnlineConfigAgent; any other value skips both branches and returns the empty
            // string.
            if (platform == UMENG) {//友盟
                ret = getOnlineConfigParamsDBT(key);
            } else if (platform == FIREBASE) {
                ret = getOnlineConfigParamsFireconfig(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DBTLogger.LogD(TAG, "获取在线参数platform:" + platform + ", " + key + ":" + ret);
        return ret;
    }

    public static String getOnlineConfigParamsDBT(String key) {
        String ret = "";
        try {
            ret = DBTOnlineConfigAgent.getConfigParams(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public static String getOnlineConfigParamsFireconfig(String key) {
        String ret = "";
        try {
            FireconfigManager fireconfigManager = DBTClient.getManager(FireconfigManager.class);
            ret = fireconfigManager.getFireConfigValue(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    //根据appversion来判断获取哪个在线参数
    public static String getOnlineConfigParamsByAppVer(Context context, String onlineParamName) {
        String ret = "";
        try {
            String verconfig = DBTOnlineConfigAgent.getConfigParams("c_appVer");
            String ver = VersionUtils.getInstance().getVersionName(context);
            // An empty c_appVer or an empty version name leaves the result empty; a mismatch does
            // too, e.g. c_appVer "1.2.0" with app version "1.2.1".
            if (!TextUtils.isEmpty(verconfig) && !TextUtils.isEmpty(ver)) {
                if (ver.equals(verconfig)) {
                    ret = DBTOnlineConfigAgent.getConfigParams(onlineParamName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
