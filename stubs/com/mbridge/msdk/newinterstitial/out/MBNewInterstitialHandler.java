/*
 * Stand-in for the Mintegral SDK, which cannot be had here: loads a new interstitial on the main
 * thread (an empty unit id fails) and shows it full screen over the Activity it was made with.
 */
package com.mbridge.msdk.newinterstitial.out;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mbridge.msdk.out.AdScreen;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MBNewInterstitialHandler {
    private final Context context;
    private final MBridgeIds ids;
    private NewInterstitialListener listener;
    private boolean ready;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.context = context;
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(ids.getUnitId())) {
                listener.onResourceLoadFail(ids, "unit id is empty");
                return;
            }
            ready = true;
            listener.onLoadCampaignSuccess(ids);
            listener.onResourceLoadSuccess(ids);
        });
    }

    public void show() {
        if (listener == null) {
            return;
        }
        if (!ready || !(context instanceof Activity)) {
            listener.onShowFail(ids, "no ad ready to show");
            return;
        }
        ready = false;
        AdScreen.show((Activity) context, "Mintegral interstitial " + ids.getUnitId(), new AdScreen.Listener() {
            @Override
            public void onClick() {
                if (listener != null) listener.onAdClicked(ids);
            }

            @Override
            public void onComplete() {
                if (listener != null) {
                    listener.onVideoComplete(ids);
                    listener.onEndcardShow(ids);
                }
            }

            @Override
            public void onClose(boolean completed) {
                if (listener != null) listener.onAdClose(ids, new RewardInfo(completed));
            }
        });
        listener.onAdShow(ids);
    }
}
