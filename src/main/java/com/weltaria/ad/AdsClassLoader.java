package com.weltaria.ad;

import com.jh.adapters.ApplovinApp;
import com.jh.adapters.ApplovinBannerAdapter;
import com.jh.adapters.ApplovinInterstitialAdapter;
import com.jh.adapters.ApplovinVideoAdapter;
import com.jh.adapters.ChartBoostApp;
import com.jh.adapters.ChartBoostInterstitialAdapter;
import com.jh.adapters.ChartBoostVideoAdapter;
import com.jh.adapters.AdmobBannerAdapter;
import com.jh.adapters.AdmobInterstitialAdapter;
import com.jh.adapters.AdmobNativeAdapter;
import com.jh.adapters.AdmobNativeInterstitial5Adapter;
import com.jh.adapters.AdmobNativeInterstitial6Adapter;
import com.jh.adapters.AdmobNativeInterstitialAdapter;
import com.jh.adapters.AdmobNativeSplashAdapter;
import com.jh.adapters.AdmobSplashAdapter;
import com.jh.adapters.AdmobVideoAdapter;
import com.jh.adapters.DBTApiApp;
import com.jh.adapters.DBTApiBannerAdapter;
import com.jh.adapters.DBTApiInterstitialAdapter;
import com.jh.adapters.DBTApiNativeAdapter;
import com.jh.adapters.DBTApiSplashAdapter;
import com.jh.adapters.DBTApiVideoAdapter;
import com.jh.adapters.DBTApiVideoIntersAdapter;
import com.jh.adapters.FacebookBannerAdapter;
import com.jh.adapters.FacebookInterstitialAdapter;
import com.jh.adapters.InmobiBannerAdapter;
import com.jh.adapters.InmobiInterstitialAdapter;
import com.jh.adapters.InmobiNativeAdapter;
import com.jh.adapters.InmobiSplashAdapter;
import com.jh.adapters.InmobiVideoAdapter;
import com.jh.adapters.MytargetBannerAdapter;
import com.jh.adapters.MytargetInterstitialAdapter;
import com.jh.adapters.MytargetVideoAdapter;
import com.jh.adapters.UnityBannerAdapter;
import com.jh.adapters.UnityInterstitialAdapter;
import com.jh.adapters.UnityVideoAdapter;
import com.jh.adapters.VungleApp;
import com.jh.adapters.VungleInterstitialAdapter;
import com.jh.adapters.VungleVideoAdapter;
import com.jh.adapters.FyberVideoAdapter;
import com.jh.adapters.IronsourceInterstitialAdapter;
import com.jh.adapters.IronsourceVideoAdapter;
import com.jh.adapters.MintegralApp;
import com.jh.adapters.MintegralBannerAdapter;
import com.jh.adapters.MintegralInterstitialAdapter;
import com.jh.adapters.MintegralVideoAdapter;
import com.jh.adapters.MintegralVideoInterstitialAdapter;
import com.jh.adapters.TTAdNativeAdapter;
import com.jh.adapters.TTAdNativeInterstitial4Adapter;
import com.jh.adapters.TTAdNativeInterstitial5Adapter;
import com.jh.adapters.TTAdNativeInterstitial6Adapter;
import com.jh.adapters.TTAdNativeInterstitialAdapter;
import com.jh.adapters.TapjoyVideoInterstitialAdapter;
import com.jh.manager.DAUAdsManagerBase;
import com.jh.manager.DAUAdsManagerDBT;
import com.valdarix.ad.manager.AdsClassLoaderManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广告管理类与各类型渠道类的注册表（DbtAdSdkManager 按类名注册）。每个渠道在对应类型的列表中加入自己的类。
 */
public class AdsClassLoader implements AdsClassLoaderManager {

    /**
     * The key is the manager's simple class name, matching the by-name registration in the class
     * comment.
     */
    @Override
    public HashMap<String, DAUAdsManagerBase> getManagerClass() {
        HashMap<String, DAUAdsManagerBase> managers = new HashMap<>();
        managers.put("DAUAdsManagerDBT", DAUAdsManagerDBT.getInstance());
        return managers;
    }

