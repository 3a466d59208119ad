/*
 * Loads and shows a Tapjoy video interstitial for the ad framework. startRequestAd reads the app
 * key and placement id from the platform config and makes sure the SDK is initialized through
 * TapjoyManager. loadAd then builds and requests the placement on the UI thread. A shared
 * canRequestVideo flag in TapjoyManager is cleared before each request and set again by the
 * placement listener, and loadAd refuses to request while it is cleared. Placement and video
 * callbacks become the base adapter's notify calls, and isShow stops startShowAd from showing
 * again while an ad is on screen.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

public class TapjoyVideoInterstitialAdapter extends DAUVideoIntersAdapter {
    // Tapjoy 平台的id
    public final static int ADPLAT_ID = 698;
    private String mPid; // placement id, set in startRequestAd()
    /**
     * Starts with the static ADPLAT_ID, then startRequestAd rebuilds it from the configured platId
     * so log lines carry the configured id.
     */
    private String TAG = ADPLAT_ID + "------Tapjoy Video Inters ";
    private boolean isShow = false;

    private TJPlacement pInterstitial = null;

    public TapjoyVideoInterstitialAdapter(Context ctx, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener adListener) {
        super(ctx, adzConfig, adPlatConfig, adListener);
    }

    @Override
    public boolean startRequestAd() {
        TAG = adPlatConfig.platId + "------Tapjoy Video Inters ";
        log("广告开始");
        // adIdVals holds "appKey,placementId": for "k1,p7", appKey is "k1" and mPid is "p7"; a
        // value with no comma splits to one element and the request is refused, and any fields
        // after the second are ignored.
        String[] idsSp = adPlatConfig.adIdVals.split(",");
        if (idsSp.length < 2) return false;

        String appKey = idsSp[0];
        mPid = idsSp[1];
        // ctx is cast to Activity here and in every UI-thread post below, so the adapter relies on
        // being built with an Activity context.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(mPid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // When the SDK is already initialized, loading starts at once; otherwise it starts from
        // the connect-success callback, and a connect failure is reported as a request failure.
        if(TapjoyManager.getInstance().isInit()){
            loadAd();
        }else{
            TapjoyManager.getInstance().initSDK(ctx, appKey, new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    loadAd();
                }

                @Override
                public void onConnectFailure() {
                    notifyRequestAdFail("初始化失败");
                }
            });
        }
        // true only means the request was started; the load result arrives later through
        // notifyRequestAdSuccess or notifyRequestAdFail.
        return true;
    }

    private void loadAd() {
        if(!TapjoyManager.getInstance().isCanRequestVideo()){
            log("loadAd if");
            notifyRequestAdFail("can not request video interstitial");
            return;
        }
        log("loadAd else");
        // Cleared before the UI-thread post, so a second loadAd call in between is refused;
        // onRequestFailure, onContentReady and onRequestSuccess with no content set it back to
        // true.
        TapjoyManager.getInstance().setCanRequestVideo(false);
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is passed to Tapjoy before the placement is created, because the
                // placement is built from this activity's UI thread.
                Tapjoy.setActivity((Activity) ctx);
                pInterstitial = Tapjoy.getPlacement(mPid, tjPlacementListener);
                pInterstitial.setMediationName("dbt");
                pInterstitial.setVideoListener(new TJPlacementVideoListener() {
                    @Override
                    public void onVideoStart(TJPlacement placement) {
                        log("onVideoStart 广告开始");
                    }

                    @Override
                    public void onVideoError(TJPlacement placement, String s) {
                        log("onVideoError---s 播放出错:" + s);
                        // A playback error is reported as a close, so the framework ends the show
                        // cycle instead of waiting for a dismiss.
                        notifyCloseAd();
                    }

                    @Override
                    public void onVideoComplete(TJPlacement placement) {
                        log("onVideoComplete 播放完成");
                    }
                });
                if (Tapjoy.isConnected()) {
                    log("isConnected---1");
                    // Content is requested only once the SDK reports it is connected.
                    pInterstitial.requestContent();
                } else {
                    log("Tapjoy SDK must finish connecting before requesting content.");
                }
            }
        });
    }

    private TJPlacementListener tjPlacementListener = new TJPlacementListener() {

        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            log("onRequestSuccess");
            // A successful request does not mean an ad is ready; success is reported from
            // onContentReady, and the no-content case only sets the request flag back.
            if (!tjPlacement.isContentAvailable()) {
                log("no content available");
                TapjoyManager.getInstance().setCanRequestVideo(true);
            }
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            TapjoyManager.getInstance().setCanRequestVideo(true);
            log("onRequestFailure");
            notifyRequestAdFail(tjError.message);
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            TapjoyManager.getInstance().setCanRequestVideo(true);
            log("onContentReady");
            // pInterstitial can be null here if onFinishClearCache ran while the request was in
            // flight, and that case is reported as a failure.
            if (pInterstitial != null) {
                log("onContentReady 请求成功");
                notifyRequestAdSuccess();
            } else {
                log("notifyRequestAdFail 虽然返回成功，实际失败，重新请求");
                notifyRequestAdFail("虽然返回成功，实际失败，重新请求");
            }
        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            log("onContentShow 展示广告");
            notifyShowAd();
            // Set once the ad is displayed and cleared in onContentDismiss, so startShowAd ignores
            // repeat calls in between.
            isShow = true;
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            log("onContentDismiss 关闭广告");
            notifyCloseAd();
            isShow = false;
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
            log("onPurchaseRequest");
        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
            log("onRewardRequest");
        }

        @Override
        public void onClick(TJPlacement tjPlacement) {
            log("onClick 点击广告");
            notifyClickAd();
        }
    };

    @Override
    public void startShowAd() {
        log(" startShowAd 准备开始广告");
        log("isContentAvailable:" + (pInterstitial != null && pInterstitial.isContentAvailable()));
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        if (isShow) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread because the placement may have been
                // cleared or used after startShowAd was called.
                if (pInterstitial != null && pInterstitial.isContentReady()) {
                    pInterstitial.showContent();
                }
            }
        });

    }

    @Override
    public boolean isLoaded() {
        return pInterstitial != null && pInterstitial.isContentReady();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Logs the current call stack at debug level, showing which caller triggered the cache
        // clear.
        Log.d(TAG, Log.getStackTraceString(new Throwable()));
        if (pInterstitial != null) {
            // The video listener is detached before the reference is dropped, so video callbacks
            // from the old placement stop reaching this adapter.
            pInterstitial.setVideoListener(null);
            pInterstitial = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 请求超时");
        // A timeout is handled by the inherited finish().
        finish();
    }

    private void log(String msg) {
        DAULogger.LogDByDebug(TAG + msg);
    }
}
