package com.jh.listenser;

import com.jh.adapters.DAUNativeAdsInfo;

import java.util.List;

/**
 * App-facing counterpart of DAUNativeCoreListener for the request result, with no adapter argument.
 */
public interface DAUNativeListener {

    /**
     * Receives the loaded ads directly, with no adapter.
     */
    void onReceiveNativeAdSuccess(List<DAUNativeAdsInfo> nativeResponseList);

    void onReceiveNativeAdFailed(String msg);
}
