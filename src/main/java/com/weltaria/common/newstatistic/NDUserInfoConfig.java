package com.weltaria.common.newstatistic;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Settings of the user info SDK, one instance per application context.
 */
public class NDUserInfoConfig {
    // Path on the user property host; DBT_SERVER_HOST replaces the host in Volley requests.
    static final String USER_INFO_SERVER_URL = "https://userprop.vendor-three.example:8447/nd/userinfo";

    // Token of the instance made by getInstance; it names the per-token preferences file.
    static final String DEFAULT_TOKEN = "default";

    /**
     * Strong references keyed by application context. Each config lives for the process.
     */
    private static final Map<Context, NDUserInfoConfig> sInstances = new HashMap<>();

    public enum ModeEnum {
        // 出错时只打日志
        NORMAL,
        // 出错时抛出 NDDebugException
        DEBUG
    }

    final Context mContext;
    /**
     * Always DEFAULT_TOKEN for instances made by getInstance.
     */
    final String mToken;
    private final ModeEnum mMode;
    private volatile TimeZone mDefaultTimeZone = TimeZone.getDefault();

    private NDUserInfoConfig(Context context, String token) {
        mContext = context;
        mToken = token;
        // Debuggable builds run in DEBUG mode
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        mMode = debuggable ? ModeEnum.DEBUG : ModeEnum.NORMAL;
    }

    /**
     * null for a null context.
     */
    public static NDUserInfoConfig getInstance(Context context) {
        if (context == null) {
            return null;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (sInstances) {
            NDUserInfoConfig config = sInstances.get(appContext);
            if (config == null) {
                config = new NDUserInfoConfig(appContext, DEFAULT_TOKEN);
                sInstances.put(appContext, config);
            }
            return config;
        }
    }

    public ModeEnum getMode() {
        return mMode;
    }

    /**
     * True only in DEBUG mode. Invalid input then throws NDDebugException instead of only being
     * logged.
     */
    boolean shouldThrowException() {
        return mMode == ModeEnum.DEBUG;
    }

    /**
     * Zone of the _user_time field.
     */
    public TimeZone getDefaultTimeZone() {
        return mDefaultTimeZone;
    }

    public void setDefaultTimeZone(TimeZone timeZone) {
        // Null is ignored and the previous zone is kept.
        if (timeZone != null) {
            mDefaultTimeZone = timeZone;
        }
    }
}
