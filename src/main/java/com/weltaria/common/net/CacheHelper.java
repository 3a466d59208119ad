/*
 * Thin facade over one lazily created CacheUtil: every method delegates to it, and the
 * common-cache pair fixes the table to ct_common_cache.
 */
package com.weltaria.common.net;

import java.util.Map;

// 缓存接口拉取
public class CacheHelper {
    CacheUtil cacheUtil = null;

    /**
     * Created on first call; there is no synchronization around the null check.
     */
    public CacheUtil getCacheUtil() {
        if (cacheUtil == null) {
            cacheUtil = new CacheUtil();
        }

        return cacheUtil;
    }

    public Object executeCacheUrl(String jsonUrl, Map<String, Object> paramsObgs) {
        return getCacheUtil().executeCacheUrl(jsonUrl, paramsObgs);
    }


    public Object executeCacheUrl(String jsonUrl) {
        return getCacheUtil().executeCacheUrl(jsonUrl);
    }

    public boolean isCacheTableInited(String table) {
        return getCacheUtil().isTableInited(table);
    }

    public void putToCache(String table, String group, String key, Object value, long expired) {
        getCacheUtil().putToCache(table, group, key, value, expired);
    }

    /**
     * Lookup takes only table and key, though put and remove also take a group.
     */
    public Object getFromCache(String table, String key) {
        return getCacheUtil().getFromCache(table, key);
    }

    public void removeFromCache(String table, String group, String key) {
        getCacheUtil().removeFromCache(table, group, key);
    }

    public Object getCommonCache(String key) {
        return getFromCache("ct_common_cache", key);
    }

    /**
     * Stores with a null group and an expired value of 0 in the shared table; getCommonCache reads
     * it back by key alone.
     */
    public void putCommonCache(String key, Object value) {
        putToCache("ct_common_cache", null, key, value, 0);
    }
}
