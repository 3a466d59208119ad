/*
 * Runs one ad platform's feed native ads. startLoadNative checks a request interval and a
 * request-count limit, starts the platform request and arms a timeout. The platform's asynchronous
 * success or failure callbacks then become state changes, counters, reports and listener calls.
 * mNativeState is shared by the load step, the delayed callbacks and the timeout runnable, and
 * only the first of them to find it at STATE_REQUEST acts. Subclasses implement startRequestAd and
 * report back through notifyRequestAdSuccess or notifyRequestAdFail. startShowAd later builds a
 * view and fills it with the content kept from success.
 */
package com.jh.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.feednative.FeedNativeAdsView;
import com.jh.listenser.DAUFeedNativeCoreListener;
import com.jh.utils.DAULogger;
import com.jh.utils.NumUtil;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.SharedPreferencesUtil;

import java.util.HashMap;

public abstract class DAUFeedNativeAdapter extends DAUAdsAdapter {

    private static final String KEY_FAILED_LOAD_TIME = "key_failed_load_native_time";


    public static int STATE_START = 0;
    public static int STATE_SUCCESS = 1;
    public static int STATE_FAIL = 2;
    public static int STATE_REQUEST = 3;
    /**
     * Moves from START to REQUEST when a request starts, then to SUCCESS or FAIL through a
     * callback or the timeout; notifyCloseAd puts it back to START.
     */
    protected int mNativeState = STATE_START;

    /**
     * Wall-clock millis when the last request started; it stays 0 until the first request, which
     * makes getFirstRequestDelayTime return 0, and the callbacks use it to measure their 500 ms
     * window.
     */
    private long mFirstRequestTime;
    /**
     * Set by a successful load and cleared by the first show, so reportShowAd runs at most once
     * per load.
     */
    private boolean canReportShow = false;
    protected double mReqNative = 0; // 请求间隔（秒），为0不限制
    /**
     * Once stopLoad sets this, every later startLoadNative fails at once.
     */
    private boolean mStopLoad = false;
    protected DAUFeedNativeCoreListener coreListener;
    private HashMap<String, Object> content = null; // 广告数据
    public FeedNativeAdsView adsView;
    private int showLocation = 0;
    private Handler mHandler;

    public DAUFeedNativeAdapter(Context ctx, DAUNativeConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig,
                                DAUFeedNativeCoreListener coreListener) {
        this.ctx = ctx;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = coreListener;
        // A Handler built without a Looper binds to the constructing thread's looper, so the
        // delayed callbacks and the timeout run on that thread.
        mHandler = new Handler();
        mStopLoad = false;
        // A nonzero getDelayReqTime from the subclass takes precedence; otherwise a positive
        // reqInter is used, and if neither applies mReqNative stays 0 and no interval is enforced.
        if (getDelayReqTime() != 0) {
            mReqNative = getDelayReqTime();
            DAULogger.LogDByDebug("1 mReqNative : " + mReqNative);
        } else {
            if (adPlatConfig.reqInter > 0) {
                mReqNative = adPlatConfig.reqInter;
            }
        }
    }

    /**
     * 重设配置。
     */
    public void reSetConfig(DAUNativeConfig adzConfig,
                            DAUAdPlatDistribConfig adPlatConfig) {
        // mReqNative is not recomputed here, so the interval chosen in the constructor stays in
        // force.
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
    }

    @Override
    public int getAdPlatId() {
        return this.adPlatConfig.platId;
    }

    /**
     * 平台优先级与百分比的组合排序值
     */
    @Override
    public double getAdPriorityPercent() {
        // Example: priority 2, percent 0.3, platId 105 gives 2.3 × 100 + 105 / 1e6 = 230.000105;
        // the platId fraction breaks ties between platforms with equal priority and percent.
        return (adPlatConfig.priority + adPlatConfig.percent) * 100
                + adPlatConfig.platId * 1.0 / 1000000.0;
    }

    /**
     * 平台优先级
     */
    @Override
    public int getAdPriority() {
        return adPlatConfig.priority;
    }

