/*
 * Base class for interstitial ad adapters. It runs one load cycle at a time through mState: START,
 * then REQUEST, then SUCCESS or FAIL. A request only starts if loading has not been stopped, the
 * minimum interval has passed and NumUtil's request cap allows it. Once a request starts,
 * whichever comes first (the subclass's success or failure callback, or the timeout runnable)
 * settles the cycle, and later results are dropped. Show, click and close notifications report
 * statistics, update NumUtil counters and forward to the core listener, while a show also
 * registers a close callback with AdsCloseUtil.
 */
package com.jh.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.AdsCloseUtil;
import com.jh.utils.DAULogger;
import com.jh.utils.NumUtil;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.SharedPreferencesUtil;

/**
 * 描述：插屏广告的基类
 */
public abstract class DAUInterstitialAdapter extends DAUAdsAdapter {

    protected DAUInterstitialCoreListener coreListener;
    /**
     * Set true only by a successful load and cleared by the first show after it, so each loaded ad
     * reports at most one show.
     */
    private boolean canReportShow = false; //是否可以进行onshow统计
    /**
     * Show time in whole seconds, used to work out how long the ad stayed open; 0 means no close
     * report is pending.
     */
    private long intersShowTime = 0; //广告展示的时间戳，单位s
    /**
     * One constant key, so every interstitial adapter instance reads and writes the same stored
     * failure time.
     */
    private static final String KEY_FAILED_LOAD_TIME = "key_failed_load_inter_time";

    /**
     * Millisecond timestamp of the latest request that got past all the gates in startloadInter;
     * it stays 0 until the first such request.
     */
    private long mFirstRequestTime;

    /**
     * Created in the constructor, so the timeout and the delayed result runnables all run on the
     * looper of the thread that built the adapter.
     */
    private Handler mHandler;

    /**
     * Minimum gap between requests, in seconds; 0 turns off interval gating in startloadInter.
     */
    protected double mReqInter = 0;

    /**
     * Set by stopLoad; the constructor is the only other place that writes it.
     */
    private boolean mStopLoad = false; //是否停止加载

