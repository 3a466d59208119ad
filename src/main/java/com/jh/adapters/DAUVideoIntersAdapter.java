/*
 * Adds no behaviour to DAUInterstitialAdapter; it only passes the context, zone config, platform
 * config and listener to the parent constructor, giving video interstitial adapters their own
 * abstract base type.
 */
package com.jh.adapters;

import android.content.Context;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;

public abstract class DAUVideoIntersAdapter extends DAUInterstitialAdapter {

    public DAUVideoIntersAdapter(Context context, DAUInterstitialConfig adzConfig,
                                 DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener coreListener) {
        super(context, adzConfig, adPlatConfig, coreListener);
    }
}
