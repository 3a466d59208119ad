/*
 * Loads and shows a Mintegral interstitial through one MBNewInterstitialHandler per adapter.
 * startRequestAd checks the config, then on the UI thread waits for MintegralManager init if
 * needed before loadVideo creates the handler and either reports an ad that is already ready or
 * starts a load. videoListener turns handler callbacks into base-class notifications. isShow is
 * set on show and cleared on close, and it blocks a second show call while an ad is on screen.
 * onFinishClearCache drops the handler, so the next request builds a new one.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 * MTG平台 插屏广告
 */
public class MintegralInterstitialAdapter extends DAUInterstitialAdapter {

    public final static int ADPLAT_ID = 804;

    private static String TAG = ADPLAT_ID + "------Mintegral New Inters ";

    /**
     * True from onAdShow until onAdClose; onShowFail leaves it unchanged.
     */
    private boolean isShow = false;

    private MBNewInterstitialHandler interHandler = null;

    /**
     * 插屏广告视频广告监听
     */
    private NewInterstitialListener videoListener = new NewInterstitialListener(){

        /**
         * 广告被点击调用
         */
        @Override
        public void onAdClicked(MBridgeIds adInfo) {
            log( " onAdClicked 点击广告" + adInfo );
            notifyClickAd();
        }

        /**
         * 广告加载成功调用
         */
        @Override
        public void onLoadCampaignSuccess(MBridgeIds adInfo) {
            log("onLoadCampaignSuccess:" + adInfo);
        }

        /**
         * 广告资源加载成功所有资源回调
         */
        @Override
        public void onResourceLoadSuccess(MBridgeIds adInfo) {
            log("onResourceLoadSuccess 请求成功" + adInfo);
            // Resource success counts only if the handler still exists and reports ready;
            // otherwise it is passed on as a request failure.
            if (interHandler != null && interHandler.isReady()){
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail("虽然返回成功，实际失败");
            }
        }

        /**
         * 广告资源加载失败调用
         * @param errorCode 错误码
         */
        @Override
        public void onResourceLoadFail(MBridgeIds adInfo ,String errorCode) {
            log("id: "+ adInfo + "onResourceLoadFail 请求失败 errorCode :" + errorCode);
            notifyRequestAdFail(errorCode);
        }

        @Override
        public void onShowFail(MBridgeIds adInfo, String s) {
            log( "id: "+ adInfo + " onShowFail 展示失败" + s);
            // After a failed show the handler is dropped, so the next loadVideo builds a new one;
            // notifyCloseAd follows the error, so listeners also get a close for this attempt.
            if (interHandler != null) {
                interHandler = null;
            }
            notifyShowAdError(0,s);
            notifyCloseAd();
        }

        /**
         * 广告开始展示调用
         */
        @Override
        public void onAdShow(MBridgeIds adInfo) {
            log("id: "+ adInfo + " onAdShow 展示广告");
            notifyShowAd();
            isShow = true;
        }

        /**
         * 广告关闭时调用
         */
        @Override
        public void onAdClose(MBridgeIds adInfo ,RewardInfo rewardInfo) {
            log( " onAdClose 广播广告 " + adInfo );
            notifyCloseAd();
            isShow = false;
        }

        /**
         * 视频播放完成调用
         */
        @Override
        public void onVideoComplete(MBridgeIds adInfo) {
            log( " onVideoComplete 视频播放完成" + adInfo);
        }

        @Override
        public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log(" ==onAdCloseWithNIReward==  MBridgeIds :"+ mBridgeIds);

        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log( " ==onEndcardShow==" + mBridgeIds);
        }
    };

    public MintegralInterstitialAdapter(Context ctx,DAUInterstitialConfig config ,
                                        DAUAdPlatDistribConfig adPlatConfig,DAUInterstitialCoreListener listener){
        super(ctx,config,adPlatConfig,listener);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            DAULogger.LogDByDebug(" MTG 6.0 以下不再请求广告 ");
            return false;
        }

        final String adIds = adPlatConfig.adIdVals;
        String[] ids = adIds.split(",");
        // Uses the same field layout as the banner: at least three comma-separated fields. Here
        // only an empty unitid is rejected, not an empty appid.
        if (ids.length < 3){
            return false;
        }
        final String appid = ids[0];
        final String appkey = ids[1];
        final String unitid = ids[2];

        log( " unitid: " + unitid);
        if (TextUtils.isEmpty(unitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MintegralManager.getInstance().isInit()) {
                    loadVideo(unitid);
                }else {
                    MintegralManager.getInstance().initSDK(ctx, appid, appkey, new MintegralManager.onInitListener(){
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
        // The handler and its listener are created once and reused across requests until
        // onFinishClearCache or onShowFail clears them.
        if (interHandler == null) {
            interHandler = new MBNewInterstitialHandler(ctx, "", unitid);
            interHandler.setInterstitialVideoListener(videoListener);
        }

        // A handler that already holds a loaded ad reports success at once without loading again.
        if (interHandler.isReady()) {
            log( " loadVideo isReady ");
            notifyRequestAdSuccess();
        }else {
            log("loadVideo noReady");
            //加载广告
            interHandler.load();
        }
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()){
            return;
        }

        // A show call while an ad is on screen is ignored.
        if (isShow) {
            return;
        }

        Runnable startShowRun = new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread, because onShowFail or
                // onFinishClearCache may have cleared the handler before this runs.
                if (interHandler != null && interHandler.isReady()) {
                    interHandler.show();
                }
            }
        };
        ((Activity) ctx).runOnUiThread(startShowRun);
    }

    @Override
    public boolean isLoaded() {
        return interHandler != null && interHandler.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Detaching the listener from the handler stops callbacks from the old handler reaching
        // this adapter.
        if (interHandler != null) {
            interHandler.setInterstitialVideoListener(null);
            interHandler = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    /**
     * Rebuilds the static TAG from this instance's platId before each message.
     */
    private void log(String msg){
        TAG = adPlatConfig.platId + "------Mintegral New Inters ";
        DAULogger.LogDByDebug(TAG + msg);
    }
}