    /**
     * Builds new lists on every call; the map always has exactly the six keys put below.
     */
    @Override
    public HashMap<String, List<Class<?>>> getAdapterClass() {
        List<Class<?>> app = new ArrayList<>();
        List<Class<?>> banner = new ArrayList<>();
        List<Class<?>> inters = new ArrayList<>();
        List<Class<?>> splash = new ArrayList<>();
        List<Class<?>> video = new ArrayList<>();
        List<Class<?>> nativeAds = new ArrayList<>();

        // AdMob
        banner.add(AdmobBannerAdapter.class);
        inters.add(AdmobInterstitialAdapter.class);
        // One network may register several classes for a type; each must be added on its own.
        inters.add(AdmobNativeInterstitialAdapter.class);
        inters.add(AdmobNativeInterstitial5Adapter.class);
        inters.add(AdmobNativeInterstitial6Adapter.class);
        splash.add(AdmobSplashAdapter.class);
        splash.add(AdmobNativeSplashAdapter.class);
        video.add(AdmobVideoAdapter.class);
        nativeAds.add(AdmobNativeAdapter.class);

        // 自有广告
        app.add(DBTApiApp.class);
        banner.add(DBTApiBannerAdapter.class);
        inters.add(DBTApiVideoIntersAdapter.class);
        inters.add(DBTApiInterstitialAdapter.class);
        splash.add(DBTApiSplashAdapter.class);
        video.add(DBTApiVideoAdapter.class);
        nativeAds.add(DBTApiNativeAdapter.class);

        // AppLovin, Unity Ads, Vungle, Chartboost, Audience Network, InMobi, myTarget
        app.add(ApplovinApp.class);
        // Of this group only AppLovin, Chartboost and Vungle add an app class.
        app.add(ChartBoostApp.class);
        app.add(VungleApp.class);
        banner.add(ApplovinBannerAdapter.class);
        banner.add(UnityBannerAdapter.class);
        banner.add(FacebookBannerAdapter.class);
        banner.add(InmobiBannerAdapter.class);
        banner.add(MytargetBannerAdapter.class);
        inters.add(ApplovinInterstitialAdapter.class);
        inters.add(UnityInterstitialAdapter.class);
        inters.add(VungleInterstitialAdapter.class);
        inters.add(ChartBoostInterstitialAdapter.class);
        inters.add(FacebookInterstitialAdapter.class);
        inters.add(InmobiInterstitialAdapter.class);
        inters.add(MytargetInterstitialAdapter.class);
        splash.add(InmobiSplashAdapter.class);
        video.add(ApplovinVideoAdapter.class);
        video.add(UnityVideoAdapter.class);
        video.add(VungleVideoAdapter.class);
        video.add(ChartBoostVideoAdapter.class);
        video.add(InmobiVideoAdapter.class);
        video.add(MytargetVideoAdapter.class);
        nativeAds.add(InmobiNativeAdapter.class);
        // Pangle、Mintegral、ironSource、Tapjoy、Fyber
        nativeAds.add(TTAdNativeAdapter.class);
        inters.add(TTAdNativeInterstitialAdapter.class);
        inters.add(TTAdNativeInterstitial4Adapter.class);
        inters.add(TTAdNativeInterstitial5Adapter.class);
        inters.add(TTAdNativeInterstitial6Adapter.class);
        // Mintegral is the only network in this group with an app class.
        app.add(MintegralApp.class);
        banner.add(MintegralBannerAdapter.class);
        inters.add(MintegralInterstitialAdapter.class);
        inters.add(MintegralVideoInterstitialAdapter.class);
        video.add(MintegralVideoAdapter.class);
        inters.add(IronsourceInterstitialAdapter.class);
        video.add(IronsourceVideoAdapter.class);
        inters.add(TapjoyVideoInterstitialAdapter.class);
        video.add(FyberVideoAdapter.class);

        HashMap<String, List<Class<?>>> adapters = new HashMap<>();
        // app is kept apart from the five ad-type lists.
        adapters.put("app", app);
        adapters.put("banner", banner);
        adapters.put("inters", inters);
        adapters.put("splash", splash);
        adapters.put("video", video);
        // The variable is nativeAds because native is a Java keyword; its key is still "native".
        adapters.put("native", nativeAds);
        return adapters;
    }
}
