/*
 * Drives one video ad platform through a load cycle. startloadVideo runs a chain of guards, marks
 * the adapter as requesting, arms a timeout on mHandler and asks the subclass to start its network
 * request through startRequestAd. The subclass reports back through notifyRequestAdSuccess or
 * notifyRequestAdFail, and both are handled on the same Handler. They are accepted only while
 * mState is still STATE_REQUEST, so whichever of success, failure or timeout is handled first
 * decides the outcome. Show, click, reward, completion and close events go to coreListener and are
 * counted through NumUtil, and a close resets the state and starts the next load.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.utils.AdsCloseUtil;
import com.jh.utils.DAULogger;
import com.jh.utils.NumUtil;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.SharedPreferencesUtil;

public abstract class DAUVideoAdapter extends DAUAdsAdapter {
    /**
     * Preference key holding the last load failure time in whole seconds; it is a single constant,
     * so every video adapter instance reads and writes the same stored value.
     */
    private static final String KEY_FAILED_LOAD_TIME = "key_failed_load_video_time";

    private long mFirstRequestTime;
    private int mFailTime = 0;
    /**
     * Upper bound on mFailTime that startloadVideo checks; for example, with a limit of 3 the
     * fourth recorded failure blocks further loads. The large default stays when the platform
     * config gives no positive limit.
     */
    private double mMaxReqFailTimes = 9999999;
    protected DAUVideoCoreListener coreListener;
    /**
     * Minimum spacing between requests in seconds, since startloadVideo multiplies it by 1000;
     * zero turns the spacing check off.
     */
    protected double mReqInter = 0;
    private boolean mStopLoad = false;
    private Handler mHandler;

    public DAUVideoAdapter(Context context, DAUVideoConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUVideoCoreListener coreListener) {
        this.ctx = context;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = coreListener;
        // The no-argument Handler binds to the Looper of the thread that builds the adapter, so
        // that thread must have one; the timeout and every held success or failure runnable share
        // this Handler.
        mHandler = new Handler();
        if (adPlatConfig.maxReqFailTimes > 0) {
            mMaxReqFailTimes = adPlatConfig.maxReqFailTimes;
        }

        // A subclass override of getDelayReqTime takes precedence over the platform's reqInter;
        // the config value is used only when the override returns 0, and only if it is positive.
        if (getDelayReqTime() != 0) {
            mReqInter = getDelayReqTime();
        } else if (adPlatConfig.reqInter > 0) {
            mReqInter = adPlatConfig.reqInter;
        }
        mStopLoad = false;

    }

    public void reSetConfig(DAUVideoConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig) {
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
    }

    @Override
    public int getAdPlatId() {
        return adPlatConfig.platId;
    }

    @Override
    public double getAdPriorityPercent() {
        // Puts priority and percent into the integer part and the platform id into the sixth
        // decimal place. For example, priority 1, percent 0.5 and platId 123 give 150.000123, so
        // equal priority and percent still order by id.
        return (adPlatConfig.priority + adPlatConfig.percent) * 100.00 + adPlatConfig.platId / (1e6);
    }

    @Override
    public boolean handle(int loadNums) {
        // Loading is asynchronous, so this always returns false and the outcome arrives later
        // through the notify methods.
        startloadVideo();
        return false;
    }

    /**
     * 开始加载视频
     */
    public void startloadVideo() {
        // The guards below run in order, and each leaves mState at STATE_FAIL without sending a
        // request; ctx must be an Activity, because it is cast without a check.
        mState = DAUAdsAdapter.STATE_START;
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            mState = DAUAdsAdapter.STATE_FAIL;
            return;
        }

        // The comparison is strict, so a load still goes ahead when mFailTime equals the limit.
        if (mFailTime > mMaxReqFailTimes) {
            mState = DAUAdsAdapter.STATE_FAIL;
            return;
        }

        if (mStopLoad) {
            mState = DAUAdsAdapter.STATE_FAIL;
            return;
        }

        // For example, mReqInter 30 gives 30000 ms; if the reference time was 10 s ago, 20000 ms
        // remain and this load is dropped, not deferred.
        if (mReqInter > 0 && getRequestDelayTime((long) (mReqInter * 1000)) > 0) {
            mState = DAUAdsAdapter.STATE_FAIL;
            return;
        }
        if (!canReaVideo()) {
            mState = DAUAdsAdapter.STATE_FAIL;
            return;
        }
        // This is set on every request, not only the first, so the interval check and the 500 ms
        // result hold both measure from the latest request.
        mFirstRequestTime = System.currentTimeMillis();
        mState = DAUAdsAdapter.STATE_REQUEST;
        // The timeout is armed before the request starts; it is removed again if startRequestAd
        // returns false, and otherwise by whichever result handler runs first.
        mHandler.postDelayed(TimeDownRunnable, getReqOutTime());
        if (startRequestAd()) {
            if (isCacheRequest()) {
                reportRequestAd();
            }
            // Count type 0 records a request; the other call sites use 1 for a load, 2 for a
            // start, 3 for a click and 16 for a completion.
            setNumCount(0);
        } else {
            // A refusal by startRequestAd changes neither mFailTime nor the persisted failure
            // time.
            mHandler.removeCallbacks(TimeDownRunnable);
            mState = DAUAdsAdapter.STATE_FAIL;
        }
    }

    public abstract boolean startRequestAd();

    @Override
    public abstract void onResume();

    @Override
    public abstract void onPause();

    @Override
    public abstract boolean isLoaded();

    public abstract void onFinishClearCache();



    @Override
    public void notifyShowAd() {
    }

    @Override
    public void notifyShowAdError(int errCode, String errMsg) {
        reportShowAdError(errCode, errMsg);
    }

    @Override
    public abstract void startShowAd();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 负责请求的时间间隔的返回
     */
    private long getRequestDelayTime(long inter) {
        long firstteime = mFirstRequestTime;
        // When isFailedReload is true, the spacing is measured from the persisted last failure
        // instead of from the last request start.
        if (isFailedReload()) {
            firstteime = getLastFailedTime();
        }

        long currentTime = System.currentTimeMillis();
        // Zero means there is no reference time yet, either before the first request or when
        // nothing has been persisted, so there is no wait.
        if (firstteime == 0) {
            return 0;
        }
        // For example, a reference of 1000 ms, inter 5000 ms and now 3000 ms leave 3000 ms to
        // wait; at now 7000 ms the result is 0.
        long nextRequestTime = firstteime + inter;
        if (nextRequestTime < currentTime) {
            return 0;
        }
        DAULogger.LogDByDebug("getFirstRequestDelayTime 间隔请求 ");
        return nextRequestTime - currentTime;
    }

    /**
     * 返回上次失败的时间，单位：毫秒
     */
    private long getLastFailedTime() {
        int failedTime = SharedPreferencesUtil.getInstance().getInt(UserApp.curApp(), KEY_FAILED_LOAD_TIME, 0);
        DAULogger.LogDByDebug("getLastFailedTime failedTime : " + failedTime);
        // The value is stored as seconds in an int, so a long multiply converts it back to
        // milliseconds.
        return failedTime * 1000L;
    }

    /**
     * startloadVideo posts this for getReqOutTime() milliseconds; if the request is still open
     * when it runs, it records a failure and a timeout report but does not call coreListener.
     */
    private Runnable TimeDownRunnable = new Runnable() {

        @Override
        public void run() {

            DAULogger.LogDByDebug("TimeDownRunnable run video : " + adPlatConfig.platId);

            // A success or failure handled earlier has already moved mState away from
            // STATE_REQUEST.
            if (mState != DAUAdsAdapter.STATE_REQUEST) {
                DAULogger.LogD(getClass().getSimpleName() + "video time out 已触发过回调，不重复接收");
                return;
            }

            setLoadFail("time out");
            reportTimeOutFail();
        }

    };

    public int getDelayBackTime() {
        return 0;
    }

    /**
     * A subclass may override this to replace the configured request interval, in seconds; the
     * constructor reads it only once.
     */
    public long getDelayReqTime() {
        return 0;
    }

    /**
     * 是否轮播失败的广告，默认false
     */
    public boolean isFailedReload() {
        return false;
    }

    /**
     * 判断能否请求
     */
    private boolean canReaVideo() {
        // NumUtil decides the request-count limit from this platform config and the video ad type.
        return NumUtil.getInstance().canReqMaxNum(adPlatConfig, DAULocalConfig.ADS_TYPE_VIDEO);
    }

    private void setNumCount(int reqType) {
        // The per-platform key "4_<platId>_<type>" is always counted for type 2 (a start) and, for
        // other types, only when the platform has a times limit that is not all zeros. For
        // example, a start on platId 7 increments "4_7_2".
        if (reqType == 2 || !(adPlatConfig.timesLimit == null || TextUtils.equals(adPlatConfig.timesLimit, "0,0,0,0"))) {
            NumUtil.getInstance().setNumCount("4_" + adPlatConfig.platId + "_" + reqType);
        }

        // The zone-wide key "4_<adzId>_all_<type>" is counted only when the zone has a times limit
        // that is not all zeros.
        if (adzConfig.timesLimit != null && !TextUtils.equals(adzConfig.timesLimit, "0,0,0,0")) {

            NumUtil.getInstance().setNumCount("4_" + adzConfig.adzId + "_all" + "_" + reqType);
        }
    }

    @Override
    public Double getShowNumPercent() {
        DAULogger.LogDByDebug("adPlatConfig.percent : " + adPlatConfig.percent);
        // Divides the platform's type 2 count by its percent in double arithmetic, so a percent of
        // 0 gives Infinity, or NaN with no starts, instead of throwing.
        return (double) (NumUtil.getInstance().getNumCount("4_" + adPlatConfig.platId + "_2"))
                / adPlatConfig.percent;
    }

    @Override
    public void finish() {
        // The subclass clears its cached ad first; nulling coreListener afterwards makes every
        // later notify call skip the listener.
        onFinishClearCache();
        coreListener = null;
    }

    public void notifyCallbacks() {
        if (mHandler != null) {

            // Only the pending timeout is cancelled; success or failure runnables already posted
            // stay queued.
            mHandler.removeCallbacks(TimeDownRunnable);
        }
    }

    @Override
    public void notifyRequestAdFail(final String msg) {
        long mDelayTime = 0;
        // A result that arrives within 500 ms of the request start is held for a fixed 500 ms, not
        // just the remainder; for example, a failure at 200 ms is handled near 700 ms.
        if (System.currentTimeMillis() - mFirstRequestTime >= 500) {
            mDelayTime = 0;
        } else {
            mDelayTime = 500;
        }

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                delayFail(msg);
            }
        }, mDelayTime);

    }

    private void delayFail(String msg) {
        // The failure is ignored if a timeout or an earlier result has already ended this request.
        if (mState != DAUAdsAdapter.STATE_REQUEST) {
            DAULogger.LogD(getClass().getSimpleName() + "video notifyRequestVideoAdFail 已触发过回调，不重复接收");
            return;
        }

        DAULogger.LogD(getClass().getSimpleName() + " notifyRequestVideoAdFail:" + msg);
        // The timeout is cancelled, the failure is reported and recorded, and only then is the
        // listener told, so it sees mState already at STATE_FAIL.
        mHandler.removeCallbacks(TimeDownRunnable);
        reportRequestAdFail(msg);
        setLoadFail("fail");
        if (coreListener != null) {
            coreListener.onVideoAdFailedToLoad(DAUVideoAdapter.this, msg);
        }
    }

    private void setLoadFail(String reason) {
        DAULogger.LogDByDebug("setLoadFail  adapter: " + this);
        long mTime = System.currentTimeMillis() / 1000;
        // The time is stored in seconds as an int; getLastFailedTime multiplies it back to
        // milliseconds.
        SharedPreferencesUtil.getInstance().setInt(UserApp.curApp(), KEY_FAILED_LOAD_TIME, (int) mTime);
        mState = STATE_FAIL;
        // Each timeout or handled failure adds one here, and only a successful load resets the
        // count to zero.
        mFailTime++;
    }

    @Override
    public void notifyRequestAdSuccess() {
        long delayTime = 0;
        // The same fixed 500 ms hold applies as in notifyRequestAdFail.
        if (System.currentTimeMillis() - mFirstRequestTime >= 500) {
            delayTime = 0;
        } else {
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
        if (mState != DAUAdsAdapter.STATE_REQUEST) {
            DAULogger.LogD(getClass().getSimpleName() + "video notifyRequestVideoAdSuccess 已触发过回调，不重复接收");
            return;
        }

        DAULogger.LogD(getClass().getSimpleName() + " notifyRequestVideoAdSuccess");
        // A success clears the failure count, so mMaxReqFailTimes limits consecutive failures
        // only.
        mFailTime = 0;
        mState = DAUAdsAdapter.STATE_SUCCESS;
        mHandler.removeCallbacks(TimeDownRunnable);
        if (isCacheRequest()) {
            reportRequestAdScucess();
        }
        setNumCount(1);
        if (coreListener != null) {
            coreListener.onVideoAdLoaded(DAUVideoAdapter.this);
        }
    }

    public void notifyVideoStarted() {
        DAULogger.LogD(getClass().getSimpleName() + " notifyVideoStarted");
        reportShowAd();
        setNumCount(2);
        if (coreListener != null) {
            coreListener.onVideoStarted(DAUVideoAdapter.this);
        }

        // When AdsCloseUtil fires this callback, closeAd resets the state and starts the next
        // load.
        AdsCloseUtil.getInstance().closeRunVideo(ctx, new AdsCloseUtil.CloseAdsCallback() {

            @Override
            public void onAdsClose() {
                closeAd();
            }
        });
    }

    public void notifyVideoCompleted() {
        DAULogger.LogD(getClass().getSimpleName() + " notifyVideoCompleted");
        reportVideoCompletedAd();
        setNumCount(16);
        if (coreListener != null) {
            coreListener.onVideoCompleted(DAUVideoAdapter.this);
        }
    }

    /**
     * Unlike notifyCloseVideoAd, this path neither checks nor sets the AdsCloseUtil close flag.
     */
    private void closeAd() {
        DAULogger.LogD(getClass().getSimpleName() + " notifyCloseVideoAd");
        mState = DAUAdsAdapter.STATE_START;
        if (coreListener != null) {
            coreListener.onVideoAdClosed(DAUVideoAdapter.this);
        }
        // The next load is posted to the UI thread, and only while the Activity is not finishing.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    startloadVideo();

                }
            });
        }
    }

    public void notifyCloseVideoAd() {
        // While the AdsCloseUtil close flag is set this returns at once, and setting it below
        // turns any further close report into a no-op.
        if (AdsCloseUtil.getInstance().isHasVideoClose()) {
            return;
        }
        AdsCloseUtil.getInstance().setHasVideoClose(true);
        DAULogger.LogD(getClass().getSimpleName() + " notifyCloseVideoAd");
        mState = DAUAdsAdapter.STATE_START;
        if (coreListener != null) {
            coreListener.onVideoAdClosed(DAUVideoAdapter.this);
        }
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    startloadVideo();

                }
            });
        }
    }

    public void notifyVideoRewarded(String string) {
        DAULogger.LogD(getClass().getSimpleName() + " notifyVideoRewarded");
        if (coreListener != null) {
            coreListener.onVideoRewarded(DAUVideoAdapter.this, string);
        }
    }

    @Override
    public void notifyClickAd() {
        DAULogger.LogD(getClass().getSimpleName() + " notifyClickAd");
        reportClickAd();
        setNumCount(3);
        if (coreListener != null) {
            coreListener.onVideoAdClicked(DAUVideoAdapter.this);
        }
    }

    @Override
    public void stopLoad() {
        mStopLoad = true;
        // Passing null removes every pending runnable on this Handler, including the timeout and
        // any held success or failure, so nothing more is delivered for the current request.
        mHandler.removeCallbacksAndMessages(null);
    }


}
