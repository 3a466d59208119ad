/*
 * Stand-in for the AppsFlyer SDK, which cannot be had here. It logs the settings and the events it
 * is handed, and once tracking starts (held back by waitForCustomerUserId(true) until
 * setCustomerIdAndTrack) hands the conversion data that the run
 * or test gave with setConversionData to the listener, asynchronously on the main thread, as the
 * SDK does; without such data the listener gets onConversionDataFail.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerStub";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private static volatile Map<String, Object> conversionData;

    private AppsFlyerConversionListener listener;
    private String uid;
    private boolean waitForCustomerUserId;
    private boolean trackingHeld;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** 运行或测试给出本次安装的归因数据（null 表示拿不到） */
    public static void setConversionData(Map<String, Object> data) {
        conversionData = data == null ? null : new HashMap<>(data);
    }

    public void init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        listener = conversionListener;
        Log.d(TAG, "init");
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public void setCustomerUserId(String id) {
        Log.d(TAG, "setCustomerUserId " + id);
    }

    public void setCustomerIdAndTrack(String id, Context context) {
        waitForCustomerUserId = false;
        Log.d(TAG, "setCustomerIdAndTrack " + id);
        if (trackingHeld) {
            trackingHeld = false;
            track();
        }
    }

    public void setLogLevel(AFLogger.LogLevel level) {
        Log.d(TAG, "setLogLevel " + level);
    }

    public void setDebugLog(boolean debug) {
        Log.d(TAG, "setDebugLog " + debug);
    }

    /**
     * These only log in this stub; the real SDK changes which device ids it collects.
     */
    public void setCollectIMEI(boolean collect) {
        Log.d(TAG, "setCollectIMEI " + collect);
    }

    public void setCollectAndroidID(boolean collect) {
        Log.d(TAG, "setCollectAndroidID " + collect);
    }

    public void setCollectOaid(boolean collect) {
        Log.d(TAG, "setCollectOaid " + collect);
    }

    public void startTracking(Application application) {
        if (waitForCustomerUserId) {
            Log.d(TAG, "startTracking held until setCustomerIdAndTrack");
            trackingHeld = true;
            return;
        }
        track();
    }

    private void track() {
        Log.d(TAG, "tracking");
        final AppsFlyerConversionListener l = listener;
        final Map<String, Object> data = conversionData;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (data != null) {
                l.onConversionDataSuccess(new HashMap<>(data));
            } else {
                l.onConversionDataFail("no conversion data");
            }
        });
    }

    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getLeastSignificantBits());
        }
        return uid;
    }

    /**
     * Only logs in this stub; the real SDK sends the event to AppsFlyer's servers.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}