    /**
     * 平台填充百分比
     */
    @Override
    public double getAdPercent() {
        return adPlatConfig.percent;
    }

    /**
     * 获取设置组ID
     */
    @Override
    public int getAdGroupId() {
        return adPlatConfig.groupId;
    }

    public void startShowAd() {
        DAULogger.LogDByDebug("DAUFeedNativeAdapter startShowAd");
        // A new view is built on each call with the current showLocation, so setLocation must come
        // first; the content saved at load success is then added to it.
        adsView = new FeedNativeAdsView(ctx, showLocation);
        setContentView(content);
    }

    public  void setLocation(int location) {
        showLocation = location;
    }

    protected void setContentView(HashMap<String, Object> content) {
        this.content = content;
        // Content can arrive before any view exists; it is kept and added when startShowAd runs.
        if (content != null && adsView != null) {
            adsView.addNativeView(content);
        }
    }

    public void removeFeedNativeAds() {
        // Only clears the view and content when content exists, but the cache clear and
        // notifyCloseAd always run, which resets the state to START.
        if (content != null) {
            if (adsView != null) {
                adsView.removeFeedNativeView();
            }
            adsView = null;
            content = null;
        }
        onFinishClearCache();
        notifyCloseAd();
    }

    public void setFeedNativeVisible(int vis) {
        // Needs adsView created by startShowAd and not yet removed.
        adsView.setFeedNativeAdsVisible(vis);
        if (coreListener != null) {
            coreListener.onNativeAdVisible(this, vis);
        }

    }

    /**
     * 开始加载Feed原生广告
     */

    public boolean handle(int location) {
        // location is not used and the result is always false; the outcome is read later through
        // the state getters or the listener.
        startLoadNative();
        return false;
    }

    /**
     * Feed原生广告开始加载操作
     */
    public void startLoadNative() {
        mNativeState = STATE_START;
        if (mStopLoad) {
            mNativeState = STATE_FAIL;
            return;
        }

        // Example: mReqNative 30 gives 30000 ms; if the last request began 10 s ago, 20000 ms
        // remain and the attempt fails without a request. With mReqNative 0 only the count check
        // applies.
        if (!(mReqNative > 0 && getFirstRequestDelayTime((long) (mReqNative * 1000)) > 0)) {
            if (canRequstAd()) {
                // The timestamp is taken before the request so that both the interval and the 500
                // ms callback window count from here; the timeout is armed before startRequestAd
                // and withdrawn if that call returns false.
                mFirstRequestTime = System.currentTimeMillis();
                mNativeState = STATE_REQUEST;
                mHandler.postDelayed(TimeDownRunnable, getReqOutTime());
                if (startRequestAd()) {
                    if (isCacheRequest()) {
                        reportRequestAd();
                    }
                    //设置原生请求num
                    setNumCount(0);
                } else {
                    mHandler.removeCallbacks(TimeDownRunnable);
                    mNativeState = STATE_FAIL;
                }
            } else {
                mNativeState = STATE_FAIL;
            }
        } else {
            mNativeState = STATE_FAIL;
        }
    }

    // 判断是否可以请求广告即请求次数判定
    private boolean canRequstAd() {
        return NumUtil.getInstance().canReqMaxNum(
                adPlatConfig, 1);
    }

    /**
     * 设置请求num
     * type: 0/请求 1/成功 2/展示 3/点击
     */
    private void setNumCount(int type) {

        // Shows (type 2) are always counted per platform, other types only when the platform's
        // timesLimit is set and not "0,0,0,0". Example: platId 105 showing gives key "3_105_2",
        // which getShowNumPercent reads.
        if (type == 2 || (adPlatConfig.timesLimit != null && !TextUtils.equals(adPlatConfig.timesLimit, "0,0,0,0"))) {
            NumUtil.getInstance().setNumCount("3_" + adPlatConfig.platId + "_" + type);
        }
        if (adzConfig.timesLimit != null && !TextUtils.equals(adzConfig.timesLimit, "0,0,0,0")) {
            NumUtil.getInstance().setNumCount("3_" + adzConfig.adzId + "_all_" + type);
        }

    }

