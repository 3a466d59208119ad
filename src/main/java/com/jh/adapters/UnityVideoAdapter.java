/*
 * Wraps the Unity Ads SDK as a rewarded-video source. startRequestAd splits the configured ID
 * string into an app ID and a placement ID, initializes through UnitySingleton and starts a load.
 * The load listener reports success once per request, using the adLoaded flag. isLoaded requires
 * both that flag and the SDK's readiness check, and startShowAd shows the ad on the UI thread. The
 * show listener maps SDK show events to the base adapter's started, clicked, completed, rewarded
 * and closed notifications.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.utils.DAULogger;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

public class UnityVideoAdapter extends DAUVideoAdapter {

	/**
	 * Set by the load listener and cleared by each new request, show, cache clear and timeout; it
	 * also keeps request success from being notified twice for one load.
	 */
	private boolean adLoaded = false;
	public static final int ADPLAT_ID = 642;
	private String placementId = null;

	public UnityVideoAdapter(Context ctx, DAUVideoConfig adzConfig,
							 DAUAdPlatDistribConfig adPlatConfig, DAUVideoCoreListener listener) {
		super(ctx, adzConfig, adPlatConfig, listener);
	}

	@Override
	public boolean startRequestAd() {
		// adIdVals is read as "appId,placementId"; for "a1,p1" appId is "a1" and placementId is
		// "p1", while a string with no comma gives one element and the method returns false.
		String[] adid = adPlatConfig.adIdVals.split(",");
		if (adid != null && adid.length >= 2) {
			String appId = "";
			appId = adid[0];
			placementId = adid[1];

			UnitySingleton mUnitySingleton = UnitySingleton.getInstance();
			// The cast requires ctx to be an Activity; load is only called when initialize returns
			// true, otherwise the method falls through to false.
			if (mUnitySingleton.initialize((Activity) ctx, appId, placementId)) {
				log("广告正在请求 placementId:" + placementId);
				// Cleared before load so the load callback for this request passes the !adLoaded
				// check and reports success.
				adLoaded = false;
				UnityAds.load(placementId, mUnityLoadListener);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isLoaded() {
		log("isLoaded" + UnityAds.isReady(placementId));
		// Both must hold: a load callback arrived for the current request, and the SDK still
		// reports the placement ready.
		return adLoaded && UnityAds.isReady(placementId) ;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onFinishClearCache() {
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			adLoaded = false;
		}
	}

	@Override
	public void startShowAd() {

		log("startShowAd 展示广告");

		if (ctx != null && !((Activity) ctx).isFinishing()) {

			((Activity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					log("startShowAd:" + placementId);
					log("startShowAd isReady :" + UnityAds.isReady(placementId));
					if (UnityAds.isReady(placementId)) {
						UnityAds.show(((Activity) ctx), placementId,  mUnityShowListener);
					}
				}
			});
			// Cleared right after posting the show, before the runnable runs, so isLoaded reports
			// false until a new request loads again.
			adLoaded = false;
		}
	}

    private IUnityAdsLoadListener mUnityLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String s) {
            log("onUnityAdsAdLoaded s " + s);
            // Further load callbacks are ignored until the flag is cleared by a new request, show,
            // cache clear or timeout.
            if (!adLoaded) {
            	adLoaded = true;
				notifyRequestAdSuccess();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String string) {
            log("onUnityAdsFailedToLoad 广告 error :" + unityAdsLoadError.name());
            notifyRequestAdFail(string);
        }
    };

    private IUnityAdsShowListener mUnityShowListener = new IUnityAdsShowListener() {

        @Override
        public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String error) {
            log("onUnityAdsShowFailure error: " + error);
			// A show failure is reported as a start followed by a close, so listeners waiting on
			// the video still see it end.
			notifyVideoStarted();
			notifyCloseVideoAd();
        }

        @Override
        public void onUnityAdsShowStart(String s) {
            log("onUnityAdsShowStart:" + s);
			notifyVideoStarted();
        }

		@Override
		public void onUnityAdsShowClick(String s) {
			log("onUnityAdsShowClick:" + s);
			notifyClickAd();
		}

        @Override
        public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            log("onUnityAdsShowComplete 广告关闭:" + s);
            // Only the COMPLETED state grants completion and reward; any other state goes straight
            // to the close notification.
            if (UnityAds.UnityAdsShowCompletionState.COMPLETED.equals(unityAdsShowCompletionState)) {
                log("video complete");
				notifyVideoCompleted();
				notifyVideoRewarded("");
            }
			notifyCloseVideoAd();
        }
    };

	@Override
	public void requestTimeOut() {
		log("requestTimeOut 请求超时");
		adLoaded = false;
		finish();
	}

	private void log(String msg) {
		DAULogger.LogDByDebug(adPlatConfig.platId + "------"+"Unity Video "+ msg);
	}
}
