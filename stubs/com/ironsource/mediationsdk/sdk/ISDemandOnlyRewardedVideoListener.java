/*
 * Stand-in for the ironSource SDK, which cannot be had here: told what a demand-only rewarded video
 * instance does.
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class ISDemandOnlyRewardedVideoListener {
    public void onRewardedVideoAdLoadSuccess(String instanceId) {
    }

    public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError error) {
    }

    public void onRewardedVideoAdOpened(String instanceId) {
    }

    public void onRewardedVideoAdClosed(String instanceId) {
    }

    public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error) {
    }

    public void onRewardedVideoAdRewarded(String instanceId) {
    }

    public void onRewardedVideoAdClicked(String instanceId) {
    }
}
