package com.jh.config;

/**
 * Banner slot config; toString adds the banner fields after the base output.
 */
public class DAUBannerConfig extends DAUAdzBaseConfig {
    public int closeBtn;
    // 秒
    public double banRefreshTime;
    public double banCloseTime;

    @Override
    public String toString() {
        return super.toString() + " closeBtn=" + closeBtn + ", banRefreshTime=" + banRefreshTime + ", banCloseTime=" + banCloseTime;
    }
}
