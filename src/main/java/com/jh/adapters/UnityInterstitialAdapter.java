/*
 * Loads and shows a Unity Ads interstitial for the ad framework. startRequestAd reads the game id
 * and placement id, has UnitySingleton check or start SDK initialization, clears adLoaded and
 * calls UnityAds.load. The load listener sets adLoaded and reports success once. isLoaded needs
 * both adLoaded and the SDK's ready state. startShowAd posts the show to the UI thread and clears
 * adLoaded, and the show listener turns show events into show, click and close notifications.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

public class UnityInterstitialAdapter extends DAUInterstitialAdapter {

	// unity平台的id
	public final static int ADPLAT_ID = 642;
	private boolean adLoaded = false;
	private String placementId = null;

	public UnityInterstitialAdapter(Context context, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener adListener) {
		super(context, adzConfig, adPlatConfig, adListener);
	}

	/**
	 * 请求广告
	 * @return 请求是否成功
	 */
	@Override
	public boolean startRequestAd() {
		// adIdVals holds "gameId,placementId": "g1,p1" gives gameId "g1" and placementId "p1"; a
		// value with no comma is refused.
		String[] idsSp = adPlatConfig.adIdVals.split(",");
		if (idsSp.length < 2) return false;
		String gameId = idsSp[0];
		placementId = idsSp[1];
		if(!UnitySingleton.getInstance().initialize((Activity) ctx,gameId,placementId)){
			return false;
		}
        log("广告开始请求 placementId:" + placementId);
		// Reset before loading so that onUnityAdsAdLoaded, which only notifies when adLoaded is
		// false, reports this load.
		adLoaded = false;
		UnityAds.load(placementId,mUnityLoadListener);
		return true;
	}

	/**
	 * 请求超时
	 */
	@Override
	public void requestTimeOut() {
		log("requestTimeOut 请求超时");
		// Clearing adLoaded makes isLoaded return false even if the SDK still reports the
		// placement as ready.
		adLoaded = false;
		finish();
	}

	/**
	 * 插屏广告是否准备好
	 *
	 * @return true 已准备好，false 没有准备好
	 */
	@Override
	public boolean isLoaded() {
        log("isLoaded"+UnityAds.isReady(placementId));
		// Both must hold: the load callback for this request has fired and the SDK reports the
		// placement ready.
		return adLoaded && UnityAds.isReady(placementId);
	}

	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		// adLoaded is left unchanged when the activity is null or finishing.
		if(ctx == null || ((Activity)ctx).isFinishing()){
			return;
		}
		adLoaded = false;
	}

	@Override
	public void startShowAd() {
        log("startShowAd 展示广告");
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("startShowAd:" + placementId);
                log("startShowAd isReady :"+UnityAds.isReady(placementId));
                // If the placement is not ready when the runnable runs, nothing is shown and no
                // callback fires.
                if(UnityAds.isReady(placementId)){
                    UnityAds.show((Activity)ctx, placementId, mUnityShowListener);
                }
            }
        });
        // Cleared right after the show is posted, whether or not the show later happens, so the
        // same load is not reported as loaded twice.
        adLoaded = false;
	}

	private void log(String text) {
		String TAG = adPlatConfig.platId + "------Unity Interstitial ";
		DAULogger.LogDByDebug(TAG + text);
	}

	private IUnityAdsLoadListener mUnityLoadListener = new IUnityAdsLoadListener() {
		@Override
		public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
			log("onUnityAdsFailedToLoad 广告 error :" + error.name());
			notifyRequestAdFail(message);
		}

		@Override
		public void onUnityAdsAdLoaded(String s) {
			log("onUnityAdsAdLoaded s " + s);
			// The guard keeps success to a single notification per request if the SDK calls this
			// more than once.
			if(!adLoaded){
				adLoaded = true;
				notifyRequestAdSuccess();
			}
		}
	};

	private IUnityAdsShowListener mUnityShowListener = new IUnityAdsShowListener() {
		@Override
		public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
			log("onUnityAdsShowFailure " + "error: " + message);
			// A show failure is reported as a show followed by a close, so the framework still
			// sees a full show cycle.
			notifyShowAd();
			notifyCloseAd();
		}

		@Override
		public void onUnityAdsShowStart(String s) {
			log("onUnityAdsShowStart " + " ");
			notifyShowAd();
		}

		@Override
		public void onUnityAdsShowClick(String s) {
			log("onUnityAdsShowClick " + " ");
			notifyClickAd();
		}

		@Override
		public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
			log("onUnityAdsShowComplete " + " ");
			// Any completion state, skipped or finished, is reported the same way as a close.
			notifyCloseAd();
		}
	};
}
