/*
 * Fixed implementation that registers one manager, DAUAdsManagerDBT, and one DBTApi adapter class
 * for each ad kind. Both maps are built fresh on every call and logged through DAULogger before
 * being returned.
 */
package com.valdarix.ad.manager;

import com.jh.adapters.DBTApiApp;
import com.jh.adapters.DBTApiBannerAdapter;
import com.jh.adapters.DBTApiInterstitialAdapter;
import com.jh.adapters.DBTApiNativeAdapter;
import com.jh.adapters.DBTApiSplashAdapter;
import com.jh.adapters.DBTApiVideoAdapter;
import com.jh.manager.DAUAdsManagerBase;
import com.jh.manager.DAUAdsManagerDBT;
import com.jh.utils.DAULogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 管理类加载
 */

public class AdsClassLoaderManagerTest implements AdsClassLoaderManager {

    @Override
    public HashMap<String, DAUAdsManagerBase> getManagerClass() {
        HashMap<String, DAUAdsManagerBase> managerBaseHashMap = new HashMap<String, DAUAdsManagerBase>();
        // If getInstance throws, the exception is swallowed, and an empty map is logged and
        // returned instead.
        try {
            managerBaseHashMap.put("DAUAdsManagerDBT", DAUAdsManagerDBT.getInstance());
        } catch (Exception e) {

        }
        DAULogger.LogDByDebug("DAUAdsManagerLoader  mManagerMap : " + managerBaseHashMap);
        return managerBaseHashMap;
    }

    @Override
    public HashMap<String, List<Class<?>>> getAdapterClass() {
        HashMap<String, List<Class<?>>> mAdapterMap = new HashMap<String, List<Class<?>>>();

        List<Class<?>> app = new ArrayList<Class<?>>();
        List<Class<?>> banner = new ArrayList<Class<?>>();
        List<Class<?>> inters = new ArrayList<>();

        List<Class<?>> splash = new ArrayList<Class<?>>();
        List<Class<?>> video = new ArrayList<Class<?>>();
        List<Class<?>> nativeAds = new ArrayList<Class<?>>();

        // If anything in this block throws, the lists filled before that point keep their class
        // and the rest stay empty; the exception is dropped.
        try {
            app.add(DBTApiApp.class);
            banner.add(DBTApiBannerAdapter.class);
            inters.add(DBTApiInterstitialAdapter.class);

            splash.add(DBTApiSplashAdapter.class);
            video.add(DBTApiVideoAdapter.class);
            nativeAds.add(DBTApiNativeAdapter.class);

        } catch (Exception e) {
        }

        // All six keys, app, banner, inters, splash, video and native, are put whether or not
        // their lists were filled, so callers find every key.
        mAdapterMap.put("app", app);
        mAdapterMap.put("banner", banner);
        mAdapterMap.put("inters", inters);

        mAdapterMap.put("splash", splash);
        mAdapterMap.put("video", video);
        mAdapterMap.put("native", nativeAds);
        DAULogger.LogDByDebug("DAUAdsManagerLoader  mAdapterMap : " + mAdapterMap);
        return mAdapterMap;
    }


}
