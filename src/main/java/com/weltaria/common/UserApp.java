package com.weltaria.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.elmevio.ForceCloseNumUtil;
import com.jh.adapters.AdmobManager;
import com.jh.adapters.AppOpenAdManager;
import com.valdarix.ad.manager.DbtAdSdkManager;
import com.weltaria.common.anr.AnrHelper;
import com.weltaria.common.managers.BuglyManager;
import com.weltaria.common.managers.CertificationManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.DBTEnterGameManager;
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
import com.weltaria.common.utils.TaskDispatcher;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.common.utils.UploadUtils;

/**
 * 游戏应用的 Application。SDK 接入时由 VALDARIXConfigure 以宿主的 Application 调用 initUserApp。
 */
public class UserApp extends Application {
    public static final String TAG = "DBT-UserApp";
    private static UserApp instance;

    public static UserApp getInstance() {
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
        instance = this;
        UserAppHelper.setAppType(AppType.COCOS_GAME_APP);
        initUserApp(this);
        DbtAdSdkManager.getInstance().init(this);
        // AdMob 开屏：按上次启动存下的超时开始加载冷启动开屏，10 秒后加载热开屏
        AppOpenAdManager.getInstance().setRequest(AdmobManager.getInstance().getRequest(this));
        AppOpenAdManager.getInstance().initSplash(this, null);
        // 广告反馈的强制关闭次数（按天）
        ForceCloseNumUtil.getInstance().initUtil(this);
        AppLuncherDayUtil.getInstance().addeUserLauncher(this);
        DBTOnlineConfigAgent.init(this).updateOnlineConfig();
        UploadUtils.checkUpdate(this);
        TaskDispatcher.executeLaunch(this);
    }

    /**
     * 启动时最先执行：发布当前 Application，读取配置，初始化日志
     */
    public void initUserApp(Application app) {
        UserAppHelper.setCurApp(app);
        registerManagers();
        ConstantReader.init();
        DBTLogger.init(app);
        AnrHelper.tryHookQueuedWorkFinishers();
        app.registerActivityLifecycleCallbacks(ActivityLifecycleCallbackUtils.getInstance(app).getCallbacks());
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
        DBTClient.registerManager(NewGDPRManager.class, "com.lorlatra.common.gdpr.GDPRManagerImp");
        DBTClient.registerManager(PrivacyManager.class, "com.lorlatra.common.dbtprivacy.ui.PrivacyManagerImp");
    }

    public static Activity getTopAct() {
        return UserAppHelper.getTopAct();
    }

    /**
     * 审核模式（在线参数 DesignMode），1 为审核中：此时不请求自家广告
     */
    public static int getDesignMode(Context context) {
        return TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(context, "DesignMode"), 0);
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
