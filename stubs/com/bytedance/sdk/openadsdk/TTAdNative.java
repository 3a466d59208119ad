/*
 * Stand-in for the Pangle (TTAd) SDK, which cannot be had here: loads feed ads on the main thread.
 * An empty code id, or an SDK without an app id, fails; otherwise the slot's count of plain image
 * ads is returned.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    private final TTAdConfig config;

    TTAdNative(TTAdConfig config) {
        this.config = config;
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        // This stub makes the ads locally without any request; the real SDK fetches them from
        // Pangle's servers.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(config.appId)) {
                listener.onError(40000, "app id is empty");
                return;
            }
            if (TextUtils.isEmpty(slot.codeId)) {
                listener.onError(40004, "code id is empty");
                return;
            }
            List<TTFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                ads.add(new TTFeedAd(slot, i + 1));
            }
            listener.onFeedAdLoad(ads);
        });
    }

    public static class FeedAdListener {
        public void onError(int code, String message) {
        }

        public void onFeedAdLoad(List<TTFeedAd> ads) {
        }
    }
}
