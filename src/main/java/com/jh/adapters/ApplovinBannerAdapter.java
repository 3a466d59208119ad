/*
 * Shows an AppLovin banner inside the host's rootView. startRequestAd takes the first
 * comma-separated id as the zone, checks the activity, and loads at once if the SDK is ready or
 * else after ApplovinApp reports initialization. loadAd runs on the UI thread: it builds the
 * banner view, wires click and load listeners that report to the base class, centres the view in
 * rootView and requests an ad. Load results that arrive after requestTimeOut, or while the
 * activity is finishing, are dropped; onFinishClearCache detaches and destroys the view.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;

public class ApplovinBannerAdapter extends DAUBannerAdapter {

    /**
     * 平台ID
     */
    public final static int ADPLAT_ID = 657;
    public final static int ADPLAT_ID2 = 658;
    public final static int ADPLAT_ID3 = 659;

    private AppLovinAdView bannerView;
    /**
     * Zone id taken from the first entry of adIdVals; loadAd reads it later on the UI thread.
     */
    private String mPid = ""; //广告位

    public ApplovinBannerAdapter(ViewGroup viewGroup, Context context, DAUBannerConfig config,
                             DAUAdPlatDistribConfig adPlatConfig, DAUBannerCoreListener adListener) {
        super(viewGroup, context, config, adPlatConfig, adListener);
    }

    @Override
    public boolean startRequestAd() {

        // Examples: "abc,def" gives the zone "abc"; "" gives [""], which the empty check below
        // rejects; "," gives an empty array, so the else branch returns false.
        String [] appKeyIDs = adPlatConfig.adIdVals.split(",");
        if(appKeyIDs.length >= 1){
            mPid = appKeyIDs[0];
        }else{
            return false;
        }
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)){ //mPid传过来的是空字符串""
            return false;
        }
        // ctx is cast to Activity here and in loadAd, which needs runOnUiThread, so this adapter
        // requires an Activity context.
        if (ctx == null || ((Activity)ctx).isFinishing()){
            return false;
        }

        // When the SDK is not ready, loading waits for the init callback; if initialization never
        // succeeds, this adapter reports neither success nor failure.
        if (ApplovinApp.getInstance().isInit()) {
            loadAd();
        } else {
            ApplovinApp.getInstance().initSDK(ctx, new ApplovinApp.onInitListener() {
                @Override
                public void onInitSucceed() {
                    log(" onInitSucceed");
                    loadAd();
                }
            });
        }

        // true only means the request was started; the outcome is reported later through the
        // notify calls.
        return true;

    }

    private void loadAd(){
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                    // Create an ad view with a specific size
                    bannerView = new AppLovinAdView(AppLovinAdSize.BANNER, mPid , ctx);
                     //Set an ad click listener on the AppLovinAdView to listen for when a user clicks on the ad.
                    bannerView.setAdClickListener(new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(AppLovinAd appLovinAd) {
                            log("adClicked");
                            notifyClickAd();
                        }
                    });


                    bannerView.setAdLoadListener(new AppLovinAdLoadListener() {
                        @Override
                        public void adReceived(AppLovinAd appLovinAd) {
                            // isTimeOut is set by requestTimeOut, so nothing is reported after the
                            // timeout or while the activity is closing.
                            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()){
                                return;
                            }
                            log("adReceived");
                            // The view is already in rootView when the ad arrives, so success is
                            // reported and the ad is marked shown right away.
                            hideCloseBtn();
                            notifyRequestAdSuccess();
                            notifyShowAd();
                        }

                        @Override
                        public void failedToReceiveAd(int i) {

                            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()){
                                return;
                            }
                            log("failedToReceiveAd:" + i);
                            notifyRequestAdFail(String.valueOf(i));
                            // The view was attached before loading, so on failure it is taken out
                            // of rootView again, posted through runOnUiThread.
                            if(rootView != null){
                                ((Activity)ctx).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        rootView.removeView(bannerView);
                                    }
                                });
                            }
                        }

                    });


                    // Checked after the listeners are set; with no rootView the view is built but
                    // never attached, and no ad is loaded.
                    if(rootView == null){
                        notifyRequestAdFail("rootView为空了");
                        return;
                    }

                    // Width is fixed at 320 dp and height comes from the SDK's BANNER size, both
                    // converted to pixels with dip2px.
                    RelativeLayout.LayoutParams prs = new RelativeLayout.LayoutParams(CommonUtil.dip2px(UserApp.curApp(), 320), CommonUtil.dip2px(UserApp.curApp(), AppLovinAdSize.BANNER.getHeight()));
                    prs.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    rootView.addView(bannerView, prs);

                    // Load an ad into the AppLovinAdView
                    bannerView.loadNextAd();
            }
        });
    }


    @Override
    public void onResume() {
        // bannerView is null before the first loadAd and after onFinishClearCache.
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    @Override
    public void onPause() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");

        // Removal and destruction are posted as separate tasks, removal first, so the view leaves
        // the layout before it is destroyed; the null checks are repeated inside because the
        // fields may have changed by the time each task runs.
        if(rootView != null){
            ((Activity)ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(rootView != null) {
                        rootView.removeView(bannerView);
                    }
                }
            });
        }

        if (bannerView != null) {
            ((Activity)ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerView != null) {
                        bannerView.destroy();
                        bannerView = null;
                    }
                }
            });
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // Only sets the flag that the load listener checks; the view stays attached here.
        isTimeOut = true;
    }

    private void log(String s) {
        String platIDMsg = "------Applovin Banner ";
        String msg = adPlatConfig.platId + platIDMsg + s;
        DAULogger.LogDByDebug(msg);
    }
}
