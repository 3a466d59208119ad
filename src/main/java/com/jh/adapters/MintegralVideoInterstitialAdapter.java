/*
 * Loads and shows a Mintegral interstitial video for the DAU interstitial contract. startRequestAd
 * checks the device and config, then moves to the UI thread, where it initializes the SDK if
 * needed and calls loadVideo. loadVideo reuses one MBInterstitialVideoHandler and either reports a
 * cached ad or starts a load. The InterstitialVideoListener field passes load, show, click and
 * close events to the base class. It also keeps the isShow flag that stops a second show while one
 * is on screen. onFinishClearCache detaches and drops the handler.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MintegralVideoInterstitialAdapter extends DAUVideoIntersAdapter {

    public MintegralVideoInterstitialAdapter(Context ctx, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener listener) {
        super(ctx, adzConfig, adPlatConfig, listener);
    }

    public static final int ADPLAT_ID = 661;
    /**
     * Static and shared by all instances; log replaces it with the configured platId before each
     * message.
     */
    private static String TAG = ADPLAT_ID + "------Mintegral Video Inters ";
    private MBInterstitialVideoHandler videoHandler = null;
    /**
     * Set true in onAdShow and false in onAdClose; while it is true, startShowAd does nothing.
     */
    private boolean isShow = false;

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // Devices below API level 23 (Android 6.0) are refused, and the method returns false.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            DAULogger.LogDByDebug(" MTG 6.0 以下不再请求广告 ");
            return false;
        }
        // Needs three comma-separated values: appid, appkey and unitid. Because split drops
        // trailing empty entries, "a,b," yields two values and the request is refused.
        String[] resids = adPlatConfig.adIdVals.split(",");
        if (resids.length < 3) {
            return false;
        }
        String appid = resids[0];
        String appkey = resids[1];
        String unitid = resids[2];
        log(" unitid: " + unitid);
        if (TextUtils.isEmpty(unitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // startRequestAd has already returned true by the time this runs on the UI thread,
                // so success or failure reaches the host only through later notify calls.
                if (MintegralManager.getInstance().isInit()) {
                    loadVideo(unitid);
                } else {
                    MintegralManager.getInstance().initSDK(ctx, appid, appkey, new MintegralManager.onInitListener() {
                        @Override
                        public void onInitSucceed() {
                            loadVideo(unitid);
                        }
                    });
                }
            }
        });

        return true;
    }

    private void loadVideo(String unitid) {
        // Built on the first load with that call's unit id and reused until onFinishClearCache
        // nulls it.
        if (videoHandler == null) {
            videoHandler = new MBInterstitialVideoHandler(ctx, "", unitid);
            videoHandler.setInterstitialVideoListener(videoListener);
        }
        // If an ad is already cached, success is reported without loading. Otherwise load()
        // starts, and onVideoLoadSuccess or onVideoLoadFail reports the result.
        if (videoHandler.isReady()) {
            log("广告已经缓存，可以直接播放");
            notifyRequestAdSuccess();
        } else {
            log("广告已经没有缓存，重新load");
            videoHandler.load();
        }

    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // A call made while an ad is on screen is ignored, so one display cannot be stacked on
        // another.
        if(isShow){
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread; an unready or cleared handler means
                // the show is skipped without notifying the host.
                if (videoHandler == null || !videoHandler.isReady()) {
                    return;
                }
                videoHandler.show();
            }
        });
    }

    @Override
    public boolean isLoaded() {
        if (videoHandler != null && videoHandler.isReady()) {
            return true;
        }
        return false;
    }

    private InterstitialVideoListener videoListener = new InterstitialVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            log("onLoadSuccess:" + mBridgeIds.getUnitId());
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            log("onVideoLoadSuccess:" + mBridgeIds.getUnitId());
            // A success callback is reported as a failure unless isReady confirms the cached ad,
            // which lets the host request again.
            if (videoHandler != null && videoHandler.isReady()) {
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail("虽然返回成功，实际失败，重新请求");
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String msg) {
            log("onVideoLoadFail:" + msg);
            notifyRequestAdFail(msg);
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("onAdShow");
            notifyShowAd();
            // isShow is set only after the host has been notified of the show.
            isShow = true;
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo info) {
            // The completion flag from RewardInfo is logged only; every close clears isShow so a
            // later startShowAd can proceed.
            log("onAdClose:" + info.isCompleteView());
            notifyCloseAd();
            isShow = false;
        }

        @Override
        public void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo info) {
            // Only logged; no reward is forwarded for an interstitial video.
            log("onAdCloseWithIVReward  b :" + info.isCompleteView() + " i : " + mBridgeIds.getUnitId());
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onShowFail:" + errorMsg);
            // A failed show is reported as an error followed by a close; isShow was never set, so
            // it stays false.
            notifyShowAdError(0, errorMsg);
            notifyCloseAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            log("onVideoAdClicked:" + mBridgeIds.getUnitId());
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            // Completion is logged only; this adapter grants no reward for it.
            log("onVideoComplete:" + mBridgeIds.getUnitId());
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log("onEndcardShow:" + mBridgeIds.getUnitId());
        }

    };

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Writes the caller's stack trace to the log, showing which path cleared the adapter.
        Log.d(TAG, Log.getStackTraceString(new Throwable()));
        if (videoHandler != null) {
            // The listener is cleared before the handler is dropped, so the next loadVideo builds
            // a fresh handler.
            videoHandler.setInterstitialVideoListener(null);
            videoHandler = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        this.finish();
    }

    private void log(String msg) {
        // The tag prefix comes from the configured platId, not from ADPLAT_ID.
        TAG = adPlatConfig.platId + "------Mintegral Video Inters ";
        DAULogger.LogDByDebug(TAG + msg);
    }


}
