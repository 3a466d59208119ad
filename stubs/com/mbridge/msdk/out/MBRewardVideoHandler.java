/*
 * Stand-in for the Mintegral SDK, which cannot be had here: loads a rewarded video on the main
 * thread (an empty unit id fails) and shows it full screen over the Activity it was made with.
 * Watching it to the end completes it; closing reports whether it was.
 */
package com.mbridge.msdk.out;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MBRewardVideoHandler {
    private final Context context;
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private boolean ready;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.context = context;
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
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
                listener.onVideoLoadFail(ids, "unit id is empty");
                return;
            }
            ready = true;
            listener.onLoadSuccess(ids);
            listener.onVideoLoadSuccess(ids);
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
        AdScreen.show((Activity) context, "Mintegral rewarded video " + ids.getUnitId(), new AdScreen.Listener() {
            @Override
            public void onClick() {
                if (listener != null) listener.onVideoAdClicked(ids);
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
