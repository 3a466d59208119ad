package com.weltaria.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.tallara.common.statistic.StatisticHelper;
import com.weltaria.ad.PayManagerTemplate;
import com.elmevio.ForceCloseNumUtil;
import com.jh.adapters.AdmobManager;
import com.jh.adapters.AppOpenAdManager;
import com.valdarix.ad.manager.DbtAdSdkManager;
import com.weltaria.common.anr.AnrHelper;
import com.weltaria.common.managers.BuglyManager;
import com.weltaria.common.managers.CertificationManager;
import com.weltaria.common.managers.AppsFlyerManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.DBTEnterGameManager;
import com.weltaria.common.login.DBTLoginManager;
import com.weltaria.common.managers.DBTMiitManager;
import com.weltaria.common.managers.FirePerformanceManager;
import com.weltaria.common.managers.FirebaseManager;
import com.weltaria.common.managers.FireconfigManager;
import com.weltaria.common.managers.GDPRManager;
import com.weltaria.common.managers.HWAnalyticManager;
import com.weltaria.common.managers.NewGDPRManager;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.managers.ToutiaoAnalyticsManager;
import com.weltaria.common.managers.UmengAnalyticManager;
import com.weltaria.common.managers.UpdateManager;
import com.weltaria.common.managers.WifiAnalyticManager;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.utils.ActivityLifecycleCallbackUtils;
import com.weltaria.common.utils.AppLuncherDayUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.common.utils.TaskDispatcher;
import com.weltaria.common.utils.UploadUtils;
import com.weltaria.pay.PayManagerCom;

/**
 * 游戏应用的 Application。SDK 接入时由 VALDARIXConfigure 以宿主的 Application 调用 initUserApp。
 */
public class UserApp extends Application {
    public static final String TAG = "DBT-UserApp";
    /**
     * Set in onCreate. With SDK integration this class is not the manifest Application, so
     * getInstance builds an unattached object. initUserApp still works on it because it receives
     * the host Application explicitly.
     */
    private static UserApp instance;
    /**
     * SDK 接入时 VALDARIXConfigure.initSDK 的结果
     */
    private boolean initSDKResult = false;
    private boolean statisticStarted = false;

    public static UserApp getInstance() {
        // Lazy and unsynchronized. The object created here is never registered with Android as the
        // running Application.
        if (instance == null) {
            instance = new UserApp();
        }
        return instance;
    }

    public static Application curApp() {
        return UserAppHelper.curApp();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initUserApp so startup code that calls getInstance gets this object instead
        // of creating another.
        instance = this;
        // The type is set before initialization so every startup step sees COCOS_GAME_APP.
        UserAppHelper.setAppType(AppType.COCOS_GAME_APP);
        initUserApp(this);
    }

    /**
     * 应用启动（本 Application 或 SDK 接入时宿主的 Application）：发布当前 Application，读取配置，
     * 初始化日志，再开始广告、在线参数、更新检查与 launch 启动任务
     */
    public void initUserApp(Application app) {
        // Must come first, because the later steps and helpers reach the Application through
        // UserAppHelper.curApp().
        UserAppHelper.setCurApp(app);
        // Managers are registered before any step looks them up through DBTClient.getManager.
        registerManagers();
        // Constants are loaded before the ad SDK and the other steps that read ad constants.
        ConstantReader.init();
        DBTLogger.init(app);
        AnrHelper.tryHookQueuedWorkFinishers();
        // When reached from Application.onCreate, this is registered before the first Activity, so
        // every Activity's lifecycle is observed.
        app.registerActivityLifecycleCallbacks(ActivityLifecycleCallbackUtils.getInstance(app).getCallbacks());
        DbtAdSdkManager.getInstance().init(app);
        // AdMob 开屏：按上次启动存下的超时开始加载冷启动开屏，10 秒后加载热开屏
        AppOpenAdManager.getInstance().setRequest(AdmobManager.getInstance().getRequest(app));
        // setRequest runs first so the splash load started here uses that request.
        AppOpenAdManager.getInstance().initSplash(app, null);
        // 广告反馈的强制关闭次数（按天）
        ForceCloseNumUtil.getInstance().initUtil(app);
        AppLuncherDayUtil.getInstance().addeUserLauncher(app);
        DBTOnlineConfigAgent.init(app).updateOnlineConfig();
        UploadUtils.checkUpdate(app);
        TaskDispatcher.executeLaunch(app);
    }

    /**
     * 隐私流程结束（同意或无需弹窗）后执行：启动统计（只启动一次），统计采集的设备信息受隐私同意限制
     */
    public void initAfterPrivacy(Activity act) {
        // The guard makes repeat calls no-ops, so statistics start once even if several Activities
        // finish the privacy flow.
        if (statisticStarted) {
            return;
        }
        statisticStarted = true;
        // Debug mode is applied before initSDK so it is in effect from the first initialization.
        StatisticHelper.setDebugMode(isShowLog());
        StatisticHelper.initSDK(curApp(), UserAppHelper.getThreadPool());
    }

