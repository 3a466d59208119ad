/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: AdMob's own network adapter,
 * used as a class only (the key of its request extras and the name of the adapter that served
 * AdMob's own ads).
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
