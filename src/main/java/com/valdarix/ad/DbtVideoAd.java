/*
 * Rewarded video facade that forwards each call to the DbtAdSdkManager singleton and keeps no
 * state, so several instances all reach the same manager. onActivityResult relays the three result
 * values unchanged.
 */
package com.valdarix.ad;

import android.content.Context;
import android.content.Intent;

import com.valdarix.ad.listener.DbtVideoListener;
import com.valdarix.ad.manager.DbtAdSdkManager;
import com.weltaria.common.UserAppHelper;

//DbtVideoAd 激励视频广告类
public class DbtVideoAd {

    public DbtVideoAd(){}

    //设置激励视频listener
    public DbtVideoAd(DbtVideoListener videoListener){
        DbtAdSdkManager.getInstance().setVideoListener(videoListener);
    }

    //判断激励视频是否准备就绪
    public boolean isVideoReady(){
        // Readiness is checked against UserAppHelper.curApp() rather than a context from the
        // caller, so it needs no activity.
        return DbtAdSdkManager.getInstance().isVideoReady(UserAppHelper.curApp());
    }

    //展示激励视频
    public void showVideo(Context context){
        // Without a video type argument, 0 is passed as the video type.
        DbtAdSdkManager.getInstance().showVideo(context, 0);
    }

    public void showVideo(Context context, int videoType){
        DbtAdSdkManager.getInstance().showVideo(context, videoType);
    }

    //销毁激励视频
    public void destroy(){
        // Passes null as the listener; the manager is otherwise left alone.
        DbtAdSdkManager.getInstance().setVideoListener(null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        DbtAdSdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
