package com.google.ads;

import com.google.android.gms.ads.AdSize;
import com.jh.config.DAUAdmobChildConfig;
import com.jh.sdk.DAUAdzManager;
import com.jh.sdk.DAUConstant;
import com.jh.utils.DAULogger;
import com.tallara.common.statistic.StatisticFilter;
import com.weltaria.common.BaseActivityHelper;

import java.util.HashMap;

/**
 * Admob 自定义事件（中介下的子广告 id）的上报：按子广告 id 找到 DAUAdzManager.admobChildConfigs 中的子配置，
 * 以其广告位类型、子平台 id 和广告位 id 经 DAUConstant 上报，upType 与适配器的上报相同
 */
public class ReportManager {
    private static ReportManager instance;
    /**
     * Admob banner 适配器按屏幕算出的原始 banner 尺寸
     */
    private AdSize orignalAdSize;

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null for ad ids not in admobChildConfigs; every report method then sends nothing.
     */
    public DAUAdmobChildConfig getAdmobChildConfig(String adId) {
        return DAUAdzManager.getInstance().admobChildConfigs.get(adId);
    }

    /**
     * upType values: 1 request, 2 request success, 3 show, 4 click. Only show and click add the
     * game params before upType.
     */
    public void reportRequestAd(String adId) {
        report(adId, "&upType=1");
    }

    public void reportRequestAdScucess(String adId) {
        report(adId, "&upType=2");
    }

    public void reportShowAd(String adId) {
        report(adId, DAUConstant.getInstance().getGameParam() + "&upType=3");
    }

    public void reportClickAd(String adId) {
        report(adId, DAUConstant.getInstance().getGameParam() + "&upType=4");
    }

    /**
     * 与适配器的请求失败一样只记统计事件 dbt_ad_requestError（受 AdReportFilter 控制）
     */
    public void reportRequestAdError(String adId, int errorCode, String errorMsg) {
        DAUAdmobChildConfig config = getAdmobChildConfig(adId);
        // Unknown ad ids and a closed AdReportFilter both drop the event.
        if (config == null || !StatisticFilter.getInstance().AdReportFilter()) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("jhsdk", "admob");
        map.put("appId", DAUAdzManager.getInstance().appId);
        map.put("adzId", config.adzId);
        map.put("platId", config.platformId);
        map.put("adzErrorCode", errorCode);
        map.put("adzErrorMsg", errorMsg);
        // Game properties are added last, so they replace any entry with the same key.
        map.putAll(StatisticFilter.getInstance().getGameProperties());
        BaseActivityHelper.onNewEvent("dbt_ad_requestError", map, new int[]{1, 4});
    }

    private void report(String adId, String upType) {
        DAUAdmobChildConfig config = getAdmobChildConfig(adId);
        // Logs before the null check, so unknown ids still show up in the debug log.
        DAULogger.LogDByDebug("ReportManager report adId : " + adId + " config : " + config + upType);
        // 配置中没有的子广告 id 不上报
        if (config == null) {
            return;
        }
        // Example of the result: getParam(...) followed by "&upType=1" for a request.
        DAUConstant.getInstance().reportSever(DAUConstant.getInstance().getParam(config.adzType, config.platformId, config.adzId) + upType);
    }

    public AdSize getOrignalAdSize() {
        return orignalAdSize;
    }

    public void setOrignalAdSize(AdSize adSize) {
        orignalAdSize = adSize;
    }
}
