package com.weltaria.common.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.weltaria.common.AppType;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.R;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.managers.PrivacyV2Manager;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.DevicesUtils;
import com.weltaria.common.utils.FilesUtil;
import com.weltaria.common.utils.LocaleUtils;
import com.weltaria.common.utils.LocationUtils;
import com.weltaria.common.utils.PreVersionHelper;
import com.weltaria.common.utils.TypeUtil;
import com.tallara.feedback.v2.FeedBackActNew;

import java.util.Locale;

public class PrivacyHelper {
    private static SharedPreferences mSharedPreferences;
    /**
     * Cached consent flag. Once it is true, allowCollectUserInfo returns immediately without
     * querying a manager. Foreign builds and enableTempAlreadyAgree set it true, and
     * getAlreadyAgree overwrites it with the manager's answer only while it is still false.
     */
    private static boolean alreadyAgree=false; //是否用户同意了隐私协议
    private static final String TAG = "DBT-PrivacyHelper";

    /**
     * 用户是否需要显示隐私类对话框
     */
    public static boolean isShowPrivacy(Context context) {
        // The device language drives both the domestic "cn" check and the per-language asset names
        // in the foreign branch.
        String osLanguageISO = DevicesUtils.getCurrentLanguage(context);
        // An AppLocation value of 1 marks a foreign build; a missing value defaults to 0, which
        // takes the domestic branch.
        boolean isForeign = ConstantReader.getAdsContantValueInt("AppLocation", 0) == 1;
        DBTLogger.LogD(TAG, "osLanguageISO:" + osLanguageISO + ",isForeign:" + isForeign);
        //查在线配置
        int isCfgShowPolicy = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("ShowPolicy"), 1);
        // A LocaleUtils language code of 1 is what this method treats as a China locale
        // configuration.
        boolean localConfigInChina = 1 == LocaleUtils.getInstance().getLanguageCode(context);
        int isEuShow = 1;
        // The domestic branch shows the dialog only when the locale code is 1, the device language
        // contains "cn", and both xieyi.html and privacy.html are bundled; every other case leaves
        // isEuShow at 0.
        if (!(isForeign)) {//国内适配
            if (localConfigInChina && osLanguageISO.contains("cn")) {// 语言配置为国内时，根据本地手机语言判断
                if (FilesUtil.assetFileExists(context, "xieyi.html")
                        && FilesUtil.assetFileExists(context, "privacy.html")) {
                    isEuShow = 1;
                } else {
                    isEuShow = 0;
                }
            } else {
                isEuShow = 0;
            }
        } else {
            // Foreign builds first accept the default pair xieyi.html and privacy.html, then fall
            // back to a pair named with the lowercased language. For example, "EN" becomes
            // privacy_en.html and xieyi_en.html, and both files of a pair must exist.
            if (FilesUtil.assetFileExists(context, "xieyi.html")
                    && FilesUtil.assetFileExists(context, "privacy.html")) {//看默认的资源文件是否有
                isEuShow = 1;
            } else {
                isEuShow = 0;
                String language = osLanguageISO.toLowerCase(Locale.ENGLISH);
                if (FilesUtil.assetFileExists(context, "privacy_" + language + ".html")
                        && FilesUtil.assetFileExists(context, "xieyi_" + language + ".html")) {//看本地语言的资源文件是否有
                    isEuShow = 1;
                }
            }
        }
        // Both conditions must hold, and the ShowPolicy conversion uses 1 as its default. Example:
        // a domestic build with locale code 1, language "cn", both assets and no online value
        // returns true, while an online ShowPolicy of 0 hides the dialog whatever assets exist.
        if (isCfgShowPolicy == 1 && isEuShow == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 用户是否需要显示海外隐私类对话框
     */
    public static boolean isShowForeignPrivacy(Context context) {
        String osLanguageISO = DevicesUtils.getCurrentLanguage(context);
        // Unlike isShowPrivacy, foreign status comes from LocationUtils rather than the
        // AppLocation constant. A non-foreign result returns false without checking assets or
        // config.
        boolean isForeign =LocationUtils.isLocalConfigInForeign();
        DBTLogger.LogD(TAG, "osLanguageISO:" + osLanguageISO + ",isForeign:" + isForeign);
        boolean result = false;

        if (isForeign){
            int isEuShow = 0;
            // Uses the same two-step asset check as isShowPrivacy, but with the _google file
            // names, and is gated by the ShowPolicy_google online key.
            if (FilesUtil.assetFileExists(context, "xieyi_google.html")
                    && FilesUtil.assetFileExists(context, "privacy_google.html")) {//看默认的资源文件是否有
                isEuShow = 1;
            } else {
                isEuShow = 0;
                String language = osLanguageISO.toLowerCase(Locale.ENGLISH);
                if (FilesUtil.assetFileExists(context, "privacy_google_" + language + ".html")
                        && FilesUtil.assetFileExists(context, "xieyi_google_" + language + ".html")) {//看本地语言的资源文件是否有
                    isEuShow = 1;
                }
            }
            //查在线配置
            int isCfgShowPolicy = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("ShowPolicy_google"), 1);
            if (isCfgShowPolicy == 1 && isEuShow == 1) {
                return true;
            } else {
                return false;
            }
        }
        return result;
    }

