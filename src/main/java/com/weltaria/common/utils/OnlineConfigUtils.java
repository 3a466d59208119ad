/*
 * Wraps reads of online configuration: most values come from DBTOnlineConfigAgent, while
 * Fireconfig values go through the FireconfigManager held by DBTClient. Each getter catches any
 * exception, prints its stack trace and returns "" instead. updateOnlineConfig initialises the
 * agent with a Context before asking it to refresh.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FireconfigManager;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;

/**
 * Online Config 管理;
 * 从DBTOnlineConfig获取参数，Fireconfig参数需单独获取;
 *
 */
public class OnlineConfigUtils {

    public static void updateOnlineConfig(Context context) {
        DBTOnlineConfigAgent.init(context).updateOnlineConfig();
    }

    /**
     * 获取在线配置文件参数，等同于getOnlineConfigParams(String key)
     */
    public static String getOnlineConfigParams(Context context, String key) {
        // The Context argument is not used.
        return getOnlineConfigParams(key);
    }

    public static String getOnlineConfigParams(String key) {
        String result = "";

        try {
            result = DBTOnlineConfigAgent.getConfigParams(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * AppVer验证
     * 当在线配置的版本号与当前版本号不一致，则返回为空
     */
    public static String getOnlineConfigParamsByAppVer(String key) {
        String result = "";

        try {
            String onlineVersion = DBTOnlineConfigAgent.getConfigParams("c_appVer");
            String localVersion = UserAppHelper.getVersionName(UserAppHelper.curApp());

            // Both versions must be non-empty, so a missing c_appVer gives "" even when the key
            // itself is set. Example: c_appVer "2.1.0" with local version name "2.1.0" returns the
            // key's value; a local "2.1.1" returns "".
            if (!TextUtils.isEmpty(onlineVersion) && !TextUtils.isEmpty(localVersion)) {
               if (localVersion.equals(onlineVersion)){
                   result = DBTOnlineConfigAgent.getConfigParams(key);
               }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 根据key值获取firconfig在线配置参数
     */
    public static String getOnlineConfigParamsFireconfig(String key) {
        String result = "";

        try {
            // Falls back to "" if either the manager lookup or its read throws.
            result = DBTClient.getManager(FireconfigManager.class).getFireConfigValue(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
