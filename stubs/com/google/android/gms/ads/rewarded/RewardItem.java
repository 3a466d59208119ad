/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: the reward a rewarded ad unit
 * gives.
 */
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
    private final String type;
    private final int amount;

    RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
