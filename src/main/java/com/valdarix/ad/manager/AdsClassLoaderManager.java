/*
 * Contract for supplying the ad manager instances and the adapter class lists, both keyed by name.
 */
package com.valdarix.ad.manager;

import com.jh.manager.DAUAdsManagerBase;

import java.util.HashMap;
import java.util.List;

/**
 * 加载管理类
 */

public interface AdsClassLoaderManager {
    HashMap<String, DAUAdsManagerBase> getManagerClass();
    HashMap<String, List<Class<?>>> getAdapterClass();
}