    //请求超时后，若仍在请求中则判定失败
    private Runnable TimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            DAULogger.LogDByDebug("TimeDownRunnable run inter : " + adPlatConfig.platId);
            if (mState != STATE_REQUEST) {
                DAULogger.LogD(getClass().getSimpleName() + "inter notifyRequestAdFail 已触发过回调，不重复接收");
                return;
            }
            // The state changes before the timeout is reported, so a success or failure callback
            // that arrives later finds a state other than REQUEST and is ignored.
            mState = STATE_FAIL;
            reportTimeOutFail();
        }
    };

    public DAUInterstitialAdapter(Context ctx, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener coreListener) {
        super();

        this.ctx = ctx;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = coreListener;
        mHandler = new Handler();
        mStopLoad = false;
        // A nonzero subclass getDelayReqTime() takes precedence; otherwise a positive reqInter is
        // used. For example, the default hook of 0 with reqInter 30 gives mReqInter = 30.
        if (getDelayReqTime() != 0) {
            mReqInter = getDelayReqTime();
        } else if (adPlatConfig.reqInter > 0){
            mReqInter = adPlatConfig.reqInter;
        }

    }

    /**
     * Only swaps the configs; mReqInter keeps the value computed in the constructor.
     */
    public void reSetConfig(DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig) {
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
    }

    /**
     * 获取平台ID
     *
     * @return
     */
    @Override
    public int getAdPlatId() {
        return adPlatConfig.platId;
    }

    /**
     * 获取平台ID的优先级和百分比之和
     *
     * @return
     */
    @Override
    public double getAdPriorityPercent() {
        // Sort key with (priority + percent) scaled by 100 and platId added as a tiny tie-breaker.
        // For example, priority 2, percent 0.3 and platId 105 give 230 + 0.000105.
        return (adPlatConfig.priority + adPlatConfig.percent) * 100 + adPlatConfig.platId / 1000000.0;
    }

    @Override
    public int getAdPriority() {
        return adPlatConfig.priority;
    }

    @Override
    public double getAdPercent() {
        return adPlatConfig.percent;
    }

    @Override
    public int getAdGroupId() {
        return adPlatConfig.groupId;
    }


    /*-------------------------------开始相关，开始请求广告---------------------------------------*/

    public double getCountDown() {
        double countTime = ((DAUInterstitialConfig) adzConfig).countDown;
        // A negative countDown falls back to 5, while zero and positive values are returned
        // unchanged.
        if (countTime < 0) {
            countTime = 5;
        }
        return countTime;
    }

    @Override
    public boolean handle(int index) {
        // Always returns false whether or not a request started; the outcome is delivered through
        // the notify callbacks.
        startloadInter();
        return false;
    }

    /**
     * 开始加载广告
     */
    public void startloadInter() {
        mState = STATE_START;

        // The gates run in order (stop flag, interval, request cap), and any of them ends the
        // cycle in FAIL without calling the listener.
        if (mStopLoad) {
            mState = STATE_FAIL;
            return;
        }

        if (mReqInter > 0) {
            // The interval goes in as milliseconds. For example, with mReqInter 30 and the last
            // request 10 s ago, 20000 ms remain, so this attempt fails.
            if (getFirstRequestDelayTime((long) (mReqInter * 1000)) > 0) {
                mState = STATE_FAIL;
                return;
            }
        }

        if (!canRequstAd()) {
            mState = STATE_FAIL;
            return;
        }

        // The timestamp is set before the request so that the interval gate and the 500 ms result
        // delay both measure from this point.
        mFirstRequestTime = System.currentTimeMillis();
        mState = STATE_REQUEST;
        //请求广告最大时间超时
        mHandler.postDelayed(TimeDownRunnable, getReqOutTime());
        // The timeout is posted before starting the request so it can be removed if startRequestAd
        // returns false. That path ends in FAIL with no listener callback.
        if (startRequestAd()) {
            // The request statistic is reported only when isCacheRequest() holds; the request
            // counter (type 0) is updated either way.
            if (isCacheRequest()) {
                reportRequestAd();
            }
            setNumCount(0);
        } else {
            mHandler.removeCallbacks(TimeDownRunnable);
            mState = STATE_FAIL;
        }
    }

    private boolean canRequstAd() {
        return NumUtil.getInstance().canReqMaxNum(adPlatConfig, DAULocalConfig.ADS_TYPE_INTERS);
    }


    private void setNumCount(int type) {
//        0 request ， 1 success ， 2 show ，3 点击
        if (type == 2 || (adPlatConfig.timesLimit != null && !TextUtils.equals(adPlatConfig.timesLimit, "0,0,0,0"))) {
            NumUtil.getInstance().setNumCount("1_" + adPlatConfig.platId + "_" + type);
        }
        if (adzConfig.timesLimit != null && !TextUtils.equals(adzConfig.timesLimit, "0,0,0,0")) {
            NumUtil.getInstance().setNumCount("1_" + adzConfig.adzId + "_all_" + type);
        }
    }

    @Override
    public Double getShowNumPercent() {
        DAULogger.LogDByDebug("adPlatConfig.percent : " + adPlatConfig.percent);
        // Divides the stored show count for this platform by its percent share.
        return NumUtil.getInstance().getNumCount("1_" + adPlatConfig.platId + "_" + 2) / adPlatConfig.percent;
    }

    /**
     * Returns the milliseconds left before the next request is allowed, or 0 if it is allowed now.
     * The base time is the last request start, or the stored failure time when isFailedReload() is
     * true. For example, base 100000, interval 30000 and now 110000 give 20000.
     */
    protected long getFirstRequestDelayTime(long maxRequstTime) {
        long requsetTime = mFirstRequestTime;
        if (isFailedReload()) {
            requsetTime = getLastFailedTime();
        }
        long currentTime = System.currentTimeMillis();
        if (requsetTime == 0) {
            return 0;
        }
        long nexrRequestTime = requsetTime + maxRequstTime;

        if (nexrRequestTime < currentTime) {
            return 0;
        }
        DAULogger.LogDByDebug("getFirstRequestDelayTime 间隔请求 ");
        return nexrRequestTime - currentTime;

    }

    private long getLastFailedTime() {

        // Stored in seconds and converted back to milliseconds; the default of 0 means no recorded
        // failure, so there is no wait.
        int failedTime = SharedPreferencesUtil.getInstance().getInt(UserApp.curApp(), KEY_FAILED_LOAD_TIME, 0);
        DAULogger.LogDByDebug("getLastFailedTime failedTime : " + failedTime);
        return failedTime * 1000L;
    }

    private void setLoadFail(String str) {
        DAULogger.LogDByDebug("setLoadFail  adapter: " + this);
        // Saves the current time in whole seconds, narrowed to int, under the shared key. This is
        // the value that getLastFailedTime reads back.
        long currentTime = System.currentTimeMillis();
        currentTime = currentTime / 1000;
        SharedPreferencesUtil.getInstance().setInt(UserApp.curApp(), KEY_FAILED_LOAD_TIME, (int) currentTime);
        mState = STATE_FAIL;
    }

    /**
     * 延迟刷新时间
     *
     * @return
     */
    public long getDelayReqTime() {
        // Default 0 makes the constructor fall back to adPlatConfig.reqInter.
        return 0;
    }

    /**
     * 是否是失败后重新加载
     *
     * @return
     */
    public boolean isFailedReload() {
        // Default false makes the interval run from the last request start rather than from the
        // last stored failure.
        return false;
    }

    /**
     * 调用产品代码，请求广告
     *
     * @return
     */
    public abstract boolean startRequestAd();

    /**
     * 释放
     */
    @Override
    public void finish() {
        // Once the listener is cleared, later callbacks still update state and statistics but
        // reach no listener.
        onFinishClearCache();
        coreListener = null;
    }


    /*-------------------------------广告返回结果回调---------------------------------------*/

    @Override
    public void notifyRequestAdFail(final String errMsg) {
        long delayTime = 0;
        long currentTime = System.currentTimeMillis();
        // A result arriving within 500 ms of the request start is handled 500 ms later; a later
        // result is handled on the next handler pass. For example, a failure at 200 ms is
        // processed at about 700 ms.
        if (currentTime - mFirstRequestTime < 500) {
            delayTime = 500;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayFail(errMsg);
            }
        }, delayTime);
    }

    private void delayFail(String errMsg) {
        // Only the first of success, failure or timeout that finds the state at REQUEST is acted
        // on.
        if (mState != STATE_REQUEST) {
            DAULogger.LogD(getClass().getSimpleName() + "inter notifyRequestAdFail 已触发过回调，不重复接收");
            return;
        }
        mState = STATE_FAIL;
        mHandler.removeCallbacks(TimeDownRunnable);
        DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdFail:" + errMsg);
        reportRequestAdFail(errMsg);
        if (coreListener != null) {
            coreListener.onReceiveAdFailed(this, errMsg);
        }
        // Records the failure time last, after the listener has been told, so that a failed-reload
        // adapter measures its interval from this failure.
        setLoadFail("fail");
    }

    @Override
    public void notifyRequestAdSuccess() {
        long delayTime = 0;
        long currentTime = System.currentTimeMillis();
        if (currentTime - mFirstRequestTime < 500) {
            delayTime = 500;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delaySuccess();
            }
        }, delayTime);
    }

    private void delaySuccess() {
        if (mState != STATE_REQUEST) {
            DAULogger.LogD(getClass().getSimpleName() + "inter notifyRequestAdSuccess 已触发过回调，不重复接收");
            return;
        }
        mState = STATE_SUCCESS;
        mHandler.removeCallbacks(TimeDownRunnable);
        DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdSuccess");
        if (coreListener != null) {
            coreListener.onReceiveAdSuccess(this);
        }
        // As with the request, the success statistic is reported only for cache requests, but the
        // listener and the counter are always updated.
        if (isCacheRequest()) {
            reportRequestAdScucess();
        }
        // Allows exactly one show report for this loaded ad.
        canReportShow = true;
        setNumCount(1);
    }

    @Override
    public void notifyShowAd() {
        DAULogger.LogD(getClass().getSimpleName() + " notifyShowAd");
        // The show counter goes up even when the show report below is skipped.
        setNumCount(2);
        if (canReportShow == false) {
            return;
        }
        canReportShow = false;
        intersShowTime = System.currentTimeMillis() / 1000;
        reportShowAd();

        if (coreListener != null) {
            coreListener.onShowAd(this);
        }

        //插屏与主页轮播互斥
        if (((DAUInterstitialConfig) adzConfig).homeinters == 0) { //普通插屏
            AdsCloseUtil.getInstance().closeRunInter(ctx, new AdsCloseUtil.CloseAdsCallback() {
                @Override
                public void onAdsClose() {
                    closeAd();
                }
            });
        } else if (((DAUInterstitialConfig) adzConfig).homeinters == 1) { //主页轮播插屏
            AdsCloseUtil.getInstance().closeRunInter2(ctx, new AdsCloseUtil.CloseAdsCallback() {
                @Override
                public void onAdsClose() {
                    closeAd();
                }
            });
        }


    }

    @Override
    public void notifyShowAdError(int errCode, String errMsg) {
        reportShowAdError(errCode, errMsg);
    }

    @Override
    public void notifyClickAd() {
        DAULogger.LogD(getClass().getSimpleName() + " notifyClickAd");
        reportClickAd();
        if (coreListener != null) {
            coreListener.onClickAd(this);
        }
        setNumCount(3);
    }

    private void closeAd() {
        // Duration in seconds since the show. For example, a show at 1000 and a close at 1012
        // report 12, and resetting intersShowTime to 0 keeps a second close from being reported
        // again.
        int closeTime = (int) (System.currentTimeMillis() / 1000 - intersShowTime);
        DAULogger.LogD(getClass().getSimpleName() + " closeTime : " + closeTime);
        DAULogger.LogD(getClass().getSimpleName() + " intersShowTime : " + intersShowTime);
        if (intersShowTime != 0 && closeTime >= 0) {
            intersShowTime = 0;
            reportIntersClose(closeTime);
        }
        // Returning to START allows the adapter to start a new load cycle.
        mState = STATE_START;
        DAULogger.LogD(getClass().getSimpleName() + " notifyCloseAd");
        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }
    }

    public void notifyCloseAd() {
        //双插，在这里处理
        if (((DAUInterstitialConfig) adzConfig).homeinters == 0) { //普通插屏
            if(AdsCloseUtil.getInstance().isHasInterClose()) {
                return;
            }else{
                AdsCloseUtil.getInstance().setHasInterClose(true);
            }
        }

        if (((DAUInterstitialConfig) adzConfig).homeinters == 1) { //主页轮播插屏
            if(AdsCloseUtil.getInstance().isHasHomeInterClose()) {
                return;
            }else{
                AdsCloseUtil.getInstance().setHasHomeInterClose(true);
            }
        }

        // The same close handling as closeAd: report the duration once, reset to START and notify
        // the listener.
        int closeTime = (int) (System.currentTimeMillis() / 1000 - intersShowTime);
        DAULogger.LogD(getClass().getSimpleName() + " closeTime : " + closeTime);
        DAULogger.LogD(getClass().getSimpleName() + " intersShowTime : " + intersShowTime);
        if (intersShowTime != 0 && closeTime >= 0) {
            intersShowTime = 0;
            reportIntersClose(closeTime);
        }
        mState = STATE_START;
        DAULogger.LogD(getClass().getSimpleName() + " notifyCloseAd");
        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }
    }


    /*-------------------------------对外提供的方法---------------------------------------*/

    /**
     * 返回广告是否加载失败
     *
     * @return
     */
    public boolean isLoadFaile() {
        // True only in FAIL; START, REQUEST and SUCCESS all return false.
        return (mState == STATE_FAIL);
    }

    /**
     * 是否加载
     *
     * @return
     */
    @Override
    public abstract boolean isLoaded();

    public boolean reLoadByConfigChang() {
        // Default false; subclasses may override it.
        return false;
    }


    /*-------------------------------生命周期相关函数---------------------------------------*/

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onShowDelay() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 对外暴露广告展示方法
     */
    @Override
    public abstract void startShowAd();


    /**
     * 对外暴露清除缓存API
     */
    public abstract void onFinishClearCache();


    @Override
    public void stopLoad() {
        // Removes every pending runnable on this handler, including the timeout and any delayed
        // result already posted, and blocks all later startloadInter calls.
        mStopLoad = true;
        mHandler.removeCallbacksAndMessages(null);
    }
}
