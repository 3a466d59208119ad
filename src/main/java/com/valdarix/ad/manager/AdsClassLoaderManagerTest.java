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
        // If getInstance throws, the exception is swallowed and an empty map is returned and
        // logged.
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

        List<Class<?>> WeatherAppServiceList = new ArrayList<Class<?>>();
        List<Class<?>> DbtAdSdkManagerBanner = new ArrayList<Class<?>>();
        List<Class<?>> DbtAdSdkManagerInters = new ArrayList<>();

        List<Class<?>> DbtAdSdkManagerSplash = new ArrayList<Class<?>>();
        List<Class<?>> DbtAdSdkManagerVideo = new ArrayList<Class<?>>();
        List<Class<?>> DbtAdSdkManagerNative = new ArrayList<Class<?>>();

        try {
            // Each list holds one adapter class. If one add throws, the lists after it stay empty,
            // yet all six keys are still put.
            WeatherAppServiceList.add(DBTApiApp.class);
            DbtAdSdkManagerBanner.add(DBTApiBannerAdapter.class);
            DbtAdSdkManagerInters.add(DBTApiInterstitialAdapter.class);

            DbtAdSdkManagerSplash.add(DBTApiSplashAdapter.class);
            DbtAdSdkManagerVideo.add(DBTApiVideoAdapter.class);
            DbtAdSdkManagerNative.add(DBTApiNativeAdapter.class);

        } catch (Exception e) {
        }

        // "app", "banner", "inters", "splash", "video" and "native" are the lookup keys, and all
        // six are always present.
        mAdapterMap.put("app", WeatherAppServiceList);
        mAdapterMap.put("banner", DbtAdSdkManagerBanner);
        mAdapterMap.put("inters", DbtAdSdkManagerInters);

        mAdapterMap.put("splash", DbtAdSdkManagerSplash);
        mAdapterMap.put("video", DbtAdSdkManagerVideo);
        mAdapterMap.put("native", DbtAdSdkManagerNative);
        DAULogger.LogDByDebug("DAUAdsManagerLoader  mAdapterMap : " + mAdapterMap);
        return mAdapterMap;
    }


}
