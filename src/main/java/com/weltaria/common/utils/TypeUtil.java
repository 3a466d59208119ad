package com.weltaria.common.utils;

/**
 * 配置值（多为字符串）到基本类型的转换；无法转换时返回默认值
 */
public class TypeUtil {

    /**
     * null 转为空串
     */
    public static String ObjectToString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * null 或空串时返回 def
     */
    public static String ObjectToStringDef(Object obj, String def) {
        String value = ObjectToString(obj);
        return value.isEmpty() ? def : value;
    }

    public static int ObjectToIntDef(Object obj, int def) {
        // Numbers are truncated, not rounded, so 3.9 gives 3; a long outside int range wraps.
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        }
        try {
            // The text must be a plain integer once trimmed. " 12 " gives 12, while "12.5", "" and
            // null give def.
            return Integer.parseInt(ObjectToString(obj).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float ObjectToFloatDef(Object obj, float def) {
        if (obj instanceof Number) {
            return ((Number) obj).floatValue();
        }
        try {
            // "1e3" gives 1000.0; text that is not a number, and null, give def.
            return Float.parseFloat(ObjectToString(obj).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean ObjectToBoolean(Object obj) {
        return ObjectToBooleanDef(obj, false);
    }

    /**
     * 接受 Boolean、"true"/"false"（不区分大小写）与 "1"/"0"
     */
    public static boolean ObjectToBooleanDef(Object obj, boolean def) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        String value = ObjectToString(obj).trim();
        // Only 1 and 0 are accepted as numbers, so "2" or "yes" give def.
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        return def;
    }
}
