/*
 * Callbacks for a feed native ad, from load result through show, click, close and visibility
 * change; each one passes the adapter that raised it.
 */
package com.jh.listenser;

import com.jh.adapters.DAUFeedNativeAdapter;

import java.util.HashMap;

public interface DAUFeedNativeCoreListener {
    void onReceiveNativeAdSuccess(DAUFeedNativeAdapter adapter, HashMap<String, Object> optMap);

    void onReceiveNativeAdFailed(DAUFeedNativeAdapter adapter, String msg);

    void onShowNativeAd(DAUFeedNativeAdapter adapter);

    void onClickNativeAd(DAUFeedNativeAdapter adapter);

    void onNativeAdClose(DAUFeedNativeAdapter adapter);

    void onNativeAdVisible(DAUFeedNativeAdapter adapter, int visible);
}