    /**
     * 获取展示概率（平台展示次数/平台的概率）
     */
    public Double getShowNumPercent() {
        DAULogger.LogDByDebug("adPlatConfig.percent : " + adPlatConfig.percent);
        // Example: 6 recorded shows with percent 0.3 gives 20.0.
        return NumUtil.getInstance().getNumCount("3_" + adPlatConfig.platId + "_2") / adPlatConfig.percent;
    }

    /**
     * 返回广告距离上一次广告请求的时间
     *
     * @param reqInter 请求间隔ms
     * @return 第一次请求返回0，距离上次请求时长不足reqInter 返回剩余刷新时间ms
     */
    protected long getFirstRequestDelayTime(long reqInter) {
        long firstRequestTime = mFirstRequestTime;
        // When isFailedReload is true, the interval counts from the persisted failure time instead
        // of the last request.
        if (isFailedReload()) {
            firstRequestTime = getLastFailedTime();
        }
        long currentTime = System.currentTimeMillis();
        if (firstRequestTime != 0) {
            // Example: base 100000, interval 30000, now 120000 gives dis -10000, so 10000 ms are
            // returned; once now passes base + interval the result is 0.
            long dis = currentTime - (firstRequestTime + reqInter);
            if (dis <= 0) {
                DAULogger.LogDByDebug("getFirstRequestDelayTime 间隔请求 ");
                return firstRequestTime + reqInter - currentTime;
            }
        } else {
            return 0;

        }
        return 0;
    }

    public boolean isFailedReload() {
        return false;
    }

    private long getLastFailedTime() {
        // Stored as whole seconds under one static key, so a failure on any adapter moves the
        // reference time for every adapter whose isFailedReload is true.
        int failedTime = SharedPreferencesUtil.getInstance().getInt(UserApp.curApp(), KEY_FAILED_LOAD_TIME, 0);
        DAULogger.LogDByDebug("getLastFailedTime failedTime : " + failedTime);
        return failedTime * 1000l;

    }

    private void setLoadFail() {
        DAULogger.LogDByDebug("setLoadFail  adapter: " + this);
        // Seconds rather than millis so the timestamp fits the int preference; getLastFailedTime
        // multiplies it back by 1000.
        long timestamp = System.currentTimeMillis() / 1000;
        SharedPreferencesUtil.getInstance().setInt(UserApp.curApp(), KEY_FAILED_LOAD_TIME, (int) timestamp);
        mNativeState = STATE_FAIL;
    }


    public abstract boolean isLoaded();


    public void onPause() {
    }


    public void onResume() {
    }


