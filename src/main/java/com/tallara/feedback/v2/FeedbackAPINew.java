/*
 * Builds the web address of a feedback page from app and device details and opens a feedback
 * activity that loads it. showFeedback asks getURL for the address, and getURL takes the key/value
 * pairs from getURLParamesBan, which also calls getLanguage. Each value is passed through
 * urlEncode before it is joined into the query string. The built address, an empty offline address
 * and a localized title are passed to the activity as intent extras.
 */
package com.tallara.feedback.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.LocaleList;

import com.weltaria.common.AppType;
import com.weltaria.common.R;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.UrlConstants;
import com.weltaria.common.utils.UnionIdUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class FeedbackAPINew {
    private static final String TAG = "DBT-Feedback";

    private static final String proxy = "proxy";
    private static final String UMENGIDKEY = "UMENG_APPKEY";
    private static final String UmengID = "appid";
    private static final String Channel = "chnl";
    private static final String Language = "lang";
    private static final String PackageName = "pkgid";
    private static final String AppVersion = "appver";
    private static final String DeviceOS = "os";
    private static final String DeviceOSVersion = "osver";
    private static final String DeviceID = "deviceid";

    private static final String DeviceMode = "devicemodel";
    private static final String DevVersion = "devver";
    private static final String IsRot = "isroot";
    private static final String feedSupport = "feedsupport";

    private static final int kSystemRootStateUnknow = -1;
    private static final int kSystemRootStateEnable = 1;
    private static final int kSystemRootStateDisable = 0;

    private static int systemRootState = kSystemRootStateUnknow;

    /**
     * The context is cast to Activity both to build the intent and to start it, so callers must
     * pass an Activity; any other Context type fails with a ClassCastException.
     */
    public static void showFeedback(Context context) {
        Intent intent = new Intent((Activity)context, FeedBackActNew.class);
        intent.putExtra("onlineUrl", FeedbackAPINew.getURL(context));
        intent.putExtra("offlineUrl", "");
        intent.putExtra("title", context.getResources().getString(R.string.feedbacktitlenew));
        ((Activity)context).startActivity(intent);
    }

    private static String getURL(Context context) {
        Map<String, String> param = getURLParamesBan(context);
        String url = null;
        String url_backup = "https://service.example";
        // The host comes from UrlConstants.getUrlWithBackup, given the fixed backup host, and the
        // fixed server path is appended to it.
        StringBuilder stringBuilder = new StringBuilder(
                UrlConstants.getUrlWithBackup(url_backup) +
                        "/FeedbackServer/feedback/new.do");

        if (param != null && !param.isEmpty()) {
            stringBuilder.append("?");
            // The parameters live in a HashMap, so their order in the query string follows its
            // iteration order, not the order they were put in.
            Iterator<Map.Entry<String, String>> iterator = param.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                stringBuilder.append(next.getKey());
                stringBuilder.append('=');
                // Only values are percent-encoded; the keys are fixed ASCII constants and are
                // appended as they are.
                stringBuilder.append( urlEncode(next.getValue()) );

                // The URL is rebuilt on every pass and '&' is added only when another pair
                // follows, so no separator trails the string. For two pairs a=1 and b=2, the
                // result is "...new.do?a=1&b=2".
                if (iterator.hasNext()) {
                    stringBuilder.append('&');
                    url = stringBuilder.toString();
                } else {
                    url = stringBuilder.toString();
                }
            }
        }
        UserAppHelper.LogD("DBT-Feedback", "URL：" + url);
        return url;
    }

    private static Map<String, String> getURLParamesBan(Context context) {
        // Every value is a String, and getURL encodes each one, so a null value ends up as an
        // empty parameter.
        Map<String, String> map = new HashMap<>();
        String deviceId = UserAppHelper.getDeviceId(false);
        map.put(DeviceID, deviceId);

        // In SDK builds, appid comes from UnionIdUtils and proxy=1 is added. In other builds,
        // appid is the app key from UserAppHelper and no proxy parameter is sent.
        if(AppType.SDK.equals(UserAppHelper.getAppType())){
            map.put(proxy, "1");
            map.put(UmengID, UnionIdUtils.getDbtId(context));
        }else{
            String umengId = UserAppHelper.getUmengAppKey();
            map.put(UmengID, umengId);
        }

        String pkgName = UserAppHelper.getAppPkgName(context);
        map.put(PackageName, pkgName);

        String appVer = UserAppHelper.getVersionName(context);
        map.put(AppVersion, appVer);

        // devver, os and feedsupport are fixed values, not values read from the device.
        String devver = "1.1";
        map.put(DevVersion, devver);

        // Locale.ENGLISH keeps String.format from applying device-locale rules. The four build
        // fields are joined by commas, for example "M,P,B,X" for manufacturer M, product P, brand
        // B and model X.
        String deviceMode = String.format(Locale.ENGLISH, "%s,%s,%s,%s",
                android.os.Build.MANUFACTURER,
                android.os.Build.PRODUCT,
                android.os.Build.BRAND,
                android.os.Build.MODEL);
        map.put(DeviceMode, deviceMode);

        map.put(DeviceOS, "1");

        String osVer = UserAppHelper.getOsVersion();
        map.put(DeviceOSVersion, osVer);

        String channel = UserAppHelper.getAppChannelStatic();
        map.put(Channel, channel);

        String language= getLanguage();
        map.put(Language, language);

        // The root check is turned into "1" or "0".
        String isRoot = UserAppHelper.isRootSystem() ? "1" : "0";
        map.put(IsRot, isRoot);

        String feeSup = "1";
        map.put(feedSupport, feeSup);

        return map;
    }

    /**
     * A null value becomes an empty string. Other values are form-encoded as UTF-8, so a space
     * becomes '+'. If the encoding error is raised, the raw value is returned.
     */
    private static String urlEncode(String str) {
        String strResult = "";
        try {
            if (str == null) {
                strResult = "";
            }else{
                strResult = URLEncoder.encode(str, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            strResult = str;
        }
        return strResult;
    }

    /**
     * Maps the user's preferred locale to the short code the feedback page uses, and returns
     * "other" for any language not listed.
     */
    private static String getLanguage() {
        Locale optionsLocale = null;
        String language = "";
        String local = "";
        // From API 24, the first entry of the user's locale list is used; older versions fall back
        // to the default locale.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            optionsLocale = LocaleList.getDefault().get(0);
        }else{
            optionsLocale =  Locale.getDefault();
        }
        language = optionsLocale.getLanguage();
        // Any language code containing "zh" gives "zh". It gives "zh-TW" instead when the locale
        // string contains zh_TW or zh_HK, so zh_HK maps to "zh-TW".
        if(language.contains("zh")){
            local = "zh";// 中文
            if (optionsLocale.toString().contains("zh_TW") || optionsLocale.toString().contains("zh_HK")) {
                local = "zh-TW";
            }
        }else if(Locale.ENGLISH.getLanguage().equals(language)
                || Locale.UK.getLanguage().equals(language)
                || Locale.US.getLanguage().equals(language)){
            local = "en";
        }else if(Locale.FRANCE.getLanguage().equals(language)
                || Locale.FRENCH.getLanguage().equals(language)){
            local = "fr"; // 法语
        }else if(Locale.ITALIAN.getLanguage().equals(language)
                || Locale.ITALY.getLanguage().equals(language)){
            local = "it"; // 意大利语
        }else if(Locale.GERMAN.getLanguage().equals(language)
                || Locale.GERMANY.getLanguage().equals(language)
                || Locale.GERMAN.getLanguage().equals(language)){
            local = "de"; // 德语
        }else if(Locale.KOREAN.getLanguage().equals(language)
                || Locale.KOREA.getLanguage().equals(language)){
            local = "ko"; // 韩语
        } else if(Locale.JAPAN.getLanguage().equals(language)
                || Locale.JAPANESE.getLanguage().equals(language)){
            local = "ja"; // 日语
        }else if("ru".equalsIgnoreCase(language)){
            local = "ru"; //俄语
        }else if("es".equalsIgnoreCase(language)){
            local = "es"; //西班牙
        }else if("pt".equalsIgnoreCase(language)){
            local = "pt"; //葡萄牙语
        }else if("ms".equalsIgnoreCase(language)){
            // Java reports Indonesian with the legacy code "in", which is passed through
            // unchanged.
            local = "ms"; //马来西亚
        }else if("in".equalsIgnoreCase(language)){
            local = "in"; //印尼语
        }
        else{
            local = "other";
        }
        return local;
    }
}
