package com.weltaria.common.managers;

public interface ToutiaoAnalyticsManager {
    void setRegister(String method, boolean isSuccess);
}
