package com.valdarix.api.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.newstatistic.SystemInformation;
import com.weltaria.common.policy.PrivacyHelper;
import com.weltaria.common.utils.AdvertisingId;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.DevicesUtils;
import com.weltaria.common.utils.TypeUtil;

/**
 * 广告请求用的应用与设备参数，initParams 时从 DevicesUtils 及公共工具类读取。
 * 设备标识（Android ID、IMEI、IMSI、ICCID、MAC、UUID、GAID、WiFi 信息）遵守隐私规则：
 * 用户同意隐私前或国内应用在后台时为空。
 */
public class ParamUtil {

    /**
     * Values are those read by the last initParams call; "" and 0 before the first.
     */
    private static ParamUtil instance;

    private String appPackageName = "";
    private String appName = "";
    private int appVersion;
    private String mac = "";
    private String deviceNetWork = "";
    private String androidID = "";
    private String deviceSIM = "";
    private String deviceIMEI = "";
    private String deviceIMSI = "";
    private String deviceUUID = "";
    private String deviceUA = "";
    private String orientation = "";
    private String iccid = "";
    private String bssid = "";
    private String ssid = "";
    private int rssi;
    private String appChannel = "";
    private String googleADSID = "";
    private int deviceType;
    private int deviceOperators;
    private float deviceDensity;

    public static synchronized ParamUtil getInstance() {
        if (instance == null) {
            instance = new ParamUtil();
        }
        return instance;
    }

    /**
     * 每次调用都重新读取，隐私同意后的请求即可带上设备标识
     */
    public void initParams(Context context) {
        appPackageName = CommonUtil.getAppPkgName(context);
        appName = CommonUtil.getAppName(context);
        try {
            // On any lookup failure the version is 0.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionCode;
        } catch (Exception e) {
            appVersion = 0;
        }
        appChannel = UserAppHelper.getAppChannel();
        deviceNetWork = SystemInformation.getInstance(context).getNetworkType();
        deviceUA = DevicesUtils.getDeviceUA();
        // Configuration values as text: "1" portrait, "2" landscape.
        orientation = Integer.toString(context.getResources().getConfiguration().orientation);
        // Scale factor, e.g. 3.0 on a 480 dpi screen.
        deviceDensity = context.getResources().getDisplayMetrics().density;
        // 1 手机，2 平板
        deviceType = DevicesUtils.isTabletDevice(context) ? 2 : 1;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // "" when there is no telephony service or no SIM operator name.
        deviceSIM = tm == null ? "" : nonNull(tm.getSimOperatorName());
        // 运营商代码（MCC+MNC），未知为0
        deviceOperators = tm == null ? 0 : TypeUtil.ObjectToIntDef(tm.getNetworkOperator(), 0);

        // Read without the consent check below; only GAID and the Wi-Fi fields are gated in this
        // method.
        androidID = DevicesUtils.getAndroidId();
        deviceIMEI = DevicesUtils.getIMEI();
        deviceIMSI = DevicesUtils.getIMSI();
        iccid = nonNull(DevicesUtils.getICCID());
        mac = DevicesUtils.getLocalMacAddress(context);
        deviceUUID = DevicesUtils.getDeviceId();

        // Reset first so a later call without consent, or while limited, clears values from an
        // earlier call.
        googleADSID = "";
        bssid = "";
        ssid = "";
        rssi = 0;
        if (PrivacyHelper.allowCollectUserInfo() && !PrivacyHelper.getOccasionLimitation()) {
            googleADSID = AdvertisingId.getIntance().getGAID();
            try {
                // Application context, because WIFI_SERVICE obtained from an activity context can
                // leak that activity.
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
                if (wifiInfo != null) {
                    bssid = nonNull(wifiInfo.getBSSID());
                    // The SSID comes quoted, e.g. "\"home\"", or as "<unknown ssid>" without
                    // location access.
                    ssid = nonNull(wifiInfo.getSSID());
                    // Signal strength in dBm, e.g. -55.
                    rssi = wifiInfo.getRssi();
                }
            } catch (Exception e) {
                // A failure keeps the empty Wi-Fi values set above.
                Logger.LogD("ParamUtil", "wifi info e : " + e.getMessage());
            }
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getAppName() {
        return appName;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getMac() {
        return mac;
    }

    public String getDeviceNetWork() {
        return deviceNetWork;
    }

    public String getAndroidID() {
        return androidID;
    }

    public String getDeviceSIM() {
        return deviceSIM;
    }

    public String getDeviceIMEI() {
        return deviceIMEI;
    }

    public String getDeviceIMSI() {
        return deviceIMSI;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public String getDeviceUA() {
        return deviceUA;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getICCID() {
        return iccid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public int getRssi() {
        return rssi;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getGoogleADSID() {
        return googleADSID;
    }

    /**
     * 不采集手机号，同 DevicesUtils.getPhoneInfo
     */
    public String getNumber() {
        // Always "".
        return "";
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDeviceOperators() {
        return deviceOperators;
    }

    public float getDeviceDensity() {
        return deviceDensity;
    }

    /**
     * Read on each call, not at initParams, so rotation is reflected.
     */
    public int getScreenWidth(Context context) {
        return CommonUtil.getScreenWidth(context);
    }

    public int getScreenHeight(Context context) {
        return CommonUtil.getScreenHeight(context);
    }
}
