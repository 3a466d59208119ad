/*
 * Shows a feed-style video ad inside this view, and falls back to a static end card if playback
 * fails. doVideo creates a VideoController from the base view's data, starts its load and builds a
 * VideoEvent tracker from the controller's fields. showView does nothing until the controller's
 * callback has set isLoad. It then copies the controller's fields into members and adds a
 * full-size, muted, looping VideoView with a duration label before calling the base showView.
 * onPause and onResume save and restore the playback position. removeVideo, which onDestroy also
 * runs, reports the close and deletes the video file after a playback error.
 */
package com.valdarix.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdarix.api.base.BaseView;
import com.valdarix.api.utils.Constant;
import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.api.video.VideoController;
import com.valdarix.api.video.VideoEvent;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.valdarix.adapi.R;

import java.io.File;
import java.util.Timer;

public class NativeAds extends BaseView {
    /**
     * Ad type passed to the base constructor; the log calls in the listeners use the same literal
     * "feeds".
     */
    private static final String ADAPTERTYPE = "feeds";
    /**
     * Set only by the controller's LoadSuccess callback; showView returns early while it is false.
     */
    private boolean isLoad = false;
    private VideoController mVideoController;
    private String mVideoPath;
    private String mCadEndFile;
    private android.widget.VideoView mWidgetVideoView;
    /**
     * Playback position in milliseconds, saved by onPause. It stays 0 until a pause happens during
     * playback, and both onResume and the first-frame background clearing check it against 0.
     */
    private int mSeekPosition = 0;
    private Timer mTimer;
    private VideoEvent mVideoTrack;
    /**
     * Set by the error listener; removeVideo deletes the video file only when this is true.
     */
    private boolean mPlayError;
    private String mIconFile;
    private String mTitle;
    private String mSubTitle;
    private int mUrlAtt;
    private TextView mTimeText;
    /**
     * Held from the first rendered frame so looping and volume are applied to the live player.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * addTimerView replaces the initial 15 with the video duration before displaying it.
     */
    private int mCountDowntime = 15;
    private int mVideoDura;

    public NativeAds(Context context, int apiID, String appId, String locationId, DBTDelegate dbtDelegate) {
        super(context, ADAPTERTYPE, apiID, appId, locationId, dbtDelegate);
    }

    /**
     * Order matters: initTrack calls getBundle, which reads mVideoController, so the controller
     * must exist first. RequestSuccess is set right after load() is started, not from the
     * LoadSuccess callback, so it can be reported while isLoad is still false.
     */
    @Override
    public void doVideo() {
        Logger.LogD(positionType, "doVideo");
        initVideoController();
        initTrack();
        setAdStatus(AdStatus.RequestSuccess);
    }

    /**
     * The listener only records the load result; showView acts on it later through isLoad.
     */
    private void initVideoController() {
        mVideoController = new VideoController(this.ctx);
        mVideoController.setVideoData(data);
        mVideoController.setVideoStateListener(new VideoController.VideoStateListener() {

            @Override
            public void LoadSuccess(Boolean bool) {
                isLoad = bool;
            }
        });
        mVideoController.load();
    }


    /**
     * The bundle is built once, right after load() is started, so the tracker gets whatever the
     * controller's getters return at that moment.
     */
    private void initTrack(){
        mVideoTrack = new VideoEvent(this.ctx);
        mVideoTrack.setBundle(getBundle());
    }

    /**
     * Packs the controller's playback, tracking, click and creative fields, plus this view's
     * positionType and mApiID, under the same string keys that VideoView.showView uses.
     */
    public Bundle getBundle() {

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
        bd.putString("positionType", positionType);
        bd.putInt("apiId", mApiID);
        bd.putString("dlpkg", mVideoController.getDlPkg());
        bd.putInt("keep", mVideoController.getKeepTime());
        bd.putString("icon", mVideoController.getIconFile());
        bd.putString("title", mVideoController.getTitle());
        bd.putString("subtitle", mVideoController.getSubhead());
        bd.putString("text", mVideoController.getText());
        return bd;
    }

    /**
     * addData must run before the two view builders, because they read mVideoPath and mVideoDura
     * from the fields it fills.
     */
    @Override
    public void showView() {
        if (!isLoad){
            Logger.LogD(positionType, "showView false");
            return;
        }
        addData();
        addVideoView();
        addTimerView();
        super.showView();
    }


    private void addData(){
        mVideoPath = mVideoController.getFilePath();
        mCadEndFile = mVideoController.getCadEndFile();
        mUrlAtt = mVideoController.getUrlAtt();
        mIconFile = mVideoController.getIconFile();
        mTitle = mVideoController.getTitle();
        mSubTitle = mVideoController.getSubhead();
        mVideoDura = mVideoController.getVideoDura();
    }

