/*
 * Loads and shows rewarded video ads through the Google Mobile Ads SDK for the mediation layer.
 * startRequestAd loads a RewardedAd on the UI thread, and the shared load callback stores it, sets
 * loaded, stamps the load time and attaches paid-event and full-screen callbacks that turn SDK
 * events into the base class notify calls. isLoaded combines the loaded flag with a one-hour
 * freshness window measured from that stamp. startShowAd shows only after a successful load has
 * set mVideoAd. When an ad opens, the feedback switch is recomputed from the serving adapter name
 * and online params, and a floating feedback view is added, then removed on close or show failure.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.elmevio.floatingview.FloatingView;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.ActivityLifecycleCallbackUtils;

import java.util.HashMap;

public class AdmobVideoAdapter extends DAUVideoAdapter {

    public final static int ADPLAT_ID = 108;
    //admob
    private RewardedAd mVideoAd = null;
    /**
     * Set true only in onAdLoaded; cleared on each new request, on load failure and once the ad
     * opens, so one load can report ready until it is shown.
     */
    private boolean loaded = false;
    private String mPid;
    /**
     * Epoch seconds; it stays 0 when the ad came through a mediated adapter, which turns off the
     * expiry check in isReadyShow.
     */
    private long mVideoLoadedTime = 0;// 广告加载时间
    private String mVideoLoadName = ""; //load 成功的 渠道名称
    /**
     * Compared with a difference in seconds, so 3600 is one hour.
     */
    private static long ONE_HOUR_TIME = 3600; // 秒为单位
    /**
     * Ensures notifyClickAd fires at most once per request; it is reset in startRequestAd.
     */
    private boolean isClick = false;

    public AdmobVideoAdapter(Context ctx, DAUVideoConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig,
                             DAUVideoCoreListener videoListener) {

        super(ctx, adzConfig, adPlatConfig, videoListener);
    }

    @Override
    public boolean isCacheRequest() {

        return false;
    }



    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // Only the first comma-separated id is used. Splitting "" still yields one empty element,
        // so the emptiness check below is what rejects it, as it also does for ",x".
        String[] pids = adPlatConfig.adIdVals.split(",");
        if (pids.length < 1) {
            return false;
        }

        // Reset before loading so an ad from an earlier round is not reported ready or clicked.
        loaded = false;
        isClick = false;
        mPid = pids[0];
        log("pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }

        // ctx is cast to Activity, so a non-Activity context would throw here. Returning true only
        // means the load was dispatched; the result arrives through mRewardedAdLoadCallback.
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log("RewardedVideo:" + "初始化Video");
                    RewardedAd.load(ctx, mPid, getRequest(), mRewardedAdLoadCallback);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void startShowAd() {
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            log("startShowAd");
            ((Activity) ctx).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // With no loaded ad nothing is shown and no callbacks fire.
                    if (mVideoAd != null) {
                        mVideoAd.show( (Activity) ctx,
                                new OnUserEarnedRewardListener() {
                                    @Override
                                    public void onUserEarnedReward( RewardItem item) {
                                        // Handle the reward.
                                        log("onUserEarnedReward:" + item.getType() + item.getAmount());
                                        // The reward is reported with an empty string, then
                                        // completion. Completion is tied to the reward callback,
                                        // so a video closed before the reward produces a close
                                        // without completion.
                                        notifyVideoRewarded("");
                                        notifyVideoCompleted();
                                    }
                                });
                    }
                }
            });
        }
    }

    private boolean isReadyShow(){
        long curTime = System.currentTimeMillis() / 1000;
        long LoadSpaceTime = curTime - mVideoLoadedTime;
        DAULogger.LogE("isLoaded time : " + LoadSpaceTime);

        // Example: loaded at 1000 and now 4600 gives 3600, which is still ready; at 4601 it is
        // stale. A zero stamp means a mediated ad, which is always treated as fresh.
        if(mVideoLoadedTime == 0 || LoadSpaceTime <= ONE_HOUR_TIME){
            return true;
        }
        DAULogger.LogE("isLoaded over time  ");
        return false;
    }

    @Override
    public boolean isLoaded() {
       if(loaded && isReadyShow()){
           return true;
        }
        return false;
    }

    private RewardedAdLoadCallback mRewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            log("RewardedVideoLoaded");
            loaded = true;
            mVideoAd = rewardedAd;
            // ResponseInfo can be null; then mVideoLoadName keeps its earlier value, initially "".
            if(mVideoAd.getResponseInfo() != null){
            mVideoLoadName = mVideoAd.getResponseInfo().getMediationAdapterClassName();
            }
            log(" Loaded name : " + mVideoLoadName);
            // Only an ad served by the adapter named ADMOB_ADAPTER_NAME turns on data reporting
            // and the expiry clock. Ads from other mediated adapters get canReportData false and a
            // zero stamp.
            if (TextUtils.equals(mVideoLoadName, AdmobManager.ADMOB_ADAPTER_NAME)) {
                canReportData = true;
                mVideoLoadedTime = System.currentTimeMillis() / 1000;
                // Both reports run only on this path; the failure path calls reportRequestAd
                // alone.
                reportRequestAd();
                reportRequest();
            } else {
                canReportData = false;
                mVideoLoadedTime = 0;
            }
            //请求成功
            notifyRequestAdSuccess();
            mVideoAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                    public void onPaidEvent(AdValue adValue) {
                    DAULogger.LogE(" onPaidEvent mVideoAd adValue.getValueMicros() : " + adValue.getValueMicros());

                    if(adValue == null){
                        return;
                    }
                    long valueMicros = adValue.getValueMicros();
                    // Revenue is reported only when positive, with the micros value, the serving
                    // adapter name and the SDK precision type.
                    if (valueMicros > 0) {
                        AdmobManager.getInstance().reportAppPurchase(adValue.getValueMicros(), adPlatConfig.platId,
                                adzConfig.adzCode, mVideoLoadName, adValue.getPrecisionType());
                    }

                }
            });

            item = mVideoAd.getRewardItem();
             //设置video回调监听
            mVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                    log("onRewardedAdFailedToShow:" + adError.getCode());
                    // Started is notified before close and the error, so listeners see the same
                    // start then close order as for a shown ad.
                    notifyVideoStarted();
                    //播放失败，关闭广告
                    notifyCloseVideoAd();
                    notifyShowAdError(adError.getCode(), adError.getMessage());

                    // The feedback view is removed here only when the top activity is the app's
                    // main activity and feedback was switched on.
                    if(ActivityLifecycleCallbackUtils.getInstance(ctx).getTopAct() == getAppMainAct()){
                        DAULogger.LogDByDebug("DBT Admob Video show fail in GameAct");
                        if(isAdsFeedback) {
                            FloatingView.getInstance().remove();
                        }
                    }

                }

                @Override
                    public void onAdShowedFullScreenContent() {
                    log("onRewardedAdOpened");
                    // Cleared as the ad opens so isLoaded cannot report the shown ad again.
                    loaded = false;
                    notifyVideoStarted();
                    // Recomputed on every show so the switch reflects the adapter that served this
                    // ad.
                    getOnlineParamFeedback(mVideoLoadName);

                    // Final so the feedback listener below can capture it.
                    final String platformName = getAdapterPlatformName(mVideoLoadName);

                    if(isAdsFeedback) {
                        FloatingView instance = FloatingView.getInstance();
                        instance.add(platformName);
                        instance.addListener(new FloatingView.OnFeedbackSelectListener() {
                            @Override
                            public void onSelectFeedback(String msg, String msgType, long showDuration) {
                                DAULogger.LogDByDebug("DBT admob RewardedAd feedback dialog msg: " + msg + " msgType: " + msgType + " platformName:" + platformName+" showDuration: "+showDuration);
                                // Forwards the user's feedback choice, with how long the ad had
                                // shown, as an analytics event.
                                adsFeedbackOnNewEvent(platformName,adzConfig,msg,msgType,showDuration);
                            }
                        });
                    }
                }

                @Override
                    public void onAdDismissedFullScreenContent() {
                    log("onRewardedAdClosed");
                    notifyCloseVideoAd();
                    if(isAdsFeedback) {
                        FloatingView.getInstance().remove();
                    }
                }

                @Override
                    public void onAdImpression() {
                    log("onAdImpression");
                }

                @Override
                    public void onAdClicked() {
                    log("onAdClicked");
                    if (!isClick){
                        notifyClickAd();
                        isClick = true;
                    }
                }
            });

        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // The failed request is still counted through reportRequestAd, while reportRequest is
            // not called.
            loaded = false;
            reportRequestAd();
            log("RewardedVideoAdFailedToLoad = " + loadAdError.getCode());
            notifyRequestAdFail("RewardedVideoAdFailedToLoad = " + loadAdError.getCode());

        }
    };



    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Drops the references to the ad and the load callback.
        if (mVideoAd != null) {
            mVideoAd = null;
        }
        if (mRewardedAdLoadCallback != null) {
            mRewardedAdLoadCallback = null;
        }
    }


    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
    }


    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // A timeout is handled by the base class finish().
        finish();
    }

    // Returns an ad request for the adapter's context.
    private AdRequest getRequest() {
        return AdmobManager.getInstance().getRequest(ctx);
    }

    private void log(String msg) {
        // The platId prefix tells apart log lines from adapters with different platform configs.
        String tag = adPlatConfig.platId + "------Admob Video ";
        DAULogger.LogDByDebug(tag + msg);

    }

    private RewardItem item;

    private Activity getAppMainAct(){

        Context context = UserAppHelper.getInstance().getMainAct();

        Activity act = null;

        // Returns null when the main activity is missing or is not an Activity.
        if(context != null && context instanceof Activity){
            act = (Activity)context;
            DAULogger.LogDByDebug("游戏、代理、应用mainAct: " + act);
        }
        return act;
    }



    /******************************   ads feedback   **********************************/

    //是否开启广告反馈
    private boolean isAdsFeedback = false;
    /**
     * Indexed by adzConfig.adzType, for example 4 gives "VIDEO"; the spellings are sent as they
     * stand.
     */
    private String[] dbt_ad_adzCode = {"BANNER", "INTERSTITAL", "SPLASH",
            "NATIVE_BIG", "VIDEO"};
    private void getOnlineParamFeedback(String mAdapterName){
        DAULogger.LogDByDebug( "getOnlineConfigParams AdsFeedback adapterName: " + mAdapterName);
        // The listed custom interstitial adapters always get feedback off, whatever the online
        // params say.
        if(mAdapterName.contains("AdmobNativeInterstitial") || mAdapterName.contains("AdmobNativeVideoInterstitial")){
            DAULogger.LogDByDebug("admob自定义信息流拼插屏，AdsFeedback 开关: " + false);
            isAdsFeedback = false;
        } else if(mAdapterName.contains("AdmobFeedInterstitial")){
            DAULogger.LogDByDebug("头条自定义信息流拼插屏，AdsFeedback 开关: " + false);
            isAdsFeedback = false;
        } else if(mAdapterName.contains("MBridgeCustomEventInterstitialVideoNative") || mAdapterName.contains("MBridgeCustomEventNewInterstitial")){
            DAULogger.LogDByDebug("mintegral插屏，AdsFeedback 开关: " + false);
            isAdsFeedback = false;
        } else {
            //开启广告反馈
            if(ConstantReader.getAdsContantValueBool("ShowFloatingFeedback",false)) {
                String ad_value = BaseActivityHelper.getOnlineConfigParams(ctx, "AdsFeedback");
                if (TextUtils.isEmpty(ad_value)) {
                    isAdsFeedback = true;
                } else {
                    int code = Integer.parseInt(ad_value);
                    DAULogger.LogDByDebug( "getOnlineConfigParams AdsFeedback code: " + code);
                    if (code == 0) {
                        if (mAdapterName.toLowerCase().contains("unity") || TextUtils.equals(mAdapterName, AdmobManager.ADMOB_ADAPTER_NAME) ||
                                mAdapterName.toLowerCase().contains("sample.customevent")){
                            isAdsFeedback = false;//unity
                        }else {
                            isAdsFeedback = true;
                        }
                    } else {
                        isAdsFeedback = false;
                    }

                }
            }else{
                DAULogger.LogDByDebug( "AdsFeedback" + " 开关: " + false);
                isAdsFeedback = false;
            }
        }
    }

    public String getAdapterPlatformName(String adapterName){
        String platformName = "";
        // The first match wins. Only the direct adapter test is case-sensitive; all others compare
        // the lowercased name. A name with both "customevent" and "admob" reaches its label only
        // when no earlier keyword matched. An unmatched name returns "".
        if(adapterName.contains(AdmobManager.ADMOB_ADAPTER_NAME)){
            platformName = "admob";
        } else if(adapterName.toLowerCase().contains("applovin")){
            platformName = "applovin";
        } else if(adapterName.toLowerCase().contains("adcolony")){
            platformName = "adcolony";
        } else if(adapterName.toLowerCase().contains("chartboost")){
            platformName = "chartboost";
        } else if(adapterName.toLowerCase().contains("facebook")){
            platformName = "facebook";
        } else if(adapterName.toLowerCase().contains("fyber")){
            platformName = "fyber";
        } else if(adapterName.toLowerCase().contains("inmobi")){
            platformName = "inmobi";
        } else if(adapterName.toLowerCase().contains("ironsource")){
            platformName = "ironsource";
        } else if(adapterName.toLowerCase().contains("maio")){
            platformName = "maio";
        } else if(adapterName.toLowerCase().contains("mbrg")){
            platformName = "mintegral";
        }else if(adapterName.toLowerCase().contains("mytarget")){
            platformName = "mytarget";
        } else if(adapterName.toLowerCase().contains("smaato")){
            platformName = "smaato";
        } else if(adapterName.toLowerCase().contains("tapjoy")){
            platformName = "tapjoy";
        } else if(adapterName.toLowerCase().contains("unity")){
            platformName = "unity";
        } else if(adapterName.toLowerCase().contains("vungle")){
            platformName = "vungle";
        }  else if(adapterName.toLowerCase().contains("customevent" ) && adapterName.toLowerCase().contains("admob" )){
            platformName = "pangle";
        }else if(adapterName.toLowerCase().contains("hybid")){
            platformName = "hybid";
        }

        return platformName;
    }

    public void adsFeedbackOnNewEvent(final String platformName, DAUAdzBaseConfig baseConfig, String msg, String msgType,long showDuration){
        HashMap<String, Object> values = new HashMap<>();

        // Fixed keys describe the ad zone. An adzType outside 0 to 4 would make the dbt_ad_adzCode
        // lookup below throw ArrayIndexOutOfBoundsException.
        values.put("jhsdk", "admob");
        values.put("jh_type",baseConfig.adzUnionType);
        values.put("appId", DAUAdzManager.getInstance().appId);
        values.put("ads_type", dbt_ad_adzCode[baseConfig.adzType]);
        values.put("adzId", baseConfig.adzId);
        values.put("ads_platform", platformName);

        values.put("msg", msg);
        values.put("msg_type", msgType);
        // The duration key is left out unless it is positive.
        if(showDuration > 0) {
            values.put("show_duration", showDuration);
        }

        // Sent under the event name "AdsFeedback".
        BaseActivityHelper.onNewEvent("AdsFeedback",values);
    }
}
