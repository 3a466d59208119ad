/*
 * Shows a Mintegral banner inside the host container. startRequestAd checks the platform config,
 * then on the UI thread either loads at once or waits for MintegralManager to finish SDK init
 * before loadAd builds an MBBannerView and starts a load. mBannerAdListener reports the result: on
 * success it moves the view into rootView and notifies show, and on failure it passes the error
 * on. Callbacks that arrive after a timeout are dropped. onResume, onPause and onFinishClearCache
 * pass lifecycle events to the current view.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;

public class MintegralBannerAdapter extends DAUBannerAdapter {

    public final static int ADPLAT_ID = 661;

    private static String TAG = ADPLAT_ID + "------Mintegral Banner ";

    private MBBannerView mMBBannerView;

    public MintegralBannerAdapter(ViewGroup bannerContainer, Context ctx,
                                  DAUBannerConfig config ,
                                  DAUAdPlatDistribConfig adPlatConfig,DAUBannerCoreListener listener){
        super(bannerContainer,ctx,config,adPlatConfig,listener);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Below Android 6.0 (API 23) no request is made, and false reports that the request was
        // not started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            DAULogger.LogDByDebug(" MTG 6.0 以下不再请求广告 ");
            return false;
        }

        final String adIds = adPlatConfig.adIdVals;
        String[] ids = adIds.split(",");
        // adIdVals must hold at least three comma-separated fields (appid, appkey, unitid); "a,k"
        // gives two and is rejected, while "a,k,u" yields unitid u.
        if (ids.length < 3){
            return false;
        }
        final String appid = ids[0];
        final String appkey = ids[1];
        final String unitid = ids[2];
        log( " unitid: " + unitid);
        // ctx is cast to Activity here and below, so the adapter needs an Activity context.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!MintegralManager.getInstance().isInit()) {
                        // If the SDK is not yet running, loadAd waits for the init callback;
                        // MintegralManager calls no listener when init fails, so a failed init
                        // leads to no load.
                        MintegralManager.getInstance().initSDK(ctx, appid, appkey, new MintegralManager.onInitListener(){
                            @Override
                            public void onInitSucceed() {
                                loadAd(unitid);
                            }
                        });
                    }else {
                        loadAd(unitid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }
    private void loadAd(String unitid){
        // Each call creates a new view and replaces the field, so onResume, onPause and release
        // act only on the latest view.
        mMBBannerView = new MBBannerView(ctx);
        // The height is fixed at 56dp converted to pixels; the layout fills the parent's width,
        // and the ad size uses the screen width.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(UserApp.curApp(), 56));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mMBBannerView.setLayoutParams(layoutParams);
        mMBBannerView.init(new BannerSize(BannerSize.DEV_SET_TYPE, BaseActivityHelper.getScreenWidth(UserApp.curApp()),CommonUtil.dip2px(UserApp.curApp(), 56)), "", unitid);
        mMBBannerView.setAllowShowCloseBtn(false);
        //设置轮播时间，如果不想自动刷新，传0或者不调用
        mMBBannerView.setRefreshTime(0);
        mMBBannerView.setBannerAdListener(mBannerAdListener);
        //加载广告
        mMBBannerView.load();
    }

    @Override
    public void onResume() {
        if (mMBBannerView != null){
            mMBBannerView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mMBBannerView != null){
            mMBBannerView.onPause();
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 请求超时");
        finish();
    }

    @Override
    public void onFinishClearCache() {
        // release is skipped when ctx is null or the Activity is already finishing.
        if (ctx == null || ((Activity) ctx).isFinishing()){
            return;
        }
        log(" onFinishClearCache");
        if (mMBBannerView != null){
            mMBBannerView.release();
        }
    }

    BannerAdListener mBannerAdListener = new BannerAdListener(){
        /**
         * banner广告加载成功回调
         * @param mBridgeIds  广告
         */
        @Override
        public void onLoadSuccessed(MBridgeIds mBridgeIds) {
            // Results after a timeout, or while the Activity is going away, are ignored, so a late
            // load neither counts as success nor attaches a view.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            log("id: " + mBridgeIds + " onAdLoadSuccess 请求成功");
            // Success is reported before the view is attached; notifyShowAd follows only if
            // rootView exists and addView does not throw.
            notifyRequestAdSuccess();

            ((Activity)ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Detaching the view from an earlier parent first avoids the exception
                        // addView throws for a view that already has a parent.
                        if (mMBBannerView.getParent()!=null){
                            ((ViewGroup)mMBBannerView.getParent()).removeView(mMBBannerView);
                        }
                        if (rootView!=null){
                            rootView.addView(mMBBannerView);
                            notifyShowAd();
                        }
                    }catch (Exception e){
                        log("addView err:"+e);
                    }
                }
            });
        }
        /**
         * banner广告请求失败回调
         */
        @Override
        public void onLoadFailed(MBridgeIds mBridgeIds, String errorMsg) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            String error = "id: " + mBridgeIds + " onAdLoadFailed 请求失败" + "  msg:" + errorMsg;
            log(error);
            notifyRequestAdFail(error);
        }

        @Override
        public void onLogImpression(MBridgeIds mBridgeIds) {
            log("id: "+ mBridgeIds + " ==onLogImpression==");
        }

        @Override
        public void onClick(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds  + " onAdClicked 点击广告");
            notifyClickAd();
        }

        @Override
        public void onLeaveApp(MBridgeIds mBridgeIds) {
            log("id: "+ mBridgeIds + " ==onLeaveApp==");
        }

        @Override
        public void showFullScreen(MBridgeIds mBridgeIds) {
            log("id: "+ mBridgeIds + " ==showFullScreen==");

        }
        @Override
        public void closeFullScreen(MBridgeIds mBridgeIds) {
            log("id: "+ mBridgeIds + " ==showFullScreen==");

        }
        // Only a banner close reaches the base class as notifyCloseAd; the full-screen and
        // leave-app callbacks only log.
        @Override
        public void onCloseBanner(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " onAdDismissed 关闭广告");
            notifyCloseAd();
        }

    };

    /**
     * TAG is static and is rebuilt from this instance's platId on every call, so the prefix shows
     * the configured platform id rather than ADPLAT_ID.
     */
    private void log(String msg){
        TAG = adPlatConfig.platId + "------Mintegral Banner ";
        DAULogger.LogDByDebug(TAG + msg);
    }
}
