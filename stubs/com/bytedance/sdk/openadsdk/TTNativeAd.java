/*
 * Stand-in for the Pangle (TTAd) SDK, which cannot be had here: a native ad. Registering views
 * reports the show, and a tap on a click view or creative view reports the click.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TTNativeAd {

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        if (listener == null) {
            return;
        }
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> listener.onAdClicked(v, this));
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdShow(this));
    }

    public static class AdInteractionListener {
        public void onAdClicked(View view, TTNativeAd ad) {
        }

        public void onAdCreativeClick(View view, TTNativeAd ad) {
        }

        public void onAdShow(TTNativeAd ad) {
        }
    }
}
