package com.weltaria.common.newstatistic;

/**
 * User info reporting.
 */
public interface NDUserInfoAPI {
    /**
     * 停止上报，持久生效
     */
    void stop();

    /**
     * 立即生成一次用户数据并上报
     */
    void flushCurrentUserInfo();

    /**
     * 上报以前积累的用户数据
     */
    void flush();
}
