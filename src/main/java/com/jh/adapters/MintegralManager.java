/*
 * Holds Mintegral SDK start-up for the whole process. initSDK starts MBridgeSDK.init only when no
 * init is running; a call that arrives during one only queues its listener. On success the static
 * init flag is set, each queued non-null listener gets onInitSucceed, and the queue is cleared. On
 * failure both flags reset so a later call can try again, and queued listeners are not called.
 */
package com.jh.adapters;

import android.content.Context;

import com.jh.utils.DAULogger;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MintegralManager {
    private static final String TAG = "MintegralManager";

    private static MintegralManager instance;
    private volatile boolean isRequesting = false;
    private static boolean init = false;
    private List<onInitListener> listenerList = new ArrayList<>();

    private MintegralManager() {
    }

    /**
     * Creates the single instance lazily on first use, inside a class-level lock.
     */
    public static MintegralManager getInstance(){
        if (instance == null){
            synchronized (MintegralManager.class){
                if (instance == null){
                    instance = new MintegralManager();
                }
            }
        }
        return instance;
    }

    public void initSDK(Context context, String appId, String apikey) {
        initSDK(context, appId, apikey, null);
    }

    public void initSDK(Context context, String appId, String apikey, onInitListener listener) {
        log("开始初始化 MTG版本：MAL_16.0.11");
        // While an init is running, a new call only adds its listener, so banner and interstitial
        // requests made together both load after one init.
        if (!isRequesting) {
            isRequesting = true;
            if (listener != null){
                listenerList.add(listener);
            }
            DAULogger.LogDByDebug(TAG + " initSDK appid : " + appId);
            DAULogger.LogDByDebug(TAG + " initSDK appkey : " + apikey);
            MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
            Map<String, String> map = sdk.getMBConfigurationMap(appId, apikey);
            sdk.init(map, context, new SDKInitStatusListener() {
                @Override
                public void onInitSuccess() {
                    DAULogger.LogDByDebug(TAG + " onInitSuccess");
                    init = true;
                    log("初始化成功");
                    isRequesting = false;
                    for (onInitListener listener1 : listenerList){
                        if (listener1 != null){
                            listener1.onInitSucceed();
                        }
                    }
                    listenerList.clear();
                }

                @Override
                public void onInitFail(String s) {
                    DAULogger.LogDByDebug(TAG + " onInitFail error: " + s);
                    init = false;
                    isRequesting = false;
                }
            });
        }else {
            if (listener != null){
                listenerList.add(listener);
            }
        }
    }

    /**
     * Reflects the last init result: true after onInitSuccess and false after onInitFail.
     */
    public boolean isInit(){
        return init;
    }

    private static void log(String s) {
        DAULogger.LogDByDebug(TAG + s);
    }


    /**
     * Package-private, so only adapters in this package can pass a listener to initSDK.
     */
    interface onInitListener{
        void onInitSucceed();
    }
}
