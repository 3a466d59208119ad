/*
 * Fetches a remote key/value configuration for the app, keeps it in SharedPreferences and an
 * in-memory map, and records the server clock. A singleton gets a Context and Volley RequestQueue
 * from init, and updateOnlineConfig builds a map of device and app fields, then starts a
 * single-thread scheduled executor running SyncTask. Each run encrypts and signs that map, posts
 * it, blocks up to 10 s for the reply, then decrypts and parses it. On code "0000" the parameters
 * are stored and the next sync waits 30 minutes; otherwise it retries every 5 s, and after 10
 * failures waits 30 minutes. Readers load the stored JSON lazily, and the saved server timestamp
 * plus elapsedRealtime let getDynamicServerTime extrapolate the current server time.
 */
package com.weltaria.common.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleySingleton;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltaria.common.AppType;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.performance.PerformanceManager;
import com.weltaria.common.policy.PrivacyHelper;
import com.weltaria.common.utils.AESCrypt;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.common.utils.LocaleUtils;
import com.weltaria.common.utils.NamedThreadFactory;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.UnionIdUtils;
import com.tallara.common.statistic.StatisticHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Package-private singleton: instance() creates it lazily with double-checked locking, and both
 * init overloads only fill context and requestQueue on that same object, so init must run before
 * any updateOnlineConfig call.
 */
class DBTOnlineConfigNew {
    public final static String TAG = "DBT-NewOnlineParams";
    private final static String TASK_NAME = "updateOnlineConfig2";

    /**
     * Becomes true only after a successful sync; nothing in this class sets it back to false.
     */
    private boolean isLoadedOnlineConfigAtLaunch = false;

    public static final int RETRY_NUM = 10; //重试次数
    /**
     * 5 * 1000 = 5000 ms, used as the fixed delay between SyncTask runs both while retrying and
     * after a success.
     */
    public static final long TRY_PERIOD = 5 * 1000; //重试间隔，单位毫妙
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, used as the initial delay of the next executor after a
     * success or after RETRY_NUM failures; the success log divides it back to 30 minutes.
     */
    public static final long DELAY = 30 * 60 * 1000; //间隔时间，自动同步在线参数时间

    public static String ONLINE_SP_KEY_NAME = "onlineSp2";
    public static String ONLINE_SP_KEY_JSON = "onlineJson2";
    private static DBTOnlineConfigNew instance;
    private static final Object lock = new Object();
    private Context context;
    private RequestQueue requestQueue;
    /**
     * Milliseconds that syncGetOnlineData waits on the request future before a TimeoutException.
     */
    public static final int TIME_OUT = 10 * 1000;

    public static final String actionUrl = "/DbtRemoteConfig/getParameter/obtain";
    /**
     * Prefixed to actionUrl by getFullUrl; restored to this value after a network exception and
     * whenever it is empty.
     */
    private String curBaseUrl = "https://remotecfg.example:8445";
    /**
     * Stays null until the first read or save; saveAllOnlineConfigParams creates it, so readers
     * test for null to trigger loading from preferences.
     */
    private ConcurrentHashMap<String, String> allParamsMap;
    /**
     * Null means not yet read from preferences; 0 means no server time is known.
     */
    private Long serverTime;
    private String serverTimeZoneS;
    public Long lastLocalElapseTime;
    /**
     * Built by the three-argument updateOnlineConfig and handed to SyncTask as the same object, so
     * updateDeviceIdIfEmpty's in-place edit is sent on the next run.
     */
    private Map<String, Object> mRequestBean;

    /**
     * Last executor started by startRun; resetOnlineConfigRequestImmediately shuts it down before
     * starting another.
     */
    ScheduledExecutorService mTimer;
    /**
     * True for the whole of a SyncTask run, so an immediate reset is refused while a request is in
     * flight.
     */
    boolean isRequestIng = false;
    private DBTOnlineConfigNew() {

    }

