/*
 * Manages two Google Mobile Ads app open ads: a cold-start splash that is loaded once during init
 * and shown the moment it arrives, and a hot splash that is cached and shown later on demand.
 * initSplash must run first, because it stores the context and creates the Handler that the
 * timeout and reload timers post to. A cold load races a timeout, and the shared mSplashBack flag
 * lets only the first of the two report to the listener. Listeners are kept per ad zone id, and
 * each load and show result goes to them and to analytics events.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;
import com.jh.utils.NumUtil;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;

import java.util.HashMap;
import java.util.List;

/**
 * 开屏管理
 */
public class AppOpenAdManager {

    /**
     * Prefix with a trailing space, used by log and by the direct Log.d calls in the hot-splash
     * callback.
     */
    private static String TAG = "AppOpenAdManager ";
    /**
     * Lazily created single shared instance; see getInstance.
     */
    static AppOpenAdManager instance;
    /**
     * Hot-splash ad cached by loadCallback and cleared once shown, so each ad is shown at most
     * once; null also means nothing is ready and gates the one-minute retry after a failed load.
     */
    private AppOpenAd mAppOpenAd;
    /**
     * Set by initSplash or initSartAct; showSplash casts it to Activity, so it must be an Activity
     * by the time the cold ad arrives.
     */
    private Context mContext;
    /**
     * Request passed to every load; setRequest has to be called before initSplash for the loads to
     * use it.
     */
    private AdRequest mAdRequest;

    /**
     * Created in initSplash on the calling thread's looper; the timeout runnable and
     * loadAppOpenAdRunnable are posted here.
     */
    private Handler mHandler;
    /**
     * Becomes true once the cold splash has an outcome (loaded, failed, timed out or
     * setrequestTimeOut), after which later outcomes are not reported.
     */
    private boolean mSplashBack = false;
    public DAUSplashConfig mSplashConfig;
    /**
     * Set by showSplashAppOpenAd; showSplash only logs it and shows regardless.
     */
    private boolean mCanShowSplash = false;
    /**
     * Start time of the latest load, shared by cold and hot loads; every elapsed value sent in
     * events is measured from it.
     */
    private long mTime;

    /**
     * Listeners keyed by zone id; registering again for the same id replaces the earlier listener.
     */
    HashMap<String, AppOpenSplashListener> mSplashAdzIdListenerMap = new HashMap<>();

    // --------热开屏
    public DAUSplashConfig mHotSplashConfig;
    /**
     * Stays 0 until the first hot load succeeds, so a show request before that sees an elapsed
     * time far above four hours.
     */
    private long mHotSplashLoadedTime = 0;
    /**
     * Four hours in ms. A cached hot-splash ad older than this since it loaded is not shown.
     */
    private static long FOUR_HOUR_TIME = 4 * 3600 * 1000L;
    /**
     * Holds the cold-splash timeout in seconds for the next launch; while it is still 0 (never
     * saved) the cold load is skipped, so a fresh install only saves the value.
     */
    private static final String KEY_SPLASH_LOAD_TIME = "key_splash_load_time"; // 记录上次开屏加载状态
    /**
     * Callbacks for one zone id; the same interface serves both the cold and hot splash.
     */
    public interface AppOpenSplashListener {
        void onAdLoad(String adzId); // 广告请求

        void onReceiveAdSuccess(String adzId); // 广告请求成功

        void onReceiveAdFailed(String adzId, String failedMsg); //  广告请求失败

        void onShowAd(String adzId); // 广告展示
        void  onClickAd (String adzId); // 广告点击
        void onCloseAd(String adzId); // 广告关闭
    }

    /**
     * Creates the instance on the first call, checking again inside the class lock so that
     * concurrent first callers end up with one instance.
     */
    public static AppOpenAdManager getInstance() {
        if (instance == null) {
            synchronized (AppOpenAdManager.class) {
                if (instance == null) {
                    instance = new AppOpenAdManager();

                }
            }
        }
        return instance;
    }

    public void setRequest(AdRequest request) {
        mAdRequest = request;
    }

    /**
     * Public way to register a listener for a zone; same effect as setListener.
     */
    public void setDbtListener(String adzId, AppOpenSplashListener listener) {
        setListener(adzId, listener);
    }

    private void setListener(String adzId, AppOpenSplashListener listener) {
        mSplashAdzIdListenerMap.put(adzId, listener);
    }

