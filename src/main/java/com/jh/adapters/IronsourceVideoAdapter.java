package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.utils.DAULogger;

/**
 * Demand-only rewarded video for ironSource. Events come through IronsourceManager keyed by
 * instance ID. adIdVals is expected as "appId,instanceId".
 */
public class IronsourceVideoAdapter extends DAUVideoAdapter {
	public final static int ADPLAT_ID = 647;

	private String mInstanceID;

	public IronsourceVideoAdapter(Context context, DAUVideoConfig adConfig, DAUAdPlatDistribConfig adPlatConfig, DAUVideoCoreListener listener) {
		super(context, adConfig, adPlatConfig, listener);
  	}
	@Override
	public boolean startRequestAd() {
		// load config
		String[] strs = adPlatConfig.adIdVals.split(",");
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

		// The listener is registered before init and load so the first load callback is routed
		// here. Registering the same instance ID again replaces the earlier adapter.
		IronsourceManager.getInstance().addVideoListener(listener,mInstanceID);
		IronsourceManager.getInstance().initSdk((Activity)ctx,appId);

		// The load is issued immediately after initSdk, in the same call.
		IronSource.loadISDemandOnlyRewardedVideo(mInstanceID);

		return true;
	}


	@Override
	public void startShowAd() {

		log( " startShowAd");
		if(ctx == null || ((Activity)ctx).isFinishing()){
			return;
		}

		// Showing happens only when the SDK reports the instance available. Exceptions from show
		// are logged and swallowed.
		if(IronSource.isISDemandOnlyRewardedVideoAvailable(mInstanceID)){
			try{
				IronSource.showISDemandOnlyRewardedVideo(mInstanceID);
			} catch (Exception e){
				log("show error:"+e.toString());
			}
		}

	}

	@Override
	public boolean isLoaded() {
		return   IronSource.isISDemandOnlyRewardedVideoAvailable(mInstanceID);
	}


	/**
	 * Lifecycle calls are forwarded to the SDK, and ctx must be an Activity.
	 */
	@Override
	public void onResume() {
		IronSource.onResume((Activity) ctx);
	}

	@Override
	public void onPause() {
		IronSource.onPause((Activity) ctx);
	}

	private ISDemandOnlyRewardedVideoListener listener = new ISDemandOnlyRewardedVideoListener() {
		// Invoked after the rewarded video ad has been loaded successfully.
		@Override
		public void onRewardedVideoAdLoadSuccess(String instanceId) {
			log("onRewardedVideoAdLoadSuccess:"+instanceId);
			notifyRequestAdSuccess();
		}

		// Invoked after the rewarded video ad has failed to load.
		@Override
		public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError error) {
			log("onRewardedVideoAdShowFailed:"+instanceId + " error:"+error.getErrorMessage());
			notifyRequestAdFail(error.getErrorMessage());
		}

		// Invoked after the rewarded video ad has opened and is visible on the screen.
		@Override
		public void onRewardedVideoAdOpened(String instanceId) {
			log("onRewardedVideoAdOpened:"+instanceId);
			notifyVideoStarted();
		}

		// Invoked after the rewarded video ad has closed and control has been returned to the application.
		@Override
		public void onRewardedVideoAdClosed(String instanceId) {
			log("onRewardedVideoAdClosed:"+instanceId);
			notifyCloseVideoAd();
		}

		// Invoked after the rewarded video ad has failed to open.
		@Override
		public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error) {
			log("onRewardedVideoAdShowFailed：:"+instanceId + " error:"+error.getErrorMessage());
			// A show failure is reported as a close, not as a request failure.
			notifyCloseVideoAd();
		}

		// Invoked when the user has earned the reward.
		@Override
		public void onRewardedVideoAdRewarded(String instanceId) {
			log("onRewardedVideoAdRewarded:"+instanceId);
			// Completion is sent before the reward, and the reward carries an empty string.
			notifyVideoCompleted();
			notifyVideoRewarded("");
		}

		// Invoked after the rewarded video ad has been clicked.
		@Override
		public void onRewardedVideoAdClicked(String instanceId) {
			log("onRewardedVideoAdClicked:"+instanceId);
			notifyClickAd();
		}
	};

	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");

	}

	@Override
	public void requestTimeOut() {
		// Only a log here, with no finish() as in the interstitial adapter.
		log("requestTimeOut");
	}


	private void log(String msg){
		String tag = this.adPlatConfig.platId+"------Ironsource Video ";
		DAULogger.LogDByDebug(tag+msg);
	}

}
