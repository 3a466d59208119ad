/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: what the interstitial,
 * rewarded and app-open ads share. Showing one puts up AdActivity; an ad shows only once.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public abstract class FullScreenAd {
    private static final Map<Integer, FullScreenAd> toShow = new HashMap<>();
    private static int lastId;

    protected final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;
    private boolean shown;

    protected FullScreenAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    /** False, after telling the callback, when this ad has already been shown. */
    protected boolean markShown() {
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR,
                        "The ad has already been shown.", StandInServer.DOMAIN));
            }
            return false;
        }
        shown = true;
        return true;
    }

    /** Puts the ad up in AdActivity over the given activity. */
    protected void putUp(Activity activity) {
        if (!markShown()) {
            return;
        }
        int id = ++lastId;
        toShow.put(id, this);
        activity.startActivity(new Intent(activity, AdActivity.class).putExtra(AdActivity.EXTRA_AD, id));
    }

    static FullScreenAd take(int id) {
        return toShow.remove(id);
    }

    /** What AdActivity shows as the creative. */
    protected abstract String label();

    /** Seconds the creative plays before onPlayed; 0 for none. */
    protected int playSeconds() {
        return 0;
    }

    protected void onPlayed() {
    }

    protected void shownOnScreen() {
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        StandInServer.pay(paidListener);
    }

    protected void clicked() {
        if (callback != null) {
            callback.onAdClicked();
        }
    }

    protected void dismissed() {
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
