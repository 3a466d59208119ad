package com.valdarix.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.valdarix.common.pay.ExitDelegate;
import com.valdarix.common.utils.AFInfoUtils;
import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.common.AppType;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.Constant;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.PermissionResultDelegate;
import com.weltaria.common.PrivacyDialogResultDelegate;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.eligibleage.EligibleAgeHelper;
import com.weltaria.common.login.DBTLoginManager;
import com.weltaria.common.login.LoginConfigBean;
import com.weltaria.common.login.LoginDelegate;
import com.weltaria.common.login.UserInfo;
import com.weltaria.common.managers.CertificationManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.NewGDPRDelegate;
import com.weltaria.common.managers.NewGDPRManager;
import com.weltaria.common.managers.PrivacyDelegate;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.permission.PermissionHelper;
import com.weltaria.common.permission.PermissionInterface;
import com.weltaria.common.permission.Permissions;
import com.weltaria.common.policy.PrivacyHelper;
import com.weltaria.common.sensitiveword.SensitiveWordUtil;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.DevicesUtils;
import com.weltaria.common.utils.RegisterActivityHandler;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.StatisticUtils;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.common.utils.UnionIdUtils;
import com.weltaria.common.utils.UserFeedbackUtils;
import com.weltaria.pay.PayManagerCom;
import com.tallara.banhao.BanhaoAPI;
import com.tallara.common.statistic.NDStatisticHelper;
import com.tallara.feedback.v2.FeedbackAPINew;

import java.lang.reflect.Method;
import java.util.Set;

/**
 * Static entry points for the host game. State is static, so there is one privacy/permission flow
 * and one login configuration per process.
 */
public class VALDARIXConfigure {
    private static final String TAG = VALDARIXConfigure.class.getSimpleName();
    private static PermissionHelper mPermissionHelper;

    /**
     * Built by loginInit. It stays null until then, and login and switchLogin pass it on as-is.
     */
    private static LoginConfigBean loginConfigBean;

    /**
     * Sets up the SDK for the given app key. Each failed check returns early, so the init result
     * is only flagged true after every step has run.
     */
    public static void initSDK(Application app, String appKey) {
        // Runs before the argument checks, so the app type is set even when init is rejected.
        UserAppHelper.setAppType(AppType.SDK);

        if (app == null) {
            Log.e(TAG, "Application is empty");
            return;
        }

        if (!(app instanceof Application)) {
            Log.e(TAG, "app is not Application");
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            Log.e(TAG, "AppKey is empty");
            return;
        }

        // Sets up the shared app state, which the calls below depend on.
        UserApp.getInstance().initUserApp(app);

        UnionIdUtils.setDbtId(app, appKey);

        SharedPreferencesUtil.getInstance().setString(app, "GameID", "9999");

        UserApp.getInstance().setInitSDKResult(true);

        DBTLogger.PublicLogE("DBT_SDK init SDK_Version：" + "2.0.4" +
                ", Appkey：" + appKey + ", AppPackageName：" + app.getPackageName() + ", AppChannel：" + UserApp.getUmengChannel());
    }

    public static void registerActivity(Activity activity) {
        DBTLogger.PublicLogD("DBT_SDK registerActivity:" + activity.getClass().getName());

        RegisterActivityHandler.getInstance().registerActivity(activity);
    }


    /**
     * Call with the main activity after initSDK. The privacy and permission flow starts here and
     * finishes asynchronously. The setup steps below do not wait for it.
     */
    public static void initMainAct(Activity act) {
        DBTLogger.PublicLogD("DBT_SDK initMainAct");

        requestPermissions(act);

        String ch_local = ChannelUtil.instance().getChannelLocal();
        // Only channel-local values containing "cn" start the real-name check.
        if (ch_local.contains("cn")) { // 此渠道包需要获取实名信息
            DBTClient.getManager(CertificationManager.class).startCheck(act);
        }

        UserAppHelper.getInstance().setMainAct(act);

        UserApp.initPayinit(act);

        UserApp.initMainGameAct(act);
        DBTLogger.PublicLogD("initMainAct");

        BaseActivityHelper.initGameStatic(act);
    }

