/*
 * Routes every ad call from the app to one of several network-specific DAUAdsManagerBase managers
 * and acts as a single process-wide entry point. The host first registers managers with
 * initManagerClass. Then initApplication loads stored ad-slot configs, starts the network config
 * sync and forwards startup to every manager, and lifecycle calls are broadcast to all registered
 * managers. Per-format calls (banner, interstitial, splash, video, native) look up a config by ad
 * type and pick a manager from the config's union type. That manager is kept in a per-format
 * field, and the later show, load and query calls go only through it, doing nothing while it is
 * null. When the synced config changes, configs are reloaded and pushed to every manager, and
 * video, interstitial and feed-native loads are triggered again.
 */
package com.jh.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.VolleySingleton;
import com.jh.config.DAUAdmobChildConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.configmanager.DAUNetConfig;
import com.jh.listenser.DAUBannerListener;
import com.jh.listenser.DAUFeedNativeListener;
import com.jh.listenser.DAUInterstitialListener;
import com.jh.listenser.DAUNativeListener;
import com.jh.listenser.DAUSplashListener;
import com.jh.listenser.DAUVideoListener;
import com.jh.manager.DAUAdsManagerBase;
import com.jh.utils.AdsUtil;
import com.jh.utils.DAULogger;
import com.jh.utils.NumUtil;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.TypeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DAUAdzManager{
    /**
     * Created lazily by getInstance and set back to null by onDestroy, so a later getInstance call
     * builds a new manager whose manager and adapter maps are empty again.
     */
    static DAUAdzManager instance;
    /**
     * Created in startSynNetConfig; onDestroy destroys it and sets it to null.
     */
    DAUNetConfig mDAUNetConfig;
    /**
     * Each per-format manager field below is set by the matching init or show method from the
     * config's union type. It stays null when no config or registered manager matches, and later
     * calls for that format are skipped while it is null.
     */
    DAUAdsManagerBase bannerManger = null;
    DAUAdsManagerBase intersManger = null;
    DAUAdsManagerBase splashManger = null;
    DAUAdsManagerBase videoManger = null;
    DAUAdsManagerBase nativeManger = null;
    /**
     * Manager for the interstitial config whose homeinters is 1, shown with location "home";
     * whether it is set also decides the branch taken in showHomeAds.
     */
    DAUAdsManagerBase homeIntersManger = null;
    /**
     * Manager for the interstitial config whose homeinters is 2; it is only set when
     * isFixShowInters returns true, and isInterstitialReady routes location "time" to it.
     */
    public DAUAdsManagerBase fixIntersManger = null;
    //业务编号
    public String appId = "";
    public String adsUpMoreDtl = "0";
    //配置版本号
    public String cfgVer = "";
    public String chanl_TestAB = "";
    //商店地址
    public String storeUrl = "";
    public String category = "";

    /**
     * Ad-slot configs read from local storage; every lookup below scans the values, never the
     * keys. The whole map is replaced on config change, and an empty map is used instead of null
     * so scans never need a null check.
     */
    public Map<String,DAUAdzBaseConfig> adzConfigs = new HashMap<>();
    public Map<String, DAUAdmobChildConfig> admobChildConfigs = new HashMap<>();

    /**
     * Keys into mManagerMap used by getAdsManager and the StarAct calls; the host's map must use
     * these exact strings for a union type to resolve to a manager.
     */
    static final String DBT_MANAGER = "DAUAdsManagerDBT";
    static final String ADMOB_MANAGER = "DAUAdsManagerAdmob";
    static final String GDT_MANAGER = "DAUAdsManagerGDT";
    static final String IRONSOURCE_MANAGER = "DAUAdsManagerIronsource";
    static final String MAX_MANAGER = "DAUAdsManagerMAX";
    static final String TRADPLUS_MANAGER = "DAUAdsManagerTradplus";
    /**
     * Registered managers keyed by name. Every lifecycle method iterates all values in HashMap
     * order, which is not specified.
     */
    private HashMap<String, DAUAdsManagerBase> mManagerMap = new HashMap<>();
    /**
     * Within this class it is only stored by initAdapterClass and returned by getAdapterClass.
     */
    private HashMap<String, List<Class<?>>> mAdapterMap = new HashMap<>();

    /**
     * Double-checked creation under the class lock, so concurrent first callers get one shared
     * instance.
     */
    public static DAUAdzManager getInstance(){
        if (instance == null) {
            synchronized (DAUAdzManager.class) {
                if (instance == null) {
                    instance = new DAUAdzManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the map as a whole rather than merging into it. It must run before initApplication,
     * which broadcasts only to the managers in the map at that moment.
     */
    public void initManagerClass(HashMap<String, DAUAdsManagerBase> managerMap) {
        mManagerMap = managerMap;
    }

    public void initAdapterClass(HashMap<String,List<Class<?>>> adapterMap) {
        mAdapterMap = adapterMap;
    }

    public HashMap<String, List<Class<?>>> getAdapterClass() {
        return mAdapterMap;
    }

    /**
     * Order matters here. Local configs are loaded first so adzConfigs is non-null before the sync
     * listener or any manager runs. Then the network sync and counters start and report parameters
     * are set, and only after that does each registered manager get initApplication.
     */
    public void initApplication(Application application){
        loadLocalConfig(application);
        startSynNetConfig(application);
        startSynNumUtil(application);

        DAUConstant.getInstance().setReportParams(application.getBaseContext());

        for (DAUAdsManagerBase value : mManagerMap.values()) {
            value.initApplication(application);
        }
    }

    /**
     * Broadcast only; choosing a manager for each format happens later in the init methods below.
     */
    public void initAds(Context ctx) {
        for (DAUAdsManagerBase value : mManagerMap.values()) {
            value.initAds(ctx);
        }
    }

	private void startSynNumUtil(Application application) {
        NumUtil.getInstance().initUtil(application);
    }


    /**
     * A null result from storage, logged as no local config file, becomes an empty map so every
     * lookup can iterate safely without checks.
     */
    void loadLocalConfig(Context ctx) {
        adzConfigs = DAULocalConfig.getInstance().loadConfig(ctx);
        DAULogger.LogDForConfig("loadLocalConfig adzConfigs : "+adzConfigs);
        if(adzConfigs == null) {
            DAULogger.LogDForConfig("没有配置本地配置文件");
            adzConfigs = new HashMap<>();
        }
    }

    /**
     * Passes the application context to both the Volley queue and the config object, so neither
     * keeps the Context that was passed in.
     */
    void startSynNetConfig(Context ctx) {
        RequestQueue queue = VolleySingleton.getInstance(ctx.getApplicationContext()).getRequestQueue();
        mDAUNetConfig = new DAUNetConfig(ctx.getApplicationContext(),queue);
        mDAUNetConfig.ReqRotaConfig();
        mDAUNetConfig.setConfigChangeListener(new DAUNetConfig.ConfigChangeListener() {
            @Override
            public void onConfigChange() {
                // Rereads configs from local storage and pushes them to every manager before
                // starting loads, so the loads see the new settings. Only video, interstitial and
                // feed-native slots whose managers were already chosen are reloaded; banner and
                // splash are not touched here.
                adzConfigs = DAULocalConfig.getInstance().loadConfig(ctx);
                if(adzConfigs == null) {
                    adzConfigs = new HashMap<>();
                }
                DAUConstant.getInstance().setReportParams(ctx);
                DAULogger.LogDForConfig("onConfigChange adzConfigs : "+adzConfigs);
                reSetConfig();
                loadVideo();
                loadInterstitial();
                loadFeedNative();
            }

            private void reSetConfig() {
                for (DAUAdsManagerBase value : mManagerMap.values()) {
                    value.reSetConfig(adzConfigs);
                }
            }
        });
    }

    public void stopSynNetConfig(){
    }



    /**
     * Tears down in this order: managers, counters, the config map, the network sync, then the
     * singleton itself. The next instance starts with empty maps, so managers must be registered
     * again.
     */
    public void onDestroy() {
        for (DAUAdsManagerBase value : mManagerMap.values()) {
            value.onDestroy();
        }
        NumUtil.getInstance().clear();
        if(adzConfigs != null) {
            adzConfigs.clear();
        }
        if(mDAUNetConfig != null) {
            mDAUNetConfig.onDestroy();
            mDAUNetConfig = null;
        }
        instance = null;
    }


    /**
     * Returns null both for an unknown key and for a null map, so every caller null-checks the
     * result.
     */
    public DAUAdsManagerBase getAdsManagerAdapter(String createPath){
        if(mManagerMap != null && mManagerMap.containsKey(createPath)){
            return mManagerMap.get(createPath);
        }else {
            return null;
        }
    }

    /**
     * Forwards resume to all managers, then resumes NumUtil and AdsUtil; pause below mirrors this
     * order.
     */
    public void resume(Context ctx){
        for (DAUAdsManagerBase value : mManagerMap.values()) {
            value.resume(ctx);
        }
        NumUtil.getInstance().resume();
        AdsUtil.getInstance().resume();
    }

    /**
     * Only the manager registered under DBT_MANAGER receives this call; nothing happens if it is
     * absent.
     */
    public void StarActResume(){
        DAUAdsManagerBase starActAd = getAdsManagerAdapter(DBT_MANAGER);
        if (starActAd != null){
            starActAd.StarActResume();
        }
    }

    public void StarActPause(){
        DAUAdsManagerBase starActAd = getAdsManagerAdapter(DBT_MANAGER);
        if (starActAd != null){
            starActAd.StarActPause();
        }
    }
    public void pause(Context ctx){
        for (DAUAdsManagerBase value : mManagerMap.values()) {
            value.pause(ctx);
        }
        NumUtil.getInstance().pause();
        AdsUtil.getInstance().pause();
    }
    /**
     * Managers receive stop after stopSynNetConfig has been called.
     */
    public void stop(Context ctx){
        stopSynNetConfig();
        for (DAUAdsManagerBase value : mManagerMap.values()) {
            value.stop(ctx);
        }
    }
    public void onConfigurationChanged(Context ctx,Configuration newConfig){
        for (DAUAdsManagerBase value : mManagerMap.values()) {
            value.onConfigurationChanged(ctx,newConfig);
        }
    }

    /**
     * Every manager is notified, and the value returned here is false whatever the managers do.
     */
    public boolean onBackPressed(){

        for (DAUAdsManagerBase value : mManagerMap.values()) {
            value.onBackPressed();
        }
        return false;
    }
    /**
     * Maps a config's union type to a registered manager: 0 DBT, 1 Admob, 2 GDT, 3 MAX, 5
     * Ironsource, 6 Tradplus. Any other value, 4 included, or a missing registration gives null,
     * and the calling format then silently does nothing.
     */
    private DAUAdsManagerBase getAdsManager(int unionType) {
        DAUAdsManagerBase adsManager = null;
        switch (unionType){
            case 0:
                adsManager = getAdsManagerAdapter(DBT_MANAGER);
                break;
            case 1:
                adsManager = getAdsManagerAdapter(ADMOB_MANAGER);
                break;
            case 2:
                adsManager = getAdsManagerAdapter(GDT_MANAGER);
                break;
            case 3:
                adsManager = getAdsManagerAdapter(MAX_MANAGER);
                break;
            case 5:
                adsManager = getAdsManagerAdapter(IRONSOURCE_MANAGER);
                break;
            case 6:
                adsManager = getAdsManagerAdapter(TRADPLUS_MANAGER);
                break;

        }
        return adsManager;
    }

    /**
     * Linear scan that returns the first config with this adzType, or null when none match.
     * HashMap iteration order is not specified, so if two configs share a type, which one is
     * returned is not fixed.
     */
    public DAUAdzBaseConfig getConfig(int adzType) {
        for (DAUAdzBaseConfig value : getInstance().adzConfigs.values()) {
            if (adzType == value.adzType) {
                return  value;
            }
        }
        return  null;
    }
    /**
     * Besides the type, the container id only has to occur somewhere inside adzCode; it is a
     * substring test, not an exact match.
     */
    public DAUAdzBaseConfig getNativeConfig(int adzType, String adzContainerId) {
        for (DAUAdzBaseConfig value : getInstance().adzConfigs.values()) {
            if (adzType == value.adzType && value.adzCode.contains(adzContainerId)) {
                return  value;
            }
        }
        return  null;
    }
    /**
     * homeinters selects the interstitial slot, used by initInterstitial as 0 for normal, 1 for
     * home and 2 for timed. Configs of the same type that are not DAUInterstitialConfig are
     * skipped.
     */
    public DAUInterstitialConfig getIntersConfig(int adzType, int homeinters) {
        for (DAUAdzBaseConfig value : getInstance().adzConfigs.values()) {
            if (adzType == value.adzType && value instanceof DAUInterstitialConfig) {
                DAUInterstitialConfig config = (DAUInterstitialConfig) value;
                if (config.homeinters == homeinters) {
                    return  config;
                }
            }
        }
        return  null;
    }
    /**
     * hotsplash 0 selects the cold-start splash used by showSplash; 1 selects the hot splash used
     * by showHomeAds, hasHotSplash and showHotSplash.
     */
    public DAUSplashConfig getSplashConfig(int adzType, int hotsplash) {
        for (DAUAdzBaseConfig value : getInstance().adzConfigs.values()) {
            if (adzType == value.adzType && value instanceof DAUSplashConfig) {
                DAUSplashConfig config = (DAUSplashConfig) value;
                if (config.hotsplash == hotsplash) {
                    return  config;
                }
            }
        }
        return  null;
    }

    /**
     * Broadcast to all registered managers, independent of the per-format fields.
     */
    public void startRquestAds(Context ctx) {
        for (DAUAdsManagerBase value : mManagerMap.values()) {
            value.startRquestAds(ctx);
        }
    }

//---------------------------------------banner----------------------------------------------------------------------------------
public void initBanner(Context ctx, DAUBannerListener listener) {
    // The cast assumes the banner-type config is a DAUBannerConfig. The chosen manager is kept in
    // bannerManger for the show, hide and height calls.
    DAUBannerConfig adzConfig = (DAUBannerConfig) getConfig(DAULocalConfig.ADS_TYPE_BANNER);
    DAULogger.LogDByDebug("initBanner adzConfig : " + adzConfig);
    if(adzConfig != null) {
        bannerManger = getAdsManager(adzConfig.adzUnionType);
        DAULogger.LogDByDebug(" bannerManger ： " + bannerManger);
        if(bannerManger != null) {
            bannerManger.initBanner(adzConfig, ctx,listener);
        }
    } else {
        DAULogger.LogDByDebug("服务器没有配置banner");
    }
}

    /**
     * Until initBanner has chosen a manager, the height falls back to 50 dp converted to pixels
     * for the current app.
     */
    public int getBannerHeight() {
        if(bannerManger != null) {
            return bannerManger.getBannerHeight();
        } else {
            return CommonUtil.dip2px(UserApp.curApp(), 50f);//使用默认高度
        }
    }

    /**
     * Each showBanner overload forwards its arguments unchanged and does nothing before initBanner
     * has set bannerManger.
     */
    public void showBanner(final int adsPos) {
        DAULogger.LogDByDebug("showBanner adPos : " + adsPos );
        if(bannerManger != null) {
            bannerManger.showBanner(adsPos);
        }
    }

    public void showBanner(final int adsPos, boolean isHighMemorySdk) {
        DAULogger.LogDByDebug("showBanner adPos : " + adsPos + " isHighMemorySDK : " + isHighMemorySdk );
        if(bannerManger != null) {
            bannerManger.showBanner(adsPos, isHighMemorySdk);
        }
    }

    public void showBanner(final int adsPos, boolean isHighMemorySdk,int mBannerTopY) {
        DAULogger.LogDByDebug("showBanner adPos : " + adsPos + " isHighMemorySDK : " + isHighMemorySdk  + " mBannerTopY: " + mBannerTopY);
        if(bannerManger != null) {
            bannerManger.showBanner(adsPos, isHighMemorySdk, mBannerTopY);
        }
    }

    public void hiddenBanner() {
        if(bannerManger != null) {
            bannerManger.hiddenBanner();
        }
    }

    //---------------------------------------插屏----------------------------------------------------------------------------------
    public void initInterstitial(Context ctx, DAUInterstitialListener listener) {
        // Each of the three slots is looked up and gated separately by NumUtil's request cap, so
        // one slot can be set up while the others are skipped. All three share the same listener.
        DAUInterstitialConfig adzConfig = getIntersConfig(DAULocalConfig.ADS_TYPE_INTERS,0);
        DAULogger.LogDByDebug("initInterstitial adzConfig : " + adzConfig);
        if(adzConfig != null){
            if (NumUtil.getInstance().canBaseConfigReqMaxNum(adzConfig)){
                intersManger = getAdsManager(adzConfig.adzUnionType);
                if(intersManger != null) {
                    DAULogger.LogDByDebug("服务器配置了 inters");
                    intersManger.initInterstitial(adzConfig,ctx,listener);
                }
            }
        }

        DAUInterstitialConfig homeInterAdzConfig = getIntersConfig(DAULocalConfig.ADS_TYPE_INTERS,1);
        DAULogger.LogDByDebug("initInterstitial homeInterAdzConfig : " + homeInterAdzConfig);
        if(homeInterAdzConfig != null) {
            if (NumUtil.getInstance().canBaseConfigReqMaxNum(homeInterAdzConfig)){
                homeIntersManger = getAdsManager(homeInterAdzConfig.adzUnionType);
                if (homeIntersManger != null) {
                    DAULogger.LogDByDebug( "服务器配置了 home插屏");
                    homeIntersManger.initHomeInterstitial(homeInterAdzConfig,ctx,listener);
                }
            }
        }

        DAUInterstitialConfig fixInterAdzConfig = getIntersConfig(DAULocalConfig.ADS_TYPE_INTERS,2);
        DAULogger.LogDByDebug("initInterstitial fixInterAdzConfig : " + fixInterAdzConfig);
        if(fixInterAdzConfig != null) {
            if (NumUtil.getInstance().canBaseConfigReqMaxNum(fixInterAdzConfig)){
                // The timed slot also requires isFixShowInters, which reads the online parameter
                // at the moment initInterstitial runs.
                if (isFixShowInters(ctx)) {
                    fixIntersManger = getAdsManager(fixInterAdzConfig.adzUnionType);
                    if (fixIntersManger != null) {
                        DAULogger.LogDByDebug( "服务器配置了 定时插屏");
                        fixIntersManger.initFixInterstitial(fixInterAdzConfig,ctx,listener);
                    }
                }
            }
        }

    }

    /**
     * Loads each interstitial slot whose manager was set by initInterstitial; slots that were
     * never set up are skipped.
     */
    public void loadInterstitial() {
        if(intersManger != null) {
            intersManger.loadInterstitial();
        }
        if(homeIntersManger != null) {
            homeIntersManger.loadHomeInterstitial();
        }
        if(fixIntersManger != null) {
            fixIntersManger.loadFixInterstitial();
        }
    }
//---------------------------------------splash----------------------------------------------------------------------------------

    private RelativeLayout hotSplashRootView; // 拉取配置开屏的布局引用
    /**
     * Empties and detaches the hot splash container and drops the reference, so the next show
     * creates a fresh layout. It then strips extra decor children through onDestroySplash, even
     * when no container existed.
     */
    public void removeHotSplash(Context ctx) {
        DAULogger.LogDByDebug( "removeHotSplash  ");
        if(hotSplashRootView != null){
            hotSplashRootView.removeAllViews();
            ViewParent parent = hotSplashRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(hotSplashRootView);
            }
            hotSplashRootView = null;
        }
        onDestroySplash(ctx);
    }

    /**
     * Keeps only the first child of the window's decor view and removes the rest. A context that
     * is not an Activity makes the cast throw, which is caught and logged.
     */
    public void onDestroySplash(Context ctx) {
        try {
            ViewGroup decorView = (ViewGroup) ((Activity) ctx).getWindow().getDecorView();
            if (decorView != null && decorView.getChildCount() > 1){
                DAULogger.LogDByDebug( "onDestroySplash  ");
                decorView.removeViews(1,decorView.getChildCount()-1);
            }
        }catch (Exception exception){
            DAULogger.LogDByDebug( "onDestroySplash e.getMessage() : " + exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * Reuses one RelativeLayout across shows and adds it with MATCH_PARENT so it covers the
     * content area.
     */
    private void addHosSplashContainer(Context ctx) {
        if (hotSplashRootView == null) {
            hotSplashRootView = new RelativeLayout(ctx);
        }
        // Consuming every touch keeps taps from reaching the views underneath while the splash
        // container is on screen.
        hotSplashRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true; // 拦截掉广告容器的点击事件
            }
        });
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Detaching first is required because Android throws when addContentView is given a view
        // that already has a parent.
        ViewParent parent = hotSplashRootView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(hotSplashRootView);
        }

        ((Activity) ctx).addContentView(hotSplashRootView, rllp);
    }
    /**
     * Chooses between the hot splash (hotsplash 1) and the home interstitial. When both exist,
     * priority 1 or lower tries the splash first and falls back to the home interstitial on
     * failure. A higher priority shows the home interstitial if it is ready, else the splash. When
     * only one exists, that one is used; when neither exists, the listener gets a failure.
     */
    public void showHomeAds(Context ctx,DAUSplashListener listener){
        DAUSplashConfig adzConfig = getSplashConfig(DAULocalConfig.ADS_TYPE_SPLASH, 1);
        DAULogger.LogDByDebug("showHomeAds splashConfig : " + adzConfig);
        if(adzConfig != null){
            //先看下手动展示的home插屏
            if (homeIntersManger != null) {
                DAULogger.LogDByDebug("showHomeAds splashConfig.priority : " + adzConfig.priority);
                if(adzConfig.priority <= 1) {//1表示展示热开屏，，，2表示展示home插屏。
                    DAULogger.LogDByDebug("服务器配热开屏、home插屏，热开屏优先");
                    splashManger = getAdsManager(adzConfig.adzUnionType);
                    if(splashManger != null) {
                        // Reset before each attempt so the wrapper can tell a failure before
                        // display, which falls back, from one after display, which is ignored.
                        splashShow = false;
                        DAUSplashListener listener1 = new DAUSplashListener() {
                            @Override
                            public void onShowAd() {
                                DAULogger.LogDByDebug("showHomeAds splash 展示成功 ");
                                splashShow = true;
                                listener.onShowAd();
                            }

                            @Override
                            public void onReceiveAdSuccess() {
                                DAULogger.LogDByDebug("showHomeAds splash 请求成功" );
                                listener.onReceiveAdSuccess();
                            }

                            @Override
                            public void onReceiveAdFailed(String error) {
                                DAULogger.LogDByDebug("showHomeAds onReceiveAdFailed splash 请求失败" + error);
                                DAULogger.LogDByDebug( "showHomeAds onReceiveAdFailed splashShow " + splashShow);
                                // A failure that arrives after the splash has already been shown
                                // is swallowed and not passed to the caller.
                                if (splashShow) {
                                    return;
                                }
                                ((Activity) ctx).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the UI thread because it removes views. If the
                                        // home interstitial is not ready, the caller gets a
                                        // failure with its own message instead of the splash
                                        // error.
                                        removeHotSplash(ctx);
                                        if(homeIntersManger != null && homeIntersManger.isHomeInterstitialReady("home")) {
                                            showHomeInterstitial("home");
                                        } else {
                                            listener.onReceiveAdFailed("无home插屏可展示");
                                        }
                                    }
                                });


                            }

                            @Override
                            public void onCloseAd() {
                                DAULogger.LogDByDebug("showHomeAds splash 点击关闭" );
                                listener.onCloseAd();
                            }

                            @Override
                            public void onClickAd() {
                                DAULogger.LogDByDebug("showHomeAds splash 点击跳转" );
                                listener.onClickAd();
                            }
                        };
                        // The container must exist before showSplash runs, because
                        // hotSplashRootView is passed as the ad's parent view.
                        addHosSplashContainer(ctx);
                        splashManger.showSplash(hotSplashRootView, adzConfig, ctx, listener1);
                    }
                } else {
                    DAULogger.LogDByDebug("服务器配热开屏、home插屏，home插屏优先");
                    // With home-interstitial priority, the splash is used only when the
                    // interstitial is not loaded. The caller's listener is passed through
                    // unwrapped, so a splash failure on this path has no further fallback.
                    boolean adLoaded2 = homeIntersManger.isHomeInterstitialReady("home");
                    if(!adLoaded2) {
                        splashManger = getAdsManager(adzConfig.adzUnionType);
                        if(splashManger != null) {
                            addHosSplashContainer(ctx);
                            splashManger.showSplash(hotSplashRootView, adzConfig, ctx, listener);
                        }
                    } else {
                        showHomeInterstitial("home");
                    }
                }

            } else { //服务器没有配置home插屏
                DAULogger.LogDByDebug("服务器配热开屏");
                splashManger = getAdsManager(adzConfig.adzUnionType);
                if(splashManger != null) {
                    addHosSplashContainer(ctx);
                    splashManger.showSplash(hotSplashRootView, adzConfig, ctx, listener);
                }
            }
        } else {
            if (homeIntersManger != null) {//如果服务器不配置热开屏 但是配置插屏则强制展示插屏
                DAULogger.LogDByDebug("服务器配home插屏" );
                // On this path the listener itself is not called by this method.
                showHomeInterstitial("home");
            } else  { //服务器既没有配置热开屏也没有配置插屏，回调失败
                DAULogger.LogDByDebug("服务器没有配置热splash ，也没有配home插屏" );
                if (listener != null) {
                    listener.onReceiveAdFailed("服务器没有配置热splash ，也没有配home插屏");
                }
            }

        }
    }
    /**
     * Written by the wrapper listener in showHomeAds and read in that wrapper's failure callback.
     */
    private boolean splashShow = false;
    /**
     * True whenever a hot splash config exists, whether or not a manager is registered for its
     * union type.
     */
    public boolean hasHotSplash() {
        DAUSplashConfig adzConfig = getSplashConfig(DAULocalConfig.ADS_TYPE_SPLASH,1);
        DAULogger.LogDByDebug("hasHotSplash splashConfig : " + adzConfig);
        return adzConfig != null;
    }
    /**
     * Unlike showHomeAds, this never considers the home interstitial, and it tells the listener
     * nothing when no config or manager is found.
     */
    public void showHotSplash(Context ctx,DAUSplashListener listener) {
        DAULogger.LogDByDebug("showHotSplash "  );
        DAUSplashConfig adzConfig = getSplashConfig(DAULocalConfig.ADS_TYPE_SPLASH,1);
        DAULogger.LogDByDebug("showHotSplash splashConfig : " + adzConfig);
        if(adzConfig != null){
            splashManger = getAdsManager(adzConfig.adzUnionType);
            if(splashManger != null) {
                addHosSplashContainer(ctx);
                splashManger.showSplash(hotSplashRootView, adzConfig, ctx, listener);
            }
        }
    }

    public void showHomeInterstitial(String location) {
        DAULogger.LogDByDebug("showHomeInterstitial location ： " + location );
        if(homeIntersManger != null) {
            homeIntersManger.showHomeInterstitial(location);
        }
    }

    /**
     * Reaches only the normal slot; the home and timed slots have their own show methods above and
     * below.
     */
    public void showInterstitial(String location) {
        DAULogger.LogDByDebug("showInterstitial location ： " + location );
        if(intersManger != null) {
            intersManger.showInterstitial(location);
        }
    }

    public void showFixInterstitial(String location) {
        DAULogger.LogDByDebug("showFixInterstitial location ： " + location );
        if(fixIntersManger != null) {
            fixIntersManger.showFixInterstitial(location);
        }
    }

    /**
     * Routes by location: "home" to the home slot, "time" to the timed slot, and any other string,
     * null included, to the normal slot. A slot whose manager is unset reports false.
     */
    public boolean isInterstitialReady(String location) {
        DAULogger.LogDByDebug("isInterstitialReady location ： " + location );
        if(TextUtils.equals("home",location)) {
            if (homeIntersManger != null) {
                return homeIntersManger.isHomeInterstitialReady(location);
            }
            return false;
        } else if (TextUtils.equals("time",location)){
            if (fixIntersManger != null) {
                return fixIntersManger.isFixInterstitialReady(location);
            }
            return false;
        } else {
            if (intersManger != null) {
                return intersManger.isInterstitialReady(location);
            }
            return false;
        }
    }


    public void showSplash(final ViewGroup container, final Context ctx, final DAUSplashListener listener) {
        showSplashDelay(container,ctx,listener);
    }
    /**
     * The cold splash uses hotsplash 0 and draws into the caller's container, not the hot splash
     * layout. A missing config is reported to the listener; a missing manager is not.
     */
    private void showSplashDelay(final ViewGroup container, final Context ctx, final DAUSplashListener listener) {
        DAUSplashConfig adzConfig = getSplashConfig(DAULocalConfig.ADS_TYPE_SPLASH,0);
        DAULogger.LogDByDebug("showSplashDelay adzConfig : " + adzConfig);
        if(adzConfig != null){
            splashManger = getAdsManager(adzConfig.adzUnionType);
            if(splashManger != null) {
                splashManger.showSplash(container, adzConfig, ctx, listener);
            }
        } else {
            DAULogger.LogDByDebug("服务器没有配置 splash" );
            if (listener != null) {
                listener.onReceiveAdFailed("服务器没有配置 splash");
            }
        }

    }

    /**
     * Clears both kinds of splash: the last chosen splash manager removes its own views, then the
     * hot container and extra decor children are removed.
     */
    public void removeSplash(Context ctx) {
        if(splashManger != null) {
            splashManger.removeSplash(ctx);
        }
        removeHotSplash(ctx);
    }


