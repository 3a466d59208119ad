/*
 * Base class for native ad adapters. handle starts the base timer, asks the subclass to request
 * with the given index and reports the request, stopping the timer if the request could not start.
 * Results arrive through notifyRequestAdFail or the list overload of notifyRequestAdSuccess; both
 * are ignored once isTimeOut is set, and otherwise stop the timer, report and forward to the
 * native core listener. Show and click events are reported and forwarded in the same way.
 */
package com.jh.adapters;

import android.content.Context;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.listenser.DAUNativeCoreListener;
import com.jh.utils.DAULogger;

import java.util.List;

/**
 * 描述：原生广告的基类
 */
public abstract class DAUNativeAdapter extends DAUAdsAdapter {

    protected DAUNativeCoreListener coreListener;

    public DAUNativeAdapter(Context ctx, DAUNativeConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUNativeCoreListener coreListener) {
        super();

        this.ctx = ctx;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = coreListener;
    }


    /*-------------------------------开始相关，开始请求广告---------------------------------------*/

    @Override
    public boolean handle(int index) {
        // The timer starts before the request so it can be stopped if the request does not start;
        // unlike the interstitial adapter, this returns whether the request started.
        startTimer();
        if (startRequestAd(index)) {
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
    public abstract boolean startRequestAd(int index);

    /**
     * 释放
     */
    @Override
    public void finish() {
        // Clears the subclass cache and drops the listener; later callbacks still report
        // statistics but reach no listener.
        onFinishClearCache();
        coreListener = null;
    }


    /*-------------------------------广告返回结果回调---------------------------------------*/

    @Override
    public void notifyRequestAdFail(String msg) {
        // Once isTimeOut is set, a late failure is dropped without being reported.
        if (isTimeOut) {
            return;
        }
        DAULogger.LogD(getClass().getSimpleName() + " notifyNativeRequestAdFail:" + msg);
        stopTimer();
        reportRequestAdFail(msg);
        if (coreListener != null) {
            coreListener.onReceiveNativeAdFailed(this, msg);
        }
    }

    /**
     * The list is passed to the listener exactly as received; this overload is the success path
     * the timer and listener respond to.
     */
    public void notifyRequestAdSuccess(List<DAUNativeAdsInfo> dauNativeAdsInfo) {
        if (isTimeOut) {
            return;
        }
        DAULogger.LogD(getClass().getSimpleName() + " notifyNativeRequestAdSuccess");
        stopTimer();
        reportRequestAdScucess();
        if (coreListener != null) {
            coreListener.onReceiveNativeAdSuccess(this, dauNativeAdsInfo);
        }
    }

    @Override
    public void notifyShowAd() {
        DAULogger.LogD(getClass().getSimpleName() + " notifyShowAd");
        reportShowAd();
        if (coreListener != null) {
            coreListener.onShowNativeAd(this);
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
            coreListener.onClickNativeAd(this);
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

    /**
     * Empty, so the no-argument success callback does nothing for native ads; results go through
     * the list overload.
     */
    @Override
    public void notifyRequestAdSuccess() {

    }
}
