/*
 * Shows a standard 50dp-high Facebook banner inside the supplied rootView. startRequestAd takes
 * the first comma field of adIdVals as the placement id. If the shared FacebookAdsManager reports
 * the SDK ready, it creates an AdView, attaches it to rootView and loads it with adListener;
 * otherwise it only logs. adListener reports load results, clicks and impressions, and drops load
 * results after a timeout or while the activity is finishing. requestTimeOut sets isTimeOut, and
 * onFinishClearCache detaches and destroys the view.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;

public class FacebookBannerAdapter extends DAUBannerAdapter {
	private AdView adView;

	public final static int ADPLAT_ID = 664;

	public FacebookBannerAdapter(ViewGroup rootView, Context ctx, DAUBannerConfig config,
                                 DAUAdPlatDistribConfig adPlatConfig, DAUBannerCoreListener listener) {
        super(rootView, ctx, config, adPlatConfig, listener);
	}

	@Override
	public boolean startRequestAd() {
		String[] adIdStrs = adPlatConfig.adIdVals.split(",");
		// String.split drops trailing empty fields, so adIdVals of "," yields an empty array and
		// is rejected here.
		if (adIdStrs.length < 1) {
			return false;
		}

		String pid = adIdStrs[0];
		if (TextUtils.isEmpty(pid)||ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}
		if(FacebookAdsManager.getInstance(ctx).isInit()){
			adView = new AdView(ctx, pid, AdSize.BANNER_HEIGHT_50);
			// The view is attached before loading, so a failed load must remove it again, as
			// onError does.
			rootView.addView(adView);
			adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
		}else{
			log("SDK 未初始化");
		}

		// Returns true even when the SDK is not ready, in which case no load result will ever
		// arrive for this request.
		return true;
	}

	private AdListener adListener = new AdListener() {

		@Override
		public void onError(Ad ad, AdError error) {
			if (isTimeOut) {
				return;
			}
			if(ctx == null || ((Activity) ctx).isFinishing()){
				return;
			}
			log("onError:"+error.getErrorMessage());
			if (rootView != null) {
				// The failed view is removed so an empty banner slot is not left in rootView.
				rootView.removeView(adView);
			}
			notifyRequestAdFail(error.getErrorMessage());
		}

		@Override
		public void onAdLoaded(Ad ad) {
			if (isTimeOut) {
				return;
			}
			if(ctx == null || ((Activity) ctx).isFinishing()){
				return;
			}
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
			// The impression callback is what counts as the banner being shown.
			notifyShowAd();
		}
		
	};

	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		if (rootView != null) {
			rootView.removeView(adView);
		}
		if (null != adView) {
			adView.destroy();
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
		log("requestTimeOut");
		finish();
		// Set after finish, so load callbacks that arrive later are ignored.
		isTimeOut = true;
	}
	
	private void log(String msg) {
		String tag = adPlatConfig.platId + "------Facebook Banner ";
        DAULogger.LogDByDebug(tag + msg);
    }
}
