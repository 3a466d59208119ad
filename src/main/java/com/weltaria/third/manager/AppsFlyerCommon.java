/*
 * Wraps the AppsFlyer SDK as one shared instance that decides whether and when attribution starts,
 * collects attribution results and forwards app events. initSDK runs the IMEI and tablet filters,
 * then initAF sets up the SDK and marks it ready unless delayed reporting is requested. When
 * delayed, onEventOnLineTime polls the player's stored live time until the online-configured delay
 * passes, then supplies the customer id so tracking proceeds. The flag isAFReady gates the level,
 * day-start and revenue events. onConversionDataSuccess caches the attribution fields, saves them
 * to shared preferences, sets Firebase user properties and uploads them once attribution arrives.
 */
package com.weltaria.third.manager;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.valdarix.common.DBTConstantReader;
import com.jh.sdk.DAUConstant;
import com.weltaria.common.AppType;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.AppsFlyerManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirebaseManager;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.utils.AESCrypt;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.EventTimeTracker;
import com.weltaria.common.utils.TypeUtil;
import com.tallara.common.statistic.FirebaseHelper;
import com.tallara.common.statistic.StatisticHelper;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppsFlyerCommon implements AppsFlyerConversionListener, AppsFlyerManager {

    /**
     * Preference key holding the IMEI check result: 0 means not yet decided, 1 means allowed, 2
     * means AppsFlyer is never started on this device.
     */
    private static final String sp_dbt_appsflyer_error_imei_user = "dbt_appsflyer_error_imei_user";
    /**
     * Preference key holding the tablet sampling result, using the same 0/1/2 meaning as the IMEI
     * key.
     */
    public static final String sp_dbt_appsflyer_pad_filtered = "dbt_appsflyer_pad_filtered";

    //AF延时上报默认时长(分钟)
    public static final int DEFAUT_DELAY_TIME = 4;

    private static final String TAG = "DBT-AppsFlyerManager";
    /**
     * Cached AppsFlyer UID, filled lazily by getAppsFlyerId.
     */
    protected String appsfly_id;

    /**
     * Attribution values copied from the conversion callback; a key missing from a later callback
     * keeps the earlier value.
     */
    protected String af_status;
    protected String af_media_source;
    protected String af_campaign;

    protected String af_site_id;
    protected String af_is_first_launch;

    protected String af_channel;

    private static AppsFlyerCommon instance;
    private static Object lock = new Object();

    /**
     * Lazily creates the shared instance on first call; the constructor stays public, so other
     * instances can still be made directly.
     */
    public static AppsFlyerCommon getInstance(){
        if(instance == null){
            synchronized(lock.getClass()){
                if(instance == null){
                    instance = new  AppsFlyerCommon();
                }
            }
        }
        return instance;
    }

    /**
     * Set only at the end of initAF, so a call to initSDK stopped by a filter leaves it false and
     * a later call repeats the checks.
     */
    protected boolean isInitedAF = false;
    /**
     * Guards the time-level, day-start and revenue events; false while delayed reporting is still
     * waiting.
     */
    private boolean isAFReady = false;
    /**
     * Cached result of checkDelayDone; once true it is not rechecked.
     */
    private boolean isDelayDone = false;
    private boolean delayReport = false;
    /**
     * Ensures the AF init-time performance event is sent once per instance, even if attribution is
     * delivered more than once.
     */
    private boolean alreadyReportAF = false;
    /**
     * Kept for the conversion callback and for the delayed setCustomerIdAndTrack call, both of
     * which run after initSDK returns.
     */
    private Application application;

    public AppsFlyerCommon() {
        isInitedAF = false;
        isDelayDone = false;
        isAFReady = false;
        delayReport = false;
    }

    /**
     * 初始化AF
     * @param application
     * @param isDelay
     */
    public void initSDK(Application application, boolean isDelay){
        // Stores the delay flag and application before the filters, so they are set even when a
        // filter returns early.
        if(isInitedAF){
            log("已经初始化AF直接返回");
            return;
        }
        this.delayReport = isDelay;
        this.application = application;
        logD("AppsFlyer初始化,是否延时:" + isDelay);
        if(!checkAFIMEI()){
            return;
        }

        if(!checkPadFilter()){
            return;
        }

        initAF(application);
    }

    /**
     * Order matters: the readiness and wait mode are chosen before init, the timer starts before
     * init so the callback can measure the delay, and isInitedAF is set last.
     */
    protected void initAF(Application application){
        isDelayDone = checkDelayDone();
        if(!delayReport || isDelayDone){
            isAFReady = true;
        }else{
            isAFReady = false;
            // In the AppsFlyer SDK this holds launch reporting until a customer user id is
            // supplied, which onEventOnLineTime does through setCustomerIdAndTrack once the delay
            // ends.
            AppsFlyerLib.getInstance().waitForCustomerUserId(true);
        }
        logD("开始AF性能事件【dbt_performance_AF_INIT_TIME】时间统计");
        // onConversionDataSuccess reads the time since this mark to report how long attribution
        // took.
        EventTimeTracker.getInstance().setTrackTime("dbt_performance_AF_INIT_TIME",System.currentTimeMillis());

        // The dev key is stored encoded and restored by getBase64Decode; if decoding fails, an
        // empty string is passed to init.
        String afCode = getBase64Decode("=4chI2RBczRQXrMRqkAeW92luHSKHBZOtlOnLdCXh9F5");
        if(AppType.SDK.equals(UserAppHelper.getAppType())){
            // Only SDK-type apps may replace the key with the configured appsflyerId value.
            if(DBTConstantReader.getValue( "appsflyerId") != null){
                afCode = DBTConstantReader.getValue( "appsflyerId");
                logD("修改了appsflyerId，具体id见配置文件");
            }
        }
        AppsFlyerLib.getInstance().init(afCode,this, application);
        checkCollectIMEI();
        if( UserApp.isDebugVersion() || UserApp.isShowLog()){
            logD("AppsFlyer设置debug模式");
            AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
            AppsFlyerLib.getInstance().setDebugLog(true);
        }

        // Setting the customer id here and starting tracking; with waitForCustomerUserId on, the
        // SDK still holds reporting until setCustomerIdAndTrack.
        AppsFlyerLib.getInstance().setCustomerUserId(UserApp.getDeviceId(false));
        AppsFlyerLib.getInstance().startTracking(application);
        AppsFlyerEvent.onEventTTRegisterToAFByInit(UserApp.curApp());
        isInitedAF = true;
    }


    //收到AF归因数据
    @Override
    public void onConversionDataSuccess(Map<String, Object> conversionData) {
        // Callback from the SDK with install attribution; it may run on each launch, so the
        // single-report guard below matters.
        logD("onInstallConversionDataLoaded:  " + conversionData);
        // Only six known keys are taken; null values are skipped so toString is never called on
        // null.
        for (String attrName : conversionData.keySet()) {
            if(conversionData.get(attrName) == null){
                continue;
            }
            if("media_source".equals(attrName)){
                af_media_source = conversionData.get(attrName).toString();
                continue;
            }
            if("campaign".equals(attrName)){
                af_campaign = conversionData.get(attrName).toString();
                continue;
            }
            if("af_siteid".equals(attrName)){
                af_site_id = conversionData.get(attrName).toString();
                continue;
            }
            if("is_first_launch".equals(attrName)){
                af_is_first_launch = conversionData.get(attrName).toString();
                continue;
            }
            if("af_status".equals(attrName)){
                af_status = conversionData.get(attrName).toString();
                continue;
            }
            if("af_channel".equals(attrName)){
                af_channel = conversionData.get(attrName).toString();
                continue;
            }
        }
        // Each value is URL-decoded as UTF-8; if decoding throws, the raw value is kept.
        if(!TextUtils.isEmpty(af_media_source)){
            try {
                af_media_source = URLDecoder.decode(af_media_source,"utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(af_campaign)){
            try {
                af_campaign = URLDecoder.decode(af_campaign,"utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(af_site_id)){
            try {
                af_site_id = URLDecoder.decode(af_site_id,"utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(af_is_first_launch)){
            try {
                af_is_first_launch = URLDecoder.decode(af_is_first_launch,"utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(af_status)){
            try {
                af_status = URLDecoder.decode(af_status,"utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(af_channel)){
            try {
                af_channel = URLDecoder.decode(af_channel,"utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs before the values are saved, so the Google channel event uses the decoded media
        // source and channel.
        onEventGoogleWords(application,af_media_source,af_channel);

        //存储收回的AF信息
        UserApp.setSharePrefParamValue("AF_MEDIA_SOURCE",af_media_source);
        // af_channel and af_is_first_launch are kept only in memory; the other values are
        // persisted for later launches.
        UserApp.setSharePrefParamValue("AF_CAMPAIGN",af_campaign);
        UserApp.setSharePrefParamValue("APPSFLY_ID", getAppsFlyerId());
        UserApp.setSharePrefParamValue("AF_SITE_ID",af_site_id);
        UserApp.setSharePrefParamValue("AF_STATUS",af_status);

        // Needs decoded values because the Firebase tuiguang property is built from them.
        setUserPropertyForFB(af_status, af_media_source, af_campaign, af_site_id);

        //上报AF信息
        uploadAFInfoToWeshare();
        DAUConstant.getInstance().setReportParams(application.getBaseContext());

        // Without this guard each repeated callback in the same instance would send another
        // dbt_performance event; a null diff, when no start mark exists, sends nothing but still
        // sets the flag.
        if(!alreadyReportAF){
            logD("结束AF性能事件【dbt_performance_AF_INIT_TIME】时间统计");
            Long diffTime = EventTimeTracker.getInstance().getNowTimeDiffFromEvent("dbt_performance_AF_INIT_TIME");
            if(diffTime != null) {
                HashMap<String, Object> mapPer = new HashMap<>();
                mapPer.put("name", "af_callback");
                mapPer.put("_duration_ms", diffTime);
                StatisticHelper.onNewEvent("dbt_performance", mapPer, new int[]{StatisticHelper.ALL});
            }
            alreadyReportAF = true;
        }else{
            logD("已经上报AF性能事件，单次启动只上报一次");
        }
    }

    /**
     * The failure and app-open callbacks only log; cached attribution fields stay as they were.
     */
    @Override
    public void onConversionDataFail(String error) {
        logD("onInstallConversionFailure:  " + error);
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> conversionData) {
        logD("onAppOpenAttribution:  " + conversionData);
    }

    @Override
    public void onAttributionFailure(String error) {
        logD("onAttributionFailure:  " + error);
    }

    // 上报goolge渠道
    private void onEventGoogleWords(Context activity, String mediaSource, String ac){
        // Fires once per distinct channel value: for media source googleadwords_int and channel
        // "abc", event "abc" is sent and the preference Appsflyer_Google_abc blocks it afterwards.
        if((mediaSource != null && ac != null) && //防止为null
                mediaSource.contains("googleadwords_int")
                && ac != null && ac.length() > 0) {
            boolean acPost = UserApp.getSharePrefParamBooleanValue("Appsflyer_Google_" + ac, false);
            if(!acPost) {
                onEvent(activity, ac);
                UserApp.setSharePrefParamBooleanValue("Appsflyer_Google_" + ac,true);
            }
        }
    }

    // id 标识符
    private String getAppsFlyerId() {
        // An empty UID from the SDK is not cached, so the next call asks again.
        if(TextUtils.isEmpty(appsfly_id)) {
            appsfly_id = AppsFlyerLib.getInstance().getAppsFlyerUID(UserApp.curApp());
            log("af_id:"+appsfly_id);
        }
        return appsfly_id;
    }

    protected  void checkCollectIMEI(){
        // Device identifier collection is turned on only when the app channel is known and does
        // not contain "google"; a null channel leaves the SDK defaults.
        if(UserApp.getAppChannelStatic() != null && !UserApp.getAppChannelStatic().contains("google")){
            AppsFlyerLib.getInstance().setCollectIMEI(true);
            AppsFlyerLib.getInstance().setCollectAndroidID(true);
            // OAID collection is requested only above API 28.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                AppsFlyerLib.getInstance().setCollectOaid(true);
            }
        }
    }

    /**
     * Sends the event with the single parameter up=1.
     */
    public  void onEvent(Context ctx, String eventName){
        Map<String,Object> parmars = new HashMap<>();
        parmars.put("up",1);
        onEvent(ctx,eventName,parmars);
    }

    public  void onEvent(Context activity, String eventName, Map<String, Object> eventValue) {
        // A null context drops the event with only a log line.
        if(activity == null){
            log("AF事件上报,ctx为空");
            return;
        }
        AppsFlyerLib.getInstance().trackEvent(activity,eventName,eventValue);
        log("AF事件上报："+eventName+(eventValue != null ? ",param"+ eventValue.toString(): ""));
    }

    /**
     * Sends the AF id, media source and campaign through BaseActivityHelper with a label built
     * from the stored live time; any exception is swallowed so attribution handling continues.
     */
    protected void uploadAFInfoToWeshare(){
        log("开始上报AF初始化信息到Weshare");
        String liveTime = UserApp.getSharePrefParamValue("liveTime", "0");
        try {
            String afId = getAppsFlyerId();
            final HashMap<String,String> params = new HashMap<>();
            params.put("afid", afId);
            params.put("afsource", af_media_source);
            params.put("afcampaign", af_campaign);
            log("获取AF的参数为：" + params);
            BaseActivityHelper.uploadDownAndOpenInThreadDelay("用户在线时长为(秒)" + liveTime, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called periodically with the total live time and the step since the last call, both in
     * seconds; a milestone fires only on the call that crosses it.
     */
    public void onEventOnLineTime(Long curTime,int spaceTime){
        logD("AF获取用户时长："+ curTime);
        // Example: curTime 610 and spaceTime 30 give 580 < 600 <= 610, so the 10-minute event
        // fires; the next call at 640 gives 610, which fails the check.
        if(600 > curTime - spaceTime && 600 <= curTime && isAFReady){
            logD("游戏时长到10分钟尝试上报tt_register事件");
            AppsFlyerEvent.onEventTTRegisterToAFByTime10(UserApp.curApp());
        }
        if(2400 > curTime - spaceTime && 2400 <= curTime && isAFReady){
            logD("游戏时长到40分钟尝试上报tt_register事件");
            AppsFlyerEvent.onEventTTRegisterToAFByTime40(UserApp.curApp());
        }
        // Only a delayed, initialized instance polls the delay; once done it sets readiness and
        // releases the held SDK reporting with the customer id.
        if(delayReport && isInitedAF){
            if(!isDelayDone){
                isDelayDone = checkDelayDone();
                if(isDelayDone){
                    logD("延时上报结束");
                    isAFReady = true;
                    AppsFlyerLib.getInstance().setCustomerIdAndTrack(UserApp.getDeviceId(false), application);
                }
            }
        }
    }

    //使用时长事件计数统计
    public void onEventOnLineTimeNum(int timelevel){
        // Dropped, not queued, while the delay is pending.
        if(!isAFReady){
            log("AF延迟没有结束onEventTimeStaticByAppsflyer直接return");
            return;
        }

        //上报Appsflyer
        Application application = UserApp.curApp();
        Map<String,Object> parame = new HashMap<>();
        parame.put("af_level",timelevel);
        onEvent(application,"af_level_achieved",parame);

        // For timelevel 3 this sends af_level_achieved with af_level 3, then time_level_3 to both
        // AppsFlyer and Firebase.
        String af_event_key = "time_level_" +timelevel;
        onEvent(application, af_event_key);
        //同时上报Firebase
        FirebaseManager firebaseManager = DBTClient.getManager(FirebaseManager.class);
        firebaseManager.onEventBundle(af_event_key,new Bundle());
        log("上报给AF服务器时长事件级："+timelevel);
    }

    /**
     * Compares the stored live time in seconds against the delay in minutes from online config
     * g_startAFDelayTime, falling back to DEFAUT_DELAY_TIME when it is empty or unparsable.
     */
    protected boolean checkDelayDone(){
        String delayTimeStr = DBTOnlineConfigAgent.getConfigParams("g_startAFDelayTime");
        double delayTime = DEFAUT_DELAY_TIME;
        if (!TextUtils.isEmpty(delayTimeStr)) {
            try {
                delayTime = Double.valueOf(delayTimeStr);
                logD("获取到在线参数配置的延时时长delayTime：" + delayTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Example: the default 4 minutes gives 240 seconds; a stored liveTime of "300" makes the
        // delay done, "200" does not.
        double delayTimeSecond = 60 * delayTime;
        String userLiveTime = UserApp.getSharePrefParamValue("liveTime", "0");
        // The stored live time must parse as an integer; the default "0" counts as not done unless
        // the delay is zero or less.
        boolean isDone = (Integer.valueOf(userLiveTime).intValue() >= delayTimeSecond) ? true : false;
        log("延时时长（秒）：" + delayTimeSecond + ",用户游戏时长（秒）：" + userLiveTime + "是否延时结束:" + isDone);
        return isDone;
    }

    private void setUserPropertyForFB(String afStatus,String media_source,String campaign,String siteid){
        // A status containing "Organic" marks the user Originals, any other non-empty status
        // Purchasers, and an empty one Unknow.
        if(!TextUtils.isEmpty(afStatus)){
            if(afStatus.contains("Organic")){
                FirebaseHelper.setUserProperty("user", "Originals");
            }else{
                FirebaseHelper.setUserProperty("user", "Purchasers");
            }
        }else{
            FirebaseHelper.setUserProperty("user", "Unknow");
        }

        // Joins the non-empty parts with underscores: media googleadwords_int, campaign abc and
        // empty site id give googleadwords_int_abc; all empty gives an empty property.
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(media_source)){
            sb.append(media_source);
        }
        if (!TextUtils.isEmpty(campaign)) {
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append("_");
            }
            sb.append(campaign);
        }
        if(!TextUtils.isEmpty(siteid)){
            if(!TextUtils.isEmpty(sb.toString())){
                sb.append("_");
            }
            sb.append(siteid);
        }
        FirebaseHelper.setUserProperty("tuiguang",sb.toString());
    }

    /**
     * Reports a launch-day event once per day index, tracked by a per-day preference flag.
     */
    public void onEventNextDayStart(Context activity){
        if(!isAFReady){
            log("AF延迟没有结束onEventNextDayStart直接return");
            return;
        }

        int launcherDays = BaseActivityHelper.getLauncherDays(activity);
        // For launcherDays 2 the flag key is appsflyer_2_day_start_key and the event is
        // day_2_start.
        String dayN = String.format(Locale.ENGLISH, "appsflyer_%d_day_start_key", launcherDays);

        String s = UserApp.getSharePrefParamValue(activity, dayN, String.valueOf(false));
        // The flag is set only for days 1 to 7, so other days are checked again on every call but
        // never reported.
        if(!TypeUtil.ObjectToBoolean(s)){
            //只上报第1-7天的启动用户
            if(launcherDays >= 1 && launcherDays <= 7){
                String eventKey = String.format(Locale.ENGLISH, "day_%d_start", launcherDays);

                onEvent(activity,eventKey);
                FirebaseManager firebaseManager = DBTClient.getManager(FirebaseManager.class);
                firebaseManager.onEventBundle(eventKey,new Bundle());
                //用户第2、3天启动上报tt_register
                if(launcherDays == 2){
                    AppsFlyerEvent.onEventTTRegisterToAFByDay2(UserApp.curApp());
                }else if(launcherDays == 3){
                    AppsFlyerEvent.onEventTTRegisterToAFByDay3(UserApp.curApp());
                }
                // Written after the events are sent, so a crash in between would allow the day to
                // be reported again.
                UserApp.setSharePrefParamValue(activity, dayN, String.valueOf(true));
            }else{
                logD(String.format(Locale.ENGLISH,"第%d天打开，不用上报",launcherDays));
            }
        }else{
            logD(String.format(Locale.ENGLISH,"%d日留存已经上报",launcherDays));
        }
    }

    /**
     * amount is unboxed for the multiplication below, so it must not be null.
     */
    public void onEventRevenue(Context activity, Float amount, String contentType, String contentId, String currency) {
        if(!isAFReady){
            log("AF延迟没有结束onEventRevenueProtected直接return");
            return;
        }

        // -1 marks that online config gave no usable value; then the ads constant
        // revenue_proportion is tried, and a missing or unparsable constant falls back to 0.7.
        float revenueProportion = TypeUtil.ObjectToFloatDef(BaseActivityHelper.getOnlineConfigParams("revenue_proportion"),-1f);
        if(revenueProportion == -1f){
            String proportionStr = ConstantReader.getAdsContantValueString("revenue_proportion", null);
            if(proportionStr != null){
                try {
                    revenueProportion = Float.parseFloat(proportionStr);
                } catch (NumberFormatException e) {
                    revenueProportion = 0.7f;
                }
            }else{
                revenueProportion = 0.7f;
            }
        }

        Map<String, Object> map = new HashMap<>();
        // Example: amount 10 with proportion 0.7 reports af_revenue 7.0; the raw amount is not
        // sent.
        map.put("af_revenue", amount * revenueProportion);
        map.put("af_content_type", contentType);
        map.put("af_content_id", contentId);
        map.put("af_currency", currency);
        onEvent(activity, "in_app_purchase", map);
        logD("Appsflyer触发了收入统计contentId/amount/proportion/currency/："+ contentId+","+amount+","+revenueProportion +","+currency+";");
    }

    /**
     * log and logD both write debug output under TAG.
     */
    protected static void log(String msg){
        logD(msg);
    }

    protected static void logD(String msg){
        Log.d(TAG, msg);
    }

    /**
     * Uses its own log tag, separate from TAG.
     */
    protected static void logFB(String msg){
        Log.d("DBT-Friebase", msg);
    }

    //平板用户过滤逻辑
    protected boolean checkPadFilter(){
        // Non-tablets always pass; tablets are sampled once and the stored state makes the outcome
        // persist across launches.
        boolean filter = true;
        if(isTabletDevice(UserApp.curApp())){
            int filteredSp  = UserApp.getSharePrefParamIntValue(sp_dbt_appsflyer_pad_filtered, 0);
            if (filteredSp == 0) {
                // Values up to 60 store state 1 (kept) and larger values store state 2 (AppsFlyer
                // not started).
                int random = CommonUtil.getRandom(1,100);
                logD("平板用户-随机过滤用户随机数:" + random);
                filteredSp = random <= 60 ? 1 : 2;
                UserApp.setSharePrefParamIntValue(sp_dbt_appsflyer_pad_filtered,filteredSp);
            }
            if(filteredSp == 2)
            {
                logD("平板用户-被过滤了");
                filter = false;
            }else {
                logD("平板用户-不被过滤");
                filter = true;
            }
        }
        return filter;
    }

    //IMEI用户过滤逻辑
    protected boolean checkAFIMEI(){
        // Passes without checking when AppLocation is 1, on API 29 or higher, or when
        // targetSdkVersion is at least 23; an exception reading the target SDK falls through to
        // the IMEI check.
        boolean filter = true;
        if(ConstantReader.getAdsContantValueInt("AppLocation", 0) == 1){
            logD("国外App不检查imei");
            return true;
        }
        if(Build.VERSION.SDK_INT >= 29){
            logD("Andriod高于10系统，不需要过滤IMEI");
            return true;
        }
        try {
            //TargetSDK>=23时：不用过滤imei
            if (UserAppHelper.curApp().getApplicationInfo().targetSdkVersion>= 23) {
                logD("TargetSDK 大于23 不需要过滤IMEI");
                return filter;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        //第一次有效性检验
        int checkState  = UserApp.getSharePrefParamIntValue(sp_dbt_appsflyer_error_imei_user, 0);
        // Runs once per install: a valid IMEI stores 1; an invalid one is sampled, random values
        // up to 40 store 1 and the rest store 2.
        if(checkState == 0){
            String sp_imei_valid =  UserApp.getIMEI();
            if(CommonUtil.checkIMEI(sp_imei_valid)){
                checkState = 1;
                UserApp.setSharePrefParamIntValue(sp_dbt_appsflyer_error_imei_user,1);
            }else {
                int random = CommonUtil.getRandom(1,100);
                checkState =  random <= 40 ? 1 : 2;
                UserApp.setSharePrefParamIntValue(sp_dbt_appsflyer_error_imei_user,checkState) ;
                logD("imei is error:" + sp_imei_valid + ", random = "+ random);
            }
        }
        // State 2 keeps AppsFlyer off for this and every later launch.
        if(checkState == 2){
            filter = false;
            logD("IMEI号校验失败,不初始化AF");
        }
        return filter;
    }

    /**
     * True for large and xlarge screen layouts, because the size bits are compared against
     * SCREENLAYOUT_SIZE_LARGE.
     */
    private boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Key and IV used by both encode and decode, which must share them to round-trip.
     */
    private String key = "tallara20171109";
    private String iv = "0000000000000000";
    /**
     * Encrypts, then reverses the result; returns an empty string if encryption throws.
     */
    public String getBase64Encode(String str) {
        String baseStr = "";
        try {
            baseStr = AESCrypt.encrypt(str, key, iv);
            baseStr = CommonUtil.getReverseString(baseStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseStr;
    }

    public String getBase64Decode(String baseStr) {
        String str = "";
        try {
            // Undoes getBase64Encode in reverse order: reverses the text first, then decrypts;
            // returns an empty string on any failure.
            baseStr = CommonUtil.getReverseString(baseStr);
            str = new String(AESCrypt.decrypt(baseStr, key, iv));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
