/*
 * Requests and shows a myTarget fullscreen interstitial. startRequestAd parses a numeric slot id
 * from the config, destroys any previous ad, then creates a new InterstitialAd and starts a load.
 * The listener field reports results to the base class and sets isLoad on success. startShowAd and
 * isLoaded both depend on that flag.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;
import com.my.target.ads.InterstitialAd;

public class MytargetInterstitialAdapter extends DAUInterstitialAdapter {

    private InterstitialAd interstitialAd;
    public static final int ADPLAT_ID = 726;
    /**
     * Set true only by the onLoad callback and reset at the start of every request; a show needs
     * it to be true.
     */
    private boolean isLoad;

    public MytargetInterstitialAdapter(Context ctx,
                                       DAUInterstitialConfig adzConfig,
                                       DAUAdPlatDistribConfig adPlatConfig,
                                       DAUInterstitialCoreListener listener) {
        super(ctx, adzConfig, adPlatConfig, listener);
    }

    private void log(String msg) {
        String TAG = adPlatConfig.platId
                + "------Mytarget Inter ";
        DAULogger.LogDByDebug(TAG + msg);
    }

    /**
     * * return 是否成功启动了广告请求的标志
     */
    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // Cleared first, so an ad from an earlier request counts as not loaded while the new one
        // loads.
        isLoad = false;
        String[] resids = adPlatConfig.adIdVals.split(",");
        // Needs at least two comma-separated values; the second is the slot id, as in "x,12345",
        // which gives slot 12345.
        if (resids == null || resids.length < 2) {
            return false;
        }
        final String slotId = resids[1];
        if (TextUtils.isEmpty(slotId) || ctx == null
                || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // A leftover ad from an earlier request is destroyed before the new one replaces it.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        // Integer.parseInt requires a decimal slot id; anything else throws NumberFormatException.
        interstitialAd = new InterstitialAd(Integer.parseInt(slotId), ctx);
        interstitialAd.setListener(listener);
        interstitialAd.load();

        return true;
    }

    /**
     * * 广告展示
     */
    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // Shows only after onLoad has fired for the current ad; otherwise the call does nothing.
        if (interstitialAd != null && isLoad) {
            interstitialAd.show();
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        this.finish();

    }

    @Override
    public boolean isLoaded() {
        if (interstitialAd != null && isLoad) {
            return true;
        }
        return false;
    }

    /**
     * * 建议在这里做资源的释放
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if(interstitialAd != null){
            interstitialAd.destroy();
            interstitialAd = null;
        }

    }

    InterstitialAd.InterstitialAdListener listener = new InterstitialAd.InterstitialAdListener() {


        @Override
        public void onLoad(InterstitialAd interstitialAd) {
            log("onLoad");
            // The host is notified first and isLoad is set after it, so isLoaded returns true only
            // once this callback ends.
            notifyRequestAdSuccess();
            isLoad = true;

        }

        @Override
        public void onNoAd(String s, InterstitialAd interstitialAd) {
            log("onNoAd:" + s);
            notifyRequestAdFail(("onNoAd:" + s));

        }

        @Override
        public void onClick(InterstitialAd interstitialAd) {
            log("onClick");
            notifyClickAd();

        }

        @Override
        public void onDismiss(InterstitialAd interstitialAd) {
            log("onDismiss");
            // A dismissed interstitial is reported as a close; isLoad stays as it was until the
            // next startRequestAd.
            notifyCloseAd();

        }

        @Override
        public void onVideoCompleted(InterstitialAd interstitialAd) {
            // Completion is only logged; no reward or completion event goes to the host.
            log("onVideoCompleted");

        }

        @Override
        public void onDisplay(InterstitialAd interstitialAd) {
            log("onDisplay");
            notifyShowAd();

        }
    };


}
