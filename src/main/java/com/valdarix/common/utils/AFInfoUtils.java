package com.valdarix.common.utils;

/**
 * AppsFlyer uid and channel handed over by the game (VALDARIXConfigure.setAFUid/setAFChannel).
 * The channel replaces the app channel in statistics in 九九乐动盒子 mode.
 */
public class AFInfoUtils {
    /**
     * volatile is what makes the double-checked creation below publish a fully built instance.
     */
    private static volatile AFInfoUtils instance;

    /**
     * volatile so a value set on one thread is seen on others.
     */
    private volatile String afUid = "";
    private volatile String afChannel = "";

    public static AFInfoUtils getInstance() {
        if (instance == null) {
            synchronized (AFInfoUtils.class) {
                if (instance == null) {
                    instance = new AFInfoUtils();
                }
            }
        }
        return instance;
    }

    // null is kept as ""
    public void setAfUid(String uid) {
        afUid = uid == null ? "" : uid;
    }

    public void setAfChannel(String channel) {
        afChannel = channel == null ? "" : channel;
    }

    /**
     * "" until set
     */
    public String getAfChannel() {
        return afChannel;
    }
}
