/*
 * Base class for splash ad adapters, which also keep the container view the ad is shown in. handle
 * starts the base timer, calls startRequestAd and reports the request, stopping the timer if the
 * request could not start. Success, failure and show callbacks are ignored once isTimeOut is set,
 * and otherwise report statistics and forward to the splash core listener. Click and close are
 * forwarded without the timeout check.
 */
package com.jh.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.listenser.DAUSplashCoreListener;
import com.jh.utils.DAULogger;

/**
 * 描述：开屏广告基类
 */
public abstract class DAUSplashAdapter extends DAUAdsAdapter {

    protected DAUSplashCoreListener coreListener;
    protected ViewGroup rootView;

    public DAUSplashAdapter(ViewGroup rootView, Context ctx, DAUSplashConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUSplashCoreListener coreListener) {
        super();

        this.ctx = ctx;
        this.rootView = rootView;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = coreListener;

    }

    /*-------------------------------开始相关，开始请求广告---------------------------------------*/

    @Override
    public boolean handle(int index) {
        // The timer starts before the request so it can be stopped if the request does not start;
        // the method returns whether the request started.
        startTimer();
        if (startRequestAd()) {
            reportRequestAd();
            return true;
        } else {
            stopTimer();
            return false;
        }
    }

    /**
     * 调用产品代码，请求广告
     *
     * @return
     */
    public abstract boolean startRequestAd();

    /**
     * 释放
     */
    @Override
    public void finish() {
        onFinishClearCache();
        coreListener = null;
        // Also releases the container and the context, so neither can be used after finish.
        rootView = null;
        ctx = null;
    }


    /*-------------------------------广告返回结果回调---------------------------------------*/

    @Override
    public void notifyRequestAdFail(String msg) {
        if (isTimeOut) {
            return;
        }
        DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdFail:" + msg);
        // Stopping the timer here keeps a timeout from firing after the failure has been
        // delivered.
        stopTimer();
        reportRequestAdFail(msg);
        if (coreListener != null) {
            coreListener.onReceiveAdFailed(this, msg);
        }
    }

    @Override
    public void notifyRequestAdSuccess() {
        if (isTimeOut) {
            return;
        }
        DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdSuccess");
        stopTimer();
        reportRequestAdScucess();
        if (coreListener != null) {
            coreListener.onReceiveAdSuccess(this);
        }
    }

    @Override
    public void notifyShowAd() {
        // Unlike the interstitial and native adapters, a show after a timeout is ignored as well.
        if (isTimeOut) {
            return;
        }
        DAULogger.LogD(getClass().getSimpleName() + " notifyShowAd");
        reportShowAd();
        if (coreListener != null) {
            coreListener.onShowAd(this);
        }
    }

    @Override
    public void notifyShowAdError(int errCode, String errMsg) {
        reportShowAdError(errCode, errMsg);
    }

    @Override
    public void notifyClickAd() {
        DAULogger.LogD(getClass().getSimpleName() + " notifyClickAd");
        reportClickAd();
        if (coreListener != null) {
            coreListener.onClickAd(this);
        }
    }

    /**
     * Not guarded by isTimeOut, so a close reaches the listener even after a timeout.
     */
    public void notifyCloseAd() {
        DAULogger.LogD(getClass().getSimpleName() + " notifyCloseAd");
        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }
    }


    /*-------------------------------生命周期相关函数---------------------------------------*/

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
    }

    /**
     * 对外暴露清除缓存API
     */
    public abstract void onFinishClearCache();
}
