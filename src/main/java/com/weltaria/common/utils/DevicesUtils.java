/*
 * Gathers device identifiers and device-description strings, and gates each identifier read behind
 * PrivacyHelper so that without consent the getters return "" (getOAID returns null) without
 * touching the system. Most identifier getters cache in static fields, but the cache test is
 * TextUtils.isEmpty, so an empty result is not kept and the lookup runs again on the next call.
 * getDeviceId looks in an in-memory global, then shared preferences, and only then derives a
 * value, which it writes back to both. getPhoneInfo and getPhoneInfo2 reuse getIMSI and getCpuAbi
 * to build comma-separated KEY:value strings. The country code comes either from SIM, network or
 * locale data, or from a Volley request whose answer is cached in shared preferences.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Debug;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.DBTChannel;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.DBTMiitManager;
import com.weltaria.common.policy.PrivacyHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesUtils {
    /**
     * Passed to the log calls in getCurrentCpuAbi; the other log calls repeat the same text as a
     * literal.
     */
    public static final String TAG = "DBT-DevicesUtils";

    /**
     * Reads Settings.Secure.ANDROID_ID through the current application's content resolver and
     * caches it in mCachedAndroidId. A null from Settings becomes "", and any exception leaves "".
     */
    public static String getAndroidId() {
        boolean isAllow = PrivacyHelper.isAllowCollectUserInfoNorLogError();
        if (!isAllow) {
            return "";
        }
        if (TextUtils.isEmpty(mCachedAndroidId)) {
            String Id = "";
            // While getOccasionLimitation is true, Id stays "", the cache stays empty, and a later
            // call tries the lookup again.
            if(!PrivacyHelper.getOccasionLimitation()) {
                try {
                    Id = Settings.Secure.getString(UserAppHelper.curApp().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                }
            }
            mCachedAndroidId = Id != null ? Id : "";
        }
        return mCachedAndroidId;
    }

    /**
     * Passes false, so an empty derived id is replaced by a random UUID instead of showing a
     * toast.
     */
    public static String getDeviceId() {
        return getDeviceId(false);
    }

    /**
     * A non-empty Android ID is hashed into a name-based UUID. The same Android ID therefore
     * always yields the same device id, even if the stored copy is lost.
     */
    public static String getDeviceId(final boolean isShowToastError) {
        if (!PrivacyHelper.isAllowCollectUserInfoNorLogError()) {
            return "";
        }
        // The process-wide global is checked before shared preferences, so whatever is assigned to
        // it wins for the rest of the process.
        String deviceId = UserAppHelper.g_dbt_devceid;
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = SharedPreferencesUtil.getInstance().getString(UserAppHelper.curApp(), DEVICEID, "");
        if (!TextUtils.isEmpty(deviceId)) {
            UserAppHelper.g_dbt_devceid = deviceId;
            return deviceId;
        }
        String uuid = getAndroidId();
        try {
            // With isShowToastError true, the thrown exception is caught just below and printed.
            // uuid stays empty, which leads to the toast branch further down.
            if (TextUtils.isEmpty(uuid)) {
                if (isShowToastError) {
                    throw new AppRuntimeException("错误：不支持的设备");
                } else {
                    uuid = "";
                }
            }
            //部分设备获取不到AndroidID时，依然返回success，获取到的AndroidID为：9774d56d682e549c
            if ("9774d56d682e549c".equals(uuid)) {
                // Without READ_PHONE_STATE a random UUID is used. It becomes stable only because
                // it is persisted below, so cleared preferences produce a new one.
                if (ActivityCompat.checkSelfPermission(UserAppHelper.curApp(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    uuid = UUID.randomUUID().toString();
                } else {
                    String deviceId1 = "";
                    TelephonyManager tm = (TelephonyManager) UserAppHelper.curApp().getSystemService(UserAppHelper.curApp().TELEPHONY_SERVICE);
                    deviceId1 = tm.getDeviceId();
                    // The telephony id is rejected when it is null, empty, exactly "0" or starts
                    // with "000"; in those cases a random UUID is used. An accepted id is hashed
                    // the same way as the Android ID.
                    if (deviceId1 != null && deviceId1.length() > 0 && !"0".equals(deviceId1) && !deviceId1.startsWith("000")) {
                        uuid = UUID.nameUUIDFromBytes(deviceId1.getBytes("utf8")).toString();
                    } else {
                        uuid = UUID.randomUUID().toString();
                    }
                }
            } else if (!TextUtils.isEmpty(uuid)) {
                // nameUUIDFromBytes gives a deterministic version-3 UUID from the UTF-8 bytes of
                // the Android ID.
                uuid = UUID.nameUUIDFromBytes(uuid.getBytes("utf8")).toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // uuid is empty here only when the Android ID was unavailable. With isShowToastError false
        // it becomes a random UUID.
        if (TextUtils.isEmpty(uuid)) {
            if (isShowToastError) {
                UserAppHelper.showToast(UserAppHelper.curApp(), "错误：不支持的设备");
            } else {
                uuid = UUID.randomUUID().toString();
            }
        }

        // Storing the id in both the global and shared preferences lets the first two lookups
        // return early on later calls and later launches.
        UserAppHelper.g_dbt_devceid = uuid;
        SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), DEVICEID, uuid);
        return uuid;
    }

    /**
     * Shared preferences key that holds the derived device id across launches.
     */
    private static final String DEVICEID = "DBT_DEVICEID";

    /**
     * Returns a new random UUID on every call, with no caching or consent check, unlike
     * getDeviceId.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }


    /**
     * Locale.ENGLISH keeps number and boolean formatting independent of the device locale. PhoneNo
     * is always passed as "". Without consent, the ANDROID, CPU_ABI, IMSI and SP fields come out
     * empty.
     */
    public static String getPhoneInfo() {
        //获取运营商
        String operator = "";
        String imsi = getIMSI();
        if (!TextUtils.isEmpty(imsi)) {
            // The operator label is chosen from the IMSI prefix. Only the listed prefixes set a
            // label; any other prefix leaves SP empty.
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                // 中国移动
                operator = "China Mobile";
            } else if (imsi.startsWith("46001")) {
                // 中国联通
                operator = "China Unicom";
            } else if (imsi.startsWith("46003")) {
                // 中国电信
                operator = "China Telecom";
            }
        }

        String androidID = getAndroidId();

        String cpuAbi = getCpuAbi();

        // SDK is formatted with %s here, which prints the int the same way as the %d used in
        // getPhoneInfo2.
        return String.format(Locale.ENGLISH,
                "ANDROID:%s,MANUFACTURER:%s,BRAND:%s,BOARD:%s,MODEL:%s,PRODUCT:%s,DISPLAY:%s,HARDWARE:%s,CPU_ABI:%s,DEVICE:%s,FINGERPRINT:%s,BOOTLOADER:%s,HOST:%s,RADIO:%s,TAGS:%s,TIME:%s,TYPE:%s,USER:%s,SDK:%s,RELEASE:%s,INCREMENTAL:%s,PhoneNo:%s,IMSI:%s,SP:%s,TABLET:%b",
                androidID,
                Build.MANUFACTURER,
                Build.BRAND,
                Build.BOARD,
                Build.MODEL,
                Build.PRODUCT,
                Build.DISPLAY,
                Build.HARDWARE,
                cpuAbi,
                Build.DEVICE,
                Build.FINGERPRINT,
                Build.BOOTLOADER,
                Build.HOST,
                Build.getRadioVersion(),
                Build.TAGS,
                Build.TIME,
                Build.TYPE,
                Build.USER,
                Build.VERSION.SDK_INT,
                Build.VERSION.RELEASE,
                Build.VERSION.INCREMENTAL,
                "",
                imsi,
                operator,
                isTabletDevice(UserAppHelper.curApp()));
    }


    /**
     * 获取设备描述
     */
    public static String getPhoneInfo2() {
        //获取运营商
        String operator = "";
        // Same operator lookup as getPhoneInfo, but the raw IMSI, Android ID and PhoneNo are left
        // out of the result, and a LANG field from LocaleUtils is added.
        String imsi = getIMSI();
        if (!TextUtils.isEmpty(imsi)) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                // 中国移动
                operator = "China Mobile";
            } else if (imsi.startsWith("46001")) {
                // 中国联通
                operator = "China Unicom";
            } else if (imsi.startsWith("46003")) {
                // 中国电信
                operator = "China Telecom";
            }
        }

        String cpuAbi = getCpuAbi();

        // Placeholder order must match the argument list exactly; adding a field means editing
        // both.
        return String.format(Locale.ENGLISH,
                "MANUFACTURER:%s,BRAND:%s,BOARD:%s,MODEL:%s,PRODUCT:%s,DISPLAY:%s,HARDWARE:%s,CPU_ABI:%s,DEVICE:%s,FINGERPRINT:%s,BOOTLOADER:%s,HOST:%s,RADIO:%s,TAGS:%s,TIME:%s,TYPE:%s,USER:%s,SDK:%d,RELEASE:%s,INCREMENTAL:%s,SP:%s,LANG:%s,TABLET:%b",
                Build.MANUFACTURER,
                Build.BRAND,
                Build.BOARD,
                Build.MODEL,
                Build.PRODUCT,
                Build.DISPLAY,
                Build.HARDWARE,
                cpuAbi,
                Build.DEVICE,
                Build.FINGERPRINT,
                Build.BOOTLOADER,
                Build.HOST,
                Build.getRadioVersion(),
                Build.TAGS,
                Build.TIME,
                Build.TYPE,
                Build.USER,
                Build.VERSION.SDK_INT,
                Build.VERSION.RELEASE,
                Build.VERSION.INCREMENTAL,
                operator,
                LocaleUtils.getInstance().getLocaleLanguageString(UserAppHelper.curApp()),
                isTabletDevice(UserAppHelper.curApp()));
    }


    /**
     * Cache for getICCID; an empty value means "not yet read" or "unavailable", and both cases
     * trigger a new read.
     */
    private static String mCachedICCID = "";

    /**
     * On API 29 and above this returns "" before any telephony query.
     */
    public static String getICCID() {
        boolean isAllow = PrivacyHelper.isAllowCollectUserInfoNorLogError();
        if (!isAllow) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= 29) {
            return "";
        }

        if (TextUtils.isEmpty(mCachedICCID)) {
            String result = "";
            if (!PrivacyHelper.getOccasionLimitation()) {
                try {
                    TelephonyManager tm = (TelephonyManager) UserAppHelper.curApp().getSystemService(UserAppHelper.curApp().TELEPHONY_SERVICE);
                    result = tm.getSimSerialNumber();
                    // A serial longer than 20 characters is cut to its first 20; for example, a
                    // 22-character value keeps characters 0 to 19.
                    if (result != null && result.length() > 20) {
                        result = result.substring(0, 20);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mCachedICCID = result;
        }
        return mCachedICCID;
    }

    /**
     * Cache for the no-argument getLocalMacAddress only; the Context variant uses mCachedMac.
     */
    private static String mCachedLocalMac = "";

    /**
     * Runs a shell cat of the wlan0 address file and takes the first output line, trimmed. If that
     * yields nothing, it reads the eth0 address file, upper-cases it and keeps 17 characters, the
     * length of a colon-separated form such as "AA:BB:CC:DD:EE:FF".
     */
    @Deprecated
    public static String getLocalMacAddress() {
        boolean isAllow = PrivacyHelper.isAllowCollectUserInfoNorLogError();
        if (!isAllow) {
            return "";
        }
        if (TextUtils.isEmpty(mCachedLocalMac)) {
            String mac = "";
            if (!PrivacyHelper.getOccasionLimitation()) {
                try {
                    Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
                    InputStreamReader ir = new InputStreamReader(pp.getInputStream());
                    LineNumberReader input = new LineNumberReader(ir);

                    String line = "";
                    // The loop stops at the first non-null line, so any further output is ignored.
                    // If there is no output at all, mac stays "".
                    while (line != null) {
                        line = input.readLine();
                        if (line != null) {
                            mac = line.trim();
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mac = "";
                }
                if (mac == null || "".equals(mac)) {
                    try {
                        // If the file is missing or shorter than 17 characters, the exception is
                        // caught and mac stays "".
                        mac = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            mCachedLocalMac = mac;

        }
        return mCachedLocalMac;
    }

    /**
     * Reads the whole file through loadReaderAsString.
     */
    private static String loadFileAsString(String fileName) throws Exception {
        FileReader reader = new FileReader(fileName);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    /**
     * Reads in 4096-character chunks until read returns -1.
     */
    private static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }

    /**
     * Starts as null; TextUtils.isEmpty treats null as empty, so the first call performs the
     * lookup.
     */
    private static String mCachedMac;

    /**
     * A null context falls back to UserAppHelper.curApp(); the actual lookup is delegated to
     * MacAddress.getMac.
     */
    public static String getLocalMacAddress(Context context) {
        boolean isAllow = PrivacyHelper.isAllowCollectUserInfoNorLogError();
        if (!isAllow) {
            return "";
        }
        if (TextUtils.isEmpty(mCachedMac)) {
            String macAddress = "";

            if (!PrivacyHelper.getOccasionLimitation()) {
                if (null == context)
                    context = UserAppHelper.curApp();
                if (null != context) {
                    DBTLogger.LogD("test, doInitAppInMainProcess getLocalMacAddress end");
                    macAddress = MacAddress.getMac(context);
                }
            }

            mCachedMac = macAddress;
        }
        return mCachedMac;
    }

    /**
     * Not cached; Build.SERIAL is read on every call.
     */
    public static String getCpuId() {

        boolean isAllow = PrivacyHelper.isAllowCollectUserInfoNorLogError();
        if (!isAllow) {
            return "";
        }

        String ID = "";
        try {
            ID = Build.SERIAL;
        } catch (Exception e) {
        }
        // A null or "unknown" serial, in any letter case, becomes "".
        if (ID == null || ID.equalsIgnoreCase("unknown")) {
            ID = "";
        }
        return ID;
    }

    public static String getCpuAbi() {

        boolean isAllow = PrivacyHelper.isAllowCollectUserInfoNorLogError();
        if (!isAllow) {
            return "";
        }

        String value = "";
        try {
            //这里是获取该机支持的硬件平台信息,区分u64,arm64
            if (Build.VERSION.SDK_INT < 21) {
                // Below API 21 the result is CPU_ABI, plus ",CPU_ABI2" when CPU_ABI2 is non-empty;
                // for example, "a" and "b" give "a,b".
                if (TextUtils.isEmpty(Build.CPU_ABI2)) {
                    value = Build.CPU_ABI;
                } else {
                    value = Build.CPU_ABI + "," + Build.CPU_ABI2;
                }
            } else {
                // The 64-bit list is used whenever it is non-empty. The 32-bit list is read only
                // when the 64-bit one is null or empty. Entries are joined with commas, e.g. two entries a
                // and b give "a,b".
                if (null != Build.SUPPORTED_64_BIT_ABIS && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
                    for (int i = 0; i < Build.SUPPORTED_64_BIT_ABIS.length; i++) {
                        if (i == 0) {
                            value = Build.SUPPORTED_64_BIT_ABIS[i];
                        } else {
                            value += "," + Build.SUPPORTED_64_BIT_ABIS[i];
                        }
                    }
                } else if (null != Build.SUPPORTED_32_BIT_ABIS) {
                    for (int i = 0; i < Build.SUPPORTED_32_BIT_ABIS.length; i++) {
                        if (i == 0) {
                            value = Build.SUPPORTED_32_BIT_ABIS[i];
                        } else {
                            value += "," + Build.SUPPORTED_32_BIT_ABIS[i];
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Reads TelephonyManager.getDeviceId. Any exception, such as a missing permission, is
     * swallowed, leaving "", which is retried on the next call.
     */
    public static String getIMEI() {
        boolean isAllow = PrivacyHelper.isAllowCollectUserInfoNorLogError();
        if (!isAllow) {
            return "";
        }
        if (TextUtils.isEmpty(mCachedIMEI)) {
            String result = "";
            if (!PrivacyHelper.getOccasionLimitation()) {
                try {
                    TelephonyManager tm = (TelephonyManager) UserAppHelper.curApp().getSystemService(UserAppHelper.curApp().TELEPHONY_SERVICE);
                    result = tm.getDeviceId();
                } catch (Exception e) {
                }
            }
            mCachedIMEI = result != null ? result : "";
        }
        return mCachedIMEI;
    }

    private static String mCachedIMEI = "";

    /**
     * Same caching and consent pattern as getIMEI, using getSubscriberId. Its result drives the
     * operator label in both getPhoneInfo variants.
     */
    public static String getIMSI() {
        boolean isAllow = PrivacyHelper.isAllowCollectUserInfoNorLogError();
        if (!isAllow) {
            return "";
        }
        if (TextUtils.isEmpty(mCachedIMSI)) {
            String result = "";
            if (!PrivacyHelper.getOccasionLimitation()) {
                try {
                    TelephonyManager tm = (TelephonyManager) UserAppHelper.curApp().getSystemService(UserAppHelper.curApp().TELEPHONY_SERVICE);
                    result = tm.getSubscriberId();
                } catch (Exception e) {
                }
            }
            mCachedIMSI = result != null ? result : "";
        }
        return mCachedIMSI;
    }

    private static String mCachedIMSI = "";

    /**
     * Joins MANUFACTURER, PRODUCT, BRAND and MODEL with commas, with no consent check.
     */
    public static String getMode() {
        return Build.MANUFACTURER + "," + Build.PRODUCT + "," + Build.BRAND + "," + Build.MODEL;
    }

    /**
     * For one channel value this returns false without checking. Otherwise it returns true as soon
     * as a file named "su" exists in any of the five directories.
     */
    public static boolean isRootSystem() {
        String umengChannel = ChannelUtil.instance().getUmengChannel();
        if( DBTChannel.OPPO.equals(umengChannel)){
            return false;
        }
        String binPath = "/system/bin/";
        String xBinPath = "/system/xbin/";
        String sbinPath = "/system/sbin/";
        String rootSbinPath = "/sbin/";
        String vendorBinPath = "/vendor/bin/";
        String data = "su";
        String[] paths = new String[]{binPath, xBinPath, sbinPath, rootSbinPath, vendorBinPath};
        for (String s : paths) {
            try {
                File file = new File(s + data);
                if (file.exists()) {
                    return true;
                }
            } catch (Exception ignored) {
                // An exception stops the whole scan, so the remaining directories are not checked
                // and false is returned.
                break;
            }
        }
        return false;
    }

    /**
     * Example: SDK_INT 30 and RELEASE "11" give "30,11".
     */
    public static String getOsVersion() {
        return Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
    }

    /**
     * 判断当前系统的语言
     */
    @Deprecated
    public static Locale getOsLocale(Context context) {
        // context is unused. From API 24 the first entry of the default LocaleList is used;
        // earlier versions use Locale.getDefault().
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale;
    }

    @Deprecated
    public static String getOsLanguage(Context context) {
        return getOsLocale(context).toString();
    }

    /**
     * 判断当前系统的语言
     */
    @Deprecated
    public static String getOsLanguageOnlyLanguage(Context context) {
        return getOsLocale(context).getLanguage();
    }

    @Deprecated
    public static String getCurrentLanguage(Context context) {
        // Only the language part is compared. A Spanish system becomes "mx" when the app language
        // code is 7, and any other language passes through unchanged, e.g. "fr".
        String osLan = getOsLanguageOnlyLanguage(context);

        int tmpLanguage = LocaleUtils.getInstance().getLanguageCode(context);

        if (osLan.equals(Locale.CHINESE.getLanguage())) {
            if (tmpLanguage == 2) {
                //如果系统繁体时取繁（台）作为服务器获取内容语言
                osLan = "tw";
            } else {
                //所有乱起八糟的中文都定义为简体
                osLan = "cn";
            }
        } else if (osLan.equals("es")) {
            if (tmpLanguage == 7) {
                osLan = "mx";
            }
        }

        return osLan;
    }

    /**
     * Returns the short, non-daylight display name of the default time zone; context is unused.
     */
    public static String getOsTimeZone(Context context) {
        TimeZone zone = TimeZone.getDefault();
        return zone.getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * 获取当前国家Iso
     */
    public static String getOsCountryCode(Context context) {
        // The SIM country ISO is tried first. For CDMA phones the next source is
        // getCDMACountryIso, otherwise the network country ISO. In the first two steps only
        // two-letter values are accepted, and they are returned in lower case.
        TelephonyManager tm;
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = null;
        if (tm != null) {
            countryCode = tm.getSimCountryIso();
            if (countryCode != null && countryCode.length() == 2) {
                return countryCode.toLowerCase();
            }
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                countryCode = getCDMACountryIso();
            } else {
                countryCode = tm.getNetworkCountryIso();
            }
            if (countryCode != null && countryCode.length() == 2) {
                return countryCode.toLowerCase();
            }
        }
        // Last fallback: the country of the first configured locale, lower-cased.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            countryCode = context.getResources().getConfiguration().locale.getCountry();
        }
        if (countryCode == null || countryCode.length() != 2) {
            countryCode = countryCode.toLowerCase();
        }
        return countryCode.toLowerCase();
    }

    /**
     * Reads a system property through reflection on SystemProperties.get and maps the first three
     * digits to an upper-case country code. An unmapped prefix, a string shorter than three
     * characters, a non-numeric value or a reflection failure gives null, and the caller then
     * falls back to the locale.
     */
    private static String getCDMACountryIso() {
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("get", String.class);
            String homeOperator = (String) method.invoke(SystemProperties, "ro.cdma.home.operator.numeric");
            if (homeOperator == null) {
                return null;
            }
            // Cases that share one return, such as the four that yield "US", are grouped through
            // fall-through.
            switch (Integer.parseInt(homeOperator.substring(0, 3))) {
                case 204:
                    return "NL";
                case 232:
                    return "AT";
                case 247:
                    return "LV";
                case 255:
                    return "UA";
                case 262:
                    return "DE";
                case 283:
                    return "AM";
                case 310:
                case 311:
                case 312:
                case 316:
                    return "US";
                case 330:
                    return "PR";
                case 414:
                    return "MM";
                case 434:
                    return "UZ";
                case 450:
                    return "KR";
                case 455:
                    return "MO";
                case 460:
                    return "CN";
                case 619:
                    return "SL";
                case 634:
                    return "SD";
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only app language codes 1 and 2 map to a tag; every other code returns "".
     */
    public static String getAppLanguage(Context context) {
        int tmpLanguage = LocaleUtils.getInstance().getLanguageCode(context);

        if (tmpLanguage == 1) {
            return "zh_CN";
        } else if (tmpLanguage == 2) {
            return "zh_TW";
        } else {
            return "";
        }
    }


    /**
     * 判断是否平板设备
     *
     * @return true:平板,false:手机
     */
    public static boolean isTabletDevice(Context context) {
        // The screenLayout size bits are compared with LARGE, so both large and xlarge
        // configurations count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Cache used by getAndroidId.
     */
    private static String mCachedAndroidId = "";

    /**
     * Runs checks in a fixed order: empty Android ID, SDK or generic Build values, a debugger
     * attached in a non-debug build, and the operator name "Android". The first match reports its
     * reason through BaseActivityHelper.reportError and returns true. Any exception returns true.
     * The Android ID is read directly here, without the consent check or the cache.
     */
    public static boolean isEmulator(Context context) {
        try {
            String androidID = "";
            try {
                androidID = Settings.Secure.getString(UserAppHelper.curApp().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }

            TelephonyManager telephonyManager = (TelephonyManager) UserAppHelper.curApp().getSystemService(Context.TELEPHONY_SERVICE);
            String operatorName = telephonyManager.getNetworkOperatorName();

            if (TextUtils.isEmpty(androidID)) {
                boolean ret = TextUtils.isEmpty(androidID);
                BaseActivityHelper.reportError(context, "测试到模拟器了,原因:1");
                return ret;
            }

            boolean ret = "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT) || "generic".equals(Build.BOARD)
                    || "goldfish".equals(Build.HARDWARE) || "generic".equals(Build.VERSION.CODENAME)
                    || Build.MODEL.equals("sdk") || Build.MODEL.contains("Android SDK built for x86");
            if (ret) {
                BaseActivityHelper.reportError(context, String.format(Locale.ENGLISH, "测试到模拟器了,原因:2 %s,%s,%s,%s,%s,%s,%s", Build.PRODUCT, Build.BOARD, Build.BRAND, Build.DEVICE, Build.MODEL, Build.HARDWARE, Build.VERSION.CODENAME));
                return ret;
            }

            // An attached debugger counts only when UserAppHelper.isDebugVersion() is false.
            ret = Debug.isDebuggerConnected();
            if (ret && !UserAppHelper.isDebugVersion()) {
                BaseActivityHelper.reportError(context, "测试到模拟器了,原因:3");
                return ret;
            }

            ret = "Android".equalsIgnoreCase(operatorName);
            if (ret) {
                BaseActivityHelper.reportError(context, "测试到模拟器了,原因:5");
                return ret;
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Runs getprop for the qemu kernel property and returns true only if the first output line
     * parses as the integer 1. Empty output gives null, valueOf throws, the exception is swallowed
     * and the result is false.
     */
    public static boolean isRunningInEmualtor() {
        Process process = null;
        DataOutputStream os = null;
        String kernelVesionCont = "";
        String command = "getprop ro.kernel.qemu";
        boolean ret = false;
        try {
            process = Runtime.getRuntime().exec(command);
            os = new DataOutputStream(process.getOutputStream());
            BufferedReader reder = new BufferedReader(new InputStreamReader(process.getInputStream(), "GBK"));
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
            kernelVesionCont = reder.readLine();
            if (Integer.valueOf(kernelVesionCont) == 1) {
                ret = true;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (os != null)
                    os.close();
                process.destroy();
            } catch (Exception e) {
            }
            UserAppHelper.LogD("com.droider.checkqemu", "run finally");
        }
        return ret;
    }

    /**
     * Returns null rather than "" when consent is missing or the occasion limitation is on.
     * Otherwise it delegates to the DBTMiitManager obtained from DBTClient.
     */
    public static String getOAID() {
        boolean isAllow = PrivacyHelper.isAllowCollectUserInfoNorLogError();
        if (!isAllow)
            return null;

        if(!PrivacyHelper.getOccasionLimitation()) {
            return DBTClient.getManager(DBTMiitManager.class).getOAID();
        } else {
            return null;
        }
    }

    /**
     * Value returned by getDeviceUA and assigned by loadDeviceUAInMainThread.
     */
    private static String deviceUA = "";

    public static String getDeviceUA() {
        return deviceUA;
    }

    public static void loadDeviceUAInMainThread(Context context) {
        deviceUA = "";

    }


    /**
     * 从服务器端获取当前国家
     */
    public static void getOnlineOsCountryCode(OnlineIsoCountryCodeCallback callback) {
        // If a code is cached under "online_iso_country_code", the callback runs synchronously
        // with it; otherwise the callback runs later from the request listeners.
        DBTLogger.LogD("DBT-DevicesUtils", "getOnlineOsCountryCode");
        // 如果 sp 中有，则直接获取 sp 中的值
        String isoCode = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getTopAct(), "online_iso_country_code", "");
        // Only non-empty codes are ever cached, so a failed lookup is retried on the next call.
        if (isoCode.equals("")) {
            getOnlineOsCountryCodeResponse(callback);
        } else {
            callback.onIsoCountryCodeResult(isoCode);
        }
    }

    /**
     * 从服务器获取当前的国家代码
     */
    private static void getOnlineOsCountryCodeResponse(OnlineIsoCountryCodeCallback callback) {
        DBTLogger.LogD("DBT-DevicesUtils", "getOnlineOsCountryCodeResponse");
        RequestQueue mRequestQueue = VolleySingleton.getInstance(UserAppHelper.curApp()).getRequestQueue();

        mRequestQueue.add(new StringRequest(Request.Method.GET, "https://area.service.example/dbt/getMyArea.do?format=json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String pString) {
                        DBTLogger.LogD("DBT-DevicesUtils", "onResponse：" + pString);
                        String isoCode = "";
                        try {
                            JSONObject jsonObject = new JSONObject(pString);
                            // getString throws when "isoCode" is missing. The exception is caught,
                            // isoCode stays "", and the callback still receives "".
                            isoCode = jsonObject.getString("isoCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(isoCode)) {
                            isoCode = isoCode.toLowerCase();
                            // 缓存到 sp 中
                            SharedPreferencesUtil.getInstance().setString(UserAppHelper.getTopAct(), "online_iso_country_code", isoCode);
                        }
                        callback.onIsoCountryCodeResult(isoCode);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DBTLogger.LogD("DBT-DevicesUtils", "下载报错了");
                if (null != error) {
                    error.printStackTrace();
                }

                // On a network error the callback receives "" and nothing is cached.
                callback.onIsoCountryCodeResult("");
            }
        }));
    }


    /**
     * 从服务端获取当前国家 回调
     */
    public interface OnlineIsoCountryCodeCallback {
        /**
         * Receives a lower-case country code, or "" when the online lookup failed.
         */
        void onIsoCountryCodeResult(String isoCountryCode);
    }


    /**
     * Returns the first line of getprop output, with no consent check, unlike getCpuAbi. "unKnow"
     * is returned only when exec or the read throws an IOException; if there is no output,
     * readLine gives null and null is returned.
     */
    public static String getCurrentCpuAbi() {
        String currenCpuAbi = "unKnow";
        BufferedReader bufferedReader = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
            bufferedReader = new BufferedReader(inputStreamReader);
            currenCpuAbi = bufferedReader.readLine();
            DBTLogger.LogD(TAG, "cpu abi 为 " + currenCpuAbi);
        } catch (IOException e) {
            DBTLogger.LogD(TAG, "获取 cpu abi 失败，返回 unKnow");
        }
        return currenCpuAbi;
    }

}
