/*
 * Stand-in for the Mintegral SDK, which cannot be had here: a rewarded video (see
 * FullScreenHandler). Watching it to the end completes it; closing reports whether it was.
 */
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler extends FullScreenHandler {
    private RewardVideoListener listener;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId, "Mintegral rewarded video");
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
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
