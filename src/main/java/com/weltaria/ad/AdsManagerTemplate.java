package com.weltaria.ad;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.weltaria.route.UserGameHelperRoute;

import java.util.List;

/**
 * 广告管理模板：游戏调用的各类广告接口，由具体的广告管理器（DbtAdSdkManager）实现。
 * 本类只保存上下文、home 插屏与视频按钮的状态，并把 banner 的展示、隐藏交给 showBannerView/hiddenBannerView。
 */
public abstract class AdsManagerTemplate extends AdsManagerTemplateBase {

    public enum ADSTYPE {
        INSERT
    }

    public enum TrackType {
        TRACK_SHOW,
        TRACK_CLICK,
        TRACK_CLOSE
    }

    public interface AdsFeedCallback {
        void onRequestFeedAdSuccess(String code, List<FeedAdsInfo> feedAdsInfoList);

        void onRequestFeedAdFail(String msg, int code);
    }

    /**
     * Holds the most recently constructed manager. It is null until a subclass is created, so
     * callers of getInstance must handle null.
     */
    private static AdsManagerTemplate instance;

    // 展示广告所用的页面（startRquestAds 传入）
    protected Context mCtx;
    // 页面进入后台时置位，回到前台展示一次 home 插屏后清除
    protected boolean willShowInterstital = false;
    // 视频按钮状态：0 不显示视频，1 视频未就绪，2 视频已就绪；-1 尚未设置
    private int videoStatus = -1;
    // 当前播放视频的类型（showVideo 传入），发放奖励时交给游戏
    private int mVideoType;

    /**
     * Every construction overwrites the static instance, so a second manager takes over
     * getInstance and isShowVideoStatic.
     */
    protected AdsManagerTemplate() {
        instance = this;
    }

    /**
     * 正在运行的广告管理器
     */
    public static AdsManagerTemplate getInstance() {
        return instance;
    }

    public void initAds(Application application) {
    }

    public void initAdsInAllProcess(Application application) {
    }

    public void initAds(Context context) {
    }

    /**
     * mCtx is null until this runs. The banner and interstitial shortcuts below pass mCtx as it
     * is, so calling them earlier hands the subclass a null context.
     */
    public void startRquestAds(Context context) {
        mCtx = context;
    }

    public void StarActResume() {
    }

    public void StarActPause() {
    }

    /* ------------------------------ banner ------------------------------ */

    public abstract void initBanner(Context ctx);

    protected abstract int getBannerHeight();

    public abstract void showBannerView(Context ctx, int position);

    public abstract void hiddenBannerView(Context ctx);

    /**
     * Each showBanner overload ignores everything except position and forwards it with mCtx.
     */
    public void showBanner(int position, boolean isHighMemorySDK) {
        showBannerView(mCtx, position);
    }

    public void showBanner(int position, boolean isHighMemorySDK, int bannerTopY) {
        showBannerView(mCtx, position);
    }

    public void showBanner(int position, String bannerId, String mInterId, String mNativeId,
                           boolean isHighMemorySDK, int bannerTopY) {
        showBannerView(mCtx, position);
    }

    public void hiddenBanner() {
        hiddenBannerView(mCtx);
    }

    /* ------------------------------ 插屏 ------------------------------ */

    public abstract void initInterstital(Context ctx);

    public abstract void requestInterstital(Context ctx);

    public abstract void showInterstitalView(Context ctx, String gameName);

    protected abstract void showInterstitalView(Context ctx, String gameName, String interName);

    public abstract boolean interstitialIsShow();

    public abstract boolean isInterstitialReady();

    public abstract boolean isInterstitialReady(String scene);

    /**
     * 页面进入后台：下次回到前台时展示 home 插屏
     */
    public void willShowInterstitial() {
        willShowInterstital = true;
    }

    /**
     * 展示已置位的插屏（如回到前台时的 home 插屏），并清除置位
     */
    public void showInterstitial(String gameName) {
        // This allows one home interstitial per background and foreground cycle. The flag is
        // cleared before showing, so repeat calls do nothing until willShowInterstitial sets it
        // again.
        if (!willShowInterstital) {
            return;
        }
        willShowInterstital = false;
        showInterstitalView(mCtx, gameName);
    }

    /**
     * 立即按场景请求展示插屏，不看 home 插屏的置位
     */
    public void showInterstitialAtOnce(String gameName) {
        showInterstitalView(mCtx, gameName);
    }

    /* ------------------------------ 视频 ------------------------------ */

    public abstract void initVideo(Context ctx);

    public abstract void requestVideo(Context ctx);

    public abstract void reloadVideo();

    public abstract boolean isVideoReady(Context ctx);

    /**
     * Only this overload records the type. The three-argument overload leaves mVideoType
     * untouched, and the value stored here is what videoReward and videoRewardFailed report.
     */
    public void showVideo(Context ctx, int videoType) {
        mVideoType = videoType;
    }

    public abstract void showVideo(Context ctx, int videoType, String scene);

    public abstract void trackVideo(int type);

    public abstract void trackVideo(int type, String scene);

    /**
     * 记录视频状态并通知游戏的视频按钮
     */
    public void setVideoStatus(int status) {
        // The status is stored before the game is notified, so isAllowShowVideo already returns
        // the new value when the game reacts.
        videoStatus = status;
        UserGameHelperRoute.getInstance().setVideoButtonStatus(status);
    }

    /**
     * 视频未被关闭（状态不为 0）
     */
    public boolean isAllowShowVideo() {
        // Both -1 (never set) and 1 (not ready) count as allowed; only 0 disables video.
        return videoStatus != 0;
    }

    public static boolean isShowVideoStatic() {
        // Returns false while no manager has been constructed.
        return instance != null && instance.isAllowShowVideo();
    }

    /**
     * 视频播放完成，发放奖励
     */
    public void videoReward() {
        // Uses the type from the latest showVideo(ctx, type) call, or 0 if that was never called.
        UserGameHelperRoute.getInstance().afterVideo(mVideoType);
    }

    /**
     * 视频未完成即关闭，不发奖励
     */
    public void videoRewardFailed() {
        UserGameHelperRoute.getInstance().afterVideoFailed(mVideoType);
    }

    /* ------------------------------ 原生 ------------------------------ */

    public abstract void requestFeedAds(Context ctx, String id, int num, AdsFeedCallback callback);

    public abstract boolean canShowNative(Context ctx);

    public void trackFeedAds(TrackType event, int index, View targetView) {
    }

    /* ------------------------------ 生命周期 ------------------------------ */

    public void onPause() {
    }

    public void onResume() {
    }

    public abstract void onConfigurationChanged(Context ctx, Configuration configuration);

    public abstract boolean onBackPressed();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestory() {
    }
}
