/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: told when a rewarded ad has
 * been watched to its end.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
