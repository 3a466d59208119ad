package com.weltaria.common.onlineconfig;

import android.content.Context;

/**
 * 在线参数的对外入口，内部由 DBTOnlineConfigNew 完成请求、缓存与服务器时间
 */
public class DBTOnlineConfigAgent {
    private static DBTOnlineConfigAgent instance;
    /**
     * Set only after DBTOnlineConfigNew.init returns, so an exception from it leaves this false.
     */
    private static boolean initialized = false;

    private DBTOnlineConfigAgent() {
    }

    /**
     * The agent holds no state; its methods pass straight through to DBTOnlineConfigNew.
     */
    public static synchronized DBTOnlineConfigAgent instance() {
        if (instance == null) {
            instance = new DBTOnlineConfigAgent();
        }
        return instance;
    }

    /**
     * Each call runs DBTOnlineConfigNew.init again, while the agent itself is created only once.
     */
    public static DBTOnlineConfigAgent init(Context ctx) {
        DBTOnlineConfigNew.init(ctx);
        initialized = true;
        return instance();
    }

    public static boolean getInitialized() {
        return initialized;
    }

    /**
     * 立即请求在线参数，之后按 DBTOnlineConfigNew 的周期自动同步
     */
    public void updateOnlineConfig() {
        DBTOnlineConfigNew.instance().updateOnlineConfig();
    }

    /**
     * 在线参数值，未获取到时为 ""（取上次保存的参数）
     */
    public static String getConfigParams(String key) {
        return DBTOnlineConfigNew.getConfigParams(key);
    }

    public static long getDynamicServerTime() {
        return DBTOnlineConfigNew.instance().getDynamicServerTime();
    }

    /**
     * 本次启动是否已取得在线参数
     */
    public boolean getHasFetchedNewConfigAtLaunch() {
        return DBTOnlineConfigNew.instance().getHasLoadedOnlineConfigAtLaunch();
    }

    /**
     * 立即重新请求在线参数；请求进行中时不重启并返回 false
     */
    public boolean restartNewOnlineConfigImmediately() {
        return DBTOnlineConfigNew.instance().resetOnlineConfigRequestImmediately();
    }
}
