package com.jh.config;

/**
 * 聚合平台（如 Admob 中介）下子平台广告 id 的配置，按子广告 id 存于 DAUAdzManager.admobChildConfigs
 */
public class DAUAdmobChildConfig {
    public String adzId;
    public int adzType;
    public int adzUnionType;
    public String timesLimit;
    public int platformId;
    // 父平台 id
    public int pPlatId;
    public int homeinters;

    @Override
    public String toString() {
        // Concatenation prints a null adzId or timesLimit as "null" rather than throwing.
        return "DAUAdmobChildConfig{adzId=" + adzId + ", adzType=" + adzType + ", adzUnionType=" + adzUnionType
                + ", timesLimit=" + timesLimit + ", platformId=" + platformId + ", pPlatId=" + pPlatId
                + ", homeinters=" + homeinters + "}";
    }
}
