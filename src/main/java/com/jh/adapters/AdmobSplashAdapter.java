/*
 * Shows an app-open ad as a splash by handing the work to the AppOpenAdManager singleton and
 * relaying its events to the base adapter. startRequestAd checks the first configured id and the
 * activity, then, on the UI thread, registers the listener under the ad zone id and asks the
 * manager for a cold-start or hot-start ad based on the config's hotsplash flag. A timeout is
 * passed on to the manager and also marked locally.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.listenser.DAUSplashCoreListener;
import com.jh.utils.DAULogger;

/**
 * Splash adapter registered under platform id 108.
 */
public class AdmobSplashAdapter extends DAUSplashAdapter {

    public static final int ADPLAT_ID = 108;
    public AdmobSplashAdapter(ViewGroup viewGroup, Context context,
                            DAUSplashConfig config, DAUAdPlatDistribConfig adPlatConfig,
                            DAUSplashCoreListener listener) {
        super(viewGroup, context, config, adPlatConfig, listener);

    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");

        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 1) {
            return false;
        }

        String pid = adIds[0];
        log("pid : " + pid);
        if (TextUtils.isEmpty(pid)) {
            return false;
        }

        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }

        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("开始初始化");
                // The listener is registered under the ad zone id before either show call is made.
                AppOpenAdManager.getInstance().setDbtListener(adzConfig.adzId,mDBTSplashCoreListener);
                // Any value other than 0 or 1 requests no ad, even though startRequestAd has
                // already returned true.
                int hotsplash = ((DAUSplashConfig)adzConfig).hotsplash;
                // 0: cold start splash, 1: hot start splash
                if (hotsplash == 0) {
                    // The cold ad is shown over this start activity as soon as it loads.
                    AppOpenAdManager.getInstance().initSartAct(ctx);
                    AppOpenAdManager.getInstance().showSplashAppOpenAd(ctx);
                } else if (hotsplash == 1) {
                    AppOpenAdManager.getInstance().showHotSplashAppOpenAd(ctx);
                }

                log("return true");
            }
        });

        // True only means the work was posted to the UI thread; the outcome arrives through
        // mDBTSplashCoreListener.
        return true;
    }


    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");

    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // The manager is told first, then the local flag is set before finish.
        AppOpenAdManager.getInstance().setrequestTimeOut();
        isTimeOut = true;
        finish();
    }

    /**
     * Maps manager events one-to-one onto the base class notifications and ignores the string
     * arguments; onAdLoad only logs.
     */
    AppOpenAdManager.AppOpenSplashListener mDBTSplashCoreListener = new AppOpenAdManager.AppOpenSplashListener() {
        @Override
        public void onAdLoad(String s) {
            log("onAdLoad");
        }

        @Override
        public void onReceiveAdSuccess(String s) {
            log("onReceiveAdSuccess");
            notifyRequestAdSuccess();
        }

        @Override
        public void onReceiveAdFailed(String s, String s1) {
            log("onReceiveAdFailed");
            notifyRequestAdFail("请求失败或超时");
        }

        @Override
        public void onShowAd(String s) {
            log("onShowAd");
            notifyShowAd();
        }

        @Override
        public void onClickAd(String s) {
            log("onClickAd");
            notifyClickAd();
        }

        @Override
        public void onCloseAd(String s) {
            log("onCloseAd");
            notifyCloseAd();
        }
    };
    /**
     * Prefixes each debug line with the platform id so this adapter's logs can be told apart.
     */
    private void log(String msg){
        String message = adPlatConfig.platId + "------Admob AppOpenAd ";
        DAULogger.LogDByDebug(message + msg);
    }
}
