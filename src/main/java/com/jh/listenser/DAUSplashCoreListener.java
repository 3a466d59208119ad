package com.jh.listenser;

import com.jh.adapters.DAUSplashAdapter;

/**
 * Each callback carries the reporting adapter so a shared listener can tell adapters apart.
 */
public interface DAUSplashCoreListener {

    /**
     * The adapter that loaded is passed so the listener can tell it from others.
     */
    void onReceiveAdSuccess(DAUSplashAdapter adapter);

    /**
     * error is the failure text reported for this adapter.
     */
    void onReceiveAdFailed(DAUSplashAdapter adapter, String error);

    void onShowAd(DAUSplashAdapter adapter);

    void onClickAd(DAUSplashAdapter adapter);

    void onCloseAd(DAUSplashAdapter adapter);
}
