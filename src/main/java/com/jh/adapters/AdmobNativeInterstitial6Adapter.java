/*
 * Builds a full-screen native interstitial on top of a loaded AdMob native ad: a dimmed root
 * layout holds a NativeAdView whose background drawable sets the layout scale, with title, media,
 * body and call-to-action areas sized as fixed fractions of that container. initIntersView must
 * run first, because both close-button setups read containerSize, nativeContainer, titleContainer,
 * descContainer and action, which only it assigns. initCloseViewType0 draws a close button on the
 * card and reads online config keys to set its tap size, side, show delay and an optional pulse on
 * the action button. initCloseViewType1 instead places the close image inside one of the three
 * inner containers, chosen by interCloseBtnLocation.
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
import android.view.ViewGroup;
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

public class AdmobNativeInterstitial6Adapter extends AdmobNativeInterstitialBaseAdapter {
    /**
     * Platform id for this adapter; it is also built into TAG, so every log line carries it.
     */
    public static final int ADPLAT_ID = 802;

    private static final String TAG = ADPLAT_ID + "------AdmobPlus Native Inters New6 ";

    public AdmobNativeInterstitial6Adapter(Context context, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener dauIntersListener) {
        super(context, adzConfig, adPlatConfig, dauIntersListener);
    }

    @Override
    public void initIntersView() {
        log(" initIntersView ");
        // Bails out with no views built when there is no ad, no context, or a finishing Activity;
        // ctx is cast to Activity here, so it must be one.
        if (mNativeAd == null || null == ctx || ((Activity) ctx).isFinishing()) {
            return;
        }
        intersRootView = new RelativeLayout(ctx);
        intersRootView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        // Returning true consumes every touch on the dimmed backdrop, so taps around the card
        // never reach the views beneath the overlay.
        intersRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                log("intersRootView onTouch event " + motionEvent);
                return true;
            }
        });

        float screenW = BaseActivityHelper.getScreenWidth(ctx);


        Drawable containerBack = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable", "native_new6_container"), null);
        // The two 720 factors cancel, so rate is just screen width over the drawable's intrinsic
        // width: a 1080 px screen and a 720 px drawable give 1.5, and the container becomes 1080
        // px wide with its height scaled by the same 1.5.
        float rate = (720 * screenW / 720 / containerBack.getIntrinsicWidth());
        containerSize = new Size();
        containerSize.width = (int) (containerBack.getIntrinsicWidth() * rate);
        containerSize.height = (int) (containerBack.getIntrinsicHeight() * rate);
        RelativeLayout.LayoutParams rootViewParams = new RelativeLayout.LayoutParams(containerSize.width, containerSize.height);
        rootViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        nativeContainer = new NativeAdView(ctx);
        nativeContainer.setBackground(containerBack);
        intersRootView.addView(nativeContainer, rootViewParams);


        titleContainer = new FrameLayout(ctx);
        Size titleContainerSize = new Size();
        // Every child size below is containerSize.width * n / 720 and containerSize.height * n /
        // 1174 in integer math; with a 1080 x 1761 container this gives a title area of 640 x 220,
        // placed 427 px down.
        titleContainerSize.width = containerSize.width * 427 / 720;
        titleContainerSize.height = containerSize.height * 147 / 1174;
        int offsetY = containerSize.height * 285 / 1174;
        FrameLayout.LayoutParams titleRoomParams = new FrameLayout.LayoutParams(titleContainerSize.width, titleContainerSize.height);
        titleRoomParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleRoomParams.setMargins(0, offsetY, 0, 0);
        nativeContainer.addView(titleContainer, titleRoomParams);

        //标题
        log("getHeadline " + mNativeAd.getHeadline());
        // A missing headline falls back to a fixed string.
        String title = mNativeAd.getHeadline() != null ? mNativeAd.getHeadline() : "游戏使人快乐";
        // Titles longer than six characters are cut to their first five, so a seven-character
        // headline shows five, while one of exactly six is kept whole.
        if (title.length() > 6) {
            title = title.substring(0, 5);
        }
        TextView titleTV = new TextView(ctx);
        titleTV.setSingleLine();
        titleTV.setEllipsize(TextUtils.TruncateAt.END);
        titleTV.setText(title);
        titleTV.setTextSize(30);
        titleTV.setTextColor(Color.rgb(255, 255, 255));
        titleTV.setGravity(Gravity.CENTER);

        Size titleSize = new Size();
        titleSize.width = containerSize.width * 272 / 720;
        titleSize.height = containerSize.height * 87 / 1174;
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(titleSize.width, titleSize.height);
        titleParams.gravity = Gravity.CENTER;
        // The headline text sits centred in a smaller box inside titleContainer; the container,
        // not the TextView, is what gets registered as the headline view.
        titleContainer.addView(titleTV, titleParams);


        Size bgSize = new Size();
        bgSize.width = containerSize.width * 615 / 720;
        bgSize.height = containerSize.height * 439 / 1174;
        // offsetY is reused here for the media area's top margin, so it no longer holds the title
        // offset.
        offsetY = containerSize.height * 455 / 1174;

        FrameLayout.LayoutParams bgViewParams = new FrameLayout.LayoutParams(bgSize.width, bgSize.height);
        bgViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        bgViewParams.setMargins(0, offsetY, 0, 0);
        adbackLayout = new FrameLayout(ctx);
        nativeContainer.addView(adbackLayout, bgViewParams);

        // The MediaView fills adbackLayout, which is what sets the media area to 615/720 by
        // 439/1174 of the container.
        MediaView media = new MediaView(ctx);
        FrameLayout.LayoutParams mediaLLParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mediaLLParams.gravity = Gravity.CENTER;
        adbackLayout.addView(media, mediaLLParams);

        TextView ad = new TextView(ctx);
        ad.setBackgroundColor(Color.argb(180, 30, 30, 30));
        ad.setTextColor(Color.rgb(180, 180, 180));
        ad.setTextSize(9);
        ad.setText("AD");
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The AD label is pinned to the media area's bottom-left corner, inset by 5/720 of the
        // width and 5/1174 of the height.
        adParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        adParams.setMargins(containerSize.width * 5 / 720, 0, 0, containerSize.height * 5 / 1174);
        adbackLayout.addView(ad, adParams);


        Size descSize = new Size();
        descSize.width = containerSize.width * 640 / 720;
        descSize.height = containerSize.height * 100 / 1174;
        descContainer = new FrameLayout(ctx);
        FrameLayout.LayoutParams descContainerParams = new FrameLayout.LayoutParams(descSize.width, descSize.height);
        descContainerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The body box is anchored from the bottom, lifted 170/1174 of the container height, so it
        // sits above the action button rather than below the media.
        descContainerParams.setMargins(0, 0, 0, containerSize.height * 170 / 1174);

        nativeContainer.addView(descContainer, descContainerParams);

        TextView desc = new TextView(ctx);
        // The body text has no single-line limit, so it wraps inside its fixed 550/720 by 84/1174
        // box and is ellipsized at the end.
        desc.setText(mNativeAd != null ? mNativeAd.getBody() : "");
        desc.setTextSize(18);
        desc.setTextColor(Color.rgb(0x16, 0x14, 0x0f));
        desc.setEllipsize(TextUtils.TruncateAt.END);
        Size descTextSize = new Size();
        descTextSize.width = containerSize.width * 550 / 720;
        descTextSize.height = containerSize.height * 84 / 1174;
        FrameLayout.LayoutParams descItemParams = new FrameLayout.LayoutParams(descTextSize.width, descTextSize.height);
        descItemParams.gravity = Gravity.CENTER;
        descContainer.addView(desc, descItemParams);


        Drawable action_bk = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable", "native_new_action_btn"), null);

        Size actionSize = new Size();
        actionSize.width = containerSize.width * 361 / 720;
        actionSize.height = containerSize.height * 135 / 1174;

        offsetY = containerSize.height * 35 / 1174;
        FrameLayout.LayoutParams actionParams = new FrameLayout.LayoutParams(actionSize.width, actionSize.height);
        actionParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        actionParams.setMargins(0, 0, 0, offsetY);

        action = new FrameLayout(ctx);

        // The action frame is marked not clickable before it is registered as the call-to-action
        // view below.
        action.setClickable(false);
        action.setBackground(action_bk);
        nativeContainer.addView(action, actionParams);


        TextView action_label = new TextView(ctx);
        action_label.setSingleLine();
        action_label.setEllipsize(TextUtils.TruncateAt.END);
        action_label.setText(mNativeAd != null ? mNativeAd.getCallToAction() : "");
        action_label.setTextSize(24);
        action_label.setTextColor(Color.rgb(255, 255, 255));
        FrameLayout.LayoutParams actionItemParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionItemParams.gravity = Gravity.CENTER;
        action.addView(action_label, actionItemParams);
        // All asset views are assigned before setNativeAd, so the NativeAdView already knows its
        // headline, body, media and action views when the ad is bound.
        nativeContainer.setCallToActionView(action);
        nativeContainer.setMediaView(media);
        nativeContainer.setHeadlineView(titleContainer);
        nativeContainer.setBodyView(descContainer);
        nativeContainer.setNativeAd(mNativeAd);


    }

    @Override
    public void initCloseViewType0() {
        log("initCloseViewType0");
        int moresize = 0;
        // homeinters picks between two sets of config keys, 0 and 1; any other value, or a null
        // adzConfig, leaves every setting in this method at its local default.
        if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 0) {
            moresize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_six"), 0);
        } else if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 1) {
            moresize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_six_home"), 0);
        }
        log( " initView  moreSize : " + moresize);
        Drawable close_bk = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable", "native_new_close_btn"), null);
        int offsetX = containerSize.width * 72 / 720;
        int offsetY = containerSize.height * 184 / 1174;
        Size closeSize = new Size();
        // Each step of moresize adds 10 units to a 40-unit base, so moresize 2 gives 60/720 of the
        // width by 60/1174 of the height.
        closeSize.width = containerSize.width * (40 + moresize * 10) / 720;
        closeSize.height = containerSize.height * (40 + moresize * 10) / 1174;


        FrameLayout.LayoutParams closeImgParams = new FrameLayout.LayoutParams(closeSize.width, closeSize.height);
        // The local default is 0, not the config default of 1, so when no key set applies the
        // button goes through the random branch below.
        int location = 0;
        if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 0) {
            location = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_six"), 1);
        } else if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 1) {
          location = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_six_home"), 1);
        }
        log( " initView  location : " + location);
        // Only a value of exactly 1 pins the button to the right; any other value, including 0
        // from missing config, splits evenly between left and right per display.
        if (location == 1) {
            closeImgParams.gravity = Gravity.RIGHT;
            closeImgParams.setMargins(0, offsetY, offsetX, 0);
        } else {
            // otherwise the close button is placed left or right at random
            Random random = new Random();
            int d = random.nextInt(2);
            log( " initView  d : " + d);
            if (d == 0) {
                // With no gravity set, the button stays at the top-left and is inset from the left
                // edge by offsetX.
                closeImgParams.setMargins(offsetX, offsetY, 0, 0);
            } else {
                closeImgParams.gravity = Gravity.RIGHT;
                closeImgParams.setMargins(0, offsetY, offsetX, 0);
            }
        }
        closeImg = new ImageView(ctx);
        closeImg.setImageDrawable(close_bk);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });


        nativeContainer.addView(closeImg, closeImgParams);
        // The button starts hidden and is shown right away only when the configured delay is zero.
        closeImg.setVisibility(View.GONE);
        int delay = 0;
        if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 0) {
            delay =  TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_six"), 0);
        } else if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 1) {
            delay =  TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_six_home"), 0);
        }

        if(delay == 0){
            closeImg.setVisibility(View.VISIBLE);
        } else{
            // The delay is in seconds, so a value of 3 posts the reveal 3000 ms later; the
            // runnable reads the closeImg field when it runs.
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeImg.setVisibility(View.VISIBLE);
                }
            }, delay*1000L);
        }

        int actionBtnAnim = 0;
        if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 0) {
            actionBtnAnim = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_six"), 0);
        } else if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 1) {
            actionBtnAnim = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_six_home"), 0);
        }
        // Any non-zero config value turns on the pulse; the value itself is not used beyond that.
        if(actionBtnAnim != 0){
            // Both axes go from full size to half size and back over 2000 ms; in REVERSE mode with
            // 200 repeats, each animator runs 201 times before it stops.
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(action, "scaleY",1.0F, 0.5F, 1.0F);
            ObjectAnimator scaleXAnim =ObjectAnimator.ofFloat(action, "scaleX", 1.0F, 0.5F, 1.0F);
            scaleYAnim.setDuration(2000);
            scaleYAnim.setRepeatCount(200);
            scaleYAnim.setRepeatMode(ValueAnimator.REVERSE);
            scaleYAnim.start();
            scaleXAnim.setDuration(2000);
            scaleXAnim.setRepeatCount(200);
            scaleXAnim.setRepeatMode(ValueAnimator.REVERSE);
            scaleXAnim.start();
        }

    }

    @Override
    public void initCloseViewType1() {
        log("initCloseViewType1");
        // closeImg is replaced by a new, attached view here before setCloseBtnAction is called.
        initCloseBtnLocation();

        setCloseBtnAction();
    }

    @Override
    public void initCloseBtnLocation() {

        Drawable close_bk = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable", "native_new_close_btn"), null);

        Size closeSize = new Size();
        // The size is fixed at 40/720 of the width and 40/1174 of the height, with no online
        // config used for extra tap area as in initCloseViewType0.
        closeSize.width = containerSize.width * 40 / 720;
        closeSize.height = containerSize.height * 40 / 1174;

        FrameLayout.LayoutParams closeSizeParams = new FrameLayout.LayoutParams(closeSize.width, closeSize.height);

        closeImg = new ImageView(ctx);
        closeImg.setImageDrawable(close_bk);
        // Values 0 to 5 pick a container in pairs: title (0, 1), body (2, 3) and action (4, 5);
        // the even value keeps default gravity and the odd one sets RIGHT.
        switch (interCloseBtnLocation) {
            case 0:
                titleContainer.addView(closeImg, closeSizeParams);
                break;
            case 1:
                closeSizeParams.gravity = Gravity.RIGHT;
                titleContainer.addView(closeImg, closeSizeParams);
                break;
            case 2:
                descContainer.addView(closeImg, closeSizeParams);
                break;
            case 3:
                closeSizeParams.gravity = Gravity.RIGHT;
                descContainer.addView(closeImg, closeSizeParams);
                break;
            case 4:
                action.addView(closeImg, closeSizeParams);
                break;
            case 5:
                closeSizeParams.gravity = Gravity.RIGHT;
                action.addView(closeImg, closeSizeParams);
                break;
        }
    }


    @Override
    public void log(String msg){
        // Every message gets TAG as a prefix and is written through DAULogger's debug-only call.
        DAULogger.LogDByDebug(TAG + msg);
    }
}
