/*
 * Splash ad facade over the DbtAdSdkManager singleton, keeping no state. The three-argument
 * constructor sets the ad up, destroy takes the activity being torn down, and the two lifecycle
 * methods forward resume and pause to the manager.
 */
package com.valdarix.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.valdarix.ad.listener.DbtSplashListener;
import com.valdarix.ad.manager.DbtAdSdkManager;

//DbtSplashAd 开屏广告类
public class DbtSplashAd {

    public DbtSplashAd(){}

    //设置开屏广告listener，初始化adContain
    public DbtSplashAd(Context context, ViewGroup adContain, DbtSplashListener splashListener){
        // The listener is handed over before initSplash runs with the container.
        DbtAdSdkManager.getInstance().setSplashListener(splashListener);
        DbtAdSdkManager.getInstance().initSplash(context, adContain);

    }
    //销毁广告
    public void destroy(Activity activity){
        DbtAdSdkManager.getInstance().onDestroySplash(activity);
    }
    //生命周期管理
    public void StarActResume(){
        DbtAdSdkManager.getInstance().StarActResume();
    }
    //生命周期管理
    public void StarActPause(){
        DbtAdSdkManager.getInstance().StarActPause();
    }

}
