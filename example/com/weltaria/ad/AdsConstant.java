package com.weltaria.ad;

/**
 * 宿主应用的广告常量（示例），ConstantReader 按字段名读取；没有的字段取默认值。
 */
public class AdsConstant {
    // false：定时插屏由 SDK 的计时器展示（在线参数 fix_show_inters 不为 0 时开启）
    public static final boolean ShowGameFixInterstitialAd = false;
}
