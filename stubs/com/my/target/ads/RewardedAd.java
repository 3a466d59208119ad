/*
 * Stand-in for the myTarget SDK, which cannot be had here: a rewarded ad that loads its slot
 * on the main thread (a slot id that is not positive gets no ad) and shows as a plain full-screen
 * view with a Close button; closing it grants the reward, then dismisses. A destroyed ad reports
 * nothing more.
 */
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedAd {
    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);

        void onNoAd(String reason, RewardedAd ad);

        void onClick(RewardedAd ad);

        void onDismiss(RewardedAd ad);

        void onReward(Reward reward, RewardedAd ad);

        void onDisplay(RewardedAd ad);
    }

    private final int slotId;
    private final Context context;
    private RewardedAdListener listener;
    private boolean loaded;

    public RewardedAd(int slotId, Context context) {
        this.slotId = slotId;
        this.context = context;
    }

    public void setListener(RewardedAdListener adListener) {
        listener = adListener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (slotId <= 0) {
                listener.onNoAd("Invalid slot id: " + slotId, this);
                return;
            }
            loaded = true;
            listener.onLoad(this);
        });
    }

    public void show() {
        if (!loaded || listener == null) {
            return;
        }
        loaded = false;
        InterstitialAd.open(context, "myTarget rewarded video " + slotId, () -> {
            if (listener != null) {
                listener.onClick(this);
            }
        }, () -> {
            if (listener != null) {
                // Every close grants the reward in this stub; myTarget calls onReward only once
                // the user has earned it.
                listener.onReward(new Reward(), this);
                listener.onDismiss(this);
            }
        });
        listener.onDisplay(this);
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
