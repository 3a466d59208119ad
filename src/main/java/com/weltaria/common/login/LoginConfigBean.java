package com.weltaria.common.login;

/**
 * 各登录平台的参数，未配置的平台为 null
 */
public class LoginConfigBean {
    private PlatformConfigBean qq;
    private PlatformConfigBean wx;

    public PlatformConfigBean getQq() {
        return qq;
    }

    public void setQq(PlatformConfigBean qq) {
        this.qq = qq;
    }

    public PlatformConfigBean getWx() {
        return wx;
    }

    public void setWx(PlatformConfigBean wx) {
        this.wx = wx;
    }

    /**
     * Fields are final once constructed, but either one may be null, because the constructor
     * stores whatever it is given.
     */
    public static class PlatformConfigBean {
        public final String appId;
        public final String appKey;

        public PlatformConfigBean(String appId, String appKey) {
            this.appId = appId;
            this.appKey = appKey;
        }
    }
}
