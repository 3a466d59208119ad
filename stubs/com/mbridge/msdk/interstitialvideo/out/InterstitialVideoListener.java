/*
 * Stand-in for the Mintegral SDK, which cannot be had here: told what an interstitial video does.
 */
package com.mbridge.msdk.interstitialvideo.out;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class InterstitialVideoListener {
    public void onLoadSuccess(MBridgeIds ids) {
    }

    public void onVideoLoadSuccess(MBridgeIds ids) {
    }

    public void onVideoLoadFail(MBridgeIds ids, String error) {
    }

    public void onAdShow(MBridgeIds ids) {
    }

    public void onAdClose(MBridgeIds ids, RewardInfo info) {
    }

    public void onAdCloseWithIVReward(MBridgeIds ids, RewardInfo info) {
    }

    public void onShowFail(MBridgeIds ids, String error) {
    }

    public void onVideoAdClicked(MBridgeIds ids) {
    }

    public void onVideoComplete(MBridgeIds ids) {
    }

    public void onEndcardShow(MBridgeIds ids) {
    }
}