    private static void requestPermissions(Activity act) {
        requestPermissions(act, new PermissionResultDelegate() {
            @Override
            public void requestPermissionsSuccess() {
                DBTLogger.PublicLogD("DBT_SDK requestPermissionsSuccess");
            }

            @Override
            public void requestPermissionsFail() {
                DBTLogger.PublicLogD("DBT_SDK requestPermissionsFail");
            }
        });
    }

    /**
     * Only told about consent, and only if set before the privacy dialog completes.
     */
    private static PrivacyDialogResultDelegate resultDelegate;

    public static void setPrivacyDialogListener(PrivacyDialogResultDelegate delegate) {
        DBTLogger.PublicLogD("DBT_SDK setPrivacyDialogListener");

        resultDelegate = delegate;
    }

    /**
     * Shows the privacy dialog, then requests runtime permissions only if the user agrees. Every
     * path except code 0 ends in initAfterPrivacy, so post-privacy setup runs whether or not
     * permissions are granted.
     */
    public static void requestPermissions(final Activity act, final PermissionResultDelegate delegate) {
        DBTLogger.PublicLogD("DBT_SDK requestPermissions");

        DBTClient.getManager(PrivacyManager.class).showPrivacy(act, new PrivacyDelegate() {
            @Override
            public void onComplete(int code, String param) {
                DBTLogger.LogD(TAG, "隐私政策协议弹框完成,code:" + code + ",msg:" + param);

                // Code 0 ends the process immediately. Nothing after this runs.
                if (code == 0) {
                    DBTLogger.LogD(TAG, "隐私政策协议弹框，用户选择不同意，退出游戏");
                    System.exit(0);
                } else if (code == -1){
                    UserApp.LogD(TAG, "隐私政策协议弹框，用户选择不同意，直接进入游戏，不进行授权提示。");

                    delegate.requestPermissionsFail();

                    UserApp.getInstance().initAfterPrivacy(act);
                } else {
                    // Any code other than 0 and -1 counts as consent.
                    if (resultDelegate != null) {
                        resultDelegate.userAssent();
                    }

                    DBTLogger.LogD(TAG, "隐私政策协议弹框，用户选择同意，进行授权提示。");

                    // Kept in a static field so requestPermissionsResult can forward system
                    // results to it.
                    mPermissionHelper = new PermissionHelper(act, new PermissionInterface() {

                        @Override
                        public String[] getPermissions() {
                            return Permissions.getPermissions();
                        }

                        @Override
                        public void requestPermissionsSuccess() {
                            DBTLogger.LogD(TAG, "权限申请成功，获得用户授权");
                            delegate.requestPermissionsSuccess();
                            UserApp.getInstance().initAfterPrivacy(act);
                      }

                        @Override
                        public void requestPermissionsFail() {
                            DBTLogger.LogD(TAG, "协议申请成功，用户没有授权");
                            delegate.requestPermissionsFail();
                            UserApp.getInstance().initAfterPrivacy(act);
                            // Only a denied request resets the frequency-control start time.
                            DBTClient.getManager(PrivacyManager.class).resetPermissionFrequencyControlStartTime();
                        }

                        @Override
                        public int getPermissionsRequestCode() {
                            // 设置权限请求requestCode，只有不跟onRequestPermissionsResult方法中的其他请求码冲突即可。
                            return 1000;
                        }
                    });
                    mPermissionHelper.requestPermissions();
                }
            }
        });
    }

