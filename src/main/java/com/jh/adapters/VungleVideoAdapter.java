/*
 * Loads and shows Vungle rewarded videos for the shared video adapter framework, along the same
 * path as the interstitial adapter. It parses "appId,placementId", waits on the UI thread for
 * VungleApp to initialize the SDK, then calls Vungle.loadAd with callbacks filtered by
 * placementId. Readiness and showing rely on Vungle.canPlayAd, and the play callback maps start,
 * click, reward, end and error events to the video notifications. Unlike the Unity adapter it
 * keeps no loaded flag of its own, so the SDK's state is the only record of a loaded ad.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.utils.DAULogger;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleVideoAdapter extends DAUVideoAdapter {

	public static final int ADPLAT_ID = 111;
	private String placementId = null;

	public VungleVideoAdapter(Context ctx, DAUVideoConfig adzConfig,
	      DAUAdPlatDistribConfig adPlatConfig, DAUVideoCoreListener listener) {
		super(ctx, adzConfig, adPlatConfig, listener);
	}

	@Override
	public boolean startRequestAd() {

		String[] adid = adPlatConfig.adIdVals.split(",");
		// For "a1,p1" appId is "a1" and placementId is "p1"; a string without a comma yields one
		// element and returns false.
		if(adid == null || adid.length < 2){
			return false;
		}

		String appId = adid[0];
		placementId = adid[1];

		log("广告开始 appId："+appId + " placementId:"+placementId);

		// ",p1" splits into an empty appId and "p1", so it is rejected here rather than reaching
		// the SDK.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)){
			log("ID 填写异常");
			return  false;
		}

		// The cast requires ctx to be an Activity; true means only that the request was started,
		// and success or failure is reported later by the load callbacks.
		if (ctx != null && !((Activity) ctx).isFinishing()) {

			((Activity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// loadAd runs only from onInitSucceed, so the load begins once VungleApp
					// reports the SDK initialized, at once or after a pending init succeeds.
					VungleApp.getInstance().initSDK(appId, new DAUAdsApp.onInitListener() {
						@Override
						public void onInitSucceed() {

							Vungle.loadAd(placementId, new LoadAdCallback() {
								@Override
								public void onAdLoad(String id) {
									if (placementId.equals(id)) {
										log("onAdLoad 广告加载成功");
										notifyRequestAdSuccess();
									}
								}

								@Override
								public void onError(String id, VungleException exception) {
									if (placementId.equals(id)) {
										log("onError 广告加载失败:" + exception.getLocalizedMessage());
										notifyRequestAdFail(exception.getLocalizedMessage());
									}
								}
							});
						}
					});
				}
			});
			return true;
		}

		return false;
	}

	@Override
	public boolean isLoaded() {
		// placementId is null until startRequestAd has parsed the config, so readiness rests
		// entirely on the SDK's answer for that value.
		return Vungle.canPlayAd(placementId);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
	}

	@Override
	public void requestTimeOut() {
		log("requestTimeOut 请求超时");
	}


	@Override
	public void startShowAd() {

		log(" startShowAd");
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			// When the SDK cannot play the placement, nothing is shown and no callback fires.
			if (Vungle.canPlayAd(placementId)) {
				PlayAdCallback playAdCallback = new PlayAdCallback() {
					@Override
					public void onAdStart(String id) {
						if (placementId.equals(id)) {
							log("onAdStart 开始播放广告");
							notifyVideoStarted();
						}
					}

					@Override
					public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
						// This overload only logs; closing is reported by the single-argument
						// onAdEnd.
						log("onAdEnd:" + id + " wasSuccessfulView:" + completed + " wasCallToActionClicked:" + isCTAClicked);
					}

					@Override
					public void onAdEnd(String id) {
						if (placementId.equals(id)) {
							log("onAdEnd 关闭广告:" + id);
							notifyCloseVideoAd();
						}
					}

					@Override
					public void onAdClick(String id) {
						// Clicks are reported without the placement check the other callbacks
						// apply.
						log("onAdClick:"+id);
						notifyClickAd();
					}

					@Override
					public void creativeId(String creativeId) {

					}

					@Override
					public void onAdRewarded(String id) {
						// Completion and reward are notified together from onAdRewarded, not from
						// the completed flag passed to the three-argument onAdEnd.
						if (placementId.equals(id)) {
							log("onAdRewarded 播放完成:" + id);
							notifyVideoCompleted();
							notifyVideoRewarded("");
						}
					}

					@Override
					public void onAdLeftApplication(String id) {
						log("onAdLeftApplication:"+id);
					}

					@Override
					public void onError(String id, VungleException exception) {
						// A play error for this placement is reported as a close, with no start or
						// reward notification.
						if (placementId.equals(id)) {
							log("onError 播放失败：" + exception.getLocalizedMessage());
							notifyCloseVideoAd();
						}
					}

					@Override
					public void onAdViewed(String id) {
						log("onAdViewed:"+id);
					}
				};

				Vungle.playAd(placementId, null, playAdCallback);
			}
		}
	}

	private void log(String msg) {
		DAULogger.LogDByDebug(adPlatConfig.platId + "------"+"Vungle Video "+ msg);
	}
}