    public void onShowDelay() {
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    public void finish() {
        // With the listener nulled, later callbacks still change state but notify no one.
        onFinishClearCache();
        coreListener = null;
    }

    public abstract void onFinishClearCache();

    /**
     * 提供第三方获取，回调失败
     *
     * @param error 失败原因
     */
    public void notifyRequestAdFail(final String error) {
        // 请求后不足500ms的回调延迟500ms处理
        long delay = 0;
        // Example: a callback 200 ms after the request is posted with a 500 ms delay; one after
        // 800 ms is posted with no delay. Either way it runs on the handler thread.
        long diff = System.currentTimeMillis() - mFirstRequestTime;
        if (diff < 500) {
            delay = 500;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayFail(error);
            }
        }, delay);

    }

    /**
     * 延迟处理请求失败回调
     *
     * @param error 失败原因
     */
    private void delayFail(String error) {
        // Drops the callback if the timeout or an earlier callback already moved the state off
        // REQUEST.
        if (mNativeState != STATE_REQUEST) {
            DAULogger.LogD(getClass().getSimpleName() + "native notifyRequestAdFail \u5df2\u89e6\u53d1\u8fc7\u56de\u8c03\uff0c\u4e0d\u91cd\u590d\u63a5\u6536");
            return;
        }
        mNativeState = STATE_FAIL;
        mHandler.removeCallbacks(TimeDownRunnable);
        DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdFail:" + error);
        if (coreListener != null) {
            coreListener.onReceiveNativeAdFailed(this, error);
        }
        //设置原生请求间隔时间
        setLoadFail();
    }

    public long getDelayReqTime() {
        return 0;
    }

    public void notifyRequestAdSuccess() {
        notifyRequestAdSuccess(null);
    }

    /**
     * 提供第三方获取，回调成功
     */
    public void notifyRequestAdSuccess(final HashMap<String, Object> content) {
        // 请求后不足500ms的回调延迟500ms处理
        long delay = 0;
        long diff = System.currentTimeMillis() - mFirstRequestTime;
        if (diff < 500) {
            delay = 500;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delaySuccess(content);
            }
        }, delay);

    }

    private void delaySuccess(HashMap<String, Object> content) {
        if (mNativeState != STATE_REQUEST) {
            DAULogger.LogD(getClass().getSimpleName() + "native notifyRequestAdSuccess \u5df2\u89e6\u53d1\u8fc7\u56de\u8c03\uff0c\u4e0d\u91cd\u590d\u63a5\u6536");
            return;
        }
        mNativeState = STATE_SUCCESS;
        mHandler.removeCallbacks(TimeDownRunnable);
        DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdSuccess");
        // Kept so startShowAd can render it later; the no-argument variant stores null.
        this.content = content;
        if (coreListener != null) {
            coreListener.onReceiveNativeAdSuccess(this, content);
        }
        if (isCacheRequest()) {
            reportRequestAdScucess();
        }
        canReportShow = true;
        setNumCount(1);
    }

    /**
     * 记录原生广告展示失败信息
     */
    public void notifyShowAdError(int code, String msg) {
        reportShowAdError(code, msg);
    }

    /**
     * 提供第三方获取，展示成功
     */
    public void notifyShowAd() {
        DAULogger.LogD(getClass().getSimpleName() + " notifyShowAd");
        // The show counter rises on every call, but the report and the listener fire only once per
        // successful load.
        setNumCount(2);
        if (!canReportShow) {
            return;
        }
        canReportShow = false;
        reportShowAd();
        if (coreListener != null) {
            coreListener.onShowNativeAd(this);
        }
    }

    /**
     * 提供第三方获取，点击成功
     */
    public void notifyClickAd() {
        DAULogger.LogD(getClass().getSimpleName() + " notifyClickAd");
        // Clicks are reported and counted on every call, with no once-per-load guard.
        reportClickAd();
        if (coreListener != null) {
            coreListener.onClickNativeAd(this);
        }
        //设置原生点击num
        setNumCount(3);
    }

    /**
     * 提供第三方获取，关闭成功
     */
    public void notifyCloseAd() {
        mNativeState = STATE_START;
        DAULogger.LogD(getClass().getSimpleName() + " notifyCloseAd");
        if (coreListener != null) {
            coreListener.onNativeAdClose(this);
        }
    }

    public void stopLoad() {
        mStopLoad = true;
        // Removes every pending post, including the timeout and any delayed success or failure
        // callback.
        mHandler.removeCallbacksAndMessages(null);
    }

    public abstract boolean startRequestAd();


    /**
     * Fires getReqOutTime after the request starts; if still requesting, it marks FAIL and reports
     * a timeout, without calling the listener or persisting a failure time.
     */
    private Runnable TimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            DAULogger.LogDByDebug("TimeDownRunnable run native : " + adPlatConfig.platId);
            if (mNativeState == STATE_REQUEST) {
                mNativeState = STATE_FAIL;
                reportTimeOutFail();
            } else {
                DAULogger.LogD(getClass().getSimpleName() + "native notifyRequestAdFail \u5df2\u89e6\u53d1\u8fc7\u56de\u8c03\uff0c\u4e0d\u91cd\u590d\u63a5\u6536");
            }
        }
    };

    public boolean getStateRequest() {
        // True only while a request is started and no callback or timeout has yet answered it.
        return (mNativeState == STATE_REQUEST) ? true : false;
    }

    public boolean getStateSuccess() {
        return (mNativeState == STATE_SUCCESS) ? true : false;
    }
}