    @android.webkit.JavascriptInterface
    public static void gotoTermsServiceForeignStatic(Activity activity){
        // The online URL comes from the TermsServiceUrl_google key. The offline path is the best
        // matching bundled _google asset, or "" if none exists, and the viewer receives both.
        String TermsServiceUrl = BaseActivityHelper.getOnlineConfigParams("TermsServiceUrl_google");
        String AppLanguage = DevicesUtils.getCurrentLanguage(activity);

        String offlineFileUrl = PrivacyHelper.getUserAgreementForeignLocalPath(activity, AppLanguage);
        PrivacyHelper.showWebView(activity, activity.getResources().getString(R.string.xieyi_title),
                TermsServiceUrl, offlineFileUrl);
    }

    @android.webkit.JavascriptInterface
    public static void gotoPrivacyForeignStatic(Activity activity){
        String PrivacyPolicyUrl = BaseActivityHelper.getOnlineConfigParams("PrivacyPolicyUrl_google");
        String AppLanguage = DevicesUtils.getCurrentLanguage(activity);

        String offlineFileUrl = PrivacyHelper.getPrivacyPolicyForeignLocalPath(activity, AppLanguage);
        PrivacyHelper.showWebView(activity, activity.getResources().getString(R.string.privacy_title),
                PrivacyPolicyUrl, offlineFileUrl);
    }

    @android.webkit.JavascriptInterface
    public static void gotoTermsServiceStatic(Activity activity) {

        // Domestic non-SDK apps open the page in forced online mode with no URLs, and a new config
        // fetch is started first if none was fetched at this launch. All other apps use the
        // TermsServiceUrl key with a local asset fallback.
        if (LocationUtils.isLocalConfigInChina() && !AppType.SDK.equals(UserAppHelper.getAppType())) {
            if (!DBTOnlineConfigAgent.instance().getHasFetchedNewConfigAtLaunch()) {
                DBTOnlineConfigAgent.instance().restartNewOnlineConfigImmediately();
            }
            PrivacyHelper.showWebView(activity, activity.getResources().getString(R.string.xieyi_title), false);
        } else {
            String TermsServiceUrl = BaseActivityHelper.getOnlineConfigParams("TermsServiceUrl");
            String AppLanguage = DevicesUtils.getCurrentLanguage(activity);

            String offlineFileUrl = PrivacyHelper.getUserAgreementLocalPath(activity, AppLanguage);
            PrivacyHelper.showWebView(activity, activity.getResources().getString(R.string.xieyi_title),
                    TermsServiceUrl, offlineFileUrl);
        }
    }

    @android.webkit.JavascriptInterface
    public static void gotoPrivacyPolicyStatic(Activity activity) {
        // Routes the same way as gotoTermsServiceStatic, using the privacy keys and assets, and
        // passes true as isPrivacyPolicy in forced online mode.
        if (LocationUtils.isLocalConfigInChina() && !AppType.SDK.equals(UserAppHelper.getAppType())) {
            if (!DBTOnlineConfigAgent.instance().getHasFetchedNewConfigAtLaunch()) {
                DBTOnlineConfigAgent.instance().restartNewOnlineConfigImmediately();
            }
            PrivacyHelper.showWebView(activity, activity.getResources().getString(R.string.privacy_title), true);
        } else {
            String PrivacyPolicyUrl = BaseActivityHelper.getOnlineConfigParams("PrivacyPolicyUrl");
            String AppLanguage = DevicesUtils.getCurrentLanguage(activity);

            String offlineFileUrl = PrivacyHelper.getPrivacyPolicyLocalPath(activity, AppLanguage);
            PrivacyHelper.showWebView(activity, activity.getResources().getString(R.string.privacy_title),
                    PrivacyPolicyUrl, offlineFileUrl);
        }
    }

