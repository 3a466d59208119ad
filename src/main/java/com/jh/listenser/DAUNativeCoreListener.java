package com.jh.listenser;

import com.jh.adapters.DAUNativeAdapter;
import com.jh.adapters.DAUNativeAdsInfo;

import java.util.List;

/**
 * Each callback carries the reporting adapter so a shared listener can tell adapters apart.
 */
public interface DAUNativeCoreListener {

    /**
     * listAds holds the ads this adapter loaded, passed along with the adapter itself.
     */
    void onReceiveNativeAdSuccess(DAUNativeAdapter adapter, List<DAUNativeAdsInfo> listAds);

    /**
     * msg is the failure text reported for this adapter.
     */
    void onReceiveNativeAdFailed(DAUNativeAdapter adapter, String msg);

    void onShowNativeAd(DAUNativeAdapter adapter);

    void onClickNativeAd(DAUNativeAdapter adapter);
}
