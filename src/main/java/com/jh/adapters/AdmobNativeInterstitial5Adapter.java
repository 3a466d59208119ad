/*
 * Builds a full-screen interstitial around a loaded AdMob native ad and sets up its close button.
 * initIntersView has to run first: it returns early when there is no ad or the activity is
 * finishing, and otherwise fills containerSize, nativeContainer, titleContainer, descContainer and
 * action, which the close-button methods then read. Every child view is sized and placed as a
 * fraction of a 720 by 1174 design grid, scaled to the container. initCloseViewType0 reads online
 * config, chosen by homeinters, for the button's size, side and show delay, and for a pulsing
 * call-to-action animation. initCloseViewType1 instead places a fixed-size button into one of
 * three content areas chosen by interCloseBtnLocation.
 */
package com.jh.adapters;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.TypeUtil;

import java.util.Random;

/**
 * Layout variant of the native interstitial; the ad, the view fields it writes and helpers such as
 * closeAd, mHander and interCloseBtnLocation are inherited from the base adapter.
 */
public  class AdmobNativeInterstitial5Adapter extends AdmobNativeInterstitialBaseAdapter {
    /**
     * Platform id for this adapter; it is also folded into TAG, so every log line names the
     * platform.
     */
    public static final int ADPLAT_ID = 801;

    /**
     * Prefix that log() puts before each message.
     */
    private static final String TAG = ADPLAT_ID + "------AdmobPlus Native Inters New5 ";

    public AdmobNativeInterstitial5Adapter(Context ctx, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener listener) {
        super(ctx, adzConfig, adPlatConfig, listener);
    }