    /**
     * 打开协议页面，传入在线地址和本地地址
     *
     * @param activity
     * @param title
     * @param onlineUrl
     * @param offlineUrl
     */
    public  static void showWebView(Activity activity, String title, String onlineUrl, String offlineUrl) {
        // Nothing is started for a null or finishing activity, and the caller gets no signal of
        // that. The onlineUrl, offlineUrl and title extras are what FeedBackActNew receives.
        if (activity != null && !activity.isFinishing()) {
            Intent intent ;
            if (PreVersionHelper.getUseAppCommonInfoPage())
                intent = new Intent(activity, FeedBackActNew.class);
            else
                intent = new Intent(activity, FeedBackActNew.class);
            // 在线地址
            intent.putExtra("onlineUrl", onlineUrl);
            // offlineUrl may be "" when no bundled asset matched.
            intent.putExtra("offlineUrl", offlineUrl);
            // 直接显示标题
            intent.putExtra("title", title);
            activity.startActivity(intent);
        }
    }
    /**
     * 以强制在线模式打开协议页面，不传入地址
     *
     * @param activity
     * @param title
     * @param isPrivacyPolicy true为隐私政策页，false为用户协议页
     */
    public  static void showWebView(Activity activity, String title, boolean isPrivacyPolicy) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent ;
            if (PreVersionHelper.getUseAppCommonInfoPage())
                intent = new Intent(activity, FeedBackActNew.class);
            else
                intent = new Intent(activity, FeedBackActNew.class);
            // Both URL extras are empty strings and alwaysOnlineMode is true, so the only thing
            // that tells the two pages apart is the isPrivacyPage flag.
            intent.putExtra("onlineUrl", "");
            intent.putExtra("offlineUrl", "");
            // 直接显示标题
            intent.putExtra("title", title);
            // 强制在线模式
            intent.putExtra("alwaysOnlineMode", true);
            intent.putExtra("isPrivacyPage", isPrivacyPolicy);
            activity.startActivity(intent);
        }
    }
    /**
     * 获取海外用户协议本地路径
     */
    private static String getUserAgreementForeignLocalPath(Context context, String appLanguage) {
        // Lookup order is the language-specific asset, then the default asset, then "". Example:
        // "FR" checks xieyi_google_fr.html, then xieyi_google.html.
        String language = appLanguage.toLowerCase(Locale.ENGLISH);
        if (FilesUtil.assetFileExists(context, "xieyi_google_" + language + ".html")) {
            return "file:///android_asset/xieyi_google_" + language + ".html";
        } else if (FilesUtil.assetFileExists(context, "xieyi_google.html")) {
            return "file:///android_asset/xieyi_google.html";
        } else {
            return "";
        }
    }

    /**
     * 获取海外隐私协议本地路径
     */
    private static String getPrivacyPolicyForeignLocalPath(Context context,String appLanguage) {
        String language = appLanguage.toLowerCase(Locale.ENGLISH);
        if (FilesUtil.assetFileExists(context, "privacy_google_" + language + ".html")) {
            return "file:///android_asset/privacy_google_" + language + ".html";
        } else if (FilesUtil.assetFileExists(context, "privacy_google.html")) {
            return "file:///android_asset/privacy_google.html";
        } else {
            return "";
        }
    }

    /**
     * 获取用户协议本地路径
     */
    private static String getUserAgreementLocalPath(Context context, String appLanguage) {
        // Domestic builds ignore language variants: only a language exactly equal to "cn" (in any
        // case) with xieyi.html bundled yields a path. So "zh-cn" gets "" here, even though the
        // contains check in isShowPrivacy accepts it.
        boolean isForeign = ConstantReader.getAdsContantValueInt("AppLocation", 0) == 1;
        if (!isForeign) {
            if ("cn".equalsIgnoreCase(appLanguage) && FilesUtil.assetFileExists(context, "xieyi.html")) {
                return "file:///android_asset/xieyi.html";
            } else {
                return "";
            }
        }
        // Foreign builds try xieyi_<language>.html before xieyi.html, which is the reverse of
        // isShowPrivacy, where the default pair is checked first.
        String language = appLanguage.toLowerCase(Locale.ENGLISH);
        if (FilesUtil.assetFileExists(context, "xieyi_" + language + ".html")) {
            return "file:///android_asset/xieyi_" + language + ".html";
        } else if (FilesUtil.assetFileExists(context, "xieyi.html")) {
            return "file:///android_asset/xieyi.html";
        } else {
            return "";
        }
    }

    /**
     * 获取隐私协议本地路径
     */
    private static String getPrivacyPolicyLocalPath(Context context, String appLanguage) {
        // Mirrors getUserAgreementLocalPath, using privacy.html and privacy_<language>.html.
        boolean isForeign = ConstantReader.getAdsContantValueInt("AppLocation", 0) == 1;
        if (!isForeign) {
            if ("cn".equalsIgnoreCase(appLanguage) && FilesUtil.assetFileExists(context, "privacy.html")) {
                return "file:///android_asset/privacy.html";
            } else {
                return "";
            }
        }
        String language = appLanguage.toLowerCase(Locale.ENGLISH);
        if (FilesUtil.assetFileExists(context, "privacy_" + language + ".html")) {
            return "file:///android_asset/privacy_" + language + ".html";
        } else if (FilesUtil.assetFileExists(context, "privacy.html")) {
            return "file:///android_asset/privacy.html";
        } else {
            return "";
        }
    }
    /**
     * 是否允许去采集敏感信息 同时自动添加log日志，方便检测当前不允许使用的敏感信息
     */
    public static boolean isAllowCollectUserInfoNorLogError() {

        // When consent is missing this logs an error naming two caller frames, but it only reports
        // the result; it does not stop the caller.
        boolean allow = allowCollectUserInfo();
        if (!allow) {
            UserAppHelper.LogE("注意，国内应用隐私同意前，禁止调用隐私类信息，请检查是否调用ID等信息，联系开发人员，堆栈信息如下" +
                    getStackTrace());
        }
        return allow;
    }
    public static boolean allowCollectUserInfo() {
        // Returning early on the cached flag keeps repeated checks from querying the consent
        // manager once consent is known.
        if (alreadyAgree) {
            return true;
        }
        boolean isForeign = ConstantReader.getAdsContantValueInt("AppLocation", 0) == 1;
        // Foreign builds count as consented and cache true, so later calls return at the first
        // check.
        if (isForeign) { // 海外
            UserAppHelper.LogD("allowCollectUserInfo", "App_location == 1");
            alreadyAgree = true;
            return true;
        } else {
            return getAlreadyAgree();
        }
    }

    /**
     * 国内用户隐私同意前，希望启动SDK，或者发起请求需要调用这个接口临时启动。
     */
    public static void enableTempAlreadyAgree() {
        // Sets the flag without consulting any manager. Because getAlreadyAgree runs only while
        // the flag is false, nothing here clears it afterwards.
        alreadyAgree = true;
    }

    private static boolean getAlreadyAgree() {
        // The getUseAppCommonInfoPage switch picks the manager that holds consent:
        // PrivacyV2Manager when it is true, PrivacyManager otherwise. A false answer is cached
        // too, but the manager is queried again on the next call.
        if (PreVersionHelper.getUseAppCommonInfoPage()) {
            alreadyAgree = DBTClient.getManager(PrivacyV2Manager.class).isAgreePrivacy();
        } else {
            alreadyAgree = DBTClient.getManager(PrivacyManager.class).isAgreePrivacy();
        }
        return alreadyAgree;
    }

    private static String getStackTrace() {
        StringBuffer sb = new StringBuffer();
        // Reads the frames at fixed indexes 4 and 5 of the current stack, skipping the innermost
        // entries; these reads need a stack array of at least six elements.
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        StackTraceElement element2 = Thread.currentThread().getStackTrace()[5];
        sb.append("\n").append(element.getClassName()).append(".").append(element.getMethodName()).append("() line ").append(element.getLineNumber()).append(": ").append("\n").append(element2.getClassName()).append(".").append(element2.getMethodName()).append("() line ").append(element2.getLineNumber()).append(": ");
        return sb.toString();

    }

    /**
     * Starts true, so until setAppEnterBackgroundState is called the app counts as active and
     * getOccasionLimitation returns false.
     */
    private static boolean appActiveState = true;
    /**
     * 国内配置下App处于后台时，限制展示开屏广告、全屏打断广告
     *
     * @return true 表示需要限制（国内且App在后台），false 表示不限制
     */
    public static boolean getOccasionLimitation(){
        // A foreign config never limits; a domestic config limits only while the app is in the
        // background.
        if (LocationUtils.isLocalConfigInForeign()){
            return false;
        }
        else {
            return !appActiveState;
        }
    }
    public static void setAppEnterBackgroundState(boolean b) {
        // The argument means the app entered the background, so it is stored inverted:
        // setAppEnterBackgroundState(true) makes appActiveState false, and a domestic
        // getOccasionLimitation then returns true.
        appActiveState = !b;
    }
}
