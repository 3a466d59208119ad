package com.weltaria.common;

/**
 * 渠道名（清单 UMENG_CHANNEL 的取值）
 */
public class DBTChannel {
    /**
     * Channel checks such as the one in gotoMaket use equals, which is case-sensitive, so this
     * must match the manifest value exactly.
     */
    public static final String OPPO = "oppo";
}