    @Override
    public void initIntersView() {
        log(" initIntersView ");
        // With no ad, no context or a finishing activity, nothing is built and intersRootView is
        // not reassigned.
        if (mNativeAd==null||null==ctx||((Activity)ctx).isFinishing())return;
        intersRootView = new RelativeLayout(ctx);
        // Translucent dark backdrop covering the screen behind the ad card.
        intersRootView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        // Returning true consumes touches that reach the backdrop, so taps outside the card do not
        // fall through to views underneath; they are only logged.
        intersRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                log("intersRootView onTouch event " + event);
                return true;
            }
        });

        float screenWidth = BaseActivityHelper.getScreenWidth(ctx);
        float designWidth = 720f;
        // The card background is looked up by resource name at runtime, and its intrinsic size
        // sets the aspect ratio of the whole layout.
        Drawable drawable = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable",
                "native_new5_container"), null);
        // The two 720f factors cancel, so the scale is screen width over drawable width and the
        // card fills the screen width at the drawable's aspect ratio. Example: a 1080 px screen
        // and a 720x1174 drawable give scale 1.5 and a 1080x1761 container.
        float scrScale = screenWidth * 720f / designWidth / drawable.getIntrinsicWidth();

        containerSize = new Size();
        // The int cast truncates, so each side can be up to one pixel short of the exact scaled
        // size.
        containerSize.width =  (int) (drawable.getIntrinsicWidth() * scrScale);
        containerSize.height = (int) (drawable.getIntrinsicHeight() * scrScale);

        RelativeLayout.LayoutParams containerRll = new RelativeLayout.LayoutParams(containerSize.width, containerSize.height);
        containerRll.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);

        nativeContainer = new NativeAdView(ctx);
        nativeContainer.setBackground(drawable);
        intersRootView.addView(nativeContainer, containerRll);

        titleContainer = new FrameLayout(ctx);
        Size titleSize = new Size();
        // Ratios convert design-grid units to pixels, multiplying before dividing so integer math
        // keeps precision. With the 1080x1761 container the title area is 640x220 with a 427 px
        // top margin.
        titleSize.width = containerSize.width * 427 / 720;
        titleSize.height = containerSize.height * 147 / 1174;
        FrameLayout.LayoutParams titleFll = new FrameLayout.LayoutParams(titleSize.width, titleSize.height);
        titleFll.gravity = Gravity.CENTER_HORIZONTAL;
        titleFll.setMargins(0, containerSize.height * 285 / 1174, 0, 0);
        nativeContainer.addView(titleContainer, titleFll);
        String headStr = "";
        log("getHeadline "+ mNativeAd.getHeadline());
        if (mNativeAd.getHeadline()!=null){
            headStr = mNativeAd.getHeadline();
            // Headlines longer than six characters are cut to their first five, so "Puzzle Quest"
            // shows as "Puzzl". A headline of exactly six characters is kept whole.
            if (headStr.length()>6){
                headStr = headStr.substring(0,5);
            }
        }else {
            // Fallback text shown when the ad has no headline.
            headStr = "游戏使人快乐";
        }

        TextView title = new TextView(ctx);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(headStr);
        title.setTextSize(30f);
        title.setTextColor(Color.rgb(255, 255, 255));
        title.setGravity(Gravity.CENTER);
        Size titleTextSize = new Size();
        titleTextSize.width = containerSize.width * 272 / 720;
        titleTextSize.height = containerSize.height * 87 / 1174;
        FrameLayout.LayoutParams titleTextFll = new FrameLayout.LayoutParams(titleTextSize.width, titleTextSize.height);
        titleTextFll.gravity = Gravity.CENTER;
        titleContainer.addView(title, titleTextFll);

        Size adbackSize = new Size();
        // Media area of 615 by 439 design units, starting 455 units from the top, just below the
        // title area, which ends at 285 + 147 = 432.
        adbackSize.width = containerSize.width * 615 / 720;
        adbackSize.height = containerSize.height * 439 / 1174;
        FrameLayout.LayoutParams adbackFF = new FrameLayout.LayoutParams(adbackSize.width, adbackSize.height);
        adbackFF.gravity = Gravity.CENTER_HORIZONTAL;
        adbackFF.setMargins(0, containerSize.height * 455/1174, 0, 0);
        adbackLayout = new FrameLayout(ctx);
        nativeContainer.addView(adbackLayout, adbackFF);

        // The media view fills the media area, and the "AD" label added after it draws on top
        // because FrameLayout stacks later children above earlier ones.
        MediaView mediaView = new MediaView(ctx);
        FrameLayout.LayoutParams mediaViewFF = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        mediaViewFF.gravity = Gravity.CENTER;
        adbackLayout.addView(mediaView,mediaViewFF);


        TextView adText = new TextView(ctx);
        adText.setBackgroundColor(Color.argb(180, 30, 30, 30));
        adText.setTextColor(Color.rgb(180, 180, 180));
        adText.setTextSize(9);
        adText.setText("AD");
        FrameLayout.LayoutParams adTextFF = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adTextFF.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // Small inset from the bottom-left corner of the media area, scaled from 5 design units on
        // each axis.
        adTextFF.setMargins(5 * containerSize.width / 720, 0, 0, 5 * containerSize.height / 1174);
        adbackLayout.addView(adText, adTextFF);

        descContainer = new FrameLayout(ctx);
        Size descSize = new Size();
        descSize.width = containerSize.width * 640 / 720;
        descSize.height = containerSize.height * 100 / 1174;
        FrameLayout.LayoutParams descFll = new FrameLayout.LayoutParams(descSize.width, descSize.height);
        // The body area is anchored to the card's bottom, 170 design units up, instead of being
        // measured from the top like the title and media areas.
        descFll.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        descFll.setMargins(0, 0, 0, containerSize.height * 170 / 1174);
        nativeContainer.addView(descContainer, descFll);

        TextView descText = new TextView(ctx);
        descText.setText(mNativeAd!=null?mNativeAd.getBody(): "");
        descText.setTextSize(18);
        descText.setTextColor(Color.rgb(22, 20, 15));
        descText.setEllipsize(TextUtils.TruncateAt.END);
        Size descTextSize = new Size();
        descTextSize.width = containerSize.width * 550 / 720;
        descTextSize.height = containerSize.height * 84 / 1174;
        FrameLayout.LayoutParams descTextFll = new FrameLayout.LayoutParams(descTextSize.width, descTextSize.height);
        descTextFll.gravity = Gravity.CENTER;
        descContainer.addView(descText, descTextFll);

        Drawable actionDrawable = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable", "native_new_action_btn"), null);
        Size actionSize = new Size();
        actionSize.width = containerSize.width * 361 / 720;
        actionSize.height = containerSize.height * 135 / 1174;

        FrameLayout.LayoutParams actionFll = new FrameLayout.LayoutParams(actionSize.width, actionSize.height);
        actionFll.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The call-to-action button sits 35 design units above the bottom, under the body area
        // whose bottom edge is 170 units up.
        actionFll.setMargins(0, 0, 0, containerSize.height * 35 / 1174);
        action = new FrameLayout(ctx);
        action.setClickable(false);
        action.setBackground(actionDrawable);
        nativeContainer.addView(action, actionFll);

        TextView actionText = new TextView(ctx);
        actionText.setSingleLine();
        actionText.setEllipsize(TextUtils.TruncateAt.END);
        actionText.setText(mNativeAd!=null?mNativeAd.getCallToAction(): "");
        actionText.setTextSize(24);
        actionText.setTextColor(Color.rgb(255,255,255));
        FrameLayout.LayoutParams actionTextFll = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        actionTextFll.gravity = Gravity.CENTER;
        action.addView(actionText, actionTextFll);

        // Asset views are registered before setNativeAd is called, as AdMob expects. The headline
        // and body are registered as their container FrameLayouts, not the TextViews inside them.
        nativeContainer.setCallToActionView(action);
        nativeContainer.setMediaView(mediaView);
        nativeContainer.setHeadlineView(titleContainer);
        nativeContainer.setBodyView(descContainer);
        nativeContainer.setNativeAd(mNativeAd);
    }

    @Override
    public void initCloseViewType0() {
        log( "initCloseViewType0");
        // Extra size steps for the close button; it stays 0 when adzConfig is null or homeinters
        // is neither 0 nor 1.
        int moreSize = 0;
        if (adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters == 0) {
            // homeinters picks the key set, and the "_home" keys apply when it is 1; the same
            // pattern repeats for location, delay and animation below.
            moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_five"), 0);
        }else if (adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters == 1) {
            moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_five_home"), 0);

        }
        log(" initView  moreSize : " + moreSize);
        Drawable closeDrawable = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable",
                "native_new_close_btn"), null);

        Size closeSize = new Size();
        // Each step of moreSize adds 10 design units to the 40-unit base. For example, moreSize 2
        // on a 1080x1761 container gives 1080*60/720 = 90 by 1761*60/1174 = 90 px.
        closeSize.width = containerSize.width * (40 + moreSize * 10) / 720;
        closeSize.height = containerSize.height * (40 + moreSize * 10) / 1174;

        FrameLayout.LayoutParams closeBtnParams = new FrameLayout.LayoutParams(closeSize.width, closeSize.height);
        int closeLocation = 0;
        if (adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters == 0) {
            // When a key is read, the location defaults to 1, the fixed right side. If no key is
            // read, closeLocation stays 0 and the side is random.
            closeLocation = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_five"), 1);
        }else if (adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters == 1) {
            closeLocation = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_five_home"), 1);
        }
        log(" initView  location : " + closeLocation);
        // Location 1 pins the button at the top right, 184 units down and 72 units in from the
        // right edge.
        if (closeLocation == 1) {
            closeBtnParams.gravity = Gravity.RIGHT ;
            closeBtnParams.setMargins(0, 184 * containerSize.height / 1174 , 72 * containerSize.width / 720, 0);
        } else {
            // Any other value, including 0 when no key was read, picks left or right at random
            // each time the view is built. nextInt(2) yields only 0 or 1, so one of the two
            // branches below always applies.
            int d = new Random().nextInt(2);
            log(" initView  d : " + d);
            if (d == 0) {
                // With no gravity set, the FrameLayout places the button at the top left, so the
                // margins alone set its position.
                closeBtnParams.setMargins(72 * containerSize.width / 720, 184 * containerSize.height / 1174, 0, 0);
            } else if (d == 1) {
                closeBtnParams.gravity = Gravity.RIGHT;
                closeBtnParams.setMargins(0, 184 * containerSize.height / 1174, 72 * containerSize.width / 720, 0);
            }
        }
        closeImg = new ImageView(ctx);
        closeImg.setImageDrawable(closeDrawable);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        // The button is added to the card rather than the backdrop and starts GONE, so it takes no
        // space and cannot be tapped until it is made visible.
        nativeContainer.addView(closeImg, closeBtnParams);
        closeImg.setVisibility(View.GONE);

        int delayTime = 0;
        if (adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters == 0) {
            delayTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_five"), 0);
        }else if (adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters == 1) {
            delayTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_five_home"), 0);
        }
        if (delayTime == 0) {
            closeImg.setVisibility(View.VISIBLE);
        } else {
            // The delay is configured in seconds and posted in milliseconds on mHander. For
            // example, a value of 3 shows the button after 3000 ms.
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeImg.setVisibility(View.VISIBLE);
                }
            }, ((long) delayTime * 1000));
        }
        int animatorIsOpen = 0;
        if (adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters == 0) {
            animatorIsOpen = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_five"), 0);
        }else if (adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters == 1) {
            animatorIsOpen = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_five_home"), 0);
        }
        // Any nonzero config value turns on a pulse of the call-to-action button.
        if (animatorIsOpen != 0) {
            // Two separate animators shrink the button to half size and back, one per axis;
            // identical duration, repeat count and mode keep them in step. Each run lasts 2 s and
            // repeats 200 times, so the pulse lasts about 402 s.
            ObjectAnimator animator = ObjectAnimator.ofFloat(action, "scaleY", 1.0F, 0.5F, 1.0F);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(action, "scaleX", 1.0F, 0.5F, 1.0F);
            animator.setDuration(2 * 1000);
            animator.setRepeatCount(200);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.start();
            animator2.setDuration(2 * 1000);
            animator2.setRepeatCount(200);
            animator2.setRepeatMode(ValueAnimator.REVERSE);
            animator2.start();
        }
    }

    @Override
    public void initCloseViewType1() {
        log( "initCloseViewType1");
        // The button is created and placed first, then setCloseBtnAction from the base adapter is
        // applied; this method itself reads no online config.
        initCloseBtnLocation();
        setCloseBtnAction();
    }

    @Override
    public void initCloseBtnLocation() {
        // Unlike initCloseViewType0, this button has a fixed 40-unit size, and no click listener
        // is set in this method.
        Drawable closeDrawable = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable",
                "native_new_close_btn"), null);
        Size closeSize = new Size();
        closeSize.width = containerSize.width * 40 / 720;
        closeSize.height = containerSize.height * 40 / 1174;
        FrameLayout.LayoutParams closeBtnParams = new FrameLayout.LayoutParams(closeSize.width, closeSize.height);

        closeImg = new ImageView(ctx);
        closeImg.setImageDrawable(closeDrawable);

        // Even values put the button at the left and odd values at the right of the title (0, 1),
        // body (2, 3) or call-to-action (4, 5) area. Any other value leaves closeImg created but
        // attached to no view. The containers must already exist from initIntersView.
        switch (interCloseBtnLocation) {
            case 0:
                titleContainer.addView(closeImg, closeBtnParams);
                break;
            case 1:
                closeBtnParams.gravity = Gravity.RIGHT;
                titleContainer.addView(closeImg, closeBtnParams);
                break;
            case 2:
                descContainer.addView(closeImg, closeBtnParams);
                break;
            case 3:
                closeBtnParams.gravity = Gravity.RIGHT;
                descContainer.addView(closeImg, closeBtnParams);
                break;
            case 4:
                action.addView(closeImg, closeBtnParams);
                break;
            case 5:
                closeBtnParams.gravity = Gravity.RIGHT;
                action.addView(closeImg, closeBtnParams);
                break;
        }
    }

    @Override
    public void log(String msg) {
        // Every message is prefixed with TAG and sent through DAULogger.LogDByDebug.
        DAULogger.LogDByDebug(TAG + msg);
    }
}
