/*
 * Loads one 320x50 dp InMobi banner for the DAU banner framework. startRequestAd parses
 * "accountId,pid" and makes sure the shared InmobiAdManager has initialized the SDK. It then
 * builds a banner on the UI thread with auto refresh and animation off, wraps it in a centered
 * RelativeLayout and loads it. bannerAdListener reports success by handing that container to
 * addAdView, or reports failure. Both results are dropped once isTimeOut is set or the Activity is
 * finishing. onResume and onPause pass the lifecycle on to the banner.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;

import java.util.Map;

public class InmobiBannerAdapter extends DAUBannerAdapter {
    public final static int ADPLAT_ID = 106;
    private InMobiBanner mBanner;
    /**
     * Placement id parsed from the second part of adIdVals and read by the UI-thread Runnable.
     */
    private Long mPid;
    /**
     * Wrapper holding the banner; it is what addAdView receives on success.
     */
    private RelativeLayout adContainer;

    public InmobiBannerAdapter(ViewGroup parentView, Context context, DAUBannerConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUBannerCoreListener bannerListener) {
        super(parentView, context, adzConfig, adPlatConfig, bannerListener);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // For "acc,1234" accountId is "acc" and mPid is 1234. Long.parseLong throws
        // NumberFormatException for a non-numeric second part, and nothing here catches it.
        String[] idValue = adPlatConfig.adIdVals.split(",");
        if (idValue.length >= 2) {
            String accountId = idValue[0];
            mPid = Long.parseLong(idValue[1]);
            log("pid : "+mPid);
            if (TextUtils.isEmpty(accountId) || mPid == null || ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            // The first call in the process also initializes the SDK with this accountId.
            if (!InmobiAdManager.getInstance(ctx, accountId).isInit()) {
                return false;
            }
            log("start request");

            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBanner = new InMobiBanner(ctx, mPid);
                    mBanner.setEnableAutoRefresh(false);
                    mBanner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);
                    mBanner.setListener(bannerAdListener);
                    adContainer = new RelativeLayout(ctx);
                    // dp2px sizes the box, e.g. at density 2.0 it is 640x100 px. The same params
                    // object positions both the container and the banner inside it.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dp2px(320),dp2px(50));
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    adContainer.setLayoutParams(params);
                    adContainer .addView(mBanner,params);
                    mBanner.load();
                }
            });
            log("return true");
            return true;
        } else {
            return false;
        }


    }

    @Override
    public void onResume() {
        log("onResume");
        if (mBanner != null){
            mBanner.resume();
        }

    }

    @Override
    public void onPause() {
        log("onPause");
        if (mBanner != null){
            mBanner.pause();
        }

    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Dropping the listener and the banner lets a later startRequestAd build both anew;
        // nothing is removed from the parent view here.
        if (bannerAdListener != null){
            bannerAdListener = null;
        }
        if (mBanner != null){
            mBanner.destroyDrawingCache();
            mBanner = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // Set before finish so that load callbacks arriving after the timeout are ignored by the
        // guards in bannerAdListener.
        isTimeOut = true;
        finish();
    }

    private void log(String message){
        message = adPlatConfig.platId + "------Inmobi Banner " + message;
        DAULogger.LogDByDebug(message);
    }

    private BannerAdEventListener bannerAdListener = new BannerAdEventListener() {
        @Override
        public void onUserLeftApplication(InMobiBanner inMobiBanner) {
            log("onUserLeftApplication");
        }

        @Override
        public void onAdLoadSucceeded(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo) {
            // Late or out-of-place results are dropped: after a timeout, or without a live
            // Activity, nothing is reported or added.
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()){
                return;
            }
            log("onAdLoadSucceeded");
            notifyRequestAdSuccess();
            addAdView(adContainer);
        }

        @Override
        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()){
                return;
            }
            log("onAdLoadFailed: " + inMobiAdRequestStatus.getMessage());
            notifyRequestAdFail(inMobiAdRequestStatus.getMessage());

        }

        @Override
        public void onAdDisplayed(InMobiBanner inMobiBanner) {
            log("onAdDismissed");
        }

        @Override
        public void onAdDismissed(InMobiBanner inMobiBanner) {

            log("onAdDismissed");
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            log("onAdClicked");
            notifyClickAd();
        }
    };

    /**
     * Converts dp to pixels, rounding to the nearest whole pixel by adding 0.5 before truncating,
     * e.g. 50 dp at density 1.5 gives 75.5, which becomes 75.
     */
    private int dp2px(int dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int)(dp * density + 0.5F);
    }
}
