/*
 * Banner facade: each method gets the DbtAdSdkManager singleton and forwards to it, keeping no
 * state of its own. Only the listener constructor hands anything over when the object is built.
 */
package com.valdarix.ad;

import android.content.Context;

import com.valdarix.ad.listener.DbtBannerListener;
import com.valdarix.ad.manager.DbtAdSdkManager;

//DbtBannerAd banner广告类
public class DbtBannerAd {

    public DbtBannerAd(){}

    //设置banner广告listener
    public DbtBannerAd(DbtBannerListener bannerListener){
        DbtAdSdkManager.getInstance().setBannerListener(bannerListener);
    }

    //展示banner广告
    public void showBanner(Context activity, int gravity){
        DbtAdSdkManager.getInstance().showBannerView(activity, gravity);
    }

    //隐藏banner广告
    public void hideBanner(Context activity){
        DbtAdSdkManager.getInstance().hiddenBannerView(activity);
    }

}
