/*
 * Stand-in for the AppLovin SDK, which cannot be had here: serves an ad for a zone
 * asynchronously on the main thread; an SDK not started or a zone id that is empty or not made of
 * letters, digits, '_' and '-' fails with an error code.
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    /** Error codes handed to failedToReceiveAd. */
    private static final int SDK_NOT_STARTED = -1;
    private static final int INVALID_ZONE = -2;

    private final AppLovinSdk sdk;

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        // Served locally here; the real service fetches ads over the network.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (!sdk.isInitialized()) {
                listener.failedToReceiveAd(SDK_NOT_STARTED);
            } else if (zoneId == null || !zoneId.matches("[A-Za-z0-9_-]+")) {
                listener.failedToReceiveAd(INVALID_ZONE);
            } else {
                listener.adReceived(new AppLovinAd(zoneId));
            }
        });
    }
}
