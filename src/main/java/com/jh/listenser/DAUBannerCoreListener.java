package com.jh.listenser;

import com.jh.adapters.DAUBannerAdapter;

/**
 * Each callback carries the reporting adapter so a shared listener can tell adapters apart.
 */
public interface DAUBannerCoreListener {

    /**
     * The adapter that loaded is passed so the listener can tell it from others.
     */
    void onReceiveAdSuccess(DAUBannerAdapter adapter);

    /**
     * error is the failure text reported for this adapter.
     */
    void onReceiveAdFailed(DAUBannerAdapter adapter, String error);

    void onShowAd(DAUBannerAdapter adapter);

    void onClickAd(DAUBannerAdapter adapter);

    void onCloseAd(DAUBannerAdapter adapter);
}
