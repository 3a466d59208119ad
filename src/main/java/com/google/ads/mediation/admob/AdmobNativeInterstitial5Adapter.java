/*
 * Builds a full-screen interstitial overlay from a loaded native ad, on top of the adapter logic
 * inherited from the base class. The interstitial view method lays out a dimmed root, a centred
 * native ad view sized from a background drawable, and title, media, body and call-to-action areas
 * placed as fractions of a 720 by 1174 reference frame. It stores the scaled container size and
 * child containers in inherited fields. The two close-view methods read those fields, so the
 * interstitial view must be built first. Close button size, position, reveal delay and button
 * pulsing come from online config keys, chosen by the home or non-home flag.
 */
package com.google.ads.mediation.admob;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jh.utils.DAULogger;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.TypeUtil;

import java.util.Random;

/**
 * Adds the fifth layout variant to the shared native-interstitial base adapter; request, show and
 * close flow stay in the base class and only the view tree and close-button setup are overridden
 * here.
 */
public class AdmobNativeInterstitial5Adapter extends CustomEventAdmobNativeInterstitialBaseAdapter {

    /**
     * Prefix prepended to every message passed to log, so this variant's lines can be filtered
     * apart from other adapters.
     */
    private static final String TAG = "AdmobPlus NativeInter5 ";

