package com.weltaria.common.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.weltaria.common.UserAppHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道信息，读自清单的 meta-data 并缓存：UMENG_CHANNEL（渠道名）、CHNL_LOCAL（渠道地区，如 cn）、
 * CHNL2_FLAG（分发渠道号）、CHNL_FLAG、CHNL_COUNTRY、CHNL_AZB、CHNL_AB、CHNL_ID（渠道序号）与
 * AD_CHNL_ID（广告 A/B 组，0 为 A，1 为 Z）。未配置的字符串为 ""，序号为 -1。
 */
public class ChannelUtil {
    private static ChannelUtil instance;
    private final Map<String, String> cache = new HashMap<>();

    public static synchronized ChannelUtil instance() {
        if (instance == null) {
            instance = new ChannelUtil();
        }
        return instance;
    }

    /**
     * The result is cached even when it is "", so a key that failed to read is not retried until
     * the process restarts.
     */
    private synchronized String getMetaData(String key) {
        String value = cache.get(key);
        if (value == null) {
            value = "";
            try {
                ApplicationInfo info = UserAppHelper.curApp().getPackageManager().getApplicationInfo(UserAppHelper.curApp().getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                // Values are stored with String.valueOf, so a numeric meta-data value becomes its
                // decimal text.
                if (metaData != null && metaData.get(key) != null) {
                    value = String.valueOf(metaData.get(key));
                }
            } catch (Exception e) {
                DBTLogger.LogE("DBT-ChannelUtil", "读取渠道信息失败：" + e);
            }
            cache.put(key, value);
        }
        return value;
    }

    public String getUmengChannel() {
        return getMetaData("UMENG_CHANNEL");
    }

    /**
     * The same value as the UMENG_CHANNEL meta-data.
     */
    public String getAppChannel() {
        return getUmengChannel();
    }

    public String getChannelLocal() {
        return getMetaData("CHNL_LOCAL");
    }

    public String getAppChannel2() {
        return getMetaData("CHNL2_FLAG");
    }

    public String getCachedCHNL_FLAG() {
        return getMetaData("CHNL_FLAG");
    }

    public String getCachedCHNL_COUNTRY() {
        return getMetaData("CHNL_COUNTRY");
    }

    public String getCachedCHNL_AZB() {
        return getMetaData("CHNL_AZB");
    }

    public String getCachedCHNL_AB() {
        return getMetaData("CHNL_AB");
    }

    /**
     * -1 means CHNL_ID is not set or not numeric.
     */
    public int getAppChannelId() {
        return TypeUtil.ObjectToIntDef(getMetaData("CHNL_ID"), -1);
    }

    /**
     * -1 means no A/B group is configured; only 0 and 1 are assigned groups.
     */
    public int getAdChannelId() {
        return TypeUtil.ObjectToIntDef(getMetaData("AD_CHNL_ID"), -1);
    }
}
