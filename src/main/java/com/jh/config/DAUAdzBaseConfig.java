package com.jh.config;

import java.util.List;

import gson.config.bean.local.VirIds;

/**
 * 广告位配置（由 DAULocalConfig 从广告配置 JSON 的 adzs 项生成），各广告类型的配置继承此类
 */
public class DAUAdzBaseConfig {
    public int adzType;
    // 广告位 key（zkey），如 BANNER、INTERSTITAL2、SPLASH2_A
    public String adzCode;
    public String adzId;
    public int adzUnionType;
    public String adzUnionIdVals;
    public String adzRefreshVer;
    public String adSize;
    public int acceptType;
    // 时间单位：秒
    public double skipOutTime;
    public double reqOutTime;
    public double spaceTime;
    public double delayTime;
    public double dayDelayTime;
    public double reqInterTime;
    public List<VirIds> admobPlatVirIds;
    public int priority;
    public String timesLimit;
    public List<DAUAdPlatDistribConfig> adPlatDistribConfigs;
    public List<DAUAdPlatDistribConfig> outAdPlatDistribConfigs;

    @Override
    public String toString() {
        // getSimpleName makes each subclass print under its own name. Subclasses append their own
        // fields after this output.
        return getClass().getSimpleName() + "{adzType=" + adzType + ", adzCode=" + adzCode + ", adzId=" + adzId
                + ", adzUnionType=" + adzUnionType + ", adzUnionIdVals=" + adzUnionIdVals + ", adzRefreshVer=" + adzRefreshVer
                + ", adSize=" + adSize + ", acceptType=" + acceptType + ", skipOutTime=" + skipOutTime
                + ", reqOutTime=" + reqOutTime + ", spaceTime=" + spaceTime + ", delayTime=" + delayTime
                + ", dayDelayTime=" + dayDelayTime + ", reqInterTime=" + reqInterTime + ", admobPlatVirIds=" + admobPlatVirIds
                + ", priority=" + priority + ", timesLimit=" + timesLimit + ", adPlatDistribConfigs=" + adPlatDistribConfigs
                + ", outAdPlatDistribConfigs=" + outAdPlatDistribConfigs + "}";
    }
}
