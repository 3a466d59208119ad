/*
 * Base for ad-network adapters: it holds the zone and platform configs, runs a one-shot request
 * timeout, and turns request, show, click and completion callbacks into server reports and
 * analytics events. Subclasses start a request through handle and report progress through the
 * abstract notify methods, which call the protected report methods here. Four canReport flags are
 * reset by startTimer and raised by earlier steps. They make a click or video completion count
 * only after a show, and let each error be reported once per cycle. Interstitial and video actions
 * also update persisted per-action counters that fire milestone events.
 */
package com.jh.adapters;

import android.content.Context;
import android.content.Intent;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.sdk.DAUAdzManager;
import com.jh.sdk.DAUConstant;
import com.jh.utils.DAULogger;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.tallara.common.statistic.AppsflyerHelper;
import com.tallara.common.statistic.FirebaseHelper;
import com.tallara.common.statistic.StatisticFilter;
import com.tallara.common.statistic.StatisticHelper;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class DAUAdsAdapter {

	/**
	 * Request-cycle states that getState, getStateRequest and getStateSuccess compare against.
	 */
	public static int STATE_START = 0; // 开始 缓存请求
	public static int STATE_SUCCESS = 1; // 请求成功
	public static int STATE_FAIL = 2; // 请求失败
	public static int STATE_REQUEST = 3; // 请求中... 防止重复请求
	public static int FIRST_START = -1;

	public static final int ADPLAT_ID = 0;

	public static final boolean IS_DBT_API = false;
	
	protected Context ctx;
	protected DAUAdzBaseConfig adzConfig;
	protected DAUAdPlatDistribConfig adPlatConfig;
    /**
     * Set once the timeout task has fired; the banner notify methods check it to drop callbacks
     * that arrive late. Nothing in this class sets it back to false.
     */
    protected boolean isTimeOut = false;
	/**
	 * Single-thread executor holding the pending timeout task; null when no timeout is armed.
	 */
	protected ScheduledExecutorService reqTimeListenerTimer;
    /**
     * These gates are armed by reportRequestAd, reportRequestAdScucess and reportShow. They are
     * cleared by startTimer or once their report is sent, so each follow-up report happens at most
     * once after its prerequisite.
     */
    protected boolean canReportClick = false ;
    protected boolean canReportVideoCompleted = false ;
    protected boolean canReportRequestError = false ;
    protected boolean canReportShowError = false ;

    /**
     * Default request timeout in milliseconds, used by startTimer().
     */
    protected int reqOutTime = 2000;
	/**
	 * When false, the server and analytics reports after a request are skipped, while
	 * ReaAdListener callbacks still fire.
	 */
	protected boolean canReportData = true;
	protected int showOutTime = 2000;
	private ReaAdListener mReaAdListener;
	/**
	 * Starts at FIRST_START, and no method in this class assigns it afterwards.
	 */
	protected int mState = FIRST_START;
	public int getReqOutTime() {
		return reqOutTime;
	}

	public void setReqOutTime(int reqOutTime) {
		this.reqOutTime = reqOutTime;
	}

	public int getShowOutTime(){
		return showOutTime;
	}
	/**
	 * Returns the larger of the custom skip time and the platform rotaTimeout. With the default
	 * getCostomSkipOutTime of 0 and a rotaTimeout of 3000, the result is 3000.
	 */
	public int getRotaTimeOut() {
		int costomSkipOutTime = getCostomSkipOutTime();
		if (costomSkipOutTime > adPlatConfig.rotaTimeout){
			return costomSkipOutTime;
		}
		return adPlatConfig.rotaTimeout;
	}
	
	/**
	 * Replaces both configs in place; later reports and getters read the new values.
	 */
	public void reSetConfig(DAUAdzBaseConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig){
		this.adzConfig=adzConfig;
		this.adPlatConfig = adPlatConfig;
	}
	
	public int getAdPlatId(){
		return adPlatConfig.platId;
	}
	
	public double getAdPriorityPercent(){
		// Example: priority 2, percent 0.3 and platId 108 give 230 + 0.000108 = 230.000108. The
		// platId fraction separates adapters whose priority and percent match, as long as platId
		// stays below 1000000.
		return (adPlatConfig.priority + adPlatConfig.percent)*100 + (((double)adPlatConfig.platId )/  1000000) ;
	}
	
	public int getAdPriority(){
		return adPlatConfig.priority ;
	}
	
	public double getAdPercent(){
		return adPlatConfig.percent ;
	}
	
	public int getAdGroupId(){
		return adPlatConfig.groupId ;
	}
	
	public Double getShowNumPercent(){
		return 0d;
	}
	public int getState(){
		return mState;
	}
	public boolean getStateRequest(){
		return mState == STATE_REQUEST;
	}
	public boolean getStateSuccess(){
		return mState == STATE_SUCCESS;
	}

	public Double getAdPrice(){
		return adPlatConfig.price;
	}
	
	public abstract boolean handle(int showCount);

	public boolean isCacheRequest() {
		return true;
	}

	public abstract void onPause();

	public abstract void onResume();
	
	public boolean isLoaded() {
		return false;
	}
	/**
	 * 缓存成功请求开始显示
	 * 
	 */
	public void startShowAd() {
	}
	/**
	 * 停止请求缓存广告
	 */
	public void stopLoad(){
		
	}
	/**
	 * 设置广告位置
	 */
	public void setLocation(int position){
		
	}
	
	/**
	 * 移除原生广告view
	 */
	public void removeFeedNativeAds(){}
	
	/**
	 * 原生广告view   设置隐藏或显示
	 */
	public void setFeedNativeVisible(int i){}
	
	public void onShowDelay() {
	}
	/**
	 * 获取广告延迟关闭时间
	 * @return
	 */
	public int getCostomSkipOutTime() {
		return 0;
	}

	/**
	 * 通知请求失败
	 */
	public abstract void notifyRequestAdFail(String msg);
	public abstract void notifyRequestAdSuccess();
	public abstract void notifyShowAd();
	public abstract void notifyShowAdError(int errorCode, String errorMsg);
	public abstract void notifyClickAd();
	
	public String getBannerClickPos(){
		return "";
	}

	// ------------ 请求 超时 时间相关 ----------------
	/**
	 * 开始 超时判断
	 */
	public void startTimer(int time) {
		// A negative delay is rejected before the report gates are reset or any running timer is
		// touched.
		if (time < 0) {
			DAULogger.LogE("startTimer time < 0");
			return;
		}
            // Resets the once-only report gates for the new cycle. reportRequestAd must run after
            // this call, or its error gate would be cleared again.
            canReportClick = false ;
            canReportVideoCompleted = false ;
            canReportRequestError = false ;
            canReportShowError = false ;
		// Cancels any earlier timeout so that only one task is pending per adapter.
		stopTimer();
		reqTimeListenerTimer = Executors.newScheduledThreadPool(1);
		reqTimeListenerTimer.schedule(new Runnable() {
			public void run() {
				// On expiry the timeout report goes out first. The failure is then notified while
				// isTimeOut is still false, so subclass guards on isTimeOut do not block it. Only
				// after that are late callbacks dropped and requestTimeOut run.
				reportTimeOutFail();
				notifyRequestAdFail("requestTimeOut");
				isTimeOut = true;
				requestTimeOut();
				
			}
		}, time, TimeUnit.MILLISECONDS);
	}

	public void  startTimer() {
		DAULogger.LogDByDebug("DAUAdsAdapter startTimer reqOutTime : " + reqOutTime);
		startTimer(reqOutTime);
	}
	/**
	 * 停止 超时判断
	 */
	public void stopTimer() {
		if (reqTimeListenerTimer != null) {
			// shutdownNow cancels a pending task; a shut-down executor cannot be reused, so
			// startTimer creates a new one each time.
			reqTimeListenerTimer.shutdownNow();
			reqTimeListenerTimer = null;
		}
	}
	/**
	 * 超时 callback
	 */
	public abstract void requestTimeOut();

	/**
	 * Shallow copy from Object.clone, sharing the configs, listener and timer. Returns null if the
	 * runtime class does not implement Cloneable, since the exception is only printed.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = (DAUAdsAdapter) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
	
	private void reportSever(String param) {

		DAUConstant.getInstance().reportSever(param);

	}

	/**
	 * Base query string built from zone type, platform id and zone id; each report appends its own
	 * upType code.
	 */
	private String getReportParam() {
		return DAUConstant.getInstance().getParam(adzConfig.adzType, adPlatConfig.platId, adzConfig.adzId);
	}

	protected void reportRequestAd() {
        canReportRequestError = true;
        // upType 1 marks a request. Further codes are used below: 2 success, 3 show, 4 click, 10
        // timeout, 13 interstitial close and 16 video completion.
        reportSever(getReportParam() + "&upType=" + "1");
        // adsOnNewEvent ignores key 0, so a request sends no analytics event.
        adsOnNewEvent(0);
	}
	
	protected void reportRequestAdFail(String errorInfo) {
		if (mReaAdListener != null) {
			// The listener hears every failure, even when the error event below is suppressed.
			mReaAdListener.ReqCallBack(false);
		}
        if (!canReportRequestError) //防止 超时 与 请求失败 重复上报
            return ;
		canReportRequestError = false;
        adsOnNewEventError(6, 0, errorInfo);
	}
	
	protected void reportRequestAdScucess() {
        // Arms the show-error gate, so a show error is reported only after a successful request.
        canReportShowError = true ;
		if (mReaAdListener != null) {
			mReaAdListener.ReqCallBack(true);
		}
		if (canReportData) {
			reportRequest();
		}
	}
	
	protected void reportShowAd() {
		if (mReaAdListener != null) {
			mReaAdListener.ShowCallBack();
		}
		if (canReportData) {
			reportShow();
		}
	}

	protected void reportShowAdError(int errorCode, String errorMsg) {
		if (!canReportShowError) {
			return;
		}
		canReportShowError = false;
		if (canReportData) {
			adsOnNewEventError(7, errorCode, errorMsg);
		}
	}


	protected void reportClickAd() {
        // Clicks before a show are ignored. With canReportData true, reportClick clears the gate,
        // so repeated clicks before the next show are dropped, listener callback included.
        if (!canReportClick){
            return;
        }
		if (mReaAdListener != null) {
			mReaAdListener.ClickCallBack();
		}
		if (canReportData) {
			reportClick();
		}
		 
	}
	
	/**
	 * 视频广告播放完成
	 */
	protected void reportVideoCompletedAd(){
        // Completion counts only after a show; reportVideoComplete clears the gate, so it is
        // reported once per show.
        if (!canReportVideoCompleted)
            return ;
		if (canReportData) {
			reportVideoComplete();
		}
	}

	public void setReaAdListener(ReaAdListener mReaAdListener) {
		this.mReaAdListener = mReaAdListener;
	}

	/**
	 * Optional observer for request results, shows and clicks; only one can be set, and it may be
	 * null.
	 */
	public interface ReaAdListener {
		void ReqCallBack(Boolean isSuccess);

		void ShowCallBack();

		void ClickCallBack();
	}
	protected void reportRequest() {
		reportSever(getReportParam() + "&upType=" + "2");
        adsOnNewEvent(1);
	}
	protected void reportShow() {
        // A show unlocks click and completion reporting for this ad.
        canReportClick = true;
        canReportVideoCompleted = true;
		reportSever(getReportParam() + DAUConstant.getInstance().getGameParam() + "&upType=" + "3");

        if(adzConfig.adzType == DAULocalConfig.ADS_TYPE_INTERS){// 插页
            handleAdsLevel(UserApp.curApp(), "inters_show_level");
        }

        // Banner shows send the analytics event only when AdReportFilter allows it; other ad types
        // always send it.
        if(adzConfig.adzType != DAULocalConfig.ADS_TYPE_BANNER || StatisticFilter.getInstance().AdReportFilter()) {
            adsOnNewEvent(2);
        }
	}

	
	protected void reportClick() {
        if (!canReportClick)
            return;

        canReportClick = false ;
        String param="";
		// Banner clicks append the click position relative to the container as &pos=x,y.
		if(adzConfig.adzType==DAULocalConfig.ADS_TYPE_BANNER){
			param="&pos="+getBannerClickPos();
		} // 点击坐标位置

		DAULogger.LogD("reportClickAd clickPos : " + param);

        param = getReportParam() + DAUConstant.getInstance().getGameParam() + "&upType=" + "4" + param;
        DAULogger.LogD("reportClickAd param : " + param);
		reportSever(param);

		adsOnNewEvent(3);
        if(adzConfig.adzType == DAULocalConfig.ADS_TYPE_INTERS){// 插页
            handleAdsLevel(UserApp.curApp(), "inters_click_level");
        }
	}
	
	/**
	 * 视频广告播放完成
	 */
	protected void reportVideoComplete(){
        if (!canReportVideoCompleted)
            return;

        canReportVideoCompleted = false ;
        String param = getReportParam() + DAUConstant.getInstance().getGameParam() +"&upType=" + "16";
        DAULogger.LogD("reportVideoComplete CompleteType : " + "&upType=" + "16");
        reportSever(param);

        // 上报数据
        adsOnNewEvent(5);
        // Completions in video zones are counted under the video_click_level key.
        if(adzConfig.adzType == DAULocalConfig.ADS_TYPE_VIDEO){
            handleAdsLevel(UserApp.curApp(), "video_click_level");
        }
    }

	/**
	 * 广告位超时 失败统一上报
	 */
	public void reportTimeOutFail() {
		reportSever(getReportParam() + "&upType=" + "10");
	}

	protected void reportIntersClose(int closeTime) {
		reportSever(getReportParam() + "&upType=" + "13" +
				"&itstCloseTime=" + closeTime);
	}

	public void adsOnNewEvent(int key){
		// Only keys 2 (show), 3 (click), 4 (showTimeOut) and 5 (videoComplete) produce an event;
		// keys 0 and 1 do nothing. adzUnionType indexes adsJhsdk and must be 0 or 1.
		if(key == 2 || key == 3 ||
				key == 4 || key == 5){
			HashMap<String, Object> map = new HashMap<>();
			map.put(ADSJHSDK, adsJhsdk[adzConfig.adzUnionType]);
			map.put(ADSAPPID, DAUAdzManager.getInstance().appId);
			map.put(ADSADZID, adzConfig.adzId);
			map.put(ADSPLATID, adPlatConfig.platId);
			map.put(ADSADZCODE, adzConfig.adzCode);
			map.putAll(StatisticFilter.getInstance().getGameProperties());
			BaseActivityHelper.onNewEvent(adsEvent[key], map, new int[]{
					1, 4});
		}
	}

	public void adsOnNewEventError(int key,int errorCode,String errorMsg){
        // Request errors (key 6) are sent only when AdReportFilter is on; show errors (key 7)
        // always pass this check.
        if (key == 6 && !StatisticFilter.getInstance().AdReportFilter()){
            return;
        }
	    HashMap<String, Object> map = new HashMap<>();
        map.put(ADSJHSDK, adsJhsdk[adzConfig.adzUnionType]);
		map.put(ADSAPPID, DAUAdzManager.getInstance().appId);
		map.put(ADSADZID, adzConfig.adzId);
		map.put(ADSPLATID, adPlatConfig.platId);
		map.put(ADSADZCODE, adzConfig.adzCode);
		map.put(ADSADZERRORCODE, errorCode);
		map.put(ADSADZERRORMSG, errorMsg);
		map.putAll(StatisticFilter.getInstance().getGameProperties());
		BaseActivityHelper.onNewEvent(adsEvent[key], map, new int[]{
				1, 4});
	}
    // 广告行为累计次数分层统计
    private void handleAdsLevel(Context context, String key){

        // Thresholds and levels are paired by index, so reaching the threshold at index i fires
        // level i+1.
        int[] ads_clcik_nums = new int[]{1, 3, 5, 10, 20, 50, 100, 200, 500, 1000};
        int[] ads_clcik_levels = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        // The counter is stored under the event key itself, so each action type keeps its own
        // total across launches. Example: the 10th interstitial show matches the threshold at
        // index 3 and fires level 4. Totals past 1000 fire nothing further.
        int totalNum = SharedPreferencesUtil.getInstance().getInt(UserApp.curApp(),key,0)+1;

        SharedPreferencesUtil.getInstance().setInt(UserApp.curApp(),key,totalNum);
        for (int i = 0;i<ads_clcik_nums.length;++i) {
            if (totalNum == ads_clcik_nums[i]) {
                onEventByAdsClickNum(context, key, ads_clcik_levels[i]);
            }
        }

    }

    /**
     * Sends the level as a parameter under the plain event name. It then sends a second event
     * named with the level appended, such as inters_show_level_4, through the Appsflyer and
     * Firebase helpers.
     */
    private static void onEventByAdsClickNum(Context context, String eventName, int level){
        String event = "onEventByAdsClickNum统计SDK-触发广告行为累计，事件名：" + eventName + "，等级：" + level;
        DAULogger.LogD(event);
        HashMap<String, Object> map = new HashMap<>();
        map.put("level", level);
        StatisticHelper.onNewEvent(eventName, map, new int[]{1});

        String levelEventName = eventName  + "_" + level;
        AppsflyerHelper.onEvent(levelEventName);
        FirebaseHelper.onEvent(levelEventName);
    }
	private static final String ADSJHSDK = "jhsdk";
	private static final String ADSAPPID = "appId";
	private static final String ADSADZCODE = "adzCode";
	private static final String ADSADZID = "adzId";
	private static final String ADSPLATID = "platId";
	private static final String ADSADZERRORCODE = "adzErrorCode";
	private static final String ADSADZERRORMSG = "adzErrorMsg";

	/**
	 * Indexed by the key argument of adsOnNewEvent and adsOnNewEventError, so the order of entries
	 * must match those keys.
	 */
	private String[] adsEvent = new String[]{
			"dbt_ad_request",
			"dbt_ad_success",
			"dbt_ad_show",
			"dbt_ad_click",
			"dbt_ad_showTimeOut",
			"dbt_ad_videoComplete",
			"dbt_ad_requestError",
			"dbt_ad_showError"
	};
	private String[] adsJhsdk = new String[]{
			"dbt",
			"admob"
	};

	/**
	 * The video-splash variants reuse upType 2, 3 and 4 with an isVSplash flag. They bypass the
	 * gates, the listener and the analytics events.
	 */
	public void reportVSplashRequest() {
		String param = getReportParam() + "&upType=2" + "&isVSplash=1";
		DAULogger.LogD("reportVSplashRequest param : " + param);
		reportSever(param);
	}

	public void reportVSplashShow() {
		String param = getReportParam() + "&upType=3" + "&isVSplash=1";
		DAULogger.LogD("reportVSplashShow param : " + param);
		reportSever(param);
	}
	public void reportVSplashClick() {
		String param = getReportParam() + "&upType=4" + "&isVSplash=1";
		DAULogger.LogD("reportVSplashClick param : " + param);
		reportSever(param);
	}

	public boolean onBackPressed() {
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public abstract void finish();
}
