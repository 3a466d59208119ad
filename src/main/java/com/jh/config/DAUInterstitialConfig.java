package com.jh.config;

/**
 * Interstitial slot config; toString adds its fields after the base output.
 */
public class DAUInterstitialConfig extends DAUAdzBaseConfig {
    // 0 普通插屏，1 home 插屏，2 定时插屏，9 其他
    public int homeinters;
    public double interOtherItst;
    public double countDown;

    @Override
    public String toString() {
        return super.toString() + " homeinters=" + homeinters + ", interOtherItst=" + interOtherItst + ", countDown=" + countDown;
    }
}
