package com.weltaria.ad;

import com.jh.adapters.ApplovinApp;
import com.jh.adapters.ApplovinBannerAdapter;
import com.jh.adapters.ApplovinInterstitialAdapter;
import com.jh.adapters.ApplovinVideoAdapter;
import com.jh.adapters.ChartBoostApp;
import com.jh.adapters.ChartBoostInterstitialAdapter;
import com.jh.adapters.ChartBoostVideoAdapter;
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

    @Override
    public HashMap<String, DAUAdsManagerBase> getManagerClass() {
        HashMap<String, DAUAdsManagerBase> managers = new HashMap<>();
        managers.put("DAUAdsManagerDBT", DAUAdsManagerDBT.getInstance());
        return managers;
    }

    @Override
    public HashMap<String, List<Class<?>>> getAdapterClass() {
        List<Class<?>> app = new ArrayList<>();
        List<Class<?>> banner = new ArrayList<>();
        List<Class<?>> inters = new ArrayList<>();
        List<Class<?>> splash = new ArrayList<>();
        List<Class<?>> video = new ArrayList<>();
        List<Class<?>> nativeAds = new ArrayList<>();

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

        HashMap<String, List<Class<?>>> adapters = new HashMap<>();
        adapters.put("app", app);
        adapters.put("banner", banner);
        adapters.put("inters", inters);
        adapters.put("splash", splash);
        adapters.put("video", video);
        adapters.put("native", nativeAds);
        return adapters;
    }
}
