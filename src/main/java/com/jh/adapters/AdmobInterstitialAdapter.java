/*
 * Wraps one interstitial placement around the Google Mobile Ads InterstitialAd API. startRequestAd
 * resets the per-request flags and issues the load on the UI thread, and the shared load callback
 * stores the ad, decides whether request data is reported and attaches the paid-event and
 * full-screen callbacks. isLoaded combines the loaded flag with a one-hour expiry that applies
 * only to ads served by the AdMob adapter itself. At show time, getOnlineParamFeedback sets
 * isAdsFeedback, and the show, dismiss and show-failure callbacks read it to add or remove the
 * floating feedback view. Feedback picks are sent as "AdsFeedback" events through
 * adsFeedbackOnNewEvent.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.elmevio.floatingview.FloatingView;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.ActivityLifecycleCallbackUtils;

import java.util.HashMap;

/**
 * 插屏广告
 */
public class AdmobInterstitialAdapter extends DAUInterstitialAdapter {
    public final static int ADPLAT_ID = 108;
    private String mPid;

    public AdmobInterstitialAdapter(Context context, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener listener) {
        super(context, adzConfig, adPlatConfig, listener);
    }

    private InterstitialAd mInterstitialAd;

    /**
     * Set only by the first onAdLoaded after a request. It is cleared by a new request, a failed
     * load or onFinishClearCache.
     */
    private boolean interstialLoaded = false;
    private boolean isShow = false;
    private boolean isClick = false;
    /**
     * Load time in epoch seconds, or 0 when the ad came from another mediation adapter, which
     * turns off the expiry check in isReadyShow.
     */
    private long mInterLoadedTime = 0;
    private String mIntersLoadName = "";
    private static long ONE_HOUR_TIME = 3600;//秒
    
    
    /**
     * A single callback instance shared by every load this adapter issues, so its guard flags span
     * requests until startRequestAd clears them.
     */
    private InterstitialAdLoadCallback mInterAdLoadListener = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            // Ignores any further load result until startRequestAd or a failure clears the flag,
            // so only the first ad per request is stored and announced.
            if (!interstialLoaded) {
                interstialLoaded = true;
                log(" Loaded");
                mInterstitialAd = interstitialAd;
                if (mInterstitialAd.getResponseInfo() != null) {
                    mIntersLoadName = mInterstitialAd.getResponseInfo().getMediationAdapterClassName();
                }
                log("  Loaded name : " + mIntersLoadName);
                // Request reports and the load timestamp are kept only when the serving adapter
                // class is exactly the AdMob one. Any other adapter clears the inherited
                // canReportData flag, which also leaves the ad without an expiry.
                if (!TextUtils.equals(mIntersLoadName, AdmobManager.ADMOB_ADAPTER_NAME)) {
                    canReportData = false;
                    mInterLoadedTime = 0;
                } else {
                    canReportData = true;
                    mInterLoadedTime = System.currentTimeMillis() / 1000;
                    reportRequestAd();
                    reportRequest();
                }
                // Success is reported whichever adapter served the ad, after the reporting
                // decision above.
                notifyRequestAdSuccess();
                mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        DAULogger.LogE(" onPaidEvent mInterstitialAd adValue.getValueMicros() : " + adValue.getValueMicros());
                        if (adValue != null && adValue.getValueMicros() > 0) {
                            // Revenue is forwarded only when positive, tagged with the adapter
                            // class name captured at load time.
                            AdmobManager.getInstance().reportAppPurchase(adValue.getValueMicros(), adPlatConfig.platId, adzConfig.adzCode, mIntersLoadName, adValue.getPrecisionType());
                        }
                    }
                });
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        log(" onAdFailedToShowFullScreenContent");
                        notifyShowAdError(adError.getCode(),adError.getMessage());
                        Activity topAct = ActivityLifecycleCallbackUtils.getInstance(ctx).getTopAct();
                        // The feedback view is removed on a failed show only when the top activity
                        // is the same object as the app's main activity.
                        if (topAct==getAppMainAct()){
                            DAULogger.LogDByDebug("DBT Admob Interstitial show fail in GameAct");
                            if (isAdsFeedback) {
                                FloatingView.getInstance().remove();
                            }
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        log(" Opened");
                        // isShow makes notifyShowAd fire once per request even if the SDK reports
                        // the opening more than once.
                        if (!isShow) {
                            notifyShowAd();
                            isShow = true;
                        }
                        // Must run before isAdsFeedback is read below, since it recomputes the
                        // flag for the adapter that served this ad.
                        getOnlineParamFeedback(mIntersLoadName);
                        final String platformName = getAdapterPlatformName(mIntersLoadName);
                        if (isAdsFeedback){
                            FloatingView instance = FloatingView.getInstance();
                            instance.add(platformName);
                            instance.addListener(new FloatingView.OnFeedbackSelectListener() {
                                @Override
                                public void onSelectFeedback(String msg, String msgType, long second) {
                                    DAULogger.LogDByDebug("DBT admob InterstitialAd feedback dialog msg: " + msg +" msgType: "+msgType+" platformName: "+platformName+" showDuration: "+second);
                                    adsFeedbackOnNewEvent(platformName, adzConfig, msg, msgType, second);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        log(" Closed");
                        notifyCloseAd();
                        // Uses the flag value computed when the ad opened, so the view is removed
                        // only if it was added.
                        if (isAdsFeedback) {
                            FloatingView.getInstance().remove();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        log(" onAdImpression");

                    }

                    @Override
                    public void onAdClicked() {
                        log(" onAdClicked");
                        // Like isShow, isClick limits click notification to one per request.
                        if (!isClick) {
                            notifyClickAd();
                            isClick = true;
                        }

                    }
                });
            }
        }


        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            interstialLoaded = false;
            // Reports the request but, unlike the AdMob branch of onAdLoaded, does not call
            // reportRequest.
            reportRequestAd();
            log("FailedToLoad = " + loadAdError.getCode());
            notifyRequestAdFail("FailedToLoad = " + loadAdError.getCode());
        }
    };


    /**
     * 请求广告入口
     *
     * @return 状态，是否请求成功
     */
    @Override
    public boolean startRequestAd() {
        log("广告开始");
        interstialLoaded = false;
        isShow = false;
        isClick = false;
        // The first comma-separated entry is the ad unit id. For example, ",abc" yields an empty
        // first entry and the request is refused, while "id1,id2" uses "id1".
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (!(adIds.length >= 1)) {
            return false;
        }
        mPid = adIds[0];
        log("pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        // ctx is cast to Activity here and in startShowAd, so the adapter needs an Activity
        // context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("loadInters mInterstitialAd : " + mInterstitialAd);
                InterstitialAd.load(ctx, mPid, getRequest(),
                        mInterAdLoadListener);
            }
        });

        log("return true");
        return true;
    }


    @Override
    public void startShowAd() {
        log(" startShowAd  ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {
                // If no ad has been stored, the call does nothing and no show callback follows.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(((Activity) ctx));
                }
            }
        });

    }

    /**
     * 判断广告是否可显示（加载超过一小时则不可显示）
     *
     */
    private boolean isReadyShow() {
        boolean isReady = true;
        long nowTime = System.currentTimeMillis() / 1000;
        long offsetTime = nowTime - mInterLoadedTime;
        DAULogger.LogE("showInterstitial time : " + offsetTime);
        // Expires only timestamped ads. For example, loaded at 1000 s and checked at 4601 s gives
        // 3601 > 3600, so it is not ready, while exactly 3600 s still passes.
        if (mInterLoadedTime!=0 && offsetTime > ONE_HOUR_TIME) {
            DAULogger.LogE("showInterstitial over time  ");
            isReady = false;
        }
        return isReady;
    }

    @Override
    public boolean isLoaded() {
        return interstialLoaded && isReadyShow();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // This drops the loaded ad, so isLoaded returns false afterwards.
        interstialLoaded = false;
        if (mInterstitialAd!=null){
            mInterstitialAd=null;
        }

    }

    /**
     * 接口请求超时的时候调用
     *
     */
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }


    @Override
    public boolean isCacheRequest() {
        return false;
    }


    private AdRequest getRequest() {
        return AdmobManager.getInstance().getRequest(ctx);
    }

    /**
     * Recomputed on every opening by getOnlineParamFeedback and read by the full-screen callbacks.
     */
    private boolean isAdsFeedback = false;

    private void log(String msg) {
        String caseName = "Interstitial";
        if (TextUtils.equals("INTERSTITAL3", adzConfig.adzCode)) {
            caseName = "Home Interstitial";
        }
        // For example, with platId 108 and adzCode "INTERSTITAL3", messages are prefixed
        // "108------Admob Home Interstitial".
        String str = adPlatConfig.platId + "------Admob " + caseName;
        DAULogger.LogDByDebug(str + msg);
    }

    /**
     * Returns null unless the main context held by UserAppHelper is an Activity.
     */
    private Activity getAppMainAct() {
        Context mainAct = UserAppHelper.getInstance().getMainAct();
        Activity mainActivity = null;
        if (mainAct != null && (mainAct instanceof Activity)) {
            mainActivity = (Activity) mainAct;
            DAULogger.LogDByDebug("游戏、代理、应用mainAct: " + mainActivity);
        }
        return mainActivity;
    }

    /**
     * Indexed by adzConfig.adzType in adsFeedbackOnNewEvent, so that type must be 0 to 4. For
     * example, 1 maps to "INTERSTITAL".
     */
    private String[] dbt_ad_adzCode = new String[]{"BANNER", "INTERSTITAL", "SPLASH", "NATIVE_BIG", "VIDEO"};

    /**
     * 根据适配器名称、本地配置和在线参数决定是否显示反馈浮窗
     */
    private void getOnlineParamFeedback(String adapterName) {
        DAULogger.LogDByDebug("getOnlineConfigParams AdsFeedback adapterName: " + adapterName);
        // The checks run in order, and the first that decides returns. Listed custom adapters
        // disable feedback, then the local ShowFloatingFeedback constant, then the online value.
        if (adapterName.contains("AdmobNativeInterstitial") || adapterName.contains("AdmobNativeVideoInterstitial")) {
            DAULogger.LogDByDebug("admob自定义信息流拼插屏，" + "AdsFeedback 开关: " + false);
            isAdsFeedback = false;
            return;
        } else if (adapterName.contains("AdmobFeedInterstitial")) {
            DAULogger.LogDByDebug("头条自定义信息流拼插屏，" + "AdsFeedback 开关: " + false);
            isAdsFeedback = false;
            return;
        } else if (adapterName.contains("MBridgeCustomEventInterstitialVideoNative") || adapterName.contains("MBridgeCustomEventNewInterstitial")) {
            DAULogger.LogDByDebug("mintegral插屏，" + "AdsFeedback 开关: " + false);
            isAdsFeedback = false;
            return;
        }

       if (!ConstantReader.getAdsContantValueBool("ShowFloatingFeedback", false)) {
            DAULogger.LogDByDebug("AdsFeedback 开关: " + false);
            isAdsFeedback = false;
            return;
        }


        String onlineConfigParams = BaseActivityHelper.getOnlineConfigParams(ctx, "AdsFeedback");
        // An empty online value enables feedback without the per-adapter checks below.
        if (TextUtils.isEmpty(onlineConfigParams)) {
            isAdsFeedback = true;
            return;
        }
        // Any nonzero code disables feedback. Only "0" reaches the adapter filter, where, for
        // example, the exact AdMob adapter name gives false.
        int command = Integer.parseInt(onlineConfigParams);
        DAULogger.LogDByDebug("getOnlineConfigParams AdsFeedback code: " + command);
        if (command != 0) {
            isAdsFeedback = false;
            return;
        }
        //管理台总开关打开，unity admob代理商admob自定义信息流拼插屏不使用反馈FloatingView
        if (adapterName.toLowerCase().contains("unity") || TextUtils.equals(adapterName, AdmobManager.ADMOB_ADAPTER_NAME) || adapterName.toLowerCase().contains("sample.customevent")) {
            isAdsFeedback = false;
        } else {
            isAdsFeedback = true;
        }
    }

    /**
     * The first matching substring wins, so the order of branches matters. Every check except the
     * first is case-insensitive, a name with both "unity" and "admob" maps to "unity", and a name
     * that matches nothing yields "".
     */
    public String getAdapterPlatformName(String adapterName) {
        String ret = "";
        if (adapterName.contains(AdmobManager.ADMOB_ADAPTER_NAME)) {
            ret = "admob";
        } else if (adapterName.toLowerCase().contains("applovin")) {
            ret = "applovin";
        } else if (adapterName.toLowerCase().contains("adcolony")) {
            ret = "adcolony";
        } else if (adapterName.toLowerCase().contains("chartboost")) {
            ret = "chartboost";
        } else if (adapterName.toLowerCase().contains("facebook")) {
            ret = "facebook";
        } else if (adapterName.toLowerCase().contains("fyber")) {
            ret = "fyber";
        } else if (adapterName.toLowerCase().contains("inmobi")) {
            ret = "inmobi";
        } else if (adapterName.toLowerCase().contains("ironsource")) {
            ret = "ironsource";
        } else if (adapterName.toLowerCase().contains("maio")) {
            ret = "maio";
        } else if (adapterName.toLowerCase().contains("mbrg")) {
            ret = "mintegral";
        } else if (adapterName.toLowerCase().contains("mytarget")) {
            ret = "mytarget";
        } else if (adapterName.toLowerCase().contains("smaato")) {
            ret = "smaato";
        } else if (adapterName.toLowerCase().contains("tapjoy")) {
            ret = "tapjoy";
        } else if (adapterName.toLowerCase().contains("unity")) {
            ret = "unity";
        } else if (adapterName.toLowerCase().contains("vungle")) {
            ret = "vungle";
        } else if (adapterName.toLowerCase().contains("customevent") && adapterName.toLowerCase().contains("admob")) {
            ret = "pangle";
        } else if (adapterName.toLowerCase().contains("hybid")) {
            ret = "hybid";
        }

        return ret;
    }

    /**
     * Builds the AdsFeedback event payload from the placement config. show_duration is included
     * only when the reported duration is positive.
     */
    public void adsFeedbackOnNewEvent(String platform, DAUAdzBaseConfig adzConfig, String msg, String msgId, long showDuration) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("jhsdk", "admob");
        params.put("jh_type", adzConfig.adzUnionType);
        params.put("appId", DAUAdzManager.getInstance().appId);
        params.put("ads_type", dbt_ad_adzCode[adzConfig.adzType]);
        params.put("adzId", adzConfig.adzId);
        params.put("ads_platform", platform);
        params.put("msg", msg);
        params.put("msg_type", msgId);
        if (showDuration > 0) {
            params.put("show_duration", showDuration);
        }
        BaseActivityHelper.onNewEvent("AdsFeedback", params);
    }

}
