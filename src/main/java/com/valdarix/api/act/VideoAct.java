/*
 * Plays a local video ad full screen with a countdown and then replaces it with an end card,
 * reporting each step through a VideoEvent tracker. onCreate reads the launch extras, builds the
 * tracker from the same extras, and adds the video, countdown and mute views. Playback starts when
 * the player is prepared, and the one-second countdown starts when the first frame renders. An
 * error, the countdown reaching zero or the skip button each call doTrackClose, stopVideo and
 * showCadView in that order. The close button on the end card returns the launching intent with
 * result extras, and root-view taps are forwarded to the tracker as click positions.
 */
package com.valdarix.api.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.VideoView;

import com.valdarix.api.utils.Constant;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.utils.Position;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.api.video.VideoController;
import com.valdarix.api.video.VideoEvent;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.valdarix.adapi.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoAct extends Activity {

    /**
     * Built from the same extras as the fields below; every playback, mute, skip, close and click
     * event goes through it.
     */
    private VideoEvent mVideoTrack;

    private int mApiID;
    private int mUrlAtt;
    /**
     * Set only by the error listener; the close button then deletes the video file and reports
     * video_complete as false.
     */
    private boolean mPlayError;
    private boolean mMoreEndCar;
    private String mVideoPath;
    private String mCadStartFile;
    private String mCadEndFile;

    private VideoView mWidgetVideoView;

    private int mVideoDura;
    /**
     * Default is replaced in initBundle; getInt returns 0 when "keep" is absent, so the skip point
     * becomes the full duration.
     */
    private int mKeep = 5;
    private String mIconFile;
    private String mTitle;
    private String mSubTitle;

    private int mClickPosType;
    /**
     * Also checked in showSkipBtn, where only the value "itst" lets the skip button appear.
     */
    private String ADAPTERTYPE = "video";

    private Timer mTimer;
    private TextView mTimeText;
    private ImageView mMuteView;
    private Button mSkipView;
    private RelativeLayout rootView;
    /**
     * Zero means playback has not been paused yet; onPause stores the player position here and
     * onResume seeks back to it.
     */
    private int mSeekPosition = 0;
    /**
     * Reset to mVideoDura in addTimerView, then lowered by one each second on the UI thread.
     */
    private int mCountDowntime = 15;

    private Drawable mDrawableMute;
    private Drawable mDrawableUnmute;

    /**
     * Stays null until the first frame renders, so mute taps before that do nothing.
     */
    private MediaPlayer mMediaPlayer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the tracker and views read the fields filled by initBundle, and initView
        // needs rootView from initLayout.
        initBundle();
        initTrack();
        initLayout();
        initView();
    }


    private void initBundle() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();


        ADAPTERTYPE = bundle.getString("positionType");
        mVideoPath = bundle.getString("videoPath");
        mCadStartFile = bundle.getString("cadStart");
        mCadEndFile = bundle.getString("cadEnd");
        mClickPosType = bundle.getInt("clickPosType");
        mUrlAtt = bundle.getInt("urlAtt");
        mApiID = bundle.getInt("apiId");
        mVideoDura = bundle.getInt("videoDura");
        mKeep = bundle.getInt("keep");
        mIconFile = bundle.getString("icon");
        mTitle = bundle.getString("title");
        mSubTitle = bundle.getString("subtitle");

        // Debug builds shorten the countdown to five seconds, whatever "videoDura" holds.
        if(UserAppHelper.isDebugVersion()){
            mVideoDura = 5;
        }

    }

    private void initTrack() {
        mVideoTrack = new VideoEvent(VideoAct.this);
        // The tracker receives the raw extras too, so it can read values this activity does not
        // copy into fields.
        mVideoTrack.setBundle(getIntent().getExtras());
    }

    private void initLayout() {
        setContentView(R.layout.video_act_main);
        rootView = (RelativeLayout) findViewById(R.id.act_main);
        // The listener stays on the root for the whole session and decides by state whether a tap
        // counts as a click.
        rootView.setOnTouchListener(onTouchListener);
    }

    private void initView() {
        addVideoView();
        addTimerView();
        addMuteView();

    }

    private void addVideoView() {

        mWidgetVideoView = new VideoView(this);
        mWidgetVideoView.setBackgroundColor(Color.BLACK);
        mWidgetVideoView.setVideoPath(mVideoPath);

        // Playback is not started here; the prepared listener starts it once the player is ready.
        mWidgetVideoView.setOnPreparedListener(mPreparedListener);
        mWidgetVideoView.setOnErrorListener(mOnErrorListener);

        RelativeLayout.LayoutParams adImageLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        adImageLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rootView.addView(mWidgetVideoView, adImageLP);
    }

    private void addTimerView() {
        // Must run after initBundle so the label starts at the full duration, for example 15.
        mCountDowntime = mVideoDura;

        mTimeText = new TextView(this);
        mTimeText.setText(Integer.toString(mCountDowntime));
        mTimeText.setTextSize(16.0f);
        mTimeText.setTextColor(Color.WHITE);

        LayoutParams timeLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeLP.setMargins(40, 30, 0, 0);
        rootView.addView(mTimeText, timeLP);
    }

    private void addMuteView() {
        LayoutParams muteBtnLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        muteBtnLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        muteBtnLP.setMargins(40, 0, 0, 30);
        mDrawableMute = this.getResources().getDrawable(R.drawable.ic_video_mute);
        mDrawableUnmute = this.getResources().getDrawable(R.drawable.ic_video_unmute);

        mMuteView = new ImageView(this);
        mMuteView.setBackgroundDrawable(mDrawableMute);
        mMuteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaPlayer == null) {
                    return;
                }
                Drawable backgroundDrawable = v.getBackground();
                // The icon shows mDrawableMute while sound is on and mDrawableUnmute while muted,
                // so the drawable itself records the mute state.
                if (backgroundDrawable == mDrawableMute) {
                    v.setBackgroundDrawable(mDrawableUnmute);
                    mMediaPlayer.setVolume(0, 0);
                    mVideoTrack.doVideoEvtTrack("mtk");
                } else {
                    v.setBackgroundDrawable(mDrawableMute);
                    mMediaPlayer.setVolume(1, 1);
                    mVideoTrack.doVideoEvtTrack("umtk");
                }
            }
        });
        // For mApiID 25 the mute view is built but never added, so no mute toggle is shown.
        if (mApiID != 25) {
            rootView.addView(mMuteView, muteBtnLP);
        }
    }

    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.LogD(ADAPTERTYPE, "showView onError");
            // Same closing order as the skip button and the countdown end, so tracking fires
            // before the video view is removed.
            mPlayError = true;
            doTrackClose();
            stopVideo();
            showCadView();
            // Returning true marks the error handled, so VideoView shows no error dialog of its
            // own.
            return true;
        }
    };

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger.LogD(ADAPTERTYPE, "showView onPrepared");

            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Logger.LogD(ADAPTERTYPE, "showView what : " + what);
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        // Keeping the player here gives the mute button and resume logic direct
                        // volume control.
                        mMediaPlayer = mp;

                        Logger.LogD(ADAPTERTYPE, "showView mSeekPosition : " + mSeekPosition);
                        // A zero position means first start: clear the black background, report
                        // the first frame and begin the countdown.
                        if (mSeekPosition == 0) {
                            // video started
                            mWidgetVideoView.setBackgroundColor(0x00000000);
                            mVideoTrack.doVideoEvtTrack("fstk");
                            startTimer();
                        } else if (mSeekPosition > 0) {
                            // After a resume the player restarts at default volume, so the volume
                            // is set again from the mute icon's current drawable.
                            if (mMuteView != null){
                                if (mMuteView.getBackground() == mDrawableUnmute) {
                                    mMediaPlayer.setVolume(0, 0);
                                } else {
                                    mMediaPlayer.setVolume(1, 1);
                                }

                            }
                        }
                    }
                    return true;
                }
            });

            // start video
            mWidgetVideoView.start();
            // Reported when playback is requested, before the first frame arrives.
            mVideoTrack.doVideoEvtTrack("pbtk");
        }
    };

    private void startTimer() {
        // A new Timer is made on each start; onPause cancels it and onResume calls this again,
        // giving one tick per second from a one-second delay.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public void run() {

                // The tick runs on the timer thread, so it skips work once the activity is
                // closing.
                if (isFinishing()) {
                    return;
                }

                // View updates and tracking must happen on the UI thread, so the decrement is
                // posted there.
                runOnUiThread(new Runnable() { // UI thread
                    @Override
                    public void run() {
                        mCountDowntime--;

                        String timeString = String.valueOf(mCountDowntime);
                        mTimeText.setText(timeString);
                        mVideoTrack.doVideoTimeTrack(timeString);
                        // Zero ends the video; with mVideoDura 15 and mKeep 5 the skip button
                        // appears when the count reaches 10, five seconds in.
                        if (mCountDowntime == 0) {
                            doTrackClose();
                            stopVideo();
                            showCadView();
                        } else if (mCountDowntime == (mVideoDura - mKeep)) {
                            showSkipBtn();
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            // Nulling lets a later start create a fresh Timer, since a cancelled one cannot
            // schedule again.
            mTimer = null;
        }
    }

    private void doTrackClose() {
        // The end event is sent only when the countdown ran out, not on skip or error.
        if (mCountDowntime == 0) {
            mVideoTrack.doVideoEvtTrack("petk");
        }

        // mVideoDura is overwritten with the seconds left and sent with the close event, so
        // skipping at 8 remaining reports 8.
        mVideoDura = mCountDowntime;
        mVideoTrack.doVideoEvtTrack("pbktk", mVideoDura);
    }

    private void stopVideo() {
        // The timer is cancelled but left set; the view and player are torn down, and
        // mWidgetVideoView becomes null.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimeText != null) {
            mTimeText.setVisibility(View.GONE);
        }

        if (mWidgetVideoView != null) {
            mWidgetVideoView.stopPlayback();
            mWidgetVideoView.setVisibility(View.GONE);
            // With the video view gone, mWidgetVideoView is null, which the touch listener uses to
            // start counting taps as clicks.
            rootView.removeView(mWidgetVideoView);
            mWidgetVideoView = null;
        }
    }

    private void showCadView() {
        Logger.LogD(ADAPTERTYPE, "showCadView mSubTitle ： " + mSubTitle + " mTitle ： " + mTitle + " mUrlAtt ： " + mUrlAtt + " mIconFile ： " + mIconFile);

        // Skip and mute only apply to the video, so they are removed before the end card is built.
        if (mSkipView != null) {
            rootView.removeView(mSkipView);
        }

        if (mMuteView != null) {
            rootView.removeView(mMuteView);
        }

        addCloseButton(rootView);

        // The show event fires for mApiID 23, or for 22 when the action is not a download.
        if (mApiID == 23 || (mApiID == 22 && mUrlAtt != Constant.DBTActionType.DOWNLOAD)) {
            Logger.LogD(ADAPTERTYPE, "showCadView track show");
            mVideoTrack.doVideoShowTrack("Track_Show", null);
        }
        rootView.setBackgroundColor(Color.WHITE);

        // Example: a screen width of 1080 gives a 972 x 972 gray box, a 54 px left margin for the
        // texts and the icon, and a changeDensity(10) px gap.
        int width = BaseActivityHelper.getScreenWidth(this);
        int height = (int) ((double) width * 0.9);
        int bottom_width = (int) ((double) width * 0.05);
        int interval = RequestUtil.changeDensity(this, 10);

        RelativeLayout horzWidget = new RelativeLayout(this);
        horzWidget.setId(1000);
        horzWidget.setBackgroundColor(Color.GRAY);
        // The gray box is a square of 90 percent of the screen width, centered, and the other
        // views are placed by its id.
        LayoutParams horzLP = new LayoutParams(height, height);
        horzLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rootView.addView(horzWidget, horzLP);

        // image
        ImageView imageBackgroundWidget = new ImageView(this);
        // Scaled to the full screen width, so a tall image can overflow the square box.
        imageBackgroundWidget.setImageBitmap(getImgByPath(mCadEndFile, width));
        RelativeLayout.LayoutParams backgroundLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        horzWidget.addView(imageBackgroundWidget, backgroundLP);

        // subtitle
        TextView subTitleText = new TextView(this);
        subTitleText.setId(1002);
        subTitleText.setText(mSubTitle);
        subTitleText.setTextSize(16.0f);
        subTitleText.setTextColor(Color.BLACK);
        LayoutParams subTitleLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Subtitle, icon and title all sit above the box, with different bottom margins keeping
        // them on separate rows.
        subTitleLP.addRule(RelativeLayout.ABOVE, horzWidget.getId());
        subTitleLP.setMargins(bottom_width, 0, 0, interval);
        rootView.addView(subTitleText, subTitleLP);

        ImageView iconWidget = new ImageView(this);
        iconWidget.setId(1003);
        iconWidget.setImageBitmap(getImgByPath(mIconFile, RequestUtil.changeDensity(this, 100)));
        LayoutParams iconLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconLP.addRule(RelativeLayout.ABOVE, horzWidget.getId());
        iconLP.setMargins(bottom_width, 0, 0, RequestUtil.changeDensity(this, 80));
        rootView.addView(iconWidget, iconLP);

        // text
        TextView textWidget = new TextView(this);
        textWidget.setId(1004);
        textWidget.setText(mTitle);
        textWidget.setTextSize(24.0f);
        textWidget.setTextColor(Color.BLACK);
        LayoutParams titleLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLP.addRule(RelativeLayout.ABOVE, horzWidget.getId());

        // Without an icon file the title centers; otherwise it sits to the right of the icon,
        // aligned to its top.
        if (TextUtils.isEmpty(mIconFile)) {
            titleLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            titleLP.setMargins(0, 0, 0, RequestUtil.changeDensity(this, 80));
        } else {
            titleLP.addRule(RelativeLayout.RIGHT_OF, iconWidget.getId());
            titleLP.addRule(RelativeLayout.ALIGN_TOP, iconWidget.getId());
            titleLP.setMargins(RequestUtil.changeDensity(this, 10), 0, 0, RequestUtil.changeDensity(this, 80));
        }
        rootView.addView(textWidget, titleLP);

        int drawId = R.drawable.btn_action;

        // Download actions get the install image; every other action uses the generic action
        // image.
        if (mUrlAtt == Constant.DBTActionType.DOWNLOAD) {
            drawId = R.drawable.install_bn_normal_bg_img;
        }

        // button
        ImageView buttonWidget = new ImageView(this);
        Drawable imageDrawable = this.getResources().getDrawable(drawId);
        buttonWidget.setBackgroundDrawable(imageDrawable);
        LayoutParams buttonLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        buttonLP.addRule(RelativeLayout.BELOW, horzWidget.getId());
        buttonLP.setMargins(0, RequestUtil.changeDensity(this, 80), 0, 0);
        rootView.addView(buttonWidget, buttonLP);

    }

    private void addCloseButton(RelativeLayout rootView) {

        Drawable d = getResources().getDrawable(R.drawable.ic_ad_close);
        ImageView closeButton = new ImageView(this);
        closeButton.setBackgroundDrawable(d);
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setId(103);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.LogD(ADAPTERTYPE, "CloseButton onClick");

                mVideoTrack.doVideoEvtTrack("lpcltk");
                // The launching intent is reused as the result, so the caller gets its own extras
                // back along with these.
                Intent intent = getIntent();
                intent.putExtra("api_id", mApiID);
                intent.putExtra("position_type", ADAPTERTYPE);

                // A failed play deletes the video file at mVideoPath and reports the video as
                // incomplete.
                if (mPlayError) {
                    if (mVideoPath!= null) {
                        File file = new File(mVideoPath);
                        VideoController.deleteFile(file);
                    }
                    intent.putExtra("video_complete", false);
                } else {
                    intent.putExtra("video_complete", true);
                }
                // video_click is added only after a tracked click; otherwise the key is left out.
                if(mVideoTrack.hasClicked()){
                    intent.putExtra("video_click", true);
                }

                setResult(RESULT_OK, intent);
                finish();
            }
        });
        LayoutParams closeButtonLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeButtonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeButtonLP.setMargins(0, 30, 40, 0);
        rootView.addView(closeButton, closeButtonLP);

    }

    private Bitmap getImgByPath(String url, int scaleWidth) {
        String dirPath = FileUtils.getLocatDirPath();
        // The name is taken as relative to the local directory from FileUtils.
        String targetPath = dirPath + File.separator + url;
        File imageFile = new File(targetPath);
        if (imageFile.exists()) {
            Bitmap formFile = BitmapFactory.decodeFile(imageFile.getPath());
            return resizeSubImage(formFile, scaleWidth);
        }
        // A missing file gives null, and setImageBitmap(null) leaves the ImageView empty.
        return null;
    }

    private Bitmap resizeSubImage(Bitmap srcbitmap, int newWidth) {
        if (srcbitmap == null) {
            return null;
        }
        int width = srcbitmap.getWidth();
        int height = srcbitmap.getHeight();
        Logger.LogD(ADAPTERTYPE, "resizeSubImage scaleWidth : " + newWidth);
        Logger.LogD(ADAPTERTYPE, "resizeSubImage width : " + width + " height : " + height);

        // Height scales by the same factor to keep the aspect ratio: a 540 x 300 image with
        // newWidth 1080 gets scale 2.0 and becomes 1080 x 600.
        float scale = ((float) newWidth) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        Bitmap resizeBitmap = Bitmap.createBitmap(srcbitmap, 0, 0, width, height, matrix, true);
        Logger.LogD(ADAPTERTYPE, "resizeSubImage getWidth : " + resizeBitmap.getWidth() + " getHeight : " + resizeBitmap.getHeight());

        return resizeBitmap;
    }

    private void showSkipBtn() {
        Drawable d = getResources().getDrawable(R.drawable.ic_video_close);
        mSkipView = new Button(this);
        mSkipView.setBackgroundDrawable(d);
        mSkipView.setPadding(0, 0, 0, 0);

        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.LogD(ADAPTERTYPE, "SkipBtn onClick");

                mVideoTrack.doVideoEvtTrack("stk");
                doTrackClose();
                stopVideo();
                showCadView();
            }
        });
        LayoutParams closeButtonLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeButtonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeButtonLP.setMargins(0, 30, 40, 0);

        // Created for every type but attached only for "itst", so other types must wait for the
        // countdown to end.
        if (TextUtils.equals("itst", ADAPTERTYPE)) {
            rootView.addView(mSkipView, closeButtonLP);
        }

    }

    // 屏蔽返回键和home键，不能退出视屏广告
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumed keys do nothing, so the close button on the end card is the exit the code
        // provides.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onResume() {
        if (mWidgetVideoView != null) {
            // Resumes only after an earlier pause; the first start is handled by the prepared
            // listener.
            if (mSeekPosition != 0 && !mWidgetVideoView.isPlaying()) {
                mWidgetVideoView.seekTo(mSeekPosition);
                mWidgetVideoView.start();
                mVideoTrack.doVideoEvtTrack("rstk");
                startTimer();
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mWidgetVideoView != null) {
            if (mWidgetVideoView.isPlaying()) {
                mWidgetVideoView.pause();
                // The position is stored after pausing so onResume can seek back to it, and the
                // timer stops so the countdown freezes.
                mSeekPosition = mWidgetVideoView.getCurrentPosition();
                mVideoTrack.doVideoEvtTrack("ptk");
                cancelTimer();
            }
        }
        super.onPause();
    }


    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        // One Position is shared by all events, so the up event is reported together with the
        // values stored at the last down.
        Position position = new Position();

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            Logger.LogD(ADAPTERTYPE, "onTouch ");

            // While the video shows, taps are ignored for mApiID 23, and for other ids unless the
            // action is a download.
            if ((mApiID == 23) && (mWidgetVideoView != null)) {
                return true;
            }

            Logger.LogD(ADAPTERTYPE, "onTouch 1");

            if (mWidgetVideoView != null && mUrlAtt != Constant.DBTActionType.DOWNLOAD) {
                return true;
            }

            Logger.LogD(ADAPTERTYPE, "onTouch 2");
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int[] size = {v.getWidth(), v.getHeight()};

            // Type 1 records screen coordinates; other types record view coordinates plus
            // per-mille ratios of the view size.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // finger down
                    if (mClickPosType == 1) {
                        position.down_x = (int) (location[0] + event.getX());
                        position.down_y = (int) (location[1] + event.getY());
                    } else {
                        position.down_x = (int) event.getX();
                        position.down_y = (int) event.getY();
                        // Example: x 540 on a 1080-wide view gives 540 / 1080 * 1000 = 500.
                        position.down_r_x = (int) (event.getX() / size[0] * 1000.0f);
                        position.down_r_y = (int) (event.getY() / size[1] * 1000.0f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // finger up
                    if (mClickPosType == 1) {
                        position.up_x = (int) (location[0] + event.getX());
                        position.up_y = (int) (location[1] + event.getY());
                    } else {
                        position.up_x = (int) event.getX();
                        position.up_y = (int) event.getY();
                        position.up_r_x = (int) (event.getX() / size[0] * 1000.0f);
                        position.up_r_y = (int) (event.getY() / size[1] * 1000.0f);
                    }

                    // A click is reported only on finger up, after both positions are stored.
                    mVideoTrack.onClickAction(VideoAct.this, position);
                    break;
            }
            return true;
        }
    };
}
