/*
 * Stand-in for the AppLovin SDK, which cannot be had here: load results.
 */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
