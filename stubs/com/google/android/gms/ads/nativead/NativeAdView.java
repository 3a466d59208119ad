/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: the view a native ad is shown
 * in. setNativeAd binds the ad: its media goes into the MediaView, taps on the registered asset
 * views are clicks, and the impression is reported once the view is on screen.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private View storeView;
    private View priceView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setStoreView(View view) {
        storeView = view;
    }

    public View getStoreView() {
        return storeView;
    }

    /**
     * This stub has no getPriceView or getMediaView, unlike the SDK's NativeAdView.
     */
    public void setPriceView(View view) {
        priceView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(final NativeAd ad) {
        nativeAd = ad;
        if (mediaView != null) {
            mediaView.setMediaContent(ad.getMediaContent());
        }
        bind(v -> ad.click());
        if (isAttachedToWindow()) {
            ad.impression();
        }
    }

    private void bind(OnClickListener listener) {
        for (View view : new View[]{headlineView, bodyView, callToActionView, iconView, storeView, priceView, mediaView}) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) {
            nativeAd.impression();
        }
    }

    public void destroy() {
        bind(null);
        nativeAd = null;
    }
}
