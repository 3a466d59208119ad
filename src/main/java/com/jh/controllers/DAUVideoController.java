/*
 * Rewarded video controller on the DAUGroupController base. show() asks the base class to display
 * a loaded video and, on success, schedules a display timeout and a delayed request task. Adapters
 * built by reflection report load, start, completion, reward, click and close back here, and each
 * is forwarded to the client's DAUVideoListener; onVideoStarted cancels the timeout. Both load
 * results and failed shows end in setVideoStateCallBack, which tells the client whether a video is
 * ready. The public report methods let callers record requests, returns and clicks.
 */
package com.jh.controllers;

import android.content.Context;
import android.content.Intent;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DAUVideoAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.listenser.DAUVideoListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;
import com.weltaria.common.BaseActivityHelper;

import java.lang.reflect.Constructor;

/**
 * 视频控制类
 */
public class DAUVideoController extends DAUGroupController implements DAUVideoCoreListener {
    String TAG = "DAUVideoController";
    DAUVideoListener callbackListener;
    Context ctx;

    public DAUVideoController(DAUVideoConfig config, Context ctx, DAUVideoListener callbackListener){
        this.config = config;
        this.ctx = ctx;
        this.callbackListener = callbackListener;
        AdType = "video";
        // AdType "video" serves as both the lookup key and the log label.
        adapters = DAUAdzManager.getInstance().getAdapterClass().get(AdType);
        super.init(ctx);
    }

    @Override
    public boolean isLoaded(){
        return super.isLoaded();
    }

    public void reportVideoRequest(){
        log("DAUVideoController reportVideoRequest");
        // The request, back and click reports are each skipped when no config was given.
        if (config == null){
            return;
        }
        super.reportPlatformRequest();
    }

    public void reportVideoBack(){
        log("DAUVideoController reportVideoBack");
        if (config == null){
            return;
        }
        super.reportPlatformBack();
    }

    public void reportVideoClick(){
        if (config == null){
            return;
        }
        super.reportPlatformClick();
    }

    public void show(){
        super.show(new DAUAdListener() {
            @Override
            public void onAdSuccessShow() {
                mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                // Two tasks share the handler: the timeout, which onVideoStarted cancels, and the
                // base class's RequestAdRunnable after SHOW_REQUEST_TIME, which nothing in this
                // file cancels.
                mHandler.postDelayed(RequestAdRunnable, SHOW_REQUEST_TIME);
            }

            @Override
            public void onAdFailedToShow(String reason) {
                // A failed show reports the current load state again, so the client learns whether
                // a video is still ready.
                setVideoStateCallBack();
            }
        });
    }

    private int getShowOutTime(){
        if(mShowAdapter != null){
            return mShowAdapter.getShowOutTime();
        }
        return SHOW_TIME;
    }

    @Override
    public void resume(){
        super.resume();
    }

    @Override
    public void pause(){
        super.pause();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * 视频展示超时任务
     */
    private Runnable TimeShowRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing mShowAdapter at the end makes a repeat run do nothing to the same adapter.
            if(mShowAdapter != null){
                int platId = mShowAdapter.getAdPlatId();
                log("video TimeShowRunnable platId " + platId);
                BaseActivityHelper.onEvent("VideoTimeOut", String.valueOf(platId));
                mShowAdapter.adsOnNewEvent(4);
                mShowAdapter.handle(0);
                mShowAdapter = null;
            }
        }
    };

    @Override
    public DAUAdsAdapter newDAUAdsdapter(Class<?> adapterClass, DAUAdPlatDistribConfig c) {
        try {
            // Requires a public constructor with exactly this signature. Failures are printed and
            // null is returned.
            Constructor constructor = adapterClass.getConstructor(new Class[]{Context.class, DAUVideoConfig.class, DAUAdPlatDistribConfig.class, DAUVideoCoreListener.class});
            return (DAUVideoAdapter) constructor.newInstance(new Object[]{ctx, config, c, this});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onVideoAdLoaded(DAUVideoAdapter adapter) {
        super.onAdLoaded(adapter);
        // Runs after base onAdLoaded, so the client is told the load state the base class now
        // reports.
        setVideoStateCallBack();
    }

    @Override
    public void onVideoAdFailedToLoad(DAUVideoAdapter adapter, String msg) {
        log("onVideoAdFailedToLoad adapter " + adapter);
        // A single adapter failure does not reach the client here. The base class checks whether
        // the round is over, and client failures come through notifyReceiveAdFailed.
        super.checkRequestComplete();
    }

    @Override
    public void onVideoStarted(DAUVideoAdapter adapter) {
        callbackListener.onVideoStarted();
        if (mHandler != null){
            // Playback starting counts as a confirmed show, so the display timeout is cancelled
            // before the base class is told.
            mHandler.removeCallbacks(TimeShowRunnable);
        }
        super.onAdStarted(adapter);
    }

    @Override
    public void onVideoCompleted(DAUVideoAdapter adapter) {
        callbackListener.onVideoCompleted();
    }

    @Override
    public void onVideoAdClosed(DAUVideoAdapter adapter) {
        callbackListener.onVideoAdClosed();
        // The client hears of the close before the base class handles it.
        super.onAdClosed(adapter);
    }

    @Override
    public void onVideoRewarded(DAUVideoAdapter adapter,String str) {
        callbackListener.onVideoRewarded(str);
    }

    @Override
    public void onVideoAdClicked(DAUVideoAdapter adapter) {
        callbackListener.onVideoAdClick();
    }

    @Override
    protected void notifyReceiveAdFailed(String msg) {
        callbackListener.onVideoAdFailedToLoad(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setVideoStateCallBack(){
        // Decides by isLoaded at the time of the call: a loaded video gives onVideoAdLoaded,
        // otherwise onVideoAdFailedToLoad with no reason text.
        if(isLoaded()){
            callbackListener.onVideoAdLoaded();
        }else{
            callbackListener.onVideoAdFailedToLoad("");
        }
    }

    private void log(String msg) {
        DAULogger.LogDByDebug(TAG + "-" + AdType + "-" + msg);
    }
}