//---------------------------------------video----------------------------------------------------------------------------------

    public void initVideo(Context ctx, DAUVideoListener listener){
        // The else branch also runs when a config exists but NumUtil's request cap refuses it, so
        // that log line covers both cases.
        DAUVideoConfig adzConfig = (DAUVideoConfig) getConfig(DAULocalConfig.ADS_TYPE_VIDEO);
        DAULogger.LogDByDebug("initVideo adzConfig : " + adzConfig);
        if(adzConfig != null && NumUtil.getInstance().canBaseConfigReqMaxNum(adzConfig)){
            videoManger = getAdsManager(adzConfig.adzUnionType);
            if(videoManger != null) {
                videoManger.initVideo(adzConfig,ctx,listener);
            }
        } else {
            DAULogger.LogDByDebug("服务器没有配置 video" );
        }
    }

    public void loadVideo(){
        if(videoManger != null) {
            videoManger.loadVideo();
        }
    }

    public void showVideo(){
        if(videoManger != null) {
            videoManger.showVideo();
        }
    }
    public void showVideo(String location){
        if(videoManger != null) {
            videoManger.showVideo(location);
        }
    }

    /**
     * Stays false until initVideo has chosen a manager.
     */
    public boolean isVideoReady(){
        boolean ready = false;
        if(videoManger != null) {
            ready = videoManger.isVideoReady();
        }
        return ready;
    }

    /**
     * 手动回传一条视频请求
     */
    public void setVideoRequest(){
        // This and each report call below reach only the manager chosen by initVideo and are
        // dropped before it is set.
        if(videoManger != null) {
            videoManger.reportVideoRequest();
        }
    }

    public void setVideoBack(){
        if(videoManger != null) {
            videoManger.reportVideoBack();
        }
    }

    public void setVideoClick(){
        if(videoManger != null) {
            videoManger.reportVideoClick();
        }
    }


    public void setVideoRequest(String location){
        if(videoManger != null) {
            videoManger.reportVideoRequest(location);
        }
    }

    public void setVideoBack(String location){
        if(videoManger != null) {
            videoManger.reportVideoBack(location);
        }
    }

    public void setVideoClick(String location){
        if(videoManger != null) {
            videoManger.reportVideoClick(location);
        }
    }
