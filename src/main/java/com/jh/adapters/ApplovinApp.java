/*
 * Shares one AppLovin SDK helper across the ad adapters. It starts SDK initialization, queues init
 * listeners while a start is in progress, and calls them once the SDK reports success, which also
 * sets a static flag. It builds one interstitial dialog on first use and routes its click, display
 * and hide events to the show listener registered under the ad's zone id. Adapters call
 * getInstance, then isInit or initSDK, register with addShowListener before loading, and show
 * through getDialog.
 */
package com.jh.adapters;

import android.app.Application;
import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.utils.DAULogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplovinApp extends DAUAdsApp {

    private static final String TAG = "ApplovinApp";
    /**
     * Static and set only in the SDK success callback; nothing here sets it back to false, so
     * isInit stays true after the first success.
     */
    private static boolean init = false; //是否初始化了

    //用于BannerAdapter  InterstitialAdapter中获取实例时候使用同步锁，防止实例创建了多次
    private static ApplovinApp instance = null;
    /**
     * Stops a second initializeSdk call while one is pending; it is cleared only in the success
     * callback, so if success never comes, later listeners only pile up in listenerList.
     */
    private boolean isRequesting = false;
    /**
     * Callers waiting on the pending initialization; all are notified and then removed when
     * success arrives.
     */
    private List<onInitListener> listenerList = new ArrayList<>();
    /**
     * Keyed by zone id, so a later addShowListener for the same zone replaces the earlier listener
     * and only the latest one receives that zone's events.
     */
    private Map<String, onShowListener> mShowIntersMap = new HashMap<>();
    private AppLovinInterstitialAdDialog interstitialAdDialog;

    /**
     * The dialog is made once with the first caller's context and reused afterwards, so the
     * context passed on later calls is not used.
     */
    public AppLovinInterstitialAdDialog getDialog(Context ctx) {
        if (interstitialAdDialog == null) {
            interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
            interstitialAdDialog.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    // The shown ad's zone id selects the listener; an event for a zone with no
                    // entry, or a null entry, is only logged.
                    String s = appLovinAd.getZoneId();
                    log("adClicked s : "+s);
                    if (mShowIntersMap.containsKey(s)){
                        if (mShowIntersMap.get(s) != null){
                            mShowIntersMap.get(s).adClicked(appLovinAd);
                        }
                    }
                }
            });
            interstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    String s = appLovinAd.getZoneId();
                    log("adDisplayed s : "+s);
                    if (mShowIntersMap.containsKey(s)){
                        if (mShowIntersMap.get(s) != null){
                            mShowIntersMap.get(s).adDisplayed(appLovinAd);
                        }
                    }
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    String s = appLovinAd.getZoneId();
                    log("adHidden s : "+s);
                    if (mShowIntersMap.containsKey(s)){
                        if (mShowIntersMap.get(s) != null){
                            mShowIntersMap.get(s).adHidden(appLovinAd);
                        }
                    }

                }
            });
        }
        return interstitialAdDialog;
    }

    public void addShowListener(String zoneId,onShowListener showListener) {
        mShowIntersMap.put(zoneId,showListener);
    }

    interface onInitListener {
        public void onInitSucceed(); //初始化成功
    }

    interface onShowListener {

        public void adDisplayed(AppLovinAd ad);

        public void adClicked(AppLovinAd ad);

        public void adHidden(AppLovinAd ad);

    }

    /**
     * 获取外部接口.
     */
    public static ApplovinApp getInstance() {
        // The unlocked check skips locking once the instance exists; the check inside the lock
        // keeps two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ApplovinApp.class) {
                if (instance == null) {
                    instance = new ApplovinApp();
                }
            }
        }
        return instance;
    }

    @Override
    public void initAppPlatID(Application application, DAUAdPlatDistribConfig platDistribConfig) {
        // Only a config whose platId equals the banner adapter's ADPLAT_ID (657) starts the SDK
        // here; 658 and 659 do not.
        if(platDistribConfig.platId == ApplovinBannerAdapter.ADPLAT_ID){
            ApplovinApp.getInstance().initSDK(application); //初始化SDK
        }
    }

    public void initSDK(Context context) {
        initSDK(context, null);
    }

    public void initSDK(Context context, onInitListener listener) {
        log("开始初始化");
        // Example: a banner and an interstitial both call before the SDK answers; the first starts
        // initialization, the second is only queued, and both are notified on success. After
        // success the flag is false again, so a further call starts a new initialization.
        if (!isRequesting) {
            isRequesting = true;
            if (listener != null) {
                listenerList.add(listener);
            }

            AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {

                    init = true;
                    log("初始化成功");
                    isRequesting = false;
                    for (onInitListener tempListener : listenerList) {
                        if (tempListener != null) {
                            tempListener.onInitSucceed();
                        }
                    }
                    // Cleared after notifying so a later initialization round does not call these
                    // listeners again.
                    listenerList.clear();
                }
            });
        } else {
            if (listener != null) {
                listenerList.add(listener);
            }
        }
    }



    /**
     * 是否初始化完成.
     */
    public boolean isInit() {
        return init;
    }


    private static void log(String msg) {
        DAULogger.LogDByDebug(TAG + " " + msg);
    }

}
