/*
 * Native feed ad callback listener whose six callbacks all have empty bodies, so an instance
 * reacts to nothing. Each callback receives the DAUFeedNativeAdapter involved. A failed load also
 * passes a string, a successful load a HashMap of String to Object, and visibility an int.
 * Override the callbacks in a subclass to use these values.
 */
package com.valdarix.ad.listener;

import com.jh.adapters.DAUFeedNativeAdapter;
import com.jh.listenser.DAUFeedNativeCoreListener;

import java.util.HashMap;

//Dbt的原生广告listener
//返回广告状态回调，用于判断广告是否展示或其它
public class DbtNativeListener implements DAUFeedNativeCoreListener {
    @Override
    public void onClickNativeAd(DAUFeedNativeAdapter dauFeedNativeAdapter) {

    }

    @Override
    public void onNativeAdClose(DAUFeedNativeAdapter dauFeedNativeAdapter) {

    }

    @Override
    public void onNativeAdVisible(DAUFeedNativeAdapter dauFeedNativeAdapter, int i) {

    }

    @Override
    public void onReceiveNativeAdFailed(DAUFeedNativeAdapter dauFeedNativeAdapter, String s) {

    }

    @Override
    public void onReceiveNativeAdSuccess(DAUFeedNativeAdapter dauFeedNativeAdapter, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onShowNativeAd(DAUFeedNativeAdapter dauFeedNativeAdapter) {

    }


}