//---------------------------------------Native----------------------------------------------------------------------------------

    public void requestFeedNativeAds(String adzContainerId,Context ctx, DAUFeedNativeListener listener){
        // The failure callback covers both a missing config and a refusal by NumUtil's request
        // cap, and the listener is called without a null check. A config whose union type has no
        // registered manager gives no callback at all.
        DAUNativeConfig adzConfig = (DAUNativeConfig) getNativeConfig(DAULocalConfig.ADS_TYPE_NATIVE,adzContainerId);
        DAULogger.LogDByDebug("requestFeedNativeAds adzConfig : " + adzConfig);
        if(adzConfig != null && NumUtil.getInstance().canBaseConfigReqMaxNum(adzConfig)){
            nativeManger = getAdsManager(adzConfig.adzUnionType);
            if(nativeManger != null) {
                nativeManger.requestFeedNativeAds(adzConfig,ctx,listener);
            }
        } else {
            listener.onReceiveNativeAdFailed("服务器没有配置 : " +adzContainerId);
            DAULogger.LogDByDebug("服务器没有配置 : " +adzContainerId);
        }
    }

    /**
     * Acts on the manager from the last requestFeedNativeAds call; requestNativeAds never changes
     * it.
     */
    public void loadFeedNative(){
        if(nativeManger != null) {
            nativeManger.loadFeedNative();
        }
    }

    public void showFeedNative(int adzCount){
        if(nativeManger != null) {
            nativeManger.showFeedNative(adzCount);
        }
    }

    public boolean isFeedNativeReady(){
        boolean isReady = false;
        if(nativeManger != null) {
            isReady = nativeManger.isFeedNativeReady();
        }
        return isReady;
    }

    public void removeFeedNative(){
        if(nativeManger != null) {
           nativeManger.removeFeedNativeAds();
        }
    }

    public void setFeedNativeVisible(int visible) {
        if(nativeManger != null) {
            nativeManger.setFeedNativeVisible(visible);
        }
    }

    public void requestNativeAds(String adzContainerId, int count, Context ctx, DAUNativeListener listener){
        DAUNativeConfig adzConfig = (DAUNativeConfig) getNativeConfig(DAULocalConfig.ADS_TYPE_NATIVE,adzContainerId);
        DAULogger.LogDByDebug("requestNativeAds adzConfig : " + adzConfig);
        if(adzConfig != null && NumUtil.getInstance().canBaseConfigReqMaxNum(adzConfig)){
            // A local variable is used, so this one-off request leaves nativeManger, and with it
            // the feed-native calls, unchanged.
            DAUAdsManagerBase adsManager = getAdsManager(adzConfig.adzUnionType);
            if(adsManager != null) {
                adsManager.requestNativeAds(adzConfig,count,ctx,listener);
            }
        } else {
            listener.onReceiveNativeAdFailed("服务器没有配置 : " +adzContainerId);
            DAULogger.LogDByDebug("服务器没有配置 : " +adzContainerId);
        }
    }
