/*
 * Builds a native interstitial ad as an Android view tree: a dimmed full-screen overlay holds a
 * container whose background drawable is scaled to the screen width. Inside it, the title, media,
 * "AD" label, logo, description and call-to-action frame sit at fixed fractions of a 720 by 1174
 * reference layout. initIntersView must run first, because it sets containerSize and the
 * nativeContainer, titleContainer, descContainer and action frames that the close-button methods
 * read. initCloseViewType0 places the close button from online config values chosen by homeinters,
 * while initCloseBtnLocation puts it in one of three frames chosen by interCloseBtnLocation.
 */
package com.jh.adapters;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bytedance.sdk.openadsdk.adapter.MediaView;
import com.bytedance.sdk.openadsdk.adapter.MediationAdapterUtil;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.TypeUtil;

import java.util.Random;

public class TTAdNativeInterstitial5Adapter extends PangleNativeInterstitialBaseAdapter {

    //代表穿山甲渠道
    public static final int ADPLAT_ID = 809;
    /**
     * Prefix that log adds to every message from this adapter, so its output can be filtered by
     * platform id.
     */
    private static final String TAG = ADPLAT_ID + "------TTAd Native Inters New5 ";

    /**
     * Passes everything to the base adapter, which holds ctx, adzConfig, mNativeAd and the shared
     * view fields used below.
     */
    public TTAdNativeInterstitial5Adapter(Context context, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig

            adPlatConfig, DAUInterstitialCoreListener listener) {
        super(context, adzConfig, adPlatConfig, listener);
    }

