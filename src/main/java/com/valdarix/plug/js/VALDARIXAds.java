/*
 * Wraps the ad SDK's splash, banner, interstitial, rewarded-video and native ad objects behind one
 * shared instance. Each SDK listener event becomes a static VALDARIXPlug callback carrying a
 * Gson-built JSON string. initAds must run first: it stores the activity, registers it with
 * DbtAdSdkManager, then builds whichever ad objects its flags select, each with a listener created
 * at that moment. The show, hide and readiness methods then act on those stored objects and the
 * stored activity. The video listener shares the videoRewarded flag across its callbacks so the
 * close event can report whether a reward was earned.
 */
package com.valdarix.plug.js;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.valdarix.ad.DbtBannerAd;
import com.valdarix.ad.DbtInterstitialAd;
import com.valdarix.ad.DbtNativeAd;
import com.valdarix.ad.DbtSplashAd;
import com.valdarix.ad.DbtVideoAd;
import com.valdarix.ad.listener.DbtBannerListener;
import com.valdarix.ad.listener.DbtIntersListener;
import com.valdarix.ad.listener.DbtNativeListener;
import com.valdarix.ad.listener.DbtSplashListener;
import com.valdarix.ad.listener.DbtVideoListener;
import com.valdarix.ad.manager.DbtAdSdkManager;
import com.google.gson.Gson;
import com.jh.adapters.DAUFeedNativeAdapter;

import java.util.HashMap;

/**
 * Singleton that owns the ad objects and reports their events to VALDARIXPlug as JSON strings, each
 * carrying a numeric "code".
 */
public class VALDARIXAds {

    /**
     * Set by onVideoRewarded and cleared by onVideoStarted; read when the video closes to choose
     * the reported code.
     */
    private boolean videoRewarded = false;

    private static final String TAG = "VALDARIXAds";

    /**
     * Monitor taken only for the first creation inside getInstance.
     */
    private static final Object LOCK = new Object();

    /**
     * Each ad field stays null until its init method runs; the methods that null-check do nothing,
     * or report not ready, before then.
     */
    private DbtSplashAd mSplashAd;

    private DbtBannerAd mBannerAd;

    private DbtInterstitialAd mInterstitialAd;

    private DbtVideoAd mVideoAd;

    private DbtNativeAd mNativeAd;

    /**
     * Activity handed to the SDK by the banner, interstitial, video and native calls; assigned by
     * initAds, so calling initBanner, initInters or initVideoAds earlier passes null to the SDK
     * manager.
     */
    private Activity adActivity = null;

    private static VALDARIXAds instance;

