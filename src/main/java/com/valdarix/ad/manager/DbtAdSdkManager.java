/*
 * Wraps the DAUAdzManager ad facade with per-format gating, scene bookkeeping and lifecycle hooks
 * for splash, banner, interstitial, rewarded video and native feed ads. Most format entry points
 * first consult online config switches through onLineControlCloseAd, then delegate to
 * DAUAdzManager. Its callbacks come back through inner listener objects, which update shared flags
 * such as isInterVideoShow, isShowBanner, isShowInsert and canShowAgainNative before forwarding
 * each event to an optional client listener. The expected order is init(Application), then
 * initAds(Context) and startRquestAds with an Activity, then the per-format init calls;
 * startRquestAds stores mContext, which later callbacks cast to Activity. Application lifecycle
 * callbacks show a home interstitial or hot splash when a registered activity resumes, and an
 * optional scheduled task periodically requests a 'time' interstitial.
 */
package com.valdarix.ad.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jh.adapters.DAUNativeAdsInfo;
import com.jh.listenser.DAUBannerListener;
import com.jh.listenser.DAUFeedNativeCoreListener;
import com.jh.listenser.DAUFeedNativeListener;
import com.jh.listenser.DAUInterstitialListener;
import com.jh.listenser.DAUNativeListener;
import com.jh.listenser.DAUSplashListener;
import com.jh.listenser.DAUVideoListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;
import com.jh.utils.NumUtil;
import com.jh.utils.VSplashUtil;
import com.weltaria.ad.AdsAnalytics;
import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.AdsManagerTemplateBase;
import com.weltaria.ad.FeedAdsInfo;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.RegisterActivityHandler;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.route.UserGameHelperRoute;
import com.weltaria.hw.LoadedApkHuaWei;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 广告管理器
 *
 * 提供给应用程序（App）调用，以方便实现各类型广告的展示和状态查询功能。 所有广告类型都针对App在其生命周期中的状态变化进行了自动监听。
 * 程序在使用时，需要在适当的地方调用广告展示函数。
 *
 */
public class DbtAdSdkManager extends AdsManagerTemplate {

    private static final String KEY_FIRST_LOAD = "key_first_load";

    /**
     * Created lazily by getInstance; the scheduled interstitial task reaches the manager through
     * it.
     */
    private static DbtAdSdkManager adsManager;
    /**
     * ============================================ 变量
     */
    // 公共Tag
    public static final String PUBLIC_TAG = "DBT_SDK_AD ";

    // 上下文
    private Context mContext;
    // Built with the instance on the main looper, so the interstitial timer that initInterstital
    // starts can post to it before startRquestAds.
    private Handler mHandler = new Handler(Looper.getMainLooper());

    // 是否有 视频奖励
    private boolean isVideoReward = false;
    // 是否显示了 banner
    private boolean isShowBanner = false;
    /**
     * Remembered from the latest showBanner call and passed to DAUAdzManager when the delayed
     * banner runnable runs or requestBanner replays a deferred show.
     */
    private boolean isHighMemorySDK = false;
    // banner 顶部位置
    private int mBannerTopY = 0;
    // Inters 启动页 显示
    private boolean isShowInsert = false;
    // banner 布局
    private int bannerPosition = 1;
    // sdk 初始化成功
    private boolean isAdsManagerInit = false;
    // 插屏或视频是否在展示
    private boolean isInterVideoShow = false;
    // 存储数组
    private List<DAUNativeAdsInfo> mInfoList = new ArrayList<DAUNativeAdsInfo>();
    // 是否在显示feed
    private boolean isShowNative = false;
    // 原生是否可以再次显示
    private boolean canShowAgainNative = true;
    // 开屏是否被激活
    private boolean isFinishSplash = false;
    // 存储的 次序位置
    private int mPos = -1;

    // 首页 VSplash 是否已显示
    private boolean isShowHomeVSplash;
    /**
     * ============================================ 监听
     */
    // splash 监听
    private DAUSplashListener mDAUSplashListener;
    // banner 监听
    private DAUBannerListener mBannerAdsListener;
    // inters 监听
    private DAUInterstitialListener mIntersAdsListener;
    // video 监听
    private DAUVideoListener mDAUVideoListener;
    // native 监听
    private DAUFeedNativeCoreListener mNativeAdsListener;

    // 首页 启动页 显示的 场景 统计
    private String mGameName;
    /**
     * Interstitial name from the latest showInterstitalView call; it is reported in analytics
     * together with mGameName when an ad is selected or shown.
     */
    private String mInterName;

    /**
     * Time of the last accepted showInterstitalView call; any further call within 1000 ms of it is
     * dropped.
     */
    private long mShowIntersTime;

    /**
     * ============================================ 配置变量
     */
    // 定时拉插屏广告
    private int mFixShowInters = 0;
    // 页面是否处于前台
    public boolean isResume = true;

    /**
     * Set in initInterstital from the ads constants, default true. When it is true the scheduled
     * timer is not started, and the 'time' scene also reports its readiness to
     * UserGameHelperRoute.
     */
    boolean isOpenGameFixInter;

    /**
     * Scene name for scheduled interstitials; showInterstitalView routes this scene to
     * showFixInterstitial instead of showInterstitial.
     */
    private String TIME_INTERS_GAME_NAME = "time";
    // 欢迎页背景
    private ImageView weclomeBgView;
    /**
     * ===================================== 定时器
     */
    // 定时任务
    ScheduledExecutorService FixShowService = Executors.newScheduledThreadPool(10);

    /**
     * Minimum gap in milliseconds between two home-ad checks in onActivityResumed.
     */
    private final long onResumeInterval = 1000L;
    /**
     * Time of the last home-ad check. Because it starts at 0, the first resume of a registered
     * activity always passes the gap test.
     */
    private long onResumeCd = 0l;

    /**
     * Debug-only log helper that prefixes every message with a fixed tag.
     */
    private void Log(String log) {
        DAULogger.LogDByDebug("DAU-AdsManagerTemplateBase" + log);
    }

    /**
     * Hands the activity to DAUAdzManager.initAds; a null activity is ignored.
     */
    public void initActivity(final Activity aty) {
        DBTLogger.PublicLogD("DBT_AD_SDK initActivity");
        if (aty != null) {
            DAUAdzManager.getInstance().initAds(aty);
        }
    }

    /**
     * Application-level entry point: runs initAds(Application), then registers the lifecycle
     * callbacks that drive pause, resume and home ads for every activity.
     */
    public void init(Application application) {
        DBTLogger.PublicLogD("DBT_AD_SDK init");
        initAds(application);
        registerActivityStates(application);
    }

    /**
     * 设置 广告 log 显示视图
     *
     * @param act
     */
    public static void setLogLayout(final Context act) {
        DAULogger.setLogView(act);
    }

    /**
     * 获取 广告的 管理器
     */
    public static DbtAdSdkManager getInstance() {
        // Creates the instance on the first call and returns that same instance on every later
        // call.
        if (adsManager == null) {
            adsManager = new DbtAdSdkManager();
        }
        return adsManager;
    }

    /**
     *
     * 广告初始化
     *
     * @param application
     */
    @Override
    public void initAds(Application application) {
        // The base setup runs first, then the verifier hook. The class-loader manager must be
        // registered before the two getManager calls below. initApplication comes last, after both
        // the manager class and the adapter class are set.
        super.initAds(application);
        DBTLogger.PublicLogD("DBT_AD_SDK initAds Application");
        DAULogger.LogDByDebug("AdsManager  initAds Application");
        LoadedApkHuaWei.hookHuaWeiVerifier(application);
        // 注册广告管理接口 构建类
        DBTClient.registerManager(AdsClassLoaderManager.class, "com.weltaria.ad.AdsClassLoader");
        // 加载 管理类
        DAUAdzManager.getInstance().initManagerClass(
                DBTClient.getManager(AdsClassLoaderManager.class).getManagerClass());
        // 加载 渠道类
        DAUAdzManager.getInstance().initAdapterClass(
                DBTClient.getManager(AdsClassLoaderManager.class).getAdapterClass());
        DAUAdzManager.getInstance().initApplication(application);
    }

    @Override
    public void initAdsInAllProcess(Application application) {
        // Only defers to the base class; this override adds nothing for other processes.
        super.initAdsInAllProcess(application);
    }

    /**
     *
     * 广告初始化
     */
    @Override
    public void initAds(Context context) {
        DBTLogger.PublicLogD("DBT_AD_SDK initAds StarAct");
        DAULogger.LogDByDebug("AdsManager initAds isAdsManagerInit : " + isAdsManagerInit);
        // Repeat guard: only the first call reaches the base class and DAUAdzManager, and later
        // calls return at once. Nothing in this class ever resets the flag.
        if (isAdsManagerInit) {
            return;
        }
        isAdsManagerInit = true;
        super.initAds(context);
        DAUAdzManager.getInstance().initAds(context);
    }

    /**
     *
     * 开始请求广告
     *
     */
    @Override
    public void startRquestAds(Context mContext) {
        DBTLogger.PublicLogD("DBT_AD_SDK startRquestAds");
        DAUAdzManager.getInstance().startRquestAds(mContext);
        // mContext is kept for later callbacks, analytics and the banner helpers. Several
        // callbacks cast it to Activity, so this must be called with an Activity before any ad is
        // shown.
        this.mContext = mContext;
        super.startRquestAds(mContext);
        // 加载原生
        requestFeedNativeAds(mContext);
        // 显示Log
        setLogLayout(mContext);
        VSplashUtil.getInstance().showVSplashWindow(mContext);
    }

