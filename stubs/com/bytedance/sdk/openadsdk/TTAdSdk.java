/*
 * Stand-in for the Pangle (TTAd) SDK, which cannot be had here: init keeps the config, and the ad
 * manager hands out loaders that make plain feed ads on the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager sManager;

    public static void init(Context context, TTAdConfig config) {
        sManager = new TTAdManager(config);
    }

    /** Null until init has run. */
    public static TTAdManager getAdManager() {
        return sManager;
    }
}
