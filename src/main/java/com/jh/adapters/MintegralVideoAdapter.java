/*
 * Loads and shows a Mintegral rewarded video for the DAU video adapter contract. startRequestAd
 * checks the device and config, then moves to the UI thread, where the Mintegral SDK is
 * initialized if needed before loadVideo runs. loadVideo either reports an ad that is already
 * cached or starts a load. Load, show, click, completion and close events come back through the
 * RewardVideoListener field and are passed on to the base class notify methods. One
 * MBRewardVideoHandler is shared by request, show and isLoaded until onFinishClearCache drops it.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.utils.DAULogger;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

public class MintegralVideoAdapter extends DAUVideoAdapter {
    /**
     * Created on the first loadVideo and reused after that; it is null before any request and
     * after onFinishClearCache.
     */
    private MBRewardVideoHandler mMTGRewardVideoHandler = null;

    public MintegralVideoAdapter(Context ctx, DAUVideoConfig adzConfig,
                                 DAUAdPlatDistribConfig adPlatConfig,
                                 DAUVideoCoreListener listener) {
        super(ctx, adzConfig, adPlatConfig, listener);
    }

    public static final int ADPLAT_ID = 661;
    /**
     * Static, so all instances share it; log overwrites it with the configured platId on every
     * call.
     */
    private static String TAG = ADPLAT_ID + "------Mintegral Video ";

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // VERSION_CODES.M is API level 23, so devices below Android 6.0 get no request and the
        // method returns false.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            DAULogger.LogDByDebug(" MTG 6.0 以下不再请求广告 ");
            return false;
        }
        // adIdVals must hold appid, appkey and unitid, separated by commas. String.split drops
        // trailing empty entries, so "a,b," gives length 2 and is rejected.
        String[] resids = adPlatConfig.adIdVals.split(",");
        if (resids.length < 3) {
            return false;
        }
        String appid = resids[0];
        String appkey = resids[1];
        String unitid = resids[2];
        log(" unitid: " + unitid);
        // ctx is cast to Activity here and below, so the adapter expects an Activity context.
        if (TextUtils.isEmpty(unitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // This runs after startRequestAd has already returned true, so the host learns the
                // real outcome only from notifyRequestAdSuccess or notifyRequestAdFail.
                try {
                    if (MintegralManager.getInstance().isInit()) {
                        loadVideo(unitid);
                    } else {
                        // If the SDK is not yet initialized, loading waits for the init callback
                        // and continues only from onInitSucceed.
                        MintegralManager.getInstance().initSDK(ctx, appid, appkey, new MintegralManager.onInitListener() {
                            @Override
                            public void onInitSucceed() {
                                loadVideo(unitid);
                            }
                        });
                    }
                } catch (Exception e) {
                    // An exception from init or load is printed and swallowed, so this path
                    // reports no failure to the host.
                    e.printStackTrace();
                }
            }
        });

        return true;
    }

    private void loadVideo(String unitid) {
        // The handler is built once and keeps the unit id of that first call; later calls reuse it
        // until onFinishClearCache clears it.
        if (mMTGRewardVideoHandler == null) {
            mMTGRewardVideoHandler = new MBRewardVideoHandler(ctx, "", unitid);
            mMTGRewardVideoHandler.setRewardVideoListener(mRewardVideoListener);
        }
        // A cached ad is reported as a success at once, with no new load. Otherwise load() runs
        // and the result arrives in onVideoLoadSuccess or onVideoLoadFail.
        if (mMTGRewardVideoHandler.isReady()) {
            log("广告已经缓存，可以直接播放");
            notifyRequestAdSuccess();
        } else {
            log("广告已经没有缓存，重新load");
            mMTGRewardVideoHandler.load();
        }
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread, because the handler may have been
                // cleared or emptied since the call. If the ad is not ready, the show is dropped
                // and no error is reported.
                if (mMTGRewardVideoHandler == null || !mMTGRewardVideoHandler.isReady()) {
                    return;
                }
                mMTGRewardVideoHandler.show();
            }
        });

    }

    @Override
    public boolean isLoaded() {
        if (mMTGRewardVideoHandler != null
                && mMTGRewardVideoHandler.isReady()) {
            return true;
        }
        return false;
    }


    RewardVideoListener mRewardVideoListener = new RewardVideoListener() {


        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            log("onLoadSuccess");
        }



        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            // A load success counts only if isReady agrees; otherwise it becomes a failure so the
            // host can request again.
            log("onVideoLoadSuccess:" + mBridgeIds.getUnitId());
            if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail("虽然返回成功，实际失败，重新请求");
            }
        }



        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onVideoLoadFail errorMsg = " + errorMsg);
            notifyRequestAdFail("errorMsg = " + errorMsg);
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onShowFail");
            // After a show failure the host still gets a start and then a close, so its show cycle
            // ends as it would after a normal close.
            notifyShowAdError(0, errorMsg);
            notifyVideoStarted();
            notifyCloseVideoAd();
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("onAdShow");
            notifyVideoStarted();
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdClose");
            notifyCloseVideoAd();
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log("onEndcardShow");
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            log("onVideoAdClicked");
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log("onVideoComplete");
            // Reaching the end of the video marks completion and also grants the reward.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

    };


    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mMTGRewardVideoHandler != null) {
            // The listener is detached before the handler is dropped, so the discarded handler
            // keeps no reference to this adapter's listener.
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        this.finish();
    }

    private void log(String msg) {
        // Rebuilt from adPlatConfig.platId on each call, so the prefix follows the configured
        // platform id rather than ADPLAT_ID.
        TAG = adPlatConfig.platId + "------Mintegral Video ";
        DAULogger.LogDByDebug(TAG + msg);
    }


}
