/*
 * Fetches the ad configuration from a server on a fixed 600-second schedule and applies it when it
 * is valid. Each request sends cfgVer in clear plus every other parameter joined and passed
 * through EncryptUtil.DBT_EasyEncrypt as ENCODE_DATA. A failed primary request falls back to a
 * backup root, but only while the device reports connectivity. Both paths feed onSuccessData,
 * which decrypts and parses the reply, persists the country and, for an accepted code and matching
 * appId, hands the config to DAUConfigFileManger and notifies the listener. The expected order is
 * constructor, optional setConfigChangeListener, ReqRotaConfig, and finally onDestroy.
 */
package com.jh.configmanager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;
import com.valdarix.api.utils.EncodeUtil;
import com.valdarix.api.utils.SDKCommonFunc;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirePerformanceManager;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.common.utils.SharedPreferencesUtil;

import gson.config.bean.local.AdzConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DAUNetConfig {
	/**
	 * Starts at "0" and is replaced in getURL by DAUAdzManager's cfgVer whenever that is
	 * non-empty, so the last non-empty value sticks.
	 */
	private String CFGVER = "0";
	public static String API_VER = "4.0";
	private Context ctx;
	private Gson gson = null;
	private RequestQueue requestQueue;
	/**
	 * Runs ReqRotaTask; onDestroy shuts it down and nulls it, so ReqRotaConfig must come before
	 * onDestroy.
	 */
	ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
    /**
     * With ReqTimeOut in DefaultRetryPolicy and a backoff multiplier of 0, each of up to 21
     * attempts waits 2000 ms, since a zero multiplier keeps the timeout from growing.
     */
    private static final int ReqRetryMax = 20;
    private static final int ReqTimeOut = 2000;
    private ConfigChangeListener mConfigChangeListener;
    private static final String KEY_FIRST_LOAD = "key_first_load";
	
	/**
	 * Base64-decoded by getRootUrl on every request and joined with URL_CFG.
	 */
	private static final String URL_ROOT = "==wLwBXYvYnclN1ZmN0ckF0LuNmL55WYtJXZoR3bn9GducmZjNHZh9yL6MHc0RHa";
	private static final String URL_CFG = "getAdzCfg.do";

	private static final String BACKUP_URL_ROOT = "=8CcwF2L2JXZTdmZDNHZB9yM0QDO602bj5ycllGdpxWY1FXducmZjNHZh9yL6MHc0RHa";

	public static final String key_pkg = "pkg";
	public static final String key_appVer = "appVer";
	public static final String key_chnl = "chnl";// 渠道
	public static final String key_deviceModel = "deviceModel";
	public static final String key_devType = "devType";
	public static final String key_osVer = "osVer";
	public static final String key_sdkVer = "sdkVer";
	public static final String key_cfgVer = "cfgVer";
	public static final String key_constantVer = "constantVer";
	public static final String key_apiVer = "apiVer";
	public static final String key_appId = "appId";
	public static final String key_adzId = "adzId";
	public static final String key_country = "country";
	public static final String key_ENCODE_DATA = "ENCODE_DATA";
	/**
	 * Base request parameters, filled once by getBaseParams; only the country entry changes later,
	 * and each request copies the whole map into a fresh one.
	 */
	HashMap<String, Object> mParamsHashMap = new HashMap<String, Object>();

	/**
	 * SharedPreferences key under which the server-reported country is kept across launches.
	 */
	private static final String KEY_COUNTRY = "key_country";
	
	/**
	 * Base parameters are read from the context here, so the context must be usable at
	 * construction.
	 */
	public DAUNetConfig(Context context,RequestQueue requestQueue) {
		gson =  new Gson();
		this.ctx = context;
		this.requestQueue = requestQueue;
		getBaseParams(ctx);
	}
	
	/**
	 * The launcher task registered here is marked complete only by the primary request's success
	 * listener; the first run is immediate, then every 600 s.
	 */
	public void ReqRotaConfig(){
        ReqRotaTask task = new ReqRotaTask();
        UserAppHelper.getInstance().registerLauncherTask("DAUNetConfig",false);
        service.scheduleAtFixedRate(task , 0 , 600 , TimeUnit.SECONDS);	
    }

	public void onDestroy(){
		if(requestQueue != null) {
			// Cancels only requests tagged with this instance, which is the tag both request
			// builders set.
			requestQueue.cancelAll(this);
			requestQueue = null;
		}
		if(service != null) {
			service.shutdownNow();
			service = null;
		}
		ctx = null;
	}


	
	
	class ReqRotaTask implements Runnable {
        @Override
        public void run() {
            startReqCfg();
        }
    }
	
	/**
	 * The performance trace started below is stopped only in the primary success listener.
	 */
	public void startReqCfg() {
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				DBTClient.getManager(FirePerformanceManager.class).stopTrace("dbt_ad_config");
				UserAppHelper.getInstance().notifyComplateLauncherTask("DAUNetConfig", false);
				onSuccessData(response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				DAULogger.LogDForConfig("配置请求网络失败：" + volleyError );
				// The backup request is the only fallback; its own failure is just logged.
				if (NetUtil.isConnectingNet(ctx)) {
					startReqBackupCfg();
				}
			}
		};
		DBTClient.getManager(FirePerformanceManager.class).startTrace("dbt_ad_config");
		
		// A new map per call lets an appId changed by needFixAppId take effect; mParamsHashMap has
		// no appId key, so putAll cannot overwrite it.
		HashMap<String, Object> params = new HashMap<>();
		params.put(key_appId, DAUAdzManager.getInstance().appId);
        params.putAll(mParamsHashMap);
		String url = getURL(getRootUrl() + URL_CFG, params);
		DAULogger.LogDByDebug("startReqRotaConfig url : " + url);
		DAULogger.LogDByDebug("startReqRotaConfig mParamsHashMap.get(key_country) : " + mParamsHashMap.get(key_country));
		
		StringRequest request = new StringRequest(url, listener, errorListener);
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(ReqTimeOut, ReqRetryMax, 0f);
        request.setRetryPolicy(retryPolicy);
        // Tagging with this instance lets onDestroy's cancelAll drop the request.
        request.setTag(DAUNetConfig.this);
        requestQueue.add(request);
	}

	/**
	 * Parse exceptions leave jsonBean null, and a reply missing code, appId or cfgVer is ignored
	 * without further action.
	 */
	private void onSuccessData(String orgdata) {

		String response_result = DAUConfigFileManger.getInstance().getDecryptConfig(orgdata);

		AdzConfig jsonBean = null;
		try{
			jsonBean = gson.fromJson(response_result, AdzConfig.class);
		} catch (Exception e){
			DAULogger.LogDForConfig("Exception e : " + response_result);
		}

		boolean isSuccess = false;
		if(jsonBean != null
				&& !TextUtils.isEmpty(jsonBean.getCode())
				&& !TextUtils.isEmpty(jsonBean.getAppId())
				&& !TextUtils.isEmpty(jsonBean.getCfgVer())
				){
			isSuccess = true;
		}
		
		if (isSuccess) {
			
			String code = jsonBean.getCode();
			// Code "100" saves the country and applies the config, "101" saves only the country,
			// and "102" is ignored.
			if((code.endsWith("0") || code.endsWith("1") ) && !TextUtils.isEmpty(jsonBean.getCountry())) {
				DAULogger.LogDForConfig("配置请求成功 jsonBean.getCountry() : " + jsonBean.getCountry());
				SharedPreferencesUtil.getInstance().setString(UserApp.curApp(), KEY_COUNTRY, jsonBean.getCountry());
				// Re-reads the stored country into mParamsHashMap so the next request carries it.
				putCountryParam();
				
			}
			
			if (jsonBean.getCode().endsWith("0")) {
				// On a mismatch the reply is discarded and a new request goes out with the
				// server's appId; the next matching reply proceeds to modifyNetConfig.
				if (needFixAppId(jsonBean.getAppId())) {
					return;
				}
				
				if(DAUConfigFileManger.getInstance().modifyNetConfig(ctx, response_result)) {
					// The listener fires only when modifyNetConfig reports that it applied the
					// config.
					if(mConfigChangeListener != null){
						mConfigChangeListener.onConfigChange();
                    }
				}
				
			}
		}
	}
	
	/**
	 * Uses the same parameters and retry policy as startReqCfg, but its success path neither stops
	 * the trace nor notifies the launcher task.
	 */
	private void startReqBackupCfg() {

		HashMap<String, Object> params = new HashMap<>();
		params.put(key_appId, DAUAdzManager.getInstance().appId);
		params.putAll(mParamsHashMap);
		String url = getURL(getBackupRootUrl() + URL_CFG, params);
		DAULogger.LogDByDebug("startReqBackupCfg url : " + url);
		DAULogger.LogDByDebug("startReqBackupCfg mParamsHashMap.get(key_country) : " + mParamsHashMap.get(key_country));
		
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				onSuccessData(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				DAULogger.LogDByDebug("startReqBackupCfg onErrorResponse volleyError : " + volleyError);
			}
		});
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(ReqTimeOut, ReqRetryMax, 0f);
		request.setRetryPolicy(retryPolicy);
		request.setTag(DAUNetConfig.this);
		requestQueue.add(request);
	}
	
	private boolean needFixAppId(String netAppId) {
		DAULogger.LogDForConfig("needFixAppId appId : " + DAUAdzManager.getInstance().appId);
		DAULogger.LogDForConfig("needFixAppId netAppId : " + netAppId);
		// netAppId is non-empty here because onSuccessData validated it, so a null local appId
		// counts as a mismatch.
		if (!TextUtils.equals(DAUAdzManager.getInstance().appId, netAppId)) {
			DAUAdzManager.getInstance().appId = netAppId;
			startReqCfg();
			return true;
		}
		return false;
	}
	
	private String getBackupRootUrl(){
		String backup_rootUrl = EncodeUtil.getBase64Decode(BACKUP_URL_ROOT);
		DAULogger.LogDByDebug("getBackupRootUrl backup_rootUrl : " + backup_rootUrl);
		return backup_rootUrl;
	}
	
	private String getRootUrl(){
		return EncodeUtil.getBase64Decode(URL_ROOT);
	}
	/**
	 * 拼装完整的Url
	 */
	public String getURL(String baseUrl, HashMap<String, Object> params) {
		if(!TextUtils.isEmpty(DAUAdzManager.getInstance().cfgVer)){
			CFGVER = DAUAdzManager.getInstance().cfgVer;
		}
		String url = null;
		StringBuilder URL = new StringBuilder();
		URL.append(baseUrl);
		StringBuilder urlBuilder = new StringBuilder();
		// An empty or null map leaves url null.
		if (params != null && !params.isEmpty()) {
			URL.append("?");
			// Only cfgVer stays readable. For entries {appId:"5", devType:1} the result is
			// base?cfgVer=0&ENCODE_DATA= followed by the encrypted "appId=5&devType=1", with key
			// order following HashMap iteration.
			URL.append(key_cfgVer).append("=").append(CFGVER);
			URL.append("&");
			URL.append(key_ENCODE_DATA).append("=");
			Iterator<Map.Entry<String, Object>> entries = params.entrySet()
					.iterator();
			while (entries.hasNext()) {
				Map.Entry<String, Object> entry = entries.next();
				// Only String values are URL-encoded; numbers such as devType 1 or sdkVer 1.1 are
				// appended through their toString.
				if (entry.getValue() instanceof String) {
					urlBuilder.append(entry.getKey()).append('=')
							.append(urlEncode((String) entry.getValue()));
				} else {
					urlBuilder.append(entry.getKey()).append('=')
							.append(entry.getValue());
				}
				// The URL is assembled when the last entry is reached, so the encrypted text
				// covers every entry.
				if (entries.hasNext()) {
					urlBuilder.append('&');
				} else {
					url = URL.toString()
							+ EncryptUtil.DBT_EasyEncrypt(urlBuilder.toString());
				}
			}
		}
		return url;
	}

	private String urlEncode(String str) {
		try {
			// A null value becomes an empty string; UTF-8 is a charset every Java platform must
			// support, so the catch only guards the checked exception.
			if (str == null) {
				return "";
			}
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// fall back to the unencoded value
		}
		return str;

	}

	/**
	 * Mixes String and numeric values, which getURL treats differently when encoding.
	 */
	private void getBaseParams(Context context) {
		mParamsHashMap.put(key_pkg, UserAppHelper.getAppPkgName(context));
		mParamsHashMap.put(key_appVer, UserAppHelper.getVersionName(context));
		mParamsHashMap.put(key_chnl, UserApp.getAppChannelStatic());
		mParamsHashMap.put(key_devType, 1);
		mParamsHashMap.put(key_osVer, Build.VERSION.RELEASE);
		mParamsHashMap.put(key_sdkVer, 1.1);
		mParamsHashMap.put(key_deviceModel, SDKCommonFunc.urlEncode(UserAppHelper.getMode()));
		mParamsHashMap.put(key_constantVer, 6.43);
		mParamsHashMap.put(key_apiVer, API_VER);
		putCountryParam();

	}

	private void putCountryParam() {
		String country = SharedPreferencesUtil.getInstance().getString(UserApp.curApp(), KEY_COUNTRY, null);
		if(TextUtils.isEmpty(country)) {
			// Stores an empty string rather than removing the key, so country is always present in
			// requests.
			mParamsHashMap.put(key_country, "");
		} else {
			mParamsHashMap.put(key_country, country);
		}
		
	}
	/**
	 * The listener is called from onSuccessData, on whatever thread delivers the response.
	 */
	public void setConfigChangeListener(ConfigChangeListener listener) {
		mConfigChangeListener = listener;
	}
	
	public interface ConfigChangeListener {
		void onConfigChange();
	}

}
