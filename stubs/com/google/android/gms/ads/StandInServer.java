/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: what GMA's ad server answers.
 * It fills every ad unit with a plain creative, except an empty unit id, which is an invalid
 * request. Its mediation settings (mapCustomEvent, set by the run or test) name the custom event
 * class that serves a unit and the parameter it is given. Each impression pays the value the run
 * or test sets (setImpressionValue; 0 until then). Answers come asynchronously on the main thread,
 * after the time a request takes over the network (ANSWER_MILLIS).
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.mediation.MediationAdRequest;

import java.util.HashMap;
import java.util.Map;

public final class StandInServer {
    public static final String DOMAIN = "com.google.android.gms.ads";
    public static final long ANSWER_MILLIS = 300;
    /** What GMA hands a custom event as the mediation request. */
    public static final MediationAdRequest MEDIATION_REQUEST = new MediationAdRequest() {
    };

    private static final Map<String, String[]> customEvents = new HashMap<>();
    private static long impressionValueMicros;
    private static int precisionType;

    private StandInServer() {
    }

    /** The mediation settings of an ad unit: the custom event class and its server parameter. */
    public static void mapCustomEvent(String adUnitId, String className, String parameter) {
        customEvents.put(adUnitId, new String[]{className, parameter});
    }

    public static void setImpressionValue(long valueMicros, int precision) {
        impressionValueMicros = valueMicros;
        precisionType = precision;
    }

    public static void reset() {
        customEvents.clear();
        impressionValueMicros = 0;
        precisionType = 0;
    }

    /** {class name, parameter} of the custom event serving the unit, or null for AdMob's own fill. */
    public static String[] customEvent(String adUnitId) {
        return customEvents.get(adUnitId);
    }

    /** The load error for the unit, or null when the server fills it. */
    public static LoadAdError check(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request: the ad unit id is empty.", DOMAIN);
        }
        return null;
    }

    public static LoadAdError loadError(AdError error) {
        return new LoadAdError(error.getCode(), error.getMessage(), DOMAIN);
    }

    public static void pay(OnPaidEventListener listener) {
        if (listener != null) {
            listener.onPaidEvent(new AdValue(precisionType, impressionValueMicros));
        }
    }

    public static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).postDelayed(answer, ANSWER_MILLIS);
    }

    /** Creates the custom event class a unit is mapped to. */
    public static Object newCustomEvent(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
