/*
 * Instantiates the adapter app-initializer classes that DAUAdzManager lists under "app". Each one
 * runs its setup once, then once more per distinct platform id found in the zone configs. Resume
 * calls are later forwarded to all of them. Each listed class must be DAUAdsApp or extend it and
 * override the empty initApp, initAppPlatID and onResume hooks; the shared singleton only holds
 * the list.
 */
package com.jh.adapters;

import android.app.Application;
import android.content.Context;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DAUAdsApp {
	static DAUAdsApp instance;
	private List<DAUAdsApp> mDAUAdsAppList = new ArrayList<>();
	/**
	 * Lazily creates the shared instance with double-checked locking.
	 */
	public static DAUAdsApp getInstance() {

		if (instance == null) {
			synchronized (DAUAdsApp.class) {

				if (instance == null) {

					instance = new DAUAdsApp();
				}
			}
		}
		return instance;
	}


	public void initApplication(Application application){
		List<Class<?>> apps = DAUAdzManager.getInstance().getAdapterClass().get("app");

		DAULogger.LogDByDebug(TAG + " initAppComplete apps : " + apps);

		if (apps == null || apps.size() < 1) {
			return;
		}

		Class<?>[] classes = {};
		for (int i = 0; i < apps.size(); i++) {

			try {
				Class<?> class1 = apps.get(i);

				// Needs a public no-argument constructor. Any failure, including a class that is
				// not a DAUAdsApp, is caught and logged so that the remaining classes still
				// initialize.
				Constructor<?> constructor = class1.getConstructor(classes);
				DAUAdsApp adsApp = (DAUAdsApp) constructor.newInstance();
				adsApp.initApp(application);
				mDAUAdsAppList.add(adsApp);
				initApp(application, adsApp);
			} catch (Exception e) {
				DAULogger.LogDByDebug(TAG + " initAppComplete Exception e : " + e.getMessage());
			}

		}
	}

	private void initApp(Application application, DAUAdsApp adsApp) {
		Map<String, DAUAdzBaseConfig> adzConfigs = DAUAdzManager.getInstance().adzConfigs;

		if (adzConfigs== null){
			return;
		}

		List<Integer> platIds = new ArrayList<>();

		for(Map.Entry<String, DAUAdzBaseConfig> entry:adzConfigs.entrySet()) {
			DAUAdzBaseConfig adzBase = entry.getValue();
			if (adzBase==null){
				continue;
		}

			List<DAUAdPlatDistribConfig> platConfigs = adzBase.adPlatDistribConfigs;

			if (platConfigs== null || platConfigs.size() < 1){
				continue;
			}

			for (int i = 0; i< platConfigs.size(); i++){
				DAUAdPlatDistribConfig platConfig = platConfigs.get(i);

				// platIds is fresh on each call, so each app gets initAppPlatID once per distinct
				// platId, with the first config found for that id.
				if (!platIds.contains(platConfig.platId)){
					platIds.add(platConfig.platId);
					adsApp.initAppPlatID(application,platConfig);
				}
			}
		}
	}

	public void initApp(Application application) {

	}

	public void initAppPlatID(Application application, DAUAdPlatDistribConfig platConfig) {

	}

	public void resume(Context context) {

		if (mDAUAdsAppList ==null || mDAUAdsAppList.size() <= 0){
			return;
		}

		for (int i = 0; i<mDAUAdsAppList.size(); i++){
			mDAUAdsAppList.get(i).onResume(context);
		}
	}

	public void onResume(Context context) {

	}

	interface onInitListener {
		
		void onInitSucceed();
	}

	private static String TAG = "DAUAdsApp";


}
