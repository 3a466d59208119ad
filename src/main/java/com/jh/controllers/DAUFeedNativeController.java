/*
 * Runs feed native ads for the "native" ad type. It builds one adapter per configured platform by
 * reflection, shows an already loaded ad or starts a new request round, and passes adapter
 * callbacks on to the app's listener. After a show succeeds it starts a timer, and the adapter's
 * show callback cancels it. If the timer fires first, the pending show adapter is handled and
 * dropped.
 */
package com.jh.controllers;

import android.content.Context;
import android.content.Intent;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DAUFeedNativeAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.listenser.DAUFeedNativeCoreListener;
import com.jh.listenser.DAUFeedNativeListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;

import java.util.HashMap;
import java.util.List;

/**
 * @类说明: Feed原生广告控制器
 */
public class DAUFeedNativeController extends DAUGroupController implements
		DAUFeedNativeCoreListener {
	Context ctx;
	DAUFeedNativeListener callbackListener;

	public DAUFeedNativeController(DAUNativeConfig nativeConfig,
			Context context, DAUFeedNativeListener listener) {
		this.config = nativeConfig;
		this.ctx = context;
		this.callbackListener = listener;
		AdType = "native";
		// The adapter classes come from the manager's map under the key in AdType, so AdType must
		// be set first.
		adapters = (List) DAUAdzManager.getInstance().getAdapterClass().get(AdType);
		// Called last, so config, ctx, callbackListener and adapters are all set when the group
		// setup runs.
		super.init(context);
	}

	private Runnable TimeShowRunnable = new Runnable() {
		@Override
		public void run() {
			if (mShowAdapter != null) {
				mShowAdapter.onShowDelay();
				DAULogger.LogDByDebug(" native TimeShowRunnable platId " + mShowAdapter.getAdPlatId());
				mShowAdapter.adsOnNewEvent(4);
				mShowAdapter.handle(0);
				// Clearing mShowAdapter means a later run does nothing until a new show assigns
				// one.
				mShowAdapter = null;
			}
		};
	};


	public void show(int i) {

		if (config == null) {// 没用设置
			return;
		}
		reportNativeRequest();
		//已有加载好的广告则直接展示，否则在上一轮请求结束后重新请求广告
		if(this.isLoaded()){
			DAULogger.LogDByDebug(" show ");
		    super.show(new DAUAdListener() {

				@Override
				public void onAdSuccessShow() {

					// If onShowNativeAd never arrives within SHOW_TIME, TimeShowRunnable treats
					// the show as stalled.
					mHandler.postDelayed(TimeShowRunnable, SHOW_TIME);
				}

				@Override
				public void onAdFailedToShow(String msg) {
					callbackListener.onReceiveNativeAdFailed(msg);
				}
			},i);
		}else{
			DAULogger.LogDByDebug(" show false to load ");
			// Starts a new round only when the previous one has finished, so request rounds do not
			// overlap.
			if (isCompleteRequest) {
				requestAdaptersByGroup(1);
			}
		}
	}
	
	private void reportNativeRequest(){
		DAULogger.LogDByDebug("DAUFeedNativeController reportNativeRequest");
		super.reportPlatformRequest();
	}
	
	private void reportNativeBack(){
		DAULogger.LogDByDebug("DAUFeedNativeController reportNativeBack");
		if (config == null) {
			return;
		}
		super.reportPlatformBack();
	}
	


	@Override
	public DAUAdsAdapter newDAUAdsdapter(Class<?> adapterClass,
			DAUAdPlatDistribConfig adapterConfiguration) {
		try {
			// Each adapter class needs a public constructor taking exactly these four types. On
			// any reflection failure the method returns null.
			return (DAUFeedNativeAdapter) adapterClass
					.getConstructor(Context.class, DAUNativeConfig.class,
							DAUAdPlatDistribConfig.class,
							DAUFeedNativeCoreListener.class).newInstance(ctx,
							(DAUNativeConfig) config, adapterConfiguration, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void close() {
		// Only the context is released. Adapters built after this receive a null context.
		this.ctx = null;
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void notifyReceiveAdFailed(String msg) {
		this.callbackListener.onReceiveNativeAdFailed(msg);
	}

	// ///////////////////////////////////原生回调接口/////////////////////////////////////////////////

	@Override
	public void onReceiveNativeAdSuccess(DAUFeedNativeAdapter adapter, HashMap<String, Object> adData) {
		super.onAdLoaded(adapter);
		this.callbackListener.onReceiveNativeAdSuccess(adData);
	}

	@Override
	public void onReceiveNativeAdFailed(DAUFeedNativeAdapter adapter,
			String msg) {
		DAULogger.LogDByDebug("onReceiveAdFailed adapter " + adapter);
		// A single adapter's failure does not reach callbackListener. It only lets the group check
		// whether the round has ended.
		super.checkRequestComplete();
	}

	@Override
	public void onShowNativeAd(DAUFeedNativeAdapter adapter) {
		if (mHandler != null) {
			// Cancels the stall timer posted in show, because the ad really displayed.
			mHandler.removeCallbacks(TimeShowRunnable);
		}
		reportNativeBack();
		this.callbackListener.onShowNativeAd();
	}

	@Override
	public void onClickNativeAd(DAUFeedNativeAdapter adapter) {
		this.callbackListener.onClickNativeAd();
	}

	@Override
	public void onNativeAdClose(DAUFeedNativeAdapter adapter) {
		this.callbackListener.onNativeAdClose();
		super.onAdClosed(adapter);
		// Once an ad closes, a new round starts right away so the next show has an ad ready.
		requestAdaptersByGroup(1);
	}
	
	@Override
	public void onNativeAdVisible(DAUFeedNativeAdapter adapter, int visble) {
		this.callbackListener.onNativeAdVisible(visble);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	};

}
