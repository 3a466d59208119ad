/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: the request GMA hands a custom
 * event (the custom events read nothing from it).
 */
package com.google.android.gms.ads.mediation;

/**
 * Empty here; the real interface exposes request details such as keywords.
 */
public interface MediationAdRequest {
}
