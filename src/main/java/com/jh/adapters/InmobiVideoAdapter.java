/*
 * Loads and shows an InMobi rewarded interstitial for the video ad framework, turning SDK
 * callbacks into the inherited notify calls. startRequestAd parses "appId,placementId" from the
 * platform config and, once InmobiAdManager reports it is initialised, creates and loads the ad on
 * the UI thread. From then on, adListener reports load, display, reward, click and close events.
 * The listener and the public methods share two flags: mVideoLoaded backs isLoaded, and isShow
 * blocks a second show while an ad is on screen.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.utils.DAULogger;

import java.util.Map;

public class InmobiVideoAdapter extends DAUVideoAdapter {

    public static final int ADPLAT_ID = 106;

    /**
     * A fresh object replaces this on each request, and onFinishClearCache sets it to null;
     * startShowAd shows nothing while it is null.
     */
    private InMobiInterstitial mVideoAd = null;
    /**
     * Parsed from the second comma-separated config value; Long.parseLong throws
     * NumberFormatException for a non-numeric value, and startRequestAd does not catch it.
     */
    private Long mPid;
    /**
     * True only from onAdLoadSucceeded until the next display, display failure, clear or new
     * request.
     */
    private boolean mVideoLoaded = false;
    /**
     * Set by onAdDisplayed and cleared by onAdDismissed or onUserLeftApplication; while it is
     * true, startShowAd returns at once.
     */
    private boolean isShow = false;//广告重复展示的问题

   
    public InmobiVideoAdapter(Context context, DAUVideoConfig config, DAUAdPlatDistribConfig adPlatConfig, DAUVideoCoreListener listener) {
        super(context, config, adPlatConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        // Both flags are reset so that state from a previous ad does not carry into this request.
        mVideoLoaded = false;
        isShow = false;
        log("广告开始");
        // Expects adIdVals as "appId,placementId": for example "abc,123" gives appId "abc" and
        // mPid 123. Fewer than two parts returns false.
        String[] strs = adPlatConfig.adIdVals.split(",");
        if(strs.length>=2){
            String appId = strs[0];
            mPid = Long.parseLong(strs[1]);
            log( "pid : " + mPid);
            // ctx is cast to Activity here and for runOnUiThread, so it must be an Activity. The
            // request is skipped, returning false, unless InmobiAdManager already reports isInit()
            // for this appId.
            if (!TextUtils.isEmpty(appId)
                    && null != mPid
                    && null != ctx
                    && !((Activity) ctx).isFinishing()
                    && InmobiAdManager.getInstance(ctx, appId).isInit()) {
                log( "start request");
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mVideoLoaded = false;
                        mVideoAd = new InMobiInterstitial(ctx, mPid, adListener);
                        mVideoAd.load();

                    }
                });
                log( "return true");
                return true;
            }

        }

        return false;
    }


    private InterstitialAdEventListener adListener = new InterstitialAdEventListener() {
        @Override
        public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
            // Callbacks that come after a timeout, or while the Activity is finishing, are
            // dropped, so a late result is not reported for a request that was already given up.
            if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                mVideoLoaded = false;
                log( "onAdLoadFailed");
                notifyRequestAdFail(status.getMessage());
            }
        }

        @Override
        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
            if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                log( "onAdReceived");
                // Success is reported on receipt, but mVideoLoaded becomes true only later in
                // onAdLoadSucceeded, so isLoaded can still be false right after this notice.
                notifyRequestAdSuccess();
            }
        }

        /**
         * 加载广告成功
         */
        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {

            // Unlike the receive and fail callbacks, this one does not check isTimeOut, so the
            // flag is set even after a timeout.
            mVideoLoaded = true;
            log( "onAdLoadSucceeded");

        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            log( "onRewardsUnlocked");
            // A reward is reported both as completion and as a reward with an empty reward string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            // A failed display is reported through the request-failure path, not as a close.
            mVideoLoaded = false;
            log( "onAdDisplayFailed");
            notifyRequestAdFail("onAdDisplayFailed");
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
            log( "onAdWillDisplay");
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            // Once the ad is shown it counts as used: isLoaded turns false, and isShow blocks
            // another show until it is dismissed.
            mVideoLoaded = false;
            isShow = true;
            log( "onAdDisplayed");
            notifyVideoStarted();
        }

        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            log( "onAdClickeds");
            notifyClickAd();
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            isShow = false;
            log( "onAdDismissed");
            notifyCloseVideoAd();
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            isShow = false;
            log( "onUserLeftApplication");
            notifyCloseVideoAd();
        }

    };

    @Override
    public void startShowAd() {
        log( " startShowAd");
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            if(isShow){
                return;
            }
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Readiness is checked on the UI thread just before showing, so a call made
                    // before loading finishes, or after onFinishClearCache, does nothing.
                    if (mVideoAd != null && mVideoAd.isReady()) {
                        mVideoAd.show();
                    }
                }
            });
        }
    }

    @Override
    public boolean isLoaded() {
        return mVideoLoaded;
    }


    @Override
    public void onFinishClearCache() {
        log( " onFinishClearCache");
        // Clearing the flag and the ad makes isLoaded false and startShowAd a no-op until the next
        // startRequestAd.
        mVideoLoaded = false;

       if(mVideoAd!=null){
           mVideoAd = null;
       }
    }

    @Override
    public void requestTimeOut() {
        log( " requestTimeOut");
        // Hands off to the inherited finish(); no InMobi call is made here.
        finish();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    private void log(String msg){
        String tag = this.adPlatConfig.platId+"------Inmobi Video ";
        DAULogger.LogDByDebug(tag+msg);
    }

}
