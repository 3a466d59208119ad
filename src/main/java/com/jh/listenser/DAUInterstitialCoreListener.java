package com.jh.listenser;

import com.jh.adapters.DAUInterstitialAdapter;

/**
 * Each callback carries the reporting adapter so a shared listener can tell adapters apart.
 */
public interface DAUInterstitialCoreListener {

    /**
     * The adapter that loaded is passed so the listener can tell it from others.
     */
    void onReceiveAdSuccess(DAUInterstitialAdapter adapter);

    /**
     * error is the failure text reported for this adapter.
     */
    void onReceiveAdFailed(DAUInterstitialAdapter adapter, String error);

    void onShowAd(DAUInterstitialAdapter adapter);

    void onClickAd(DAUInterstitialAdapter adapter);

    void onCloseAd(DAUInterstitialAdapter adapter);
}