    /**
     * 注册各管理接口的实现（外部服务的替身，见 stubs/）
     */
    private static void registerManagers() {
        DBTClient.registerManager(BuglyManager.class, "com.weltaria.stubs.BuglyManagerStub");
        DBTClient.registerManager(ToutiaoAnalyticsManager.class, "com.weltaria.stubs.ToutiaoAnalyticsManagerStub");
        DBTClient.registerManager(UpdateManager.class, "com.weltaria.stubs.UpdateManagerStub");
        DBTClient.registerManager(FirebaseManager.class, "com.weltaria.stubs.FirebaseManagerStub");
        DBTClient.registerManager(FireconfigManager.class, "com.weltaria.stubs.FireconfigManagerStub");
        DBTClient.registerManager(FirePerformanceManager.class, "com.weltaria.stubs.FirePerformanceManagerStub");
        DBTClient.registerManager(UmengAnalyticManager.class, "com.weltaria.stubs.UmengAnalyticManagerStub");
        DBTClient.registerManager(HWAnalyticManager.class, "com.weltaria.stubs.HWAnalyticManagerStub");
        DBTClient.registerManager(WifiAnalyticManager.class, "com.weltaria.stubs.WifiAnalyticManagerStub");
        DBTClient.registerManager(DBTEnterGameManager.class, "com.weltaria.stubs.DBTEnterGameManagerStub");
        DBTClient.registerManager(DBTMiitManager.class, "com.weltaria.stubs.DBTMiitManagerStub");
        DBTClient.registerManager(CertificationManager.class, "com.weltaria.stubs.CertificationManagerStub");
        DBTClient.registerManager(GDPRManager.class, "com.lorlatra.common.gdpr.GDPRManagerImp");
        // Both GDPR interfaces name the same implementation class.
        DBTClient.registerManager(NewGDPRManager.class, "com.lorlatra.common.gdpr.GDPRManagerImp");
        DBTClient.registerManager(PrivacyManager.class, "com.lorlatra.common.dbtprivacy.ui.PrivacyManagerImp");
        DBTClient.registerManager(DBTLoginManager.class, "com.weltaria.stubs.DBTLoginManagerStub");
        DBTClient.registerManager(PayManagerCom.class, "com.weltaria.stubs.PayManagerStub");
        DBTClient.registerManager(AppsFlyerManager.class, "com.weltaria.third.manager.AppsFlyerCommon");
    }

    public void setInitSDKResult(boolean result) {
        initSDKResult = result;
    }

    /**
     * SDK 接入：游戏主 Activity 的初始化（start 启动任务、游戏页统计），相当于启动页与游戏页模板
     */
    public static void initMainGameAct(Activity act) {
        TaskDispatcher.executeStart(act);
        StatisticHelper.initSDKInGameAct(act);
    }

    /**
     * 支持支付（常量 SupportPay）时，支付页面在游戏主 Activity 上打开
     */
    public static void initPayinit(Activity act) {
        initPayContext(act);
    }

    /**
     * 游戏首个场景加载前，支付页面在启动页上打开
     */
    public static void initPayInStartAct(Context context) {
        initPayContext(context);
    }

    /**
     * 游戏首个场景加载完成后，支付页面在游戏主 Activity 上打开
     */
    public static void initPayInGameFirstSceneLoadEnd(Activity act) {
        initPayContext(act);
    }

    private static void initPayContext(Context context) {
        // When SupportPay is absent or false, no context reaches the payment manager, so all three
        // initPay entry points do nothing.
        if (ConstantReader.getAdsContantValueBool("SupportPay", false)) {
            PayManagerTemplate.getInstance().setContext(context);
        }
    }

    public static Activity getTopAct() {
        return UserAppHelper.getTopAct();
    }

    /**
     * 审核模式（在线参数 DesignMode），1 为审核中：此时不请求自家广告
     */
    public static int getDesignMode(Context context) {
        // 0 is the default when the parameter cannot be read as an int.
        return TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(context, "DesignMode"), 0);
    }

    public static String getDeviceId(boolean isShowToastError) {
        return UserAppHelper.getDeviceId(isShowToastError);
    }

    public static String getIMEI() {
        return UserAppHelper.getIMEI();
    }

    public static String getAppChannelStatic() {
        return UserAppHelper.getAppChannelStatic();
    }

    public static String getSharePrefParamValue(String key, String defValue) {
        return UserAppHelper.getSharePrefParamValue(key, defValue);
    }

    public static String getSharePrefParamValue(Context context, String key, String defValue) {
        return SharedPreferencesUtil.getInstance().getString(context, key, defValue);
    }

    public static void setSharePrefParamValue(String key, String value) {
        UserAppHelper.setSharePrefParamValue(key, value);
    }

    public static void setSharePrefParamValue(Context context, String key, String value) {
        SharedPreferencesUtil.getInstance().setString(context, key, value);
    }

    public static int getSharePrefParamIntValue(String key, int defValue) {
        return UserAppHelper.getSharePrefParamIntValue(key, defValue);
    }

    public static void setSharePrefParamIntValue(String key, int value) {
        UserAppHelper.setSharePrefParamIntValue(key, value);
    }

    public static boolean getSharePrefParamBooleanValue(String key, boolean defValue) {
        // The boolean variants go straight to SharedPreferencesUtil with curApp(), unlike the
        // string and int variants that go through UserAppHelper.
        return SharedPreferencesUtil.getInstance().getBoolean(curApp(), key, defValue);
    }

    public static void setSharePrefParamBooleanValue(String key, boolean value) {
        SharedPreferencesUtil.getInstance().setBoolean(curApp(), key, value);
    }

    public static void LogD(String tag, String msg) {
        UserAppHelper.LogD(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        UserAppHelper.LogE(tag, msg);
    }

    public static boolean isDebugVersion() {
        return UserAppHelper.isDebugVersion();
    }

    public static boolean isShowLog() {
        return UserAppHelper.isShowLog();
    }
}
