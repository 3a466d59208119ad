/*
 * Stand-in for the Tapjoy SDK, which cannot be had here: connect succeeds on the main thread for a
 * non-empty SDK key and fails for an empty one; placements show their content over the Activity
 * last set.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class Tapjoy {
    private static boolean sConnected;
    static Activity sActivity;

    public static void connect(Context context, String sdkKey, TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            sConnected = !TextUtils.isEmpty(sdkKey);
            if (listener == null) {
                return;
            }
            if (sConnected) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure();
            }
        });
    }

    public static boolean isConnected() {
        return sConnected;
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }
}
