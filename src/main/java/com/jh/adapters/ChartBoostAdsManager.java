/*
 * Holds the process-wide Chartboost SDK state: it starts the SDK, keeps callbacks that wait for
 * initialisation, and routes the SDK's delegate events to per-location listeners. init sets
 * consent and installs the delegate before startWithAppId, then turns on video prefetch and
 * auto-caching. initSDK queues callbacks, and didInitialize runs each queued callback once and
 * then empties the queue. Ad adapters register an OnChartBoostLoadListener per key with
 * addListener. Each interstitial or rewarded-video event looks up its listener in mListenerMap,
 * with the "default" location turned into "default1" for interstitials and "default4" for rewarded
 * video.
 */
package com.jh.adapters;

import android.app.Application;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.Privacy.model.CCPA;
import com.chartboost.sdk.Privacy.model.GDPR;
import com.jh.utils.DAULogger;
import com.weltaria.common.UserApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartBoostAdsManager {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ChartBoostAdsManager instance;

    private static final String TAG = "----ChartBoostAdsManager ";
    /**
     * Static and shared by all instances. Each init call resets it to false, and only
     * didInitialize sets it to true.
     */
    private static boolean isInit;
    // 回调结果
    interface onInitListener {
        void onInitSucceed();
    }

    /**
     * Callbacks waiting for SDK initialisation. initSDK fills the list, and it is cleared after
     * didInitialize has called them.
     */
    private List<onInitListener> listenerList = new ArrayList<>();//初始化做缓存

    public ChartBoostAdsManager() {
    }

    /**
     * Lazy singleton with double-checked locking. The outer null test keeps later calls free of
     * the lock, and the inner test stops two threads from both creating an instance.
     */
    public static ChartBoostAdsManager getInstance() {
        if (instance == null) {
            synchronized (ChartBoostAdsManager.class) {
                if (instance == null) {
                    instance = new ChartBoostAdsManager();
                }
            }
        }
        return instance;
    }

    public void init(Application ctx, String appId, String appSignature) {
        // Marks the SDK as not initialised until the delegate's didInitialize reports success, so
        // isInit reads false while a start is in progress.
        isInit = false;

        // Consent for behavioral GDPR use and CCPA opt-in to sale is recorded before the SDK is
        // started.
        Chartboost.addDataUseConsent(ctx, new GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL));
        Chartboost.addDataUseConsent(ctx, new CCPA(CCPA.CCPA_CONSENT.OPT_IN_SALE));

        // The delegate is installed before startWithAppId, so it is in place when the SDK starts
        // sending initialisation and caching callbacks.
        ChartBoostAdsManager.getInstance().setdelegateInit();

        Chartboost.startWithAppId(ctx, appId, appSignature);

        //设置使激励视频立即可播放
        Chartboost.setShouldPrefetchVideoContent(true);
        //设置自动缓存广告
        Chartboost.setAutoCacheAds(true);

        if (UserApp.isDebugVersion()) {
            Chartboost.setLoggingLevel(CBLogging.Level.NONE);
        } else {
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
        }
    }

    /**
     * 判断初始化成功与否
     */
    public Boolean isInit() {
        // The static boolean is auto-boxed into a Boolean here, so the result is never null.
        return isInit;
    }

    /**
     * Only queues the callback for didInitialize. It neither starts the SDK nor looks at isInit,
     * and the callback runs at the next didInitialize.
     */
    public void initSDK(onInitListener loadListener){
        if(loadListener != null){
            listenerList.add(loadListener);
        }
    }
    /**
     * 初始化回调
     */
    public void setdelegateInit(){
        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public boolean shouldDisplayInterstitial(String location) {
                return true;
            }

            @Override
            public void didInitialize() {
                super.didInitialize();
                isInit = true;
                log("initApp 初始成功");
                // Each non-null queued callback is called in registration order. The list is then
                // cleared, so no callback runs twice.
                if(listenerList != null && listenerList.size() > 0){
                    for (onInitListener listener: listenerList) {
                        if(listener != null){
                            listener.onInitSucceed();
                        }
                    }
                }
                if(listenerList != null){
                    listenerList.clear();
                }
            }

            @Override
            public void didCacheInterstitial(String location) {
                log("didCacheInterstitial: " + location);
                // Interstitial events use the location as the map key, except "default". Java
                // string concatenation appends the int to it, giving "default1", so the default
                // interstitial's listener must be registered under "default1".
                String key = location;
                if ("default".equals(location)) {
                    key = location + 1;
                }

                if (mListenerMap.containsKey(key) && mListenerMap.get(key) != null) {
                    mListenerMap.get(key).onCached(location);
                }
            }

            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                log("didFailToLoadInterstitial: " + location);
                String key = location;
                if ("default".equals(location)) {
                    key = location + 1;
                }
                if (mListenerMap.containsKey(key) && mListenerMap.get(key) != null) {
                    // The error enum's name() is passed as the failure reason. The listener
                    // receives the raw location, not the map key.
                    mListenerMap.get(key).onFailed(location, error.name());
                }
            }

            @Override
            public void didCloseInterstitial(String location) {
                log("didCloseInterstitial: " + location);
                String key = location;
                if ("default".equals(location)) {
                    key = location + 1;
                }
                if (mListenerMap.containsKey(key) && mListenerMap.get(key) != null) {
                    mListenerMap.get(key).onClosed(location);
                }
            }

            @Override
            public void didClickInterstitial(String location) {
                log("didClickInterstitial: " + location);
                String key = location;
                if ("default".equals(location)) {
                    key = location + 1;
                }
                if (mListenerMap.containsKey(key) && mListenerMap.get(key) != null) {
                    mListenerMap.get(key).onClicked(location);
                }
            }

            @Override
            public void didDisplayInterstitial(String location) {
                log("didClickInterstitial: " + location);
                String key = location;
                if ("default".equals(location)) {
                    key = location + 1;
                }
                if (mListenerMap.containsKey(key) && mListenerMap.get(key) != null) {
                    mListenerMap.get(key).onDisPlay(location);
                }
            }

            @Override
            public void didCacheRewardedVideo(String location) {
                log("didCacheRewardedVideo: " + location);
                String key = location;
                if ("default".equals(location)) {
                    // Rewarded-video events map "default" to "default4" instead, so the default
                    // location can hold separate interstitial and video listeners.
                    key = location + 4;
                }
                if (mListenerMap.containsKey(key) && mListenerMap.get(key) != null) {
                    mListenerMap.get(key).onCached(location);
                }
            }

            @Override
            public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                log("didFailToLoadRewardedVideo: " + location);
                String key = location;
                if ("default".equals(location)) {
                    key = location + 4;
                }
                if (mListenerMap.containsKey(key) && mListenerMap.get(key) != null) {
                    mListenerMap.get(key).onFailed(location, error.name());
                }
            }

            @Override
            public void didCloseRewardedVideo(String location) {
                log("didCloseRewardedVideo: " + location);
                String key = location;
                if ("default".equals(location)) {
                    key = location + 4;
                }
                if (mListenerMap.containsKey(key) && mListenerMap.get(key) != null) {
                    mListenerMap.get(key).onClosed(location);
                }
            }

            @Override
            public void didClickRewardedVideo(String location) {
                log("didClickRewardedVideo: " + location);
                String key = location;
                if ("default".equals(location)) {
                    key = location + 4;
                }
                if (mListenerMap.containsKey(key) && mListenerMap.get(key) != null) {
                    mListenerMap.get(key).onClicked(location);
                }
            }

            @Override
            public void didCompleteRewardedVideo(String location, int reward) {
                log("didCompleteRewardedVideo: " + location);
                String key = location;
                if ("default".equals(location)) {
                    key = location + 4;
                }
                if (mListenerMap.containsKey(key) && mListenerMap.get(key) != null) {
                    // The reward amount is not passed on; the listener only receives the location.
                    mListenerMap.get(key).onVideoComplete(location);
                }
            }

            @Override
            public void didDisplayRewardedVideo(String location) {
                log("didDisplayRewardedVideo: " + location);
                String key = location;
                if ("default".equals(location)) {
                    key = location + 4;
                }
                if (mListenerMap.containsKey(key) && mListenerMap.get(key) != null) {
                    mListenerMap.get(key).onDisPlay(location);
                }
            }
        });

    }

    /**
     * 结果的监听回调
     */
    private Map<String, OnChartBoostLoadListener> mListenerMap = new HashMap<>();

    /**
     * Per-location callbacks that the delegate forwards to. Each method receives the SDK location,
     * not the suffixed map key.
     */
    interface OnChartBoostLoadListener {

        void onCached(String location);

        void onFailed(String location, String error);

        void onClosed(String location);

        void onClicked(String location);

        void onVideoComplete(String location);

        void onDisPlay(String location);
    }

    /**
     * 需要对每个 location 注册一个监听
     */
    void addListener(OnChartBoostLoadListener loadListener, String location) {
        // One listener per key: registering again under the same key replaces the earlier
        // listener.
        mListenerMap.put(location, loadListener);
    }
    
    private static void log(String msg){
        DAULogger.LogDByDebug(TAG + msg);
    }
}
