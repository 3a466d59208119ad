package com.weltaria.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.weltaria.common.UserAppHelper;

/**
 * 应用的默认 SharedPreferences 读写，UserApp 的 SharePrefParam 值也存于此
 */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;

    private SharedPreferencesUtil() {
    }

    public static SharedPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }
        return instance;
    }

    private SharedPreferences getSharedPreferences(Context context) {
        // Every value lives in the app's default preferences file, so keys must not clash with
        // other callers, including UserApp's SharePrefParam keys.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    public void setString(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk later; a process killed right
        // afterwards may lose the write.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public int getInt(Context context, String key, int defValue) {
        // A key saved under another type makes the read throw ClassCastException, for example
        // getInt on a key written with setString.
        return getSharedPreferences(context).getInt(key, defValue);
    }

    public void setInt(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Uses UserAppHelper's current app in place of a passed context.
     */
    public int getInt(String key, int defValue) {
        return getInt(UserAppHelper.curApp(), key, defValue);
    }

    public void setInt(String key, int value) {
        setInt(UserAppHelper.curApp(), key, value);
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return getSharedPreferences(context).getBoolean(key, defValue);
    }

    public void setBoolean(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public long getLong(Context context, String key, long defValue) {
        return getSharedPreferences(context).getLong(key, defValue);
    }

    public void setLong(Context context, String key, long value) {
        getSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public float getFloat(Context context, String key, float defValue) {
        return getSharedPreferences(context).getFloat(key, defValue);
    }

    public void setFloat(Context context, String key, float value) {
        getSharedPreferences(context).edit().putFloat(key, value).apply();
    }
}
