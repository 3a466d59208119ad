/*
 * Stand-in for the Mintegral SDK, which cannot be had here: told what a banner does.
 */
package com.mbridge.msdk.out;

public class BannerAdListener {
    public void onLoadSuccessed(MBridgeIds ids) {
    }

    public void onLoadFailed(MBridgeIds ids, String error) {
    }

    public void onLogImpression(MBridgeIds ids) {
    }

    public void onClick(MBridgeIds ids) {
    }

    public void onLeaveApp(MBridgeIds ids) {
    }

    public void showFullScreen(MBridgeIds ids) {
    }

    public void closeFullScreen(MBridgeIds ids) {
    }

    public void onCloseBanner(MBridgeIds ids) {
    }
}
