package com.valdarix.common;

import java.lang.reflect.Field;

/**
 * SDK 接入时的配置读取：读取 DBTConstant 中的同名常量，不存在时返回默认值
 */
public class DBTConstantReader {

    /**
     * Only public fields are found; a missing name or a non-static field yields null.
     */
    private static Object getField(String varName) {
        try {
            Field field = DBTConstant.class.getField(varName);
            return field.get(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean getAdsContantValueBool(String varName, boolean defaultValue) {
        Object value = getField(varName);
        // A constant of another type also gives the default, e.g. an int read as a boolean.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static String getAdsContantValueString(String varName, String defaultValue) {
        Object value = getField(varName);
        return value instanceof String ? (String) value : defaultValue;
    }

    public static int getAdsContantValueInt(String varName, int defaultValue) {
        Object value = getField(varName);
        // Only Integer matches; a long or the string "5" gives the default.
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    /**
     * 常量的字符串值，不存在时为 null
     */
    public static String getValue(String varName) {
        Object value = getField(varName);
        // Any type is turned into text, e.g. true gives "true" and 5 gives "5".
        return value == null ? null : String.valueOf(value);
    }
}
