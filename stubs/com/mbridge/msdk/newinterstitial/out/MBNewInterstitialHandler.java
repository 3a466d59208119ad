/*
 * Stand-in for the Mintegral SDK, which cannot be had here: a new interstitial
 * (see FullScreenHandler).
 */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.out.FullScreenHandler;
import com.mbridge.msdk.out.RewardInfo;

public class MBNewInterstitialHandler extends FullScreenHandler {
    private NewInterstitialListener listener;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId, "Mintegral interstitial");
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean hasListener() {
        return listener != null;
    }

    @Override
    protected void onLoadFail(String message) {
        listener.onResourceLoadFail(ids, message);
    }

    @Override
    protected void onLoaded() {
        listener.onLoadCampaignSuccess(ids);
        listener.onResourceLoadSuccess(ids);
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
        listener.onAdClicked(ids);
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
