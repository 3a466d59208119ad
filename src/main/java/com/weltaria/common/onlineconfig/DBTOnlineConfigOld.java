/*
 * Fetches a remote key-value configuration, caches it in SharedPreferences and in an in-memory
 * map, and serves lookups from that map. init must run before any sync, because the sync reads the
 * stored context and request queue. Each sync starts a single-thread scheduled executor that runs
 * SyncTask repeatedly. SyncTask sends an encrypted GET request, waits up to 10 seconds for the
 * reply, decrypts it and parses it. A good reply is stored and the next sync is scheduled 30
 * minutes later; failed attempts are counted and retried every few seconds. getConfigParams lazily
 * loads the map from the stored JSON on first read.
 */
package com.weltaria.common.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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
import com.weltaria.common.utils.AESCrypt;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.common.utils.NamedThreadFactory;
import com.weltaria.common.utils.UnionIdUtils;
import com.tallara.common.statistic.StatisticHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 在线参数
 * 向平台同步数据,保存本地,并在需要时向外提供
 */
@Deprecated
class DBTOnlineConfigOld {
	private final static String TASK_NAME = "updateOnlineConfig";
	/**
	 * Lazily created singleton, built under double-checked locking on lock. init and every public
	 * method reach state through it.
	 */
	private static DBTOnlineConfigOld instance;
	public static final String TAG = "DBT-OnlineParams";
	private static final Object lock = new Object();

	// 网络请求队列
	private RequestQueue requestQueue;

	public static String ONLINE_SP_KEY_NAME = "onlineSp";
	public static String ONLINE_SP_KEY_JSON = "onlineJson";

	/**
	 * Retry policy: after 10 failed attempts the cycle backs off. Each request waits up to 10000
	 * ms. Runs are spaced 5000 ms apart, and DELAY is 1800000 ms, or 30 minutes.
	 */
	public static final int RETRY_NUM = 10;
	public static final int TIME_OUT = 10000;

	public static final long TRY_PERIOD = 5000;
	public static final long DELAY = 1800000;

	/**
	 * Stays null until the first load from SharedPreferences or from a server reply; null means
	 * "not loaded yet". It maps each config key to its value as a string.
	 */
	private ConcurrentHashMap<String, String> allParamsMap;

	private Timer timer;
	private SyncTask task;
	private Context context;

	public static final String actionUrl = "/OpsServ/query.do";

	/**
	 * Base URL used for requests. It toggles between a primary and a backup host on network
	 * errors, and the choice persists across sync tasks.
	 */
	private String curBaseUrl = "http://config-a.example";

