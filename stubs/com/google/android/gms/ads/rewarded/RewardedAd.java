/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: a rewarded video. It plays
 * for VIDEO_SECONDS in AdActivity; the reward is earned only when it has played to the end, not
 * when it is closed before.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInServer;

public class RewardedAd extends FullScreenAd {
    public static final int VIDEO_SECONDS = 15;

    /** The reward the stand-in's units are set up with. */
    private final RewardItem rewardItem = new RewardItem("reward", 1);
    private OnUserEarnedRewardListener rewardListener;

    private RewardedAd(String adUnitId) {
        super(adUnitId, new ResponseInfo(AdMobAdapter.class.getName()));
    }

    /**
     * Context and request are ignored in this stub; the SDK sends the request's targeting and
     * extras with the load.
     */
    public static void load(Context context, final String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        StandInServer.answer(() -> {
            LoadAdError error = StandInServer.check(adUnitId);
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public RewardItem getRewardItem() {
        return rewardItem;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        rewardListener = listener;
        putUp(activity);
    }

    @Override
    protected String label() {
        return "Rewarded ad";
    }

    @Override
    protected int playSeconds() {
        return VIDEO_SECONDS;
    }

    @Override
    protected void onPlayed() {
        if (rewardListener != null) {
            rewardListener.onUserEarnedReward(rewardItem);
        }
    }
}
