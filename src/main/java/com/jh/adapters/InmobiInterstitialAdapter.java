/*
 * Loads and shows an InMobi interstitial for the DAU interstitial framework. startRequestAd parses
 * "accountId,pid", checks that the shared InmobiAdManager has initialized the SDK, then on the UI
 * thread loads a single reused InMobiInterstitial bound to adListener. The framework hears of
 * success in onAdReceived, while isLoaded turns true only in onAdLoadSucceeded. startShowAd shows
 * the ad on the UI thread if it is ready and no show is in progress. Display, click and close
 * events are forwarded to the base class, and isShow tracks whether an ad is on screen.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;

import java.util.Map;

public class InmobiInterstitialAdapter extends DAUInterstitialAdapter {
    public final static int ADPLAT_ID = 106;
    private Long mPid;
    private InMobiInterstitial mInterstitial;
    /**
     * True from onAdDisplayed until dismissal or the user leaving the app; while set, startShowAd
     * does nothing.
     */
    private boolean isShow = false;
    /**
     * Becomes true only in onAdLoadSucceeded. It is cleared by a new request, a load or display
     * failure, a display and onFinishClearCache.
     */
    private boolean interstialLoaded = false;
    public InmobiInterstitialAdapter(Context context, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener listener) {
        super(context, adzConfig, adPlatConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        // Both flags are reset before parsing, so even a refused request leaves the adapter not
        // loaded and not showing.
        interstialLoaded = false;
        isShow = false;
        log("广告开始");
        String[] idValue = adPlatConfig.adIdVals.split(",");
        if (idValue.length >= 2) {
            String accountId = idValue[0];
            // Long.parseLong throws NumberFormatException for a non-numeric placement id; nothing
            // here catches it.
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
                    interstialLoaded = false;
                    // The interstitial is created once, with adListener, and reused for later
                    // loads. After onFinishClearCache nulls it, the next request creates a new
                    // one.
                    if (mInterstitial == null) {
                        mInterstitial = new InMobiInterstitial(ctx, mPid, adListener);
                    }
                    mInterstitial.load();
                }
            });
            log("return true");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // Prevents a second show while the current ad is still on screen.
        if (isShow) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked on the UI thread right before show; if not ready, nothing
                // happens and no notify method is called.
                if (mInterstitial != null && mInterstitial.isReady()) {
                    mInterstitial.show();
                }
            }
        });

    }

    @Override
    public boolean isLoaded() {
        return interstialLoaded;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        interstialLoaded = false;
        if (mInterstitial != null){
            mInterstitial = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    private void log(String message){
        message = adPlatConfig.platId + "------Inmobi Interstitial " + message;
        DAULogger.LogDByDebug(message);
    }

    private InterstitialAdEventListener adListener = new InterstitialAdEventListener() {
        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            // A failure after a timeout or without a live Activity is ignored; otherwise the SDK
            // status message is passed on.
            if(isTimeOut || ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            interstialLoaded = false;
            log( "onAdLoadFailed");
            notifyRequestAdFail(inMobiAdRequestStatus.getMessage());
        }

        @Override
        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            log("onAdReceived");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
            interstialLoaded = true;
            log( "onAdLoadSucceeded");
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            log( "onRewardsUnlocked");
        }

        // A failed display is reported through the request-failure path with a fixed message.
        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            interstialLoaded = false;
            log( "onAdDisplayFailed");
            notifyRequestAdFail("onAdDisplayFailed");
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
            log( "onAdWillDisplay");
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            interstialLoaded = false;
            isShow = true;
            log( "onAdDisplayed");
            notifyShowAd();
        }


        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            super.onAdClicked(inMobiInterstitial, map);
            log( "onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            isShow = false;
            log( "onAdDismissed");
            notifyCloseAd();
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            isShow = false;
            log( "onUserLeftApplication");
            notifyCloseAd();
        }
    };


}
