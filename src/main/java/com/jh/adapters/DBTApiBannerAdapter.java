/*
 * Loads a banner ad from the ad API SDK for one platform. startRequestAd parses an app id and a
 * placement id from the config, looks up the API id, and builds and loads a BannerView on the UI
 * thread. The SDK answers through mDBTDelegate, which forwards success, failure, close and click
 * to the base adapter's notify methods. Load results are dropped once isTimeOut is set or the
 * Activity is finishing. onFinishClearCache destroys the view, and a request timeout ends the
 * adapter through finish().
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.view.BannerView;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;

public class DBTApiBannerAdapter extends DAUBannerAdapter {
    public static final int ADPLAT_ID = 0;
    public static final boolean IS_DBT_API = true;
    private BannerView banner;
    DBTDelegate mDBTDelegate = new DBTDelegate() {

        @Override
        public void onSpreadPrepareClosed() {
            DAULogger.LogDByDebug("DBTAPI Banner SpreadPrepareClosed");
        }

        @Override
        public void onRecieveSuccess(View paramView) {
            if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                DAULogger.LogDByDebug("DBTAPI Banner 请求成功  paramView : " + paramView);
                // Success is reported to the base adapter before the view is handed to addAdView.
                notifyRequestAdSuccess();
                addAdView(paramView);


            }
        }

        @Override
        public void onRecieveFailed(View paramView, String msg) {
            if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                DAULogger.LogDByDebug("DBTAPI Banner 请求失败 " + msg);

                final String error = msg;
                // The failure reaches notifyRequestAdFail after a fixed 1000 ms, posted on a
                // Handler bound to the current thread's Looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyRequestAdFail(error);
                    }
                }, 1000);


            }

        }

        @Override
        public void onDisplayed(View paramView) {

            if (!isTimeOut && ctx != null && ((Activity) ctx).isFinishing()) {
            }


        }

        @Override
        public void onCompleted(View paramView) {
        }

        @Override
        public void onClosedAd(View paramView) {
            // A close is forwarded only while the Activity is alive, whether or not isTimeOut is
            // set.
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                DAULogger.LogDByDebug("DBTAPI Banner 关闭  ");
                notifyCloseAd();
            }
        }

        @Override
        public void onClicked(View paramView) {
            DAULogger.LogDByDebug("DBTAPI Banner 点击  ");

            notifyClickAd();
        }
    };

    public DBTApiBannerAdapter(ViewGroup viewGroup, Context context, DAUBannerConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUBannerCoreListener coreListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, coreListener);
    }

    @Override
    public boolean startRequestAd() {
        DAULogger.LogDByDebug("------DBTApi Banner广告开始");
        // adIdVals holds "appid,placeId"; for example, "abc,def" gives app id abc and placement
        // def, while "abc" leaves the placement empty and the request is refused below.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        // For platform id 521 the configured ids are replaced by the fixed pair "1","1".
        if (521 == adPlatConfig.platId) {
            adIds = new String[]{"1", "1"};
        }
        // String.split returns at least one element even for an empty string, so an empty config
        // is caught by the empty app id check below.
        if (adIds.length < 1) {
            return false;

        }
        final String appid = adIds[0];
        String placeId = "";
        if (adIds.length >= 2) {
            placeId = adIds[1];
        }
        final String pId = placeId;
        if (TextUtils.isEmpty(appid)) {
            return false;
        }
        if (TextUtils.isEmpty(pId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Index 1 of the id pair looked up for this platform is the API id that BannerView
        // receives.
        final int[] DbtApiIds = DBTApiAdapterConfig.getDbtApiIds(adPlatConfig.platId);
        final int apiId = DbtApiIds[1];
        DAULogger.LogDByDebug("apiId : " + apiId);
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                banner = new BannerView(ctx, apiId, appid, pId, mDBTDelegate);
                if (banner != null) {
                    banner.setRotate(false);//设置不自动轮播
                    banner.showClose(false);//隐藏关闭按钮
                    banner.load();//加载广告
                }
            }
        });
        return true;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFinishClearCache() {
        DAULogger.LogDByDebug("DBT API Banner onFinishClearCache banner ： " + banner);
        // Nulling the field after onDestroy makes any repeated call do nothing.
        if (banner != null) {
            banner.onDestroy();//销毁banner
            banner = null;
        }

    }

    /**
     * 定时器超时回调事件
     */
    @Override
    public void requestTimeOut() {
        DAULogger.LogDByDebug("DBT API Banner requestTimeOut");
        finish();
    }


}