    /**
     * Only logs the incoming request, then passes every argument unchanged to the base
     * implementation, which does the actual loading.
     */
    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String s, MediationAdRequest mediationAdRequest, Bundle bundle) {
        log("Admob调用了requestInterstitialAd，开始发起广告请求");
        super.requestInterstitialAd(context, customEventInterstitialListener, s, mediationAdRequest, bundle);
    }

    /**
     * Logs and defers to the base class; any view building that showing depends on happens through
     * the overridden init methods.
     */
    @Override
    public void showInterstitial() {
        log("showInterstitial");
        super.showInterstitial();
    }

    /**
     * Builds the view tree for the loaded native ad and registers its asset views; it must run
     * before either close-view method, because both read containerSize, nativeContainer and the
     * child containers assigned here.
     */
    @Override
    public void initIntersView() {
        log(" initIntersView ");
        // Stops before any field is assigned when there is no ad, no context or the activity is
        // finishing. The cast assumes mContext is an Activity.
        if (mNativeAd == null || mContext == null || ((Activity) mContext).isFinishing()) {
            return;
        }
        // A new root is created on each call, so a second call replaces the previous tree rather
        // than adding to it.
        intersRootView = new RelativeLayout(mContext);
        intersRootView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        // Returning true consumes every touch on the dimmed backdrop, so taps outside the ad card
        // do not reach views underneath.
        intersRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                log("intersRootView onTouch event " + motionEvent);
                return true;
            }
        });


        float screenWidth = BaseActivityHelper.getScreenWidth(mContext);
        Resources res = mContext.getResources();
        int id_native_container = CtUrlHelper.getIdByName("drawable", "native_new5_container");

        Drawable drawableContainer = ResourcesCompat.getDrawable(res, id_native_container, null);
        // The scale factor maps the container drawable's intrinsic width onto the screen width,
        // since multiplying and dividing by 720 cancels. For example, a 1080 px screen and a 720
        // px drawable give a rate of 1.5.
        float rate = screenWidth * 720 / 720 / drawableContainer.getIntrinsicWidth();
        // The drawable's aspect ratio is kept: with rate 1.5 and a 720 by 1174 drawable the
        // container becomes 1080 by 1761. Later sizes scale from this field.
        containerSize = new Size();
        containerSize.width = (int) (drawableContainer.getIntrinsicWidth() * (rate));
        containerSize.height = (int) (drawableContainer.getIntrinsicHeight() * (rate));
        // Centred in the root, so any spare vertical space is split above and below the card.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(containerSize.width, containerSize.height);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The ad view is both the card background and the parent of every asset view registered at
        // the end of this method.
        nativeContainer = new NativeAdView(mContext);
        nativeContainer.setBackground(drawableContainer);
        intersRootView.addView(nativeContainer, relativeLayoutParams);
        //标题
        titleContainer = new FrameLayout(mContext);
        Size titleContainerSize = new Size();
        // Child sizes use integer arithmetic in the 720 by 1174 reference frame. With a 1080 by
        // 1761 container, the title box is 427*1080/720 = 640 wide and 147*1761/1174 = 220 high,
        // truncated.
        titleContainerSize.width = 427 * containerSize.width / 720;
        titleContainerSize.height = 147 * containerSize.height / 1174;
        FrameLayout.LayoutParams titleFrameLayoutParams = new FrameLayout.LayoutParams(titleContainerSize.width, titleContainerSize.height);
        titleFrameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The top margin positions the title box vertically within the card, scaled by the same
        // height ratio.
        titleFrameLayoutParams.setMargins(0, 285 * containerSize.height / 1174, 0, 0);
        nativeContainer.addView(titleContainer, titleFrameLayoutParams);

        // Fallback text shown only when the ad supplies no headline.
        String title = "游戏使人快乐";
        log("getHeadline " + mNativeAd.getHeadline());
        if (mNativeAd.getHeadline() != null) {
            title = mNativeAd.getHeadline();
            // Headlines of six characters or fewer are kept whole, while longer ones are cut to
            // their first five. The single-line ellipsis below handles any remaining overflow.
            if (title.length() > 6) {
                title = title.substring(0, 5);
            }
        }
        TextView textViewTitle = new TextView(mContext);
        textViewTitle.setSingleLine();
        textViewTitle.setEllipsize(TextUtils.TruncateAt.END);
        textViewTitle.setText(title);
        textViewTitle.setTextSize(30);
        textViewTitle.setTextColor(Color.rgb(255, 255, 255));
        textViewTitle.setGravity(Gravity.CENTER);
        Size textViewTitleSize = new Size();
        textViewTitleSize.width = 272 * containerSize.width / 720;
        textViewTitleSize.height = 87 * containerSize.height / 1174;
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(textViewTitleSize.width, textViewTitleSize.height);
        layoutParams1.gravity = Gravity.CENTER;
        titleContainer.addView(textViewTitle, layoutParams1);

        //广告图片
        Size mediaViewSize = new Size();
        // The media area is 615/720 of the card width and 439/1174 of its height, starting 455
        // reference units from the top.
        mediaViewSize.width = 615 * containerSize.width / 720;
        mediaViewSize.height = 439 * containerSize.height / 1174;
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(mediaViewSize.width, mediaViewSize.height);
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams2.setMargins(0, 455 * containerSize.height / 1174, 0, 0);
        // The media view fills this frame, and the small "AD" label sits in its bottom-left corner
        // on top of the media.
        adbackLayout = new FrameLayout(mContext);
        nativeContainer.addView(adbackLayout, layoutParams2);

        MediaView mediaView = new MediaView(mContext);
        FrameLayout.LayoutParams mediaViewLayoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mediaViewLayoutParams2.gravity = Gravity.CENTER;
        adbackLayout.addView(mediaView, mediaViewLayoutParams2);
        TextView textViewAD = new TextView(mContext);
        textViewAD.setBackgroundColor(Color.argb(180, 30, 30, 30));
        textViewAD.setTextColor(Color.rgb(180, 180, 180));
        textViewAD.setTextSize(9);
        textViewAD.setText("AD");
        FrameLayout.LayoutParams adlayoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adlayoutParams2.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // The label's left and bottom insets are 5 reference units, scaled separately by width and
        // height.
        adlayoutParams2.setMargins(5 * containerSize.width / 720, 0, 0, 5 * containerSize.height / 1174);
        adbackLayout.addView(textViewAD, adlayoutParams2);

        //文字描述
        descContainer = new FrameLayout(mContext);
        Size descContainerSize = new Size();
        descContainerSize.width = 640 * containerSize.width / 720;
        descContainerSize.height = 100 * containerSize.height / 1174;
        FrameLayout.LayoutParams descContainerLayoutParams = new FrameLayout.LayoutParams(descContainerSize.width, descContainerSize.height);
        descContainerLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The body box is anchored to the bottom edge, 170 reference units up, so it stays above
        // the action button.
        descContainerLayoutParams.setMargins(0, 0, 0, 170 * containerSize.height / 1174);
        nativeContainer.addView(descContainer, descContainerLayoutParams);

        TextView descTextView = new TextView(mContext);
        // This check repeats the early-return guard, so the body text always comes from the ad
        // here.
        descTextView.setText(mNativeAd != null ? mNativeAd.getBody() : "");
        descTextView.setTextSize(18);
        descTextView.setTextColor(Color.rgb(22, 20, 15));
        descTextView.setEllipsize(TextUtils.TruncateAt.END);
        Size descTextViewSize = new Size();
        descTextViewSize.width = 550 * containerSize.width / 720;
        descTextViewSize.height = 84 * containerSize.height / 1174;
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(descTextViewSize.width, descTextViewSize.height);
        layoutParams3.gravity = Gravity.CENTER;
        descContainer.addView(descTextView, layoutParams3);


        int actionButtonResId = CtUrlHelper.getIdByName("drawable", "native_new_action_btn");
        Drawable actionButtonDrawable = ResourcesCompat.getDrawable(res, actionButtonResId, null);
        Size actionSize = new Size();
        actionSize.width = 361 * containerSize.width / 720;
        actionSize.height = 135 * containerSize.height / 1174;
        FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(actionSize.width, actionSize.height);
        layoutParams4.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The action button sits 35 reference units above the card's bottom edge, 361 by 135 units
        // in size.
        layoutParams4.setMargins(0, 0, 0, 35 * containerSize.height / 1174);
        action = new FrameLayout(mContext);
        // The frame itself is marked non-clickable. Clicks are left to the native ad view once the
        // frame is registered as the call-to-action view below.
        action.setClickable(false);
        action.setBackground(actionButtonDrawable);
        nativeContainer.addView(action, layoutParams4);

        TextView textViewAction = new TextView(mContext);
        textViewAction.setSingleLine();
        textViewAction.setEllipsize(TextUtils.TruncateAt.END);
        String actionText = "";
        if (mNativeAd != null) {
            actionText = mNativeAd.getCallToAction();
        }
        textViewAction.setText(actionText);
        textViewAction.setTextSize(24);
        textViewAction.setTextColor(Color.rgb(255, 255, 255));

        FrameLayout.LayoutParams layoutParamsActionText = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsActionText.gravity = Gravity.CENTER;
        action.addView(textViewAction, layoutParamsActionText);

        // Asset views are registered before setNativeAd, so the ad view knows every asset when the
        // ad is attached. Headline and body are registered as their container frames, not the text
        // views.
        nativeContainer.setCallToActionView(action);
        nativeContainer.setMediaView(mediaView);
        nativeContainer.setHeadlineView(titleContainer);
        nativeContainer.setBodyView(descContainer);
        nativeContainer.setNativeAd(mNativeAd);

    }

    /**
     * Adds the close button inside the ad card. Its size, side, reveal delay and action-button
     * pulsing are each chosen from a separate config key for the home (1) or non-home (0) screen
     * flag.
     */
    @Override
    public void initCloseViewType0() {
        log("initCloseViewType0");
        Resources res = mContext.getResources();
        // When admobChildConfig is null or the flag is neither 0 nor 1, moreSize stays 0, so the
        // button uses the base 40-unit size.
        int moreSize = 0;
        if (admobChildConfig != null && admobChildConfig.homeinters == 0) { //0表示其他界面；1表示主页面
            moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_five"), 0);
        } else if (admobChildConfig != null && admobChildConfig.homeinters == 1) {
            moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_five_home"), 0);
        }
        log(" initView  moreSize : " + moreSize);
        int closeImageId = CtUrlHelper.getIdByName("drawable", "native_new_close_btn");
        Drawable closeDrawable = ResourcesCompat.getDrawable(res, closeImageId, null);
        Size closeBtnSize = new Size();
        // Each unit of moreSize adds 10 reference units per side. With moreSize 2 and a 1080 by
        // 1761 card, the button is 60*1080/720 = 90 by 60*1761/1174 = 90 px.
        closeBtnSize.width = containerSize.width * (40 + moreSize * 10) / 720;
        closeBtnSize.height = containerSize.height * (40 + moreSize * 10) / 1174;
        FrameLayout.LayoutParams layoutParamsClose = new FrameLayout.LayoutParams(closeBtnSize.width, closeBtnSize.height);
        // The default here is 0, not the config default of 1. With no config or an unknown flag,
        // the random branch below is taken.
        int location = 0;
        if (admobChildConfig != null && admobChildConfig.homeinters == 0) { //0表示其他界面；1表示主页面
            location = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_five"), 1);
        } else if (admobChildConfig != null && admobChildConfig.homeinters == 1) {
            location = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_five_home"), 1);
        }

        log(" initView  location : " + location);
        // Location 1 pins the button to the top right, 184 units down and 72 units in from the
        // right edge.
        if (location == 1) {
            layoutParamsClose.gravity = Gravity.RIGHT;
            layoutParamsClose.setMargins(0, 184 * containerSize.height / 1174, 72 * containerSize.width / 720, 0);
        } else {
            // Any other location value picks a side at random for each call: 0 puts it top left
            // with a left inset, and 1 matches the top-right placement.
            Random r = new Random();
            int d = r.nextInt(2);
            log(" initView  d : " + d);
            if (d == 0) {
                layoutParamsClose.setMargins(72 * containerSize.width / 720, 184 * containerSize.height / 1174, 0, 0);
            } else {
                layoutParamsClose.gravity = Gravity.RIGHT;
                layoutParamsClose.setMargins(0, 184 * containerSize.height / 1174, 72 * containerSize.width / 720, 0);
            }
        }

        closeImg = new ImageView(mContext);
        closeImg.setImageDrawable(closeDrawable);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        nativeContainer.addView(closeImg, layoutParamsClose);

        // Hidden right after being added; the delay logic below decides when it appears.
        closeImg.setVisibility(View.GONE);

        int delayTime = 0;
        if (admobChildConfig != null && admobChildConfig.homeinters == 0) { //0表示其他界面；1表示主页面
            delayTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_five"), 0);
        } else if (admobChildConfig != null && admobChildConfig.homeinters == 1) {
            delayTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_five_home"), 0);
        }
        // A delay of 0, including the no-config case, shows the button at once. Otherwise the
        // config value is taken as seconds and converted to milliseconds.
        if (delayTime == 0) {
            closeImg.setVisibility(View.VISIBLE);
        } else {
            // The posted runnable keeps its reference to closeImg and sets it visible even if the
            // view tree has been replaced in the meantime.
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeImg.setVisibility(View.VISIBLE);
                }
            }, delayTime * 1000L);
        }


        // Pulsing is on for any non-zero config value, and off when config is missing or the key
        // defaults to 0.
        boolean isAnimator = false;
        if (admobChildConfig != null && admobChildConfig.homeinters == 0) { //0表示其他界面；1表示主页面
            isAnimator = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_five"), 0) != 0;
        } else if (admobChildConfig != null && admobChildConfig.homeinters == 1) {
            isAnimator = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_five_home"), 0) != 0;
        }
        if (isAnimator) {
            // Both axes animate from 1 to 0.5 and back to 1, with equal timing, so the button
            // shrinks and grows uniformly about its centre.
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(action, "scaleY", 1, 0.5f, 1);
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(action, "scaleX", 1,  0.5f, 1);

            animatorY.setDuration(2000);
            // A repeat count of 200 with reverse mode gives 201 passes of 2 seconds each, so the
            // pulse is finite rather than infinite.
            animatorY.setRepeatCount(200);
            animatorY.setRepeatMode(ObjectAnimator.REVERSE);
            animatorY.start();


            animatorX.setDuration(2000);
            animatorX.setRepeatCount(200);
            animatorX.setRepeatMode(ObjectAnimator.REVERSE);
            animatorX.start();


        }

    }

    /**
     * Places the close button first, then attaches its action, so setCloseBtnAction runs against
     * the closeImg just created.
     */
    @Override
    public void initCloseViewType1() {
        log("initCloseViewType1");
        initCloseBtnLocation();
        setCloseBtnAction();
    }

    /**
     * Uses a fixed 40-unit button with no config-driven enlargement, placed into one of three
     * existing containers; it relies on initIntersView having set containerSize and those
     * containers.
     */
    @Override
    public void initCloseBtnLocation() {
        Resources res = mContext.getResources();
        int closeImageId = CtUrlHelper.getIdByName("drawable", "native_new_close_btn");
        Drawable closeDrawable = ResourcesCompat.getDrawable(res, closeImageId, null);
        Size closeBtnSize = new Size();
        // The same reference-frame scaling as the layout: 40*1080/720 = 60 px wide on a 1080 px
        // card.
        closeBtnSize.width = 40 * containerSize.width / 720;
        closeBtnSize.height = 40 * containerSize.height / 1174;
        FrameLayout.LayoutParams layoutParamsClose = new FrameLayout.LayoutParams(closeBtnSize.width, closeBtnSize.height);
        closeImg = new ImageView(mContext);
        closeImg.setImageDrawable(closeDrawable);

        // Even values place the button at the container's default top-left position and odd values
        // pin it right. Values 0–1 use the title box, 2–3 the body box and 4–5 the action button.
        // Any other value leaves closeImg created but never added to the view tree.
        switch (interCloseBtnLocation) {
            case 0:
                titleContainer.addView(closeImg, layoutParamsClose);
                break;
            case 1:
                layoutParamsClose.gravity = Gravity.RIGHT;
                titleContainer.addView(closeImg, layoutParamsClose);
                break;
            case 2:
                descContainer.addView(closeImg, layoutParamsClose);
                break;
            case 3:
                layoutParamsClose.gravity = Gravity.RIGHT;
                descContainer.addView(closeImg, layoutParamsClose);
                break;
            case 4:
                action.addView(closeImg, layoutParamsClose);
                break;
            case 5:
                layoutParamsClose.gravity = Gravity.RIGHT;
                action.addView(closeImg, layoutParamsClose);
                break;
        }

    }

    /**
     * Sends messages through the debug-only logger with this variant's tag prepended.
     */
    @Override
    public void log(String msg) {
        DAULogger.LogDByDebug(TAG + msg);
    }
}
