/*
 * Feed native ad callbacks without an adapter argument; a successful load delivers its options as
 * a map.
 */
package com.jh.listenser;

import java.util.HashMap;

public interface DAUFeedNativeListener {

    void onReceiveNativeAdSuccess(HashMap<String, Object> optMap);

    void onReceiveNativeAdFailed(String msg);

    void onShowNativeAd();

    void onClickNativeAd();

    void onNativeAdClose();

    void onNativeAdVisible(int visible);
}
