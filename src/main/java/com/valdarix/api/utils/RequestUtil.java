/*
 * Builds the query-string URLs and parameter maps sent to ad, config and tracking endpoints,
 * filling them with app and device values. Static getDobestTrackParams feeds getDobestTrackURL,
 * while getURL and getConfigURL both build their maps with getURLParamesBan and differ only in the
 * decoded base they put in front. Most values are read from ParamUtil's shared instance, which
 * initParams passes the context to; a few come from android.os.Build or are fixed values. The
 * request time in getURLParamesBan is the static ts, so every instance sends the time at which the
 * last constructor ran. getUrlParams works the other way, splitting a URL's query back into a map.
 */
package com.valdarix.api.utils;

import android.content.Context;
import android.os.Build;

import com.valdarix.api.config.DobestAdsManager;
import com.valdarix.api.config.bean.ConfigRootBean;
import com.weltaria.common.utils.TypeUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RequestUtil {
	public static final String APILocationId = "lid";
	public static final String APIOrtherId = "oid";
	public static final String APIPublishId = "pid";
	public static final String AdapterID = "AdapterID";
	public static final String AdsCfgVer = "adsCfgVer";
	public static final String AppChannel = "channel";
	public static final String AppIsDebug = "debug";
	public static final String AppName = "pn";
	public static final String AppPackageName = "pk";
	public static final String AppVersion = "pv";
	public static final String CONFIGVersion = "confver";
	public static final String DBTAPIVersion = "dbtver";
	public static final String DBTClickAdsType = "clktype";
	public static final String DBTH = "h";
	public static final String DBTRequestCount = "rqcount";
	public static final String DBTRequestPositionType = "rqtype";
	public static final String DBTRequestTime = "rqtime";
	public static final String DBTType = "adtype";
	public static final String DBTW = "w";
	public static final String DbtLocVer = "dbtLocVer";
	public static final String DeviceAndroidICCID = "iccid";
	public static final String DeviceAndroidID = "aid";
	public static final String DeviceBSSID = "bssid";
	public static final String DeviceBrand = "brd";
	public static final String DeviceDensity = "den";
	public static final String DeviceIMEI = "imei";
	public static final String DeviceIMSI = "imsi";
	public static final String DeviceLanguage = "lan";
	public static final String DeviceLatitude = "lat";
	public static final String DeviceLongitude = "lng";
	public static final String DeviceMac = "mac";
	public static final String DeviceMode = "mode";
	public static final String DeviceNetWork = "net";
	public static final String DeviceNumber = "number";
	public static final String DeviceOS = "os";
	public static final String DeviceOSVersion = "osv";
	public static final String DeviceOperators = "ope";
	public static final String DeviceOrientation = "ori";
	public static final String DeviceSIM = "sim";
	public static final String DeviceSSID = "ssid";
	public static final String DeviceSceenHeight = "sh";
	public static final String DeviceSceenWidth = "sw";
	public static final String DeviceType = "devtype";
	public static final String DeviceUA = "ua";
	public static final String DeviceUUID = "uuid";
	public static final String DeviceWifiRssi = "rssi";
	public static final String GoogleAdsId = "google_ads_id";
	public static final String TrackType = "tcktype";

	/**
	 * Static, so it is shared by all instances: creating any new RequestUtil moves the rqtime that
	 * every instance sends, and before any constructor runs it stays 0.
	 */
	private static long ts;

	/**
	 * Stamps the shared ts with the current time; rqtime in getURLParamesBan is this moment, not
	 * the moment the URL is built.
	 */
	public RequestUtil() {
		ts = System.currentTimeMillis();
	}

	/**
	 * Passes the context to ParamUtil's shared instance, which the ParamUtil-backed getters below
	 * read for app and device values.
	 */
	public void initParams(Context context){
		ParamUtil.getInstance().initParams(context);
	}

	/**
	 * Joins a decoded base with the track parameters as "key=value" pairs separated by '&'. Pairs
	 * come in HashMap iteration order, so their order in the URL is not fixed.
	 */
	public static String getDobestTrackURL(Context context, String trackType, Object clickAdsType, int ADSType){
		String url = null;
		Map<String, Object> urlMaps = getDobestTrackParams(context, trackType, clickAdsType, ADSType);
		// The base is not stored as plain text; EncodeUtil turns this fixed string into it on
		// every call.
		String base = EncodeUtil.getBase64Decode("==wbk5yajFmc09iclZnclNVawF0ckF0LuNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa");
		// A base that cannot be decoded gives no track URL (null): that track is then not sent.
		if (base == null) {
			return null;
		}
		final StringBuilder builder = new StringBuilder(base);
		// The map built above always has entries, so with a decoded base this method returns the
		// base plus a query string.
		if(urlMaps != null && !urlMaps.isEmpty()){
			builder.append("?");
			final Iterator<Map.Entry<String, Object>> iter = urlMaps.entrySet().iterator();
			while(iter.hasNext()){
				final Map.Entry<String, Object> entry = iter.next();
				// Values are URL encoded, as in getURL. A null value such as a
				// null clickAdsType is written as the text "null".
				builder.append(entry.getKey()).append('=').append(urlEncode(String.valueOf(entry.getValue())));
				if(iter.hasNext()){
					builder.append('&');
				}
			}
			url = builder.toString();
		}
		return url;
	}

	/**
	 * Unlike getURLParamesBan, this static map has no device identifiers or screen data, and
	 * rqtime is taken now, not from ts. Values stay Objects, so the app version is an Integer and
	 * os is the int 1; getDobestTrackURL turns them into text.
	 */
	public static Map<String, Object> getDobestTrackParams(Context context, String trackType, Object clickAdsType, int ADSType){
		Map<String, Object> urlMaps = new HashMap<String, Object>();
		// ADSType is a primitive int, so it is boxed first; the "0" default is passed to TypeUtil
		// with it.
		urlMaps.put(AdapterID, TypeUtil.ObjectToStringDef(ADSType, "0"));
		urlMaps.put(DBTRequestPositionType, trackType);
		// The key for trackType is rqtype and the key for clickAdsType is tcktype, crossed from
		// what the parameter names suggest.
		urlMaps.put(TrackType, clickAdsType);
		urlMaps.put(AppPackageName, getAppPackageName(context));
		urlMaps.put(AppName, getAppName(context));
		urlMaps.put(AppVersion, getAppVersion(context));
		urlMaps.put(AppChannel, getAppChannel(context));
		urlMaps.put(DeviceOS, getDeviceOS());
		// Milliseconds since the epoch, written as decimal text.
		urlMaps.put(DBTRequestTime, Long.toString(System.currentTimeMillis()));
		return urlMaps;
	}

	/**
	 * Builds the ad request URL from getURLParamesBan's map, which always has entries, so the
	 * query is always added. Each value goes through urlEncode, so null values become empty
	 * ("imei=") and are not dropped.
	 */
	public String getURL(Context context, String adsType, int apiPlatform, String publishId, String locationId) {
		String url = null;
		Map<String, String> urlMaps = getURLParamesBan(context, apiPlatform, adsType, publishId, locationId);
		final StringBuilder builder = new StringBuilder();
		builder.append(EncodeUtil.getBase64Decode("==wbk5SawF2LyVmdyV2UpBXQzRWQvUDN0gjOuNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa"));
		if(urlMaps != null && !urlMaps.isEmpty()){
			builder.append("?");
			final Iterator<Map.Entry<String, String>> iter = urlMaps.entrySet().iterator();
			while(iter.hasNext()){
				final Map.Entry<String, String> entry = iter.next();
				builder.append(entry.getKey()).append('=').append(urlEncode(entry.getValue()));
				if(iter.hasNext()){
					builder.append('&');
				}
			}
			url = builder.toString();
		}
		// The full URL, device identifiers included, goes to the debug log.
		Logger.LogD("getURL", " urls : " + url);
		return url;
	}

	/**
	 * Same steps as getURL with another decoded base; the log tag is also "getURL", so both calls
	 * look alike in the log.
	 */
	public String getConfigURL(Context context, String adsType, int apiPlatform, String publishId, String locationId) {
		String url = null;
		Map<String, String> urlMaps = getURLParamesBan(context, apiPlatform, adsType, publishId, locationId);
		final StringBuilder builder = new StringBuilder();
		builder.append(EncodeUtil.getBase64Decode("==wbk5SawF2LyVmdyV2UpBXQv42Yuknbh1mclhGdvd2b05SawF2ckF2LvoDc0RHa"));
		if(urlMaps != null && !urlMaps.isEmpty()){
			builder.append("?");
			final Iterator<Map.Entry<String, String>> iter = urlMaps.entrySet().iterator();
			while(iter.hasNext()){
				final Map.Entry<String, String> entry = iter.next();
				builder.append(entry.getKey()).append('=').append(urlEncode(entry.getValue()));
				if(iter.hasNext()){
					builder.append('&');
				}
			}
			url = builder.toString();
		}
		Logger.LogD("getURL", " urls : " + url);
		return url;
	}

    /**
     * Turns null into an empty value, so every key still appears in the query.
     */
    private static String urlEncode(String value) {
        try {
            if (value == null)
                return "";
            // Form encoding: a space becomes '+' and reserved characters become %XX bytes, so "a
            // b&c" becomes "a+b%26c" and cannot split the query.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is a charset every Java platform must support, so this raw-value fallback is
            // not reached in practice.
            return value;
        }
    }

	/**
	 * Builds every ad and config request parameter as text. apiPlatform chooses between two sets:
	 * the DBT_AdapterID platform gets the location and config versions but not the five hardware
	 * identifiers (aid, imei, sim, imsi, uuid); every other platform gets those identifiers and no
	 * version fields. Each key is put once, so no value overwrites another.
	 */
	private Map<String, String> getURLParamesBan(Context ctx, int apiPlatform, String adsType, String publishId, String locationId){
		Map<String, String> urlMaps = new HashMap<String, String>();
		if(apiPlatform == Constant.DBT_AdapterID){
			urlMaps.put(DbtLocVer, Double.toString(Constant.DBTLOCVER));
			// The backup config is tried first and the main config only if it is null; if both are
			// null, adsCfgVer is left out and the request still goes ahead.
			ConfigRootBean bean = DobestAdsManager.getInstance().getBackupConfig(ctx);
			Logger.LogD("RequestUtil", " BackupConfig : " + bean);
			if(bean == null){
				bean = DobestAdsManager.getInstance().getConfig(ctx);
			}
			Logger.LogD("RequestUtil", " Config : " + bean);
			if(bean != null){
				double adsVer = bean.getAdsVer();
				Logger.LogD("RequestUtil", " adsVer : " + adsVer);
				// Double.toString always writes a decimal point, so a version of 3 is sent as
				// "3.0".
				urlMaps.put(AdsCfgVer, Double.toString(adsVer));
			}
		}
		// Float.toString(Constant.VERSION) gives "5.7".
		urlMaps.put(DBTAPIVersion, Float.toString(Constant.VERSION));
		urlMaps.put(AdapterID, Integer.toString(apiPlatform));
		urlMaps.put(APIPublishId, publishId);

		urlMaps.put(APILocationId, locationId);
		urlMaps.put(DBTRequestPositionType, adsType);
		// Reads the shared ts, not the clock; see the field.
		urlMaps.put(DBTRequestTime,String.valueOf(ts));
		// Reads the shared request counter at build time, so two URLs built between updates carry
		// the same count.
		urlMaps.put(DBTRequestCount, String.valueOf(Constant.requestAdsCount));
		urlMaps.put(AppPackageName, getAppPackageName(ctx));
		urlMaps.put(AppName, getAppName(ctx));
		urlMaps.put(AppVersion, Integer.toString(getAppVersion(ctx)));
		// getAppIsDebug always returns true, so every request sends debug=true.
		urlMaps.put(AppIsDebug, Boolean.toString((getAppIsDebug())));
		urlMaps.put(DeviceType, Integer.toString(getDeviceType(ctx)));
		urlMaps.put(DeviceBrand, getDeviceBrand());
		urlMaps.put(DeviceMode, getDeviceMode());
		if(apiPlatform != Constant.DBT_AdapterID){
			urlMaps.put(DeviceAndroidID, getAndroidID(ctx));
			urlMaps.put(DeviceIMEI, getDeviceIMEI(ctx));
			urlMaps.put(DeviceSIM, getDeviceSIM(ctx));
			urlMaps.put(DeviceIMSI, getDeviceIMSI(ctx));
			urlMaps.put(DeviceUUID, getDeviceUUID(ctx));
		}
		urlMaps.put(DeviceOS, Integer.toString(getDeviceOS()));
		urlMaps.put(DeviceOSVersion, getDeviceOSVersion(ctx));
		urlMaps.put(DeviceNetWork, getDeviceNetWork(ctx));
		urlMaps.put(DeviceOperators, Integer.toString(getDeviceOperators(ctx)));

		urlMaps.put(DeviceMac, getDeviceMac(ctx));

		urlMaps.put(DeviceSSID, getNetSSID(ctx));
		urlMaps.put(DeviceAndroidICCID, getDeviceAndroidICCID(ctx));

		urlMaps.put(DeviceBSSID, getNetBSSID(ctx));
		urlMaps.put(DeviceWifiRssi, Integer.toString(getWifiRssi(ctx)));
		urlMaps.put(DeviceDensity, Float.toString(getDeviceDensity(ctx)));
		urlMaps.put(DeviceSceenWidth,  Integer.toString(getDeviceSceenWidth(ctx)));
		urlMaps.put(DeviceSceenHeight, Integer.toString(getDeviceSceenHeight(ctx)));
		urlMaps.put(DeviceOrientation, isScreenChange(ctx));
		urlMaps.put(DeviceUA, getDeviceUA(ctx));
		// Location is fixed at "0","0" and the language left empty on every request, whatever the
		// device reports.
		urlMaps.put(DeviceLongitude, "0");
		urlMaps.put(DeviceLatitude, "0");
		urlMaps.put(DeviceLanguage, "");

		urlMaps.put(DeviceNumber,getNumber(ctx));
		urlMaps.put(AppChannel,getAppChannel(ctx));
		urlMaps.put(GoogleAdsId,getGoogleADSID(ctx));

		return urlMaps;
	}

	public static String getAppPackageName(Context ctx) {
		return ParamUtil.getInstance().getAppPackageName();
	}

	public static String getAppName(Context ctx) {
		return ParamUtil.getInstance().getAppName();
	}

	public static int getAppVersion(Context ctx) {
		return ParamUtil.getInstance().getAppVersion();
	}

	/**
	 * Fixed result, not read from the app's build flags.
	 */
	public boolean getAppIsDebug() {

		return true;
	}

	public int getDeviceType(Context context) {
		return ParamUtil.getInstance().getDeviceType();
	}

	public String getDeviceBrand() {
		return Build.BRAND;
	}

	public String getDeviceMode() {
		return Build.MODEL;
	}

	public String getDeviceMac(Context context) {
		return ParamUtil.getInstance().getMac();
	}

	// 设备操作系统版本
	public String getDeviceOSVersion(Context ctx) {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Fixed code 1 for the platform, used as os in both the request and track parameters.
	 */
	public static int getDeviceOS() {
		return 1;
	}

	public String getDeviceNetWork(Context context) {
		return ParamUtil.getInstance().getDeviceNetWork();
	}

	/**
	 * 获取运营商
	 */
	public int getDeviceOperators(Context context) {
		return ParamUtil.getInstance().getDeviceOperators();
	}

	/*
	 * 获取设备的安卓ID
	 */
	public String getAndroidID(Context context) {
		return ParamUtil.getInstance().getAndroidID();
	}

	/*
	 * sim卡里的运营商
	 */
	public String getDeviceSIM(Context context) {
		return ParamUtil.getInstance().getDeviceSIM();
	}

	/*
	 * 获得设备imei
	 */
	public String getDeviceIMEI(Context context) {
		return ParamUtil.getInstance().getDeviceIMEI();
	}

	/*
	 * 获得设备imsi
	 */
	public String getDeviceIMSI(Context context) {
		return ParamUtil.getInstance().getDeviceIMSI();
	}

	/*
	 * 获得设备uuid
	 */
	public String getDeviceUUID(Context context) {
		return ParamUtil.getInstance().getDeviceUUID();
	}

	public String getDeviceUA(Context context) {
		return ParamUtil.getInstance().getDeviceUA();
	}

	/*
	 * 获得设备的密度
	 */
	public float getDeviceDensity(Context context) {
		return ParamUtil.getInstance().getDeviceDensity();
	}

	/**
	 * Scales a size by half the display density and rounds: size 100 at density 3.0 gives
	 * 100*3.0/2+0.5 = 150.5, cast to 150. At density 2.0 the size comes back as it was, and below
	 * 2.0 it shrinks.
	 */
	public static int changeDensity(Context context, int size) {
		float scale = context.getResources().getDisplayMetrics().density;
		Logger.LogD("API", "当前手机密度为:" + scale);
		return (int) (size * scale / 2 + 0.5f);
	}

	/**
	 * 获得设备硬件宽度
	 */
	public static int getDeviceSceenWidth(Context context) {
		return ParamUtil.getInstance().getScreenWidth(context);
	}

	/**
	 * 获得设备硬件高度
	 */
	public static int getDeviceSceenHeight(Context context) {
		return ParamUtil.getInstance().getScreenHeight(context);
	}

	/**
	 * 设备屏幕方向
	 */
	public String isScreenChange(Context context) {
		return ParamUtil.getInstance().getOrientation();
	}

	/**
	 * 获取设备卡里的serialnumber
	 */
	public String getDeviceAndroidICCID(Context context) {
		return ParamUtil.getInstance().getICCID();
	}

	/**
	 * 获取wifi mac地址
	 */
	public String getNetBSSID(Context context) {
		return ParamUtil.getInstance().getBssid();
	}

	/**
	 * 获取WIFI信号强度
	 */
	public int getWifiRssi(Context context) {
		return ParamUtil.getInstance().getRssi();
	}

	/*
	 * 获取wifi ssid，即wifi名称
	 */
	public String getNetSSID(Context context) {
		return ParamUtil.getInstance().getSsid();
	}

	/**
	 * 计算定时器，是实现定时刷新
	 *
	 * @param context
	 * @param task
	 * @return
	 */
	public Timer tmieChange(Context context, final TimerTask task) {
		// Each call starts a new Timer thread; the caller gets the Timer back and must cancel it,
		// because new Timer() makes a non-daemon thread that outlives the task.
		Timer timer = new Timer();
		// Runs the task once after 8 seconds; it does not repeat.
		timer.schedule(task, 8000L);

		return timer;
	}

	/**
	 * 获得当前系统的渠道号
	 *
	 * @param context
	 * @return 渠道号
	 */
	public static String getAppChannel(Context context) {
		return ParamUtil.getInstance().getAppChannel();
	}

	/**
	 * 获得Google广告ID
	 *
	 * @return Google广告ID
	 */
	private String getGoogleADSID(Context context) {
		return ParamUtil.getInstance().getGoogleADSID();
	}

	public String getNumber(Context context) {
		return ParamUtil.getInstance().getNumber();
	}


	/**
	 * Parses only the part after the first '?'; a URL without '?' gives an empty map, and a null
	 * url throws NullPointerException at indexOf. Values are not URL-decoded, so "a+b%26c" stays
	 * as written.
	 */
	public  HashMap<String,Object> getUrlParams(String url){
		HashMap<String,Object> mapRequest = new HashMap<String,Object> ();

		String[] arrSplit=null;

		String strUrlParam=url;
		//每个键值为一组
		int indexParams= strUrlParam.indexOf("?");
		// The query text is printed to standard output as well as parsed.
		if(indexParams >=0){
			strUrlParam=strUrlParam.substring(indexParams+1);
			System.out.println(strUrlParam);
			arrSplit=strUrlParam.split("[&]");
			for(String strSplit:arrSplit){
				String[] arrSplitEqual=null;
				// Only pieces that split into exactly two parts are kept: for "a=1&b&c=x=y&d="
				// only a=1 survives, since "b" and "d=" give one part and "c=x=y" gives three. A
				// repeated key keeps its last value.
				arrSplitEqual=strSplit.split("[=]");

				//解析出键值
				if(arrSplitEqual.length==2){
					//正确解析
					mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
				}
			}
		}
		return mapRequest;
	}

}