    /**
     * Returns null for an unregistered id, which is why every callback site checks for null before
     * calling.
     */
    private AppOpenSplashListener getListener(String adzId) {
        if (mSplashAdzIdListenerMap.containsKey(adzId)) {
            return mSplashAdzIdListenerMap.get(adzId);
        }
        return null;
    }

    /**
     * The context and Handler are set before the two loads because both use them; the same
     * listener is registered for the cold and the hot zone.
     */
    public void initSplash(Context context, final AppOpenSplashListener listener) {

        mContext = context;
        mHandler = new Handler();
        loadSplash(listener);
        loadHotSplash(listener);

    }

    /**
     * Marks the cold splash as finished, so a load or timeout that completes later reports
     * nothing.
     */
    public void setrequestTimeOut() {
        if (!mSplashBack) {
            mSplashBack = true;
        }
    }

    /**
     * outTime is in seconds, e.g. 5 posts the check 5000 ms later; clearing the flag starts a new
     * race, and when the timer fires it always logs the request time but reports failure only if
     * no load outcome came first.
     */
    private void startTimeOut(int outTime) {
        DAULogger.LogDByDebug(  "setSplashTimeOut ");
        mSplashBack = false;
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                DAULogger.LogDByDebug(  "setSplashTimeOut mSplashBack : " + mSplashBack);
                HashMap<String, Object> map = new HashMap<>();
                long time = System.currentTimeMillis() - mTime;
                map.put("type", "request");
                map.put("value", time);
                BaseActivityHelper.onNewEvent("ads_admob_splash_time", map);

                if (!mSplashBack) {
                    mSplashBack = true;
                    if (getListener(mSplashConfig.adzId) != null && mSplashConfig != null) {
                        getListener(mSplashConfig.adzId).onReceiveAdFailed(mSplashConfig.adzId,
                                "splash_time_out");
                    }
                }
            }
        }, outTime * 1000);
    }

    /**
     * Returns the first comma-separated entry of the zone's id string: union type 1 takes the
     * zone's own ids, type 0 takes the first matching platform entry; e.g. "a,b" gives "a", while
     * any other type leaves "" which splits to one empty entry, so callers see an empty id and
     * skip.
     */
    private String getAppIdPid(DAUSplashConfig requestConfig) {
        String unionIdVals = "";
        String pid = "";
        if (requestConfig.adzUnionType == 1) {
            unionIdVals = requestConfig.adzUnionIdVals;
        } else if (requestConfig.adzUnionType == 0) {
            List<DAUAdPlatDistribConfig> platConfigs = requestConfig.adPlatDistribConfigs;
            for (int i = 0; i < platConfigs.size(); i++) {
                DAUAdPlatDistribConfig config = platConfigs.get(i);
                if (config == null)
                    continue;
                // Matches the platform id itself or a sub-id whose value divided by 100 equals it,
                // e.g. ADPLAT_ID * 100 + 5.
                if (config.platId == AdmobSplashAdapter.ADPLAT_ID || (config.platId / 100) == AdmobSplashAdapter.ADPLAT_ID) {
                    unionIdVals = config.adIdVals;
                    break;
                }
            }
        }

        log("getAppIdPid unionIdVals : " + unionIdVals);
        // A null id string gives "0" rather than empty, so the caller still goes on to load.
        if (unionIdVals == null) {
            return "0";
        }
        String[] strarray = unionIdVals.split(",");
        // Reached only when the string holds nothing but commas, e.g. ",,", since split drops
        // trailing empty entries.
        if (strarray.length == 0) {
            return "0";
        }
        pid = strarray[0];
        log("getAppIdPid pid : " + pid);
        return pid;
    }

    private void loadSplash(final AppOpenSplashListener listener) {
        // Timeout saved by the previous launch's loadSplash call.
        int loadTime = UserApp.getSharePrefParamIntValue(KEY_SPLASH_LOAD_TIME,0);
        log("loadSplash loadTime : " + loadTime);
        mSplashConfig = DAUAdzManager.getInstance().getSplashConfig(DAULocalConfig.ADS_TYPE_SPLASH,0);
        if (mSplashConfig == null) {
            return;
        }

        String appId = getAppIdPid(mSplashConfig);
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        // No config, no id or a reached request limit returns early, before the timeout for the
        // next launch is saved.
        if(!NumUtil.getInstance().canBaseConfigReqMaxNum(mSplashConfig)){
            return;
        }
        if (loadTime > 0) {
            setListener(mSplashConfig.adzId, listener);
            // onAdLoad is sent only for union type 1 zones.
            if (getListener(mSplashConfig.adzId) != null && mSplashConfig.adzUnionType == 1) {
                getListener(mSplashConfig.adzId).onAdLoad(mSplashConfig.adzId);
            }
            // Out-of-range stored values fall back to 5, e.g. a saved 10 becomes a 5 second
            // timeout.
            if (loadTime < 1 || loadTime > 8) {
                loadTime = 5;
            }
            startTimeOut(loadTime);
            mTime = System.currentTimeMillis();
            AppOpenAd.load(mContext, appId, mAdRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, SplashloadCallback);
            log("loadSplash AppOpenAd.load : ");
        }

        // A configured timeout of 3 is stored as 5, and any other value is truncated, e.g. 7.5 is
        // stored as 7 and used as the next launch's timeout.
        int requestTime = 5;
        if (mSplashConfig.reqOutTime != 3f) {
            requestTime = (int)mSplashConfig.reqOutTime;
        }
        UserApp.setSharePrefParamIntValue(KEY_SPLASH_LOAD_TIME,requestTime);
    }

    /**
     * Handles the cold load: a result that arrives after the timeout is logged and dropped,
     * otherwise success is reported, the flag is set, show callbacks are attached and the ad is
     * shown at once.
     */
    AppOpenAd.AppOpenAdLoadCallback SplashloadCallback =
            new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd appOpenAd) {
                    long time = System.currentTimeMillis() - mTime;
                    log("loadSplash onAppOpenAdLoaded time : " + time);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("type", "loaded");
                    map.put("value", time);
                    BaseActivityHelper.onNewEvent("ads_admob_splash_time", map);
                    // The timeout already reported failure, so the loaded ad is discarded without
                    // being shown.
                    if (mSplashBack) {
                        return;
                    }
                    if (getListener(mSplashConfig.adzId) != null) {
                        getListener(mSplashConfig.adzId).onReceiveAdSuccess(mSplashConfig.adzId);
                    }
                    mSplashBack = true;
                    log("loadSplash 开屏 成功 ");

                    log("loadSplash onAppOpenAdLoaded appOpenAd : " + appOpenAd);
                    appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            long time = System.currentTimeMillis() - mTime;
                            log("loadSplash fullScreenContentCallback adError : " + adError);

                            // A failed show is reported as a close so the caller can move on past
                            // the splash.
                            if (getListener(mSplashConfig.adzId) != null) {
                                    getListener(mSplashConfig.adzId).onCloseAd(mSplashConfig.adzId);
                            }
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("type", "showfail");
                            map.put("value", time);
                            BaseActivityHelper.onNewEvent("ads_admob_splash_time", map);

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            long time = System.currentTimeMillis() - mTime;
                            log("loadSplash fullScreenContentCallback onAdShowedFullScreenContent : ");
                            if (getListener(mSplashConfig.adzId) != null) {
                                getListener(mSplashConfig.adzId).onShowAd(mSplashConfig.adzId);
                            }

                            HashMap<String, Object> map = new HashMap<>();
                            map.put("type", "show");
                            map.put("value", time);
                            BaseActivityHelper.onNewEvent("ads_admob_splash_time", map);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            log("loadSplash fullScreenContentCallback onAdDismissedFullScreenContent : ");
                            if (getListener(mSplashConfig.adzId) != null) {
                                getListener(mSplashConfig.adzId).onCloseAd(mSplashConfig.adzId);
                            }
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            log("onAdImpression");

                        }

                        @Override
                        public void onAdClicked() {
                            // Called when ad is clicked.
                            log("loadSplash fullScreenContentCallback onAdClicked : ");
                            if (getListener(mSplashConfig.adzId) != null) {
                                getListener(mSplashConfig.adzId).onClickAd(mSplashConfig.adzId);
                            }
                        }
                    });

                    // Shown straight after loading, then the same event map is reused for the
                    // showad event.
                    showSplash(appOpenAd);
                    map.put("type", "showad");
                    map.put("value", time);
                    BaseActivityHelper.onNewEvent("ads_admob_splash_time", map);

                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Handle the error.
                    long time = System.currentTimeMillis() - mTime;
                    log("loadSplash onAppOpenAdFailedToLoad time : " + time);
                    log("loadSplash onAppOpenAdFailedToLoad loadAdError : " + loadAdError);
                    // A failure after the timeout is not reported a second time.
                    if (mSplashBack) {
                        return;
                    }
                    mSplashBack = true;
                    if (getListener(mSplashConfig.adzId) != null) {
                        getListener(mSplashConfig.adzId).onReceiveAdFailed(mSplashConfig.adzId, "onAppOpenAdLoaded \u8bf7\u6c42\u5f00\u5c4f\u5931\u8d25");
                    }
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("type", "failed");
                    map.put("value", time);
                    BaseActivityHelper.onNewEvent("ads_admob_splash_time", map);

                }
            };

    /**
     * Replaces the context used by later loads and by showSplash.
     */
    public void initSartAct(Context context) {
        mContext = context;
    }

    /**
     * Only sets a flag; the context argument is not used.
     */
    public void showSplashAppOpenAd(Context context) {

        mCanShowSplash = true;

    }


    /**
     * The stored context must be an Activity or the cast fails.
     */
    private void showSplash(final AppOpenAd appOpenAd) {
        log("showSplash mCanShowSplash : " + mCanShowSplash);
        if (mContext != null) {
            appOpenAd.show((Activity) mContext);
        }
    }

    // 热开屏
    private void loadHotSplash(AppOpenSplashListener listener) {
        // The hot splash uses splash config variant 1; its listener is registered and the first
        // load is scheduled ten seconds after init.
        mHotSplashConfig = DAUAdzManager.getInstance().getSplashConfig(DAULocalConfig.ADS_TYPE_SPLASH,1);
        if(!NumUtil.getInstance().canBaseConfigReqMaxNum(mHotSplashConfig)){
            return;
        }

        if (mHotSplashConfig == null) {
            return;
        }

        setListener(mHotSplashConfig.adzId, listener);
        mHandler.postDelayed(loadAppOpenAdRunnable, 10000);
    }

    // 热开屏
    private Runnable loadAppOpenAdRunnable = new Runnable() {
        // Shared runnable; each reschedule removes pending copies first so only one hot load is
        // queued at a time.
        @Override
        public void run() {
            DAULogger.LogDByDebug(  "loadHotSplash loadAppOpenAdRunnable run");
            loadAppOpenAd();
        }
    };

    /**
     * Notifies onAdLoad, restarts mTime and loads with the hot zone's id; an empty id returns
     * without scheduling any retry.
     */
    private void loadAppOpenAd() {
        log("loadHotSplash loadAppOpenAd  ");
        if (getListener(mHotSplashConfig.adzId) != null) {
            getListener(mHotSplashConfig.adzId).onAdLoad(mHotSplashConfig.adzId);
        }
        mTime = System.currentTimeMillis();

        String appId = getAppIdPid(mHotSplashConfig);
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        AppOpenAd.load(mContext, appId, mAdRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);

    }

    /**
     * On success the ad is cached with the hot show callbacks attached and its load time recorded
     * for the four-hour check.
     */
    AppOpenAd.AppOpenAdLoadCallback loadCallback =
            new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd appOpenAd) {
                    long time = System.currentTimeMillis() - mTime;
                    log("loadHotSplash onAppOpenAdLoaded time : " + time);
                    log("loadHotSplash onAppOpenAdLoaded appOpenAd : " + appOpenAd);
                    mAppOpenAd = appOpenAd;
                    mAppOpenAd.setFullScreenContentCallback(fullScreenContentCallback);

                    if (getListener(mHotSplashConfig.adzId) != null) {
                        getListener(mHotSplashConfig.adzId).onReceiveAdSuccess(mHotSplashConfig.adzId);
                    }
                    mHotSplashLoadedTime = System.currentTimeMillis();
                    log("loadHotSplash \u70ed\u5f00\u5c4f \u7f13\u5b58 mHotSplashLoadedTime : " + mHotSplashLoadedTime);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Handle the error.
                    long time = System.currentTimeMillis() - mTime;
                    log("loadHotSplash onAppOpenAdFailedToLoad time : " + time);
                    log("loadHotSplash onAppOpenAdFailedToLoad loadAdError : " + loadAdError);

                    if (getListener(mHotSplashConfig.adzId) != null) {
                        getListener(mHotSplashConfig.adzId).onReceiveAdFailed(mHotSplashConfig.adzId, "onAppOpenAdLoaded \u8bf7\u6c42\u70ed\u5f00\u5c4f\u5931\u8d25");
                    }
                    // Retries after a minute only when nothing is cached; an older ad that is
                    // still cached stays and no retry is queued.
                    if (mAppOpenAd == null) {
                        mHandler.removeCallbacks(loadAppOpenAdRunnable);
                        mHandler.postDelayed(loadAppOpenAdRunnable, 60 * 1000);
                    }
                }
            };


    /**
     * Show callbacks for hot-splash ads, reported under the hot zone id.
     */
    FullScreenContentCallback fullScreenContentCallback =
            new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d(TAG, "fullScreenContentCallback onAdShowedFullScreenContent : ");
                    if (getListener(mHotSplashConfig.adzId) != null) {
                        getListener(mHotSplashConfig.adzId).onShowAd(mHotSplashConfig.adzId);
                    }
                    
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d(TAG, "fullScreenContentCallback adError : " + adError);
                    // A failed show is reported as a close, as for the cold splash.
                    if (getListener(mHotSplashConfig.adzId) != null) {
                        getListener(mHotSplashConfig.adzId).onCloseAd(mHotSplashConfig.adzId);
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d(TAG, "fullScreenContentCallback onAdDismissedFullScreenContent : ");

                    if (getListener(mHotSplashConfig.adzId) != null) {
                        getListener(mHotSplashConfig.adzId).onCloseAd(mHotSplashConfig.adzId);
                    }

                    // Dismissal starts an immediate reload, so a fresh ad is cached for the next
                    // show request.
                    mHandler.removeCallbacks(loadAppOpenAdRunnable);
                    mHandler.postDelayed(loadAppOpenAdRunnable, 0);
                }

                @Override
                public void onAdClicked() {
                    // Called when ad is clicked.
                    Log.d(TAG, "fullScreenContentCallback onAdClicked : ");
                    if (getListener(mHotSplashConfig.adzId) != null) {
                        getListener(mHotSplashConfig.adzId).onClickAd(mHotSplashConfig.adzId);
                    }
                }
            };

    /**
     * Example: loaded at T and asked at T plus five hours, the elapsed time exceeds four hours, so
     * failure is reported and a reload starts at once without showing the cached ad; within the
     * window the cached ad is shown, or failure is reported if none is cached.
     */
    public void showHotSplashAppOpenAd(Context context) {
        log("showHotSplashAppOpenAd System.currentTimeMillis() : " + System.currentTimeMillis());
        log("showHotSplashAppOpenAd mHotSplashLoadedTime : " + mHotSplashLoadedTime);
        if (mHotSplashConfig == null) {
            return;
        }
        long time = System.currentTimeMillis() - mHotSplashLoadedTime;
        if (time > FOUR_HOUR_TIME) {
            // 超时
            if (getListener(mHotSplashConfig.adzId) != null) {
                getListener(mHotSplashConfig.adzId).onReceiveAdFailed(mHotSplashConfig.adzId, "\u8d85\u65f6\u5c55\u793a\u70ed\u5f00\u5c4f\u5931\u8d25");
            }
            mHandler.removeCallbacks(loadAppOpenAdRunnable);
            mHandler.postDelayed(loadAppOpenAdRunnable, 0);
        } else {
            Log.d(TAG, "showHotSplashAppOpenAd mAppOpenAd : " + mAppOpenAd);

            if (mAppOpenAd != null) {
                // The context must be an Activity for the cast.
                mAppOpenAd.show((Activity) context);
                // Cleared so the same ad is never shown twice; the next one comes from the reload
                // after dismissal.
                mAppOpenAd = null;
            } else {
                if (getListener(mHotSplashConfig.adzId) != null) {
                    getListener(mHotSplashConfig.adzId).onReceiveAdFailed(mHotSplashConfig.adzId, "\u8bf7\u6c42\u5c55\u793a\u70ed\u5f00\u5c4f\u5931\u8d25");
                }
            }
        }

    }

    /**
     * Prefixes TAG and writes through the debug logger.
     */
    private void log(String str) {
        DAULogger.LogDByDebug(  TAG + str);
    }
}
