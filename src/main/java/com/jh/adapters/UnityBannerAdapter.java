/*
 * Requests a Unity Ads banner and gives it to the base banner adapter for display. startRequestAd
 * reads the game id and placement id, has UnitySingleton check or start SDK initialization, then
 * builds a 320x50 BannerView with this adapter's listener and loads it. The listener reports
 * success and adds the view, but ignores a load that arrives after the request timed out or while
 * the activity is finishing. onFinishClearCache destroys the view.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class UnityBannerAdapter extends DAUBannerAdapter {

	// unity平台banner广告
	public final static int ADPLAT_ID = 642;
	private String placementId = null;
	private BannerView mBannerView;

	public UnityBannerAdapter(ViewGroup viewGroup, Context context, DAUBannerConfig config, DAUAdPlatDistribConfig adPlatDistribConfig, DAUBannerCoreListener adCoreListener) {
		super(viewGroup, context, config, adPlatDistribConfig, adCoreListener);
	}

	/**
	 * 请求广告
	 * @return 请求是否成功
	 */
	@Override
	public boolean startRequestAd() {
		// adIdVals holds "gameId,placementId": for "g1,p1", gameId is "g1" and placementId is
		// "p1"; a value with no comma gives one element and the request is refused.
		String[] idsSp = adPlatConfig.adIdVals.split(",");
		if (idsSp.length < 2) return false;
		String gameId = idsSp[0];
		placementId = idsSp[1];
		// initialize returns false for a finishing activity, empty ids, an unsupported device or
		// Android older than N, and the request is then refused.
		if(!UnitySingleton.getInstance().initialize((Activity) ctx,gameId,placementId)){
			return false;
		}
		log("广告开始请求 placementId:" + placementId);

		// The banner is built right after initialize returns, even when initialization has only
		// just been started and is still in progress.
		mBannerView = new BannerView((Activity)ctx,placementId,new UnityBannerSize(320, 50));
		mBannerView.setListener(mUnityBannerListener);
		mBannerView.load();
		return true;
	}

	/**
	 * 请求超时
	 */
	@Override
	public void requestTimeOut() {
		log("requestTimeOut 请求超时");
		finish();
	}

	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		// Cleanup is skipped entirely when the activity is null or finishing.
		if(ctx == null || ((Activity)ctx).isFinishing()){
			return;
		}
		if(mBannerView != null){
			mBannerView.destroy();
		}
		if(mUnityBannerListener != null){
			mUnityBannerListener = null;
		}
	}

	private void log(String text) {
		String TAG = adPlatConfig.platId + "------Unity Banner ";
		DAULogger.LogDByDebug(TAG + text);
	}

	/**
	 * Both lifecycle hooks are empty, so pause and resume are not forwarded to the banner.
	 */
	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	private BannerView.IListener mUnityBannerListener = new BannerView.Listener() {
		@Override
		public void onBannerLoaded(BannerView bannerView) {
			// isTimeOut comes from the base adapter; a load that arrives after the timeout is
			// neither reported nor added.
			if(isTimeOut){
				return;
			}
			if(ctx == null || ((Activity)ctx).isFinishing()){
				return;
			}
			log("onUnityBannerLoaded 请求成功:");
			// Success is reported before the view is attached through addAdView.
			notifyRequestAdSuccess();
			addAdView(bannerView);
		}

		@Override
		public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
			log("onUnityBannerUnloaded :");
			notifyRequestAdFail(bannerErrorInfo.errorMessage);
		}

		@Override
		public void onBannerClick(BannerView bannerView) {
			log("onUnityBannerClick :");
			notifyClickAd();
		}

		@Override
		public void onBannerLeftApplication(BannerView bannerView) {
			log("onBannerLeftApplication :");
			// Leaving the app from the banner is reported as a click, like onBannerClick.
			notifyClickAd();
		}
	};
}