//----------------------------------------------------------------------------------------------------------------------------

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every registered manager receives every result, not only the one whose screen produced
        // it.
        for (DAUAdsManagerBase value : mManagerMap.values()) {
            value.onActivityResult(requestCode, resultCode,data);
        }
    }

    /**
     * These checks and the close notifications below delegate to AdsUtil without involving any
     * manager.
     */
    public boolean canShowSplash(String from) {
        return AdsUtil.getInstance().canShowSplash(from);
    }
    public boolean canShowBanner() {
        return AdsUtil.getInstance().canShowBanner();
    }
    public boolean canShowIntertitial(Context ctx, String location) {
        return AdsUtil.getInstance().canShowIntertitial(ctx, location);
    }
    public boolean canShowNative(Context ctx) {
        return AdsUtil.getInstance().canShowNative(ctx);
    }

    public void setIntersClose(String location) {
        AdsUtil.getInstance().setIntersClose( location);
    }
    public void setVideoClose() {
        AdsUtil.getInstance().setVideoClose();
    }
    public void setNativeClose() {
        AdsUtil.getInstance().setNativeClose();
    }


    public boolean canShowVideo(Context ctx) {
        return AdsUtil.getInstance().canShowVideo(ctx);
    }

    /**
     * Returns true whenever the online parameter fix_show_inters parses to a nonzero int, or
     * AppLocation is 1, which forces the value to 45. For example, with the parameter missing and
     * AppLocation 0 the value is 0, so the result is false and the timed slot is not set up.
     */
    public boolean isFixShowInters(Context ctx) {
        long mFixShowInters = TypeUtil.ObjectToIntDef( BaseActivityHelper.getOnlineConfigParams("fix_show_inters" ),0) ;
        boolean isRightNow = ConstantReader.getAdsContantValueInt("AppLocation", 0) == 1;
        if (isRightNow) {
            mFixShowInters = 45; //立即开启
        }
        DAULogger.LogDByDebug("DAUAdzManager  mFixShowInters : " + mFixShowInters);
        if (mFixShowInters == 0) { // 没有生效
            return false;
        } else {
            long timeStamp = getInstance().getTimeInterSpaceTime( ctx,"time");
            if (timeStamp < 15) {
                timeStamp = 45;
            }
            DAULogger.LogDByDebug("DAUAdzManager  isFixShowInters mFixShowInters : "+timeStamp);
            return  true;
        }
    }

    /**
     * Delegates to AdsUtil; isFixShowInters calls it with location "time", the timed
     * interstitial's location.
     */
    public int getTimeInterSpaceTime(Context mActivity,String location) {
        return  AdsUtil.getInstance().getTimeInterSpaceTime(mActivity,location);
    }
}
