/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: told what each impression
 * paid.
 */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
