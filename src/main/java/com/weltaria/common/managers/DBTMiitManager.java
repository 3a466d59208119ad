package com.weltaria.common.managers;

public interface DBTMiitManager {
    /**
     * 移动安全联盟（MIIT）的匿名设备标识 OAID，不可用时为空
     */
    String getOAID();
}