    /**
     * Lazy creation: the unlocked check skips the lock once the instance exists, and the second
     * check inside the lock stops two threads that both saw null from each creating one.
     */
    public static VALDARIXAds getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new VALDARIXAds();
                }
            }
        }
        return instance;
    }

    public void initAds(Activity act, boolean initSplash, boolean initBanner,
                        boolean initInters, boolean initVideo, boolean initNativeAd) {
        // Stored before any init call because initBanner, initInters and initVideoAds hand
        // adActivity to the SDK manager.
        adActivity = act;
        DbtAdSdkManager.getInstance().initActivity(act);
        //初始化广告
        if (initSplash) {
            initSplash(act);
        }
        if (initBanner) {
            initBanner();
        }
        if (initInters) {
            initInters();
        }
        if (initVideo) {
            initVideoAds();
        }
        if(initNativeAd){
            initNativeAd();
        }
    }

    /**
     * Show, close and click each report {"code":0}; a load failure or a close destroys the splash
     * through destroySplash on the activity passed in here, not on adActivity.
     */
    public void initSplash(final Activity activity) {
        DbtSplashListener splashListener = new DbtSplashListener() {
            @Override
            public void onShowAd() {
                Log.d(TAG, "onShowAd");
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", 0);
                VALDARIXPlug.onSplashShowCallback(getJsonString(map));
            }

            @Override
            public void onReceiveAdSuccess() {
                Log.d(TAG, "onReceiveAdSuccess");
            }

            @Override
            public void onReceiveAdFailed(String err) {
                Log.d(TAG, "onReceiveAdFailed errMsg : " + err);
                destroySplash(activity);
            }

            @Override
            public void onCloseAd() {
                Log.d(TAG, "onCloseAd");
                // Destroy is called before the close callback fires, so the script side hears
                // about the close only after the splash has been released.
                destroySplash(activity);
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", 0);
                VALDARIXPlug.onSplashCloseCallback(getJsonString(map));
            }

            @Override
            public void onClickAd() {
                Log.d(TAG, "onClickAd");
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", 0);
                VALDARIXPlug.onSplashClickCallback(getJsonString(map));
            }
        };

        mSplashAd = new DbtSplashAd(activity, null, splashListener);
    }

    /**
     * No-op when initSplash has not run.
     */
    public void destroySplash(Activity activity) {
        if (mSplashAd != null) {
            mSplashAd.destroy(activity);
        }
    }

    /**
     * Creates the banner object and its listener, then has the SDK manager initialize banners
     * against adActivity, which initAds must have set; load failures are only logged.
     */
    public void initBanner() {
        Log.e("++++++++++", "=========1=======");
        DbtBannerListener bannerListener = new DbtBannerListener() {
            @Override
            public void onShowAd() {
                Log.d(TAG, "onShowAd");
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", 0);
                VALDARIXPlug.onBannerShowCallback(getJsonString(map));
            }

            @Override
            public void onReceiveAdSuccess() {
                Log.d(TAG, "onReceiveAdSuccess");
            }

            @Override
            public void onReceiveAdFailed(String err) {
                Log.d(TAG, "onReceiveAdFailed error : " + err);
            }

            @Override
            public void onCloseAd() {
                Log.d(TAG, "onCloseAd");
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", 0);
                VALDARIXPlug.onBannerCloseCallback(getJsonString(map));
            }

            @Override
            public void onClickAd() {
                Log.d(TAG, "onClickAd");
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", 0);
                VALDARIXPlug.onBannerClickCallback(getJsonString(map));
            }
        };

        mBannerAd = new DbtBannerAd(bannerListener);
        DbtAdSdkManager.getInstance().initBanner(adActivity);
    }

    /**
     * placePos goes to the SDK unchanged; mBannerAd has no null guard here, so initBanner must run
     * before this and before hideBanner.
     */
    public void showBanner(int placePos) {
        Log.e("++++++++++", "=========2=======");
        Log.d(TAG, "show_banner:" + placePos);
        mBannerAd.showBanner(adActivity, placePos);
    }

    public void hideBanner() {
        Log.d(TAG, "hide_banner");
        mBannerAd.hideBanner(adActivity);
    }

    /**
     * Same pattern as initBanner for interstitials: show, close and click each report {"code":0},
     * and failures are only logged.
     */
    public void initInters() {
        DbtIntersListener intersListener = new DbtIntersListener() {
            @Override
            public void onShowAd() {
                Log.d(TAG, "onShowAd");
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", 0);
                VALDARIXPlug.onInterstitialShowCallback(getJsonString(map));
            }

            @Override
            public void onReceiveAdSuccess() {
                Log.d(TAG, "onReceiveAdSuccess");
            }

            @Override
            public void onReceiveAdFailed(String err) {
                Log.d(TAG, "onReceiveAdFailed error : " + err);
            }

            @Override
            public void onCloseAd() {
                Log.d(TAG, "onCloseAd");
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", 0);
                VALDARIXPlug.onInterstitialCloseCallback(getJsonString(map));
            }

            @Override
            public void onClickAd() {
                Log.d(TAG, "onClickAd");
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", 0);
                VALDARIXPlug.onInterstitialClickCallback(getJsonString(map));
            }
        };

        mInterstitialAd = new DbtInterstitialAd(intersListener);
        DbtAdSdkManager.getInstance().initInterstital(adActivity);
    }

    /**
     * Readiness for the given placement string comes straight from the SDK; initInters must run
     * first.
     */
    public boolean isInterstitialReady(String adsPos) {
        return mInterstitialAd.isInterstitialReady(adsPos);
    }

    public void showInters(String adsPos) {
        // When the placement is not ready nothing is shown and no callback reaches the script,
        // only a log line.
        if (mInterstitialAd.isInterstitialReady(adsPos)) {
            Log.d(TAG, "show_inters");
            mInterstitialAd.showInterstitalView(adActivity, adsPos);
        } else {
            Log.d(TAG, "展示广告有时间间隔，具体信息请查看log");
        }
    }

    /**
     * Video results reach the script only on close, as a single onVideoRewardedCallback.
     */
    public void initVideoAds() {
        DbtVideoListener videoadListener = new DbtVideoListener() {
            @Override
            public void onVideoStarted() {
                Log.d(TAG, "onVideoStarted");
                // Reset per playback so a reward from an earlier video cannot carry over into this
                // one.
                videoRewarded = false;
            }

            @Override
            public void onVideoRewarded(String reward) {
                Log.d(TAG, "onVideoRewarded 视频播放完毕，可发放奖励");
                videoRewarded = true;
            }

            @Override
            public void onVideoCompleted() {
                Log.d(TAG, "onVideoCompleted");
            }

            @Override
            public void onVideoAdLoaded() {
                Log.d(TAG, "onVideoAdLoaded");
            }

            @Override
            public void onVideoAdFailedToLoad(String err) {
                Log.d(TAG, "onVideoAdFailedToLoad error : " + err);
            }

            @Override
            public void onVideoAdClosed() {
                Log.d(TAG, "onVideoAdClosed");
                // Example: started, rewarded, closed gives {"code":0}; started then closed without
                // a reward gives {"code":-1}.
                int code = -1;
                if (videoRewarded) {
                    code = 0;
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", code);
                VALDARIXPlug.onVideoRewardedCallback(getJsonString(map));
            }
        };

        mVideoAd = new DbtVideoAd(videoadListener);
        DbtAdSdkManager.getInstance().initVideo(adActivity);
    }

    /**
     * Silently ignored before initVideoAds; the second argument 1 is passed to the SDK as is.
     */
    public void playVideoAds() {
        if (mVideoAd != null) {
            mVideoAd.showVideo(adActivity, 1);
        }
    }

    /**
     * Returns false, not an exception, when video ads were never initialized.
     */
    public boolean isVideoReady() {
        if (mVideoAd != null) {
            return mVideoAd.isVideoReady();
        }
        return false;
    }

    /**
     * Unlike the other init methods this does not call DbtAdSdkManager; it only builds the native
     * ad object. Every event reports code 0, so the script tells events apart by which callback
     * fires, not by code.
     */
    public void initNativeAd() {
        DbtNativeListener nativeListener = new DbtNativeListener() {
            @Override
            public void onReceiveNativeAdSuccess(DAUFeedNativeAdapter ad, HashMap<String, Object> nativeObj) {
                Log.d(TAG, "onReceiveNativeAdSuccess");
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", 0);
                VALDARIXPlug.onReceiveNativeAdSuccessCallback(getJsonString(map));
            }

            @Override
            public void onReceiveNativeAdFailed(DAUFeedNativeAdapter ad, String error) {
                Log.d(TAG, "onReceiveNativeAdFailed");
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", 0);
                VALDARIXPlug.onReceiveNativeAdFailedCallback(getJsonString(map));
            }

            @Override
            public void onShowNativeAd(DAUFeedNativeAdapter ad) {
                Log.d(TAG, "onShowNativeAd");
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", 0);
                VALDARIXPlug.onShowNativeAdCallback(getJsonString(map));
            }

            @Override
            public void onClickNativeAd(DAUFeedNativeAdapter ad) {
                Log.d(TAG, "onClickNativeAd");
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", 0);
                VALDARIXPlug.onClickNativeAdCallback(getJsonString(map));
            }

            @Override
            public void onNativeAdClose(DAUFeedNativeAdapter ad) {
                Log.d(TAG, "onNativeAdClose");
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", 0);
                VALDARIXPlug.onNativeAdCloseCallback(getJsonString(map));
            }

            @Override
            public void onNativeAdVisible(DAUFeedNativeAdapter ad, int buttonVisibility) {
                Log.d(TAG, "onNativeAdVisible");
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", 0);
                // Example: a buttonVisibility of 1 produces code 0 and visible 1 in one object;
                // HashMap gives no fixed key order.
                map.put("visible", buttonVisibility);
                VALDARIXPlug.onNativeAdVisibleCallback(getJsonString(map));
            }
        };

        mNativeAd = new DbtNativeAd(nativeListener);
    }

    public void setTimeInterval(int timeInterval){

    }

    public void showNativeAd(int placePos) {
        if(mNativeAd != null){
            mNativeAd.showNative(adActivity, placePos);
        }
    }

    public void removeNativeAd() {
        if(mNativeAd != null){
            mNativeAd.removeNative();
        }
    }

    /**
     * Only the interstitial is destroyed here; the other ad objects are left as they are.
     */
    public void onDestory() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
    }

    /**
     * Forwarded only to the video ad, and only once initVideoAds has created it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mVideoAd != null) {
            mVideoAd.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A new Gson is built per call; a map holding code 0 becomes {"code":0}.
     */
    private String getJsonString(HashMap<String, Object> hashMap){
        Gson gson = new Gson();
        return gson.toJson(hashMap);
    }
}
