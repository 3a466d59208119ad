/*
 * Stand-in for the Mintegral SDK, which cannot be had here: told what a new interstitial does.
 */
package com.mbridge.msdk.newinterstitial.out;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class NewInterstitialListener {
    public void onLoadCampaignSuccess(MBridgeIds ids) {
    }

    public void onResourceLoadSuccess(MBridgeIds ids) {
    }

    public void onResourceLoadFail(MBridgeIds ids, String error) {
    }

    public void onAdShow(MBridgeIds ids) {
    }

    public void onAdClose(MBridgeIds ids, RewardInfo info) {
    }

    public void onAdClicked(MBridgeIds ids) {
    }

    public void onVideoComplete(MBridgeIds ids) {
    }

    public void onAdCloseWithNIReward(MBridgeIds ids, RewardInfo info) {
    }

    public void onEndcardShow(MBridgeIds ids) {
    }

    public void onShowFail(MBridgeIds ids, String error) {
    }
}
