/*
 * Loads and shows a rewarded fullscreen video through the Inneractive SDK for the DAU video
 * framework. startRequestAd reads "appId,pid" from adPlatConfig.adIdVals and initializes the SDK
 * if needed, retrying itself 10 s later. Once the SDK is up, it builds a fresh ad spot with a
 * fullscreen unit controller and requests an ad, and requestListener sets mVideoLoaded and reports
 * success or failure. startShowAd attaches eventsListener and contentListener to the selected
 * controller and shows it on ctx, which the code casts to Activity. Impression, click, completion,
 * reward and close events go to the base class notify methods.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveMediationName;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.utils.DAULogger;
import com.weltaria.common.UserApp;

public class FyberVideoAdapter extends DAUVideoAdapter {
    public final static int ADPLAT_ID = 678;
    /**
     * Spot of the latest request. It is replaced on every request that reaches the SDK and
     * destroyed on clear; requestListener ignores results from any other spot.
     */
    private InneractiveAdSpot mRewardedSpot;
    /**
     * Value returned by isLoaded. It is true only from a successful request of the current spot
     * until its impression, dismissal, display error or the next startRequestAd.
     */
    private boolean mVideoLoaded = false;

    @Override
    public boolean startRequestAd() {
        log(" startRequestAd 广告开始");
        // Cleared first, so isLoaded reports false while a new request runs and also when this
        // call returns false below.
        mVideoLoaded = false;
        // Expects at least two comma-separated parts, e.g. "abc,123" gives appId "abc" and pid
        // "123"; extra parts are ignored and fewer than two return false.
        String[] idValue = adPlatConfig.adIdVals.split(",");
        if (idValue.length >= 2) {
            String appId = idValue[0];
            String pid = idValue[1];
            log("pid : "+pid);
            // The cast requires ctx to be an Activity; a finishing Activity refuses the request.
            if (TextUtils.isEmpty(appId) || pid == null || ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            // On this path the SDK is only initialized with the application context and true is
            // returned without a request. The posted Runnable calls startRequestAd again after
            // 10*1000 = 10000 ms and repeats this branch while wasInitialized stays false. new
            // Handler() binds to the calling thread's Looper, so that thread needs one.
            if (!InneractiveAdManager.wasInitialized()) {
                InneractiveAdManager.initialize(UserApp.curApp(), appId);
                log(" initialize 初始化");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startRequestAd();
                    }
                }, 10*1000);

                return true;
            }
            log("start request");
            // The old spot is destroyed before the field points to a new one; any late result from
            // it fails the identity check in requestListener.
            if (mRewardedSpot != null) {
                mRewardedSpot.destroy();
            }

            mRewardedSpot = InneractiveAdSpotManager.get().createSpot();
            mRewardedSpot.setMediationName(InneractiveMediationName.OTHER);
            // startShowAd later fetches this controller through getSelectedUnitController and
            // casts it back to InneractiveFullscreenUnitController.
            InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
            mRewardedSpot.addUnitController(controller);

            InneractiveAdRequest request = new InneractiveAdRequest(pid);

            // The listener is attached before requestAd so it is in place for whatever result the
            // request produces.
            mRewardedSpot.setRequestListener(requestListener);
            mRewardedSpot.requestAd(request);
            log("return true");
            return true;
        }
        return false;
    }

    @Override
    public void startShowAd() {
        log("showAd");
        Log.d("IAMediationSampleApp", "IAInterstitialForAdmob - showInterstitial");
        // Showing needs a spot that reports isReady; otherwise only a log line is written and no
        // notify method is called.
        if (mRewardedSpot != null && mRewardedSpot.isReady()) {
            InneractiveFullscreenUnitController controller = (InneractiveFullscreenUnitController) mRewardedSpot.getSelectedUnitController();
            controller.setEventsListener(eventsListener);
            // A new video content controller is added on each show; it carries contentListener,
            // which reports completion and reward.
            InneractiveFullscreenVideoContentController videoController = new InneractiveFullscreenVideoContentController();
            videoController.setEventsListener(contentListener);
            controller.addContentController(videoController);
            controller.show((Activity) ctx);
        } else {
            log("The video ad is not ready yet.");
        }
    }

    @Override
    public boolean isLoaded() {
        return mVideoLoaded;
    }

    @Override
    public void onResume() {
        log("onResume");
    }

    @Override
    public void onPause() {
        log("onPause");
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (mRewardedSpot != null){
            mRewardedSpot.destroy();
            mRewardedSpot = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    /**
     * 控制台显示Log
     */
    private void log(String message) {
        message = adPlatConfig.platId + "------Fyber Video " + message;
        DAULogger.LogDByDebug(message);

    }

    /**
     * Progress ticks are ignored. onCompleted is the only place in this class that rewards: it
     * reports completion and then a reward with an empty string. A player error is reported as a
     * close.
     */
    private VideoContentListener contentListener = new VideoContentListener() {
        @Override
        public void onProgress(int i, int i1) {

        }

        @Override
        public void onCompleted() {
            log( "onCompleted");
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onPlayerError() {
            log("onPlayerError");
            notifyCloseVideoAd();
        }

    };

    /**
     * Forwards display events for the shown spot. An impression, a dismissal and a display error
     * each clear mVideoLoaded, so the same ad is not reported as loaded again.
     */
    private InneractiveFullscreenAdEventsListener eventsListener = new InneractiveFullscreenAdEventsListener() {
        @Override
        public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
            log( "onAdDismissed");
            mVideoLoaded = false;
            notifyCloseVideoAd();
        }

        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
            log( "onAdImpression");
            mVideoLoaded = false;
            notifyVideoStarted();

            Log.i("IAInterstitialForAdmob", "onAdImpression");
        }

        @Override
        public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
            log( "onAdClicked");
            notifyClickAd();

            Log.i("IAInterstitialForAdmob", "onAdClicked");
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdWillOpenExternalApp");
        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
            log("onAdEnteredErrorState");
            notifyCloseVideoAd();
            mVideoLoaded = false;
        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdWillCloseInternalBrowser");
        }
    };

    /**
     * Results of requestAd; only the success path checks that the reporting spot is the current
     * mRewardedSpot.
     */
    private InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
            if (inneractiveAdSpot != mRewardedSpot) {
                return;
            }
            log("onInneractiveSuccessfulAdRequest");
            mVideoLoaded = true;
            notifyRequestAdSuccess();
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
            log("onInneractiveFailedAdRequest:"+inneractiveErrorCode);
            // Connection errors, timeouts and no-fill get fixed messages; any other code is
            // reported with its string form after " error：".
            if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_ERROR) {
                notifyRequestAdFail("网络错误");
                notifyRequestAdFail(" net error 网络错误");
            } else if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                 notifyRequestAdFail("请求超时");
            } else if (inneractiveErrorCode == InneractiveErrorCode.NO_FILL) {
                notifyRequestAdFail(" InneractiveErrorCode.NO_FILL");
            }else {
                notifyRequestAdFail( " error："+ inneractiveErrorCode);
            }
        }
    };

    /**
     * All state comes from the base class; fields above start empty until startRequestAd runs.
     */
    public FyberVideoAdapter(Context ctx, DAUVideoConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUVideoCoreListener listener) {
        super(ctx, adzConfig, adPlatConfig, listener);

    }

}
