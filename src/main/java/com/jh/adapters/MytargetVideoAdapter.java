/*
 * Adapts a myTarget rewarded video ad to the DAU video adapter base class. A request reads a
 * numeric slot id from the platform config, replaces any earlier RewardedAd and starts loading it.
 * The shared listener turns SDK callbacks into the base class's notify calls and sets isLoad when
 * a load succeeds. Showing and isLoaded() both depend on that flag.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.utils.DAULogger;
import com.my.target.ads.Reward;
import com.my.target.ads.RewardedAd;

public class MytargetVideoAdapter extends DAUVideoAdapter {

    public final static int ADPLAT_ID = 726;

    private RewardedAd rewardedAd;
    private boolean isLoad;
    public MytargetVideoAdapter(Context ctx, DAUVideoConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUVideoCoreListener listener) {
        super(ctx,adzConfig, adPlatConfig,listener);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // Reset so that a show between this request and its onLoad does nothing.
        isLoad = false;
        // The slot id is the second comma-separated entry, so "a,123" gives 123; with fewer than
        // two entries the request fails.
        String[] adidStrArray = adPlatConfig.adIdVals.split(",");
        if (adidStrArray.length < 2) {
            return false;
        }
        String adStrId = adidStrArray[1];
        if (TextUtils.isEmpty(adStrId) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Each request builds a new RewardedAd, so the previous one is destroyed first.
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }

        // Integer.parseInt throws NumberFormatException if the entry is not an integer.
        rewardedAd = new RewardedAd(Integer.parseInt(adStrId),ctx);
        rewardedAd.setListener(listener);
        rewardedAd.load();
        return true;
    }

    /**
     * One listener instance serves every RewardedAd that startRequestAd creates.
     */
    RewardedAd.RewardedAdListener listener = new RewardedAd.RewardedAdListener() {

        @Override
        public void onLoad(RewardedAd rewardedAd) {
            log("onLoad");
            notifyRequestAdSuccess();
            isLoad = true;
        }

        @Override
        public void onNoAd(String s, RewardedAd rewardedAd) {
            log("onNoAd:"+s);
            notifyRequestAdFail("onNoAd:"+s);
        }

        @Override
        public void onClick(RewardedAd rewardedAd) {
            log("onClick");
            notifyClickAd();
        }

        @Override
        public void onDismiss(RewardedAd rewardedAd) {
            log("onDismiss");
            notifyCloseVideoAd();
        }

        @Override
        public void onReward(Reward reward, RewardedAd rewardedAd) {
            log("onReward");
            // A reward reports completion first, then the reward with an empty string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onDisplay(RewardedAd rewardedAd) {
            log("onDisplay");
            notifyVideoStarted();
        }
    };

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        if (rewardedAd != null) {
            // If the ad has not loaded, the call returns without telling the base class.
            if (isLoad) {
                rewardedAd.show();
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean isLoaded() {
        return rewardedAd != null && isLoad;
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // A timeout leaves cleanup to the base class's finish().
        finish();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
    }

    private void log(String msg) {
        String prex = adPlatConfig.platId + "------Mytarget Video ";
        DAULogger.LogDByDebug(prex + msg);
    }
}
