/*
 * Holds fixed feature switches, numeric mode settings and login keys as public static final
 * fields, with no methods or state that changes at run time.
 */
package com.valdarix.common;

/**
 * Every field is a primitive or String constant, so Java copies its value into each class that
 * reads it at compile time; after changing a value, recompile those callers as well, or they keep
 * the old one.
 */
public class DBTConstant {

    public static final boolean OpenMarketReview = false;

    public static final boolean testMode = false;

    public static final boolean SupportPay = true;

    public static final boolean PureMode = false;

    public static final boolean ShowStartActPrivacyDlg = false;

    public static final boolean isOppoAdsSDK = false;
    public static final boolean isJJLDMode = false;

    public static final boolean ScreenshotListener = false;

    public static final int AppLocation = 1;

    public static final int UnderageTCOnlineMode = 0;

    public static final int isDisplayCertificationDemo = 0;

    public static final int verifyStatus = 1;

    public static final String dbt_pay_PVER = "2.0";

    public static final int channelEndWithLocal = 0;

    public static final int gameCert = 0;
    public static final int NewGameCert = 13;
    public static final boolean ShowBannerCloseButton = false;

    public static final int isAdsABTest = 0;

    public static final boolean useAppCommonInfoPage = false;

    /**
     * 微信登录参数（VALDARIXConfigure.loginInit 读取，与 assets/ShareSDK.xml 一致）；QQ 登录未配置
     */
    public static final String wxAppId = "wx0000000000000001";
    public static final String wxAppSecret = "wxsecret0000000000000000000000001";
}
