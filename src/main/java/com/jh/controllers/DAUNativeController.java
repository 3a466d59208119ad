/*
 * Native (feed) ad controller on the DAUWaterFallController base. requestAds passes the wanted ad
 * count to the base request round, and adapters built by reflection report back here. Lists of
 * loaded ads go straight to the client's DAUNativeListener. The adapter that last reported a shown
 * ad is kept so that resume and pause reach it.
 */
package com.jh.controllers;

import android.content.Context;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DAUNativeAdapter;
import com.jh.adapters.DAUNativeAdsInfo;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.listenser.DAUNativeCoreListener;
import com.jh.listenser.DAUNativeListener;
import com.jh.sdk.DAUAdzManager;
import com.weltaria.common.utils.CommonUtil;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * 信息流控制类
 */
public class DAUNativeController extends DAUWaterFallController implements DAUNativeCoreListener {
    DAUNativeListener callbackListener;
    Context ctx;

    DAUNativeAdapter mShowDAUNativeAdapter;

    public DAUNativeController(DAUNativeConfig config, Context ctx, DAUNativeListener callbackListener){
        this.config = config;
        this.ctx = ctx;
        this.callbackListener = callbackListener;
        // Adapter classes are looked up under the fixed key "native".
        adapters = DAUAdzManager.getInstance().getAdapterClass().get("native");
        super.init(ctx);
    }

    /**
     * 请求广告
     * @param adNum 请求的广告数
     */
    public void requestAds(int adNum){
        startRequestAd(adNum);
    }

    /**
     * 开始请求广告
     */
    @Override
    public void startRequestAd(int adNum){
        super.startRequestAd(adNum);
    }



    @Override
    protected DAUAdsAdapter newDAUAdsdapter(Class<?> adapterClass, DAUAdPlatDistribConfig c) {
        try {
            // Requires a public constructor with exactly this signature. On any reflection or cast
            // failure the error is printed and null is returned.
            Constructor constructor = adapterClass.getConstructor(new Class[]{Context.class, DAUNativeConfig.class, DAUAdPlatDistribConfig.class, DAUNativeCoreListener.class});
            return (DAUNativeAdapter) constructor.newInstance(new Object[]{ctx, config, c, this});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onReceiveNativeAdSuccess(DAUNativeAdapter adapter, List<DAUNativeAdsInfo> listAds) {
        // The list is handed over as received, with no check of its size against adNum.
        callbackListener.onReceiveNativeAdSuccess(listAds);
    }

    /**
     * Per-adapter failures stay silent here; the client hears of a failure only through
     * notifyReceiveAdFailed.
     */
    @Override
    public void onReceiveNativeAdFailed(DAUNativeAdapter adapter, String msg) {

    }

    @Override
    public void notifyReceiveAdFailed(String msg) {
        callbackListener.onReceiveNativeAdFailed(msg);
    }

    public void resume(){
        // Only the most recently shown adapter receives lifecycle calls, and before any show this
        // does nothing.
        if(mShowDAUNativeAdapter != null){
            mShowDAUNativeAdapter.onResume();
        }
    }

    public void pause(){
        if(mShowDAUNativeAdapter != null){
            mShowDAUNativeAdapter.onPause();
        }
    }

    public void close(){
    }

    @Override
    public void onShowNativeAd(DAUNativeAdapter adapter) {
        // A later show replaces the stored adapter, so the earlier one no longer gets resume or
        // pause.
        mShowDAUNativeAdapter = adapter;
    }

    @Override
    public void onClickNativeAd(DAUNativeAdapter adapter) {
        // Any native ad click blocks interstitial display through CommonUtil; nothing in this file
        // sets it back.
        CommonUtil.setAllowShowInter(false);
    }
}
