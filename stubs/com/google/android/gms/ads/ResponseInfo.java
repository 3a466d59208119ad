/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: which adapter served an ad
 * (AdMobAdapter for AdMob's own ads, else the custom event class).
 */
package com.google.android.gms.ads;

public final class ResponseInfo {
    private final String adapterClassName;

    public ResponseInfo(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public String getMediationAdapterClassName() {
        return adapterClassName;
    }
}
