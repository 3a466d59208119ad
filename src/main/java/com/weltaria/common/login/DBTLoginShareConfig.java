package com.weltaria.common.login;

/**
 * ShareSDK.xml 中一个平台的参数
 */
public class DBTLoginShareConfig {
    /**
     * Both values are null until their setters run.
     */
    private String appId;
    private String appKey;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
