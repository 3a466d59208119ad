/*
 * Builds a full-screen interstitial from the native ad held in mNativeAd, then adds a close button
 * to it. initIntersView must run first. It stacks a dimmed root, a background container, title,
 * media, description and action areas, and sets the containerSize and the nativeContainer,
 * titleContainer, descContainer and action fields. The two close-button variants then read those
 * fields. initCloseViewType0 sizes, places, delays and animates from online config keys picked by
 * homeinters. initCloseViewType1 attaches a fixed-size close image to one of three sub-containers
 * picked by interCloseBtnLocation.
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

/**
 * The base class holds the shared state used here (mNativeAd, ctx, adzConfig, the view fields,
 * mHander) and calls the overridden hooks below.
 */
public class TTAdNativeInterstitial6Adapter extends PangleNativeInterstitialBaseAdapter {

    public static final int ADPLAT_ID=810;
    /**
     * Every log line is prefixed with the platform id, so this adapter's output can be filtered by
     * 810.
     */
    private static final String TAG = ADPLAT_ID + "------TTAd Native Inters New6 ";

    public TTAdNativeInterstitial6Adapter(Context ctx, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener listener) {
        super(ctx, adzConfig, adPlatConfig, listener);
    }




    /**
     * Builds the view tree but does not show it. If mNativeAd or ctx is missing or the activity is
     * finishing, it returns before any view field is set, so the close-button methods would find
     * containerSize and the containers unset.
     */
    @Override
    public void initIntersView() {
        log(" initIntersView ");
        // The cast assumes ctx is an Activity; a plain Context would throw ClassCastException
        // here.
        if(mNativeAd == null || ctx == null || ((Activity) ctx).isFinishing()){
            return;
        }
        intersRootView = new RelativeLayout(ctx);
        intersRootView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        // Returning true consumes every touch on the dimmed backdrop, so taps outside the card
        // never reach views beneath the interstitial.
        intersRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                log("intersRootView onTouch event " + event);
                return true;
            }
        });

        float screenWidth = BaseActivityHelper.getScreenWidth(ctx);
        int drawableRes= CtUrlHelper.getIdByName("drawable", "native_new6_container");
        Drawable containerBg = ResourcesCompat.getDrawable(ctx.getResources(), drawableRes, null);
        // The factor 720/720 is 1, so the container is as wide as the screen and keeps the
        // drawable's aspect ratio. For example, a 1080-pixel screen and a 720 by 1174 drawable
        // give a scale of 1.5 and a 1080 by 1761 container.
        float designScale = (screenWidth * 720 / 720) / containerBg.getIntrinsicWidth();

        containerSize = new Size();
        containerSize.width = (int)(containerBg.getIntrinsicWidth() * designScale);
        containerSize.height = (int)(containerBg.getIntrinsicHeight() * designScale);
        RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(containerSize.width, containerSize.height);
        // Centres the container in the root view.
        containerLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        nativeContainer = new FrameLayout(ctx);
        nativeContainer.setBackground(containerBg);
        intersRootView.addView(nativeContainer,containerLp);

        titleContainer = new FrameLayout(ctx);
        Size titleContainerSize = new Size();
        // Child sizes and margins are fractions of a 720 by 1174 design grid scaled to
        // containerSize. With a 1080 by 1761 container, the title box is 1080*427/720 = 640 wide
        // and 1761*147/1174 = 220 high, since integer division drops the fractions.
        titleContainerSize.width = containerSize.width * 427 / 720;
        titleContainerSize.height = containerSize.height * 147 / 1174;
        FrameLayout.LayoutParams titleContainerLp = new FrameLayout.LayoutParams(titleContainerSize.width, titleContainerSize.height);
        titleContainerLp.gravity = Gravity.CENTER_HORIZONTAL;
        titleContainerLp.setMargins(0, containerSize.height * 285 / 1174, 0, 0);
        nativeContainer.addView(titleContainer, titleContainerLp);

        log("getHeadline " + mNativeAd.getTitle());
        // A null title falls back to a fixed built-in string.
        String headlineStr = mNativeAd.getTitle() != null ? mNativeAd.getTitle() : "游戏使人快乐";
        // Titles longer than six characters keep only their first five: a seven-character title
        // shows five, while a six-character one is kept whole. The single-line ellipsis below
        // still trims anything that does not fit the width.
        if (headlineStr.length() > 6) {
            headlineStr = headlineStr.substring(0, 5);
        }
        TextView headlineView = new TextView(ctx);
        headlineView.setSingleLine();
        headlineView.setEllipsize(TextUtils.TruncateAt.END);
        headlineView.setText(headlineStr);
        headlineView.setTextSize(30);
        headlineView.setTextColor(Color.rgb(255, 255, 255));
        headlineView.setGravity(Gravity.CENTER);
        Size headlineSize = new Size();
        headlineSize.width = containerSize.width * 272 / 720;
        headlineSize.height = containerSize.height * 87 / 1174;
        FrameLayout.LayoutParams headlineLp = new FrameLayout.LayoutParams(headlineSize.width,headlineSize.height);
        headlineLp.gravity = Gravity.CENTER;
        titleContainer.addView(headlineView, headlineLp);

        Size adbackSize = new Size();
        adbackSize.width = containerSize.width * 615 / 720;
        adbackSize.height = containerSize.height * 439 / 1174;
        FrameLayout.LayoutParams adbackLp = new FrameLayout.LayoutParams(adbackSize.width,adbackSize.height);
        adbackLp.gravity = Gravity.CENTER_HORIZONTAL;
        adbackLp.setMargins(0, containerSize.height * 455 / 1174, 0, 0);

        adbackLayout = new FrameLayout(ctx);
        nativeContainer.addView(adbackLayout, adbackLp);

        MediaView mediaView = new MediaView(ctx);
        // The SDK utility fills mediaView according to the ad's image mode, using the ad's own
        // view or its image list. The result then fills the whole adbackLayout area.
        MediationAdapterUtil.addNativeFeedMainView(ctx, mNativeAd.getImageMode(), mediaView, mNativeAd.getAdView(), mNativeAd.getImageList());
        FrameLayout.LayoutParams mediaLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mediaLp.gravity = Gravity.CENTER;
        adbackLayout.addView(mediaView,mediaLp);

        TextView adBack = new TextView(ctx);
        adBack.setBackgroundColor(Color.argb(180, 30, 30, 30));
        adBack.setTextColor(Color.rgb(180, 180, 180));
        adBack.setTextSize(9);
        adBack.setText("AD");
        FrameLayout.LayoutParams adBackLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The translucent "AD" label sits in the bottom-left corner of the media area, with small
        // proportional margins.
        adBackLp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        adBackLp.setMargins(containerSize.width * 5 / 720, 0, 0, containerSize.height * 5 / 1174);
        adbackLayout.addView(adBack, adBackLp);

        int drawableRes1 = CtUrlHelper.getIdByName("drawable", "tt_ad_logo_small");
        Drawable logoBg = ResourcesCompat.getDrawable(ctx.getResources(), drawableRes1, null);
        Size ttLogoSize = new Size();
        // The logo is scaled so its width is 40/1080 of the screen width, keeping its aspect
        // ratio. On a 1080-pixel screen it is 40 pixels wide.
        float logoScale = (screenWidth * 40 / 1080) / logoBg.getIntrinsicWidth();
        ttLogoSize.width = (int)(logoBg.getIntrinsicWidth() * logoScale);
        ttLogoSize.height = (int)(logoBg.getIntrinsicHeight() * logoScale);
        ImageView adBackImg = new ImageView(ctx);
        adBackImg.setImageDrawable(logoBg);
        adBackImg.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams adBackImgLp = new FrameLayout.LayoutParams(ttLogoSize.width, ttLogoSize.height);
        adBackImgLp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        adBackImgLp.setMargins(0, 0, (int)(screenWidth * 5 /720), (int)(screenWidth * 5 /1174));
        adbackLayout.addView(adBackImg, adBackImgLp);

        descContainer = new FrameLayout(ctx);
        Size descContainerSize = new Size();
        descContainerSize.width = containerSize.width * 640 / 720;
        descContainerSize.height = containerSize.height * 100 / 1174;
        FrameLayout.LayoutParams descContainerLp = new FrameLayout.LayoutParams(descContainerSize.width, descContainerSize.height);
        descContainerLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // The description box is anchored to the container bottom and lifted by 170/1174 of the
        // height. This leaves room for the action button below it.
        descContainerLp.setMargins(0, 0, 0, containerSize.height * 170 / 1174);
        nativeContainer.addView(descContainer, descContainerLp);

        TextView descView = new TextView(ctx);
        String descText = (mNativeAd != null) ? mNativeAd.getDescription() : "";
        descView.setText(descText);
        descView.setTextSize(18);
        descView.setTextColor(Color.rgb(22, 20, 15));
        descView.setEllipsize(TextUtils.TruncateAt.END);
        Size descSize = new Size();
        descSize.width = containerSize.width * 550 / 720;
        descSize.height = containerSize.height * 84 / 1174;
        FrameLayout.LayoutParams descLp = new FrameLayout.LayoutParams(descSize.width,descSize.height);
        descLp.gravity = Gravity.CENTER;
        descContainer.addView(descView, descLp);

        int drawableRes2 = CtUrlHelper.getIdByName("drawable", "native_new_action_btn");
        Drawable actionBg = ResourcesCompat.getDrawable(ctx.getResources(), drawableRes2, null);
        Size actionBgSize = new Size();
        actionBgSize.width = containerSize.width * 361 / 720;
        actionBgSize.height = containerSize.height * 135 / 1174;
        FrameLayout.LayoutParams actionBgLp = new FrameLayout.LayoutParams(actionBgSize.width, actionBgSize.height);
        actionBgLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        actionBgLp.setMargins(0, 0, 0, containerSize.height * 35 / 1174);
        action = new FrameLayout(ctx);
        // The action frame is made non-clickable here. Any click handling for it must be set up
        // elsewhere, not in this method.
        action.setClickable(false);
        action.setBackground(actionBg);
        nativeContainer.addView(action, actionBgLp);

        TextView actionView = new TextView(ctx);
        actionView.setSingleLine();
        actionView.setEllipsize(TextUtils.TruncateAt.END);
        String actionText = (mNativeAd != null) ? mNativeAd.getButtonText() : "";
        actionView.setText(actionText);
        actionView.setTextSize(24);
        actionView.setTextColor(Color.rgb(255, 255, 255));
        FrameLayout.LayoutParams actionLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        actionLp.gravity = Gravity.CENTER;
        action.addView(actionView, actionLp);
    }

    /**
     * Reads every setting from online config, using the plain key when homeinters is 0 and the
     * "_home" key when it is 1. For any other value, or with no adzConfig, size, delay and
     * animation keep their zero defaults and location stays 0.
     */
    @Override
    public void initCloseViewType0() {
        log("initCloseViewType0");
        int moreSize = 0;
        int inters_closebtn_clicksize_six = 0;

        if(adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters == 0){
            inters_closebtn_clicksize_six = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_six"),0);
        }else if(adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters == 1){
            inters_closebtn_clicksize_six = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_six_home"),0);
        }
        moreSize = inters_closebtn_clicksize_six;
        log(" initView  moreSize : " + moreSize);

        int drawableRes = CtUrlHelper.getIdByName("drawable", "native_new_close_btn");
        Drawable closeDrawable = ResourcesCompat.getDrawable(ctx.getResources(), drawableRes, null);
        Size closeBgSize = new Size();
        // Each step of moreSize adds 10 design units to the 40-unit button. moreSize 2 gives
        // 60/720 of the container width; on a 1080-wide container that is 90 pixels.
        closeBgSize.width = containerSize.width*(40+moreSize*10) / 720;
        closeBgSize.height = containerSize.height*(40+moreSize*10) / 1174;
        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(closeBgSize.width, closeBgSize.height);

        int location = 0;
        if(adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters ==  0){
            // The location defaults to 1, which puts the button on the right. If no key is read,
            // location stays 0 and the side is picked at random.
            location = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_six"),1);
        }else if(adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters ==  1){
            location = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_six_home"),1);
        }
        log(" initView  location : " + location);
        // Only exactly 1 pins the button to the right, 184/1174 down and 72/720 in from the edge.
        // Any other configured value also falls through to the random choice.
        if (location == 1) {
            closeLp.gravity = Gravity.RIGHT;
            closeLp.setMargins(0, containerSize.height * 184 / 1174, containerSize.width * 72 / 720, 0);
        } else {
            // nextInt(2) yields 0 or 1, so the button lands on the left or the right with equal
            // chance. It uses the same offsets either way.
            int rand2 = new Random().nextInt(2);;
            log(" initView  d : " + rand2);
            if (rand2 == 0) {
                closeLp.setMargins(containerSize.width * 72 / 720, containerSize.height * 184 / 1174, 0, 0);
            } else {
                closeLp.gravity = Gravity.RIGHT;
                closeLp.setMargins(0, containerSize.height * 184 / 1174, containerSize.width * 72 / 720, 0);
            }
        }

        closeImg = new ImageView(ctx);
        closeImg.setImageDrawable(closeDrawable);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });
        nativeContainer.addView(closeImg, closeLp);
        // The button is added hidden so it can be revealed after the delay configured below.
        closeImg.setVisibility(View.GONE);

        int inters_closebtn_delaytime_six = 0;
        if(adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters == 0){
            inters_closebtn_delaytime_six = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_six"),0);
        }else if(adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters == 1){
            inters_closebtn_delaytime_six = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_six_home"),0);
        }
        // The delay is in seconds. A value of 3 posts a reveal on mHander after 3000 ms, and 0
        // shows the button at once.
        if (inters_closebtn_delaytime_six == 0) {
            closeImg.setVisibility(View.VISIBLE);
        } else {
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeImg.setVisibility(View.VISIBLE);
                }
            }, 1000L * inters_closebtn_delaytime_six);
        }

        int inters_actionbtn_animator_six = 0;
        if(adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters == 0){
            inters_actionbtn_animator_six = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_six"),0);
        }else if(adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters == 1){
            inters_actionbtn_animator_six = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_six_home"),0);
        }
        //button动画
        if(inters_actionbtn_animator_six!=0){
            // Both axes pulse from full size to half and back over 2000 ms. Starting them together
            // keeps the button scaling evenly.
            ObjectAnimator animatory = ObjectAnimator.ofFloat(action, "scaleY", 1f, 0.5f,1f);
            ObjectAnimator animatorx = ObjectAnimator.ofFloat(action, "scaleX", 1f, 0.5f,1f);

            animatory.setDuration(2000);
            // 200 repeats in REVERSE mode means the pulse runs 201 times, about 402 seconds, then
            // stops.
            animatory.setRepeatCount(100 * 2);
            animatory.setRepeatMode(ObjectAnimator.REVERSE);
            animatory.start();

            animatorx.setDuration(2000);
            animatorx.setRepeatCount(100 * 2);
            animatorx.setRepeatMode(ObjectAnimator.REVERSE);
            animatorx.start();
        }
    }

    /**
     * initCloseBtnLocation runs first because it creates closeImg and attaches it.
     * setCloseBtnAction comes after that.
     */
    @Override
    public void initCloseViewType1() {
        log("initCloseViewType1");
        initCloseBtnLocation();
        setCloseBtnAction();
    }

    /**
     * Uses a fixed 40-unit button with no online size, delay or random placement. It relies on
     * containerSize and the three containers set by initIntersView.
     */
    @Override
    public void initCloseBtnLocation() {
        int drawableRes = CtUrlHelper.getIdByName("drawable", "native_new_close_btn");
        Drawable closeDrawable = ResourcesCompat.getDrawable(ctx.getResources(), drawableRes, null);
        Size closeBgSize = new Size();
        closeBgSize.width = containerSize.width*40 / 720;
        closeBgSize.height = containerSize.height*40 / 1174;
        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(closeBgSize.width, closeBgSize.height);

        closeImg = new ImageView(ctx);
        closeImg.setImageDrawable(closeDrawable);

        // Even values put the button at the top-left of a container, because FrameLayout's default
        // gravity is used. Odd values put it at the top-right. 0 and 1 use the title, 2 and 3 the
        // description, 4 and 5 the action button. Any other value leaves closeImg created but
        // attached nowhere.
        switch (interCloseBtnLocation){
            case 5:
                closeLp.gravity = Gravity.RIGHT;
                action.addView(closeImg, closeLp);
                break;
            case 4:
                action.addView(closeImg, closeLp);
                break;
            case 3:
                closeLp.gravity = Gravity.RIGHT;
                descContainer.addView(closeImg, closeLp);
                break;
            case 2:
                descContainer.addView(closeImg, closeLp);
                break;
            case 1:
                closeLp.gravity = Gravity.RIGHT;
                titleContainer.addView(closeImg, closeLp);
                break;
            case 0:
                titleContainer.addView(closeImg, closeLp);
                break;
        }
    }

    /**
     * Output goes through LogDByDebug, and each message is prefixed with TAG.
     */
    @Override
    public void log(String msg) {
        DAULogger.LogDByDebug(TAG + msg);
    }

}
