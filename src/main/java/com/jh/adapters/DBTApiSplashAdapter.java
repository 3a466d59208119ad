/*
 * Requests a splash ad through SplashView and reports its stages to the DAUSplashAdapter base.
 * startRequestAd reads the ids, then builds the view on the UI thread, starts the load and
 * attaches the view right away. The house-ad api id puts it full screen over the activity content,
 * and any other id adds it to rootView. mDBTDelegate turns the view's callbacks into notify calls,
 * and onFinishClearCache destroys the view.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valdarix.api.utils.Constant;
import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.view.SplashView;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.listenser.DAUSplashCoreListener;
import com.jh.utils.DAULogger;

public class DBTApiSplashAdapter extends DAUSplashAdapter {

    private static String TAG = "DBTApi Splash";
    public static final boolean IS_DBT_API = true;
    public static final int ADPLAT_ID = 0;
    private static final String KEY_FIRST_LOAD = "key_first_load";
    private SplashView mSplashView;

    public DBTApiSplashAdapter(ViewGroup rootView, Context context, DAUSplashConfig adapterConfig, DAUAdPlatDistribConfig adPlatDistribConfig, DAUSplashCoreListener coreListener) {
        super(rootView, context, adapterConfig, adPlatDistribConfig, coreListener);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        // Same "appid,pid" parsing as the other adapters; platId 521 uses the fixed pair "1","1",
        // and fewer than two parts fails the request.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (521 == adPlatConfig.platId) {
            ids = new String[]{"1", "1"};
        }
        if (ids.length >= 2) {
            final String appid = ids[0];
            final String pid = ids[1];
            if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
                return false;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            // The api id is element 1 of the array for this platId and chooses both the request
            // and where the view is attached.
            final int apiId = DBTApiAdapterConfig.getDbtApiIds(adPlatConfig.platId)[1];
            DAULogger.LogDByDebug("apiId : " + apiId);
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the activity can finish between posting this Runnable
                    // and running it.
                    if (rootView == null || ctx == null || ((Activity) ctx).isFinishing()) {
                        return;
                    }
                    // The view is attached right after load() is called, before any success or
                    // failure callback arrives.
                    mSplashView = new SplashView(ctx, apiId, appid, pid, mDBTDelegate);
                    if (mSplashView != null) {
                        mSplashView.setRotate(false);
                        mSplashView.load();
                    }
                    // The house-ad api id (DBT_AdapterID) attaches the view full screen to the
                    // activity content. Any other id adds it to rootView.
                    if(apiId == Constant.DBT_AdapterID){
                        ViewGroup.LayoutParams layoutParams =
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                        if(ctx == null||((Activity) ctx).isFinishing()){
                            return;
                        }
                        ((Activity) ctx).addContentView(mSplashView, layoutParams);
                    } else{
                        if (rootView != null) {
                            rootView.addView(mSplashView);
                        }
                    }

                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onFinishClearCache() {
        if (mSplashView != null) {
            mSplashView.onDestroy();
            mSplashView = null;
            // ctx is also cleared, but only when a view existed; after that the delegate's ctx ==
            // null guards drop late callbacks.
            ctx = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    private void log(String msg) {
        DAULogger.LogDByDebug(TAG + msg);
    }

    DBTDelegate mDBTDelegate = new DBTDelegate() {
        //广告请求成功
        @Override
        public void onRecieveSuccess(View view) {
            // Success after a timeout or once the activity has finished is not reported.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" 请求成功  ");
            notifyRequestAdSuccess();
        }

        //广告请求失败
        @Override
        public void onRecieveFailed(View view, final String error) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" 请求失败 " + error);
            // The failure is reported 1000 ms later on the looper of the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyRequestAdFail(error);
                }
            }, 1000);
        }

        //广告展示成功
        @Override
        public void onDisplayed(View view) {
            // The show is reported with no timeout or activity check.
            log(" 展示成功  ");
            notifyShowAd();
        }

        //广告关闭
        @Override
        public void onClosedAd(View view) {
            // The close skips the isTimeOut check and needs only a live activity.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" 关闭  ");
            notifyCloseAd();
        }

        //广告展示点击
        @Override
        public void onClicked(View view) {
            log(" 点击  ");
            notifyClickAd();
        }

        @Override
        public void onCompleted(View view) {

        }

        @Override
        public void onSpreadPrepareClosed() {

        }
    };
}
