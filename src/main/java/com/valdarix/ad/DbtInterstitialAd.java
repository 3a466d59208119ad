/*
 * Interstitial facade over the DbtAdSdkManager singleton, keeping no state. The readiness check
 * and the show call each take a scene name, and their one-argument forms fill in the scene "game",
 * so both calls refer to the same default scene.
 */
package com.valdarix.ad;

import android.content.Context;

import com.valdarix.ad.listener.DbtIntersListener;
import com.valdarix.ad.manager.DbtAdSdkManager;

// 插屏广告类
public class DbtInterstitialAd {

    public DbtInterstitialAd(){}

    //设置插屏广告listener
    public DbtInterstitialAd(DbtIntersListener intersListener){
        DbtAdSdkManager.getInstance().setIntersListener(intersListener);
    }

    //判断插屏广告加载情况
    public boolean isInterstitialReady() {
        return DbtAdSdkManager.getInstance().isInterstitialReady("game");
    }

    public boolean isInterstitialReady(String sceneName) {
        return DbtAdSdkManager.getInstance().isInterstitialReady(sceneName);
    }

    //展示插屏广告
    public void showInterstitalView(Context activity){
        showInterstitalView(activity,"game");
    }

    public void showInterstitalView(Context activity, String sceneName){
        DbtAdSdkManager.getInstance().showInterstitalView(activity, sceneName);
    }

    //销毁插屏广告
    public void destroy(){
        // Clears the listener by passing null to the manager; nothing else is released here.
        DbtAdSdkManager.getInstance().setIntersListener(null);
    }

}
