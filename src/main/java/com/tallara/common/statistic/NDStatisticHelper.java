/*
 * Sends analytics events and user-profile records to a remote server through two agents,
 * NDStatisticsAgent for events and NDUserInfoAgent for user properties, and supplies each agent
 * with callbacks. Those callbacks fill in global fields, set the send interval and calibrated
 * time, decide whether to upload, and post data synchronously through Volley. Call preInitSDK
 * (only effective when pre-init is enabled) or initSDK before onEvent, because events are dropped
 * until initSDKPre has set isInitialized. Static fields carry state between calls: the cached
 * config flags, the global property object, the one-shot trigger_type and tempJSONProperties
 * consumed by the next user-info build, and the cached user-defined properties.
 */
package com.tallara.common.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.valdarix.common.utils.AFInfoUtils;
import com.weltaria.common.AppType;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.newstatistic.NDConfig;
import com.weltaria.common.newstatistic.NDStatisticsAgent;
import com.weltaria.common.newstatistic.NDUserInfoAgent;
import com.weltaria.common.newstatistic.SystemInformation;
import com.weltaria.common.newstatistic.utils.NDLog;
import com.weltaria.common.newstatistic.utils.NDUtils;
import com.weltaria.common.newstatistic.utils.RemoteService;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.common.utils.AdvertisingId;
import com.weltaria.common.utils.AppLuncherDayUtil;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.DevicesUtils;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.common.utils.LocaleUtils;
import com.weltaria.common.utils.LocationUtils;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.common.utils.UnionIdUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class NDStatisticHelper {
	/**
	 * SharedPreferences key holding the app version name that was last accepted by the user-info
	 * upload; null means nothing has been accepted yet.
	 */
	private static final String Request_Version_Key = "Request_Version_Key";
	/**
	 * Opened lazily by getVersionString or updateVersionString from the first Context passed in,
	 * then reused.
	 */
	private static SharedPreferences sharedPreferences;

	private static final String Request_Pref_Key = "NSStatistics_StatisticHelper";
	/**
	 * Fallback event send interval in milliseconds (30 * 1000 = 30000), used when the online
	 * config value ndstatistics_send_interval is missing or unusable.
	 */
	private static final int DEFAULT_REQUEST_FREQUENCY = 30 * 1000;
	private static final String TAG = "DBT-NDStatisticHelper";
	/**
	 * Read from online config on the first getInterval call and kept from then on, so later config
	 * changes are not picked up in this process.
	 */
	private static Integer eventRequestInterval;
	/**
	 * Null until allowPreInitSDK first reads the constant, then fixed for the process.
	 */
	private static Boolean canPreInitSDK;
	/**
	 * Set at the end of initSDKPre; onEvent drops events while it is false.
	 */
	private static boolean isInitialized;
	/**
	 * Built once in initSDK and merged into every event by the custom global event callback; it
	 * stays null if events are built before initSDK runs.
	 */
	private static JSONObject globalProperties; // 全局变量
	/**
	 * Cache of the user-defined properties, refreshed by updateUserDefinedInfo after each set,
	 * unset or clear.
	 */
	private static JSONObject mUserProperties;
	/**
	 * Points at the object most recently built by getDynamicSuperProperties, so getUserProperty
	 * returns null until that callback has run once.
	 */
	private static JSONObject predefinedUserInfoObjects;
	private static final String REQUEST_API_VERSION = "3.7";
	private static final String REQUEST_INFO_API_VERSION = "3.6";
	/**
	 * One-shot trigger value: set by canAppUpload (1 or 5) or by the flush methods, written into
	 * the next user-info global event, then reset to 0.
	 */
	private static int trigger_type;
	/**
	 * One-shot extra user properties from flushCurrentUserInfo(int, String), merged into the next
	 * dynamic properties build and then set to null.
	 */
	private static JSONObject tempJSONProperties = new JSONObject();
	/**
	 * Null until first read; afterwards it selects between the event-registration flow (API 3.7,
	 * JSON response with code and msg) and the older flow (API 3.5, plain code response).
	 */
	private static Boolean isUseRegisterEventFlag; // 是否使用事件注册的逻辑
	private static String cachedADID;
	private static String appsflyer_Id;
	private static String appsflyer_Compaign;
	private static String appsflyer_Site;
	private static String appsflyer_Source;
	/**
	 * Set at the end of initUserInfoSDK; flushCurrentUserInfo(int) and
	 * flushCurrentUserInfo(String) return early while it is false.
	 */
	private static boolean isUserInfoSDKInitialized; // User Info SDK init

	/**
	 * Reads the canPreInitNDStatisticSDK constant once, with a default of false, and caches the
	 * result in canPreInitSDK.
	 */
	private static boolean allowPreInitSDK() {
		if (canPreInitSDK == null) {
			canPreInitSDK = ConstantReader.getAdsContantValueBool("canPreInitNDStatisticSDK", false);
		}
		return canPreInitSDK;
	}

	/**
	 * The default depends on the app type: false for AppType.SDK and true for every other type,
	 * unless the isUserRegisterEvent constant overrides it.
	 */
	private static boolean getIsUserRegisterEvent() {
		if (isUseRegisterEventFlag == null) {
			// SDK 类型默认不使用事件注册逻辑，其他类型默认使用
			if (AppType.SDK.equals(UserAppHelper.getAppType())) {
				isUseRegisterEventFlag = ConstantReader.getAdsContantValueBool("isUserRegisterEvent", false);
			} else {
				isUseRegisterEventFlag = ConstantReader.getAdsContantValueBool("isUserRegisterEvent", true);
			}
		}
		return isUseRegisterEventFlag;
	}

	/**
	 * 如果没有预初始化，这里会初始化SDK上下文
	 *
	 */
	public static void initSDK(final Context ctx) {
		log("正式初始化SDK");
		// Built before initSDKPre so that the global event callback registered there can merge it
		// into events.
		globalProperties = getGlobalProperties(ctx);
		// When pre-init is enabled, preInitSDK has already run initSDKPre; otherwise it runs here,
		// so it runs once in either setup.
		if (!allowPreInitSDK()) {
			initSDKPre(ctx);
		}

		// The agent's second init stage, which depends on preInitContext having been called by
		// initSDKPre.
		NDStatisticsAgent.getInstance().initContextAfterPreInit(ctx);
		initUserInfoSDK(ctx);
	}

	/**
	 * Does nothing unless pre-init is enabled; initSDK must still be called later to build the
	 * global properties and start the user-info agent.
	 */
	public static void preInitSDK(Context ctx) {
		if (!allowPreInitSDK()) {
			return;
		}
		log("预初始化SDK");
		initSDKPre(ctx);
	}

	public static void initSDKPre(final Context ctx) {

		// The log switch is applied before any agent setup so that the setup steps are already
		// logged.
		NDLog.setEnableLog(UserAppHelper.isShowLog());

		// In the older flow, the agent's filter on event app versions is turned off.
		if (!getIsUserRegisterEvent()) { // 如果走老的逻辑，就关闭事件版本过滤
			NDConfig config = NDConfig.getInstance(ctx);
			if (config != null) {
				config.setEventAppVersionFilter(false);
			}
		}
		// 设置请求间隔
		NDStatisticsAgent.getInstance().setIntervalListener(new NDStatisticsAgent.SendServerIntervalInterface() {

			@Override
			public int getInterval() {
				// ObjectToIntDef falls back to DEFAULT_REQUEST_FREQUENCY (30000 ms) when the
				// config value is absent or not numeric.
				if (eventRequestInterval == null) {
					eventRequestInterval = TypeUtil.ObjectToIntDef(
							BaseActivityHelper.getOnlineConfigParams("ndstatistics_send_interval"),
							DEFAULT_REQUEST_FREQUENCY);
				}
				return eventRequestInterval;
			}
		});
		NDStatisticsAgent.getInstance().setCalibrationTimeListener(new NDStatisticsAgent.CalibrationTimeInterface() {

			@Override
			public long getCalibrationTimeStamp() {
				// Supplies the agent with the server time derived from the online config agent, so
				// that event timestamps can be calibrated.
				return DBTOnlineConfigAgent.getDynamicServerTime();
			}
		});

		// The first callback builds the fields added to every event, and the second one is the
		// transport used for every event batch upload.
		NDStatisticsAgent.getInstance().preInitContext(ctx, new NDStatisticsAgent.CustomGlobalEventInterface() {

			@Override
			public JSONObject getCustomGlobalEvent() {
				// 获取国内时间 yyyyMMdd
				TimeZone zone = TimeZone.getTimeZone("Asia/Shanghai");
				// _date is the current day as yyyyMMdd in the Asia/Shanghai zone, whatever the
				// device zone is.
				DateFormat formatter_date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
				formatter_date.setTimeZone(zone);
				String date = formatter_date.format(new Date());
				// 获取国内安装时间 yyyyMMdd HH:mm:ss
				DateFormat formatter_fst_date = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.CHINA);
				long firstInstallTime = UserAppHelper.getFirstInstallTime();
				formatter_fst_date.setTimeZone(zone);
				// _fst_time is the first install time in the same zone, formatted as yyyyMMdd
				// HH:mm:ss.
				String _fst_date = formatter_fst_date.format(new Date(firstInstallTime));
				String oaid = BaseActivityHelper.getOAID();
				// A null OAID or GAID is replaced with an empty string, so both keys are always
				// present in the event.
				String gadi = "";
				if (oaid == null) {
					oaid = "";
				}
				String GAID = AdvertisingId.getIntance().getGAID();
				if (GAID != null) {
					gadi = GAID;
				}

				// These read through the cached getters, so each source is queried again only
				// while its cached value is still empty.
				String afid = getAppsflyerId();
				String afsource = getAppsflyerSource();
				String afcompaign = getAppsflyerCompaign();
				String afsite = getAppsflyerSite();

				JSONObject temp = new JSONObject();
				try {
					// The global properties go in first, then the per-call fields are written on
					// top of them.
					NDUtils.mergeJSONObject(globalProperties, temp);
					temp.put("_date", date);
					temp.put("_oaid", oaid);
					// 用于获取安装版本号
					temp.put("_inst_ver", BaseActivityHelper.getInstallVersion(ctx));
					temp.put("_fst_time", _fst_date);
					temp.put("_gaid", gadi);

					// appflyer 字段
					temp.put("afid", afid);
					temp.put("afsource", afsource);
					temp.put("afcampaign", afcompaign);
					temp.put("afsite", afsite);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				return temp;
			}
		}, new RemoteService() {

			@Override
			public String performRequest(String url, String postData, boolean ssl, SSLSocketFactory sslSocketFactory)
					throws IOException, JSONException, ServiceUnavailableException {
				log("Current request url is ==" + url + ",param is ==" + postData); // 请求地址，请求数据
				// Blocks until the Volley future completes; null means the request failed or timed
				// out.
				Object response = sendRequestSync(ctx, url, postData);
				String responseStr = "";

				if (response != null) {
					if (response instanceof String) {
						responseStr = (String) response;
						JSONObject json = null;
						// In the register-event flow the body must be JSON with code and msg. A
						// non-JSON body, or a missing key (getString throws JSONException), counts
						// as a failure.
						if (getIsUserRegisterEvent()) {
							try {
								json = new JSONObject(responseStr);
							} catch (JSONException e) {
								logUserInfo("request successful， but response is not valid date format.");
								throw new ServiceUnavailableException("Service unavailable");
							}
							String code = json.getString("code");
							String msg = json.getString("msg");
							if (!TextUtils.isEmpty(msg)) {
								// A non-empty msg reports events that are not registered on the
								// server; it is logged at error level, but the code alone decides
								// success.
								NDLog.e(TAG, "【紧急】存在事件未注册，请联系对应添加该事件的开发。！！！，事件信息 = " + msg);
							}
							// Replaces the response with the code string, so that the integer
							// check below works the same way in both flows.
							response = code;
						}
						// 10 is passed as the fallback value and is not among the accepted codes,
						// so an unparsable code leads to an exception.
						int resCode = TypeUtil.ObjectToIntDef(response, 10);
						// Codes 0, -1, -2 and -3 all count as delivered, so the agent will not
						// resend the batch. For example, code "-2" returns "{code:0}", while code
						// "5" throws.
						if (resCode == -3 || resCode == -2 || resCode == -1 || resCode == 0) { // 0、-1、-2、-3 视为成功，不再重试
							log("Request successful res code is==" + resCode);
							return "{code:0}";
						} else { // 其他错误码，抛出异常
							log("request successful， but code is not valid");
							throw new ServiceUnavailableException("Service unavailable");
						}
					} else {
						log("Request successful but res fail");
					}
				} else {
					// 没有拿到响应，说明请求失败
					log("Bad Request");
				}
				// Reached when the response was null or was not a String; the exception tells the
				// agent that the send failed.
				throw new ServiceUnavailableException("Service unavailable");
			}
		});
		// Set only after all callbacks are registered, so onEvent cannot reach the agent before it
		// has its transport.
		isInitialized = true; // 标识已经完成初始化
	}

	/**
	 * 构建每个事件都会附带的全局属性
	 * 
	 * @param ctx
	 * @return
	 */
	private static JSONObject getGlobalProperties(Context ctx) {
		// Device fields are read once here; because initSDK calls this only once, the values stay
		// the same for the rest of the process.
		SystemInformation sysInfo = SystemInformation.getInstance(ctx);
		Map<String, Object> deviceInfo = sysInfo.getDeviceInfo();
		String mac = UserAppHelper.getLocalMacAddress(ctx);
		String androidId = UserAppHelper.getAndroidId();
		String imei = UserAppHelper.getIMEI();
		String imsi = UserAppHelper.getIMSI();
		String cpuId = UserAppHelper.getCpuId();
		float zoneOffset = LocationUtils.getTimeZoneOffset();

		JSONObject global = new JSONObject();
		try {

			// _dbt_id comes from UnionIdUtils for AppType.SDK, and from
			// UserAppHelper.getUmengAppKey for other app types.
			if (AppType.SDK.equals(UserAppHelper.getAppType())) {
				global.put("_dbt_id", UnionIdUtils.getDbtId(UserAppHelper.curApp()));
			} else {
				global.put("_dbt_id", UserAppHelper.getUmengAppKey());
			}
			global.put("_dev_id", UserAppHelper.getDeviceId(false));
			// _user_id is always sent as an empty string.
			global.put("_user_id", "");
			global.put("_mfr", deviceInfo.get("_mfr"));
			global.put("_brand", deviceInfo.get("_brand"));
			global.put("_ori_chnl", UserAppHelper.getUmengChannel());
			// 分发1渠道号
			global.put("_chnl2_flag", ChannelUtil.instance().getAppChannel2());
			// 这里判断是否是当前是SDK的九九乐动盒子，是的话就是用af渠道号
			if (ConstantReader.getAdsContantValueBool("isJJLDMode", false)) {
				DBTLogger.LogD("DBT-NDStatisticHelper", "九九乐动盒子模式上报");
				global.put("_chnl", AFInfoUtils.getInstance().getAfChannel());
			} else {
				global.put("_chnl", UserAppHelper.getAppChannelStatic());
			}

			global.put("_pkg", UserAppHelper.getAppPkgName(ctx));
			global.put("_mac", mac);
			global.put("_ad_id", getCachedADID());
			global.put("_imei", imei);
			global.put("_imsi", imsi);
			global.put("_devsn", cpuId);
			global.put("_andr_id", androidId);
			global.put("_zone_offset", zoneOffset);

			// In the register-event flow, app version, OS version and carrier are fixed globals;
			// in the older flow getMergedEventProperties adds them to each event instead, so they
			// appear once either way.
			if (getIsUserRegisterEvent()) {
				global.put("_app_ver", UserAppHelper.getVersionName(ctx));
				global.put("_os_ver", deviceInfo.get("_os_ver"));
				global.put("_carrier", deviceInfo.get("_carrier"));
			}

			// 以下全局变量拓展字段,将添加到每一个事件上报的数据中
			global.put("_chnl_flag", ChannelUtil.instance().getCachedCHNL_FLAG());
			global.put("_chnl_country", ChannelUtil.instance().getCachedCHNL_COUNTRY());
			global.put("_chnl_azb", ChannelUtil.instance().getCachedCHNL_AZB());
			global.put("_chnl_ab", ChannelUtil.instance().getCachedCHNL_AB());

			if (AppType.SDK.equals(UserAppHelper.getAppType())) {
				// The proxy flag "1" is added only for AppType.SDK.
				global.put("proxy", "1"); // 分发1参数
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return global;
	}

	/**
	 * Builds a new object for each event: launch-day counters, then version fields chosen by the
	 * flow, then the caller's properties merged in. A null eventProperties yields only the
	 * computed fields.
	 */
	private static JSONObject getMergedEventProperties(Context ctx, final JSONObject eventProperties) {

		int day = BaseActivityHelper.getLauncherDays(ctx);

		boolean plainLaunchDayEnable = AppLuncherDayUtil.getInstance().isPlainLaunchDayEnable(day);
		SystemInformation sysInfo = SystemInformation.getInstance(ctx);

		Map<String, Object> deviceInfo = sysInfo.getDeviceInfo();

		JSONObject eventPropertiesTmp = new JSONObject();

		try {
			// _day is the launcher-day count from BaseActivityHelper; user_day and user_24h are
			// added only when AppLuncherDayUtil enables plain launch days for that value.
			eventPropertiesTmp.put("_day", day);

			if (plainLaunchDayEnable) {
				int user_day = AppLuncherDayUtil.getInstance().getPlainLaunchDays(day);
				int user_24h = AppLuncherDayUtil.getInstance().getPlainLaunchDay24h(day);
				eventPropertiesTmp.put("user_day", user_day);
				eventPropertiesTmp.put("user_24h", user_24h);
			}

			// 走老的数数逻辑。
			if (!getIsUserRegisterEvent()) {
				eventPropertiesTmp.put("_app_ver", UserAppHelper.getVersionName(ctx));
				eventPropertiesTmp.put("_os_ver", deviceInfo.get("_os_ver"));
				eventPropertiesTmp.put("_carrier", deviceInfo.get("_carrier"));
				eventPropertiesTmp.put("_network_type", SystemInformation.getInstance(ctx).getNetworkType()); // 网络状态添加
			} else {
				eventPropertiesTmp.put("_app_ver", UserAppHelper.getVersionName(ctx)); // 只上传版本号
				// _active_duration is the online-time string from DBTOnlineTimeAgent, parsed as a
				// long.
				eventPropertiesTmp.put("_active_duration", Long.parseLong(DBTOnlineTimeAgent.instance().getLiveTimeSp())); // 在线时长
			}

			if (eventProperties != null) {
				NDUtils.mergeJSONObject(eventProperties, eventPropertiesTmp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return eventPropertiesTmp;

	}

	/**
	 * 请求频率设置
	 * 
	 * @param validRequestFrequency
	 */
	public static void updateRequestInterval(Integer validRequestFrequency) {
		NDStatisticsAgent.getInstance().setSendInterval(validRequestFrequency);
	}

	/**
	 * 批量发送数量
	 * 
	 * @param size
	 */
	public static void updateBulkSize(Integer size) {
		NDStatisticsAgent.getInstance().setBulkSize(size);
	}

	/**
	 * 事件tracking
	 * 
	 * @param eventName
	 */
	public static void onEvent(String eventName) {
		// Events sent before initSDKPre has finished are discarded and not queued.
		if (!isInitialized) {
			log("统计SDK未初始化，丢弃传入事件" + eventName);
			NDLog.d(TAG, "");
			return;
		}
		Context ctx = UserAppHelper.curApp();
		// With no caller properties, the event carries only the computed fields from
		// getMergedEventProperties.
		JSONObject properties = getMergedEventProperties(ctx, null);

		NDStatisticsAgent.getInstance().track(eventName, properties);
	}

	/**
	 * 
	 * 事件tracking
	 * 
	 * @param eventName
	 * @param properties
	 */
	public static void onEvent(String eventName, String properties) {
		if (!isInitialized) {
			log("统计SDK未初始化，丢弃传入事件" + eventName);
			NDLog.d(TAG, "");
			return;
		}

		try {
			// If the properties string is not valid JSON, the event is dropped and only logged.
			JSONObject props = new JSONObject(properties);
			Context ctx = UserAppHelper.curApp();
			props = getMergedEventProperties(ctx, props);
			NDStatisticsAgent.getInstance().track(eventName, props);
		} catch (JSONException e) {
			e.printStackTrace();
			log("Json Format Error!");
		}
	}

	/**
	 * Sends the event batch as a blocking POST and returns the response body, or null on any error
	 * or interruption.
	 */
	private static Object sendRequestSync(Context context, String url, final String param) {

		// The future serves as both the success listener and the error listener, so get() either
		// returns the body or throws.
		RequestFuture<String> future = RequestFuture.newFuture();

		StringRequest request = new StringRequest(Request.Method.POST, url, future,
				future) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// The form body is built from the raw param by getEncryptData when Volley sends
				// the request.
				return getEncryptData(param);
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Each request carries the dbtid and pkg headers.
				headers.put("dbtid", UserAppHelper.getUmengAppKey());
				headers.put("pkg", CommonUtil.getAppPkgName(UserAppHelper.curApp()));
				return headers;
			}
		};

		request.setTag("NDStatisticsThread");
		// Volley retry policy: 5000 ms timeout, zero retries and a zero backoff multiplier, so
		// each call is a single attempt and resending is left to the agent.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
		VolleySingleton.getInstance(context).addToRequestQueue(request);
		try {
			// get() without a timeout blocks the calling thread, so this must not run on the main
			// thread.
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 加密请求参数
	private static Map<String, String> getEncryptData(String data) {
		Map<String, String> params = new HashMap<String, String>();
		// apiVer is "3.7" in the register-event flow and "3.5" in the older flow; the server
		// response handling in initSDKPre depends on the same flag.
		params.put("apiVer", getIsUserRegisterEvent() ? REQUEST_API_VERSION : "3.5");
		// 数据加密
		params.put("ENCODE_DATA", EncryptUtil.DBT_EasyEncrypt(data));
		try {
			// If computing the signature throws, the request is still sent, just without a sign
			// field.
			params.put("sign", EncryptUtil.getMD5String(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	private static void log(String message) {
		DBTLogger.LogD(TAG, message);
	}

	static void logUserInfo(String message) {
		DBTLogger.LogD(TAG + "【User Info】", message);
	}

	/* **************** 开始 User Info SDK 的方法********************** */

	static void initUserInfoSDK(final Context ctx) {
		// Auto upload is switched on before initContext, and the four callbacks below supply the
		// global fields, the dynamic properties, the upload decision and the transport.
		NDUserInfoAgent.getInstance().setAutoUploadEnable(true);
		NDUserInfoAgent.getInstance().initContext(ctx, new NDUserInfoAgent.UserInfoCustomGlobalEventInterface() {

			@Override
			public JSONObject getCustomGlobalEvent() {
				JSONObject temp = new JSONObject();
				try {
					temp.put("_dev_id", UserAppHelper.getDeviceId(false));
					if (AppType.SDK.equals(UserAppHelper.getAppType())) {
						temp.put("_dbt_id", UnionIdUtils.getDbtId(UserAppHelper.curApp()));
					} else {
						temp.put("_dbt_id", UserAppHelper.getUmengAppKey());
					}
					temp.put("apiver", REQUEST_INFO_API_VERSION);
					// trigger_type is read and then reset to 0, so any value set by a flush or by
					// canAppUpload applies to one build only.
					temp.put("_trigger_type", trigger_type);
					resetTriggerType();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return temp;
			}
		}, new NDUserInfoAgent.DynamicPropertiesInterface() {

			@Override
			public JSONObject getDynamicSuperProperties() {

				JSONObject json = new JSONObject(); // 预定义用户属性
				// Published before it is filled, so getUserProperty reads this object as it is
				// being built.
				predefinedUserInfoObjects = json;

				// Wrapping with getNonEmptyString turns empty strings into null; org.json's put
				// with a null value removes the key, so empty identifiers are left out of the
				// record.
				String macAddress = getNonEmptyString(UserAppHelper.getLocalMacAddress(ctx)); // Mac 地址
				String imei = getNonEmptyString(UserAppHelper.getIMEI()); // IMEI
				String imsi = getNonEmptyString(UserAppHelper.getIMSI()); // IMSI
				String appsFlyerUID = getNonEmptyString(UserAppHelper.getAppsflyerId());
				String appsflyerMedia = getNonEmptyString(UserAppHelper.getAppsflyerMedia());
				String appsflyerCamp = getNonEmptyString(UserAppHelper.getAppsflyerCamp());
				String appsflyerSetid = getNonEmptyString(UserAppHelper.getAppsflyerSetid());
				String GAID = getNonEmptyString(AdvertisingId.getIntance().getGAID());
				String channel_flag = getNonEmptyString(ChannelUtil.instance().getCachedCHNL_FLAG());
				// 分发1渠道号
				String channel_flag_second = getNonEmptyString(ChannelUtil.instance().getAppChannel2());
				// 国家代码
				String country = ChannelUtil.instance().getCachedCHNL_COUNTRY();
				// azb
				String azb = getNonEmptyString(ChannelUtil.instance().getCachedCHNL_AZB());
				// ab
				String ab = getNonEmptyString(ChannelUtil.instance().getCachedCHNL_AB());
				// oaid
				String oaid = getNonEmptyString(BaseActivityHelper.getOAID());
				// cpu abi
				String cpuAbi = getNonEmptyString(DevicesUtils.getCurrentCpuAbi());
				// 获取国内安装时间 yyyy-MM-dd HH:mm:ss
				TimeZone zone = TimeZone.getTimeZone("Asia/Shanghai");
				DateFormat formatter_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
				long firstInstallTime = UserAppHelper.getFirstInstallTime();
				formatter_date.setTimeZone(zone);
				String installTime = formatter_date.format(new Date(firstInstallTime));
				SystemInformation sysInfo = SystemInformation.getInstance(ctx);

				Map<String, Object> deviceInfo = sysInfo.getDeviceInfo();

				try {
					json.put("_pkg", UserAppHelper.getAppPkgName(ctx));
					json.put("_app_version", UserAppHelper.getVersionName(ctx));
					// 这里判断是否是当前是SDK的九九乐动盒子，是的话就是用af渠道号
					if (ConstantReader.getAdsContantValueBool("isJJLDMode", false)) {
						DBTLogger.LogD(TAG, "九九乐动盒子模式上报");
						json.put("_chnl", AFInfoUtils.getInstance().getAfChannel());
					} else {
						json.put("_chnl", UserAppHelper.getAppChannelStatic());
					}
					json.put("_manufacturer", deviceInfo.get("_mfr"));
					json.put("_brand", deviceInfo.get("_brand"));
					json.put("afid", appsFlyerUID);
					json.put("afsource", appsflyerMedia);
					json.put("afcampaign", appsflyerCamp);
					json.put("afsite", appsflyerSetid);
					json.put("lang", LocaleUtils.getInstance().getLocaleLanguageString(ctx));
					json.put("zone", UserAppHelper.getOsTimeZone(ctx));
					json.put("_ad_id", getCachedADID());
					json.put("_andr_id", UserAppHelper.getAndroidId());
					json.put("_dev_model", deviceInfo.get("_dev_model"));
					json.put("_imei", imei);
					json.put("_imsi", imsi);
					json.put("_inst_time", installTime); // 国内时间
					json.put("_inst_ver", BaseActivityHelper.getInstallVersion(ctx));
					json.put("_mac", macAddress);
					json.put("_ori_chnl", UserAppHelper.getUmengChannel());
					// _os_type and _dev_type are always sent as 1.
					json.put("_os_type", 1);
					json.put("_dev_type", 1);
					json.put("_os_version", deviceInfo.get("_os_ver"));
					json.put("_region", UserAppHelper.getOsCountryCode(ctx));
					json.put("_gaid", GAID);
					json.put("_chnl_flag", channel_flag);
					json.put("_chnl2_flag", channel_flag_second);
					json.put("_chnl_country", country);
					json.put("_chnl_azb", azb);
					json.put("_chnl_ab", ab);
					json.put("_oaid", oaid);
					json.put("_cpu_abi", cpuAbi);
					if (AppType.SDK.equals(UserAppHelper.getAppType())) {
						json.put("proxy", "1"); // 分发1参数
					}

					// Extra properties passed to flushCurrentUserInfo(int, String) are merged into
					// this build, then cleared so that they are sent only once.
					if (tempJSONProperties != null && tempJSONProperties.length() > 0) {
						NDUtils.mergeJSONObject(tempJSONProperties, json);
						resetTempProperty();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return json;
			}
		}, new NDUserInfoAgent.CustomUploadInterface() {

			@Override
			public boolean canUpload() {
				// Allows an upload only on first run or after a version change; see canAppUpload.
				return canAppUpload(ctx);
			}

			@Override
			public void canUploadAccepted() {
				// Records the current version only after the upload is accepted, so a failed
				// upload is tried again on the next decision.
				canAppUploadAccepted(ctx);
			}
		}, new RemoteService() {

			@Override
			public String performRequest(String url, String postData, boolean ssl, SSLSocketFactory sslSocketFactory)
					throws IOException, JSONException, ServiceUnavailableException {
				logUserInfo("Current request url is ==" + url + ",param is ==" + postData);
				// Uses the same blocking POST as events, but builds the body with
				// getEncryptInfoData, which has no apiVer field.
				Object response = sendRequestInfoSync(ctx, url, postData);
				String responseStr = "";
				if (response != null) {
					if (response instanceof String) {
						responseStr = (String) response;
						JSONObject json = null;
						try {
							json = new JSONObject(responseStr);
						} catch (JSONException e) {
							logUserInfo("request successful， but response is not valid date format.");
							throw new ServiceUnavailableException("Service unavailable");
						}
						// getString throws JSONException when code or msg is missing, and
						// performRequest passes that on to the agent.
						String errorCode = json.getString("code");// 错误码
						String msg = json.getString("msg");// 错误码信息
						switch (errorCode) {
							// Codes "0000", "9999" and "3009" count as delivered without further
							// action.
							case "0000":
							case "9999":
							case "3009":
								break;
							// "3001" also counts as delivered, but any non-empty msg is logged at
							// error level.
							case "3001":
								if (!TextUtils.isEmpty(msg)) {
									NDLog.e(TAG, "【紧急】用户属性接口存在报错信息，请根据报错信息联系对应开发。！！！，报错信息 = " + msg);
								}
								break;
							// Any other code throws, so the agent treats the upload as failed.
							default:// 其他错误码，抛出异常
								logUserInfo("request successful， but code is not valid");
								throw new ServiceUnavailableException("Service unavailable");
						}

						logUserInfo("Request successful res code is==" + errorCode);
						return "{code:0}";
					} else {
						logUserInfo("Request successful but res fail");
					}
				} else {
					// 没有拿到响应，说明请求失败
					logUserInfo("Bad Request");
				}
				throw new ServiceUnavailableException("Service unavailable");
			}
		});
		// Set only after initContext has received every callback; the flush methods that check it
		// return early until then.
		isUserInfoSDKInitialized = true; // 标识已经完成初始化
	}

	/**
	 * Maps null and "" to null and returns any other string unchanged.
	 */
	private static String getNonEmptyString(String param) {
		if (param == null || "".equals(param)) {
			return null;
		} else {
			return param;
		}
	}

	/**
	 * Writes with apply(), so the value is saved to disk asynchronously, although the next read in
	 * this process already sees it.
	 */
	private static void updateVersionString(Context ctx, String value) {
		if (sharedPreferences == null) {
			sharedPreferences = ctx.getSharedPreferences(Request_Pref_Key,
					Context.MODE_PRIVATE);
		}

		sharedPreferences.edit().putString(Request_Version_Key, value).apply();
	}

	/**
	 * Returns null when no version has been stored yet.
	 */
	private static String getVersionString(Context ctx) {
		if (sharedPreferences == null) {
			sharedPreferences = ctx.getSharedPreferences(Request_Pref_Key,
					Context.MODE_PRIVATE);
		}

		return sharedPreferences.getString(Request_Version_Key, null);
	}

	/**
	 * true 可以上报 false 不可以上报
	 * 
	 * @param ctx
	 * @return
	 */
	private static boolean canAppUpload(Context ctx) {
		// Stored null sets trigger_type 1 and allows the upload. Stored "1.0" with current "1.1"
		// sets trigger_type 5 and allows it. Equal values leave trigger_type unchanged and deny
		// the upload.
		String versionString = getVersionString(ctx);
		String currentString = UserAppHelper.getVersionName(ctx);

		if (versionString == null) {
			trigger_type = 1;
			return true; // 本地没存版本号，说明应用首次启动
		} else if (!versionString.equals(currentString)) {
			trigger_type = 5;
			return true; // 本地版本号不与当前版本相等，说明是更新
		} else
			return false;
	}

	/**
	 * 确保请求接收后才更新版本号，确保成功上报。
	 */
	private static void canAppUploadAccepted(Context ctx) {
		// Stores the current version only when nothing is stored or the stored value differs, so
		// an equal value causes no write.
		String versionString = getVersionString(ctx);
		String currentString = UserAppHelper.getVersionName(ctx);
		if (versionString == null) { // 没存过
			updateVersionString(ctx, currentString);
		} else {
			if (!versionString.equals(currentString)) { // 存过，但不是当前版本，更新
				updateVersionString(ctx, currentString);
			}
		}
	}

	/**
	 * 0 is the value sent when no specific trigger applies.
	 */
	private static void resetTriggerType() {
		trigger_type = 0;
	}

	/**
	 * The field becomes null; the merge check in getDynamicSuperProperties treats null and empty
	 * the same way.
	 */
	private static void resetTempProperty() {
		tempJSONProperties = null;
	}

	/**
	 * info sdk 发送http请求
	 * 
	 * @param context
	 * @param url
	 * @param param
	 * @return
	 */
	private static Object sendRequestInfoSync(Context context, String url, final String param) {

		RequestFuture<String> future = RequestFuture.newFuture();

		StringRequest request = new StringRequest(Request.Method.POST, url, future,
				future) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				return getEncryptInfoData(param);
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("dbtid", UserAppHelper.getUmengAppKey());
				headers.put("pkg", CommonUtil.getAppPkgName(UserAppHelper.curApp()));
				return headers;
			}
		};

		request.setTag("NDStatisticsThread");
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
		VolleySingleton.getInstance(context).addToRequestQueue(request);
		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same as getEncryptData but without the apiVer field.
	 */
	private static Map<String, String> getEncryptInfoData(String data) {
		Map<String, String> params = new HashMap<String, String>();
		// 数据加密
		params.put("ENCODE_DATA", EncryptUtil.DBT_EasyEncrypt(data));
		try {
			params.put("sign", EncryptUtil.getMD5String(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * info sdk 外部接口
	 * 
	 * @param key
	 * @param obj
	 */
	public static void setUserProperty(String key, String obj) {
		// The agent's property is set first, then the local cache is refreshed, then a flush is
		// made with this single key as the temporary properties.
		NDUserInfoAgent.getInstance().setUserProperty(key, obj);
		updateUserDefinedInfo();

		JSONObject properties = new JSONObject();
		try {
			properties.put(key, obj);
			// The flush goes through flushCurrentUserInfo(String), which does nothing before
			// initUserInfoSDK and otherwise uses trigger_type 0.
			flushCurrentUserInfo(properties.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * info sdk 外部接口
	 * 
	 * @param properties
	 */
	public static void setUserProperties(String properties) {
		JSONObject json = null;
		try {
			// If the JSON is invalid, nothing is set and nothing is flushed; only a log line is
			// written.
			json = new JSONObject(properties);
			NDUserInfoAgent.getInstance().setUserProperties(json);
			updateUserDefinedInfo();
			flushCurrentUserInfo(properties);
		} catch (JSONException e) {
			logUserInfo("Set User Info Json Parse fail. ");
		}
	}

	/**
	 * 解除某个用户自定义属性的值
	 * 
	 * String key 要删除属性的key
	 */
	public static void unsetUserProperty(String key) {
		// Only the local cache is refreshed here; unlike the setters, no flush is triggered.
		NDUserInfoAgent.getInstance().unsetUserProperty(key);
		updateUserDefinedInfo();
	}

	public static void unsetUserProperties(String properties) {
		JSONObject json = null;
		try {
			json = new JSONObject(properties);
			NDUserInfoAgent.getInstance().unsetUserProperties(json);
			updateUserDefinedInfo();
		} catch (JSONException e) {
			logUserInfo("UnSet User Info Json Parse fail. ");
		}
	}

	/**
	 * 清空所有用户自定义属性
	 */
	public static void clearUserDefinedProperties() {
		NDUserInfoAgent.getInstance().clearUserDefinedProperties();
		updateUserDefinedInfo();
	}

	/**
	 * 立即上报当前用户的「用户属性」
	 */
	public static void flushCurrentUserInfo(boolean override) {
		// Passes the override flag straight to the agent, with no initialization check.
		NDUserInfoAgent.getInstance().flushCurrentUserInfo(override);
	}

	public static void flushCurrentUserInfo(int trigger_type) {
		// Returns early before initUserInfoSDK has run, so the trigger type is not stored for
		// later.
		if (!isUserInfoSDKInitialized) {
			logUserInfo("SDK 未初始化，请检查SDK是否已经初始化或者调用【flushCurrentUserInfo(triggerType)】过早");
			return;
		}

		// The agent's flush builds the global event, which reads this value and resets it to 0.
		NDStatisticHelper.trigger_type = trigger_type;

		NDUserInfoAgent.getInstance().flushCurrentUserInfo();
	}

	/**
	 * 立即上报当前用户的「用户属性」，附带触发类型 trigger_type 和临时属性
	 */
	public static void flushCurrentUserInfo(int trigger_type, String properties) {
		NDStatisticHelper.trigger_type = trigger_type;

		try {
			tempJSONProperties = new JSONObject(properties);
			NDUserInfoAgent.getInstance().flushCurrentUserInfo();
		} catch (JSONException e) {
			resetTriggerType();
			resetTempProperty();
			e.printStackTrace();
		}
	}

	/**
	 * 立即上报当前用户的「用户属性」
	 */
	public static void flushCurrentUserInfo(String properties) {
		if (!isUserInfoSDKInitialized) {
			logUserInfo("SDK 未初始化，请检查SDK是否已经初始化或者调用【flushCurrentUserInfo(triggerType)】过早");
			return;
		}
		// Fixes the trigger type at 0 after the initialization check.
		flushCurrentUserInfo(0, properties);
	}

	/**
	 * 立即上报当前用户的「用户属性」
	 */
	public static void flushCurrentUserInfo() {
		// No initialization check and no change to trigger_type; whatever value is pending is
		// sent.
		NDUserInfoAgent.getInstance().flushCurrentUserInfo();
	}

	/*
	 * 广告 ID 获取成功，存入缓存
	 */
	public static void notifyIdFetchedAndUploadIfNecessary(String keyName, String value) {
		// A null value or an empty key name is ignored.
		if (value != null && !TextUtils.isEmpty(keyName)) {
			// Stored per key name, for example keyName "gaid" uses the key ND_INFO_FETCHED_gaid.
			String key = "ND_INFO_FETCHED_" + keyName;
			String oldValue = SharedPreferencesUtil.getInstance().getString(UserAppHelper.curApp(), key, null);

			// Flushes when nothing is stored or the value changed. A stored empty string also
			// counts as nothing stored.
			if (TextUtils.isEmpty(oldValue) || !oldValue.equals(value)) {
				// 如果之前没有存过，或者存过的值与当前的不一致。
				DBTLogger.LogD("满足" + keyName + "上报条件，即将开始上报");
				flushCurrentUserInfo();
				// The new value is stored right after the flush call, whether or not the upload
				// later succeeds.
				SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), key, value);
			}
		}
	}

	/*
	* 广告 ID 获取成功，存入缓存
	* trigger_type 上传类型，一般是0代表默认，5是version变化
	*/
	public static void notifyIdFetchedAndUploadIfNecessary(String keyName, String value, int trigger_type) {
		if (value != null && !TextUtils.isEmpty(keyName)) {
			String key = "ND_INFO_FETCHED_" + keyName;
			String oldValue = SharedPreferencesUtil.getInstance().getString(UserAppHelper.curApp(), key, null);

			if (TextUtils.isEmpty(oldValue) || !oldValue.equals(value)) {
				// 如果之前没有存过，或者存过的值与当前的不一致。
				DBTLogger.LogD("满足" + keyName + "上报条件，即将开始上报");
				// Same check as the overload above, but the flush carries the given trigger type
				// and is skipped before initUserInfoSDK.
				flushCurrentUserInfo(trigger_type);
				SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), key, value);
			}
		}
	}

	/**
	 * Fetched again only while the cached value is null; an empty string, once returned, stays
	 * cached.
	 */
	private static String getCachedADID() {
		if (cachedADID == null) {
			cachedADID = BaseActivityHelper.getAdzConfigAppId();
		}
		return cachedADID;
	}

	/**
	 * Fetched again only while the cached value is empty, so a value that arrives later is picked
	 * up. This holds for each of the four cached getters.
	 */
	private static String getAppsflyerId() {
		if (TextUtils.isEmpty(appsflyer_Id)) {
			appsflyer_Id = UserAppHelper.getAppsflyerId();
		}

		return appsflyer_Id;
	}

	private static String getAppsflyerCompaign() {
		if (TextUtils.isEmpty(appsflyer_Compaign)) {
			appsflyer_Compaign = UserAppHelper.getAppsflyerCamp();
		}

		return appsflyer_Compaign;
	}

	private static String getAppsflyerSite() {
		if (TextUtils.isEmpty(appsflyer_Site)) {
			appsflyer_Site = UserAppHelper.getAppsflyerSetid();
		}

		return appsflyer_Site;
	}

	private static String getAppsflyerSource() {
		if (TextUtils.isEmpty(appsflyer_Source)) {
			appsflyer_Source = UserAppHelper.getAppsflyerMedia();
		}

		return appsflyer_Source;
	}

	/**
	 * 获取自定义用户属性
	 * 
	 * @param key
	 * @return
	 */
	static Object getUserDefinedProperty(String key) {

		// An empty or null key returns null without reading the agent.
		if (TextUtils.isEmpty(key)) {
			return null;
		}

		// Loaded from the agent on first use; if the agent returns null, nothing is cached and the
		// next call asks the agent again.
		if (mUserProperties == null) {
			mUserProperties = NDUserInfoAgent.getInstance().getUserDefineProperties();
			if (mUserProperties == null) {
				return null;
			}
		}

		if (mUserProperties.has(key)) {
			try {
				return mUserProperties.get(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * 先查预定义属性，没有再查自定义属性
	 * 
	 * @param key
	 * @return
	 */
	public static Object getUserProperty(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}

		// Returns null before the first dynamic properties build, even for keys that exist among
		// the user-defined properties.
		if (predefinedUserInfoObjects == null) {
			return null;
		}

		// Predefined keys take precedence; a user-defined property with the same name is not
		// returned.
		if (NDStatisticHelper.predefinedUserInfoObjects.has(key)) {
			try {
				return predefinedUserInfoObjects.get(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Falls back to the cached user-defined properties when the key is not predefined.
		return getUserDefinedProperty(key);
	}

	/**
	 * Called after every change to user-defined properties, so that getUserDefinedProperty returns
	 * current values.
	 */
	private static void updateUserDefinedInfo() {
		mUserProperties = NDUserInfoAgent.getInstance().getUserDefineProperties();
	}
}