    @Override
    public void StarActResume() {
        // Forwards the start activity's resume and pause to DAUAdzManager after the base class has
        // handled them.
        super.StarActResume();
        DBTLogger.PublicLogD("DBT_AD_SDK StarActResume");
        DAULogger.LogDByDebug("AdsManager StarActResume");
        DAUAdzManager.getInstance().StarActResume();
    }

    @Override
    public void StarActPause() {
        super.StarActPause();
        DBTLogger.PublicLogD("DBT_AD_SDK StarActPause");
        DAULogger.LogDByDebug("AdsManager StarActPause");
        DAUAdzManager.getInstance().StarActPause();
    }

    /**
     * ============================================= splash 业务
     */
    public void initSplash(final Context ctx, ViewGroup viewGroup) {
        DBTLogger.PublicLogD("DBT_AD_SDK initSplash");
        // Blocks the next resume-triggered home interstitial, so returning from the splash does
        // not also show one. onActivityResumed sets the flag back to true.
        CommonUtil.setAllowShowInter(false);
        Log(" initSplash");

        // When the splash is switched off online, the client listener still gets a failure, so the
        // caller can move on without waiting.
        if (onLineControlCloseAd("dau_no_splash")) {
            DAULogger.LogDByDebug(" on line param control no splash! ");
            if (mDAUSplashListener != null) {
                mDAUSplashListener.onReceiveAdFailed("on line param control no splash!");
            }
            return;
        }

        // Without a container, a full-screen RelativeLayout is added to the activity; ctx must
        // therefore be an Activity in this case.
        if (viewGroup == null) {
            viewGroup = new RelativeLayout(ctx);
            ((Activity) ctx).addContentView(viewGroup,
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        final ViewGroup finalMViewGroup = viewGroup;
        // A splash that DAUAdzManager refuses is reported as a receive failure, the same way as
        // the online switch.
        if (!DAUAdzManager.getInstance().canShowSplash("")) {
            if (mDAUSplashListener != null) {
                mDAUSplashListener.onReceiveAdFailed("不显示插屏");
            }
            return;
        }
        // Proxy listener that logs each event and forwards it to the client listener current at
        // event time. A listener set or cleared later is therefore the one that receives the
        // event.
        DAUSplashListener mDAUSplashProxListener = new DAUSplashListener() {

            @Override
            public void onShowAd() {
                Log("splash 展示成功");
                if (mDAUSplashListener != null) {
                    mDAUSplashListener.onShowAd();
                }
            }

            @Override
            public void onReceiveAdSuccess() {
                Log("splash 请求成功");
                if (mDAUSplashListener != null) {
                    mDAUSplashListener.onReceiveAdSuccess();
                }
            }

            @Override
            public void onReceiveAdFailed(String error) {
                Log("splash 请求失败" + error);
                if (mDAUSplashListener != null) {
                    mDAUSplashListener.onReceiveAdFailed(error);
                }
            }

            @Override
            public void onCloseAd() {
                Log("splash 点击关闭");
                // Close removes the container on the UI thread and then drops the client listener.
                // A later initSplash needs setSplashListener again before it can deliver events.
                removeSplashView(ctx, finalMViewGroup);
                if (mDAUSplashListener != null) {
                    mDAUSplashListener.onCloseAd();
                }
                mDAUSplashListener = null;// 销毁
            }

            @Override
            public void onClickAd() {
                Log("splash 点击跳转");
                if (mDAUSplashListener != null) {
                    mDAUSplashListener.onClickAd();
                }
            }
        };

        // The proxy, not the client listener, is passed to DAUAdzManager, so the close path can
        // remove the container that was created above.
        DAUAdzManager.getInstance().showSplash(viewGroup, ctx, mDAUSplashProxListener);

    }

    // 去掉冷启动界面
    private void removeSplashView(final Context ctx, final ViewGroup viewGroup) {
        DBTLogger.PublicLogD("DBT_AD_SDK removeSplashView");
        Log("removeSplashView viewGroup " + viewGroup);
        // Nothing is removed when the context is missing or the activity is finishing; otherwise
        // ctx must be an Activity.
        if (ctx == null) {
            return;
        }
        if (((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The container is hidden and emptied before it is detached from its parent.
                // DAUAdzManager then drops its own splash state.
                if (viewGroup != null) {
                    viewGroup.setVisibility(View.GONE);
                    viewGroup.removeAllViews();
                    ViewGroup parent = (ViewGroup) viewGroup.getParent();
                    if (parent != null) {
                        parent.removeView(viewGroup);
                    }
                }
                DAUAdzManager.getInstance().removeSplash(ctx);
            }
        });

    }

    // 去掉 启动界面
    public void onDestroySplash(Activity act) {
        DBTLogger.PublicLogD("DBT_AD_SDK onDestroySplash");
        // The client listener is cleared first, so the proxy forwards no further splash events to
        // the caller during removal.
        mDAUSplashListener = null;
        DAUAdzManager.getInstance().removeSplash(act);
    }

    /**
     *
     * ====================================== 自定义 banner
     *
     */
    // 初始化banner广告
    @Override
    public void initBanner(Context ctx) {
        DBTLogger.PublicLogD("DBT_AD_SDK initBanner");
        DAULogger.LogDByDebug("AdsManager  initBanner");
        // When banners are switched off online, banner setup is skipped entirely and
        // isFinishSplash stays unchanged.
        if (onLineControlCloseAd("dau_no_banner")) {
            DAULogger.LogDByDebug(" on line param control no banner! ");
            return;
        }

        // Marks the splash phase as over. From now on showBanner shows the banner at once instead
        // of only saving the position in mPos.
        isFinishSplash = true; // 开屏已经激活过
        DAUAdzManager.getInstance().initBanner(ctx, DAUBannerListener);
    }

    /**
     * Replays a banner request that showBanner deferred before the splash finished. mPos holds
     * that position, or -1 when nothing is pending; requestVideo calls this.
     */
    private void requestBanner() {
        DBTLogger.PublicLogD("DBT_AD_SDK requestBanner");
        isFinishSplash = true;
        // Only the two-argument showBanner is replayed, so a top offset saved by the
        // three-argument form stays in mBannerTopY from that earlier call.
        if (mPos != -1) {
            showBanner(mPos, isHighMemorySDK);
        }
    }

    /**
     * 获取 banner 高度
     */
    @Override
    protected int getBannerHeight() {
        DBTLogger.PublicLogD("DBT_AD_SDK getBannerHeight");
        return DAUAdzManager.getInstance().getBannerHeight();
    }

    /**
     * 显示 banner view
     *
     * @param ctx
     * @param position banner 位置
     */
    @Override
    public void showBannerView(Context ctx, int position) {
    	DBTLogger.PublicLogD("DBT_AD_SDK showBannerView");
        DAULogger.LogDByDebug("AdsManager  showBannerView isHighMemorySDK : " + isHighMemorySDK);
        if (onLineControlCloseAd("dau_no_banner")) {
            DAULogger.LogDByDebug(" on line param control no banner! ");
            return;
        }
        if (!DAUAdzManager.getInstance().canShowBanner()) {
            return;
        }
        // The position is stored for the delayed runnable and for tryShowBannerView.
        bannerPosition = position;
        // In project mode, while isShowInsert flags an interstitial, hot splash or native, a show
        // request hides the banner instead of showing it.
        if (isOppoProject() && isShowInsert) { // oppo专门特殊处理
            hiddenBannerView(ctx); // 隐藏banner
        } else {
            // The show runs one second later on the main looper; hiddenBannerView cancels it if
            // called within that second.
            mHandler.postDelayed(ShowBannerRunnable, 1000);
        }
    }

    /**
     * Reads bannerPosition, isHighMemorySDK and mBannerTopY only when it runs, so values changed
     * during the delay are the ones used.
     */
    private Runnable ShowBannerRunnable = new Runnable() {

        @Override
        public void run() {
            DAULogger.LogDByDebug("AdsManager  ShowBannerRunnable ");
            DAUAdzManager.getInstance().showBanner(bannerPosition, isHighMemorySDK, mBannerTopY);
        }
    };

    /**
     * Inner banner listener passed to DAUAdzManager.initBanner; it forwards each event to the
     * client banner listener when one is set.
     */
    DAUBannerListener DAUBannerListener = new DAUBannerListener() {

        @Override
        public void onShowAd() {
            Log(" banner show");
            if (mBannerAdsListener != null) {
                mBannerAdsListener.onShowAd();
            }
            DAULogger.LogDByDebug("AdsManager banner show");
        }

        @Override
        public void onReceiveAdSuccess() {
            Log(" banner success");
            if (mBannerAdsListener != null) {
                mBannerAdsListener.onReceiveAdSuccess();
            }
            DAULogger.LogDByDebug("AdsManager banner success");
        }

        @Override
        public void onReceiveAdFailed(String error) {
            Log(" banner fail error " + error);
            if (mBannerAdsListener != null) {
                mBannerAdsListener.onReceiveAdFailed(error);
            }
            DAULogger.LogDByDebug("AdsManager  banner fail error " + error);
        }

        @Override
        public void onCloseAd() {
            Log(" banner close");
            if (mBannerAdsListener != null) {
                mBannerAdsListener.onCloseAd();
            }
            DAULogger.LogDByDebug("AdsManager banner close");
        }

        @Override
        public void onClickAd() {
            Log(" banner click");
            if (mBannerAdsListener != null) {
                mBannerAdsListener.onClickAd();
            }
            // A banner click blocks the next resume-triggered home interstitial, so coming back
            // from the click target does not show one.
            CommonUtil.setAllowShowInter(false);
            DAULogger.LogDByDebug("AdsManager  banner click");
        }
    };

    public void destroyBanner() {
        // Only drops the client listener; the inner listener stays registered with DAUAdzManager.
        mBannerAdsListener = null;
    }

    /**
     * 隐藏 banner view
     *
     * @param ctx
     */
    @Override
    public void hiddenBannerView(Context ctx) {
    	DBTLogger.PublicLogD("DBT_AD_SDK hiddenBannerView");
        DAULogger.LogDByDebug("AdsManager  hiddenBannerView");
        // A show still waiting in its one-second delay is cancelled before hiding, so it cannot
        // run after the hide.
        mHandler.removeCallbacks(ShowBannerRunnable);
        DAUAdzManager.getInstance().hiddenBanner();
    }

    /**
     *
     * ===========================================插屏
     */
    /**
     * 插屏
     */
    @Override
    public void initInterstital(Context ctx) {
    	DBTLogger.PublicLogD("DBT_AD_SDK initInterstital");
        // When interstitials are off online, neither the ad listener nor the scheduled timer is
        // set up.
        if (onLineControlCloseAd("dau_no_inter")) {
            DAULogger.LogDByDebug(" on line param control no inters! ");
            return;
        }

        DAULogger.LogDByDebug("AdsManager  initInterstital");
        // Resets the banner block, so banners shown after setup are not turned into hides.
        isShowInsert = false;
        DAUAdzManager.getInstance().initInterstitial(ctx, DAUInterstitialListener);
        // With the default value of true, loadFixShowInters is skipped; the timer starts only when
        // the constant is set to false.
        isOpenGameFixInter = ConstantReader.getAdsContantValueBool("ShowGameFixInterstitialAd", true);
        DAULogger.LogDByDebug("AdsManager  loadFixShowInters isOpenGameFixInter " + isOpenGameFixInter);
        if (!isOpenGameFixInter) {
            loadFixShowInters(ctx);
        }

    }

    private void loadFixShowInters(Context ctx) {
        // Starts the task every mFixShowInters seconds with no initial delay, on the scheduler's
        // thread pool.
        if (isFixShowInters()) {// 定时拉插屏广告
            FixShowIntersTask task = new FixShowIntersTask(mContext);
            FixShowService.scheduleAtFixedRate(task, 0, mFixShowInters, TimeUnit.SECONDS);
        }

    }

    /**
     * 是否进行 定时拉插屏广告
     *
     * @return
     */
    public boolean isFixShowInters() {
        // The period is chosen in steps. Without fixIntersManger there is no timer. The online
        // value fix_show_inters only switches the feature: 0, which is also the default, means
        // off, and AppLocation 1 forces it on. The period itself then comes from
        // getTimeInterSpaceTime.
        if (DAUAdzManager.getInstance().fixIntersManger == null) {
            return false;
        }
        mFixShowInters = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("fix_show_inters"), 0);
        int appLocation = ConstantReader.getAdsContantValueInt("AppLocation", 0);
        if (appLocation == 1) {
            mFixShowInters = 45;
        }
        // 是否进行 定时插屏广
        if (mFixShowInters == 0) {
            return false;
        }

        mFixShowInters = DAUAdzManager.getInstance().getTimeInterSpaceTime(mContext, mGameName);
        // Example: fix_show_inters of 30 with a space time of 10 gives a 45 s period, because
        // values under 15 become 45; a space time of 60 keeps 60 s.
        if (mFixShowInters < 15) {
            mFixShowInters = 45;
        }
        DAULogger.LogDByDebug("AdsManager  isFixShowInters mFixShowInters : " + mFixShowInters);
        return true;
    }

    /**
     * 断网情况
     */
    private void onNonetEvent(String gamename) {
        // No offline analytics are recorded when an interstitial is ready anyway.
        if (isInterstitialReady()) {
            return;
        }
        // A connected network is checked with a ping on the shared thread pool, so the caller's
        // thread is not blocked. Only a failed ping records both no-net events.
        if (NetUtil.isConnectingNet(mContext)) {
            final long current = System.currentTimeMillis();
            DAULogger.LogDByDebug("获取真实网络,开始:" + current);
            UserAppHelper.getThreadPool().execute(new Runnable() {

                @Override
                public void run() {
                    // 耗时操作
                    boolean isConnectingNet = NetUtil.isPingConnecting(null);
                    DAULogger.LogDByDebug("获取真实网络:耗时" + (System.currentTimeMillis() - current));
                    if (!isConnectingNet) {
                        DAULogger.LogDByDebug("AdsManager  showInterstitalView nonetpermission");
                        // The pool task reads the mGameName field when it runs, rather than the
                        // gamename argument.
                        AdsAnalytics.EventAdsAnalyticsNoNet(mContext, AdsManagerTemplate.ADSTYPE.INSERT, mGameName);
                        AdsAnalytics.EventAdsAnalyticsNoNetPermission(mContext, AdsManagerTemplate.ADSTYPE.INSERT,
                                mGameName);
                    }

                }
            });

        } else {
            DAULogger.LogDByDebug("AdsManager  showInterstitalView nonet");
            AdsAnalytics.EventAdsAnalyticsNoNet(mContext, AdsManagerTemplate.ADSTYPE.INSERT, gamename);
        }
    }

    @Override
    public void requestInterstital(Context ctx) {
    	DBTLogger.PublicLogD("DBT_AD_SDK requestInterstital");
        if (onLineControlCloseAd("dau_no_inter")) {
            DAULogger.LogDByDebug(" on line param control no inters! ");
            return;
        }

        DAULogger.LogDByDebug("AdsManager  requestInterstital");
        // Only asks DAUAdzManager to load; readiness is reported later through the inner
        // interstitial listener.
        DAUAdzManager.getInstance().loadInterstitial();

    }

    @Override
    public void showInterstitalView(Context mContext, String game) {
    	DBTLogger.PublicLogD("DBT_AD_SDK showInterstitalView");
        // Delegates with an empty interstitial name.
        showInterstitalView(mContext, game, "");
    }

    /**
     * 显示插屏 广告
     *
     * @param context   上下文
     * @param gamename  显示的 场景
     * @param interName 插屏名称
     */
    @Override
    protected void showInterstitalView(Context context, String gamename, String interName) {
    	DBTLogger.PublicLogD("DBT_AD_SDK showInterstitalView:"+interName);
        if (onLineControlCloseAd("dau_no_inter")) {
            DAULogger.LogDByDebug(" on line param control no inters! ");
            return;
        }
        DAULogger.LogDByDebug("AdsManager  showInterstitalView");
        // Throttle: a second call within 1000 ms is dropped. The time is stamped before the home
        // check below, so a call that returns there also starts a new window.
        if (System.currentTimeMillis() - mShowIntersTime < 1000) {
            DAULogger.LogDByDebug("AdsManager  showInterstitalView 1s return ");
            return;
        }
        mShowIntersTime = System.currentTimeMillis();
        mGameName = gamename;
        mInterName = interName;
        DAULogger.LogDByDebug("AdsManager  showInterstitalView " + mGameName + " isVideoShow ： " + isInterVideoShow);
        // No home ad is shown while an interstitial, hot splash or video is already on screen.
        if (TextUtils.equals("home", mGameName) && isInterVideoShow) {
            return;
        }
        // Every call that gets this far is counted here, before any eligibility check.
        AdsAnalytics.EventAdsAnalyticsAll(mContext, ADSTYPE.INSERT, mGameName, interName);
        // The home scene goes through showHomeAds, which may choose a hot splash instead of an
        // interstitial.
        if (TextUtils.equals("home", mGameName)) {
            showHomeAds(context);
            return;
        }
        boolean canShow = DAUAdzManager.getInstance().canShowIntertitial(mContext, mGameName);
        DAULogger.LogDByDebug("AdsManager  showInterstitalView canShowIntertitial : " + canShow);

        // When showing is allowed, the select analytics, the offline check and the banner handling
        // run before the show. Readiness is read first, so the game callback gets 1 for ready and
        // 0 for not ready.
        if (canShow) {
            AdsAnalytics.EventAdsAnalyticsSelect(mContext, ADSTYPE.INSERT, mGameName, interName);
            onNonetEvent(mGameName); // 断网统计

            boolean isReady = DAUAdzManager.getInstance().isInterstitialReady(mGameName);
            tryHiddenBannerView(isReady); // oppo专门特殊处理

            // The 'time' scene uses the scheduled show and reports to the game only while the
            // in-game constant is on; other scenes always report their result.
            if (TextUtils.equals(TIME_INTERS_GAME_NAME, mGameName)) {
                DAUAdzManager.getInstance().showFixInterstitial(mGameName);
                if (isOpenGameFixInter) {//是否开启了 游戏内插屏广告
                    UserGameHelperRoute.getInstance().showInterstitialResultCallback(isReady ? 1 : 0);
                }
            } else {
                DAUAdzManager.getInstance().showInterstitial(mGameName);
                UserGameHelperRoute.getInstance().showInterstitialResultCallback(isReady ? 1 : 0);
            }
        } else if (!TextUtils.equals("home", mGameName) && !TextUtils.equals(TIME_INTERS_GAME_NAME, mGameName)) {
            UserGameHelperRoute.getInstance().showInterstitialResultCallback(0);
        }

    }

    private void showHomeAds(Context context) {
        DBTLogger.PublicLogD("DBT_AD_SDK showHomeAds");
        // Chooses between the home interstitial and the hot splash. The hot splash needs
        // canShowSplash for the scene, an available hot splash and the ShowHotSplashAd constant,
        // which defaults to true.
        boolean canHomeInterShow = DAUAdzManager.getInstance().canShowIntertitial(context, mGameName);
        boolean isHomeInterReady = DAUAdzManager.getInstance().isInterstitialReady(mGameName);
        boolean openHotSplash = ConstantReader.getAdsContantValueBool("ShowHotSplashAd", true);
        DAULogger.LogDByDebug("AdsManager  openHotSplash  ： " + openHotSplash);
        boolean canHotSplashShow = DAUAdzManager.getInstance().canShowSplash(mGameName) && DAUAdzManager.getInstance().hasHotSplash() && openHotSplash;
        DAULogger.LogDByDebug("AdsManager  canHomeInterShow  ： " + canHomeInterShow);
        DAULogger.LogDByDebug("AdsManager  canHotSplashShow  ： " + canHotSplashShow);
        // When neither ad is possible, the method returns before the analytics, so nothing is
        // counted as selected.
        if (!canHomeInterShow && !canHotSplashShow) {// home界面是否展示启动页/插屏广告;
            return;
        }
        DAULogger.LogDByDebug("AdsManager  isHomeInterReady  ： " + isHomeInterReady);
        // In project mode, banner and native are hidden only when something will cover the screen:
        // a ready home interstitial or a hot splash. Since && binds tighter than ||, the hot
        // splash alone is enough.
        if (canHomeInterShow && isHomeInterReady || canHotSplashShow) {
            tryHiddenBannerView(true); // oppo专门特殊处理
            tryHiddenNativeView(); // oppo专门处理
        }
        DAULogger.LogDByDebug("AdsManager  showHomeAds mGameName ： " + mGameName);
        // When both ads are possible, DAUAdzManager.showHomeAds picks one. The welcome background
        // goes after 3 s at the latest, or earlier if the splash shows or fails.
        if (canHomeInterShow && canHotSplashShow) {
            DAULogger.LogDByDebug("AdsManager  showHomeAds ");
            DAUAdzManager.getInstance().showHomeAds(mContext, DAUHomeSplashListener);
            mHandler.postDelayed(TimeRemoveWeclomeBg, 3000);

        } else if (canHotSplashShow) {
            DAULogger.LogDByDebug("AdsManager  showHotSplash ");
            DAUAdzManager.getInstance().showHotSplash(mContext, DAUHomeSplashListener);
            mHandler.postDelayed(TimeRemoveWeclomeBg, 3000);
        } else if (canHomeInterShow) {
            // With only the interstitial, it is shown after 600 ms and the welcome background is
            // removed at 1000 ms, 400 ms after the show request.
            mHandler.postDelayed(TimeShowHomeInterstitial, 600);
            mHandler.postDelayed(TimeRemoveWeclomeBg, 1000);
        }
        AdsAnalytics.EventAdsAnalyticsSelect(mContext, ADSTYPE.INSERT, mGameName, mInterName);
        onNonetEvent(mGameName); // 断网统计
    }

    /**
     * Listener shared by both home splash paths. Show marks the screen busy, removes the welcome
     * background and starts a 6 s cap. Close, click and the cap each clear isShowInsert, schedule
     * the busy-flag reset and tell DAUAdzManager the ad closed.
     */
    DAUSplashListener DAUHomeSplashListener = new DAUSplashListener() {

        @Override
        public void onShowAd() {
            DAULogger.LogDByDebug("home splash 展示成功 mGameName : " + mGameName);
            isInterVideoShow = true;
            // Reset so that the next close or timeout may open the VSplash window once.
            isShowHomeVSplash = false;
            AdsAnalytics.EventAdsAnalyticsShow(mContext, AdsManagerTemplate.ADSTYPE.INSERT, mGameName, mInterName);
            DAUAdzManager.getInstance().setIntersClose(mGameName);
            removeWeclomeBg();
            DAULogger.LogDByDebug("home VSplash 展示成功 设置最大展示时长 ");
            // Caps the display at 6 s: TimeRemoveHomeVSplash closes the ad even if the user does
            // not. The post is not cancelled on close, so it still runs later; the
            // isShowHomeVSplash check stops the VSplash window from opening twice.
            mHandler.postDelayed(TimeRemoveHomeVSplash, 6000);
        }

        @Override
        public void onReceiveAdSuccess() {
            DAULogger.LogDByDebug("home splash 请求成功");
        }

        @Override
        public void onReceiveAdFailed(String error) {
            DAULogger.LogDByDebug("home splash 请求失败" + error);
            // A failed home splash lifts the banner block and clears the background and splash on
            // the UI thread. This casts mContext, which must be an Activity.
            isShowInsert = false;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeWeclomeBg();
                    DAUAdzManager.getInstance().removeSplash(mContext);
                }
            });
        }

        @Override
        public void onCloseAd() {
            DAULogger.LogDByDebug("home splash 点击关闭");
            isShowInsert = false;
            // isInterVideoShow stays true for one more second, so a home check made right after
            // the close is still blocked.
            setShowInterDelay();
            DAUAdzManager.getInstance().setIntersClose(mGameName);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeWeclomeBg();
                    DAUAdzManager.getInstance().removeSplash(mContext);
                    // Opens the VSplash window at most once per shown splash;
                    // TimeRemoveHomeVSplash uses the same check.
                    if (!isShowHomeVSplash) {
                        isShowHomeVSplash = true;
                        VSplashUtil.getInstance().showVSplashWindow(mContext);
                    }
                }
            });
        }

        @Override
        public void onClickAd() {
            // A click blocks the next resume-triggered home interstitial. Unlike close, it removes
            // the hot splash rather than the splash.
            CommonUtil.setAllowShowInter(false);
            DAULogger.LogDByDebug("home splash 点击跳转");
            isShowInsert = false;
            setShowInterDelay();
            DAUAdzManager.getInstance().setIntersClose(mGameName);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeWeclomeBg();
                    DAUAdzManager.getInstance().removeHotSplash(mContext);
                }
            });
        }

    };

    /**
     * Posted 600 ms after showHomeAds chooses the interstitial alone; it reads mGameName only when
     * it runs.
     */
    private Runnable TimeShowHomeInterstitial = new Runnable() {

        @Override
        public void run() {
            DAULogger.LogDByDebug("AdsManager  TimeShowHomeInterstitial ");
            DAUAdzManager.getInstance().showHomeInterstitial(mGameName);

        }
    };

    private Runnable TimeRemoveWeclomeBg = new Runnable() {

        @Override
        public void run() {
            DAULogger.LogDByDebug("AdsManager  TimeRemoveWeclomeBg ");
            removeWeclomeBg();
        }
    };
    /**
     * Fallback close after the 6 s cap; it runs the same steps as the listener's close.
     */
    private Runnable TimeRemoveHomeVSplash = new Runnable() {

        @Override
        public void run() {
            DAULogger.LogDByDebug("AdsManager  TimeRemoveHomeVSplash ");
            DAULogger.LogDByDebug("home VSplash 达到最大展示时长自动关闭");
            isShowInsert = false;
            setShowInterDelay();
            DAUAdzManager.getInstance().setIntersClose(mGameName);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeWeclomeBg();
                    DAUAdzManager.getInstance().removeSplash(mContext);
                    if (!isShowHomeVSplash) {
                        isShowHomeVSplash = true;
                        VSplashUtil.getInstance().showVSplashWindow(mContext);
                    }
                }
            });
        }
    };

    /**
     * Inner interstitial listener for every scene, including 'home' and 'time'. Show and close
     * update isInterVideoShow, isShowInsert and the banner before forwarding to the client
     * listener.
     */
    DAUInterstitialListener DAUInterstitialListener = new DAUInterstitialListener() {

        @Override
        public void onShowAd() {
            // Marks the screen busy; setShowInterDelay clears this one second after the close.
            isInterVideoShow = true;
            DAULogger.LogDByDebug("AdsManager  inters 展示成功 mGameName : " + mGameName);
            AdsAnalytics.EventAdsAnalyticsShow(mContext, AdsManagerTemplate.ADSTYPE.INSERT, mGameName, mInterName);
            DAUAdzManager.getInstance().setIntersClose(mGameName);
            if (mIntersAdsListener != null) {
                mIntersAdsListener.onShowAd();
            }
            // The home interstitial removes the welcome background as soon as it is visible, ahead
            // of the 1000 ms timer.
            if (TextUtils.equals(mGameName, "home")) {
                removeWeclomeBg();
            }
        }

        @Override
        public void onReceiveAdSuccess() {
            Log(" inters 请求成功");
            if (mIntersAdsListener != null) {
                mIntersAdsListener.onReceiveAdSuccess();
            }
            DAULogger.LogDByDebug("AdsManager  inters 请求成功");
        }

        @Override
        public void onReceiveAdFailed(String error) {
            Log(" inters 请求失败 error " + error);
            // A failed load lifts the banner block set by tryHiddenBannerView.
            isShowInsert = false;
            if (mIntersAdsListener != null) {
                mIntersAdsListener.onReceiveAdFailed(error);
            }
            DAULogger.LogDByDebug("AdsManager  inters 请求失败 error " + error);
        }

        @Override
        public void onCloseAd() {
            DAULogger.LogDByDebug("AdsManager  inters 点击关闭");
            if (mIntersAdsListener != null) {
                mIntersAdsListener.onCloseAd();
            }
            isShowInsert = false;
            // isShowInsert must be cleared before this call, because showBannerView turns a show
            // into a hide while the flag is set. The busy flag is then cleared one second later.
            tryShowBannerView();
            setShowInterDelay();
            DAUAdzManager.getInstance().setIntersClose(mGameName);
            // The game gets a close callback for every scene except 'home', whether or not the
            // client listener is set.
            if (!TextUtils.equals(mGameName, "home")) {
                UserGameHelperRoute.getInstance().showInterstitialCloseCallback();
            }
        }

        @Override
        public void onClickAd() {
            Log(" inters 点击跳转");
            if (mIntersAdsListener != null) {
                mIntersAdsListener.onClickAd();
            }
            // A click blocks the next resume-triggered home interstitial.
            CommonUtil.setAllowShowInter(false);
            DAULogger.LogDByDebug("AdsManager  inters 点击跳转");
        }
    };

    @Override
    public boolean interstitialIsShow() {
    	DBTLogger.PublicLogD("DBT_AD_SDK interstitialIsShow");
        // True from the show until one second after the close of an interstitial, a home splash or
        // a video.
        return isInterVideoShow;
    }

    @Override
    public boolean isInterstitialReady() {
    	DBTLogger.PublicLogD("DBT_AD_SDK isInterstitialReady");
        // Checks readiness for the last scene passed to showInterstitalView; mGameName is null
        // before the first such call. Unlike the scene overload, this version does not check
        // isInterVideoShow.
        boolean isReady = DAUAdzManager.getInstance().isInterstitialReady(mGameName);
        if (isReady) {
            boolean canShowIntertitial = DAUAdzManager.getInstance().canShowIntertitial(mContext, mGameName);
            if (canShowIntertitial) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isInterstitialReady(String scene) {
    	DBTLogger.PublicLogD("DBT_AD_SDK isInterstitialReady:"+scene);
        boolean isReady = DAUAdzManager.getInstance().isInterstitialReady(scene);
        if (isReady) {
            boolean canShowIntertitial = DAUAdzManager.getInstance().canShowIntertitial(mContext, scene);
            // Also returns false while another interstitial, hot splash or video is on screen.
            if (canShowIntertitial && !isInterVideoShow) {
                return true;
            }
        }
        return false;
    }

    /**
     * =================================== 视频 业务
     */
    @Override
    public void initVideo(Context ctx) {
    	DBTLogger.PublicLogD("DBT_AD_SDK initVideo");
        // Status 0 is set when video is off online; the inner listener sets 1 on a failed load and
        // 2 on a successful load.
        if (onLineControlCloseAd("dau_no_video")) {
            setVideoStatus(0);
            DAULogger.LogDByDebug(" on line param control no video! ");
            return;
        }
        // Marks video as requestable in shared preferences before setup; reloadVideo and
        // trackVideo type 1 set the same key.
        UserApp.setSharePrefParamBooleanValue("dbt_jd_video_canReuqest", true);
        if (isShowVideoStatic()) {
            setVideoStatus(1);
        }
        DAUAdzManager.getInstance().initVideo(ctx, DAUVideoListener);

    }

    @Override
    public void requestVideo(Context ctx) {
    	DBTLogger.PublicLogD("DBT_AD_SDK requestVideo");
        DAULogger.LogDByDebug("AdsManager  requestBanner");
        // Also replays a banner show deferred until the splash finished. This happens before the
        // online video check, so it runs even when video is off.
        requestBanner();
        DAULogger.LogDByDebug("AdsManager  requestVideo");
        if (onLineControlCloseAd("dau_no_video")) {
            setVideoStatus(0);
            DAULogger.LogDByDebug(" on line param control no video! ");
            return;
        }
        DAUAdzManager.getInstance().loadVideo();
    }

    @Override
    public void reloadVideo() {
    	DBTLogger.PublicLogD("DBT_AD_SDK reloadVideo");
        // Only sets the preference key; no load is started here.
        UserApp.setSharePrefParamBooleanValue("dbt_jd_video_canReuqest", true);
    }

    /**
     * 视频是否已经准备完毕
     *
     * @param ctx
     * @return
     */
    @Override
    public boolean isVideoReady(Context ctx) {
    	DBTLogger.PublicLogD("DBT_AD_SDK isVideoReady");
        return DAUAdzManager.getInstance().isVideoReady();
    }

    @Override
    public void showVideo(Context contex, int videoType) {
    	DBTLogger.PublicLogD("DBT_AD_SDK showVideo");
        // Records a click (type 3) before the online check; trackVideo returns on its own when
        // video is off.
        trackVideo(3);
        // Blocks the next resume-triggered home interstitial, so closing the video does not lead
        // straight into one.
        CommonUtil.setAllowShowInter(false);

        if (onLineControlCloseAd("dau_no_video")) {
            setVideoStatus(0);
            DAULogger.LogDByDebug(" on line param control no video! ");
            return;
        }
        super.showVideo(contex, videoType);
        // The reward flag is cleared before the show. onVideoRewarded sets it, and onVideoAdClosed
        // reads it to choose between reward and failure.
        isVideoReward = false;
        if (DAUAdzManager.getInstance().canShowVideo(contex)) {
            DAUAdzManager.getInstance().showVideo();
        }
        // Status becomes 1 whenever no video was ready, whether or not canShowVideo allowed a
        // show.
        if (!isVideoReady(contex)) {
            setVideoStatus(1);
        }
    }

    @Override
    public void showVideo(Context contex, int videoType, String scene) {
    	DBTLogger.PublicLogD("DBT_AD_SDK showVideo:"+scene);
        // Same flow as the two-argument form with the scene passed to the show; the trackVideo(3)
        // call here does not carry the scene.
        trackVideo(3);
        CommonUtil.setAllowShowInter(false);

        if (onLineControlCloseAd("dau_no_video")) {
            setVideoStatus(0);
            DAULogger.LogDByDebug(" on line param control no video! ");
            return;
        }
        super.showVideo(contex, videoType);
        DAULogger.LogDByDebug("AdsManager  showVideo game: " + scene);
        isVideoReward = false;
        if (DAUAdzManager.getInstance().canShowVideo(contex)) {
            DAUAdzManager.getInstance().showVideo(scene);
        }
        if (!isVideoReady(contex)) {
            setVideoStatus(1);
        }
    }

    /**
     * Inner video listener: start marks the screen busy, reward sets isVideoReward, and close
     * turns that flag into videoReward or videoRewardFailed.
     */
    DAUVideoListener DAUVideoListener = new DAUVideoListener() {

        @Override
        public void onVideoStarted() {
            DAULogger.LogDByDebug("AdsManager  onVideoStarted");
            // Clears the reward again at start, so a reward from an earlier play cannot carry
            // over.
            isVideoReward = false;
            isInterVideoShow = true;
            DAUAdzManager.getInstance().setVideoClose();
            if (mDAUVideoListener != null) {
                mDAUVideoListener.onVideoStarted();
            }
        }

        @Override
        public void onVideoRewarded(String value) {
            DAULogger.LogDByDebug("AdsManager  onVideoRewarded");
            isVideoReward = true;
            if (mDAUVideoListener != null) {
                mDAUVideoListener.onVideoRewarded(value);
            }
        }

        // 用户点击了Video广告
        @Override
        public void onVideoAdClick() {
            Log(" onVideoAdClick");
            if (mDAUVideoListener != null) {
                mDAUVideoListener.onVideoAdClick();
            }
            DAULogger.LogDByDebug("AdsManager  onVideoClicked");
        }

        // 视频播放完成
        @Override
        public void onVideoCompleted() {
            Log(" onVideoCompleted");
            if (mDAUVideoListener != null) {
                mDAUVideoListener.onVideoCompleted();
            }
            DAULogger.LogDByDebug("AdsManager  onVideoCompleted");
        }

        // video 请求成功
        @Override
        public void onVideoAdLoaded() {
            Log(" onVideoAdLoaded");
            if (mDAUVideoListener != null) {
                mDAUVideoListener.onVideoAdLoaded();
            }
            DAULogger.LogDByDebug("AdsManager  onVideoAdLoaded");
            // Status 2 once a video is loaded; a failed load sets 1.
            setVideoStatus(2);
        }

        // video 请求失败
        @Override
        public void onVideoAdFailedToLoad(String error) {
            Log(" onVideoAdFailedToLoad");
            if (mDAUVideoListener != null) {
                mDAUVideoListener.onVideoAdFailedToLoad(error);
            }
            DAULogger.LogDByDebug("AdsManager  onVideoAdFailedToLoad : " + error);
            setVideoStatus(1);
        }

        @Override
        public void onVideoAdClosed() {
            DAULogger.LogDByDebug("AdsManager  onVideoAdClosed isVideoReward : " + isVideoReward);
            // Example: start, reward, close calls videoReward; start then close with no reward
            // calls videoRewardFailed.
            if (isVideoReward) {
                videoReward();
            } else {
                videoRewardFailed();
            }
            // The busy flag is cleared one second after the close, the same delay used for
            // interstitials.
            setShowInterDelay();
            DAUAdzManager.getInstance().setVideoClose();
            if (mDAUVideoListener != null) {
                mDAUVideoListener.onVideoAdClosed();
            }
        }

    };

    /**
     * =====================================原生业务 用于自己绘制的 原生广告
     *
     */
    public void showFeedNative(Context ctx) {
    	DBTLogger.PublicLogD("DBT_AD_SDK showFeedNative");
        // Native type 0 is the default.
        showFeedNative(ctx, 0);
    }

    public void showFeedNative(Context ctx, int showNativeType) {
    	DBTLogger.PublicLogD("DBT_AD_SDK showFeedNative:"+showNativeType);
        DAULogger.LogDByDebug("AdsManager showFeedNative " + canShowAgainNative);
        // While an earlier native is flagged as shown, further calls are ignored until removal, a
        // close or tryHiddenNativeView sets the flag again.
        if (!canShowAgainNative) {
            return;
        }
        // The flag is taken only when a native is ready and allowed; a call with nothing ready
        // leaves later calls free to try.
        if (isFeedNativeReady(ctx)) {
            canShowAgainNative = false;
        }
        if (DAUAdzManager.getInstance().canShowNative(ctx)) {
            DAULogger.LogDByDebug("AdsManager startToShowNativeAd");
            DAUAdzManager.getInstance().showFeedNative(showNativeType);
        }
    }

    public void removeFeedNativeAds() {
    	DBTLogger.PublicLogD("DBT_AD_SDK removeFeedNativeAds");
        DAULogger.LogDByDebug("AdsManager removeFeedNativeAds ");
        DAUAdzManager.getInstance().removeFeedNative();
        // Lets showFeedNative show a native again after removal.
        canShowAgainNative = true;
    }

    public boolean isFeedNativeReady(Context ctx) {
    	DBTLogger.PublicLogD("DBT_AD_SDK isFeedNativeReady");
        DAULogger.LogDByDebug("AdsManager isFeedNativeReady ");
        // Requires both a loaded ad and DAUAdzManager's permission to show one.
        return DAUAdzManager.getInstance().isFeedNativeReady() && DAUAdzManager.getInstance().canShowNative(ctx);
    }

    public void requestFeedNativeAds(final Context ctx) {
    	DBTLogger.PublicLogD("DBT_AD_SDK requestFeedNativeAds");
        DAULogger.LogDByDebug("AdsManager requestFeedNewAds");
        // The NATIVE_BIG request and its callbacks go through one anonymous listener. It updates
        // isShowNative and the banner state, then forwards to the client listener with null as the
        // first argument.
        if (onLineControlCloseAd("dau_no_nativebig")) {
            DAULogger.LogDByDebug(" on line param control no nativebig! ");
            return;
        }
        DAUAdzManager.getInstance().requestFeedNativeAds("NATIVE_BIG", ctx, new DAUFeedNativeListener() {
            @Override
            public void onReceiveNativeAdSuccess(final HashMap<String, Object> nativeResponse) {
                DAULogger.LogDByDebug("AdsManager feedNative success");
                if (mNativeAdsListener != null) {
                    mNativeAdsListener.onReceiveNativeAdSuccess(null, nativeResponse);
                }
            }

            @Override
            public void onReceiveNativeAdFailed(String nativeFailResponse) {
                DAULogger.LogDByDebug("AdsManager feedNative failed");
                if (mNativeAdsListener != null) {
                    mNativeAdsListener.onReceiveNativeAdFailed(null, nativeFailResponse);
                }

            }

            @Override
            public void onShowNativeAd() {
                DAULogger.LogDByDebug("AdsManager feedNative show");
                // Marks the native as shown for tryHiddenNativeView, and hides the banner in
                // project mode.
                isShowNative = true;
                tryNativeHiddenBannerView(); // oppo专门特殊处理
                if (mNativeAdsListener != null) {
                    mNativeAdsListener.onShowNativeAd(null);
                }
            }

            @Override
            public void onClickNativeAd() {
                DAULogger.LogDByDebug("AdsManager feedNative click");
                CommonUtil.setAllowShowInter(false);
                if (mNativeAdsListener != null) {
                    mNativeAdsListener.onClickNativeAd(null);
                }
            }

            @Override
            public void onNativeAdClose() {
                DAULogger.LogDByDebug("AdsManager feedNative close");
                // Reopens showFeedNative; the banner comes back only when no interstitial or hot
                // splash holds the isShowInsert block.
                canShowAgainNative = true;
                if (!isShowInsert) { // oppo专门特殊处理
                    tryShowBannerView();
                }
                DAUAdzManager.getInstance().setNativeClose();
                if (mNativeAdsListener != null) {
                    mNativeAdsListener.onNativeAdClose(null);
                }
            }

            @Override
            public void onNativeAdVisible(int type) {
                DAULogger.LogDByDebug("AdsManager feedNative visible" + type);
                if (mNativeAdsListener != null) {
                    mNativeAdsListener.onNativeAdVisible(null, type);
                }
            }
        });

    }

    /**
     *
     * 原生申请接口
     */
    @Override
    public void requestFeedAds(final Context ctx, final String id, int num, final AdsManagerTemplate.AdsFeedCallback callback) {
    	DBTLogger.PublicLogD("DBT_AD_SDK requestFeedAds:"+id);
        DAULogger.LogDByDebug("AdsManager  requestFeedAds:" + id);
        // When feed ads are off online, the method returns without calling the callback at all.
        if (onLineControlCloseAd("dau_no_nativebig")) {
            DAULogger.LogDByDebug(" on line param control no nativebig! ");
            return;
        }

        // When DAUAdzManager does not allow a native, the callback gets a failure with code 0 and
        // no request is made.
        if (!DAUAdzManager.getInstance().canShowNative(ctx)) {//原生受限
            if (callback != null) {
                callback.onRequestFeedAdFail("Feed time not ready", 0);
            }
            return;
        }
        DAUAdzManager.getInstance().requestNativeAds(id, num, ctx, new DAUNativeListener() {
            @Override
            public void onReceiveNativeAdSuccess(List<DAUNativeAdsInfo> nativeResponseList) {
                if (callback != null) {
                    // With a null callback the response is dropped and nothing is stored in
                    // mInfoList.
                    DAULogger.LogDByDebug("AdsManager" + String.format("广告条数为%d", nativeResponseList.size()));
                    // An empty list is reported as a failure rather than as a success.
                    if (nativeResponseList.size() == 0) {
                        callback.onRequestFeedAdFail("Feed adList is empty", 0);
                        return;
                    }
                    List<FeedAdsInfo> feedAdsInfoList = new ArrayList<FeedAdsInfo>();
                    for (DAUNativeAdsInfo info : nativeResponseList) {
                        FeedAdsInfo feedAdsInfo = new FeedAdsInfo();
                        feedAdsInfo.setContent(info.getContent());
                        // Each ad's index is its position in mInfoList when it is added, and
                        // trackFeedAds uses that index to find it. Example: with 3 ads stored and
                        // 2 received, the new indices are 3 and 4. Entries are later set to null,
                        // never removed, so indices stay valid.
                        feedAdsInfo.index = mInfoList.size(); //用于标记当前广告保存的index
                        feedAdsInfoList.add(feedAdsInfo);
                        mInfoList.add(info);
                    }
                    // Success is reported with code "0" and the converted list.
                    callback.onRequestFeedAdSuccess("0", feedAdsInfoList);
                }
            }

            @Override
            public void onReceiveNativeAdFailed(String nativeFailResponse) {
                if (callback != null) {
                    callback.onRequestFeedAdFail(nativeFailResponse, 0);
                }
            }
        });
    }

    @Override
    public boolean canShowNative(Context ctx) {
    	DBTLogger.PublicLogD("DBT_AD_SDK canShowNative");
        // The online switch wins over DAUAdzManager's answer.
        if (onLineControlCloseAd("dau_no_nativebig")) {
            DAULogger.LogDByDebug(" on line param control no nativebig! ");
            return false;
        }
        DAULogger.LogDByDebug("AdsManager canShowNative ");
        return DAUAdzManager.getInstance().canShowNative(ctx);
    }

    @Override
    public void trackFeedAds(AdsManagerTemplate.TrackType event, int index, View targetView) {
    	DBTLogger.PublicLogD("DBT_AD_SDK trackFeedAds");
        // Base tracking runs before the index check, so it sees every event, including
        // out-of-range ones.
        super.trackFeedAds(event, index, targetView);
        // An index at or beyond the end of the list is ignored.
        if (mInfoList.size() <= index) {
            DAULogger.LogDByDebug("AdsManager下标错误");
            return;
        }
        DAUNativeAdsInfo ads = mInfoList.get(index);

        // A closed ad's slot is null, so events for it after the close do nothing here.
        if (ads != null) {
            // Compares ordinals, which picks the same branch as comparing the enum values
            // directly.
            int eventIndex = event.ordinal();
            if (AdsManagerTemplate.TrackType.TRACK_SHOW.ordinal() == eventIndex) {
                isShowNative = true;
                tryNativeHiddenBannerView(); // oppo专门特殊处理
                DAULogger.LogDByDebug("AdsManager展示广告");
                // Show: flags the native as shown, hides the banner in project mode, then attaches
                // the ad to the target view.
                ads.attachAdView(targetView);
            } else if (AdsManagerTemplate.TrackType.TRACK_CLICK.ordinal() == eventIndex) {
                // A click blocks the next resume-triggered home interstitial.
                CommonUtil.setAllowShowInter(false);
                DAULogger.LogDByDebug("AdsManager点击广告");
                ads.onClickAd(targetView);
            } else if (AdsManagerTemplate.TrackType.TRACK_CLOSE.ordinal() == eventIndex) {
                // Close: clears the native flag and restores the banner unless an interstitial
                // holds isShowInsert. It then removes the ad from the view and frees its slot.
                isShowNative = false;
                if (!isShowInsert) { // oppo专门特殊处理
                    tryShowBannerView();
                }
                DAULogger.LogDByDebug("AdsManager移除广告");
                ads.onRemoveAd(targetView);
                mInfoList.set(index, null);
                DAUAdzManager.getInstance().setNativeClose();
            }
        }
    }

    @Override
    public void onPause() {
    	DBTLogger.PublicLogD("DBT_AD_SDK onPause");
        super.onPause();
        // isResume gates FixShowInterRunable, so scheduled shows are skipped while paused.
        isResume = false;
        DAULogger.LogDByDebug("AdsManager onPause");
        DAUAdzManager.getInstance().pause(null);
    }

    @Override
    public void onResume() {
    	DBTLogger.PublicLogD("DBT_AD_SDK onResume");
        super.onResume();
        isResume = true;
        DAULogger.LogDByDebug("AdsManager  onResume");
        DAUAdzManager.getInstance().resume(null);
    }

    @Override
    public void onConfigurationChanged(Context mContext, Configuration mConfiguration) {
    	DBTLogger.PublicLogD("DBT_AD_SDK onConfigurationChanged");
        DAUAdzManager.getInstance().onConfigurationChanged(mContext, mConfiguration);
    }

    @Override
    public boolean onBackPressed() {
    	DBTLogger.PublicLogD("DBT_AD_SDK onBackPressed");
        DAULogger.LogDByDebug("AdsManager  onBackPressed");
        // DAUAdzManager's answer is returned unchanged.
        return DAUAdzManager.getInstance().onBackPressed();
    }

    private void setShowInterDelay() {
        // Clears the busy flag one second later, on the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isInterVideoShow = false;
            }
        }, 1000);
    }

    @Override
    public void hiddenBanner() {
    	DBTLogger.PublicLogD("DBT_AD_SDK hiddenBanner");
        // Clears the guard so the next showBanner call reaches the base class again.
        isShowBanner = false;
        // 总是隐藏即可
        super.hiddenBanner();
    }

    @Override
    public void showBanner(int position, boolean isHighMemorySDK) {
    	DBTLogger.PublicLogD("DBT_AD_SDK showBanner:"+position);
        if (onLineControlCloseAd("dau_no_banner")) {
            DAULogger.LogDByDebug(" on line param control no banner! ");
            return;
        }

        // Values are saved before the splash check, so requestBanner can replay the show with
        // them.
        this.isHighMemorySDK = isHighMemorySDK;
        // Any earlier deferred position is dropped; it is set again only while the splash is not
        // finished.
        mPos = -1;// 默认值
        if (!isFinishSplash) {
            mPos = position;
            DAULogger.LogDByDebug("showBanner   isFinishSplash  false ");
            return;
        }
        // Repeated calls while a banner is shown are ignored until hiddenBanner clears the flag.
        if (isShowBanner) {
            DAULogger.LogDByDebug("showBanner   isShowBanner  true ");
            return;
        }
        isShowBanner = true;
        super.showBanner(position, isHighMemorySDK);
    }

    @Override
    public void showBanner(int position, boolean isHighMemorySDK, int bannerTopY) {
    	DBTLogger.PublicLogD("DBT_AD_SDK showBanner:"+position);
        if (onLineControlCloseAd("dau_no_banner")) {
            DAULogger.LogDByDebug(" on line param control no banner! ");
            return;
        }

        this.isHighMemorySDK = isHighMemorySDK;
        // This form also keeps the top offset for ShowBannerRunnable.
        mBannerTopY = bannerTopY;
        mPos = -1; // 默认值
        if (!isFinishSplash) {
            mPos = position;
            DAULogger.LogDByDebug("showBanner   isFinishSplash  false ");
            return;
        }
        if (isShowBanner) {
            DAULogger.LogDByDebug("showBanner   isShowBanner  true ");
            return;
        }
        isShowBanner = true;
        super.showBanner(position, isHighMemorySDK, bannerTopY);
    }

    /**
     * 设置监听类
     *
     * @param mBannerAdsListener
     */
    public void setBannerListener(DAUBannerListener mBannerAdsListener) {
        // The inner banner listener reads this when each event arrives; null stops forwarding.
        this.mBannerAdsListener = mBannerAdsListener;
    }

    /**
     * 设置监听类
     *
     * @param mIntersAdsListener
     */
    public void setIntersListener(DAUInterstitialListener mIntersAdsListener) {
        // Read by the inner interstitial listener; the close callback to the game is sent whether
        // or not this listener is set.
        this.mIntersAdsListener = mIntersAdsListener;
    }

    /**
     * 设置监听类
     *
     * @param mDAUVideoListener
     */
    public void setVideoListener(DAUVideoListener mDAUVideoListener) {
        // Receives video events after the manager has updated its reward and busy flags.
        this.mDAUVideoListener = mDAUVideoListener;
    }

    /**
     * 设置监听类
     *
     * @param mNativeListener
     */
    public void setNativeListener(DAUFeedNativeCoreListener mNativeListener) {
        // Native events reach this listener with null as the first argument.
        this.mNativeAdsListener = mNativeListener;
    }

    @Override
    public void showBanner(int position, String bannerId, String mInterId, String mNativeId,
                           boolean isHighMemorySDK, int bannerTopY) {
    	DBTLogger.PublicLogD("DBT_AD_SDK showBanner:"+position);
        if (onLineControlCloseAd("dau_no_banner")) {
            DAULogger.LogDByDebug(" on line param control no banner! ");
            return;
        }

        // Same deferral and duplicate guard as the other showBanner forms; the ids reach the base
        // class only when the banner is actually shown.
        this.isHighMemorySDK = isHighMemorySDK;
        mBannerTopY = bannerTopY;
        mPos = -1; // 默认值
        if (!isFinishSplash) {
            mPos = position;
            DAULogger.LogDByDebug("showBanner   isFinishSplash  false ");
            return;
        }

        if (isShowBanner) {
            DAULogger.LogDByDebug("showBanner   isShowBanner  true ");
            return;
        }
        isShowBanner = true;
        super.showBanner(position, bannerId, mInterId, mNativeId, isHighMemorySDK, bannerTopY);
    }

    /**
     * 是否为 oppo 项目
     */
    private boolean isOppoProject() {
        // Project-mode flag from the ads constants, default false. Each of the banner and native
        // try helpers below does nothing while it is false.
        return ConstantReader.getAdsContantValueBool("isOppoAdsSDK", false);
    }

    @Override
    public void onDestory() {
        DBTLogger.PublicLogD("DBT_AD_SDK onDestory");
        // DAUAdzManager is torn down before the base class.
        DAUAdzManager.getInstance().onDestroy();
        super.onDestory();
    }

    public void setSplashListener(DAUSplashListener splashListener) {
        // Must be set before initSplash to receive events; the proxy reads it as each event
        // arrives and sets it to null on close.
        this.mDAUSplashListener = splashListener;
    }

    private void registerActivityStates(Application application) {
        // These callbacks fire for every activity in the app; only activities known to
        // RegisterActivityHandler take part in home ads.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                DAULogger.LogDByDebug("onActivityResumed:" + activity.getClass().getName());
                // onResume runs for every activity, registered or not.
                onResume();
                if (!RegisterActivityHandler.getInstance().isRegisterActivity(activity)) {
                    return;
                }
                DAULogger.LogDByDebug("isAllowShowInter:" + CommonUtil.isAllowShowInter()
                        + " isNoInterstitial:" + AdsManagerTemplateBase.isNoInterstitial()
                        + " willShowInterstital:" + willShowInterstital);
                DAULogger.LogDByDebug("onResumeCd:" + onResumeCd + " 间隔时间：" + (System.currentTimeMillis() - onResumeCd));
                // Cooldown: after a check, resumes within onResumeInterval skip it. Example:
                // resumes at 5000 and 5600 ms give one check (600 ms gap); a third resume at 6200
                // ms gets another (1200 ms).
                if (System.currentTimeMillis() - onResumeCd > onResumeInterval) {
                    onResumeCd = System.currentTimeMillis();
                    // Shows the home ad only when no click or ad show blocked it, home
                    // interstitials are not disabled and willShowInterstital is true.
                    if (RegisterActivityHandler.getInstance().isRegisterActivity(activity)) {
                        DAULogger.LogDByDebug("是否允许显示Home插屏：" + CommonUtil.isAllowShowInter());
                        if (CommonUtil.isAllowShowInter() && !AdsManagerTemplateBase.isNoInterstitial() && willShowInterstital) {
                            showInterstitial("home");
                        }
                        // The reset happens whether or not an ad was shown, so a block lasts until
                        // the next resume that passes the cooldown.
                        CommonUtil.setAllowShowInter(true);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                DAULogger.LogDByDebug("onActivityPaused:" + activity.getClass().getName());
                // Stored counters are written out on every pause, before onPause.
                NumUtil.getInstance().PutData();
                onPause();
                if (!RegisterActivityHandler.getInstance().isRegisterActivity(activity)) {
                    return;
                }
                // Arms the home interstitial for the next resume unless home interstitials are
                // disabled.
                if (!AdsManagerTemplateBase.isNoHomeInterstitial()) { // 屏蔽首页广告
                    AdsManagerTemplate.getInstance().willShowInterstitial();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
    /**
     * 埋点
     * @param type 跟踪类型：1 请求，2 返回，3 点击
     */
    @Override
    public void trackVideo(int type){
        // With video off online, the status is reset to 0 and nothing is recorded. When video is
        // not allowed, nothing is recorded either, but the status is left as it was.
        if (onLineControlCloseAd("dau_no_video")) {
            setVideoStatus(0);
            DAULogger.LogDByDebug(" on line param control no video! ");
            return;
        }
        if(!isAllowShowVideo()){
            DAULogger.LogDByDebug("AdsManager trackVideo not allow video ");
            return;
        }
        DAULogger.LogDByDebug("AdsManager trackVideo type : " + type);
        // Type 1 marks a request and sets the requestable key, 2 marks a return and 3 a click; any
        // other type is ignored.
        switch (type){
            case 1:
                UserApp.setSharePrefParamBooleanValue("dbt_jd_video_canReuqest", true);
                DAUAdzManager.getInstance().setVideoRequest();
                break;
            case 3:
                DAUAdzManager.getInstance().setVideoClick();
                break;
            case 2:
                DAUAdzManager.getInstance().setVideoBack();
                break;
        }
    }

    @Override
    public void trackVideo(int type, String scene) {
        // Same as trackVideo(int), with the scene passed on to DAUAdzManager.
        if (onLineControlCloseAd("dau_no_video")) {
            setVideoStatus(0);
            DAULogger.LogDByDebug(" on line param control no video! ");
            return;
        }
        if (!isAllowShowVideo()) {
            DAULogger.LogDByDebug("AdsManager trackVideo not allow video ");
            return;
        }
        DAULogger.LogDByDebug("AdsManager trackVideo type : " + type + " gameName: " + scene);
        switch (type) {
            case 1:
                UserApp.setSharePrefParamBooleanValue("dbt_jd_video_canReuqest", true);
                DAUAdzManager.getInstance().setVideoRequest(scene);
                break;
            case 3:
                DAUAdzManager.getInstance().setVideoClick(scene);
                break;
            case 2:
                DAUAdzManager.getInstance().setVideoBack(scene);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	DBTLogger.PublicLogD("DBT_AD_SDK onActivityResult");
        DAULogger.LogDByDebug("AdsManager   onActivityResult : ");
        // DAUAdzManager sees the result before the base class does.
        DAUAdzManager.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void addWelcomeImageView(Context context) {
        // removeWeclomeBg is asked to drop any existing view before the field is replaced with a
        // new one.
        if (weclomeBgView != null) {
            removeWeclomeBg();
        }
        DAULogger.LogDByDebug("AdsManager  addWeclomeBg");
        // Orientation picks the resource, the portrait name or its '2' variant; channels
        // containing the checked substring use the centered set.
        boolean isPortrait = BaseActivityHelper.isPortrait((Activity) context);
        weclomeBgView = new ImageView(context);
        int id;
        String appChannel = UserAppHelper.getAppChannel();
        if (appChannel.contains("google")) {
            id = CtUrlHelper.getIdByName("drawable",
                    isPortrait ? "drawable_welcome_center" : "drawable_welcome_center2");
        } else {
            id = CtUrlHelper.getIdByName("drawable", isPortrait ? "drawable_welcome" : "drawable_welcome2");
        }
        //是否开启纯色背景模式
        boolean pureMode = ConstantReader.getAdsContantValueBool("PureMode", false);
        int index = ChannelUtil.instance().getAppChannelId();
        DBTLogger.LogD("pureMode:" + pureMode + ",channelId:" + index);
        // Without pure mode the drawable is used as it is.
        if (!pureMode) {
            weclomeBgView.setBackgroundResource(id);
        } else {
            // Colour choice: PureBgColor holds colours split on ':' and indexed by channel id; a
            // negative or out-of-range id falls back to the first colour. Example:
            // '#000000:#FFFFFF' with channel id 1 gives '#FFFFFF', and id 5 gives '#000000'.
            if (index < 0) {//当index不合法时，默认取第一个颜色
                index = 0;
            }
            String bgColor = ConstantReader.getAdsContantValueString("PureBgColor", "");
            DBTLogger.LogD("bgColor:" + bgColor);
            String[] split = bgColor.split(":");

            if (index >= split.length) {
                index = 0;
            }
            String resultColor = split[index];
            DBTLogger.LogD("resultColor:" + resultColor);

            //获取色块背景，然后设置图层下面展示这个颜色
            LayerDrawable layerDrawable = (LayerDrawable) context.getResources().getDrawable(id);
            // Pure mode needs the drawable to be a LayerDrawable with a layer whose id is 'bg';
            // that layer is replaced by the solid colour.
            int color = Color.parseColor(resultColor);
            ColorDrawable colorDrawable = new ColorDrawable(color);

            //"bg"需要对应到xml中的id
            layerDrawable.setDrawableByLayerId(CtUrlHelper.getIdByName("id", "bg"), colorDrawable);
            weclomeBgView.setBackground(layerDrawable);
        }
        // Consumes every touch, so taps do not reach the views under the welcome background.
        weclomeBgView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // 防止splash 穿透
                return true;
            }
        });
        Activity act = (Activity) context;
        // context must be an Activity; the view covers the whole content area.
        act.addContentView(weclomeBgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns true when the global dau_no_ad switch or the per-format key holds anything other
     * than empty or "0". Example: dau_no_ad "0" with dau_no_banner "1" closes only banners; both
     * "0" keeps every format on.
     */
    private boolean onLineControlCloseAd(String adName) {
        String onlineConfigParams = BaseActivityHelper.getOnlineConfigParams("dau_no_ad");
        String signAd = BaseActivityHelper.getOnlineConfigParams(adName);
        DAULogger.LogDByDebug(" control param : " + adName + "  all : " + onlineConfigParams + " signer：" + signAd);
        if (!TextUtils.isEmpty(onlineConfigParams) && !"0".equals(onlineConfigParams)) {
            return true;
        }
        if (!TextUtils.isEmpty(signAd) && !"0".equals(signAd)) {
            return true;
        }
        return false;
    }

    public void removeWeclomeBg() {
        DAULogger.LogDByDebug("AdsManager removeWeclomeBg");
        // Nothing is removed before app loading completes. The timers and listeners may call this
        // several times, and only a call made after loading removes the view.
        if (!BaseActivityHelper.getAppLoadingComplate()) {
            DAULogger.LogDByDebug("AdsManager removeWeclomeBg return 1");
            return;
        }
        // A missing or detached view leaves nothing to remove.
        if (weclomeBgView == null || weclomeBgView.getParent() == null || !(weclomeBgView.getParent() instanceof ViewGroup)) {
            DAULogger.LogDByDebug("AdsManager removeWeclomeBg return 2");
            return;
        }
        // 100 ms fade; fillAfter keeps the view transparent until it is removed at 150 ms.
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(100);
        alpha.setFillAfter(true);
        weclomeBgView.startAnimation(alpha);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Checked again because another call may have removed the view during the delay;
                // the first run to reach this point removes it and clears the field.
                if (weclomeBgView == null || weclomeBgView.getParent() == null || !(weclomeBgView.getParent() instanceof ViewGroup)) {
                    DAULogger.LogDByDebug("AdsManager removeWeclomeBg return 3");
                    return;
                }
                ViewGroup newViewGroup = (ViewGroup) weclomeBgView.getParent();
                newViewGroup.removeView(weclomeBgView);
                weclomeBgView = null;
                DAULogger.LogDByDebug("AdsManager removeWeclomeBg2");
            }
        }, 150);
    }

    /**
     * @param isInterOrNativeShow 启动页/插屏/原生是否展示中
     */
    public void tryHiddenBannerView(boolean isInterOrNativeShow) {
        DAULogger.LogDByDebug("AdsManager  tryHiddenBannerView isInterOrNativeShow : " + isInterOrNativeShow);
        // Project mode only. While something covers the screen, isShowInsert is set so banner
        // shows turn into hides, and a shown banner is hidden now; otherwise the block is lifted.
        if (isOppoProject()) {
            if (isInterOrNativeShow) {
                isShowInsert = true;
                // hiddenBannerView does not clear isShowBanner, so tryShowBannerView can bring the
                // same banner back later.
                if (isShowBanner) {
                    hiddenBannerView(mContext);// 隐藏banner
                }
            } else {
                isShowInsert = false;
            }
        }
    }

    public void tryShowBannerView() {
        DAULogger.LogDByDebug("AdsManager  tryShowBannerView isShowBanner:" + isShowBanner);
        if (isOppoProject()) {
            // Re-shows only a banner that showBanner had marked as shown, at the last known
            // position, through the one-second delayed path.
            if (isShowBanner) {
                showBannerView(mContext, bannerPosition); // 显示banner
            }

        }
    }

    public void tryNativeHiddenBannerView() {
        // 原生出现 隐藏banner
        DAULogger.LogDByDebug("AdsManager  tryNativeHiddenBannerView isShowBanner : " + isShowBanner);
        // A native shown in project mode hides the banner; the banner comes back through
        // tryShowBannerView when the native closes.
        if (isOppoProject() && isShowBanner) {
            hiddenBannerView(mContext);
        }

    }

    public void tryHiddenNativeView() {
        if (isOppoProject()) {
            DAULogger.LogDByDebug("AdsManager  tryHiddenNativeView isShowNative:" + isShowNative);
            // Removes a shown native and lets showFeedNative show one again.
            if (isShowNative) {
                DAUAdzManager.getInstance().removeFeedNative();//如果oppo在显示插屏，移除原生广告
                canShowAgainNative = true; // 可以再次显示原生广告
            }
        }
    }

    /**========================================================定时器=====================================**/
    class FixShowIntersTask implements Runnable {
        private Context ctx;

        public FixShowIntersTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public void run() {
            // Runs on a scheduler thread once per period, and skips the round while an
            // interstitial, hot splash or video is on screen.
            if (getInstance().interstitialIsShow()) {
                DAULogger.LogDByDebug("AdsManager  FixShowIntersTask inter ready show return : ");
                return;
            }
            // Random extra delay: a fix_show_inters_random_num value in 1..20 (default 20) gives 0
            // to sum-1 seconds, and any other value gives none. Example: sum 20 gives 0 to 19 s;
            // sum 0 or 30 gives 0 s.
            int sum = TypeUtil
                    .ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("fix_show_inters_random_num"), 20);
            DAULogger.LogDByDebug("AdsManager  FixShowIntersTask sum : " + sum);
            int d = 0;
            if (sum >= 1 && sum <= 20) {
                Random r = new Random();
                d = r.nextInt(sum);
            }
            DAULogger.LogDByDebug("AdsManager  FixShowIntersTask d : " + d);
            // The show is handed to mHandler, so it runs on the main thread, not on the scheduler
            // thread.
            mHandler.postDelayed(FixShowInterRunable, d * 1000);

        }
    }

    /**
     * Runs on the main looper after the random delay and drops the round while the app is paused.
     * Otherwise it shows the 'time' scene through the normal interstitial path, which also applies
     * the 1 s throttle.
     */
    private Runnable FixShowInterRunable = new Runnable() {

        @Override
        public void run() {
            DAULogger.LogDByDebug("AdsManager  FixShowIntersTask isResume : " + isResume);
            if (!isResume) {
                return;
            }
            // mGameName is set here, and showInterstitalView then sets it again from the same
            // value.
            mGameName = TIME_INTERS_GAME_NAME;
            DAULogger.LogDByDebug("AdsManager  FixShowInterRunable mGameName : " + mGameName);
            showInterstitalView(mContext, mGameName);// 只负责 调起 不负责展示
        }
    };
}
