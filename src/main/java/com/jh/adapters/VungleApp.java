/*
 * Lazily created singleton that initializes the Vungle SDK once and passes the outcome to adapters
 * waiting on it. initSDK answers at once when the SDK already reports initialized, and starts
 * Vungle.init when no init is in flight. Otherwise it queues the listener. The isRequesting flag
 * and listenerList are the state shared between those calls and the init callback. On success
 * every queued listener is told and the list is cleared; on an error callback or an exception
 * thrown by init only the flag is reset.
 */
package com.jh.adapters;

import android.app.Application;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.utils.DAULogger;
import com.weltaria.common.UserAppHelper;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.ArrayList;
import java.util.List;

public class VungleApp extends DAUAdsApp {

    private static final String TAG = "VungleApp ";
    private static VungleApp instance;
    private boolean isRequesting = false;
    private List<DAUAdsApp.onInitListener> listenerList = new ArrayList<>();

    /**
     * Double-checked creation under the class lock, so concurrent first callers end up with one
     * instance.
     */
    public static VungleApp getInstance() {
        if (instance == null) {
            synchronized (VungleApp.class) {
                if (instance == null) {
                    instance = new VungleApp();
                }
            }
        }
        return instance;
    }

    @Override
    public void initAppPlatID(Application application, DAUAdPlatDistribConfig adPlat) {
        // Only the Vungle platform ID is handled; the app ID is the part of adIdVals before the
        // first comma, and init starts with no listener.
        if (adPlat.platId == VungleVideoAdapter.ADPLAT_ID) {
            String appID = adPlat.adIdVals.split(",")[0];
            VungleApp.getInstance().initSDK(appID, null);
        }
    }

    /**
     * vungle 初始化
     *
     */
    public void initSDK(String appId, onInitListener listener) {
        if (!Vungle.isInitialized()) {
            log("initSDK isRequesting ： " + isRequesting);
            // The flag stops a second caller from starting another init while one is pending; that
            // caller's listener is queued in the else branch instead.
            if (!isRequesting) {
                isRequesting = true;
                if (listener != null){
                    listenerList.add(listener);
                }
                try{
                    Vungle.init(appId, UserAppHelper.curApp().getApplicationContext(), new InitCallback() {
                        @Override
                        public void onSuccess() {
                            log(" SDK 初始化成功");
                            isRequesting = false;
                            for(onInitListener listener :listenerList){
                                if (listener != null){
                                    listener.onInitSucceed();
                                }
                            }
                            // Cleared so a later init round does not notify these listeners a
                            // second time.
                            listenerList.clear();
                        }

                        @Override
                        public void onError(VungleException throwable) {
                            log("onError :" + throwable.getLocalizedMessage());
                            // Resetting the flag lets the next initSDK call start init again.
                            isRequesting = false;
                        }

                        @Override
                        public void onAutoCacheAdAvailable(String placementId) {
                            log("onAutoCacheAdAvailable:" + placementId);
                        }
                    });
                } catch (Exception e){
                    log(e.getLocalizedMessage());
                    isRequesting = false;
                }
            } else {
                if (listener != null){
                    listenerList.add(listener);
                }
            }
        } else {
            if (listener != null){
                listener.onInitSucceed();
            }
        }
    }

    private static void log(String msg) {
        DAULogger.LogDByDebug(TAG + msg);
    }
}
