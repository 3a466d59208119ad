/*
 * Banner callback listener whose five callbacks all have empty bodies, so an instance ignores
 * every event until a subclass overrides them.
 */
package com.valdarix.ad.listener;

import com.jh.listenser.DAUBannerListener;

//Dbt的banner listener
//返回广告状态回调，用于判断广告是否展示或其它
public class DbtBannerListener implements DAUBannerListener {
    @Override
    public void onClickAd() {

    }

    @Override
    public void onCloseAd() {

    }

    @Override
    public void onReceiveAdFailed(String s) {

    }

    @Override
    public void onReceiveAdSuccess() {

    }

    @Override
    public void onShowAd() {

    }
}
