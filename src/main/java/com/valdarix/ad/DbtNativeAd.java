/*
 * Native feed ad facade that forwards each call to the DbtAdSdkManager singleton and holds no
 * state.
 */
package com.valdarix.ad;

import android.content.Context;

import com.valdarix.ad.listener.DbtNativeListener;
import com.valdarix.ad.manager.DbtAdSdkManager;

// 原生广告类
public class DbtNativeAd {

    public DbtNativeAd(){}

    //设置原生广告listener
    public DbtNativeAd(DbtNativeListener nativeListener){
        DbtAdSdkManager.getInstance().setNativeListener(nativeListener);
    }

    //展示原生广告
    public void showNative(Context activity){
        // Without a gravity argument, 0 is passed as the gravity to showFeedNative.
        showNative(activity,0);
    }

    public void showNative(Context activity, int gravity){
        DbtAdSdkManager.getInstance().showFeedNative(activity, gravity);
    }

    //移除原生广告
    public void removeNative(){
        // Takes no context, unlike the show calls.
        DbtAdSdkManager.getInstance().removeFeedNativeAds();
    }

}
