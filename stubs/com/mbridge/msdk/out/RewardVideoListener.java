/*
 * Stand-in for the Mintegral SDK, which cannot be had here: told what a rewarded video does.
 */
package com.mbridge.msdk.out;

public class RewardVideoListener {
    public void onLoadSuccess(MBridgeIds ids) {
    }

    public void onVideoLoadSuccess(MBridgeIds ids) {
    }

    public void onVideoLoadFail(MBridgeIds ids, String error) {
    }

    public void onShowFail(MBridgeIds ids, String error) {
    }

    public void onAdShow(MBridgeIds ids) {
    }

    public void onAdClose(MBridgeIds ids, RewardInfo info) {
    }

    public void onEndcardShow(MBridgeIds ids) {
    }

    public void onVideoAdClicked(MBridgeIds ids) {
    }

    public void onVideoComplete(MBridgeIds ids) {
    }
}
