package com.jh.listenser;

/**
 * App-facing counterpart of DAUSplashCoreListener, with the same events and no adapter argument.
 */
public interface DAUSplashListener {

    /**
     * Same events as the core listener, without the adapter.
     */
    void onReceiveAdSuccess();

    void onReceiveAdFailed(String error);

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
