/*
 * Base for banner adapters: handle arms the request timeout and starts the network request, and
 * the subclass then reports results through the notify methods. Those methods run the shared
 * reporting in DAUAdsAdapter and then forward to the DAUBannerCoreListener. Once the timeout has
 * fired, late success, failure, show and addAdView calls are dropped. The timing getters convert
 * second-based banner config values to milliseconds.
 */
package com.jh.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;
import com.jh.view.BannerCantiner;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public abstract class DAUBannerAdapter extends DAUAdsAdapter{

	protected DAUBannerCoreListener coreListener;
	protected BannerCantiner rootView;
	public boolean showCloseBtn=true;
	
	public DAUBannerAdapter(ViewGroup root, Context ctx,
							DAUBannerConfig adzConfig,
							DAUAdPlatDistribConfig adPlatConfig,
							DAUBannerCoreListener coreListener) {
		super();
		this.ctx = ctx;
		this.adzConfig = adzConfig;
		this.adPlatConfig = adPlatConfig;
		// root must be a BannerCantiner, or this cast throws ClassCastException.
		this.rootView = (BannerCantiner) root;
		this.coreListener = coreListener;
	}
	
	public void hideCloseBtn(){
		showCloseBtn=false;
	}


	public int getBannerRefreshTime(){
		DAUBannerConfig bannerConfig=(DAUBannerConfig)adzConfig;
		// Converts seconds to milliseconds: a banRefreshTime of 30 gives 30000, but a platform
		// banShowTime of 15 overrides it to 15000.
		int refTime=new Double(bannerConfig.banRefreshTime*1000).intValue();
		//平台单独配置了展示时长时优先使用
		if (adPlatConfig.banShowTime>0) {
			refTime=(int)adPlatConfig.banShowTime*1000;
		}
		return refTime;
	}
	
	public int getBannerFailTime(){
		DAUBannerConfig bannerConfig=(DAUBannerConfig)adzConfig;
		// Always the zone refresh time, ignoring any platform banShowTime.
		return new Double(bannerConfig.banRefreshTime*1000).intValue();
	}
	
	public int getBannerCloseTime(){
		DAUBannerConfig bannerConfig=(DAUBannerConfig)adzConfig;
		int clsTime=new Double(bannerConfig.banCloseTime*1000).intValue();
		DAULogger.LogDByDebug("getBannerCloseTime clsTime : " + clsTime);
		return clsTime;
	}
	
	public void addAdView(View adView){
		if(isTimeOut){
			DAULogger.LogDByDebug("请求超时 舍弃 不加载");
			return;
		}
		if(adView==null){
			DAULogger.LogDByDebug(getClass().getSimpleName()+"addAdView adView is null");
			return;
		}
        if(rootView==null){
            DAULogger.LogDByDebug(getClass().getSimpleName()+"addAdView rootView is null");
            return;
        }
		RelativeLayout.LayoutParams relativeParamsMA = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centers the ad in the container.
		relativeParamsMA.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// Replaces any previous banner so the container holds only one ad view, then reports the
		// show.
		rootView.removeAllViews();
		rootView.addView(adView, relativeParamsMA);
		notifyShowAd();
	}


	public boolean handle(int showCount) {
		// Starting the timer first means the timeout covers the whole request attempt.
		startTimer();
		boolean flag=startRequestAd();
		if(flag){
			reportRequestAd();
		} else {
			// The request never began, so the timer is stopped at once; no timeout fires and no
			// request report is sent.
			stopTimer();
		}
		return flag;
	}

	public void finish() {
		onFinishClearCache();
		// Clearing the listener keeps any later notify call from reaching the core.
		this.coreListener = null;
	}

	public void notifyRequestAdFail(String msg) {
		// After a timeout the timer task has already reported the failure, so late failures are
		// ignored.
		if(isTimeOut) return;
		DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdFail:" + msg);
		stopTimer();
		reportRequestAdFail(msg);

		if (null != coreListener) {
			coreListener.onReceiveAdFailed(this,msg);
		}
	}

	public void notifyRequestAdSuccess() {
		if(isTimeOut) return;
		DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdSuccess");
		stopTimer();
		reportRequestAdScucess();
		if (null != coreListener) {
			coreListener.onReceiveAdSuccess(this);
		}
	}
	
	public void notifyShowAd() {
		if(isTimeOut) return;
		DAULogger.LogD(getClass().getSimpleName() + " notifyShowAd");
		reportShowAd();
		if (null != coreListener) {
			coreListener.onShowAd(this);
		}
	}

	public void notifyShowAdError(int errorCode, String errorMsg) {
		// Not guarded by isTimeOut; the once-only gate in reportShowAdError limits it instead.
		reportShowAdError(errorCode,errorMsg);
	}

	public void notifyClickAd() {
		DAULogger.LogD(getClass().getSimpleName() + " notifyClickAd");
		reportClickAd();
		if (null != coreListener) {
			coreListener.onClickAd(this);
		}
	}
	
	public void notifyCloseAd() {
		DAULogger.LogD(getClass().getSimpleName() + " notifyCloseAd");
		if (null != coreListener) {
			coreListener.onCloseAd(this);
		}
	}

	public String getBannerClickPos() {
		DecimalFormat decimalFormat;
		int width = rootView.getWidth();//获取宽度
		int height = rootView.getHeight();//获取高度
		float scale = ctx.getResources().getDisplayMetrics().density;
		DAULogger.LogD("getBannerClickPos width : " + width);
		DAULogger.LogD("getBannerClickPos height : " + height);
		DAULogger.LogD("getBannerClickPos scale : " + scale);

		// Divides the banner's X and Y by the container's width and height. The result is
		// formatted as x,y with three decimals and a '.' separator in any locale, so a ratio of
		// 0.5 becomes 0.500.
		float width_x = rootView.getBanner_X() / rootView.getWidth();
		float height_y = rootView.getBanner_Y() / rootView.getHeight();
		DAULogger.LogD("getBannerClickPos width_x : " + width_x);
		DAULogger.LogD("getBannerClickPos height_y : " + height_y);
		String clickPos = "";
		decimalFormat=new DecimalFormat("0.000");
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		decimalFormat.setDecimalFormatSymbols(symbols);
		clickPos  = decimalFormat.format(width_x) + "," + decimalFormat.format(height_y);
		return clickPos;
	}
	public boolean isHighMemoryBanner() {
		return false;
	}

	/**
	 * Subclass hook that finish runs before the listener is released.
	 */
	public abstract void onFinishClearCache();

	@Override
	public abstract void onPause();

	@Override
	public abstract void onResume();

	/**
	 * 开始请求广告
	 */
	public abstract boolean startRequestAd();
}
