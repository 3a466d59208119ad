package com.weltaria.common.newstatistic;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Settings of the event SDK, one instance per application context.
 */
public class NDConfig {
    // Path on the event host; DBT_SERVER_HOST replaces the host when the request goes through
    // Volley.
    static final String EVENT_SERVER_URL = "https://event.vendor-one.example/nd/event";

    /**
     * Strong references keyed by application context, so each config lives as long as the process.
     */
    private static final Map<Context, NDConfig> sInstances = new HashMap<>();

    final Context mContext;
    /**
     * Volatile because the upload worker thread reads it while other threads set it.
     */
    private volatile boolean mEventAppVersionFilter = true;
    private volatile TimeZone mDefaultTimeZone = TimeZone.getDefault();

    private NDConfig(Context context) {
        mContext = context;
    }

    /**
     * null for a null context.
     */
    public static NDConfig getInstance(Context context) {
        if (context == null) {
            return null;
        }
        // Normalizes to the application context so an activity and its application share one
        // config and its settings.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (sInstances) {
            NDConfig config = sInstances.get(appContext);
            if (config == null) {
                config = new NDConfig(appContext);
                sInstances.put(appContext, config);
            }
            return config;
        }
    }

    /**
     * On (the default): a batch carries the current app version only once, globally, so stored
     * events recorded under another app version are dropped instead of sent. Off: all stored
     * events are sent.
     */
    public void setEventAppVersionFilter(boolean enable) {
        mEventAppVersionFilter = enable;
    }

    boolean isEventAppVersionFilter() {
        return mEventAppVersionFilter;
    }

    TimeZone getDefaultTimeZone() {
        return mDefaultTimeZone;
    }
}
