/*
 * Splash ad controller on the DAUWaterFallController base. show starts a request round with count
 * 0, and adapters are built by reflection with the container view so they can place the ad in it.
 * An adapter that reports success is stored in the inherited adapter field, and close, back,
 * resume and pause act on that adapter only. Once remove() has nulled the listener, client
 * callbacks are skipped. A SharedPreferences store named TEST_SPLASH holds integer test switches.
 */
package com.jh.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DAUSplashAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.listenser.DAUSplashCoreListener;
import com.jh.listenser.DAUSplashListener;
import com.jh.sdk.DAUAdzManager;

import java.lang.reflect.Constructor;

public class DAUSplashController extends DAUWaterFallController implements DAUSplashCoreListener {
    DAUSplashListener callbackListener;
    Context ctx;
    /**
     * The view the splash adapters draw into, passed as the first constructor argument to each
     * adapter.
     */
    ViewGroup container;

    public DAUSplashController(ViewGroup container, DAUSplashConfig config, Context ctx, DAUSplashListener callbackListener) {
        this.config = config;
        this.ctx = ctx;
        this.container = container;
        this.callbackListener = callbackListener;
        adapters = DAUAdzManager.getInstance().getAdapterClass().get("splash");
        super.init(ctx);
    }


    public void show() {
        startRequestAd();
    }

    public void startRequestAd() {
        // Splash needs no ad count, so the base round starts with 0.
        super.startRequestAd(0);
    }

    @Override
    protected DAUAdsAdapter newDAUAdsdapter(Class<?> adapterClass, DAUAdPlatDistribConfig c) {
        try {
            // Adapter classes must declare a public constructor that takes the container first.
            // Failures are printed and yield null.
            Constructor constructor = adapterClass.getConstructor(new Class[]{ViewGroup.class, Context.class, DAUSplashConfig.class, DAUAdPlatDistribConfig.class, DAUSplashCoreListener.class});
            return (DAUSplashAdapter) constructor.newInstance(new Object[]{container, ctx, config, c, this});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void remove() {
        // close runs before the fields are cleared so the stored adapter is still finished.
        // Afterwards every client callback returns early on the null listener.
        close();
        if (container != null) {
            container = null;
        }
        if (callbackListener != null) {
            callbackListener = null;
        }
        if (ctx != null) {
            ctx = null;
        }
    }

    public void close() {
        if (adapter != null) {
            adapter.finish();
        }
    }

    public boolean onBackPressed() {
        if (adapter != null) {
            // Returns the adapter's answer on whether it consumed the back press, and false when
            // no ad has loaded.
            return adapter.onBackPressed();
        }
        return false;
    }

    public void resume() {
        if (adapter != null) {
            ((DAUSplashAdapter) adapter).onResume();
        }
    }

    public void pause() {
        if (adapter != null) {
            ((DAUSplashAdapter) adapter).onPause();
        }
    }

    @Override
    public void onReceiveAdSuccess(DAUSplashAdapter adapter) {
        // Storing the adapter here is what enables close, onBackPressed, resume and pause.
        this.adapter = adapter;
        if (callbackListener == null) {
            return;
        }
        callbackListener.onReceiveAdSuccess();
    }

    /**
     * Per-adapter failures are ignored; the client learns of a failure only through
     * notifyReceiveAdFailed.
     */
    @Override
    public void onReceiveAdFailed(DAUSplashAdapter adapter, String msg) {
    }

    /**
     * 开屏测试开关，表示开屏的广告是否展示
     *
     * @param ctx
     * @param keyValue
     * @param vlaue
     */
    public void setTestPreference(Context ctx, String keyValue, int vlaue) {
        SharedPreferences preference = ctx.getSharedPreferences("TEST_SPLASH", Context.MODE_PRIVATE);
        // commit writes synchronously. This uses the given ctx rather than the field, so it still
        // works after remove().
        preference.edit().putInt(keyValue, vlaue).commit();
    }

    public int getTestPreference(Context ctx, String keyValue) {
        SharedPreferences preference = ctx.getSharedPreferences("TEST_SPLASH", Context.MODE_PRIVATE);
        // A key that was never written reads as 0.
        return preference.getInt(keyValue, 0);
    }

    @Override
    public void onShowAd(DAUSplashAdapter adapter) {
        if (callbackListener == null) {
            return;
        }
        callbackListener.onShowAd();
    }

    @Override
    public void onClickAd(DAUSplashAdapter adapter) {
        if (callbackListener == null) {
            return;
        }
        callbackListener.onClickAd();
    }

    @Override
    public void onCloseAd(DAUSplashAdapter adapter) {
        if (callbackListener == null) {
            return;
        }
        callbackListener.onCloseAd();
    }

    @Override
    protected void notifyReceiveAdFailed(String msg) {
        if (callbackListener == null) {
            return;
        }
        callbackListener.onReceiveAdFailed(msg);
    }
}
