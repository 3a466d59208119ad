/*
 * Singleton holding one shared cached thread pool, created on first use with threads from
 * NamedThreadFactory.
 */
package com.weltaria.common.utils;

import com.weltaria.common.AppType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static ThreadUtils instance;
    private static Map<String, Object> globalParams = new HashMap<String, Object>();
    private static ExecutorService cachedThreadPool = null;
    private static String NAME = "dbt";                                         // 媒体
    private static String SDKNAME = "dbt-sdk";                                      // 其他产品SDK
    public static final String TAG = "DBT-THreadUtils";                // Log 标志

    /**
     * Overwrites the static NAME, so the change is seen by every caller.
     */
    private ThreadUtils(String productName){
        NAME = productName;
    }

    /**
     * The name matters only on the first call, since later calls return the existing instance;
     * productName must not be null because equals is called on it. An SDK-type name picks
     * "dbt-sdk", anything else keeps NAME.
     */
    public static ThreadUtils getInstance(String productName) {
        String nameString = NAME;
        if (productName.equals(AppType.SDK.name)){
            nameString = SDKNAME;
        }
        if (instance == null) {
            instance = new ThreadUtils(nameString);
        }
        return instance;
    }

    public ExecutorService getThreadPool() {
        // Lazy and static, so all callers share one pool that adds threads on demand and reuses
        // idle ones.
        if (cachedThreadPool == null) {
            // 创建自定义线程池
            cachedThreadPool = Executors.newCachedThreadPool(new NamedThreadFactory("ThreadUtilsThreadPool"));
        }
        return  cachedThreadPool;
    }
}
