package com.lorlatra.common.dbtprivacy;

import com.weltaria.common.utils.ChannelUtil;

/**
 * Channel switches for the privacy alert.
 */
public class PrivacySwitcher {

    /**
     * True when the app channel (UMENG_CHANNEL meta-data) is "huawei", in any case.
     */
    public static boolean isHuaweiChannel() {
        // The literal is the receiver, so a null channel gives false instead of throwing.
        return "huawei".equalsIgnoreCase(ChannelUtil.instance().getAppChannel());
    }
}
