/*
 * Reads named configuration values for ads and payment with a default fallback, choosing the
 * source per call: the DBTConstantReader when the app type is SDK, otherwise public static fields
 * of the AdsConstant or PayConstant classes when common_version is 1, or else a map filled from
 * the app's BuildConfig. init must run first so the map and common_version are loaded; before
 * that, common_version stays 1 and the map is empty.
 */
package com.weltaria.common;

import com.valdarix.common.DBTConstantReader;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.ToastUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ConstantReader {
    static String AdsConstantClass = "com.weltaria.ad.AdsConstant";
    static String PayConstantClass = "com.weltaria.ad.PayConstant";
    /**
     * Defaults to 1 and changes only if BuildConfig has a COMMON_VERSION field; a value of 1
     * selects the reflection path in the getters, anything else selects the BuildConfig map.
     */
    public static int common_version = 1;

    /**
     * 从BuildConfig读取配置到map，键值对读取配置
     */
    private static final Map<String, Object> mBuildConfigMap = new HashMap<>();

    public static void init() {
        initCommonSdkVersion();
    }

    /**
     * 读取BuildConfig中的字段及common sdk 的版本号
     */
    private static void initCommonSdkVersion() {
        try {
            Class<?> clazz = null;
            // BuildConfig is looked up under the app's real package name; if no such class exists
            // the catch below leaves the map empty and common_version at 1.
            String packageName = CommonUtil.getAppRealPkgName(UserAppHelper.curApp());
            clazz = Class.forName(packageName + ".BuildConfig");

            for (Field field : clazz.getFields()) {
                try {
                    // Every public field is copied; for static fields reflection ignores the
                    // object argument, and a field that fails to read is logged and skipped
                    // without stopping the loop.
                    Object value = field.get(clazz);
                    mBuildConfigMap.put(field.getName(), value);
                    if (field.getName().equals("COMMON_VERSION") && value != null) {
                        // Unboxes an Integer; a COMMON_VERSION of another type throws
                        // ClassCastException, caught by the inner catch, so common_version keeps
                        // its old value.
                        common_version = (int) value;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean getAdsContantValueBool(String varName, boolean defaultValue) {
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            return DBTConstantReader.getAdsContantValueBool(varName, defaultValue);
        } else {
            boolean value = defaultValue;
            if (common_version == 1) {
                try {
                    Class<?> clazz = Class.forName(AdsConstantClass);
                    Field field = clazz.getField(varName);
                    // A missing class or field, or a value that isn't a boolean, lands in the
                    // catch and yields defaultValue.
                    value = (boolean) field.get(clazz);
                } catch (Exception e) {
                    UserAppHelper.LogD(ConstantReader.class.getName(), String.format(Locale.ENGLISH, "AdsConstant不存在%s变量", varName));
                    return defaultValue;
                }
            } else {
                Map<String, Object> buildConfigMap = mBuildConfigMap;
                // Absent or null entries give defaultValue; an entry of another type throws
                // ClassCastException, since this branch has no catch.
                return buildConfigMap.get(varName) != null ? (boolean) buildConfigMap.get(varName) : defaultValue;
            }
            return value;
        }
    }

    public static String getAdsContantValueString(String varName, String defaultValue) {
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            return DBTConstantReader.getAdsContantValueString(varName, defaultValue);
        } else {
            String value = defaultValue;
            if (common_version == 1) {
                try {
                    Class<?> clazz = Class.forName(AdsConstantClass);
                    Field field = clazz.getField(varName);
                    value = (String) field.get(clazz);
                } catch (Exception e) {
                    UserAppHelper.LogD(ConstantReader.class.getName(), String.format(Locale.ENGLISH, "AdsConstant不存在%s变量", varName));
                    return defaultValue;
                }
            } else {
                Map<String, Object> buildConfigMap = mBuildConfigMap;
                return buildConfigMap.get(varName) != null ? (String) buildConfigMap.get(varName) : defaultValue;
            }
            return value;
        }
    }

    public static int getAdsContantValueInt(String varName, int defaultValue) {
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            return DBTConstantReader.getAdsContantValueInt(varName, defaultValue);
        } else {
            int value = defaultValue;
            if (common_version == 1) {
                try {
                    Class<?> clazz = Class.forName(AdsConstantClass);
                    Field field = clazz.getField(varName);
                    value = (int) field.get(clazz);
                } catch (Exception e) {
                    UserAppHelper.LogD(ConstantReader.class.getName(), String.format(Locale.ENGLISH, "AdsConstant不存在%s变量", varName));
                    return defaultValue;
                }
            } else {
                Map<String, Object> buildConfigMap = mBuildConfigMap;
                // Same lookup as the boolean getter; for example a BuildConfig field holding
                // Integer 3 returns 3, while a missing key returns defaultValue.
                return buildConfigMap.get(varName) != null ? (int) buildConfigMap.get(varName) : defaultValue;
            }
            return value;
        }
    }

    public static String getPayConstantValueString(String constanceName, String sdkName, String defValue) {
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {

            // In SDK mode the value is looked up by sdkName instead of constanceName, and defValue
            // is not used.
            return DBTConstantReader.getValue(sdkName);
        } else {
            String value;
            if (common_version == 1) {
                try {
                    Class<?> clazz = Class.forName(PayConstantClass);
                    Field field = clazz.getField(constanceName);
                    value = (String) field.get(clazz);
                } catch (Exception e) {
                    // Besides logging, a failed PayConstant lookup shows a toast warning on screen
                    // before falling back to defValue.
                    ToastUtils.getInstances().showToast(String.format(Locale.ENGLISH, "警告，PayConstant不存在%s变量，此包不能发布！！！", defValue));
                    UserAppHelper.LogD(ConstantReader.class.getName(), String.format(Locale.ENGLISH, "PayConstant不存在%s变量", defValue));
                    value = defValue;
                }
            } else {
                Map<String, Object> buildConfigMap = mBuildConfigMap;
                return buildConfigMap.get(constanceName) != null ? (String) buildConfigMap.get(constanceName) : defValue;
            }
            return value;
        }
    }
}
