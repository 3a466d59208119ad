package com.weltaria.common.newstatistic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Device facts for the statistics payloads, one instance per process.
 */
public class SystemInformation {
    private static final Object sLock = new Object();
    private static SystemInformation sInstance;

    private final Context mContext;
    private final Map<String, Object> mDeviceInfo;

    /**
     * The first caller's Context wins; later calls return the same instance whatever Context they
     * pass.
     */
    public static SystemInformation getInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                // The application context keeps this process-wide instance from holding on to an
                // Activity. The passed context is used only when no application context is
                // returned.
                sInstance = new SystemInformation(context.getApplicationContext() != null
                        ? context.getApplicationContext() : context);
            }
            return sInstance;
        }
    }

    private SystemInformation(Context context) {
        mContext = context;
        // Read once here, so later changes such as a new SIM operator are not picked up. Callers
        // get an unmodifiable map, and put on it throws UnsupportedOperationException.
        mDeviceInfo = Collections.unmodifiableMap(collectDeviceInfo());
    }

    /**
     * _mfr, _brand, _dev_model, _os_ver and _carrier ("" when unknown); read once.
     */
    public Map<String, Object> getDeviceInfo() {
        return mDeviceInfo;
    }

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "ETHERNET", "UNKNOWN" or "NULL" (no network), read on each
     * call.
     */
    public String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return "NULL";
            }
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (caps == null) {
                return "NULL";
            }
            // Checked in this order, so a network with both Wi-Fi and cellular transports reports
            // WIFI.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "WIFI";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ETHERNET";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return mobileType();
            }
            return "UNKNOWN";
        } catch (Exception e) {
            // Without ACCESS_NETWORK_STATE the type cannot be read
            return "UNKNOWN";
        }
    }

    private String mobileType() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "UNKNOWN";
        }
        int type;
        try {
            // Can throw SecurityException without phone-state permission. That case reports
            // UNKNOWN instead of failing the whole call.
            type = tm.getDataNetworkType();
        } catch (SecurityException e) {
            return "UNKNOWN";
        }
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Any type not listed, including NETWORK_TYPE_UNKNOWN, GSM and TD_SCDMA, reports
            // UNKNOWN.
            default:
                return "UNKNOWN";
        }
    }

    private Map<String, Object> collectDeviceInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("_mfr", nonNull(Build.MANUFACTURER));
        info.put("_brand", nonNull(Build.BRAND));
        info.put("_dev_model", nonNull(Build.MODEL));
        info.put("_os_ver", nonNull(Build.VERSION.RELEASE));
        // Stays "" when there is no telephony service, no operator name, or the read throws.
        String carrier = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                carrier = nonNull(tm.getSimOperatorName());
            }
        } catch (Exception e) {
            // no SIM access
        }
        info.put("_carrier", carrier);
        return info;
    }

    /**
     * Keeps every device-info value a String, so consumers need no null check.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
