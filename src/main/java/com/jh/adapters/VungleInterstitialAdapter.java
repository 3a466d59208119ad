/*
 * Loads and shows Vungle interstitial ads for the shared adapter framework. startRequestAd parses
 * "appId,placementId" from the config, then on the UI thread waits for VungleApp to finish SDK
 * init before calling Vungle.loadAd. Load callbacks are matched against placementId and reported
 * as request success or failure. isLoaded and startShowAd rely on Vungle.canPlayAd, and the play
 * callback turns start, click, end and error events for this placement into show, click and close
 * notifications. allowShow, cleared at request time and set on load, lets the show notification
 * fire once per loaded ad.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleInterstitialAdapter extends DAUInterstitialAdapter {

	public static final int ADPLAT_ID = 111;
	private String placementId = null;
	/**
	 * True only between a successful load and the first matching onAdStart, so repeated start
	 * events call notifyShowAd at most once.
	 */
	private boolean allowShow = false;

	public VungleInterstitialAdapter(Context ctx, DAUInterstitialConfig adzConfig,
	      DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener listener) {
		super(ctx, adzConfig, adPlatConfig, listener);
	}

    @Override
    public boolean startRequestAd() {

    	String[] adid = adPlatConfig.adIdVals.split(",");
		// For "a1,p1" appId is "a1" and placementId is "p1"; fewer than two parts means no request
		// is made.
		if(adid == null || adid.length < 2){
			return false;
		}

        String appId = adid[0];
        placementId = adid[1];

        log("广告开始 appId："+appId + " placementId:"+placementId);

        // "a1," splits to one element and fails the length check, while ",p1" keeps an empty first
        // element and is rejected here.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)){
        	log("ID 填写异常");
			return  false;
		}

        // The cast requires ctx to be an Activity; returning true means the request was started,
        // and its outcome arrives later through the load callbacks.
        if (ctx != null && !((Activity) ctx).isFinishing()) {

        	allowShow = false;

			((Activity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// loadAd runs only from onInitSucceed, so loading starts after VungleApp
					// reports the SDK initialized, either at once or when a pending init succeeds.
					VungleApp.getInstance().initSDK(appId, new DAUAdsApp.onInitListener() {

						@Override
						public void onInitSucceed() {

							Vungle.loadAd(placementId, new LoadAdCallback() {
								@Override
								public void onAdLoad(String id) {
									// Load callbacks carrying a different placement ID are
									// ignored.
									if (placementId.equals(id)) {
										log("onAdLoad 广告加载成功:" + id);
										allowShow = true;
										notifyRequestAdSuccess();
									}
								}

								@Override
								public void onError(String id, VungleException exception) {
									if (placementId.equals(id)) {
										log("onError 广告加载失败:" + id + " " + exception.getLocalizedMessage());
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
        // Depends only on the SDK's state for placementId, not on allowShow; placementId is null
        // until a request has parsed it.
        return Vungle.canPlayAd(placementId);
    }

    @Override
    public void onFinishClearCache() {
		log("onFinishClearCache");
    }

	@Override
	public void requestTimeOut() {
		log(" requestTimeOut 超时");
	}

	@Override
	public void startShowAd() {
		log(" startShowAd");
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			// When the SDK cannot play the placement, nothing is shown and no notification is
			// sent.
			if (Vungle.canPlayAd(placementId)) {
				PlayAdCallback playAdCallback = new PlayAdCallback() {
					@Override
					public void onAdStart(String id) {
						if (placementId.equals(id)){
							if (allowShow){
								log("onAdStart 展示广告:" + id);
								notifyShowAd();
								allowShow = false;
							}
						}
					}
					@Override
					public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
						// This overload only logs; the close notification comes from the
						// single-argument onAdEnd.
						log("onAdEnd:"+id + " wasSuccessfulView:"+completed +" wasCallToActionClicked:" + isCTAClicked);
					}
					@Override
					public void onAdEnd(String id) {
						if (placementId.equals(id)) {
							log("onAdEnd 关闭广告:" + id);
							notifyCloseAd();
						}
					}
					@Override
					public void onAdClick(String id) {
						if (placementId.equals(id)) {
							log("onAdClick 点击广告:" + id);
							notifyClickAd();
						}
					}

					@Override
					public void creativeId(String creativeId) {

					}

					@Override
					public void onAdRewarded(String id) {
						log("onAdRewarded:"+id);
					}
					@Override
					public void onAdLeftApplication(String id) {
						log("onAdLeftApplication:"+id);
					}
					@Override
					public void onError(String id, VungleException exception) {
						// A play error for this placement is reported to the listener as a close.
						if (placementId.equals(id)) {
							log("onError:" + id);
							notifyCloseAd();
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
		DAULogger.LogDByDebug(adPlatConfig.platId + "------"+"Vungle Interstitial "+ msg);
    }
}