    @Override
    public void initIntersView() {
        log(" initIntersView ");
        // Without a loaded ad or a live Activity nothing is built, and intersRootView and
        // containerSize stay as they were. ctx is cast to Activity here, so it must be one.
        if (mNativeAd == null || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        intersRootView = new RelativeLayout(ctx);
        // Alpha 180 of 255 dims the screen behind the ad while leaving it partly visible.
        int bgColor = Color.argb(180, 30, 30, 30);
        intersRootView.setBackgroundColor(bgColor);
        intersRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 消耗掉点击事件，否则会穿透到下面的影响点击关闭按钮  inters被点击时可以被监听到
                log("intersRootView onTouch event " + event);
                return true;
            }
        });

        float screenWidth = BaseActivityHelper.getScreenWidth(ctx);

        Drawable containerBgDrawable = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable","native_new5_container"),null);

        // The 720.f/720 factor is 1, so the container is as wide as the screen and keeps the
        // drawable's aspect ratio. For example, a 1080-pixel screen and a 720 by 1174 drawable
        // give scale 1.5 and a 1080 by 1761 container.
        float scale = screenWidth *720.f/720 / containerBgDrawable.getIntrinsicWidth();
        containerSize = new Size();
        containerSize.width = (int) (containerBgDrawable.getIntrinsicWidth() * scale);
        containerSize.height = (int) (containerBgDrawable.getIntrinsicHeight() * scale);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(containerSize.width,containerSize.height);
        // The container is centred in the dimmed overlay.
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        nativeContainer = new FrameLayout(ctx);
        nativeContainer.setBackground(containerBgDrawable);
        intersRootView.addView(nativeContainer,containerParams);

        //标题
        titleContainer = new FrameLayout(ctx);
        Size titleContainerSize = new Size();
        // Every child size and margin is a share of the container in 720 by 1174 units, with
        // integer division rounding down. With the 1080 by 1761 container, this frame is 640 by
        // 220 and starts 427 pixels from the top.
        titleContainerSize.width = containerSize.width * 427 /720;
        titleContainerSize.height = containerSize.height * 147/1174;
        FrameLayout.LayoutParams titleContainerParams = new FrameLayout.LayoutParams(titleContainerSize.width,titleContainerSize.height);
        titleContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleContainerParams.setMargins(0,containerSize.height*285/1174,0,0);
        nativeContainer.addView(titleContainer,titleContainerParams);


        String title = "";
        log("getHeadline " + mNativeAd.getTitle());
        // Titles longer than six characters are cut to their first five, so a seven-character
        // title shows five characters. A null title gets a fixed default text.
        if(mNativeAd.getTitle()!= null){
            title = mNativeAd.getTitle();
            if(title.length()>6){
                title = title.substring(0,5);
            }
        }else{
            title = "游戏使人快乐";
        }

        TextView titleText = new TextView(ctx);
        // Single line with an end ellipsis keeps a long title from growing past the fixed frame
        // height.
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setText(title);

        titleText.setTextSize(30);
        titleText.setTextColor(Color.rgb(255,255,255));
        titleText.setGravity(Gravity.CENTER);

        Size titleTextSize = new Size();
        titleTextSize.width = containerSize.width * 272 /720;
        titleTextSize.height = containerSize.height * 87/1174;
        FrameLayout.LayoutParams titleTextParams = new FrameLayout.LayoutParams(titleTextSize.width, titleTextSize.height);
        titleTextParams.gravity = Gravity.CENTER;
        titleContainer.addView(titleText,titleTextParams);


        //广告主视频
        Size mediaSize = new Size();
        // Media frame of 615 by 439 units, 455 units from the top. That is 922 by 658 pixels at
        // 682 pixels down in the 1080 by 1761 example, just below the title band.
        mediaSize.width = containerSize.width * 615 /720;
        mediaSize.height = containerSize.height * 439/1174;
        FrameLayout.LayoutParams mediacontain = new FrameLayout.LayoutParams(mediaSize.width, mediaSize.height);
        mediacontain.gravity = Gravity.CENTER_HORIZONTAL;
        mediacontain.setMargins(0, containerSize.height*455 /1174,0,0);
        adbackLayout = new FrameLayout(ctx);
        nativeContainer.addView(adbackLayout, mediacontain);
        MediaView mediaView = new MediaView(ctx);

        // Fills mediaView from the ad's image mode, its own ad view or its image list, and must
        // run before mediaView is attached to adbackLayout.
        MediationAdapterUtil.addNativeFeedMainView(ctx, mNativeAd.getImageMode(), mediaView, mNativeAd.getAdView(), mNativeAd.getImageList());
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        mediaParams.gravity = Gravity.CENTER;
        adbackLayout.addView(mediaView,mediaParams);


        //“广告”
        TextView tvAd = new TextView(ctx);
        int bgcolor =  Color.argb(180, 30, 30, 30);
        tvAd.setBackgroundColor(bgcolor);
        tvAd.setTextColor(Color.rgb(180, 180, 180));
        tvAd.setTextSize(9);
        tvAd.setText("AD");
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Added after mediaView, so the label is drawn over the bottom-left corner of the media.
        adParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        adParams.setMargins(containerSize.width*5/720, 0, 0, containerSize.height*5/1174);
        adbackLayout.addView(tvAd, adParams);

        //穿山甲logo
        Drawable pangleHolderDrawable = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable","tt_ad_logo_small"),null);
        Size logoSize = new Size();
        // Logo width is 40 pixels per 1080 of screen width, 40 on a 1080 screen. The height is
        // scaled by the same factor, so the drawable's aspect ratio is kept.
        float width = 40f*screenWidth/1080;

        float scale_pangle = width / pangleHolderDrawable.getIntrinsicWidth();
        logoSize.width = (int) (pangleHolderDrawable.getIntrinsicWidth() * scale_pangle);
        logoSize.height = (int) (pangleHolderDrawable.getIntrinsicHeight() * scale_pangle);
        ImageView logoImageView = new ImageView(ctx);
        logoImageView.setImageDrawable(pangleHolderDrawable);
        logoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(logoSize.width, logoSize.height);
        logoParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // The logo's margins come from screen width rather than container size, and it is added
        // last so it sits on top of the media in the bottom-right corner.
        logoParams.setMargins(0, 0, (int)(5f * screenWidth / 720), (int) (5f * screenWidth / 1174));
        adbackLayout.addView(logoImageView, logoParams);


        Size descSize = new Size();
        descSize.width = containerSize.width * 640/720;
        descSize.height = containerSize.height * 100/1174;
        descContainer = new FrameLayout(ctx);
        FrameLayout.LayoutParams descContainerParams = new FrameLayout.LayoutParams(descSize.width, descSize.height);
        descContainerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Description band of 640 by 100 units, anchored 170 units above the container bottom so
        // it sits between the media and the action frame.
        descContainerParams.setMargins(0,0,0,containerSize.height*170/1174);
        nativeContainer.addView(descContainer,descContainerParams);

        //广告主简介
        TextView tv = new TextView(ctx);
        String des = "";
        des = mNativeAd!=null? mNativeAd.getDescription():"";

        tv.setText(des);
        tv.setTextSize(18);
        tv.setTextColor(Color.rgb(22,20,15));
        tv.setEllipsize(TextUtils.TruncateAt.END);

        Size descTextSize = new Size();
        descTextSize.width = containerSize.width * 550/720;
        descTextSize.height = containerSize.height * 84/1174;
        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(descTextSize.width,descTextSize.height);
        tvParams.gravity = Gravity.CENTER;
        descContainer.addView(tv,tvParams);

        // The action frame is 361 by 135 units, 35 units above the bottom. It is stored in the
        // action field so initCloseViewType0 can animate it and initCloseBtnLocation can place the
        // close button in it.
        Drawable actionBackground = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable","native_new_action_btn"),null);
        Size actionSize = new Size();
        actionSize.width = containerSize.width *361/720;
        actionSize.height = containerSize.height*135/1174;
        FrameLayout.LayoutParams actionParams = new FrameLayout.LayoutParams(actionSize.width,actionSize.height);
        actionParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        actionParams.setMargins(0,0,0,containerSize.height*35/1174);

        action = new FrameLayout(ctx);
        action.setClickable(false);
        action.setBackground(actionBackground);
        nativeContainer.addView(action,actionParams);


        TextView btn = new TextView(ctx);
        btn.setSingleLine();
        btn.setEllipsize(TextUtils.TruncateAt.END);

        String btnDes = "";
        btnDes = mNativeAd!=null? mNativeAd.getButtonText():"";

        // Button text comes straight from the ad. WRAP_CONTENT centres it in the action frame
        // whatever its length, and the single line with end ellipsis cuts anything wider than the
        // frame.
        btn.setText(btnDes);
        btn.setTextSize(24);
        btn.setTextColor(Color.rgb(255,255,255));

        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        btnParams.gravity = Gravity.CENTER;
        action.addView(btn,btnParams);
    }

    @Override
    public void initCloseViewType0() {
        log("initCloseViewType0");
        int moreSize = 0;
        // homeinters 0 and 1 read separate config keys. Any other value, or no adzConfig, leaves
        // moreSize at 0.
        if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 0){
            Object obj = BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_five");
            moreSize = TypeUtil.ObjectToIntDef(obj, 0);
        }else if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 1){
            Object obj = BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_five_home");
            moreSize = TypeUtil.ObjectToIntDef(obj, 0);
        }
        log(" initView  moreSize : " + moreSize);

        Drawable closeBtnDrawable = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable","native_new_close_btn"),null);

        Size closeSize = new Size();
        // Each step of moreSize adds 10 units to a 40-unit square. For example, moreSize 2 gives
        // 60 units, which is 90 pixels wide on a 1080-pixel container.
        closeSize.width = containerSize.width * ( 40 + moreSize * 10 ) / 720;
        closeSize.height = containerSize.height * ( 40 + moreSize * 10 ) / 1174;
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeSize.width,closeSize.height);
        int location = 0;
        if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 0){
            Object obj = BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_five");
            // The default is 1 only when a key is read. If neither homeinters branch runs,
            // location stays 0 and the random branch below decides the side.
            location =  TypeUtil.ObjectToIntDef(obj, 1);
        }else if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 1){
            Object obj = BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_five_home");
            location =  TypeUtil.ObjectToIntDef(obj, 1);
        }
        log(" initView  location : " + location);
        // Location 1 always puts the button top-right, 72 units in from the edge and 184 units
        // down. Any other value picks left or right with equal chance on each call.
        if(location == 1){
            closeParams.gravity = Gravity.RIGHT;
            closeParams.setMargins(0,containerSize.height*184 /1174,containerSize.width*72/720,0);
        }else{
            int d = new Random().nextInt(2);
            log(" initView  d : " + d);
            if(d==0){
                closeParams.setMargins(containerSize.width*72/720,containerSize.height*184 /1174,0,0);
            }else{
                closeParams.gravity = Gravity.RIGHT;
                closeParams.setMargins(0,containerSize.height*184 /1174,containerSize.width*72/720,0);
            }
        }

        closeImg = new ImageView(ctx);
        closeImg.setImageDrawable(closeBtnDrawable);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });
        nativeContainer.addView(closeImg,closeParams);
        // Hidden at first so a delay from config can hold it back. Otherwise it is shown at once
        // just below.
        closeImg.setVisibility(View.GONE);
        int remainSec = 0;
        if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 0){
            Object obj = BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_five");
            remainSec =  TypeUtil.ObjectToIntDef(obj, 0);
        }else if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 1){
            Object obj = BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_five_home");
            remainSec =  TypeUtil.ObjectToIntDef(obj, 0);
        }

        if(remainSec == 0 ){
            closeImg.setVisibility(View.VISIBLE);
        }else{
            // The delay in seconds is multiplied as a long so a large config value does not
            // overflow int milliseconds. The button appears when mHander runs the task.
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeImg.setVisibility(View.VISIBLE);
                }
            },remainSec*1000L);
        }

        int animType = 0;
        if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 0){
            Object obj = BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_five");
            animType =   TypeUtil.ObjectToIntDef(obj, 0);
        }else if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 1){
            Object obj = BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_five_home");
            animType = TypeUtil.ObjectToIntDef(obj, 0);
        }
        // Any non-zero value turns on the pulse. Both axes shrink to half size and back every 2000
        // ms in reverse mode, repeated 200 times, so the action frame pulses without changing its
        // layout size.
        if(animType!=0){
            ObjectAnimator animator = ObjectAnimator.ofFloat(action, "scaleY", new float[]{1.0f, 0.5f, 1.0f});
            ObjectAnimator animator_x = ObjectAnimator.ofFloat(action, "scaleX", new float[]{1.0f, 0.5f, 1.0f});
            animator.setDuration(2000);
            animator.setRepeatCount(200);
            animator.setRepeatMode(ObjectAnimator.REVERSE);
            animator.start();

            animator_x.setDuration(2000);
            animator_x.setRepeatCount(200);
            animator_x.setRepeatMode(ObjectAnimator.REVERSE);
            animator_x.start();
        }
    }

    @Override
    public void initCloseViewType1() {
        log("initCloseViewType1");
        // closeImg is created and placed here before setCloseBtnAction is called on it, so the
        // order of these two calls matters.
        initCloseBtnLocation();
        setCloseBtnAction();
    }

    @Override
    public void initCloseBtnLocation() {
        Drawable closeBtnDrawable = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable","native_new_close_btn"),null);
        Size closeSize = new Size();
        // A fixed 40-unit button with no size, delay or animation from config, unlike
        // initCloseViewType0.
        closeSize.width = containerSize.width * 40 /720;
        closeSize.height = containerSize.height * 40 /1174;
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeSize.width,closeSize.height);
        closeImg = new ImageView(ctx);
        closeImg.setImageDrawable(closeBtnDrawable);

        // Values 0 to 5 put the button in the title, description or action frame, at the left or,
        // with RIGHT gravity, at the right. Any other value leaves closeImg created but not added
        // to any view.
        switch (interCloseBtnLocation){
            case 0:
                //左上
                titleContainer.addView(closeImg,closeParams);
                break;
            case 1:
                //右上
                closeParams.gravity = Gravity.RIGHT;
                titleContainer.addView(closeImg,closeParams);
                break;
            case 2:
                //左下
                descContainer.addView(closeImg,closeParams);
                break;
            case 3:
                //右下
                closeParams.gravity = Gravity.RIGHT;
                descContainer.addView(closeImg,closeParams);
                break;
            case 4:
                //中左
                action.addView(closeImg,closeParams);
                break;
            case 5:
                //中右
                closeParams.gravity = Gravity.RIGHT;
                action.addView(closeImg,closeParams);
                break;
        }
    }

    @Override
    public void log(String msg) {
        // Every message gets TAG in front, so log lines show this adapter's platform id.
        DAULogger.LogDByDebug(TAG + msg);
    }
}