    /**
     * The host activity must forward onRequestPermissionsResult here. Results that arrive before
     * consent, while the helper is still null, are dropped.
     */
    public static void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DBTLogger.PublicLogD("DBT_SDK requestPermissionsResult");
        if (mPermissionHelper != null) {
            mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Must run before login or switchLogin. Each platform is configured only when both of its
     * values are non-empty. If one is missing, that platform is left unset and only logged.
     */
    public static void loginInit() {
        DBTLogger.PublicLogD("DBT_SDK loginInit");

        loginConfigBean = new LoginConfigBean();

        String qqAppId = DBTConstantReader.getValue("qqAppId");
        String qqAppKey = DBTConstantReader.getValue("qqAppKey");
        String wxAppId = DBTConstantReader.getValue("wxAppId");
        String wxAppSecret = DBTConstantReader.getValue("wxAppSecret");

        if (!TextUtils.isEmpty(qqAppId) && !TextUtils.isEmpty(qqAppKey)) {
            loginConfigBean.setQq(new LoginConfigBean.PlatformConfigBean(qqAppId, qqAppKey));
        } else {
            DBTLogger.LogD(TAG, "DBT登录，QQ参数没有配置");
        }

        if (!TextUtils.isEmpty(wxAppId) && !TextUtils.isEmpty(wxAppSecret)) {
            loginConfigBean.setWx(new LoginConfigBean.PlatformConfigBean(wxAppId, wxAppSecret));
        } else {
            DBTLogger.LogD(TAG, "DBT登录，微信参数没有配置");
        }

        DBTClient.getManager(DBTLoginManager.class).init();
    }

    public static void login(Activity activity, LoginDelegate loginDelegate) {
        DBTLogger.PublicLogD("DBT_SDK login");
        DBTClient.getManager(DBTLoginManager.class).login(activity, loginConfigBean, loginDelegate);
    }

    public static UserInfo getUserInfo(Activity activity) {
        DBTLogger.PublicLogD("DBT_SDK getUserInfo");
		
        return DBTClient.getManager(DBTLoginManager.class).getUserInfo(activity);
    }

    public static void switchLogin(Activity activity, LoginDelegate loginDelegate) {
        DBTLogger.PublicLogD("DBT_SDK switchLogin");
        DBTClient.getManager(DBTLoginManager.class).switchLogin(activity, loginConfigBean, loginDelegate);
    }

    public static void overrideUserInfo(Activity activity) {
        DBTLogger.PublicLogD("DBT_SDK overrideUserInfo");
        DBTClient.getManager(DBTLoginManager.class).overrideUserInfo(activity, "01");
    }

    /**
     * The game's own exit dialog is used only when the platform offers no exit.
     */
    public static void exit(final Activity activity, ExitDelegate exitDelegate) {
        DBTLogger.PublicLogD("DBT_SDK exit");

        // 根据平台退出游戏，如无该功能，则根据游戏自身退出游戏的能力来实现
        if (PayManagerTemplate.getInstance().supportExit()) {
            PayManagerTemplate.getInstance().exit(activity);
        } else {
            exitDelegate.showExit();
        }
    }

    /**
     * Forwards the same result to both payment and login. Each is expected to ignore request codes
     * it does not own.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DBTLogger.PublicLogD("DBT_SDK onActivityResult");
        PayManagerTemplate.getInstance().onActivityResult(requestCode, resultCode, intent);
        DBTClient.getManager(DBTLoginManager.class).onActivityResult(requestCode, resultCode, intent);
    }

    public static void initPayInStartAct(Context context) {
        UserApp.initPayInStartAct(context);
    }

    public static void initPayInGameFirstSceneLoadEnd(Activity mainAct) {
        DBTLogger.PublicLogD("DBT_SDK initPayInGameFirstSceneLoadEnd");
        UserApp.initPayInGameFirstSceneLoadEnd(mainAct);
    }

    public static void setPayActivity(Activity mainAct) {
        DBTLogger.PublicLogD("DBT_SDK setPayActivity");
        PayManagerTemplate.getInstance().setContext(mainAct);
    }

    /**
     * Interstitial display is switched off before the order starts, as for the other calls that
     * open SDK screens.
     */
    public static void buyProduct(String productId, String extraInfo, PayManagerCom.NewOrderInfoCallback callback) {
        DBTLogger.PublicLogD("DBT_SDK buyProduct:" + productId);
        CommonUtil.setAllowShowInter(false);
        PayManagerTemplate.newOrderInfoByGameStatic(productId, extraInfo, callback);
    }

    public static void notifyProductResult(String orderId) {
        DBTLogger.PublicLogD("DBT_SDK notifyProductResult:" + orderId);
        PayManagerTemplate.buySuccessCallBackFormUserStatic(orderId);
    }

    public static void getFailedOrders(PayManagerCom.GetFailedOrdersByPlatCallback callback) {
        DBTLogger.PublicLogD("DBT_SDK getFailedOrders");
        PayManagerTemplate.getFailedOrdersByPlatStatic(callback);
    }

    public static void showFeedback(Context context) {
        DBTLogger.PublicLogD("DBT_SDK showFeedback");
        FeedbackAPINew.showFeedback(context);
    }

    public static String getGameBanhaoString() {
        DBTLogger.PublicLogD("DBT_SDK getGameBanhaoString");
        return BanhaoAPI.getBanhaoString();
    }

    public static String getGameBanhaoCode() {
        DBTLogger.PublicLogD("DBT_SDK getGameBanhaoCode");
        return BanhaoAPI.getBanhaoCode();
    }

    public static void jumpToPrivacyPolicyView(Activity context){
        DBTLogger.PublicLogD("DBT_SDK jumpToPrivacyPolicyView");
        CommonUtil.setAllowShowInter(false);
        PrivacyHelper.gotoPrivacyPolicyStatic(context);
    }

    public static void jumpToUserAgreementView(Activity context) {
        DBTLogger.PublicLogD("DBT_SDK jumpToUserAgreementView");
        CommonUtil.setAllowShowInter(false);
        PrivacyHelper.gotoTermsServiceStatic(context);
    }

    /**
     * Returns "" if the lookup throws. A null from the lookup itself is passed through unchanged.
     */
    public static String getOnlineConfigParams(String configName) {
        DBTLogger.PublicLogD("DBT_SDK getOnlineConfigParams:" + configName);
        String params = "";
        try {
            params = DBTOnlineConfigAgent.getConfigParams(configName);
        } catch (Exception e) {
            e.printStackTrace(); // getConfigParams有可能崩溃
        }

        return params;
    }

    public static String getChannel(Context context) {
        DBTLogger.PublicLogD("DBT_SDK getChannel");

        return UserApp.getUmengChannel();
    }

    /**
     * Changes a process-wide flag that affects all SDK logging.
     */
    public static void setLogEnabled(boolean isDebug) {
        DBTLogger.PublicLogD("DBT_SDK setLogEnabled:" + isDebug);
        Constant.DEBUGMODE = isDebug;
    }

    public static boolean isLocationInEea() {
        DBTLogger.PublicLogD("DBT_SDK isLocationInEea");
        boolean result = DBTClient.getManager(NewGDPRManager.class).locationInEeaOrUnknown();
        DBTLogger.PublicLogD("isLocationInEea:" + result);
        return result;
    }

    public static void showGDPRDialogInGame(Activity act, NewGDPRDelegate delegate) {
        DBTLogger.PublicLogD("DBT_SDK showGDPRDialogInGame");
        CommonUtil.setAllowShowInter(false);
        DBTClient.getManager(NewGDPRManager.class).showGDPRInApp(act, 0, "", delegate);
    }

    public static void showGDPRDialogInLuncher(Activity act, NewGDPRDelegate delegate) {
        DBTLogger.PublicLogD("DBT_SDK showGDPRDialogInLuncher");
        CommonUtil.setAllowShowInter(false);
        DBTClient.getManager(NewGDPRManager.class).showGDPRInLauncher(act, delegate);
    }

    public static void jumpLeisureSubject() {
        DBTLogger.PublicLogD("DBT_SDK jumpLeisureSubject");
        CommonUtil.setAllowShowInter(false);
        PayManagerTemplate.getInstance().jumpLeisureSubject();
    }

    /**
     * Returns "" when no word is found. Otherwise it returns the words joined by commas in set
     * iteration order, so the order is not fixed. Example: {"a","b"} gives "a,b,". Removing the
     * last character gives "a,b".
     */
    public static String checkSensitiveWord(String text) {
        DBTLogger.PublicLogD("DBT_SDK checkSensitiveWord");

        Set<String> sensitiveWord = SensitiveWordUtil.getSensitiveWord(text);
        if (null == sensitiveWord || sensitiveWord.isEmpty()) {
            // 不含敏感词
            return "";
        } else {
            // 含敏感词
            StringBuffer sbStringBuffer = new StringBuffer();
            for (String string : sensitiveWord) {
                sbStringBuffer.append(string);
                sbStringBuffer.append(",");
            }

            String sensitiveWords = sbStringBuffer.toString();
            sensitiveWords = sensitiveWords.substring(0, sensitiveWords.length() - 1);

            return sensitiveWords;
        }
    }

    public static void goEvaluate(final Activity act){
        DBTLogger.PublicLogD("DBT_SDK goEvaluate");
        // 本地与在线参数 CommentType 都为 1 时使用应用内评价，否则走统一评价
        int commentType = DBTConstantReader.getAdsContantValueInt("CommentType", 0);
        // The online value defaults to 1, so a missing online parameter does not block in-app
        // review.
        int commentTypeOnline = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("CommentType"), 1);
        DBTLogger.LogD(TAG, "commentType:" + commentType + ",commentTypeOnline:" + commentTypeOnline);
        if(commentType == 1 && commentTypeOnline == 1) {
            // The review class is loaded by reflection so the SDK still runs without it. If
            // loading fails, the error is only logged. It does not fall back to showComment.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Class<?> clshow = Class.forName("com.weltaria.third.manager.DBTInAppReview");
                        Method method = clshow.getMethod("reviewToGooglePlay");
                        method.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DBTLogger.LogD("游戏调用inAppReviewStatic应用内评价报错：" + e.getMessage());
                    }
                }
            });
        }
        else {
            UserFeedbackUtils.showComment(act);
        }
    }

    /**
     * Returns -1 when no AF_STATUS is stored, 0 for "Organic" in any letter case, and 1 for any
     * other non-empty value.
     */
    public static int getOrganicInstall(){
        DBTLogger.PublicLogD("DBT_SDK getOrganicInstall");
        DBTLogger.LogD("游戏调用获取getOrganicInstallStatic");

        int orgInstall = -1;
        String afStatus  = SharedPreferencesUtil.getInstance().getString(UserApp.curApp(), "AF_STATUS", "");
        if(TextUtils.isEmpty(afStatus))return orgInstall;
        return "Organic".equalsIgnoreCase(afStatus)?0:1;
    }

    public static int getABChannelId(){
        DBTLogger.PublicLogD("DBT_SDK getABChannelId");
        return ChannelUtil.instance().getAppChannelId();
    }

    public static void onEvent(String eventName, String eventKey, int num) {
        DBTLogger.PublicLogD("DBT_SDK onEvent:" + eventName);
        StatisticUtils.onEvent(UserApp.curApp(), eventName, eventKey, num);
    }


    public static void onEventOnlyOnce(String eventName, String eventKey, int num) {
        DBTLogger.PublicLogD("DBT_SDK onEventOnlyOnce:" + eventName);
        StatisticUtils.onEventOnlyOnce(eventName, eventKey, num);
    }

    public static void onNewEvent(String eventName) {
        DBTLogger.PublicLogD("DBT_SDK onNewEvent:" + eventName);
        StatisticUtils.onNewEvent(eventName);
    }

    public static void onNewEvent(String eventName, String keyValuesJson) {
        DBTLogger.PublicLogD("DBT_SDK onNewEvent:" + eventName + " json:" + keyValuesJson);
        StatisticUtils.onNewEvent(eventName, keyValuesJson);
    }

    /**
     * 时长统计开始，与 onNewEventDurationEnd 配合使用
     *
     * @param eventName
     */
    public static void onNewEventDurationStart(String eventName) {
        DBTLogger.PublicLogD("DBT_SDK onNewEventDurationStart:" + eventName);
        StatisticUtils.onNewEventDurationStart(eventName);
    }

    /**
     * 时长统计结束，与 onNewEventDurationStart 配合使用
     *
     * @param eventName
     */
    public static void onNewEventDurationEnd(String eventName) {
        DBTLogger.PublicLogD("DBT_SDK onNewEventDurationEnd:" + eventName);
        StatisticUtils.onNewEventDurationEnd(eventName);
    }

    public static void onNewEventOnlyOnce(String eventName) {
        DBTLogger.PublicLogD("DBT_SDK onNewEventOnlyOnce:" + eventName);
        StatisticUtils.onNewEventOnlyOnce(eventName);
    }

    public static void onNewEventOnlyOnce(String eventName, String keyValuesJson) {
        DBTLogger.PublicLogD("DBT_SDK onNewEventOnlyOnce:" + eventName + " json:" + keyValuesJson);
        StatisticUtils.onNewEventOnlyOnce(eventName, keyValuesJson);
    }

    public static void onDuration(String eventName, String keyValuesJson, int durations) {
        DBTLogger.PublicLogD("DBT_SDK onDuration:" + eventName);
        StatisticUtils.onEventDuration(eventName, keyValuesJson, durations);
    }

    public static void setAFUid(String uid) {
        DBTLogger.PublicLogD("DBT_SDK setAFUid:" + uid);
        AFInfoUtils.getInstance().setAfUid(uid);
    }

    public static void setAFChannel(String channel) {
        DBTLogger.PublicLogD("DBT_SDK setAFChannel:" + channel);
        AFInfoUtils.getInstance().setAfChannel(channel);
    }

    public static void showEligibleAgeAlertStatic() {
        DBTLogger.PublicLogD("DBT_SDK showEligibleAgeAlertStatic");

        CommonUtil.setAllowShowInter(false);
		
        EligibleAgeHelper.showEligibleAgeAlert(UserApp.getTopAct());

        int targetSdkVersion = UserAppHelper.curApp().getApplicationInfo().targetSdkVersion;
    }

    public static boolean isShowUnderAgeIconStatic() {
        DBTLogger.PublicLogD("DBT_SDK isShowUnderAgeIconStatic");
		
        boolean showUnderAgeIcon = false;
        // The icon is only considered when AppLocation is 0 (default 0) and the device language is
        // "cn". Only then is ShowUnderAgeIcon read, defaulting to true.
        int location = ConstantReader.getAdsContantValueInt("AppLocation", 0);
        if (location == 0 && "cn".equalsIgnoreCase(DevicesUtils.getCurrentLanguage(UserApp.curApp()))) {
            showUnderAgeIcon = ConstantReader.getAdsContantValueBool("ShowUnderAgeIcon", true);
        }
		
        DBTLogger.LogD(TAG, "isShowUnderAgeIconStatic:" + showUnderAgeIcon);
        return showUnderAgeIcon;
    }

    /**
     * Level stays 0 whenever the under-age icon is not shown. The helper is asked only when it is.
     */
    public static int getUnderAgeLimitLevelStatic() {
        DBTLogger.PublicLogD("DBT_SDK getUnderAgeLimitLevelStatic");
        int level = 0;
        if(isShowUnderAgeIconStatic())
            level = EligibleAgeHelper.getUnderAgeLimitLevelStatic();
        DBTLogger.LogD(TAG, "getUnderAgeLimitLevelStatic---level:" + level);
        return level;
    }

    public static void flushCurrentUserInfo(String info) {
        DBTLogger.PublicLogD("DBT_SDK flushCurrentUserInfo");
        NDStatisticHelper.flushCurrentUserInfo(info);
    }

}
