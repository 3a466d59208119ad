/*
 * Starts Audience Network initialization once per process and lets adapters wait for its result.
 * getInstance builds the singleton on first use, and the constructor starts initialization at
 * once. init becomes true right away when the SDK is already initialized, or later when the async
 * result succeeds. setInitBack either calls the listener at once or stores it for the init
 * listener to call.
 */
package com.jh.adapters;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.jh.utils.DAULogger;

public class FacebookAdsManager {

    private static FacebookAdsManager instance;
    private InitSdkListener mInitSdkListener;
    /**
     * True only after a successful init; a failed result leaves it false.
     */
    private boolean init = false;
    private static final boolean DEBUG = false;

    public boolean isInit(){
        return init;
    }

    private FacebookAdsManager(Context ctx){
        init(ctx);
    }

    private void init(Context ctx){
        if (!AudienceNetworkAds.isInitialized(ctx)) {
            log("开始初始化");
            AudienceNetworkAds
                    .buildInitSettings(ctx)
                    .withInitListener(new AudienceNetworkAds.InitListener() {
                        @Override
                        public void onInitialized(AudienceNetworkAds.InitResult result) {
                            log(result.getMessage());
                            init = result.isSuccess();
                            if(mInitSdkListener != null){
                                mInitSdkListener.callBack(init);
                            }
                        }
                    })
                    .initialize();
        } else {
            init = true;
            if(mInitSdkListener != null){
                mInitSdkListener.callBack(init);
            }
        }
    }

    /**
     * The context passed on the first call is the one used for initialization; contexts passed
     * later are ignored.
     */
    public static FacebookAdsManager getInstance(Context ctx){
        if(instance == null){
            instance = new FacebookAdsManager(ctx);
        }
        return instance;
    }

    public void setInitBack(InitSdkListener back){
        // A listener set before init succeeds is stored and replaces any earlier one, so only the
        // most recent pending caller is told when init finishes.
        if(init){
            back.callBack(true);
        }else{
            mInitSdkListener = back;
        }
    }

    private void log(String msg){
        DAULogger.LogDByDebug("FacebookAdsManager "+ msg);
    }

    public interface InitSdkListener{
        void callBack(boolean isSuccess);
    }
}
