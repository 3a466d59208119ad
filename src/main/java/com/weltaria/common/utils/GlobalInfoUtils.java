/*
 * Keeps app-wide parameters in one in-memory map behind a singleton. saveGParamMap writes only
 * String, Character, StringBuffer and Number values, as strings, into the "GPARAM_DATA"
 * preferences. restoreGParamMap merges them back, so restored numbers come back as Strings and
 * overwrite in-memory entries with the same key. Separately, an incoming "dbtopen" intent can set
 * a global message string that callers read through getGlobeIntent.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.weltaria.common.UserAppHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局信息记录
 */
public class GlobalInfoUtils {
    public static final String TAG = "DBT-GlobalInfoUtils";
    private Map<String, Object> globalParams = new HashMap<String, Object>();
    private static GlobalInfoUtils instance;

    private String DBT_GLOBE_INTENT = "";
    private static String GPARAM_DATA = "GPARAM_DATA";

    private GlobalInfoUtils() {
    }

    // 单例模式
    public static GlobalInfoUtils getInstance() {
        if (instance == null)
            instance = new GlobalInfoUtils();
        return instance;
    }

    /**
     * 初始化全局参数
     */
    public void initGlobalParams() {
        // Empties only the in-memory map; the saved copy stays until clearSaveGParamMap is called.
        globalParams.clear();
    }

    /**
     * 获取全局参数值
     */
    public String getGParamValue(String paramName) {
        return TypeUtil.ObjectToString(globalParams.get(paramName));
    }

    /**
     * 获取全局参数值
     */
    public Object getGParamObject(String paramName) {
        return globalParams.get(paramName);
    }

    /**
     * 移除全局参数值
     */
    public void removeGParam(String paramName) {
        globalParams.remove(paramName);
    }

    /**
     * 设置全局参数值
     */
    public void setGParamValue(String paramName, Object value) {
        globalParams.put(paramName, value);
    }

    /**
     * 获取全局参数map
     */
    public Map<String, Object> getGParamMap() {
        // Returns the live map itself, so changes made through it show up in all getters.
        return globalParams;
    }

    /**
     * 保存gParamMap的字符串状态
     */
    public void saveGParamMap(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(GPARAM_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        for(String k : globalParams.keySet()) {
            Object data = globalParams.get(k);
            // Values of any other type, such as lists or custom objects, are skipped and are not
            // persisted.
            if(data instanceof String || data instanceof Character || data instanceof StringBuffer || data instanceof Number) {
                String dataValue = TypeUtil.ObjectToString(data);
                if (null == dataValue) {
                    dataValue = "";
                }
                editor.putString(k, dataValue);
            }
        }

        // apply writes to disk asynchronously, so the call returns before the data is stored.
        editor.apply();
    }

    /**
     * 恢复gParamMap的字符串状态
     */
    public void restoreGParamMap(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(GPARAM_DATA, Context.MODE_PRIVATE);
        Map<String, String> dataMap = new HashMap<String, String>();
        // Reads every saved key as a String, which matches how saveGParamMap stored them.
        for(String key : settings.getAll().keySet()){
            dataMap.put(key, settings.getString(key, ""));
        }
        globalParams.putAll(dataMap);
    }

    /**
     * 清除保存GParamMap
     */
    public void clearSaveGParamMap(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(GPARAM_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear().apply();
    }

    public void setGlobeIntent(Intent intent){
        if(null != intent ) {
            // Only "dbtopen" URIs are handled, and only their "msg" query value is kept, as raw
            // text with no percent-decoding. Any parsing exception is caught and leaves the
            // previous message unchanged.
            if ("dbtopen".equals(intent.getScheme())) {
                try {
                    String uriDataString = intent.getDataString();
                    Map<String, Object> params = getUrlParams(uriDataString);
                    if(params.containsKey("msg")) {
                        String msg = TypeUtil.ObjectToString(params.get("msg"));
                        setGlobeIntent(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Map<String, Object> getUrlParams(String uriStr) {
        // Without a '?', indexOf returns -1 and the +1 makes the whole string the query.
        String params = uriStr.substring(uriStr.indexOf("?") + 1, uriStr.length());
        UserAppHelper.LogD("scheme param:"+params);

        Map<String, Object> map = new HashMap<String, Object>();

        String[] param = params.split("&");
        for (int i = 0; i < param.length; i++) {
            String[] p = param[i].split("=");
            if (p.length == 2) {
                map.put(p[0], p[1]);
            }
        }

        if (param.length == 0) {
            String[] p = params.split("=");
            if (p.length == 2) {
                map.put(p[0], p[1]);
            }
        }
        return map;
    }

    public void setGlobeIntent(String msg){
        DBT_GLOBE_INTENT = msg;
    }

    public String getGlobeIntent(){
        return DBT_GLOBE_INTENT;
    }
}
