/*
 * Adapts Chartboost interstitials to the DAU interstitial adapter contract. startRequestAd reads
 * the app id, signature and location from the platform config. It then loads, either at once if
 * ChartBoostAdsManager is already initialized or later from its init callback. Loading runs on the
 * UI thread, registers the listener with the manager and caches the location. The listener turns
 * SDK events into notify calls, and startShowAd, isLoaded and onResume reuse the same pid and
 * flags.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;

/**
 * 描述：广告SDK聚合，ChartBoostInterstitial adapter
 */
public class ChartBoostInterstitialAdapter extends DAUInterstitialAdapter {

	public static final int ADPLAT_ID = 709;
	private static String TAG = ADPLAT_ID + "------ChartBoost Inters ";
	private String pid;
	/**
	 * Set once a close has been reported by either onClosed or onResume, so the other path stays
	 * silent until a new request or onFinishClearCache resets it.
	 */
	private boolean isNotifyClose = false;
	private boolean isRequest = false;
	private boolean isShow = false;

	public ChartBoostInterstitialAdapter(Context ctx, DAUInterstitialConfig iConfig,
										 DAUAdPlatDistribConfig adPlatDistribConfig, DAUInterstitialCoreListener listener) {
		super(ctx, iConfig, adPlatDistribConfig, listener);
	}

	@Override
	public boolean startRequestAd() {
		log(" 广告开始");
		// Expects "appId,appSignature,location": "a,b,loc" yields pid "loc", while "a,b," splits
		// into only two parts because split drops trailing empty strings, so the request returns
		// false.
		String configs = adPlatConfig.adIdVals;
		String[] chartboost = configs.split(",");
		isNotifyClose = false;
		isRequest = false;
		isShow = false;
		if (chartboost.length < 3) {
			return false;
		}

		String appId = chartboost[0];
		String appSign = chartboost[1];
		pid = chartboost[2];
		log("appid : " + appId);
		log("appSignature : " + (TextUtils.isEmpty(appSign) ? "" : "***"));
		log(" pid : " + pid);
		// The cast requires ctx to be an Activity, and a finishing Activity is refused.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSign) || TextUtils.isEmpty(pid) || ctx == null
				|| ((Activity) ctx).isFinishing()) {
			return false;
		}
		if (ChartBoostAdsManager.getInstance().isInit()){
			log("initSuccess --load.");
			loadAd();
		} else {
			ChartBoostAdsManager.getInstance().initSDK(()-> {
				log("delayInitSuccess --load.");
				loadAd();
			});
		}
		return true;
	}

	private void loadAd() {
		((Activity) ctx).runOnUiThread(()-> {
			String placeId = pid;
			// The listener is keyed by "default1" when the location is "default", while
			// cacheInterstitial below still uses the unchanged pid.
			if (placeId.equals("default")) {
				placeId = "default1";
			}
			ChartBoostAdsManager.getInstance().addListener(mOnChartBoostLoadListener, placeId);
			ChartBoostAdsManager.getInstance().setdelegateInit();
			Chartboost.cacheInterstitial(pid);

		});
	}

	private ChartBoostAdsManager.OnChartBoostLoadListener mOnChartBoostLoadListener = new ChartBoostAdsManager.OnChartBoostLoadListener() {
		@Override
		public void onCached(String location) {
			if (ctx != null && !((Activity) ctx).isFinishing()) {
				// Only the first cache callback per request counts as success, until
				// onFinishClearCache or a new request clears isRequest.
				if (isRequest) {
					log("请求成功 重复触发");
					return;
				}
				isRequest = true;
				log("请求成功");
				notifyRequestAdSuccess();
			}
		}

		@Override
		public void onFailed(String location, String error) {
			if (ctx != null && !((Activity) ctx).isFinishing()) {
				log("请求失败 load error code:" + error);
				notifyRequestAdFail("location:" + error);
			}
		}

		@Override
		public void onVideoComplete(String arg0) {}

		@Override
		public void onDisPlay(String location) {
			log(" 展示广告");
			isShow = true;
			notifyShowAd();
		}

		@Override
		public void onClosed(String location) {
			if (isNotifyClose) {
				return;
			}
			log("关闭广告");
			isNotifyClose = true;
			notifyCloseAd();
		}

		@Override
		public void onClicked(String location) {
			log("点击广告");
			notifyClickAd();
		}
	};

	/**
	 * Returning to the activity after the ad was displayed counts as the ad being closed, unless
	 * onClosed already reported it.
	 */
	@Override
	public void onResume() {
		if (isNotifyClose || !isShow) {
			return;
		}
		isNotifyClose = true;
		notifyCloseAd();
	}

	@Override
	public void startShowAd() {
		log(" showAd");
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			((Activity) ctx).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Without a cached ad nothing is shown and no failure is notified.
					if (Chartboost.hasInterstitial(pid)) {
						Chartboost.showInterstitial(pid);
					}
				}
			});
		}
	}

	@Override
	public void requestTimeOut() {
		log(" 请求超时");
		finish();
	}

	@Override
	public boolean isLoaded() {
		log("isLoad: " + Chartboost.hasInterstitial(pid));
		return Chartboost.hasInterstitial(pid);
	}

	@Override
	public void onFinishClearCache() {
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			log(" onFinishClearCache");
			isNotifyClose = false;
			isRequest = false;
		}
	}

	private void log(String msg) {
		// TAG is rebuilt on every call so log lines carry the configured platId rather than
		// ADPLAT_ID.
		TAG = adPlatConfig.platId + " ------ChartBoost Inters ";
		DAULogger.LogDByDebug(TAG + msg);
	}
}
