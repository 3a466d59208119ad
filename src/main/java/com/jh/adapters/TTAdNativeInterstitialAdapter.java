/*
 * Builds a full-screen native interstitial from the fields of mNativeAd: a dimmed root that
 * swallows touches, and a centred container sized from a background image. Inside the container
 * sit a title banner, an image panel with an ad mark and a logo, a description box and a
 * call-to-action strip. Sizes and offsets are designed against a 1080-pixel-wide layout and
 * multiplied by screenW / 1080, so they follow the screen width. initIntersView must run first,
 * because both close-button setups add closeImg into the containers it assigns. The type 0 setup
 * reads online parameters keyed by homeinters for the button's size, side, reveal delay and pulse
 * animation, while the type 1 setup picks one of six fixed spots from interCloseBtnLocation.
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

public class TTAdNativeInterstitialAdapter extends PangleNativeInterstitialBaseAdapter {

    public static final int ADPLAT_ID = 768;
    /**
     * Put in front of every message passed to log, so this adapter's lines can be told apart in
     * the debug output.
     */
    private static final String TAG = ADPLAT_ID+"------TTAd Native Inters New3 ";

    public TTAdNativeInterstitialAdapter(Context ctx, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener listener) {
        super(ctx, adzConfig, adPlatConfig, listener);
    }

    @Override
    public void initIntersView() {
        log(" initIntersView ");

        // Without a loaded ad or a live context there is nothing to draw, so the method returns
        // and leaves intersRootView unset. ctx must be an Activity here, since it is cast to one.
        if (mNativeAd == null || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        intersRootView = new RelativeLayout(ctx);
        intersRootView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        // Returning true consumes every touch on the dimmed backdrop, so taps outside the ad never
        // reach the views beneath it.
        intersRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                log("intersRootView onTouch event "+event);
                return true;
            }
        });
        float screenW = BaseActivityHelper.getScreenWidth(ctx);

        Drawable drawableJH = ResourcesCompat.getDrawable(ctx.getResources(),  CtUrlHelper.getIdByName("drawable","native_new3_container"), null);
        // The 1080f / 1080f factor cancels out, so the container is as wide as the screen, and its
        // height keeps the drawable's aspect ratio. For example, a 540×900 drawable on a 1080 px
        // screen gives a scale of 2 and a size of 1080×1800.
        float scale = screenW * 1080f / 1080f / drawableJH.getIntrinsicWidth();
        containerSize = new Size();
        containerSize.width = (int)(drawableJH.getIntrinsicWidth() * scale);
        containerSize.height = (int)(drawableJH.getIntrinsicHeight() * scale);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(containerSize.width, containerSize.height);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The top margin of 30 design pixels moves the centred container slightly down; on a 720
        // px wide screen it becomes (int)(30 × 720 / 1080) = 20 px.
        relativeLayoutParams.setMargins(0, (int) ((30f * screenW) / 1080f), 0, 0);

        nativeContainer = new FrameLayout(ctx);
        nativeContainer.setBackground(drawableJH);
        intersRootView.addView(nativeContainer,relativeLayoutParams);

        titleContainer = new FrameLayout(ctx);
        Drawable drawableTop = ResourcesCompat.getDrawable(ctx.getResources(),  CtUrlHelper.getIdByName("drawable","native_new3_top"), null);
        Size topSize = new Size();
        // The banner is 994 design pixels wide and keeps its aspect ratio. It sits 224 design
        // pixels below the container top, which is 149 px on a 720 px screen.
        scale = 994f * screenW / 1080f / drawableTop.getIntrinsicWidth();
        topSize.width = (int)(drawableTop.getIntrinsicWidth() * scale);
        topSize.height = (int)(drawableTop.getIntrinsicHeight() * scale);
        FrameLayout.LayoutParams layoutTopParams = new FrameLayout.LayoutParams(topSize.width, topSize.height);
        layoutTopParams.gravity = Gravity.TOP | Gravity.CENTER;
        layoutTopParams.setMargins(
                0,
                (int) ((224f* screenW) / 1080f),
                0, 0);
        titleContainer.setBackground(drawableTop);
        nativeContainer.addView(titleContainer,layoutTopParams);

        // 标题
        log("getHeadline "+mNativeAd.getTitle());
        String title;
        if (mNativeAd.getTitle() != null) {
            title = mNativeAd.getTitle();
            // A title longer than six characters is cut to its first five. A title of exactly six
            // characters is kept whole. A null title is replaced by the fixed fallback string.
            if (title.length() > 6) {
                title = title.substring(0, 5);
            }
        }else{
            title = "游戏使人快乐";
        }

        TextView textView = new TextView(ctx);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(title);
        textView.setTextSize(42);
        textView.setTextColor(Color.rgb(255, 255, 255));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // w is 40 design pixels. It sets the title's bottom margin here and is reused below as the
        // logo width.
        float w = 40f * screenW / 1080f;
        layoutParams.setMargins(0, 0, 0, (int)w);
        titleContainer.addView(textView, layoutParams);

        // 文字背景
        Drawable drawable = ResourcesCompat.getDrawable(ctx.getResources(),  CtUrlHelper.getIdByName("drawable","native_new3_adback"), null);
        Size backSize = new Size();
        // The image panel is 800 design pixels wide and starts 555 design pixels below the
        // container top. The media view, the ad mark and the logo are all placed inside it.
        scale = 800f * screenW / 1080f / drawable.getIntrinsicWidth();
        backSize.width = (int)(drawable.getIntrinsicWidth() * scale);
        backSize.height = (int)(drawable.getIntrinsicHeight() * scale);
        FrameLayout.LayoutParams layoutBackParams = new FrameLayout.LayoutParams(backSize.width, backSize.height);
        layoutBackParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutBackParams.setMargins(
                0,
                (int) ((555f * screenW) / 1080f),
                0, 0);
        adbackLayout = new FrameLayout(ctx);
        adbackLayout.setBackground(drawable);
        nativeContainer.addView(adbackLayout,layoutBackParams);

        // 图片
        log("getImageMode "+mNativeAd.getImageMode());
        Size faceSize = new Size();
        // The media area is a fixed 790×592 design-pixel box centred in the panel, whatever the
        // size of the ad's own images.
        faceSize.width = (int) ((790f * screenW) / 1080f);
        faceSize.height = (int) ((592f * screenW) / 1080f);
        MediaView mainView = new MediaView(ctx);
        // Fills mainView from the ad's image mode, its ad view and its image list, so the content
        // shown depends on which mode the ad reports.
        MediationAdapterUtil.addNativeFeedMainView(ctx, mNativeAd.getImageMode(), mainView, mNativeAd.getAdView(), mNativeAd.getImageList());
        FrameLayout.LayoutParams faceLayoutParams = new FrameLayout.LayoutParams(faceSize.width, faceSize.height);
        faceLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        adbackLayout.addView(mainView, faceLayoutParams);

        // Admark
        TextView admarkText = new TextView(ctx);
        String source = "AD";
        log("getSource "+mNativeAd.getSource());
        // TextUtils.isEmpty is true for both null and "", so either case keeps the "AD" label.
        if (!TextUtils.isEmpty(mNativeAd.getSource())) {
            source = mNativeAd.getSource();
        }
        admarkText.setBackgroundColor(Color.argb(180, 30, 30, 30));
        admarkText.setTextColor(Color.rgb(180, 180, 180));
        admarkText.setTextSize(9);
        admarkText.setText(source);
        FrameLayout.LayoutParams admarkLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        admarkLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        float off = 10f * screenW / 1080f;
        admarkLayoutParams.setMargins((int)off, 0, 0, (int)off);
        adbackLayout.addView(admarkText, admarkLayoutParams);

        // logo
        Drawable logoDrawable = ResourcesCompat.getDrawable(ctx.getResources(),  CtUrlHelper.getIdByName("drawable","tt_ad_logo_small"), null);
        Size MarkSize = new Size();
        // Scales the logo so its width equals w (40 design pixels) and its height keeps the
        // drawable's ratio. It is pinned bottom-right with a 16 design-pixel inset, opposite the
        // ad mark at bottom-left.
        scale = w / logoDrawable.getIntrinsicWidth();
        MarkSize.width = (int)(logoDrawable.getIntrinsicWidth() * scale);
        MarkSize.height = (int)(logoDrawable.getIntrinsicHeight() * scale);
        ImageView logoImageView = new ImageView(ctx);
        logoImageView.setImageDrawable(logoDrawable);
        logoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams logoLayoutParams = new FrameLayout.LayoutParams(MarkSize.width, MarkSize.height);
        logoLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        int padding = (int) ((16f * screenW) / 1080f);
        logoLayoutParams.setMargins(0, 0, padding, padding);
        adbackLayout.addView(logoImageView, logoLayoutParams);


        // 描述
        descContainer = new FrameLayout(ctx);
        // The description box matches the image panel's width. Its height is the title banner's
        // height minus 60 design pixels, and it starts 1200 design pixels below the container top.
        FrameLayout.LayoutParams descLayoutParams = new FrameLayout.LayoutParams(
                backSize.width,
                topSize.height - (int) ((60f * screenW) / 1080f));
        descLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        descLayoutParams.setMargins(
                0,
                (int) ((1200f * screenW) / 1080f),
                0, 0);
        nativeContainer.addView(descContainer, descLayoutParams);

        String caption = "";
        if (mNativeAd != null) {
            caption = mNativeAd.getDescription();
        }
        TextView contentText = new TextView(ctx);
        contentText.setText(caption);
        contentText.setTextSize(16);
        contentText.setTextColor(Color.rgb(88, 36, 129));
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        FrameLayout.LayoutParams descParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // These 40-pixel margins are raw pixels, unlike the other offsets here, which are scaled
        // by screenW / 1080.
        descParams.setMargins(40, 40, 40,0);
        descContainer.addView(contentText, descParams);


        // action
        Drawable actionDrawable = ResourcesCompat.getDrawable(ctx.getResources(),  CtUrlHelper.getIdByName("drawable","native_new3_bottom"), null);
        Size actionSize = new Size();
        // The call-to-action strip is 512 design pixels wide and is anchored to the container
        // bottom with an 89 design-pixel gap.
        scale = 512f * screenW / 1080f / actionDrawable.getIntrinsicWidth();
        actionSize.width = (int)(actionDrawable.getIntrinsicWidth() * scale);
        actionSize.height = (int)(actionDrawable.getIntrinsicHeight() * scale);
        FrameLayout.LayoutParams layoutActionParams = new FrameLayout.LayoutParams(actionSize.width, actionSize.height);
        layoutActionParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutActionParams.setMargins(
                0,
                0,
                0, (int)((89f* screenW) / 1080f));
        action = new FrameLayout(ctx);
        // Marking the strip as not clickable leaves it only as a display. No click listener is set
        // on it here.
        action.setClickable(false);
        action.setBackground(actionDrawable);
        nativeContainer.addView(action,layoutActionParams);

        // 点击自定义按钮
        String buttonText = "";
        if(mNativeAd != null){
            buttonText = mNativeAd.getButtonText();
        }
        TextView actionText = new TextView(ctx);
        actionText.setSingleLine();
        actionText.setEllipsize(TextUtils.TruncateAt.END);
        actionText.setText(buttonText);
        actionText.setTextSize(24);
        actionText.setTextColor(Color.rgb(255, 255, 255));
        FrameLayout.LayoutParams actionTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        actionTextParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        off = 4f * screenW / 1080f;
        actionTextParams.setMargins(0, 0, 0, (int)off);
        action.addView(actionText, actionTextParams);
    }

    @Override
    public void initCloseViewType0(){
        log("initCloseViewType0");
        int moreSize = 0;
        // Only homeinters 0 and 1 read online values. For a null config or any other value,
        // moreSize, delayTime and actionBtnAnim stay 0. location also stays 0, which falls into the
        // random-side branch below.
        if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 0){
            moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_three"),0);
        }else if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 1){
            moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_three_home"),0);
        }

        log(" initView  moreSize : " + moreSize);

        Drawable closeDrawable = ResourcesCompat.getDrawable(ctx.getResources(),  CtUrlHelper.getIdByName("drawable","native_new_close_btn"), null);
        Size closeSize = new Size();
        float screenW = BaseActivityHelper.getScreenWidth(ctx);

        // The base button width is 50 design pixels, and each unit of moreSize adds 10. With
        // moreSize 2 on a 1080 px screen the button is 70 px wide, with its height in the
        // drawable's ratio.
        float scale = (50+moreSize*10) * screenW / 1080f / closeDrawable.getIntrinsicWidth();
        closeSize.width = (int)(closeDrawable.getIntrinsicWidth() * scale);
        closeSize.height = (int)(closeDrawable.getIntrinsicHeight() * scale);
        FrameLayout.LayoutParams layoutTopParams = new FrameLayout.LayoutParams(closeSize.width, closeSize.height);

        int location = 0;
        if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 0){
            location = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_three"),1);
        }else if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 1){
            location = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_three_home"),1);
        }

        log(" initView  location : " + location);

        // Both sides use the same offsets: 311 design pixels from the container top and 79 from
        // the chosen side edge.
        if(location == 1){
            layoutTopParams.gravity = Gravity.RIGHT;
            layoutTopParams.setMargins(
                    0,
                    (int) ((311f* screenW) / 1080f),
                    (int)((79f * screenW) / 1080f),  0);
        }else{
            // A new Random is drawn on each call, so any location other than 1 puts the button on
            // the left (d == 0) or the right (d == 1) with even odds. This can change from one
            // display to the next.
            Random ran = new Random();
            int d = ran.nextInt(2);
            log(" initView  d : " + d);
            if(d == 0){
                // No gravity is set in this branch, so the button stays at the frame's default
                // top-left corner, offset by the left and top margins.
                layoutTopParams.setMargins(
                        (int) ((79f * screenW) / 1080f),
                        (int) ((311f* screenW) / 1080f),
                        0, 0);
            }else{
                layoutTopParams.gravity = Gravity.RIGHT;
                layoutTopParams.setMargins(
                        0,
                        (int) ((311f* screenW) / 1080f),
                        (int)((79f * screenW) / 1080f),  0);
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
        nativeContainer.addView(closeImg,layoutTopParams);

        // The button is hidden first and shown only after the configured delay, so the ad cannot
        // be dismissed during that window.
        closeImg.setVisibility(View.GONE);

        int delayTime = 0;
        if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 0){
            delayTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_three"),0);
        }else if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 1){
            delayTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_three_home"),0);
        }

        if (delayTime == 0) {
            closeImg.setVisibility(View.VISIBLE);
        } else {
            // delayTime is in seconds and is widened to milliseconds as a long; a value of 3 shows
            // the button after 3000 ms.
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeImg.setVisibility(View.VISIBLE);
                }
            }, delayTime * 1000L);
        }

        int actionBtnAnim = 0;
        if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 0){
            actionBtnAnim = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_three"),0);
        }else if(adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters == 1){
            actionBtnAnim = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_three_home"),0);
        }
        if(actionBtnAnim != 0){
            // Any non-zero setting pulses the action strip from full size to half size and back on
            // both axes. Each of the two animators is given the same values and timing and is
            // started right after the other, so they stay nearly in step.
            ObjectAnimator animatorScaleYUp = ObjectAnimator.ofFloat(action, "scaleY",
                    1.0f, 0.5f, 1.0f);
            ObjectAnimator animatorScaleXUp = ObjectAnimator.ofFloat(action, "scaleX",
                    1.0f, 0.5f, 1.0f);
            animatorScaleYUp.setDuration(2000);
            // With REVERSE mode and 200 repeats each animator plays 201 passes of 2000 ms, about
            // 402 seconds in total. The values 1.0, 0.5, 1.0 read the same either way, so every
            // pass looks alike.
            animatorScaleYUp.setRepeatCount(200);
            animatorScaleYUp.setRepeatMode(ObjectAnimator.REVERSE);
            animatorScaleYUp.start();
            animatorScaleXUp.setDuration(2000);
            animatorScaleXUp.setRepeatCount(200);
            animatorScaleXUp.setRepeatMode(ObjectAnimator.REVERSE);
            animatorScaleXUp.start();
        }
    }

    @Override
    public void initCloseViewType1(){
        log("initCloseViewType1");
        // initCloseBtnLocation creates and places closeImg before setCloseBtnAction is called.
        initCloseBtnLocation();
        setCloseBtnAction();
    }

    @Override
    public void initCloseBtnLocation(){
        Drawable closeDrawable = ResourcesCompat.getDrawable(ctx.getResources(),  CtUrlHelper.getIdByName("drawable","native_new_close_btn"), null);
        Size closeSize = new Size();
        float screenW = BaseActivityHelper.getScreenWidth(ctx);
        // This button has a fixed width of 50 design pixels, with no online size increase as in
        // type 0. It is 50 px on a 1080 px screen and 33 px on a 720 px one.
        float w = 50 * screenW / 1080f;
        float scale = w / closeDrawable.getIntrinsicWidth();
        closeSize.width = (int)(closeDrawable.getIntrinsicWidth() * scale);
        closeSize.height = (int)(closeDrawable.getIntrinsicHeight() * scale);
        FrameLayout.LayoutParams layoutTopParams = new FrameLayout.LayoutParams(closeSize.width, closeSize.height);
        closeImg = new ImageView(ctx);
        closeImg.setImageDrawable(closeDrawable);
        // Values 0 to 5 choose the left or right corner of the title banner, the description box
        // or the action strip, with even values left and odd values right. For any other value
        // closeImg is created but never added to a view.
        switch (interCloseBtnLocation) {
            case 0:
                titleContainer.addView(closeImg,layoutTopParams);
                break;
            case 1:
                layoutTopParams.gravity = Gravity.RIGHT;
                titleContainer.addView(closeImg,layoutTopParams);
                break;
            case 2:
                descContainer.addView(closeImg,layoutTopParams);
                break;
            case 3:
                layoutTopParams.gravity = Gravity.RIGHT;
                descContainer.addView(closeImg,layoutTopParams);
                break;
            case 4:
                action.addView(closeImg,layoutTopParams);
                break;
            case 5:
                layoutTopParams.gravity = Gravity.RIGHT;
                action.addView(closeImg,layoutTopParams);
                break;
        }
    }

    /**
     * Passes each message, prefixed with TAG, to DAULogger.LogDByDebug.
     */
    @Override
    public void log(String msg) {
        DAULogger.LogDByDebug(TAG + msg);
    }


}
