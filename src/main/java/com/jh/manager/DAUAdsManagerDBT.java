/*
 * Routes ad calls through one lazily created manager that keeps one controller per ad kind:
 * splash, banner, three interstitial slots, rewarded video, a list of native controllers and one
 * feed native controller. Init or request methods build controllers, and most load, show and ready
 * calls forward to them, logging or returning false when the controller was never created.
 * Lifecycle callbacks fan out to whichever controllers each callback covers, and these sets differ
 * from callback to callback. initBanner must run before showBanner, because it attaches the
 * full-screen container into which each show re-adds the ad view. reSetConfig reads fresh configs
 * from DAUAdzManager for the live controllers, then hands the map to the superclass.
 */
package com.jh.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.adapters.DAUAdsApp;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.controllers.DAUBannerController;
import com.jh.controllers.DAUFeedNativeController;
import com.jh.controllers.DAUInterstitialController;
import com.jh.controllers.DAUNativeController;
import com.jh.controllers.DAUSplashController;
import com.jh.controllers.DAUVideoController;
import com.jh.listenser.DAUBannerListener;
import com.jh.listenser.DAUFeedNativeListener;
import com.jh.listenser.DAUInterstitialListener;
import com.jh.listenser.DAUNativeListener;
import com.jh.listenser.DAUSplashListener;
import com.jh.listenser.DAUVideoListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.utils.NotchInScreen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class DAUAdsManagerDBT extends DAUAdsManagerBase{

    /**
     * Holds the single manager; it stays null until the first getInstance call creates it.
     */
    static DAUAdsManagerDBT instance = null;

    DAUSplashController mSplashController;
    DAUBannerController mBannerController;
    /**
     * Points at the most recently requested native controller, which is also the last entry of
     * mNativeControllerList; pause reaches native ads only through this field.
     */
    DAUNativeController mNativeController;
    //  记录原生广告数量
    ArrayList<DAUNativeController> mNativeControllerList = new ArrayList<>();
    DAUFeedNativeController mFeedNativeController;
    DAUVideoController mVideoController;
    DAUInterstitialController mIntersController;
    /**
     * Slot for configs whose homeinters is 1, served by the Home interstitial methods.
     */
    DAUInterstitialController mIntersController2;
    /**
     * Slot for configs whose homeinters is 2, served by the Fix interstitial methods.
     */
    DAUInterstitialController mIntersController3;

    /**
     * Full-screen layout that initBanner adds to the activity; initBanner assigns it before
     * creating the banner controller, so a non-null mBannerController implies the container
     * exists.
     */
    private ViewGroup mBannerCantiner;
    /**
     * Top margin for banners shown at the top; it stays 0 unless initBanner saw a notched screen
     * in portrait.
     */
    private int mStatusBarHeight;
    /**
     * Double-checked locking keeps two threads that arrive together on first use from each
     * building a manager.
     */
    public static DAUAdsManagerBase getInstance(){
        if (instance == null) {
            synchronized (DAUAdsManagerDBT.class) {
                if (instance == null) {
                    instance = new DAUAdsManagerDBT();
                }
            }
        }
        return instance;
    }

    @Override
    public void initBanner(DAUBannerConfig bannerConfig, Context context, DAUBannerListener listener) {
        DAULogger.LogE("initBanner");
        DAUAdsApp.getInstance().resume(context);
        mBannerCantiner = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Activity activity = (Activity) context;
        activity.addContentView(mBannerCantiner, params);

        mBannerController = new DAUBannerController(bannerConfig, context, listener);

        Configuration mConfiguration = context.getResources().getConfiguration();
        // The notch and orientation check happens only here, so rotating afterwards does not
        // change the stored margin.
        if(NotchInScreen.getInstance(context).hasNotchInScreen && mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT){
            mStatusBarHeight = BaseActivityHelper.getStatusBarHeight(context);
        }
    }

    @Override
    public void showBanner(int adPos) {
        DAULogger.LogE("showBanner adPos : " + adPos);
        if (mBannerController == null) {
            DAULogger.LogE("No init Banner");
            return;
        }
        if (mBannerCantiner.getChildCount() > 0) {
            if (mBannerController.getAdView() != null && mBannerController.getAdView().getParent() != null) {
                ((ViewGroup) mBannerController.getAdView().getParent()).removeView(mBannerController.getAdView());
            }
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int rule = RelativeLayout.ALIGN_PARENT_BOTTOM;
        // 2 = top, anything else = bottom
        switch (adPos) {
            case 2:
                rule = RelativeLayout.ALIGN_PARENT_TOP;
                // For example, with a 24-pixel status bar on a notched portrait screen, a top
                // banner is pushed down 24 pixels so it clears the notch; bottom banners get no
                // margin.
                params.setMargins(0,mStatusBarHeight,0,0);
                break;
            case 1:
                rule = RelativeLayout.ALIGN_PARENT_BOTTOM;
                break;

        }
        params.addRule(rule, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The controller is shown before its view is placed in the container, and the view is
        // added at whatever size the controller gives it.
        mBannerController.show();
        if (mBannerCantiner != null) {
            mBannerCantiner.addView(mBannerController.getAdView(), params);
        }
    }

    @Override
    public void showBanner(int adPos,boolean isResume) {
        DAULogger.LogE("showBanner adPos : " + adPos);
        if (mBannerController == null) {
            DAULogger.LogE("No init Banner");
            return;
        }
        if (mBannerCantiner.getChildCount() > 0) {
            if (mBannerController.getAdView() != null && mBannerController.getAdView().getParent() != null) {
                ((ViewGroup) mBannerController.getAdView().getParent()).removeView(mBannerController.getAdView());
            }
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int rule = RelativeLayout.ALIGN_PARENT_BOTTOM;
        // 2 = top, anything else = bottom
        switch (adPos) {
            case 2:
                rule = RelativeLayout.ALIGN_PARENT_TOP;
                params.setMargins(0,mStatusBarHeight,0,0);
                break;
            case 1:
                rule = RelativeLayout.ALIGN_PARENT_BOTTOM;
                break;

        }
        params.addRule(rule, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mBannerController.show(isResume);
        if (mBannerCantiner != null) {
            mBannerCantiner.addView(mBannerController.getAdView(), params);
        }
    }

    @Override
    public void showBanner(int adPos, boolean isShow,int showTime) {
        DAULogger.LogE("showBanner adPos : " + adPos);
        showBanner(adPos,isShow);
    }

    @Override
    public void hiddenBanner() {
        if (mBannerController != null) {
            mBannerController.close();
        }
    }

    @Override
    public void initInterstitial(DAUInterstitialConfig intersConfig, Context context, DAUInterstitialListener listener) {
        if(intersConfig.homeinters == 0){
            mIntersController = new DAUInterstitialController(intersConfig, context, listener);
            mIntersController.load();
        }
    }

    @Override
    public void initHomeInterstitial(DAUInterstitialConfig intersConfig, Context context, DAUInterstitialListener listener) {
        if(intersConfig.homeinters == 1){
            mIntersController2 = new DAUInterstitialController(intersConfig, context, listener);
            mIntersController2.load();
        }
    }

    @Override
    public void initFixInterstitial(DAUInterstitialConfig intersConfig, Context context, DAUInterstitialListener listener) {
        if(intersConfig.homeinters == 2){
            mIntersController3 = new DAUInterstitialController(intersConfig, context, listener);
            mIntersController3.load();
        }
    }

    @Override
    public void loadInterstitial() {
        if (mIntersController != null) {
            mIntersController.load();
        } else {
            DAULogger.LogE("No init Interstitial");
        }
    }

    @Override
    public void loadHomeInterstitial() {
        if (mIntersController2 != null) {
            mIntersController2.load();
        } else {
            DAULogger.LogE("No init Interstitial3");
        }
    }

    @Override
    public void loadFixInterstitial() {
        if (mIntersController3 != null) {
            mIntersController3.load();
        } else {
            DAULogger.LogE("No init Interstitial4");
        }
     }

    @Override
    public void showInterstitial(String tag) {
        if (mIntersController != null) {
            DAULogger.LogE("showInterstitial " );
            mIntersController.show();
        } else {
            DAULogger.LogE("No init Interstitial");
        }
    }

    @Override
    public void showHomeInterstitial(String tag) {
        if (mIntersController2 != null) {
            DAULogger.LogE("showInterstitial 3 " );
            mIntersController2.show();
        } else {
            DAULogger.LogE("No init Home Interstitial");
        }
    }

    @Override
    public void showFixInterstitial(String tag) {
        if (mIntersController3 != null) {
            DAULogger.LogE("showInterstitial 4 " );
            mIntersController3.show();
        } else {
            DAULogger.LogE("No init Fix Interstitial");
        }
    }

    @Override
    public boolean isInterstitialReady(String tag) {
        boolean isReady = false;
        if (mIntersController != null) {
            isReady = mIntersController.isLoaded();
        }
        return isReady;
    }

    @Override
    public boolean isHomeInterstitialReady(String tag) {
        boolean isReady = false;
        if (mIntersController2 != null) {
            isReady = mIntersController2.isLoaded();
        }
        return isReady;
    }

    @Override
    public boolean isFixInterstitialReady(String tag) {
        boolean isReady = false;
        if (mIntersController3 != null) {
            isReady = mIntersController3.isLoaded();
        }
        return isReady;
    }

    @Override
    public void showSplash(ViewGroup splashCantain, DAUSplashConfig splashConfig, Context context, DAUSplashListener listener) {
        mSplashController = new DAUSplashController(splashCantain, splashConfig, context, listener);
        mSplashController.show();
    }


    @Override
    public void removeSplash(Context context) {
        if(mSplashController != null){
            mSplashController.remove();
        }
    }

    @Override
    public void initVideo(DAUVideoConfig videoConfig, Context context, DAUVideoListener listener) {
        mVideoController = new DAUVideoController(videoConfig, context, listener);
        mVideoController.load();
    }

    @Override
    public void loadVideo() {
        if (mVideoController != null) {
            mVideoController.load();
        } else {
            DAULogger.LogE("No init Video");
        }
    }

    @Override
    public void showVideo() {
        if (mVideoController != null) {
            mVideoController.show();
        } else {
            DAULogger.LogE("No init Video");
        }
    }

    @Override
    public boolean isVideoReady() {
        boolean isReady = false;
        if (mVideoController != null) {
            isReady = mVideoController.isLoaded();
        }
        return isReady;
    }

    @Override
    public void reportVideoRequest() {
        if (mVideoController != null) {
            mVideoController.reportVideoRequest();
        } else {
            DAULogger.LogE("No init Video");
        }
    }

    @Override
    public void reportVideoBack() {
        if (mVideoController != null) {
            mVideoController.reportVideoBack();
        } else {
            DAULogger.LogE("No init Video");
        }
    }

    @Override
    public void reportVideoClick() {
        if (mVideoController != null) {
            mVideoController.reportVideoClick();
        } else {
            DAULogger.LogE("No init Video");
        }
    }

    @Override
    public void requestNativeAds(DAUNativeConfig nativetConfig,int nativeNum, Context context, DAUNativeListener listener) {
        mNativeController = new DAUNativeController(nativetConfig, context, listener);
        mNativeController.requestAds(nativeNum);
        mNativeControllerList.add(mNativeController);
    }

    @Override
    public void requestFeedNativeAds(DAUNativeConfig nativeConfig, Context context, DAUFeedNativeListener listener) {
        mFeedNativeController = new DAUFeedNativeController(nativeConfig, context, listener);
        mFeedNativeController.load();
    }

    @Override
    public void loadFeedNative() {
        if (mFeedNativeController != null) {
            mFeedNativeController.load();
        } else {
            DAULogger.LogE("No init native");
        }
    }

    @Override
    public void showFeedNative(int adPos) {
        if (mFeedNativeController != null) {
            mFeedNativeController.show(adPos);
        } else {
            DAULogger.LogE("No init native");
        }
    }

    @Override
    public boolean isFeedNativeReady() {
        if (mFeedNativeController != null) {
            return mFeedNativeController.isLoaded();
        }
        return false;
    }

    @Override
    public void removeFeedNativeAds() {
        if (mFeedNativeController != null) {
            mFeedNativeController.removeFeedNativeAds();
        }
    }

    @Override
    public void setFeedNativeVisible(int visible) {
        if (mFeedNativeController != null) {
            mFeedNativeController.setFeedNativeVisible(visible);
        }
    }

    @Override
    public void resume(Context context) {
        if (mBannerController != null) {
            mBannerController.resume();
        }
        if (mIntersController != null) {
            mIntersController.resume();
        }
        if (mIntersController2 != null) {
            mIntersController2.resume();
        }
        if (mIntersController3 != null) {
            mIntersController3.resume();
        }
        if (mVideoController != null) {
            mVideoController.resume();
        }
        if (mFeedNativeController != null) {
            mFeedNativeController.resume();
        }
        setNativeAdsResume();
    }

    /**
     * 设置resume继续加载原生广告（只保留最近的三个，其余移除）
     */
    private void setNativeAdsResume(){
        // Walks the list once with the iterator, so removal during the loop does not throw. With
        // size 5, indices 0 and 1 are below 2 and are removed, while 2, 3 and 4 are resumed. With
        // size 3 or fewer, size - 3 is at most 0 and nothing is removed. Null entries inside the
        // kept window stay in the list but are skipped.
        int size = mNativeControllerList.size();
        Iterator<DAUNativeController> it = mNativeControllerList.iterator();
        int index = 0;
        while (it.hasNext()){
            DAUNativeController next = it.next();
            if (index < size - 3) {
                it.remove();
            } else if (next != null) {
                next.resume();
            }
            index++;
        }
    }

    @Override
    public void pause(Context context) {
        if (mBannerController != null) {
            mBannerController.pause();
        }
        if (mIntersController != null) {
            mIntersController.pause();
        }
        if (mIntersController2 != null) {
            mIntersController2.pause();
        }
        if (mIntersController3 != null) {
            mIntersController3.pause();
        }
        if (mVideoController != null) {
            mVideoController.pause();
        }
        if (mNativeController != null) {
            mNativeController.pause();
        }
        if (mFeedNativeController != null) {
            mFeedNativeController.pause();
        }
    }

    @Override
    public void stop(Context context) {
        if (mBannerController != null) {
            mBannerController.close();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mBannerController != null) {
            mBannerController.onBackPressed();
        }
        if (mIntersController != null) {
            mIntersController.onBackPressed();
        }
        if (mIntersController2 != null) {
            mIntersController2.onBackPressed();
        }
        if (mIntersController3 != null) {
            mIntersController3.onBackPressed();
        }
        if (mVideoController != null) {
            mVideoController.onBackPressed();
        }
        if (mFeedNativeController != null) {
            mFeedNativeController.onBackPressed();
        }

        return false;
    }

    @Override
    public void StarActResume() {
        if (mSplashController != null) {
            mSplashController.resume();
        }
    }

    @Override
    public void StarActPause() {
        if (mSplashController != null) {
            mSplashController.pause();
        }
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        DAULogger.LogDByDebug(" onConfigurationChanged " + newConfig.orientation);
        if (mIntersController != null) {
            mIntersController.onConfigChanged(newConfig.orientation);
        }
        if(mIntersController2 != null){
            mIntersController2.onConfigChanged(newConfig.orientation);
        }
        if(mIntersController3 != null){
            mIntersController3.onConfigChanged(newConfig.orientation);
        }
    }

    @Override
    public void initApplication(Application context) {
        DAUAdsApp.getInstance().initApplication(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mIntersController != null) {
            mIntersController.onActivityResult(requestCode, resultCode, data);
        }
        if (mIntersController2 != null) {
            mIntersController2.onActivityResult(requestCode, resultCode, data);
        }
        if (mIntersController3 != null) {
            mIntersController3.onActivityResult(requestCode, resultCode, data);
        }
        if (mVideoController != null) {
            mVideoController.onActivityResult(requestCode, resultCode, data);
        }
        if (mFeedNativeController != null) {
            mFeedNativeController.onActivityResult(requestCode, resultCode, data);
        }


    }

    @Override
    public void reSetConfig(Map<String, DAUAdzBaseConfig> configMap) {
        if (mBannerController != null) {
            DAUBannerConfig config = (DAUBannerConfig) DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_BANNER);
            if(config != null){
                mBannerController.reSetConfig(config);
            }
        }
        if (mIntersController != null) {
            DAUInterstitialConfig homeInters = DAUAdzManager.getInstance().getIntersConfig(DAULocalConfig.ADS_TYPE_INTERS, 0);
            mIntersController.reSetConfig(homeInters);
        }
        if (mIntersController2 != null) {
            DAUInterstitialConfig homeInters = DAUAdzManager.getInstance().getIntersConfig(DAULocalConfig.ADS_TYPE_INTERS, 1);
            mIntersController2.reSetConfig(homeInters);
        }
        if (mIntersController3 != null) {
            DAUInterstitialConfig homeInters = DAUAdzManager.getInstance().getIntersConfig(DAULocalConfig.ADS_TYPE_INTERS, 2);
            mIntersController3.reSetConfig(homeInters);
        }
        if (mVideoController != null) {
            DAUVideoConfig config = (DAUVideoConfig) DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_VIDEO);
            mVideoController.reSetConfig(config);
        }
        if (mFeedNativeController != null) {
            DAUNativeConfig config = (DAUNativeConfig) DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_NATIVE);
            mFeedNativeController.reSetConfig(config);
        }
        super.reSetConfig(configMap);
    }
}
