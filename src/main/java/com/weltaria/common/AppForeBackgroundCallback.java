package com.weltaria.common;

/**
 * 应用前后台切换通知
 */
public interface AppForeBackgroundCallback {

    /**
     * 应用进入前台
     */
    public void onAppEnterForeground();

    /**
     * 应用进入后台
     */
    public void onAppEnterBackground();
}
