/*
 * Abstract contract for an ad manager that covers splash, banner, video, interstitial, home and
 * fixed interstitial, and native and feed native ads. Each format is set up with a config, a
 * context and a listener, then loaded, checked for readiness and shown, and its listener receives
 * the results. A subclass must supply every abstract method. Optional ones, such as the fixed
 * interstitial, scene-keyed video and report calls, do nothing or report not ready by default. The
 * methods at the end receive application and activity lifecycle events.
 */
package com.jh.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.jh.config.DAUAdzBaseConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUBannerListener;
import com.jh.listenser.DAUFeedNativeListener;
import com.jh.listenser.DAUInterstitialListener;
import com.jh.listenser.DAUNativeListener;
import com.jh.listenser.DAUSplashListener;
import com.jh.listenser.DAUVideoListener;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;

import java.util.Map;

public abstract class DAUAdsManagerBase {

    /**
     * Static, so a subclass cannot override it, only hide it with its own static method; called on
     * this class it always returns null.
     */
    public static DAUAdsManagerBase getInstance() {
        return null;
    }

    // 获取横幅广告高度
    public int getBannerHeight(){
        // The default height is 50 dp converted to pixels for the current app; a subclass may
        // override it.
        return CommonUtil.dip2px(UserApp.curApp(),50);
    }

    // 初始化应用
    public abstract void initApplication(Application application);

    // 初始化广告
    public void initAds(Context context){}


    // 初始化横幅广告
    public abstract void initBanner(DAUBannerConfig config, Context context, DAUBannerListener listener);

    // 初始化视频广告
    public abstract void initVideo(DAUVideoConfig config, Context context, DAUVideoListener listener);

    // 初始化插屏广告
    public abstract void initInterstitial(DAUInterstitialConfig config, Context context, DAUInterstitialListener listener);

    // 初始化主页插屏广告
    public abstract void initHomeInterstitial(DAUInterstitialConfig config, Context context, DAUInterstitialListener listener);

    // 初始化固定插屏广告
    public void initFixInterstitial(DAUInterstitialConfig config, Context context, DAUInterstitialListener listener){}

    // 显示开屏广告
    public abstract void showSplash(ViewGroup viewGroup, DAUSplashConfig config, Context context, DAUSplashListener listener);

    // 显示横幅广告
    public abstract void showBanner(int pos);

    // 显示横幅广告
    public abstract void showBanner(int pos, boolean isCenter);

    // 显示横幅广告
    public void showBanner(int pos, boolean isCenter, int hv) {}

    // 隐藏横幅广告
    public abstract void hiddenBanner();

    // 显示视频广告
    public abstract void showVideo();

    /**
     * Scene-keyed overload of showVideo; it has no effect unless a subclass overrides it.
     */
    public void showVideo(String scenekey){}

    // 显示插屏广告
    public abstract void showInterstitial(String scenekey);

    // 显示主页插屏广告
    public abstract void showHomeInterstitial(String scenekey);

    // 显示固定插屏广告
    public void showFixInterstitial(String scenekey){   }

    // 申请视频广告
    public abstract void loadVideo();

    /**
     * Optional load call that has no effect unless a subclass overrides it.
     */
    public void loadVideoInters(){}

    // 申请插屏广告
    public abstract void loadInterstitial();

    // 申请主页插屏广告
    public abstract void loadHomeInterstitial();

    // 申请固定插屏广告
    public void loadFixInterstitial(){}

    // 上报视频点击
    public void reportVideoClick(String scenekey) {}

    /**
     * Each report method, with or without a scene key, is empty here, so calls are ignored unless
     * a subclass overrides them.
     */
    public void reportVideoClick() {}

    // 上报视频请求
    public void reportVideoRequest(String scenekey){}

    public void reportVideoRequest(){}

    // 上报视频返回
    public void reportVideoBack(String scenekey){}

    public void reportVideoBack(){}

    // 视频广告是否准备好
    public abstract boolean isVideoReady();

    // 插屏广告是否准备好
    public abstract boolean isInterstitialReady(String scenekey);

    // 主页插屏广告是否准备好
    public abstract boolean isHomeInterstitialReady(String scenekey);

    // 固定插屏广告是否准备好
    public boolean isFixInterstitialReady(String scenekey){
        // Without an override, the fixed interstitial always reports not ready.
        return false;
    }

    // 申请原生广告
    public abstract void requestNativeAds(DAUNativeConfig config, int count, Context context, DAUNativeListener listener);

    // 申请信息流广告
    public abstract void requestFeedNativeAds(DAUNativeConfig config, Context context, DAUFeedNativeListener listener);

    // 加载信息流广告
    public abstract void loadFeedNative();

    // 显示信息流广告
    public abstract void showFeedNative(int adPos);

    /**
     * Takes visibility as an int, the same type the feed native listeners receive in
     * onNativeAdVisible.
     */
    public abstract void setFeedNativeVisible(int visible);

    // 动态重设配置
    public void reSetConfig(Map<String, DAUAdzBaseConfig> adsConfigMap) {}

    // 获取信息流广告状态
    public abstract boolean isFeedNativeReady();

    public abstract void removeFeedNativeAds();

    // application 实现
    public abstract void onConfigurationChanged(Context applicationContext, Configuration newConfig);

    // activity 实现
    public abstract void stop(Context context);
    public abstract void pause(Context context);
    public abstract void resume(Context context);
    public abstract boolean onBackPressed();
    public abstract void removeSplash(Context context);
    /**
     * Optional hook for activity results; it is ignored unless a subclass overrides it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Optional resume and pause hooks; they are empty by default, so calling them on a manager
     * that does not override them has no effect.
     */
    public void StarActResume(){

    }
    public void StarActPause(){

    }

    /**
     * Optional hook to start ad requests for a context; it is empty by default.
     */
    public void startRquestAds(Context context){

    }

    /**
     * Optional teardown hook; it does nothing unless a subclass overrides it.
     */
    public void onDestroy(){

    }

}