    private void addVideoView(){
        // The black background hides the surface until the first frame renders; the info listener
        // clears it. The -1 in addRule is RelativeLayout.TRUE, and the view goes on this layout,
        // not on rootView.
        mWidgetVideoView = new android.widget.VideoView(ctx);
        mWidgetVideoView.setBackgroundColor(Color.BLACK);
        mWidgetVideoView.setVideoPath(mVideoPath);
        mWidgetVideoView.setOnPreparedListener(mPreparedListener);
        mWidgetVideoView.setOnErrorListener(mOnErrorListener);
        mWidgetVideoView.setOnClickListener(mOnClickListener);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        addView(mWidgetVideoView, rp);

    }

    //添加倒计时视图
    private void addTimerView() {
        // The label is set once, here, from the duration value as getVideoDura returns it.
        mCountDowntime = mVideoDura;
        mTimeText = new TextView(this.ctx);
        mTimeText.setText(Integer.toString(mCountDowntime));
        mTimeText.setTextSize(16);
        RelativeLayout.LayoutParams countDownViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // These margins are raw pixels, unlike the changeDensity-scaled margins in showCadView.
        countDownViewParams.setMargins(40, 30, 0, 0);
        addView(mTimeText, countDownViewParams);
    }

    /**
     * Runs each time the player is prepared. It hooks the info listener before start() so the
     * rendering-start event is caught, then sends the "pbtk" tracking event.
     */
    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            Logger.LogD("feeds", "showView onPrepared");
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    Logger.LogD("feeds", "showView what : "+ what);
                    // On the first rendered frame the player is kept, set to loop and muted. The
                    // black background is cleared only while mSeekPosition is 0, that is, before
                    // any pause has saved a position.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        mMediaPlayer = mediaPlayer;
                        mMediaPlayer.setLooping(true);
                        mMediaPlayer.setVolume(0, 0);
                        Logger.LogD("feeds", "showView mSeekPosition : "+ mSeekPosition);
                        if (mSeekPosition == 0){
                            mWidgetVideoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                    // Returns true for every info code, so each one counts as handled.
                    return true;
                }
            });
            mWidgetVideoView.start();

            mVideoTrack.doVideoEvtTrack("pbtk");
        }
    };

    /**
     * Marks the failure so removeVideo deletes the file, then builds the end card. Returning true
     * tells MediaPlayer the error was handled, so the completion listener is not called.
     */
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            Logger.LogD("feeds", "showView onError");
            mPlayError = true;
            showCadView();
            return true;
        }
    };

    /**
     * Does the same as click(): the tracker runs the click action, then ClickAPI is reported.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mVideoTrack.onClickAction(ctx, null);
            setAdStatus(AdStatus.ClickAPI);
        }
    };

    public void click(){
        mVideoTrack.onClickAction(ctx, null);
        setAdStatus(AdStatus.ClickAPI);
    }

    /**
     * Builds the end card on rootView. A gray square 90% of the screen wide is centered, with the
     * end image inside it; the subtitle, icon and title sit above it and an action button below.
     * Example: a 1080 px screen gives a 972x972 box and 54 px left margins for the texts above it.
     * The end image is scaled to the full 1080 px width, not to the box.
     */
    private void showCadView() {
        Logger.LogD("feeds", "showCadView mSubTitle ： " + mSubTitle + " mTitle ： " + mTitle + " mUrlAtt ： " + mUrlAtt + " mIconFile ： " + mIconFile);
        rootView.setBackgroundColor(Color.WHITE);
        int screenWidth = BaseActivityHelper.getScreenWidth(ctx);
        int imgWidth = (int)(screenWidth * 0.9);
        RelativeLayout imgRoot = new RelativeLayout(ctx);
        // Fixed ids let the ABOVE, RIGHT_OF and ALIGN_TOP rules below refer to the box and the
        // icon.
        imgRoot.setId(1000);
        imgRoot.setBackgroundColor(Color.GRAY);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
        rp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        rootView.addView(imgRoot, rp);

        ImageView iv = new ImageView(ctx);
        // getImgByPath gives null when the file is missing or can't be decoded.
        Bitmap bm = getImgByPath(mCadEndFile, screenWidth);
        iv.setImageBitmap(bm);
        rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imgRoot.addView(iv, rp);

        //Subtitle
        TextView tv = new TextView(ctx);
        tv.setId(1002);
        tv.setText(mSubTitle);
        tv.setTextSize(16);
        tv.setTextColor(Color.BLACK);
        rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ABOVE, imgRoot.getId());
        // The subtitle sits changeDensity(10) px above the box. The icon sits changeDensity(80) px
        // above it, and the title lines up with the icon's top.
        rp.setMargins((int)(screenWidth * 0.05), 0, 0, RequestUtil.changeDensity(ctx, 10));
        rootView.addView(tv, rp);

        //Icon
        ImageView ivIcon = new ImageView(ctx);
        ivIcon.setId(1003);
        // The icon is scaled to a width of changeDensity(100) px, and its height keeps the image's
        // aspect ratio.
        Bitmap iconImgBit = getImgByPath(mIconFile, RequestUtil.changeDensity(ctx, 100));
        ivIcon.setImageBitmap(iconImgBit);
        rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ABOVE, imgRoot.getId());
        rp.setMargins((int)(screenWidth * 0.05), 0, 0, RequestUtil.changeDensity(ctx, 80));
        rootView.addView(ivIcon, rp);

        //title
        TextView title = new TextView(ctx);
        title.setId(1004);
        title.setText(mTitle);
        title.setTextSize(24);
        title.setTextColor(Color.BLACK);
        rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ABOVE, imgRoot.getId());
        // With no icon file name, the title is centered on its own. Otherwise it goes to the
        // icon's right, changeDensity(10) px away.
        if (TextUtils.isEmpty(mIconFile)) {
            rp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            rp.setMargins(0, 0, 0, RequestUtil.changeDensity(ctx, 80));
        } else {
            rp.addRule(RelativeLayout.RIGHT_OF, ivIcon.getId());
            rp.addRule(RelativeLayout.ALIGN_TOP, ivIcon.getId());
            rp.setMargins(RequestUtil.changeDensity(ctx, 10), 0, 0, RequestUtil.changeDensity(ctx, 80));
        }
        rootView.addView(title, rp);

        // The generic action drawable is the default; only the DOWNLOAD action type switches to
        // the install button image.
        int resourceId = R.drawable.btn_action;
        switch (mUrlAtt) {
            case Constant.DBTActionType.DOWNLOAD:
                resourceId = R.drawable.install_bn_normal_bg_img;
                break;
        }

        ImageView btn = new ImageView(ctx);
        btn.setBackgroundDrawable(getResources().getDrawable(resourceId));
        rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        rp.addRule(RelativeLayout.BELOW, imgRoot.getId());
        // The button is centered changeDensity(80) px below the box.
        rp.setMargins(0, RequestUtil.changeDensity(ctx, 80), 0, 0);
        rootView.addView(btn, rp);
    }

    /**
     * Looks the name up in the local cache directory. Returns null if the file does not exist;
     * otherwise it decodes the file (null if decoding fails) and scales it to the given width.
     */
    private Bitmap getImgByPath(String imgName, int width) {
        File file = new File(FileUtils.getLocatDirPath() + File.separator + imgName);
        if (file.exists()) {
            String imgAbsultePath = file.getPath();
            Bitmap bitmap = BitmapFactory.decodeFile(imgAbsultePath);
            bitmap = resizeSubImage(bitmap, width);
            return bitmap;
        }
        return null;
    }

    /**
     * Scales both axes by scaleWidth / width, so the result is exactly scaleWidth wide and keeps
     * its aspect ratio. Example: 500x250 to 1080 gives 2.16, so 1080x540, filtered.
     */
    private Bitmap resizeSubImage(Bitmap bitmap, int scaleWidth) {
        if (bitmap == null){
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Logger.LogD("feeds", "resizeSubImage scaleWidth : " + scaleWidth);
        Logger.LogD("feeds", "resizeSubImage width : " + width + " height : " + height);
        float scaleW = ((float) scaleWidth) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleW);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        Logger.LogD("feeds", "resizeSubImage getWidth : " + newbmp.getWidth() + " getHeight : " + newbmp.getHeight());
        return newbmp;
    }

    /**
     * Reports CloseAPI and sends the "stk" tracking event. The video file is deleted only after a
     * playback error, and only if showView had recorded its path.
     */
    @Override
    public void removeVideo() {
        setAdStatus(AdStatus.CloseAPI);
        mVideoTrack.doVideoEvtTrack("stk");
        if (mPlayError && mVideoPath != null){
            File cadFile = new File(mVideoPath);
            VideoController.deleteFile(cadFile);
        }
    }

    /**
     * Resumes only if onPause saved a nonzero position and the video isn't already playing; before
     * any such pause it does nothing.
     */
    public void onResume() {
        Logger.LogD(positionType, "onResume");
        if (this.mWidgetVideoView != null && mSeekPosition != 0 && !mWidgetVideoView.isPlaying()) {
            this.mWidgetVideoView.seekTo(mSeekPosition);
            this.mWidgetVideoView.start();
        }
    }

    /**
     * Records the position only while playing, so a pause before playback starts leaves
     * mSeekPosition at 0.
     */
    public void onPause() {
        Logger.LogD(positionType, "onPause");
        if (this.mWidgetVideoView == null || !this.mWidgetVideoView.isPlaying()){
            return;
        }
        this.mWidgetVideoView.pause();
        mSeekPosition = this.mWidgetVideoView.getCurrentPosition();

    }

    /**
     * Runs removeVideo, so destroying the view also sends the close status and the "stk" event.
     */
    @Override
    public void onDestroy() {
        Logger.LogD(positionType, "销毁广告:onDestroy");
        removeVideo();
    }
}
