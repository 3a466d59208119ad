/*
 * Requests and shows a full-screen interstitial through an InsertView, and reports each stage back
 * to the DAUInterstitialAdapter base through its notify methods. startRequestAd reads an app id
 * and placement id from the config and builds the view on the UI thread. It sets up the close
 * button and starts the load, so the result arrives later through mDBTDelegate. startShowAd
 * attaches the loaded view to the activity content, and onFinishClearCache destroys it. The
 * isloaded flag is set by the success callback and read when the ad closes.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.view.InsertView;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;

public class DBTApiInterstitialAdapter extends DAUInterstitialAdapter {

    /**
     * Reassigned on every request so each log line is prefixed with the current platId.
     */
    private String TAG = "DBTApi Inters ";
    public static final boolean IS_DBT_API = true;
    public static final int ADPLAT_ID = 0;
    private InsertView instertitial;
    /**
     * Reset at the start of each request and on clear, and set true only in onRecieveSuccess;
     * onClosedAd uses it to drop close events for ads that never loaded.
     */
    private boolean isloaded = false;
    /**
     * Request start time in milliseconds, used only to log the elapsed load time on success.
     */
    private long time;

    public DBTApiInterstitialAdapter(Context context, DAUInterstitialConfig adapterConfig, DAUAdPlatDistribConfig adPlatDistribConfig, DAUInterstitialCoreListener adapterCoreListener) {
        super(context, adapterConfig, adPlatDistribConfig, adapterCoreListener);
    }

    @Override
    public boolean startRequestAd() {
        TAG = adPlatConfig.platId + "---DBTApi Inters---";
        log("广告开始");
        time = System.currentTimeMillis();
        isloaded = false;
        // adIdVals is "appid,pid": "abc,123" gives appid "abc" and pid "123", while a value with
        // no comma yields one element and the request returns false.
        String[] ids = adPlatConfig.adIdVals.split(",");
        // For platId 521 the configured ids are ignored and the fixed pair "1","1" is used.
        if (521 == adPlatConfig.platId) {
            ids = new String[]{"1", "1"};
        }

        // platId 523 declines every request, after time and isloaded have already been reset.
        if (523 == adPlatConfig.platId) {
            return false;
        }

        if (ids.length >= 2) {
            final String appid = ids[0];
            final String pid = ids[1];
            log("appid : " + appid);
            log("pid : " + pid);
            if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
                return false;
            }
            // ctx is cast to Activity, so the request needs a live, non-finishing activity whose
            // UI thread builds the view.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            // The api id handed to InsertView is element 1 of the array returned for this platId.
            final int apiId = DBTApiAdapterConfig.getDbtApiIds(adPlatConfig.platId)[1];
            log("apiId : " + apiId);
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    instertitial = new InsertView(ctx, apiId, appid, pid, mDBTDelegate);
                    if (instertitial != null) {

                        instertitial.setRotate(false);
                    }
                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) ctx
                            .getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getMetrics(metrics);
                    float density = metrics.density;

                    String clsbtnSize = adPlatConfig.clsbtnSize;
                    log(" adPlatConfig.clsbtnPosition : " + adPlatConfig.clsbtnPosition);
                    // A configured close button is applied only when clsbtnPosition is non-zero
                    // and a size is given. The first comma part is a width in dp, rounded to
                    // pixels: "30" at density 2.0 gives (int)(60 + 0.5) = 60. A parse error or "0"
                    // leaves the width at 0.
                    if (adPlatConfig.clsbtnPosition != 0 && clsbtnSize != null) {
                        String[] split = clsbtnSize.split(",");
                        double parseDouble = 0;
                        int width = 0;
                        try {
                            parseDouble = Double.parseDouble(split[0]);
                            if (parseDouble != 0) {
                                width = (int) (parseDouble * density + 0.5);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            log(" parseDouble failed" + e);
                        }
                        log(" width : " + width + "  adPlatConfig.clsbtnPosition : "
                                + adPlatConfig.clsbtnPosition);
                        if (instertitial != null) {
                            instertitial.setClsBtn(adPlatConfig.clsbtnPosition, width);
                        }
                    }
                    // The 22 dp button at position 1 is set after any configured one and is
                    // truncated rather than rounded: at density 2.75, 60.5 becomes 60.
                    int width1 = (int) (22 * density);
                    if (instertitial != null) {
                        instertitial.setClsBtn(1, width1);
                    }

                    if (instertitial != null) {
                        instertitial.load();
                    }
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void startShowAd() {

        // Showing needs a view from an earlier request that has not been cleared.
        if (instertitial == null) {
            return;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // A view that already has a parent is already on screen; Android throws if a view with a
        // parent is added again.
        ViewGroup vg = (ViewGroup) instertitial.getParent();
        if (vg != null) {
            return;
        }

        ((Activity) ctx).addContentView(instertitial,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        instertitial.show();

    }

    @Override
    public boolean isLoaded() {
        // Readiness comes from InsertView itself, not from the isloaded field.
        if (instertitial != null) {
            return instertitial.isLoadAds();
        }
        return false;
    }

    @Override
    public void onFinishClearCache() {
        // Dropping the reference makes the next request build a fresh InsertView.
        isloaded = false;
        if (instertitial != null) {
            instertitial.onDestroy();
            instertitial = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    private void log(String msg) {
        DAULogger.LogDByDebug(TAG + msg);
    }

    /**
     * The same delegate instance is given to every InsertView this adapter builds, so its
     * callbacks always act on the current request.
     */
    DBTDelegate mDBTDelegate = new DBTDelegate() {

        //广告请求失败
        @Override
        public void onRecieveFailed(View view, final String error) {
            // Results that arrive after a timeout, or once the activity is gone, are ignored. A
            // failure is reported 1000 ms later on the looper of the calling thread.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("请求失败 " + error);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyRequestAdFail(error);
                }
            }, 1000);

        }

        //广告请求成功
        @Override
        public void onRecieveSuccess(View view) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("请求成功  " + (System.currentTimeMillis() - time));
            // isloaded is set before notifying, so a close that follows is reported.
            isloaded = true;
            notifyRequestAdSuccess();

        }

        //广告展示成功
        @Override
        public void onDisplayed(View view) {
            log("展示成功  ");
            notifyShowAd();

        }

        //广告展示点击
        @Override
        public void onClicked(View view) {
            log("点击  ");
            notifyClickAd();

        }

        //广告展示完毕
        @Override
        public void onCompleted(View view) {

        }

        //插屏广告关闭事件
        @Override
        public void onClosedAd(View view) {
            log("onClosedAd isloaded : " + isloaded);
            // The close is forwarded only if this request succeeded and the activity is still
            // alive.
            if (ctx == null || ((Activity) ctx).isFinishing() || !isloaded) {
                return;
            }
            log("关闭  ");
            notifyCloseAd();
        }

        @Override
        public void onSpreadPrepareClosed() {
            log("SpreadPrepareClosed");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log(" onActivityResult");
        // The result is forwarded to the view only when both the view and data exist; the base
        // class gets it either way.
        if (instertitial != null && data != null) {
            instertitial.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
