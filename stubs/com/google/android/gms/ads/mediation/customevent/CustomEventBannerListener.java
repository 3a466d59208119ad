/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: what a banner custom event
 * tells GMA.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

import com.google.android.gms.ads.AdError;

public interface CustomEventBannerListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(AdError adError);

    void onAdClicked();
}
