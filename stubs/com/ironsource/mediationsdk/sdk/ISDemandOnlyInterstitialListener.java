/*
 * Stand-in for the ironSource SDK, which cannot be had here: told what a demand-only interstitial
 * instance does.
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class ISDemandOnlyInterstitialListener {
    public void onInterstitialAdReady(String instanceId) {
    }

    public void onInterstitialAdLoadFailed(String instanceId, IronSourceError error) {
    }

    public void onInterstitialAdOpened(String instanceId) {
    }

    public void onInterstitialAdClosed(String instanceId) {
    }

    public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
    }

    public void onInterstitialAdClicked(String instanceId) {
    }
}
