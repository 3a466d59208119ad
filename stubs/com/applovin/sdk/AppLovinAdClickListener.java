/*
 * Stand-in for the AppLovin SDK, which cannot be had here: clicks on an ad.
 */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
