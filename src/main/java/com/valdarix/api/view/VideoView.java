/*
 * Plays a full-screen video ad in a separate activity. doVideo loads the creative through a
 * VideoController and reports RequestSuccess or RequestFail from its callback. showView packs the
 * controller's fields into a Bundle and starts VideoAct for a result. onActivityResult checks that
 * the result belongs to this view, reports click and completion, and closes. The root view is
 * opaque black and consumes every touch.
 */
package com.valdarix.api.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.valdarix.api.act.VideoAct;
import com.valdarix.api.base.BaseView;
import com.valdarix.api.utils.ClassUtil;
import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.video.VideoController;

public class VideoView extends BaseView {

    private static final String ADAPTERTYPE = "video";
    private VideoController mVideoController;

    public VideoView(Context context, int apiId, String appId, String locationId, DBTDelegate dbtDelegate) {
        super(context, ADAPTERTYPE, apiId, appId, locationId, dbtDelegate);
    }

    @Override
    protected void addRootView(RelativeLayout rootView) {
        Logger.LogD(ADAPTERTYPE, "addRootView");
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.rootView.setBackgroundColor(0xff000000);
        // Returning true consumes every touch on the background, so nothing behind the ad receives
        // it.
        this.rootView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        addView(this.rootView, lp);
    }

    @Override
    protected LayoutParams getHtmlLayoutParams(){
        LayoutParams tp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        tp.setMargins(0, 0, 0, 0);
        return tp;
    }

    @Override
    public void doVideo() {
        mVideoController = new VideoController(this.ctx);
        mVideoController.setVideoData(data);
        mVideoController.setVideoStateListener(new VideoController.VideoStateListener() {

            @Override
            public void LoadSuccess(Boolean bool)
            {
                // Unlike NativeAds, the request status here waits for the controller's load
                // result.
                setAdStatus(bool ? AdStatus.RequestSuccess : adStatus
                        .RequestFail);
            }
        });
        mVideoController.load();
    }

    @Override
    public void showView() {
        Bundle bd = new Bundle();
        bd.putString("videoPath", mVideoController.getFilePath());
        bd.putInt("videoDura", mVideoController.getVideoDura());
        bd.putSerializable("videoPgtMap", mVideoController.getPgtMap());
        bd.putSerializable("videoEvtMap", mVideoController.getEvtMap());
        bd.putString("cadStart", mVideoController.getCadStartFile());
        bd.putString("cadEnd", mVideoController.getCadEndFile());
        bd.putString("dpUrl", mVideoController.getDeepLink());
        bd.putInt("urlAtt", mVideoController.getUrlAtt());
        bd.putString("urlAtu", mVideoController.getUrlAtu());
        bd.putInt("clickPosType", mVideoController.getClickPosType());
        bd.putSerializable("trackMap", mVideoController.getTrackMap());
        bd.putString("positionType", this.positionType);
        bd.putInt("apiId", this.mApiID);
        bd.putString("dlpkg", mVideoController.getDlPkg());
        bd.putInt("keep", mVideoController.getKeepTime());
        bd.putString("icon", mVideoController.getIconFile());
        bd.putString("title", mVideoController.getTitle());
        bd.putString("subtitle", mVideoController.getSubhead());
        bd.putString("text", mVideoController.getText());
        ClassUtil.startActivityForResult(this.ctx, VideoAct.class, false, bd);
        super.showView();
    }

    @Override
    public void removeVideo() {
        Logger.LogD(ADAPTERTYPE, "removeVideo");
        super.removeVideo();
    }

    /**
     * Empty, like onPause: this view holds no player of its own to pause or resume.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.LogD(ADAPTERTYPE, "onActivityResult " + " requestCode : " + requestCode + "  resultCode : " + resultCode + "  data : " + data);
        if (data == null) {
            return;
        }
        int api_id = data.getIntExtra("api_id", -1);
        String position_type = data.getStringExtra("position_type");
        if (resultCode == Activity.RESULT_OK && this.mApiID == api_id && TextUtils.equals(position_type, ADAPTERTYPE)){
            boolean videoClick = data.getBooleanExtra("video_click", false);
            // The click is reported before completion. close() still runs when neither flag is
            // set, as long as the checks passed.
            if (videoClick){
                setAdStatus(AdStatus.ClickAPI, "");
            }
            boolean videoComplete = data.getBooleanExtra("video_complete", false);
            if (videoComplete){
                setAdStatus(AdStatus.Complete);
            }
            close();
        }
    }

}
