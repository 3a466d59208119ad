package com.google.ads.consent;

import android.content.Context;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.NewGDPRManager;

/**
 * 广告 SDK 的 GDPR 判断，取自 NewGDPRManager 存下的用户选择
 */
public class GDPRHelper {
    private static GDPRHelper instance;

    public static GDPRHelper getInstance() {
        if (instance == null) {
            synchronized (GDPRHelper.class) {
                if (instance == null) {
                    instance = new GDPRHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 可以展示个性化广告：不在 EEA，或用户已同意收集数据
     */
    public boolean isAllowShowPersonalAds(Context context) {
        // Asks NewGDPRManager on every call; nothing is cached here.
        return DBTClient.getManager(NewGDPRManager.class).canCollectDataInEEA(context);
    }

    /**
     * 请求地区在 EEA 内或未知
     */
    public boolean isRequestLocationInEeaOrUnknown(Context context) {
        // context is not used.
        return DBTClient.getManager(NewGDPRManager.class).locationInEeaOrUnknown();
    }

    /**
     * 广告 SDK 可按个性化方式初始化与请求；为 false 时只请求非个性化广告
     */
    public boolean needInitSDK(Context context) {
        // Same answer as isAllowShowPersonalAds, so it is true outside the EEA.
        return isAllowShowPersonalAds(context);
    }
}
