/*
 * Requests and shows IronSource demand-only interstitials for one instance ID and reports results
 * through the inherited notify calls. startRequestAd parses "appId,instanceId" and registers this
 * adapter's listener with IronsourceManager under the instance ID. It then initialises the SDK
 * through the manager and starts the load. The manager's shared SDK listener forwards callbacks
 * for that ID to the listener here, and readiness is asked of the SDK on each call instead of
 * being cached.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;

public class IronsourceInterstitialAdapter extends DAUInterstitialAdapter {

	public final static int ADPLAT_ID = 647;

	/**
	 * Set by startRequestAd; the load, the readiness checks and the show all use this ID.
	 */
	private String mInstanceID;

 	public IronsourceInterstitialAdapter(Context context, DAUInterstitialConfig adConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener listener) {
		super(context, adConfig, adPlatConfig, listener);
  	}

	@Override
	public boolean startRequestAd() {
		// load config
		String[] strs = adPlatConfig.adIdVals.split(",");
		// For example "app1,inst7" gives appId "app1" and instance "inst7"; a value without a
		// comma returns false and nothing is requested.
		if(strs.length<2){
			return false;
		}
		String appId = strs[0];
		mInstanceID = strs[1];
		log("广告开始"+" pid : " + mInstanceID);

		if (TextUtils.isEmpty(appId)
				|| TextUtils.isEmpty(mInstanceID)
				|| null == ctx
				|| ((Activity) ctx).isFinishing()) {

			return false;
		}

		log("广告开始请求");
		// The listener is registered before the load so the manager already has a target for this
		// instance's callbacks. Another adapter that uses the same instance ID replaces this one
		// in the map.
		IronsourceManager.getInstance().addInterListener(listener,mInstanceID);
		// Only the first initSdk call in the process initialises the SDK; later calls, even with
		// another appId, do nothing.
		IronsourceManager.getInstance().initSdk((Activity)ctx,appId);

		IronSource.loadISDemandOnlyInterstitial(mInstanceID);

		return true;
	}


	@Override
	public void startShowAd() {
		log( " startShowAd");
		if(ctx == null || ((Activity)ctx).isFinishing()){
			return;
		}
		if(IronSource.isISDemandOnlyInterstitialReady(mInstanceID)){
			try{
				// Any exception from showing is logged and swallowed, so the caller gets no notice
				// of it.
				IronSource.showISDemandOnlyInterstitial(mInstanceID);
			} catch (Exception e){
				log("show error:"+e.toString());
			}
		}
	}

	@Override
	public boolean isLoaded() {
		return IronSource.isISDemandOnlyInterstitialReady(mInstanceID);
	}


	private ISDemandOnlyInterstitialListener listener = new ISDemandOnlyInterstitialListener() {
		// Invoked after the interstitial ad has been loaded successfully.
		@Override
		public void onInterstitialAdReady(String instanceId) {
			log("onInterstitialAdReady:"+instanceId);
			notifyRequestAdSuccess();
		}

		// Invoked after the interstitial ad has failed to load.
		@Override
		public void onInterstitialAdLoadFailed(String instanceId, IronSourceError error) {
			log("onInterstitialAdLoadFailed:"+instanceId + " error:"+error.getErrorMessage());
			notifyRequestAdFail(error.getErrorMessage());
		}

		// Invoked after the interstitial ad has opened and is visible on the screen.
		@Override
		public void onInterstitialAdOpened(String instanceId) {
			log("onInterstitialAdOpened:"+instanceId);
			notifyShowAd();
		}

		// Invoked after the interstitial ad has closed and control has been returned to the application.
		@Override
		public void onInterstitialAdClosed(String instanceId) {
			log("onInterstitialAdClosed:"+instanceId);
			notifyCloseAd();
		}

		// Invoked after the interstitial ad has failed to open.
		@Override
		public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
			log("onInterstitialAdShowFailed:"+instanceId + " error:"+error.getErrorMessage());
			// A show failure is reported to the framework as a close, not as a failure.
			notifyCloseAd();
		}

		// Invoked after the interstitial ad has been clicked.
		@Override
		public void onInterstitialAdClicked(String instanceId) {
			log("onInterstitialAdClicked:"+instanceId);
			notifyClickAd();
		}
	};

	@Override
	public void onFinishClearCache() {
		// Only logs; this adapter keeps no ad object of its own to release.
		log("onFinishClearCache");

	}

	@Override
	public void requestTimeOut() {
		log("requestTimeOut");
		// Hands off to the inherited finish(); no IronSource call is made here.
		finish();
	}

 
	private void log(String msg){
		String tag = this.adPlatConfig.platId+"------Ironsource interstitial ";
		DAULogger.LogDByDebug(tag+msg);
	}

}
