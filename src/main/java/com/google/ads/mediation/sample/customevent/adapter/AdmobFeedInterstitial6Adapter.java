/*
 * Builds the custom full-screen native-ad interstitial for this mediation adapter and adds its
 * close button. Request and show calls only log and hand off to the base adapter. initIntersView
 * lays a dimmed root over the screen and centres a container scaled to the screen width from its
 * background drawable. It then places the title, media, description and action areas at fixed
 * fractions of a 720 by 1174 design grid. The two close-view variants read the fields that
 * initIntersView sets (containerSize, nativeContainer, titleContainer, descContainer, action), so
 * initIntersView has to run before either of them.
 */
package com.google.ads.mediation.sample.customevent.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import com.bytedance.sdk.openadsdk.adapter.MediaView;
import com.bytedance.sdk.openadsdk.adapter.MediationAdapterUtil;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.jh.utils.DAULogger;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.TypeUtil;

import java.util.Random;

/**
 * Native interstitial variant whose layout, close-button rules and online-config keys (the "_six"
 * set) belong to this one template; ad loading and showing stay in the base class.
 */
public class AdmobFeedInterstitial6Adapter extends CustomEventPangleNativeInterstitialBaseAdapter {

    private static final String TAG = "Pangle NativeInter6 ";

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        log("Admob调用了requestInterstitialAd，开始发起广告请求");
        // Logs before delegating, so the request path keeps the base adapter's behaviour
        // unchanged.
        super.requestInterstitialAd(context, listener, serverParameter, mediationAdRequest, customEventExtras);
    }

    @Override
    public void showInterstitial() {
        log("showInterstitial");
        super.showInterstitial();
    }

    @Override
    public void initIntersView() {
        log(" initIntersView ");
        // Builds nothing without a loaded ad or with a finishing activity, leaving intersRootView
        // as it was; mContext is cast to Activity here, so it must be one.
        if (mNativeAd == null || mContext == null || ((Activity) mContext).isFinishing()) {
            return;
        }
        intersRootView = new RelativeLayout(mContext);
        intersRootView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        // Returning true consumes every touch that reaches the dimmed overlay itself, so taps
        // outside the ad card do not pass through to the screen underneath.
        intersRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                log("intersRootView onTouch event " + motionEvent);
                return true;
            }
        });
        float screenWidth = BaseActivityHelper.getScreenWidth(mContext);

        // 创建大框
        Drawable containerDra = ResourcesCompat.getDrawable(mContext.getResources(), CtUrlHelper.getIdByName("drawable", "native_new6_container"), null);
        int dWidth = containerDra.getIntrinsicWidth();
        int dHeight = containerDra.getIntrinsicHeight();
        // The 720f / 720f factor is 1, so the container is as wide as the screen and cS is the
        // factor that scales the drawable's intrinsic size to that width. For example, on a
        // 1080-pixel screen a 720 by 1174 drawable gives cS = 1.5 and a 1080 by 1761 container,
        // keeping the drawable's aspect ratio.
        float scaleWidth = screenWidth * 720f / 720f;
        float cS = scaleWidth / dWidth;
        containerSize = new Size();
        containerSize.width = (int) (dWidth * cS);
        containerSize.height = (int) (dHeight * cS);
        RelativeLayout.LayoutParams containParams = new RelativeLayout.LayoutParams(containerSize.width, containerSize.height);
        containParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        nativeContainer = new FrameLayout(mContext);
        nativeContainer.setBackground(containerDra);
        intersRootView.addView(nativeContainer, containParams);

        //标题
        titleContainer = new FrameLayout(mContext);
        Size size = new Size();
        // Child sizes and margins are integer fractions of the container, with widths over 720 and
        // heights over 1174. With a 1080 by 1761 container, this box is 1080*427/720 = 640 wide
        // (640.5 truncated) and 1761*147/1174 = 220 high, placed 1761*285/1174 = 427 from the top.
        size.width = containerSize.width * 427 / 720;
        size.height = containerSize.height * 147 / 1174;
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(size.width, size.height);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleParams.setMargins(0, containerSize.height * 285 / 1174, 0, 0);
        nativeContainer.addView(titleContainer, titleParams);

        // 标题文本
        log("getHeadline " + mNativeAd.getTitle());
        // A missing title falls back to the built-in default text.
        String mTitle = mNativeAd.getTitle() != null ? mNativeAd.getTitle() : "游戏使人快乐";
        // Titles longer than six characters keep only their first five, so a 7-character title
        // shows 5 characters while a 6-character one is shown whole.
        if (mTitle.length() > 6) {
            mTitle = mTitle.substring(0, 5);
        }

        TextView title = new TextView(mContext);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(mTitle);
        title.setTextSize(30);
        title.setTextColor(Color.rgb(255, 255, 255));
        title.setGravity(Gravity.CENTER);

        Size titleSize = new Size();
        titleSize.width = containerSize.width * 272 / 720;
        titleSize.height = containerSize.height * 87 / 1174;
        FrameLayout.LayoutParams titleLP = new FrameLayout.LayoutParams(titleSize.width, titleSize.height);
        titleLP.gravity = Gravity.CENTER;
        titleContainer.addView(title, titleLP);

        // 图片
        Size size2 = new Size();
        size2.width = containerSize.width * 615 / 720;
        size2.height = containerSize.height * 439 / 1174;
        FrameLayout.LayoutParams adbackParams = new FrameLayout.LayoutParams(size2.width, size2.height);
        adbackParams.gravity = Gravity.CENTER_HORIZONTAL;
        adbackParams.setMargins(0, containerSize.height * 455 / 1174, 0, 0);

        adbackLayout = new FrameLayout(mContext);
        nativeContainer.addView(adbackLayout, adbackParams);

        MediaView mediaView = new MediaView(mContext);
        // The helper fills the media view from the ad's image mode, its own view and its image
        // list; the media view then fills the whole image box.
        MediationAdapterUtil.addNativeFeedMainView(mContext, mNativeAd.getImageMode(), mediaView, mNativeAd.getAdView(), mNativeAd.getImageList());
        FrameLayout.LayoutParams maediaViewParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        maediaViewParams.gravity = Gravity.CENTER;
        adbackLayout.addView(mediaView, maediaViewParams);

        //ad 标记
        TextView adText = new TextView(mContext);
        adText.setBackgroundColor(Color.argb(180, 30, 30, 30));
        adText.setTextColor(Color.rgb(180, 180, 180));
        adText.setTextSize(9);
        adText.setText("AD");
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The "AD" label sits in the bottom-left corner of the image box, inset by 5/720 of the
        // container width and 5/1174 of its height.
        adParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        adParams.setMargins(containerSize.width * 5 / 720, 0, 0, containerSize.height * 5 / 1174);
        adbackLayout.addView(adText, adParams);

        //logo
        Drawable logoDraw = ResourcesCompat.getDrawable(mContext.getResources(), CtUrlHelper.getIdByName("drawable", "tt_ad_logo_small"), null);
        Size logoSize = new Size();
        // The logo is 40 pixels wide per 1080 pixels of screen width, with its height scaled by
        // the same factor to keep the drawable's aspect ratio; on a 1080-pixel screen it is 40
        // pixels wide.
        float scaleLogoWidth = 40 * screenWidth / 1080f;
        int lWidth = logoDraw.getIntrinsicWidth();
        int lHeight = logoDraw.getIntrinsicHeight();
        float cLogoS = scaleLogoWidth / lWidth;
        logoSize.width = (int) (lWidth * cLogoS);
        logoSize.height = (int) (lHeight * cLogoS);

        ImageView logoImg = new ImageView(mContext);
        logoImg.setImageDrawable(logoDraw);
        logoImg.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(logoSize.width, logoSize.height);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // marginRight works out to 5. Both logo insets are taken from the screen width, not the
        // container: on a 1080-pixel screen the right inset is 1080*5/720 = 7 and the bottom inset
        // is 1080*5/1174 = 4.
        float marginRight = 720f / 720f * 5;
        float marginBottom = 5;
        logoParams.setMargins(0, 0, (int) (screenWidth * marginRight / 720f), (int) (screenWidth * marginBottom / 1174f));
        adbackLayout.addView(logoImg, logoParams);
        // 描述/文本
        descContainer = new FrameLayout(mContext);
        Size descContainerSize = new Size();
        descContainerSize.width = containerSize.width * 640 / 720;
        descContainerSize.height = containerSize.height * 100 / 1174;
        FrameLayout.LayoutParams descParams = new FrameLayout.LayoutParams(descContainerSize.width, descContainerSize.height);
        descParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // The description box is anchored 170/1174 of the container height above its bottom edge,
        // so it sits just above the action button, which is 35/1174 from the bottom.
        descParams.setMargins(0, 0, 0, containerSize.height * 170 / 1174);
        nativeContainer.addView(descContainer, descParams);

        TextView desc = new TextView(mContext);
        // mNativeAd was checked at the top of the method, so this branch always takes the ad's own
        // description.
        String mDesc = mNativeAd != null ? mNativeAd.getDescription() : "";
        desc.setText(mDesc);
        desc.setTextSize(18);
        desc.setTextColor(Color.rgb(22, 20, 15));
        desc.setEllipsize(TextUtils.TruncateAt.END);
        Size descTextSize = new Size();
        descTextSize.width = containerSize.width * 550 / 720;
        descTextSize.height = containerSize.height * 84 / 1174;
        FrameLayout.LayoutParams descLP = new FrameLayout.LayoutParams(descTextSize.width, descTextSize.height);
        descLP.gravity = Gravity.CENTER;

        descContainer.addView(desc, descLP);

        //按钮
        Drawable actionDra = ResourcesCompat.getDrawable(mContext.getResources(), CtUrlHelper.getIdByName("drawable", "native_new_action_btn"), null);
        Size size3 = new Size();
        size3.width = containerSize.width * 361 / 720;
        size3.height = containerSize.height * 135 / 1174;
        FrameLayout.LayoutParams actionParams = new FrameLayout.LayoutParams(size3.width, size3.height);
        actionParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        actionParams.setMargins(0, 0, 0, containerSize.height * 35 / 1174);
        action = new FrameLayout(mContext);
        // The action frame is left non-clickable, so it does not take taps for itself.
        action.setClickable(false);
        action.setBackground(actionDra);
        nativeContainer.addView(action, actionParams);

        TextView actionText = new TextView(mContext);
        actionText.setSingleLine();
        actionText.setEllipsize(TextUtils.TruncateAt.END);
        String mBtnText = mNativeAd != null ? mNativeAd.getButtonText() : "";
        actionText.setText(mBtnText);
        actionText.setTextSize(24);
        actionText.setTextColor(Color.rgb(255, 255, 255));
        FrameLayout.LayoutParams actionTLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionTLP.gravity = Gravity.CENTER;
        action.addView(actionText, actionTLP);

    }

    @Override
    public void initCloseViewType0() {
        log("initCloseViewType0");
        int animatorSwitch = 0;
        int moreSize = 0;
        int closeLocation = 0;

        // Each tunable below is read from online config under a key chosen by
        // admobChildConfig.homeinters: the plain key for 0 and the "_home" key for 1. With no
        // child config, or any other value, the local default stays in force.
        if (admobChildConfig != null && admobChildConfig.homeinters == 0) {
            moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_six"), 0);
        } else if (admobChildConfig != null && admobChildConfig.homeinters == 1) {
            moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_six_home"), 0);
        }
        log(" initView  moreSize : " + moreSize);

        Drawable closeDra = ResourcesCompat.getDrawable(mContext.getResources(), CtUrlHelper.getIdByName("drawable", "native_new_close_btn"), null);

        Size size4 = new Size();
        // moreSize adds 10 design units per step to a 40-unit button. For example, moreSize 2 on a
        // 1080 by 1761 container gives 1080*60/720 = 90 by 1761*60/1174 = 90 pixels.
        size4.width = containerSize.width * (40 + moreSize * 10) / 720;
        size4.height = containerSize.height * (40 + moreSize * 10) / 1174;
        FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(size4.width, size4.height);

        if (admobChildConfig != null && admobChildConfig.homeinters == 0) {
            // A missing key maps to 1 (top-right), but when neither config branch runs
            // closeLocation stays 0, which takes the random branch below.
            closeLocation = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_six"), 1);
        } else if (admobChildConfig != null && admobChildConfig.homeinters == 1) {
            closeLocation = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_six_home"), 1);
        }
        log(" initView  location : " + closeLocation);
        // Location 1 always puts the button at the top right, 184/1174 of the height down and
        // 72/720 of the width in. Any other value picks a side at random on each call: 0 places it
        // at the same inset from the left, 1 at the top right.
        if (closeLocation == 1) {
            closeButtonParams.gravity = Gravity.RIGHT;
            closeButtonParams.setMargins(0, containerSize.height * 184 / 1174, containerSize.width * 72 / 720, 0);
        } else {
            int d = new Random().nextInt(2);
            log(" initView  d : " + d);
            if (d == 0) {
                closeButtonParams.setMargins(containerSize.width * 72 / 720, containerSize.height * 184 / 1174, 0, 0);
            } else {
                closeButtonParams.gravity = Gravity.RIGHT;
                closeButtonParams.setMargins(0, containerSize.height * 184 / 1174, containerSize.width * 72 / 720, 0);
            }
        }

        // Assigning the field replaces any close button made earlier; the delayed runnable below
        // reads this field when it fires.
        closeImg = new ImageView(mContext);
        closeImg.setImageDrawable(closeDra);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

        nativeContainer.addView(closeImg, closeButtonParams);
        // The button starts hidden and is revealed either at once or after the configured delay.
        closeImg.setVisibility(View.GONE);
        int showTime = 0;
        if (admobChildConfig != null && admobChildConfig.homeinters == 0) {
            showTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_six"), 0);
        } else if (admobChildConfig != null && admobChildConfig.homeinters == 1) {
            showTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_six_home"), 0);
        }
        // showTime is in seconds: 0 shows the button immediately, and 3 posts the reveal on
        // mHander 3000 ms later.
        if (showTime == 0) {
            closeImg.setVisibility(View.VISIBLE);
        } else {
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeImg.setVisibility(View.VISIBLE);
                }
            }, showTime * 1000L);
        }

        if (admobChildConfig != null && admobChildConfig.homeinters == 0) {
            animatorSwitch = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_six"), 0);
        } else if (admobChildConfig != null && admobChildConfig.homeinters == 1) {
            animatorSwitch = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_six_home"), 0);
        }
        // Any non-zero switch makes the action button pulse. Each axis scales 1.0 to 0.5 and back
        // over 2000 ms, repeating 200 times in reverse mode. Both animators share one duration, so
        // they stay in step.
        if (animatorSwitch != 0) {
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(action, "scaleY", 1.0f, 0.5f, 1.0f);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(action, "scaleX", 1.0f, 0.5f, 1.0f);
            scaleY.setDuration(2000);
            scaleY.setRepeatCount(200);
            scaleY.setRepeatMode(ObjectAnimator.REVERSE);
            scaleY.start();


            scaleX.setDuration(2000);
            scaleX.setRepeatCount(200);
            scaleX.setRepeatMode(ObjectAnimator.REVERSE);
            scaleX.start();

        }

    }

    /**
     * Places the button first, then lets setCloseBtnAction handle its behaviour; that call needs
     * closeImg to be created beforehand.
     */
    @Override
    public void initCloseViewType1() {
        log("initCloseViewType1");
        initCloseBtnLocation();
        setCloseBtnAction();
    }

    /**
     * Uses a fixed 40-unit button with no config-driven size and no click listener of its own.
     * Because FrameLayout children default to the top-left corner, the even cases are top-left and
     * the odd cases set RIGHT.
     */
    @Override
    public void initCloseBtnLocation() {
        Drawable closeDra = ResourcesCompat.getDrawable(mContext.getResources(), CtUrlHelper.getIdByName("drawable", "native_new_close_btn"), null);
        Size size4 = new Size();
        size4.width = containerSize.width * 40 / 720;
        size4.height = containerSize.height * 40 / 1174;
        FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(size4.width, size4.height);
        closeImg = new ImageView(mContext);
        closeImg.setImageDrawable(closeDra);

        // Only values 0 to 5 attach the button, to the title, description or action frame. Any
        // other value leaves closeImg created but never added to a view.
        switch (interCloseBtnLocation) {
            case 0: { // 标题的左上角
                titleContainer.addView(closeImg, closeButtonParams);
            }
            break;
            case 1: { //标题的右边
                closeButtonParams.gravity = Gravity.RIGHT;
                titleContainer.addView(closeImg, closeButtonParams);
            }
            break;
            case 2: { //文本 的左上角
                descContainer.addView(closeImg, closeButtonParams);
            }
            break;
            case 3: { //文本 的右边
                closeButtonParams.gravity = Gravity.RIGHT;
                descContainer.addView(closeImg, closeButtonParams);
            }
            break;
            case 4: { //按钮 的左上角
                action.addView(closeImg, closeButtonParams);
            }
            break;
            case 5: { //按钮 的右边
                closeButtonParams.gravity = Gravity.RIGHT;
                action.addView(closeImg, closeButtonParams);
            }
            break;
        }
    }

    @Override
    public void log(String msg) {
        DAULogger.LogDByDebug(TAG + msg);
    }
}
