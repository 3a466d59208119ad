/*
 * Loads and shows a rewarded video through the AppLovin incentivized interstitial and reports each
 * stage through the base adapter's notify methods. startRequestAd reads the zone id from the
 * platform config and makes sure the AppLovin SDK wrapper is initialised. It then calls loadAd,
 * which creates or reuses the single rewardedAd and preloads it with the shared load listener.
 * startShowAd plays the preloaded ad and wires its reward, playback, display and click callbacks
 * to the notify methods. Every callback except the load failure compares the ad's zone id with
 * mPid, so events for other zones are ignored.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.utils.DAULogger;

import java.util.Map;

public class ApplovinVideoAdapter extends DAUVideoAdapter  {
    public final static int ADPLAT_ID = 657;
    public final static int ADPLAT_ID2 = 658;
    public final static int ADPLAT_ID3 = 659;
    
    /**
     * Single ad object for the zone in mPid. loadAd creates it lazily on the UI thread and reuses
     * it for later preloads until onFinishClearCache sets it to null.
     */
    private AppLovinIncentivizedInterstitial rewardedAd;
    /**
     * Zone id of the current request. The load and show callbacks compare each ad's zone id
     * against it, so it must be set before loadAd runs.
     */
    private String mPid;

    public ApplovinVideoAdapter(Context ctx, DAUVideoConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig,
                                DAUVideoCoreListener listener) {
        super(ctx, adzConfig, adPlatConfig, listener);
    }

    @Override
    public boolean startRequestAd() {

        // adIdVals is a comma-separated list, and only the first entry is used as the zone id:
        // "abc,xyz" gives pid "abc". An empty adIdVals splits into one empty element, which the
        // isEmpty check below rejects. A lone "," splits into an empty array, which returns false
        // here.
        String[] key = adPlatConfig.adIdVals.split(",");
        String pid = "";

        if(key.length >= 1) {
            pid = key[0];
        }else{
            return false;
        }

        // mPid is stored before the empty check, so a rejected request still replaces the previous
        // zone id.
        mPid = pid;
        log("广告开始 pid : " + pid);

        if (TextUtils.isEmpty(pid)) {
            return false;
        }

        // ctx must be an Activity. It is cast here, and again in loadAd and startShowAd, to check
        // whether it is finishing and to post work on the UI thread.
        if(ctx == null || ((Activity) ctx).isFinishing()){
            return false;
        }

        // When the SDK wrapper is not initialised yet, loading waits for its success callback.
        // Returning true only means the request started; success or failure arrives later through
        // the load listener.
        if(!ApplovinApp.getInstance().isInit()){
            ApplovinApp.getInstance().initSDK(ctx, new ApplovinApp.onInitListener() {
                @Override
                public void onInitSucceed() {
                    log(" onInitSucceed");
                    loadAd();
                }
            });
        }else{
            loadAd();
        }

        return true;
    }

    /**
     * Shared preload listener for every loadAd call. It turns the SDK result into
     * notifyRequestAdSuccess or notifyRequestAdFail.
     */
    private AppLovinAdLoadListener listener = new AppLovinAdLoadListener()
    {
        @Override
        public void adReceived(final AppLovinAd ad)
        {
            // Ads received for a different zone are ignored, so no success is reported for them.
            if(!mPid.equals(ad.getZoneId())){
                return;
            }
            log("adReceived:" + ad.getZoneId());
            notifyRequestAdSuccess();
        }

        @Override
        public void failedToReceiveAd(final int errorCode)
        {
            log("failedToReceiveAd");
            // The numeric SDK error code is passed on as its decimal string, so -1 becomes "-1".
            // No zone check is done here.
            notifyRequestAdFail(String.valueOf(errorCode));
        }
    };

    /**
     * 加载广告
     * load ad
     */
    private void loadAd() {
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("广告请求 ");
                // The ad object is created once, or again after a cache clear. Later calls preload
                // the same object with the same listener, and both steps run on the UI thread.
                if(rewardedAd == null){
                    rewardedAd = AppLovinIncentivizedInterstitial.create(mPid, AppLovinSdk.getInstance(ctx));
                }
                rewardedAd.preload(listener);
            }
        });
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        // Nothing is shown or reported when ctx is null or finishing, when no ad object exists, or
        // when the ad is not ready to display.
        if(ctx != null && !((Activity) ctx).isFinishing()){
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(rewardedAd != null){
                        if ( rewardedAd.isAdReadyToDisplay() )
                        {
                            // show takes four listeners in this order: reward, playback, display
                            // and click. The reward callbacks only log; the reward itself is
                            // reported from videoPlaybackEnded.
                            rewardedAd.show(ctx, new AppLovinAdRewardListener()
                            {
                                        @Override
                                        public void userRewardVerified(final AppLovinAd ad, final Map<String, String> response )
                            {
                                if(!mPid.equals(ad.getZoneId())){
                                    return;
                                }
                                log("userRewardVerified");
                            }

                                @Override
                                public void userOverQuota(final AppLovinAd ad, final Map<String, String> response )
                            {
                                if(!mPid.equals(ad.getZoneId())){
                                    return;
                                }
                                log("userOverQuota");
                            }

                                @Override
                                public void userRewardRejected(final AppLovinAd ad, final Map<String, String> response )
                            {
                                if(!mPid.equals(ad.getZoneId())){
                                    return;
                                }
                                log("userRewardRejected");
                            }

                                @Override
                                public void validationRequestFailed(final AppLovinAd ad, final int errorCode )
                            {

                                if(!mPid.equals(ad.getZoneId())){
                                    return;
                                }
                                log("validationRequestFailed");
                            }

                                @Override
                                public void userDeclinedToViewAd(final AppLovinAd ad )
                            {

                                if(!mPid.equals(ad.getZoneId())){
                                    return;
                                }
                                log("userDeclinedToViewAd");
                            }
                            }, new AppLovinAdVideoPlaybackListener()
                            {
                                @Override
                                public void videoPlaybackBegan(final AppLovinAd ad )
                            {
                                if(!mPid.equals(ad.getZoneId())){
                                    return;
                                }

                                log("videoPlaybackBegan:" + ad.getZoneId());
                            }

                                @Override
                                public void videoPlaybackEnded(final AppLovinAd ad, final double percentViewed,
                            final boolean fullyWatched )
                            {
                                if(!mPid.equals(ad.getZoneId())){
                                    return;
                                }

                                log("videoPlaybackEnded:" + ad.getZoneId());
                                // Completion and reward are both reported whenever playback ends,
                                // whatever percentViewed and fullyWatched say, and the reward
                                // string is empty.
                                notifyVideoCompleted();
                                notifyVideoRewarded("");
                            }
                        }, new AppLovinAdDisplayListener()
                            {
                                @Override
                                public void adDisplayed(final AppLovinAd ad )
                                {
                                    if(!mPid.equals(ad.getZoneId())){
                                        return;
                                    }
                                    log("adDisplayed:" + ad.getZoneId());
                                    // Display of the ad is reported as the video start.
                                    notifyVideoStarted();
                                }

                                @Override
                                public void adHidden(final AppLovinAd ad )
                                {
                                    if(!mPid.equals(ad.getZoneId())){
                                        return;
                                    }
                                    log("adHidden:" + ad.getZoneId());
                                    // Closing reports the close but keeps the ad object. A new
                                    // preload has to go through startRequestAd.
                                    notifyCloseVideoAd();
                                }
                            }, new AppLovinAdClickListener()
                            {
                                @Override
                                public void adClicked(final AppLovinAd ad )
                                {
                                    if(!mPid.equals(ad.getZoneId())){
                                        return;
                                    }
                                    log("adClicked:" + ad.getZoneId());
                                    notifyClickAd();
                                }
                            } );
                    }
                }
            }
        });}
    }

    @Override
    public boolean isLoaded() {
        // True only when an ad object exists and the SDK says its preloaded ad can be shown. It is
        // false before the first load and after onFinishClearCache.
        if(rewardedAd != null && rewardedAd.isAdReadyToDisplay()){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Drops the ad object, so the next load builds a new one.
        if(rewardedAd != null){
            rewardedAd = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // A timed-out request is handed to the base adapter's finish; the ad object is not cleared
        // here.
        finish();
    }

    private void log(String msg){
        // Each log line starts with the platform id from the config, so output from this adapter
        // can be told apart from other platforms.
        String logHead = adPlatConfig.platId + "------Applovin Video ";
        DAULogger.LogDByDebug(logHead + msg);
    }
}