    public static DBTOnlineConfigNew instance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DBTOnlineConfigNew();
                }
            }
        }
        return instance;
    }

    public static DBTOnlineConfigNew init(Context ctx) {
        instance = DBTOnlineConfigNew.instance();
        // Uses the shared Volley queue for this context instead of one passed by the caller.
        RequestQueue queue = VolleySingleton.getInstance(ctx).getRequestQueue();
        instance.requestQueue = queue;
        instance.context = ctx;
        return instance;
    }

    /**
     * 初始化入口工作
     *
     * @param ctx application context
     * @param queue 请求队列
     * @return DBTOnlineConfigNew
     */
    public static DBTOnlineConfigNew init(Context ctx, RequestQueue queue) {
        instance = DBTOnlineConfigNew.instance();
        instance.requestQueue = queue;
        instance.context = ctx;
        return instance;
    }

    /**
     * 内部第一次调用开始启动在线参数请求
     */
    public DBTOnlineConfigNew updateOnlineConfig() {
        // The launcher task is registered only when a network is connected; SyncTask marks it
        // complete after a successful sync.
        if (NetUtil.isConnect(context)) {
            UserAppHelper.getInstance().registerLauncherTask(TASK_NAME, false);
        }
        // This trace is stopped only on a successful sync, so failures leave it open.
        PerformanceManager.startTrace("dbt_online_config");
        // Empty strings make createRequstBean fall back to the app's own key, channel and version
        // name.
        return updateOnlineConfig("", "", "");
    }

    /**
     * 生成请求参数并立即启动同步任务
     */
    public DBTOnlineConfigNew updateOnlineConfig(String umengkey, String primaryChannelId, String version) {
        Context ctx = this.context;
        RequestQueue queue = this.requestQueue;
        // createRequstBean throws on any failure, so in that case no executor is started.
        this.mRequestBean = createRequstBean(ctx, umengkey, primaryChannelId, version);
        // Zero initial delay makes the first request run at once.
        startRun(ctx, queue, this.mRequestBean, 0, TRY_PERIOD);
        return instance();
    }

    /**
     * The given map is not stored in mRequestBean, so later resets and device-id updates keep
     * working on whichever map was stored before.
     */
    public DBTOnlineConfigNew updateOnlineConfig(Context ctx, RequestQueue queue, Map<String, Object> requstBean) {
        startRun(ctx, queue, requstBean, 0, TRY_PERIOD);
        return instance();
    }

    /**
     * Returns "" both for an unknown key and when any exception occurs while loading or reading,
     * because the catch leaves val at its initial value.
     */
    public static String getConfigParams(String key) {
        String json;
        String val = "";
        try {
            // The first read loads the JSON saved by an earlier sync, so values are available
            // before this session's network request finishes.
            if (instance().allParamsMap == null) {
                json = getSharedPreferences(UserAppHelper.curApp()).getString(ONLINE_SP_KEY_JSON, "");
                instance().saveAllOnlineConfigParams(json);
            }
            if (instance().allParamsMap.containsKey(key)) {
                val = instance().allParamsMap.get(key);
            } else {
                val = "";
            }
        } catch (Exception e) {

        }
        return val;
    }

    /**
     * Same lazy load as getConfigParams, then returns a copy so callers cannot change the shared
     * map.
     */
    HashMap<String, String> getAllOnlineConfigParams(){
        if (instance().allParamsMap == null) {
            instance().saveAllOnlineConfigParams(getSharedPreferences(UserAppHelper.curApp()).getString(ONLINE_SP_KEY_JSON, ""));
        }

        //new 一个对象，避免被外部改变
        return new HashMap<>(instance.allParamsMap);
    }

    private void saveJsonToSP(Context ctx, String key, String json) {
        SharedPreferences sp = getSharedPreferences(ctx);
        SharedPreferences.Editor et = sp.edit();
        et.putString(key, json);
        // apply() writes to disk asynchronously; the in-memory map is updated separately by the
        // caller.
        et.apply();
    }
    private final static String firstReportKey = "DBTOnlineConfigNew_FirstReport";

    private Map<String, Object> createRequstBean(Context ctx, String umengkey, String primaryChannelId, String version) {
        try {
            String UMENG_APPKEY = UserAppHelper.getUmengAppKey();
            String MM_APP_VERSION = UserAppHelper.getVersionName(ctx);
            String curAppVersion = UserAppHelper.getAppChannelStatic();

            // Each blank argument is replaced by its app default: key, channel from
            // getAppChannelStatic, and version name.
            if (TextUtils.isEmpty(umengkey)) umengkey = UMENG_APPKEY;
            if (TextUtils.isEmpty(primaryChannelId)) primaryChannelId = curAppVersion;
            if (TextUtils.isEmpty(version)) version = MM_APP_VERSION;

            String b_dbt_id = umengkey;
            // For SDK-type apps the _dbt_id field carries the id from UnionIdUtils instead of the
            // key.
            if (AppType.SDK.equals(UserAppHelper.getAppType())) {
                b_dbt_id = UnionIdUtils.getDbtId(UserAppHelper.curApp());
            }

            // Install time is always formatted in UTC+8 whatever the device zone; for example a
            // timestamp of 0 becomes "1970-01-01 08:00:00".
            TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");//设置时区
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Long ts = UserAppHelper.getFirstInstallTime();
            sdf.setTimeZone(tz);
            String curDateS = sdf.format(new Date(ts));
            boolean DEBUG = BaseActivityHelper.getAppDebugStatic() != 0; //是否是调试模式
            Map<String, Object> requstBean = new HashMap<>();
            requstBean.put("_pkg", UserAppHelper.getAppPkgName(ctx));
            requstBean.put("_manufacturer", Build.MANUFACTURER != null ? Build.MANUFACTURER : "UNKNOWN");
            requstBean.put("_brand", Build.BRAND != null ? Build.BRAND : "UNKNOWN");
            requstBean.put("afsource", UserAppHelper.getAppsflyerMedia());
            requstBean.put("afcampaign", UserAppHelper.getAppsflyerCamp());
            requstBean.put("zone", UserAppHelper.getOsTimeZone(ctx));
            requstBean.put("_ad_id", BaseActivityHelper.getAdzConfigAppId()); //adz appId
            requstBean.put("_dev_model", Build.MODEL != null ? Build.MODEL : "UNKNOWN");
            requstBean.put("_inst_time", curDateS);
            requstBean.put("_inst_ver", BaseActivityHelper.getInstallVersion(ctx));
            requstBean.put("_ori_chnl", UserAppHelper.getUmengChannel());
            requstBean.put("_os_version", Build.VERSION.SDK_INT);
            requstBean.put("_chnl_flag", ChannelUtil.instance().getCachedCHNL_FLAG());
            requstBean.put("_chnl2_flag", ChannelUtil.instance().getAppChannel2());
            requstBean.put("_chnl_country", ChannelUtil.instance().getCachedCHNL_COUNTRY());
            requstBean.put("_chnl_azb", ChannelUtil.instance().getCachedCHNL_AZB());
            requstBean.put("_chnl_ab", ChannelUtil.instance().getCachedCHNL_AB());
            requstBean.put("_dbt_id", b_dbt_id);
            // The device id is sent only when privacy rules allow collection; otherwise it is an
            // empty string that updateDeviceIdIfEmpty may fill later.
            requstBean.put("_dev_id", PrivacyHelper.allowCollectUserInfo() ? UserAppHelper.getDeviceId(false) : "");
            requstBean.put("_chnl", primaryChannelId);
            requstBean.put("lang", LocaleUtils.getInstance().getLocaleLanguageString(ctx));
            requstBean.put("_app_version", version);
            // True until a successful sync calls disableFirstReport.
            requstBean.put("is_new", getIsFirstReport());
            // is_test is added only in debug builds, so release requests omit the key rather than
            // sending false.
            if (DEBUG) {
                requstBean.put("is_test", DEBUG);
            }

            if (AppType.SDK.equals(UserAppHelper.getAppType())) {
                requstBean.put("proxy", "1");
            }

            //公司名可为空，为空时不上报
            String companyName = UnionIdUtils.getCompanyName();
            if (!TextUtils.isEmpty(companyName)) {
                requstBean.put("_company_name", companyName);
            }

            return requstBean;
        } catch (Exception e) {
            // Any failure while collecting the fields surfaces as this RuntimeException and
            // propagates out of updateOnlineConfig.
            throw new RuntimeException("没有UMENG_APPKEY");
        }
    }

    /**
     * Null until first read; the stored value defaults to true when nothing has been saved yet.
     */
    private Boolean first_report_flag;

    public boolean getIsFirstReport() {
        //如果是第一激活上报，参数带上is_new
        if (first_report_flag == null) {
            first_report_flag = SharedPreferencesUtil.getInstance().getBoolean(UserAppHelper.curApp(), firstReportKey, true);
        }
        return first_report_flag;
    }

    /**
     * Writes to preferences only on the first call that finds the flag still true.
     */
    public void disableFirstReport() {
        if (getIsFirstReport()) {
            first_report_flag = false;
            SharedPreferencesUtil.getInstance().setBoolean(UserAppHelper.curApp(), firstReportKey, false);
        }
    }

    public boolean getHasLoadedOnlineConfigAtLaunch() {
        return isLoadedOnlineConfigAtLaunch;
    }

    public void notifyLoadedOnlineConfigAtLaunch() {
        isLoadedOnlineConfigAtLaunch = true;
    }

    /**
     * Starts a fresh executor with zero delay using the stored request map, after shutting down
     * mTimer; returns false without doing anything while a run is in progress.
     */
    public boolean resetOnlineConfigRequestImmediately() {
        if (!isRequestIng) {
            Context ctx = this.context;
            RequestQueue queue = this.requestQueue;
            Map<String, Object> requstBean = this.mRequestBean;
            restartRun(mTimer, ctx, queue, requstBean, 0, TRY_PERIOD);
            return true;
        }
        return false;
    }

    /**
     * Returns true only when a request map exists, its _dev_id is empty and a non-empty id could
     * now be obtained.
     */
    public boolean updateDeviceIdIfEmpty(){
        if (mRequestBean != null && TextUtils.isEmpty((String) mRequestBean.get("_dev_id"))) {
            DBTLogger.LogD(TAG, "当前设备ID为空，即将拉取新设备id");
            String devId = PrivacyHelper.allowCollectUserInfo() ? UserAppHelper.getDeviceId(false) : "";
            DBTLogger.LogD(TAG, "拉取到新的设备ID为 == " + devId);
            if (!TextUtils.isEmpty(devId)) {
                mRequestBean.put("_dev_id", devId);
                DBTLogger.LogD(TAG, "新的设备ID设置成功");
                return true;
            }
        }
        return false;
    }

    /**
     * 同步启动任务
     */
    private void startRun(Context ctx, RequestQueue queue, Map<String, Object> requstBean, long delay, long peroid) {
        // Each call makes a new single-thread executor; with a fixed delay the next run starts
        // TRY_PERIOD after the previous one finishes, so a run blocked for up to 10 s never
        // overlaps the next.
        ScheduledExecutorService timer = Executors.newScheduledThreadPool(1, new NamedThreadFactory("OnlineConfigNewThreadPool"));
        timer.scheduleWithFixedDelay(new SyncTask(timer, ctx, queue, requstBean), delay, peroid, TimeUnit.MILLISECONDS);
        mTimer = timer;
    }

    /**
     * 关闭旧任务并重新启动同步任务
     */
    private void restartRun(ScheduledExecutorService finishedTimer, Context ctx, RequestQueue queue, Map<String, Object> requstBean, long delay, long peroid) {
        // The old executor is shut down first; by default shutdown stops its periodic task from
        // running again, while a run already executing still completes.
        stopRun(finishedTimer);
        startRun(ctx, queue, requstBean, delay, peroid);
    }

    /**
     * 关闭同步定时器
     */
    private void stopRun(ScheduledExecutorService timer) {
        if (timer != null) {
            timer.shutdown();
        }
    }

    private static SharedPreferences getSharedPreferences(Context ctx) {
        return ctx.getSharedPreferences(ONLINE_SP_KEY_NAME, Context.MODE_PRIVATE);
    }

    public long getServerTime() {
        return getLocalServerTime();
    }

    /**
     * Adds the elapsed time since the last server timestamp: if the server said 1,000,000 ms at
     * elapsedRealtime 50,000 and it is now 80,000, the result is 1,030,000.
     */
    public long getDynamicServerTime() {
        Long elapseTS, elapseWaitTS, elapseCurTS = 0L;
        long curServerTime = getLocalServerTime();
        if (curServerTime == 0) return 0;
        elapseCurTS = SystemClock.elapsedRealtime();
        elapseWaitTS = getLastLocalElapseTime();
        // A stored elapsed value of 0, or one larger than now (elapsedRealtime restarts at boot),
        // cannot be trusted, so both stored values are cleared and 0 is returned.
        if (elapseWaitTS == 0 || elapseWaitTS > elapseCurTS) {
            resetDynamicTime();
            return 0;
        }
        elapseTS = elapseCurTS - elapseWaitTS; //时间差,获取到逝去时间（毫秒）
        curServerTime += elapseTS;
        return curServerTime;
    }

    /**
     * Lazily read from preferences; 0 when nothing was saved.
     */
    private long getLastLocalElapseTime() {
        if (lastLocalElapseTime == null) {
            lastLocalElapseTime = SharedPreferencesUtil.getInstance().getLong(UserAppHelper.curApp(), "DBT_DynamicServerTimeKey", 0L);
        }
        return lastLocalElapseTime;
    }

    private long getLocalServerTime() {
        if (serverTime == null) {
            serverTime = SharedPreferencesUtil.getInstance().getLong(UserAppHelper.curApp(), "DBT_ServerTimeKey", 0L);
        }
        return serverTime;
    }

    private void resetDynamicTime() {
        serverTime = 0L;
        lastLocalElapseTime = 0L;
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.curApp(), "DBT_ServerTimeKey", 0L); //记录时间
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.curApp(), "DBT_DynamicServerTimeKey", 0L); //记录生机时间
    }

    /**
     * Server time and elapsedRealtime are captured together so getDynamicServerTime can measure
     * the time passed since this moment.
     */
    private void setDynamicTime(long startTS) {
        serverTime = startTS;
        lastLocalElapseTime = SystemClock.elapsedRealtime();
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.curApp(), "DBT_ServerTimeKey", startTS); //记录时间
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.curApp(), "DBT_DynamicServerTimeKey", lastLocalElapseTime); //记录生机时间
    }

    /**
     * Returns null when no zone time has been received or the stored value is empty.
     */
    public String getExactServerTime() {
        if (serverTimeZoneS == null) {
            serverTimeZoneS = SharedPreferencesUtil.getInstance().getString(UserAppHelper.curApp(), "DBT_ServerTimeZoneKey", "");
        }
        if (TextUtils.isEmpty(serverTimeZoneS)) {
            return null;
        }
        return serverTimeZoneS;
    }

    /**
     * A null value is ignored, leaving the previous zone time in memory and preferences.
     */
    void setServerTZ(String timeStr) {
        if (timeStr != null) {
            serverTimeZoneS = timeStr;
            SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), "DBT_ServerTimeZoneKey", timeStr);
        }
    }

    /**
     * 解析数据
     *
     * @param job job
     * @return 返回请求标志"0000"表示有数据，"-1"表示网络请求问题
     */
    private String parseResultData(Context ctx, String job) {
        // Returns "-1" for any code other than "0000" and for any parse error, including a missing
        // code field.
        String rsLag;
        try {
            rsLag = "-1";
            JsonObject rs = new JsonParser().parse(job).getAsJsonObject();
            JsonElement code = rs.get("code");
            JsonElement serverTS = rs.get("unixTimeStamp"); //北京时间，毫秒
            // Time fields are applied before the code check, so they update even when the reply
            // carries an error code.
            if (serverTS != null) setDynamicTime(serverTS.getAsLong());
            JsonElement timeStr = rs.get("zoneTime"); //确切的服务器时区的时间 yyyy-MM-dd HH:mm:ss
            if (timeStr != null) setServerTZ(timeStr.getAsString());

            if (code.isJsonPrimitive() && "0000".equals(code.getAsJsonPrimitive().getAsString())) {
                // paramValueMap must be a JSON object or the cast throws and the result is "-1";
                // it is written to preferences first, then to the in-memory map.
                JsonObject paramValueMap = (JsonObject) rs.get("paramValueMap");
                String objStr = paramValueMap.toString();
                saveJsonToSP(ctx, ONLINE_SP_KEY_JSON, objStr);
                saveAllOnlineConfigParams(objStr);
                rsLag = "0000";
            }
        } catch (Exception e) {
            UserAppHelper.LogD(TAG, "同步程序异常，返回数据解析异常:" + e);
            rsLag = "-1";
        }
        return rsLag;
    }

    /**
     * Guarantees the map exists; an empty string or "{}" leaves its current contents unchanged.
     */
    private void saveAllOnlineConfigParams(String jsonParamsStr) {
        if (instance().allParamsMap == null) {
            instance().allParamsMap = new ConcurrentHashMap<>();
        }
        if (TextUtils.isEmpty(jsonParamsStr) || "{}".equals(jsonParamsStr)) {
            return;
        }
        try {
            JsonObject rs = (JsonObject) new JsonParser().parse(jsonParamsStr);

            // Cleared before filling so keys dropped by the server disappear.
            instance().allParamsMap.clear();
            Set<String> keys = rs.keySet();
            for (String key : keys) {
                String val = "";
                JsonElement jsonVal = rs.get(key);
                // Primitives are stored via getAsString, so 5 becomes "5" and strings lose their
                // quotes; objects, arrays and JSON null are stored as JSON text, e.g. "null".
                if (jsonVal != null && jsonVal.isJsonPrimitive()) {
                    val = jsonVal.getAsString();
                } else if (jsonVal != null) {
                    val = jsonVal.toString();
                }
                if (val != null && key != null) {
                    instance().allParamsMap.put(key, val);
                }
            }
        } catch (Exception e) {
            //解析失败全部清理掉，防止出现数据错乱
            instance().allParamsMap.clear();
        }
    }

    /**
     * Executed by the scheduled executor as a Runnable; it keeps its own executor so it can shut
     * down the one running it. Each restart creates a new task, so retryCount starts at 0 for
     * every new executor.
     */
    class SyncTask extends TimerTask {
        private ScheduledExecutorService timer;
        private Context ctx;
        private RequestQueue queue;
        private Map<String, Object> requstBean;
        private int retryCount;

        public SyncTask(ScheduledExecutorService timer, Context ctx, RequestQueue queue, Map<String, Object> requstBean) {
            this.ctx = ctx;
            this.timer = timer;
            this.queue = queue;
            this.requstBean = requstBean;
        }

        @Override
        public void run() {
            // Set before the try so the finally block always clears it, even when the run throws.
            lockRequestState();
            try {
                // The start event is reported only on the first attempt of each task instance.
                if (retryCount == 0){
                    reportStart();
                }
                // Interrupted, execution and timeout exceptions from the future lead to a retry;
                // any other exception shuts down this executor without scheduling another, so
                // syncing stops until a reset or a new updateOnlineConfig call.
                String jsonData = syncGetOnlineData(ctx, queue, requstBean);
                if ("0000".equals(parseResultData(ctx, jsonData))) {
                    reportSuccess(retryCount);
                    PerformanceManager.stopTrace("dbt_online_config");
                    UserAppHelper.LogD(TAG, "同步成功,"+DELAY/60/1000+"分钟后再次同步,数据=" + jsonData);
                    retryCount = 0;
                    UserAppHelper.getInstance().notifyComplateLauncherTask(TASK_NAME, false);
                    // The next sync runs on a new executor after DELAY, replacing the one
                    // currently running this task.
                    restartRun(timer, ctx, queue, requstBean, DELAY, TRY_PERIOD);
                    disableFirstReport();
                    notifyLoadedOnlineConfigAtLaunch();
                } else {
                    restartByNetErrResult();
                }
            } catch (InterruptedException e) {
                restartByException(e);
            } catch (ExecutionException e) {
                restartByException(e);
            } catch (TimeoutException e) {
                restartByException(e);
            } catch (Exception e) {
                UserAppHelper.LogD(TAG, "同步程序异常，err:" + e);
                stopRun(timer);
            } finally {
                releaseRequestState();
            }
        }

        /**
         * Network failures also restore the base URL before counting the retry.
         */
        private void restartByException(Exception e){
            if (e != null) {
                UserAppHelper.LogD(TAG, "同步失败，err:" + e.getMessage());
            }
            curBaseUrl = "https://remotecfg.example:8445";
            restart();
        }

        private void restartByNetErrResult(){
            UserAppHelper.LogD(TAG, "json解析数据为空，准备重试");
            restart();
        }

        /**
         * Failures 1 to 9 let the same executor retry after 5 s; on the 10th, the failure event is
         * sent once, the count resets and a new executor waits 30 minutes.
         */
        private void restart(){
            retryCount = ++retryCount;
            UserAppHelper.LogD(TAG, "同步失败，重试runCount:" + retryCount + "--当前时间:" + System.currentTimeMillis());
            if (retryCount >= RETRY_NUM) {
                UserAppHelper.LogD(TAG, "同步失败，重复"+retryCount+"次，然后间隔"+ DELAY +"毫秒在开始同步");
                reportFailed(); //汇报同步结果一次
                retryCount = 0;
                restartRun(timer, ctx, queue, requstBean, DELAY, TRY_PERIOD);
            }
        }
    }

    void lockRequestState(){
        isRequestIng = true;
    }

    void releaseRequestState(){
        isRequestIng = false;
    }

    /**
     * json请求接口数据
     *
     * @param requstBean 请求接口数据
     * @return 解密后的json字符串
     */
    private String syncGetOnlineData(Context ctx, RequestQueue queue, Map<String, Object> requstBean) throws Exception {
        // The future is both success and error listener, so get() blocks this executor thread
        // until Volley delivers a response or an error.
        RequestFuture<String> future = RequestFuture.newFuture();
        Gson gson = new Gson();
        String postData = gson.toJson(requstBean);
        UserAppHelper.LogD(TAG, "请求参数为 == " + postData);

        StringRequest request = null;

        // The encrypted JSON and the MD5 of the plain JSON are sent as query parameters, with a
        // fixed scVer of "1.1", rather than in the POST body.
        String postDataS = EncryptUtil.DBT_EasyEncrypt(postData);

        //原始请求串的MD5签名
        String signal = EncryptUtil.getMD5String(postData);

        String param = String.format(Locale.ENGLISH,"?ENCODE_DATA=%s&sign=%s&scVer=%s", postDataS, signal, "1.1");
        String urlS = getFullUrl(actionUrl + param);
        request = new StringRequest(Request.Method.POST, urlS, future, future);
        request.setTag("OnlineConfigNewThread");
        queue.add(request);

        // A timeout throws TimeoutException, and a Volley error arrives as ExecutionException;
        // both go to restartByException.
        String respStr = future.get(TIME_OUT, TimeUnit.MILLISECONDS);
        String ascCode = "0000000000000000";
        String key = "YOUR_AES_KEY_16B";
        // The response body is decrypted with AES using the fixed key and IV above, and the
        // resulting JSON text goes to parseResultData.
        String json = AESCrypt.decrypt(respStr, key, ascCode);
        UserAppHelper.LogD(TAG, "json解密成功：" + json);
        return json;
    }

    /**
     * Builds the same ENCODE_DATA and sign pair as a map; if signing throws, only ENCODE_DATA is
     * present.
     */
    private Map<String, String> getEncryptData(String json) {
        Map<String, String> data = new HashMap<>();
        data.put("ENCODE_DATA", EncryptUtil.DBT_EasyEncrypt(json));
        try {
            data.put("sign", EncryptUtil.getMD5String(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * An empty base URL falls back to the default before the path and query are appended.
     */
    private String getFullUrl(String url) {
        if (TextUtils.isEmpty(curBaseUrl)) {
            curBaseUrl = "https://remotecfg.example:8445";
        }
        UserAppHelper.LogD(TAG, "getFullUrl  curBaseUrl:" + curBaseUrl);
        return curBaseUrl + url;
    }

    /**
     * Puts ts under the key given by the sign argument, plus the post data encrypted with
     * DBT_DynamicEncrypt.
     */
    private HashMap<String, String> getHttpHeardToJson(Context ctx, String postData, String ts, String sign) {
        HashMap<String, String> data = new HashMap<>();
        data.put(sign, ts);
        data.put("ENCODE_DATA", EncryptUtil.DBT_DynamicEncrypt(postData));
        return data;
    }

    /**
     * Every statistics report below is skipped unless this constant is true; it defaults to false.
     */
    public boolean isReport(){
        return ConstantReader.getAdsContantValueBool("isReportDBTOnlineConfigSyncResult", false);
    }

    private void reportStart(){
        if (!isReport()) return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", "start");
        StatisticHelper.onNewEvent("DBTOnlineConfig2", params, StatisticHelper.DBT);
        StatisticHelper.onNewEvent("DBTOnlineConfigStart2", StatisticHelper.FIREBASE);
    }

    /**
     * count is the number of failed attempts this task made before succeeding, 0 when the first
     * try worked.
     */
    private void reportSuccess(int retryCount){
        if (!isReport()) return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("result", "success");
        params.put("count", retryCount);
        StatisticHelper.onNewEvent("DBTOnlineConfig2", params, StatisticHelper.DBT);
        StatisticHelper.onNewEvent("DBTOnlineConfigSuccess2", StatisticHelper.FIREBASE);
    }

    /**
     * Sent once per batch of RETRY_NUM failures, not on each failed attempt.
     */
    private void reportFailed(){
        if (!isReport()) return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("result", "failed");
        StatisticHelper.onNewEvent("DBTOnlineConfig2", params, StatisticHelper.DBT);
        StatisticHelper.onNewEvent("DBTOnlineConfigFailed2", StatisticHelper.FIREBASE);
    }
}
