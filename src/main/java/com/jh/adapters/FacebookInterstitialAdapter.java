/*
 * Loads and shows a Facebook interstitial, rotating through several placement ids. The constructor
 * splits the first comma field of adIdVals on "/" into mInterIds. Each startRequestAd picks mPid:
 * the first pick is random and later picks move to the next id, wrapping around. It then asks
 * FacebookAdsManager to run a callback once the SDK is ready, and that callback replaces any
 * previous InterstitialAd with a new one for mPid and loads it. interstitialAdListener forwards
 * results and events to the base notify methods. isLoaded and startShowAd both need the ad to be
 * loaded and not invalidated.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;

import java.util.Random;

public class FacebookInterstitialAdapter extends DAUInterstitialAdapter {

	public final static int ADPLAT_ID = 664;
	private InterstitialAd interstitialAd;
	private String[] mInterIds;
	private String mPid;
	public FacebookInterstitialAdapter(Context context,
			DAUInterstitialConfig config, DAUAdPlatDistribConfig adPlatConfig,
			DAUInterstitialCoreListener listener) {
		super(context, config, adPlatConfig, listener);
		log("FacebookInterstitialAdapter adPlatConfig.adIdVals : "+adPlatConfig.adIdVals);

		// For example "a/b/c,x" gives mInterIds {"a","b","c"}; only the part before the first
		// comma is used.
		mInterIds = adPlatConfig.adIdVals.split(",")[0].split("/");
	}
	
	@Override
	public boolean startRequestAd() {
		String[] adIdStrs = adPlatConfig.adIdVals.split(",");
		if (adIdStrs.length < 1) {
			return false;
		}
		// Rotation example: with ids {a,b,c}, mPid c becomes a and mPid b becomes c; if mPid is
		// not in the list it stays unchanged.
		if (!TextUtils.isEmpty(mPid)) {
			for (int i=0;i< mInterIds.length;i++) {
				if(TextUtils.equals(mPid,mInterIds[i])){
					if(i == mInterIds.length - 1){
						mPid = mInterIds[0];
					}
					else{
						mPid = mInterIds[i+1];
					}
					break;
				}
			}
		}
		else{
			// Random index from 0 up to length minus one, so the first request may start on any
			// id.
			int d = new Random().nextInt(mInterIds.length);
			log("startRequestAd d : "+d);
			mPid = mInterIds[d];
		}
		log("startRequestAd mPid : "+mPid);

		// An empty id, such as the middle field of "a//b", makes the request fail here.
		if (TextUtils.isEmpty(mPid)|| ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}
		// The callback runs at once if the SDK is ready; otherwise it is stored and runs when
		// initialization finishes.
		FacebookAdsManager.getInstance(ctx).setInitBack(new FacebookAdsManager.InitSdkListener() {
			@Override
			public void callBack(boolean isSuccess) {
				// A failed initialization makes no load and no notify, so the base class hears
				// nothing for this request.
				if(!isSuccess){
					return;
				}
				log("startRequestAd callBack  loadAd ");
				if (null != interstitialAd) {
					interstitialAd.destroy();
				}
				// mPid is read when the callback runs, not when it was registered.
				interstitialAd = new InterstitialAd(ctx, mPid);
				InterstitialAd.InterstitialLoadAdConfig config = interstitialAd.buildLoadAdConfig()
						.withAdListener(interstitialAdListener)
						.build();

				interstitialAd.loadAd(config);
			}
		});

		return true;
	}

	private InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {

		@Override
		public void onError(Ad ad, AdError adError) {

			log("onError:"+adError.getErrorMessage());
			// Errors are passed on without a timeout or activity check.
			notifyRequestAdFail(adError.getErrorMessage());
		}

		@Override
		public void onAdLoaded(Ad ad) {
			log("onAdLoaded");
			notifyRequestAdSuccess();
		}

		@Override
		public void onAdClicked(Ad ad) {
			log("onAdClicked");
			notifyClickAd();
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			log("onLoggingImpression");
		}

		@Override
		public void onInterstitialDisplayed(Ad ad) {
			log("onInterstitialDisplayed");
			notifyShowAd();
		}

		@Override
		public void onInterstitialDismissed(Ad ad) {
			log("onInterstitialDismissed");
			notifyCloseAd();
		}
	};

	@Override
	public void startShowAd() {
		log("startShowAd");
		if(ctx == null || ((Activity) ctx).isFinishing()){
			return;
		}
		// Showing needs the ad loaded and not invalidated, the same test isLoaded uses; otherwise
		// the call does nothing.
		if(interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
			interstitialAd.show();
		}
	}

	@Override
	public boolean isLoaded() {
		if (interstitialAd == null) {
			return false;
		}
		log("interstitialAd.isAdInvalidated  "+ interstitialAd.isAdInvalidated());
		return (interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated());
	}

	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		if (null != interstitialAd) {
			interstitialAd.destroy();
		}
	}

	@Override
	public void requestTimeOut() {
		log("requestTimeOut");
		// Timeout only finishes the adapter; the loading ad is kept until onFinishClearCache or
		// the next request destroys it.
		finish();
	}

	private void log(String msg) {
		String tag = adPlatConfig.platId + "------Facebook Interstitial ";
		DAULogger.LogDByDebug(tag + msg);
	}
}
