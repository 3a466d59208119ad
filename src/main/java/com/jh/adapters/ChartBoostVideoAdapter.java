/*
 * Adapts Chartboost rewarded video to the DAU video adapter contract. It parses the same
 * "appId,appSignature,location" config and waits for ChartBoostAdsManager initialization. It then
 * caches on the UI thread, with the listener registered under the location. The listener reports
 * start, completion, reward, click and close, and isRequest, isNotifyClose and isCompleteReward
 * limit success, close and reward to one report each per request. isStartVideo records that
 * playback began and gates the reward, the close sent from onResume, and how a later failure is
 * reported. A new request or onFinishClearCache clears all four flags.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.utils.DAULogger;

public class ChartBoostVideoAdapter extends DAUVideoAdapter {

	private String pid;
	public final static int ADPLAT_ID = 709;
	private static String TAG = ADPLAT_ID + "------ChartBoost Video ";
	private boolean isNotifyClose = false;
	private boolean isStartVideo = false;
	private boolean isRequest = false;
	private boolean isCompleteReward = false;

	public ChartBoostVideoAdapter(Context ctx, DAUVideoConfig adzConfig,
								  DAUAdPlatDistribConfig adPlatDistribConfig, DAUVideoCoreListener listener) {
		super(ctx, adzConfig, adPlatDistribConfig, listener);
	}

	@Override
	public boolean startRequestAd() {
		log(" 开始请求广告");
		String configs = adPlatConfig.adIdVals;
		// A config with fewer than three comma-separated values is rejected before any SDK call,
		// for example "a,b" or "a,b,".
		String[] chartboost = configs.split(",");
		isNotifyClose = false;
		isStartVideo = false;
		isRequest = false;
		isCompleteReward = false;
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
			log("SDK-initSuccess --load.");
			loadAd();
		} else {
			ChartBoostAdsManager.getInstance().initSDK(()-> {
				log("SDK-delayInitSuccess --load.");
				loadAd();
			});
		}
		return true;
	}

	private void loadAd(){
		((Activity) ctx).runOnUiThread(()-> {
			String placeId = pid;
			if (placeId.equals("default")) {
				// For the "default" location the listener key is "default4", distinct from the
				// interstitial's "default1", while cacheRewardedVideo still receives pid.
				placeId = "default4";
			}
			ChartBoostAdsManager.getInstance().addListener(mOnChartBoostLoadListener, placeId);
			ChartBoostAdsManager.getInstance().setdelegateInit();
			Chartboost.cacheRewardedVideo(pid);
		});
	}

	@Override
	public void startShowAd() {
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			log(" startShowAd");
			((Activity) ctx).runOnUiThread(()-> {
				// Without a cached video nothing is shown and no failure is notified.
				if (Chartboost.hasRewardedVideo(pid)) {
					Chartboost.showRewardedVideo(pid);
				}
			});
		}
	}

	@Override
	public boolean isLoaded() {
		log("isLoad: " + Chartboost.hasRewardedVideo(pid));
		return Chartboost.hasRewardedVideo(pid);
	}

	@Override
	public void onResume() {
		// Returning to the activity closes the ad only if a video started and no close has been
		// reported yet.
		if (isNotifyClose || !isStartVideo) {
			return;
		}
		isNotifyClose = true;
		notifyCloseVideoAd();
	}

	@Override
	public void onPause() {

	}

	@Override
	public void requestTimeOut() {
		log(" 请求超时");
		finish();
	}

	@Override
	public void onFinishClearCache() {
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			log(" onFinishClearCache");
			isStartVideo = false;
			isRequest = false;
			isNotifyClose = false;
			isCompleteReward = false;
		}
	}

	private ChartBoostAdsManager.OnChartBoostLoadListener mOnChartBoostLoadListener = new ChartBoostAdsManager.OnChartBoostLoadListener() {
		@Override
		public void onCached(String location) {
			if (ctx != null && !((Activity) ctx).isFinishing()) {
				if (isRequest) {
					log("请求成功 重复回调..");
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
				log("请求失败 load error:" + error);
				// A failure with a non-empty error after playback began is reported as a close
				// rather than a request failure, so a shown video ends with a close.
				if (!TextUtils.isEmpty(error) && isStartVideo) {
					notifyCloseVideoAd();
					log("播放失败 ... 播放时无网络....");
				} else {
					notifyRequestAdFail("error:" + error);
				}
			}
		}

		@Override
		public void onVideoComplete(String arg0) {
			// A completion without a preceding onDisPlay grants no reward.
			if(!isStartVideo){
				log(" 未开始播放, 不触发奖励！");
				return;
			}
			if (isCompleteReward) {
				return;
			}
			isCompleteReward = true;
			log(" 播放完成");
			// Completion is notified before the reward, and the reward carries an empty string.
			notifyVideoCompleted();
			notifyVideoRewarded("");
		}

		@Override
		public void onDisPlay(String location) {
			log(" 开始播放视频");
			isStartVideo = true;
			notifyVideoStarted();
		}

		@Override
		public void onClosed(String location) {
			if (isNotifyClose) {
				return;
			}
			log(" 关闭广告");
			isNotifyClose = true;
			notifyCloseVideoAd();
		}

		@Override
		public void onClicked(String location) {
			log(" 点击广告");
			notifyClickAd();
		}
	};

	private void log(String msg) {
		TAG = adPlatConfig.platId + " ------ChartBoost video ";
		DAULogger.LogDByDebug(TAG + msg);
	}
}
