package com.jh.config;

/**
 * Splash slot config; toString adds the splash fields after the base output.
 */
public class DAUSplashConfig extends DAUAdzBaseConfig {
    public int skipBtn;
    public double showMaxTime;
    // 0 冷启动开屏，1 热启动开屏，9 其他
    public int hotsplash;

    @Override
    public String toString() {
        return super.toString() + " skipBtn=" + skipBtn + ", showMaxTime=" + showMaxTime + ", hotsplash=" + hotsplash;
    }
}