	public static DBTOnlineConfigOld instance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new DBTOnlineConfigOld();
				}
			}
		}
		return instance;
	}

	private DBTOnlineConfigOld() {

	}


	public static DBTOnlineConfigOld init(Context ctx) {
		RequestQueue queue = VolleySingleton.getInstance(ctx).getRequestQueue();
		return init(ctx, queue);
	}

	/**
	 * Each call overwrites the queue, context and timer on the shared instance. Calling it again
	 * with another context redirects every later sync.
	 */
	public static DBTOnlineConfigOld init(Context ctx, RequestQueue queue) {
		instance = instance();
		instance.timer = new Timer("onlineSycTimer");
		instance.requestQueue = queue;
		instance.context = ctx;
		return instance;
	}

	// =========================对外接口=============================

	/**
	 * 启动在线参数同步
	 */
	public DBTOnlineConfigOld updateOnlineConfig() {
		// The launcher task is registered only when a network is present. SyncTask marks it
		// complete only after a successful sync.
		boolean ok = NetUtil.isConnect(context);
		if (ok){
			UserAppHelper.getInstance().registerLauncherTask(TASK_NAME,false);
		}
		// This performance trace is stopped only by a successful sync, so a sync that keeps
		// failing leaves it open.
		PerformanceManager.startTrace("dbt_online_config");
		return updateOnlineConfig("", "", "");
	}

	/**
	 * 启动在线参数同步
	 * 
	 * @param appKey
	 *            指定同步的appkey，若为空，使用应用默认值
	 * @param channel
	 *            指定渠道，若为空，使用应用默认值
	 * @param versionName
	 *            指定版本号，若为空，使用应用默认值
	 */
	public DBTOnlineConfigOld updateOnlineConfig(String appKey, String channel, String versionName) {
		// Empty arguments are replaced with the app's defaults inside createRequstBean.
		Map<String, String> map = createRequstBean(context, appKey, channel, versionName);
		startRun(context, requestQueue, map, 0, TRY_PERIOD);
		return instance();
	}

	/**
	 * 使用指定的上下文、请求队列和请求参数启动同步
	 * 
	 * @param ctx
	 * @param requestQueue
	 * @param map
	 */
	public DBTOnlineConfigOld updateOnlineConfig(Context ctx, RequestQueue requestQueue, Map<String, String> map) {
		// The given map is sent exactly as supplied, with none of the defaulting that the other
		// overload applies.
		startRun(ctx, requestQueue, map, 0, TRY_PERIOD);
		return instance();
	}

	/**
	 * 获取指定参数值 ，若不存在，返回空字符串
	 * 
	 * @param dataName
	 * @return
	 */
	public static String getConfigParams(String dataName) {
		String result = "";
		try {
			// On first access the map is filled from the JSON that the last successful sync
			// stored. Before any sync has ever succeeded, that JSON is empty, the map stays empty,
			// and every lookup returns "".
			if (instance().allParamsMap == null) {
				SharedPreferences sp = getSharedPreferences(UserAppHelper.curApp());
				String json = sp.getString(ONLINE_SP_KEY_JSON, "");
				instance().saveAllOnlineConfigParams(json);
			}
			if (instance().allParamsMap.containsKey(dataName)) {
				result = instance().allParamsMap.get(dataName);
			}
		} catch (Exception e) {

		}
		return result;
	}

	HashMap<String, String> getAllOnlineConfigParams() {
		if (instance().allParamsMap == null) {
			SharedPreferences sp = getSharedPreferences(UserAppHelper.curApp());
			String json = sp.getString(ONLINE_SP_KEY_JSON, "");
			saveAllOnlineConfigParams(json);
		}
		// Returns a copy, so callers cannot change the shared map.
		return new HashMap<>(instance.allParamsMap);
	}

	// ============================================================

	private void saveJsonToSP(Context ctx, String key, String value) {

		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putString(key, value);
		editor.apply();
	}

	private Map<String, String> createRequstBean(Context ctx, String appKey, String channel, String versionName) {
		try {
			String umengKey = UserAppHelper.getUmengAppKey();
			String appVerName = UserAppHelper.getVersionName(ctx);
			String chnl = UserAppHelper.getAppChannelStatic();
			if (TextUtils.isEmpty(appKey)) {
				appKey = umengKey;
			}
			if (TextUtils.isEmpty(channel)) {
				channel = chnl;
			}
			if (TextUtils.isEmpty(versionName)) {
				versionName = appVerName;
			}
			// For SDK-type apps the key is always replaced with the union id, even when the caller
			// passed an explicit appKey. The extra "proxy" flag below is set only for this type of
			// app.
			if (AppType.SDK.equals(UserAppHelper.getAppType())) {
				appKey = UnionIdUtils.getDbtId(UserAppHelper.curApp());
			}
			int isDebug = BaseActivityHelper.getAppDebugStatic();
			Map<String, String> map = new HashMap<>();
			map.put("umengId", appKey);
			map.put("installVer", BaseActivityHelper.getInstallVersion(context));
			map.put("debug", String.valueOf(isDebug));
			map.put("pkg", ctx.getPackageName());
			map.put("chnl", channel);
			map.put("appVer", versionName);
			map.put("devType", "1");
			map.put("osVer", String.valueOf(Build.VERSION.SDK_INT));
			if (AppType.SDK.equals(UserAppHelper.getAppType())) {
				map.put("proxy", "1");
			}
			return map;
		} catch (Exception e) {
			// Any failure while collecting the fields surfaces as this RuntimeException, which
			// aborts updateOnlineConfig before anything is scheduled.
			throw new RuntimeException("没有UMENG_APPKEY");
		}
	}

	private void startRun(Context ctx, RequestQueue queue, Map<String, String> map, long delay, long tryPeriod) {
		// Every call creates its own executor, so calling updateOnlineConfig twice runs two
		// independent sync loops. Fixed-delay scheduling counts the gap from the end of the
		// previous run, so a request that blocks for 10 s followed by a 5000 ms period gives about
		// 15 s between attempts.
		ScheduledExecutorService timer = Executors.newScheduledThreadPool(1, new NamedThreadFactory("OnlineConfigThreadPool"));
		SyncTask syncTask = new SyncTask(timer, ctx, queue, map);
		// 0 ：立即执行
		timer.scheduleWithFixedDelay(syncTask, delay, tryPeriod, TimeUnit.MILLISECONDS);
	}

	/**
	 * Shutting down the current executor and starting a fresh one also creates a new SyncTask, so
	 * its retry count starts again at zero.
	 */
	private void restartRun(ScheduledExecutorService timer, Context ctx, RequestQueue queue, Map<String, String> map, long delay, long tryPeriod) {
		stopRun(timer);
		startRun(ctx, queue, map, delay, tryPeriod);
	}

	private void stopRun(ScheduledExecutorService timer) {
		timer.shutdown();
	}

	private void clearRun() {

		if (task != null) {
			task.cancel();
		}
		if (timer != null) {
			timer.purge();
		}
	}

	/**
	 * 获取存储在线参数的SharedPreferences
	 * 
	 * @param ctx
	 * @return
	 */
	private static SharedPreferences getSharedPreferences(Context ctx) {
		return ctx.getSharedPreferences(ONLINE_SP_KEY_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 解析从服务器回来的数据
	 * 
	 * @param ctx
	 * @param jsonStr
	 * @return 0, 表示成功， 其他表示失败
	 */
	private String parseResultData(Context ctx, String jsonStr) {
		String result = "-1";
		try {
			// If "code" is missing, the null access throws and is caught, so the method returns
			// "-1".
			JsonObject obj = new JsonParser().parse(jsonStr).getAsJsonObject();
			JsonElement codeEle = obj.get("code");
			if (codeEle.isJsonPrimitive() && "0".equals(codeEle.getAsJsonPrimitive().getAsString())) {
				JsonElement jsonEle = obj.get("opsContents");
				// If "opsContents" is not a JSON object, the cast throws and is caught. The result
				// stays "-1" and nothing is saved.
				JsonObject jsonObj = (JsonObject) jsonEle;
				String json = jsonObj.toString();
				// The JSON is written to SharedPreferences first, so later cold starts can rebuild
				// the map through getConfigParams.
				saveJsonToSP(ctx, ONLINE_SP_KEY_JSON, json);
				saveAllOnlineConfigParams(json);
				result = "0";
			}
		} catch (Exception e) {
			UserAppHelper.LogD(TAG, "同步程序异常，返回数据解析异常:" + e);
		}
		return result;
	}

	private void saveAllOnlineConfigParams(String json) {
		DBTOnlineConfigOld instance = DBTOnlineConfigOld.instance;
        if (instance.allParamsMap == null){
            instance.allParamsMap = new ConcurrentHashMap<>();
        }
		// Empty or "{}" input leaves the map exactly as it was: it is neither cleared nor updated.
		if (!TextUtils.isEmpty(json) && !"{}".equals(json)) {
			try {
				JsonObject obj = (JsonObject) new JsonParser().parse(json);
				instance().allParamsMap.clear();
				Set<String> keySet = obj.keySet();
				for (String key : keySet) {
					String value = "";
					JsonElement jsonElement = obj.get(key);
					if (jsonElement != null && jsonElement.isJsonPrimitive()) {
						// Primitives are stored without JSON quoting, while objects, arrays and
						// JSON null keep their JSON text. For example, {"a":1,"b":"x","c":{"d":2}}
						// gives a="1", b="x" and c="{\"d\":2}".
						value = jsonElement.getAsString();
					} else if (jsonElement != null) {
						value = jsonElement.toString();
					}
					if (value != null && key != null) {
						instance().allParamsMap.put(key, value);
					}
				}
			} catch (Exception e) {
				// If the input cannot be parsed, the map is left empty rather than partly filled.
				instance().allParamsMap.clear();
			}
		}
	}

	/**
	 * 同步等待返回数据
	 * 
	 * @param ctx
	 * @param queue
	 * @param map
	 * @return
	 * @throws InterruptedException
	 * @throws ExecutionException
	 * @throws TimeoutException
	 */
	private String syncGetOnlineData(Context ctx, RequestQueue queue, Map<String, String> map) throws InterruptedException, ExecutionException, TimeoutException {
		RequestFuture<String> future = RequestFuture.newFuture();
		// The request fields are serialized to JSON, encrypted, and then sent as the ENCODE_DATA
		// query parameter alongside scVer=5.
		String json = new Gson().toJson(map);
		UserAppHelper.LogD(TAG, "bean的内容：" + map.toString());
		json = EncryptUtil.DBT_EasyEncrypt(json);
		String newUrl = getFullUrl() + "?scVer=5&ENCODE_DATA=" + json;
		StringRequest request = new StringRequest(Request.Method.GET, newUrl, future, future);
		queue.add(request);
		request.setTag("OnlineConfigThread");
		// 这一步为线程阻塞，会获取到平台返回的数据.
		String responseJsonStr = future.get(TIME_OUT, TimeUnit.MILLISECONDS);
		// The response body is decrypted with AESCrypt using the fixed key and IV given here,
		// before any parsing happens.
		responseJsonStr = AESCrypt.decrypt(responseJsonStr,"AES_KEY_16_CHARS","0000000000000000");
		UserAppHelper.LogD(TAG, "json解密成功：" + responseJsonStr);
		return responseJsonStr;
	}

	private String getFullUrl() {
		// An empty base URL falls back to the primary host.
		if (TextUtils.isEmpty(curBaseUrl)) {
			curBaseUrl = "http://config-a.example";
		}
		UserAppHelper.LogD(TAG, "getFullUrl  curBaseUrl:" + curBaseUrl);
		return curBaseUrl + actionUrl;
	}

	/**
	 * 同步web服务器的线程
	 *
	 */
	class SyncTask extends TimerTask {

		/**
		 * The executor that runs this task, kept so that a restart or a fatal error can shut it
		 * down.
		 */
		private ScheduledExecutorService timer;
		private Map<String, String> requstBean;
		private Context ctx;
		private RequestQueue queue;

		/**
		 * Counts failed attempts within one cycle. The start event is reported only when it is
		 * zero, which is once for each new task.
		 */
		private int retryCount;

		public SyncTask(ScheduledExecutorService timer, Context ctx, RequestQueue queue, Map<String, String> requstBean) {
			this.ctx = ctx;
			this.timer = timer;
			this.queue = queue;
			this.requstBean = requstBean;
		}

		@Override
		public void run() {
			try {
				if (retryCount == 0){
					DBTOnlineConfigOld.this.reportStart();
				}

				String responseStr = syncGetOnlineData(ctx, queue, requstBean);
				String result = parseResultData(ctx, responseStr);
				if ("0".equals(result)) {
					DBTOnlineConfigOld.this.reportSuccess(retryCount);
					PerformanceManager.stopTrace("dbt_online_config");
					UserAppHelper.LogD(TAG, "同步成功,30分钟后再次同步,数据=" + responseStr);
					retryCount = 0;
					UserAppHelper.getInstance().notifyComplateLauncherTask(TASK_NAME,false);
					// The next sync starts after DELAY, or 30 minutes, on a new executor, and this
					// executor is shut down.
					restartRun(timer, ctx, queue, requstBean, DELAY, TRY_PERIOD);
				} else {
					// 网络ok，但是解析数据不对，稍后再次尝试
					restartByNetErrResult();
				}

			} catch (InterruptedException e) {
				UserAppHelper.LogD(TAG, "网络请求异常 1，err:" + e);
				// 网络异常
				restartByException(e);
			} catch (ExecutionException e) {
				UserAppHelper.LogD(TAG, "网络请求异常 2，err:" + e);
				// 网络异常
				restartByException(e);
			} catch (TimeoutException e) {
				UserAppHelper.LogD(TAG, "网络请求异常 3，err:" + e);
				// 网络异常
				restartByException(e);
			} catch (Exception e) {
				UserAppHelper.LogD(TAG, "同步程序异常，err:" + e);
				// Any other exception shuts the executor down with no retry. Sync then stays
				// stopped until updateOnlineConfig is called again.
				stopRun(timer);
			}
		}

		private void restartByException(Exception e) {
			if (e != null){
				UserAppHelper.LogD(TAG, "同步失败，err:" + e.getMessage());
			}
			// 在主备服务器地址之间切换
			if ("http://config-a.example".equals(curBaseUrl)) {
				curBaseUrl = "https://config-b.example:8443";
			} else {
				curBaseUrl = "http://config-a.example";
			}
			restart();
		}

		private void restartByNetErrResult() {
			UserAppHelper.LogD(TAG, "json解析数据为空，准备重试");
			restart();
		}

		private void restart() {
			retryCount++;
			UserAppHelper.LogD(TAG, "同步失败，重试runCount:" + retryCount + "--当前时间:" + System.currentTimeMillis());
			// Below the limit, nothing is rescheduled, because the executor keeps firing every
			// TRY_PERIOD. For example, failures 1 to 9 only log, and the 10th reports the failure
			// and backs off for DELAY.
			if (retryCount >= RETRY_NUM) {
				UserAppHelper.LogD(TAG, "同步失败，重复" + retryCount + "次，然后间隔" + DELAY + "毫秒在开始同步");
				DBTOnlineConfigOld.this.reportFailed();
				retryCount = 0;
				restartRun(timer, ctx, queue, requstBean, DELAY, TRY_PERIOD);
			}
		}

	}// ----inner class end----

	/**
	 * 可选择添加附加参数到body的网络请求实现类
	 * 
	 *
	 */
	class HeaderRequest extends StringRequest {

		private HashMap<String, String> paramsMap;

		public HeaderRequest(int method, String url, HashMap<String, String> paramsMap, Response.Listener<String> successListener,
							 Response.ErrorListener errorListener) {
			super(method, url, successListener, errorListener);
			this.paramsMap = paramsMap;
		}

		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			if (paramsMap != null) {
				return paramsMap;
			}
			return super.getParams();
		}
	}// ----inner class end----
	
	private HashMap<String, String> getParamsMapSimple(Context ctx, Map<String, String> paramsMap) {
        String json = new JsonParser().toString();
        return getHttpHeardToJson(ctx, json, "3", "scVer");
    }

	/**
	 * Returns a two-entry map: the version under the given key name, and the dynamically encrypted
	 * JSON under ENCODE_DATA.
	 */
	private HashMap<String, String> getHttpHeardToJson(Context ctx, String json, String secureVer, String keyWord) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put(keyWord, secureVer);
        String encode = EncryptUtil.DBT_DynamicEncrypt(json);
        paramsMap.put("ENCODE_DATA", encode);
        return paramsMap;
    }

	public boolean isReport(){
		// Reads a boolean constant that defaults to false. Every report method below returns early
		// unless it is true.
		return ConstantReader.getAdsContantValueBool("isReportDBTOnlineConfigSyncResult",false);
	}

	private void reportStart(){
		if (!isReport()) return;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", "start");
		// Each outcome is sent twice: as a generic event carrying a detail map, and as a
		// separately named event for the other statistics channel.
		StatisticHelper.onNewEvent("DBTOnlineConfig", map, new int[]{StatisticHelper.DBT});
		StatisticHelper.onNewEvent("DBTOnlineConfigStart", new int[]{StatisticHelper.FIREBASE});
	}
	private void reportSuccess(int count){
		if (!isReport()) return;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("result", "success");
		// count is the retry number of the attempt that succeeded, and 0 means the first attempt
		// worked.
		map.put("count", count);
		StatisticHelper.onNewEvent("DBTOnlineConfig", map, new int[]{StatisticHelper.DBT});
		StatisticHelper.onNewEvent("DBTOnlineConfigSuccess", new int[]{StatisticHelper.FIREBASE});
	}

	private void reportFailed(){
		if (!isReport()) return;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("result", "failed");
		StatisticHelper.onNewEvent("DBTOnlineConfig", map, new int[]{StatisticHelper.DBT});
		StatisticHelper.onNewEvent("DBTOnlineConfigFailed", new int[]{StatisticHelper.FIREBASE});
	}

}
