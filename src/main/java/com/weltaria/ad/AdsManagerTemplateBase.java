package com.weltaria.ad;

import com.weltaria.common.ConstantReader;

/**
 * 广告管理模板的公共开关：宿主在 AdsConstant 中关闭插屏或 home 插屏
 */
public class AdsManagerTemplateBase {

    /**
     * AdsConstant.NoInterstitial 为 true 时不展示任何插屏
     */
    public static boolean isNoInterstitial() {
        // A missing key reads as false, so interstitials stay on unless the host sets the
        // constant.
        return ConstantReader.getAdsContantValueBool("NoInterstitial", false);
    }

    /**
     * AdsConstant.NoHomeInterstitial 为 true 时切回前台不展示 home 插屏
     */
    public static boolean isNoHomeInterstitial() {
        return ConstantReader.getAdsContantValueBool("NoHomeInterstitial", false);
    }
}
