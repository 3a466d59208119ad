/*
 * Stand-in for the Mintegral SDK, which cannot be had here: an interstitial video
 * (see FullScreenHandler).
 */
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

import com.mbridge.msdk.out.FullScreenHandler;
import com.mbridge.msdk.out.RewardInfo;

public class MBInterstitialVideoHandler extends FullScreenHandler {
    private InterstitialVideoListener listener;

    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId, "Mintegral interstitial video");
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean hasListener() {
        return listener != null;
    }

    @Override
    protected void onLoadFail(String message) {
        listener.onVideoLoadFail(ids, message);
    }

    @Override
    protected void onLoaded() {
        listener.onLoadSuccess(ids);
        listener.onVideoLoadSuccess(ids);
    }

    @Override
    protected void onShowFail(String message) {
        listener.onShowFail(ids, message);
    }

    @Override
    protected void onShown() {
        listener.onAdShow(ids);
    }

    @Override
    protected void onClicked() {
        listener.onVideoAdClicked(ids);
    }

    @Override
    protected void onCompleted() {
        listener.onVideoComplete(ids);
        listener.onEndcardShow(ids);
    }

    @Override
    protected void onClosed(RewardInfo info) {
        listener.onAdClose(ids, info);
    }
}
