/*
 * Loads and shows a video interstitial through an InsertView that is laid over the whole activity
 * content. startRequestAd reads an app id and placement id from adIdVals and turns down platId
 * 523. On the UI thread it creates the InsertView once, without rotation, and calls load, so later
 * requests reuse the same view. mDBTDelegate passes load results, display, click and close to the
 * base notify methods. isloaded is set on success and cleared by onFinishClearCache, and it
 * decides whether a close is reported. isLoaded asks the view itself rather than this flag.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.view.InsertView;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;

public class DBTApiVideoIntersAdapter extends DAUVideoIntersAdapter {

    public final static int ADPLAT_ID = 0;
    public static final boolean IS_DBT_API = true;
    public static final boolean IS_VIDEO_INTERS = true;
    private String TAG = "DBTApi Video Inters";

    private InsertView instertitial;
    private long time;
    private boolean isloaded = false;

    public DBTApiVideoIntersAdapter(Context context, DAUInterstitialConfig config, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener listener) {
        super(context, config, adPlatConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        TAG = adPlatConfig.platId + "---DBTApi Video Inters---";
        log("广告开始");
        // Request start time, used only to log how long the load took in onRecieveSuccess.
        time = System.currentTimeMillis();
        isloaded = false;
        String[] adIdStrs = adPlatConfig.adIdVals.split(",");
        // platId 521 gets fixed ids, while 523 is turned down before any id is checked.
        if (521 == adPlatConfig.platId) {
            adIdStrs = new String[]{"1", "1"};
        }
        if (523 == adPlatConfig.platId) {
            return false;
        }
        if (adIdStrs.length < 2) {
            return false;
        }

        final String appid = adIdStrs[0];
        final String pid = adIdStrs[1];

        log("appid : "+ appid);
        log("pid : "+ pid);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        final int apiId = DBTApiAdapterConfig.getDbtApiIds(adPlatConfig.platId)[1];
        log("apiId : "+apiId);
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is created only on the first request; later requests call load again on
                // the same view with the ids it was first built with.
                if (instertitial == null) {
                    instertitial = new InsertView(ctx, apiId, appid, pid, mDBTDelegate);
                    instertitial.setRotate(false);
                }
                if(instertitial != null){
                    instertitial.load();
                }
            }
        });

        return true;
    }

    private boolean checkImeiFail(){
        return !CommonUtil.checkIMEI(UserApp.getIMEI());
    }

    @Override
    public void onFinishClearCache() {
        isloaded = false;
    }

    @Override
    public void startShowAd() {
        if(instertitial != null && ctx != null && !((Activity) ctx).isFinishing()){
            // A view that already has a parent is on screen, and adding it again through
            // addContentView would throw IllegalStateException, so a second show call does
            // nothing.
            if(((ViewGroup)instertitial.getParent()) != null){
                return;
            }
            ((Activity) ctx).addContentView(instertitial, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            instertitial.show();
        }
    }

    @Override
    public boolean isLoaded() {
        if(instertitial != null){
            // Readiness comes from the view's own state, not from isloaded.
            return instertitial.isLoadAds();
        }
        return false;
    }

    @Override
    public void requestTimeOut() {
        // A timeout here only logs and does not call finish, so a late load result is still passed
        // on.
        log("requestTimeOut");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log(" onActivityResult");

        if (instertitial != null && data != null){
            instertitial.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void log(String msg) {
        DAULogger.LogDByDebug(TAG + msg);
    }

    DBTDelegate mDBTDelegate = new DBTDelegate() {
        @Override
        public void onRecieveFailed(View view, String error) {
            // Load results are dropped only when the activity is gone; there is no timeout check
            // here.
            if(ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            log("请求失败 "+ error);

            notifyRequestAdFail(error);
        }

        @Override
        public void onRecieveSuccess(View view) {
            if(ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            // The logged number is milliseconds since startRequestAd recorded time.
            log("请求成功  "+ (System.currentTimeMillis()- time));

            isloaded = true;
            notifyRequestAdSuccess();
        }

        @Override
        public void onDisplayed(View view) {
            log("展示成功  ");
            notifyShowAd();
        }

        @Override
        public void onClicked(View view) {
            log("点击  ");
            notifyClickAd();
        }

        @Override
        public void onClosedAd(View view) {
            log("onClosedAd isloaded : "+isloaded);
            // A close is passed on only after a successful load that has not since been cleared by
            // onFinishClearCache.
            if(ctx == null || ((Activity) ctx).isFinishing() || !isloaded){
                return;
            }
            log("关闭  ");
            notifyCloseAd();
        }

        @Override
        public void onSpreadPrepareClosed() {
            log("SpreadPrepareClosed");
        }

        @Override
        public void onCompleted(View view) {

        }
    };
}
