/*
 * Interstitial ad controller. The constructor looks up the interstitial adapter classes and labels
 * the placement. show() records a platform request, asks the DAUGroupController base to display a
 * loaded ad, and then starts a timeout that onShowAd cancels. Adapters are built by reflection
 * with this controller as their listener, so their load, show, click and close callbacks return
 * here and go on to the client's DAUInterstitialListener. After a close, adapters are requested
 * again. Orientation is recorded at show time and on config change so the two can be compared.
 */
package com.jh.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DAUInterstitialAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.listenser.DAUInterstitialListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;
import com.weltaria.common.BaseActivityHelper;

import java.lang.reflect.Constructor;

/**
 * 插屏控制类
 */
public class DAUInterstitialController extends DAUGroupController implements DAUInterstitialCoreListener {
    DAUInterstitialListener callbackListener;
    Context ctx;
    String TAG = "DAUInterstitialController";
    /**
     * setOrientation fills this from the context's configuration right after each show() request.
     */
    private int mLoadOrientation = Configuration.ORIENTATION_PORTRAIT;//加载广告时的方向
    /**
     * onConfigChanged updates this, and needReload compares it against mLoadOrientation.
     */
    private int mShowOrientation = Configuration.ORIENTATION_PORTRAIT;//旋转屏幕时的方向

    public DAUInterstitialController(DAUInterstitialConfig config, Context ctx, DAUInterstitialListener callbackListener){
        this.config = config;
        this.ctx = ctx;
        this.callbackListener = callbackListener;
        AdType = "inters";

        // The lookup uses the key "inters" before AdType is relabelled below, so home and time
        // placements share the same adapter class list.
        adapters = DAUAdzManager.getInstance().getAdapterClass().get(AdType);


        // The first match wins: adzCode "34" contains "3", so it becomes "home inters" and the "4"
        // branch is never reached.
        if (config.adzCode.contains("2") || config.adzCode.contains("3")){
            AdType = "home inters";
        }
        else if (config.adzCode.contains("4")){
            AdType = "time inters";
        }
        super.init(ctx);
    }

    public void show(){
        if (config == null){
            return;
        }
        reportIntersRequest();
        super.show(new DAUAdListener() {
            @Override
            public void onAdSuccessShow() {
                // The timeout starts only after the base class reports a successful show. onShowAd
                // removes it, so it fires only if the adapter never confirms display.
                mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
            }

            @Override
            public void onAdFailedToShow(String reason) {

            }
        });
        setOrientation();
    }

    private int getShowOutTime(){
        if(mShowAdapter != null){
            return mShowAdapter.getShowOutTime();
        }
        // Falls back to the inherited SHOW_TIME when no adapter is currently showing.
        return SHOW_TIME;
    }

    private void reportIntersRequest(){
        log("DAUInterstitialController reportIntersRequest");
        super.reportPlatformRequest();
    }

    private void reportIntersBack(){
        log("DAUInterstitialController reportIntersBack");
        if (config == null){
            return;
        }
        super.reportPlatformBack();
    }

    /**
     * 插屏的展示超时任务
     */
    private Runnable TimeShowRunnable = new Runnable() {
        @Override
        public void run() {
            // mShowAdapter is cleared at the end, so a repeat run does nothing to the same
            // adapter.
            if (mShowAdapter != null) {
                mShowAdapter.onShowDelay();
                int platId = mShowAdapter.getAdPlatId();
                log(" inter TimeShowRunnable platId " + platId);
                BaseActivityHelper.onEvent("InsertTimeOut", String.valueOf(platId));
                mShowAdapter.adsOnNewEvent(4);
                mShowAdapter.handle(0);
                mShowAdapter = null;
            }
        }
    };


    @Override
    public DAUAdsAdapter newDAUAdsdapter(Class<?> adapterClass, DAUAdPlatDistribConfig c) {
        try {
            // The adapter class must declare a public constructor with exactly this signature. Any
            // reflection or cast failure is printed and null is returned.
            Constructor constructor = adapterClass.getConstructor(new Class[]{Context.class, DAUInterstitialConfig.class, DAUAdPlatDistribConfig.class, DAUInterstitialCoreListener.class});
            return (DAUInterstitialAdapter) constructor.newInstance(new Object[]{ctx, config, c, this});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public void close(){
        // After this, setOrientation stops reading orientation and adapters built later receive a
        // null context.
        ctx = null;
    }

    @Override
    public void resume(){
        super.resume();
    }

    @Override
    public void pause(){
        super.pause();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void onReceiveAdSuccess(DAUInterstitialAdapter adapter) {
        // Base bookkeeping runs before the client is told that an ad arrived.
        super.onAdLoaded(adapter);
        callbackListener.onReceiveAdSuccess();
    }

    @Override
    public void onReceiveAdFailed(DAUInterstitialAdapter adapter, String msg) {
        log("onReceiveAdFailed adapter " + adapter);
        // A single adapter failure is not passed to the client. The base class checks whether the
        // request round is complete, and client failures arrive through notifyReceiveAdFailed.
        super.checkRequestComplete();
    }

    @Override
    public void onShowAd(DAUInterstitialAdapter adapter) {
        if (mHandler != null)
            mHandler.removeCallbacks(TimeShowRunnable);
        reportIntersBack();
        callbackListener.onShowAd();
    }

    @Override
    public void onClickAd(DAUInterstitialAdapter adapter) {
        callbackListener.onClickAd();
    }

    @Override
    public void onCloseAd(DAUInterstitialAdapter adapter) {
        callbackListener.onCloseAd();
        super.onAdClosed(adapter);
        // Starts loading the next ad once the client and the base class have both handled the
        // close.
        requestAdapters();
    }

    @Override
    protected void notifyReceiveAdFailed(String msg) {
        callbackListener.onReceiveAdFailed(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigChanged(int orientation){
        mShowOrientation = orientation;
    }

    private void setOrientation(){
        if (ctx != null && ctx.getResources() != null){
            mLoadOrientation = ctx.getResources().getConfiguration().orientation;
        }
    }


    private boolean needReload(DAUInterstitialAdapter adapter){
        // This is true only when the adapter opts in through reLoadByConfigChang and the
        // orientation changed between show() and the last config change.
        if(adapter.reLoadByConfigChang()
                && mShowOrientation != mLoadOrientation){
            return true;
        }
        return false;
    }

    private void log(String msg) {
        DAULogger.LogDByDebug(TAG + "-" + AdType + "-" + msg);
    }
}
