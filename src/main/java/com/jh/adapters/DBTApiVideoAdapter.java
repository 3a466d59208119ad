/*
 * Loads and shows a rewarded video through the SDK's VideoView for one platform config.
 * startRequestAd reads an app id and placement id from adIdVals and takes the api id from
 * DBTApiAdapterConfig. It then builds and loads a fresh VideoView on the UI thread. The shared
 * mDBTDelegate reports load success or failure, display, close and completion through the base
 * class notify methods. mIsLoad is set by the delegate, cleared on every request and show, and is
 * what isLoaded returns.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.view.VideoView;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.utils.DAULogger;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;

public class DBTApiVideoAdapter extends DAUVideoAdapter {

    public final static int ADPLAT_ID = 0;
    public static final boolean IS_DBT_API = true;
    private String TAG = "DBTApi Video";

    private VideoView mVideoView;
    private boolean mIsLoad = false;

    public DBTApiVideoAdapter(Context context, DAUVideoConfig config, DAUAdPlatDistribConfig adPlatConfig, DAUVideoCoreListener listener) {
        super(context, config, adPlatConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        TAG = adPlatConfig.platId + "---DBTApi Video---";
        log("广告开始");
        // adIdVals is read as "appid,pid"; for example "123,456" gives appid "123" and pid "456".
        String[] adIdStrs = adPlatConfig.adIdVals.split(",");
        // For platId 521 the configured ids are replaced by fixed values, so the length check
        // below always passes for it.
        if (521 == adPlatConfig.platId) {
            adIdStrs = new String[]{"1", "1"};
        }
        // Cleared before any early return, so isLoaded stays false until this request's success
        // callback arrives.
        mIsLoad = false;

        if (adIdStrs.length < 2) {
            return false;
        }

        final String appid = adIdStrs[0];
        final String pid = adIdStrs[1];

        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // Only the second element of the array from getDbtApiIds is used as the api id.
        final int apiId = DBTApiAdapterConfig.getDbtApiIds(adPlatConfig.platId)[1];
        log("apiId : "+apiId);
        log("appid : "+appid);
        log("pid : "+pid);

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new view is built on every request, so later show, pause, resume and result
                // calls reach only the latest one.
                mVideoView = new VideoView(ctx, apiId, appid, pid, mDBTDelegate);
                mVideoView.load();
            }
        });

        // True only means the load was dispatched; the real outcome comes later through
        // mDBTDelegate.
        return true;
    }

    private boolean checkImeiFail(){
        return !CommonUtil.checkIMEI(UserApp.getIMEI());
    }

    @Override
    public void onFinishClearCache() {

    }

    @Override
    public void startShowAd() {
        if(mVideoView != null && ctx != null && !((Activity) ctx).isFinishing()){
            // The flag is cleared before showing, so one successful load is reported ready for a
            // single show only.
            mIsLoad = false;
            mVideoView.show();
        }
    }

    @Override
    public boolean isLoaded() {
        return mIsLoad;
    }

    @Override
    public void onResume() {
        if (mVideoView != null) mVideoView.onResume();
    }

    @Override
    public void onPause() {
        if (mVideoView != null) mVideoView.onPause();
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log(" onActivityResult");

        // The view gets the result only when data is non-null, but the base class is always
        // called.
        if (mVideoView != null && data != null){
            mVideoView.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void log(String msg) {
        DAULogger.LogDByDebug(TAG + msg);
    }

    DBTDelegate mDBTDelegate = new DBTDelegate() {
        @Override
        public void onRecieveSuccess(View view) {
            // Results arriving after a timeout, or while the activity is finishing, are dropped so
            // the base class is not told about a request it has given up on.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" 请求成功  ");
            mIsLoad = true;
            notifyRequestAdSuccess();
        }

        @Override
        public void onRecieveFailed(View view, String error) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" 请求失败 " + error);
            mIsLoad = false;
            notifyRequestAdFail(error);
        }

        @Override
        public void onDisplayed(View view) {
            log(" 展示视频  ");
            notifyVideoStarted();
        }

        @Override
        public void onClosedAd(View view) {
            // A close is dropped only when the activity is gone; unlike load results, it is still
            // reported after a timeout.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" 关闭视频");
            notifyCloseVideoAd();
        }

        @Override
        public void onClicked(View view) {
            log(" 点击  ");
        }

        @Override
        public void onCompleted(View view) {
            // Completing the video counts as the reward; the reward is notified with an empty
            // string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onSpreadPrepareClosed() {

        }
    };
}
