/*
 * Gives the Unity banner and interstitial adapters one shared place to check and start Unity Ads
 * SDK initialization. getInstance creates the single instance on first use. initialize rejects a
 * missing or finishing activity, empty ids, an unsupported device and Android older than N. It
 * returns true at once when the SDK is already initialized, and otherwise starts initialization
 * and returns true without waiting; completion and failure are only logged. getJhType reads the
 * union type of an ad zone from DAUAdzManager's config.
 */
package com.jh.adapters;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;
import com.weltaria.common.UserAppHelper;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared Unity Ads initialization used by the Unity adapters.
 */
public class UnitySingleton {

    private static final String TAG = UnitySingleton.class.getSimpleName() + " ";
    private static boolean isAddListener = false;
    private static UnitySingleton instance = null;
    private Map<String, UnityListener> listenerMap = new HashMap<>();

    /**
     * Private constructor
     */
    private UnitySingleton() {
    }

    /**
     * Returns the UnitySingleton singleton instance.
     * @return the UnitySingleton instance
     */
    public static UnitySingleton getInstance() {
        // The instance is created on the first call and the same one is returned afterwards.
        if (instance == null) {
            instance = new UnitySingleton();
        }
        return instance;
    }

    /**
     * Initialize Unity Ads using the Unity game ID.
     * @param gameId the Unity game ID associated with this app
     */
    public boolean initialize(final Activity aActivity, final String gameId, final String placementId) {
        // An empty game id is rejected here before anything is logged; the check below then
        // repeats it through isValidIds with a log message.
        if (TextUtils.isEmpty(gameId)) {
            return false;
        }
        if (aActivity == null || aActivity.isFinishing() || !isValidIds(gameId, placementId)
                || !UnityAds.isSupported() ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            log("初始化失败");
            return false;
        }
        if (UnityAds.isInitialized()) {
            log("初始化成功");
            return true;
        }
        // Initialization runs in the background, and true is returned before it finishes, so
        // callers go on to load ads straight away.
        UnityAds.initialize(aActivity, gameId,
                new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        log("onInitializationComplete" +  gameId);
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                        log("onInitializationFailed" +  error + " - " + message);
                    }
                });
        log("initialize placementId :" + placementId);
        log("initialize gameId :" + gameId);
        return true;
    }

    private static boolean isValidIds(String appId, String placementId) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            // Builds the log message from whichever ids are empty: both empty gives "Game ID and
            // Placement ID cannot be empty.", only the placement gives "Placement ID cannot be
            // empty."
            String errorMsg = "";
            if (TextUtils.isEmpty(appId)) {
                errorMsg = TextUtils.isEmpty(placementId)
                        ? "Game ID and Placement ID" : "Game ID";
            } else {
                errorMsg = "Placement ID";
            }

            errorMsg += " cannot be empty.";
            UserAppHelper.LogD(errorMsg);
            return false;
        }

        UserAppHelper.LogD("Unity isValidIds:" + placementId);
        return true;
    }

    public int getJhType(int adzType) {
        // Gets the config for the given ad zone type and returns its adzUnionType.
        return DAUAdzManager.getInstance().getConfig(adzType).adzUnionType;
    }

    /**
     * Callbacks for Unity placement events.
     */
    interface UnityListener {
        void onUnityAdsReady(String placementId);
        void onUnityAdsStart(String placementId);
        void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState);
        void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message);
        void onUnityAdsClick(String placementId);
        void onUnityAdsPlacementStateChanged(String placementId,UnityAds.PlacementState oldState,UnityAds.PlacementState newState);
        void onUnityAdsPlayed();
    }

    private void log(String value){
        DAULogger.LogDByDebug(TAG + value);
    }
}
