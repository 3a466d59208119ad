/*
 * Loads AppLovin interstitials for one zone and shows them through ApplovinApp's shared dialog.
 * startRequestAd resets state, takes the first comma-separated id as the zone, and loads now or
 * after SDK initialization. loadAd registers this adapter as the zone's show listener, then asks
 * the ad service for the next ad and keeps it. interstitialAd and loaded together decide isLoaded
 * and startShowAd, mIsCallBack lets only the first load callback of a request through, and isShow
 * tracks an open ad so onResume can report a close the dialog did not.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;

public class ApplovinInterstitialAdapter extends DAUInterstitialAdapter {

    /**
     * 平台ID
     */
    public final static int ADPLAT_ID = 657;
    public final static int ADPLAT_ID2 = 658;
    public final static int ADPLAT_ID3 = 659;
    /**
     * Set false when loadAd starts and after a show; the first load callback sets it true, so a
     * second callback for the same request is ignored.
     */
    private boolean mIsCallBack = false;

    private AppLovinAd interstitialAd;
    private boolean loaded;
    /**
     * True from adDisplayed until adHidden, onResume's delayed check or onFinishClearCache.
     */
    private boolean isShow=false;

    public ApplovinInterstitialAdapter(Context context, DAUInterstitialConfig config,
                                   DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener adListener) {
        super(context, config, adPlatConfig, adListener);
    }

    @Override
    public boolean startRequestAd() {

        // Reset first so isLoaded is false while the new request runs, even though the previous ad
        // object is still held.
        loaded = false;
        isShow=false;
        String [] appKeyIDs = adPlatConfig.adIdVals.split(",");

        String mPid;
        // Split cases are as in the banner adapter: "" passes this check but fails the empty
        // check, while "," gives an empty array and returns false here.
        if(appKeyIDs.length >= 1){
            mPid = appKeyIDs[0];
        }else{
            return false;
        }
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)){ //mPid传过来的是空字符串""
            return false;
        }
        // ctx must be an Activity, since it is cast here and used for runOnUiThread.
        if (ctx == null || ((Activity)ctx).isFinishing()){
            return false;
        }

        if (ApplovinApp.getInstance().isInit()) {

            loadAd(mPid);

        } else {
            ApplovinApp.getInstance().initSDK(ctx, new ApplovinApp.onInitListener() {
                @Override
                public void onInitSucceed() {
                    log("onInitSucceed");
                    loadAd(mPid);
                }
            });
        }

        return true;

    }

    private void loadAd(final String mPid){

        log("loadAd");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mIsCallBack = false;


                    // Registered before loading so the dialog's events for this zone reach this
                    // adapter; another adapter using the same zone id replaces it in ApplovinApp's
                    // map.
                    ApplovinApp.getInstance().addShowListener(mPid, new ApplovinApp.onShowListener() {
                        @Override
                        public void adDisplayed(AppLovinAd appLovinAd) {
                            isShow = true;
                            log("adDisplayed:"+appLovinAd.getZoneId());
                            notifyShowAd();
                        }

                        @Override
                        public void adClicked(AppLovinAd appLovinAd) {
                            log("adClicked:"+appLovinAd.getZoneId());
                            notifyClickAd();
                        }

                        @Override
                        public void adHidden(AppLovinAd appLovinAd) {
                            isShow = false;
                            log("adHidden:"+appLovinAd.getZoneId());
                            notifyCloseAd();

                        }
                    });
                    AppLovinSdk.getInstance(ctx).getAdService().loadNextAdForZoneId(mPid, new AppLovinAdLoadListener() {

                        @Override
                        public void adReceived(AppLovinAd ad) {
                            // Example: adReceived sets mIsCallBack to true, so a failedToReceiveAd
                            // that follows for the same request returns at once.
                            if (mIsCallBack) {
                                return;
                            }
                            mIsCallBack = true;
                            // loaded and interstitialAd are set before notifyRequestAdSuccess, so
                            // isLoaded is already true when the base class reacts.
                            loaded=true;

                            log("加载成功:"+ad.getZoneId());
                            interstitialAd= ad;
                            log("interstitialAd : "+interstitialAd);

                            notifyRequestAdSuccess();

                        }

                        @Override
                        public void failedToReceiveAd(final int code) {
                            if (mIsCallBack) {
                                return;
                            }
                            mIsCallBack = true;
                            log("加载失败");

                            notifyRequestAdFail(String.valueOf(code));

                        }
                    });


            }

        });


    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity)ctx).isFinishing()){
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Without a stored ad and loaded set, nothing is shown and nothing is reported.
                if (interstitialAd != null  && loaded) {
                    log("startShowAd interstitialAd : "+interstitialAd);
                    ApplovinApp.getInstance().getDialog(ctx).showAndRender(interstitialAd);
                    // Reset after showing, so a later load callback is handled again.
                    mIsCallBack = false;
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null && loaded;
    }

    @Override
    public void onPause() {
        super.onPause();
        log(" onPause");
    }

    @Override
    public void onResume() {

        super.onResume();
        log(" onResume");

        // 恢复2秒后插屏仍标记为显示中，则按关闭处理
        Handler handler = new Handler();
        // Example: the user returns and 2000 ms later isShow is still true because adHidden never
        // came; the close is reported once and isShow is cleared, so the next resume does not
        // report it again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isShow){
                    isShow = false;
                    log(" 插屏在onResume中关闭");
                    notifyCloseAd();
                }
            }
        },2000);
    }

    @Override
    public void onShowDelay() {
        log(" onShowDelay");

    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");

        // Clearing the ad and both flags makes isLoaded false and keeps onResume's delayed check
        // from reporting a close.
        if (interstitialAd != null) {
            interstitialAd=null;
        }
        loaded=false;
        isShow=false;
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // Only calls the base class's finish(); the loaded state and the stored ad are left as
        // they are.
        finish();
    }

    private void log(String s) {
        String platIDMsg = "------Applovin Interstitial ";
        String msg = adPlatConfig.platId + platIDMsg + s;
        DAULogger.LogDByDebug(msg);
    }
}
