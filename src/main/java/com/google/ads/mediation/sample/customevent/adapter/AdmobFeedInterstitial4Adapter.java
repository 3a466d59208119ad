/*
 * Builds a portrait interstitial overlay for a loaded native ad. Title, media, "AD" label, logo,
 * description and action button are laid out on a container drawable, each sized and placed as a
 * fraction of a 720x1174 design grid. The request and show overrides only log and then hand off to
 * the base adapter. initIntersView must run before either close-button method, because those read
 * containerSize and attach to containers it creates. Type0 sizes, places, delays and may animate
 * from online config values chosen by homeinters, while Type1 puts a fixed-size button in one of
 * six slots.
 */
package com.google.ads.mediation.sample.customevent.adapter;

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
 * Supplies the layout and close-button variants for the base native-interstitial adapter; the ad,
 * context, view and size fields used here all come from that base class.
 */
public class AdmobFeedInterstitial4Adapter extends CustomEventPangleNativeInterstitialBaseAdapter {

    /**
     * Prefix added to every message sent through log.
     */
    private final static  String TAG = "Pangle" + " NativeInter4 ";

    /**
     * Only logs, then delegates; all request handling stays in the base adapter.
     */
    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        log("Admob调用了requestInterstitialAd，开始发起广告请求");
        super.requestInterstitialAd(context, listener, serverParameter, mediationAdRequest, customEventExtras);
    }


    /**
     * Only logs, then delegates to the base adapter's show logic.
     */
    @Override
    public void showInterstitial() {
        log("showInterstitial");
        super.showInterstitial();
    }

    /**
     * Builds the whole view tree and stores its pieces in inherited fields. If the ad or context
     * is null, or the activity is finishing, nothing is built and those fields keep their earlier
     * values.
     */
    @Override
    public void initIntersView() {
        log(" initIntersView ");
        // The cast requires mContext to be an Activity.
        if(mNativeAd != null && mContext != null && !((Activity) mContext).isFinishing()){
            intersRootView = new RelativeLayout(mContext);
            intersRootView.setBackgroundColor(Color.argb(180,30,30,30));
            // Returning true consumes every touch on the dimmed backdrop, so taps outside the card
            // never reach views beneath the overlay.
            intersRootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    log("intersRootView onTouch event " + event);
                    return true;
                }
            });

            float screenWidth = BaseActivityHelper.getScreenWidth(mContext);
            float designWidth = 720;
            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), CtUrlHelper.getIdByName("drawable","native_new4_container"),null);
            // Because designWidth is 720, this reduces to screenWidth / intrinsic width, so the
            // container always spans the full screen width and keeps the drawable's aspect ratio.
            // For example, a 1080 px screen and a 540x880 drawable give a scale of 2.0 and a
            // 1080x1760 container. The drawable must have a positive intrinsic width.
            float scale = designWidth * screenWidth / 720f / drawable.getIntrinsicWidth();
            // Every child below is sized as containerSize times a fraction of 720 (width) or 1174
            // (height), using integer division that truncates. With the 1080x1760 container, the
            // title box is 1080*481/720 = 721 wide, 1760*130/1174 = 194 high, and sits 457 px from
            // the top.
            containerSize = new Size();//竖屏
            containerSize.width = (int)(drawable.getIntrinsicWidth() * scale);
            containerSize.height = (int)(drawable.getIntrinsicHeight() * scale);

            RelativeLayout.LayoutParams containerParam = new RelativeLayout.LayoutParams(containerSize.width, containerSize.height);
            containerParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            nativeContainer = new FrameLayout(mContext);
            nativeContainer.setBackground(drawable);
            intersRootView.addView(nativeContainer,containerParam);

            titleContainer = new FrameLayout(mContext);
            Size rectTitleContainer = new Size();
            rectTitleContainer.width = containerSize.width * 481 / 720;
            rectTitleContainer.height = containerSize.height * 130 / 1174;
            FrameLayout.LayoutParams titleContainerParam = new FrameLayout.LayoutParams(rectTitleContainer.width, rectTitleContainer.height);
            titleContainerParam.gravity = Gravity.CENTER_HORIZONTAL;
            titleContainerParam.setMargins(0,containerSize.height * 305 / 1174,0,0);
            nativeContainer.addView(titleContainer,titleContainerParam);

            log("getHeadline " + mNativeAd.getTitle());

            // The fixed fallback text is used only when the ad has no title. A title longer than
            // six characters is cut to its first five; a title of exactly six characters is kept
            // whole.
            String text = "游戏使人快乐";
            if(mNativeAd.getTitle() != null){
                text = mNativeAd.getTitle();
                if(text.length() > 6){
                    text = text.substring(0,5);
                }
            }

            TextView title = new TextView(mContext);
            // Single-line mode with an end ellipsis also shortens, on screen, any title that still
            // overflows its 427/720-wide box.
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setText(text);
            title.setTextSize(30);
            title.setTextColor(Color.rgb(255,255,255));
            title.setGravity(Gravity.CENTER);
            Size rectTitle = new Size();
            rectTitle.width = containerSize.width * 427 / 720;
            rectTitle.height = containerSize.height * 75 / 1174;
            FrameLayout.LayoutParams titleParam = new FrameLayout.LayoutParams(rectTitle.width, rectTitle.height);
            titleParam.gravity = Gravity.CENTER;
            titleContainer.addView(title,titleParam);

            Size adbackSize = new Size();
            // Media area, centred horizontally below the title. On the 1080x1760 container it is
            // 922x658 and starts 682 px from the top.
            adbackSize.width = containerSize.width * 615 / 720;
            adbackSize.height = containerSize.height * 439 / 1174;
            FrameLayout.LayoutParams adbackLayoutParam = new FrameLayout.LayoutParams(adbackSize.width, adbackSize.height);
            adbackLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
            adbackLayoutParam.setMargins(0,containerSize.height * 455 / 1174,0,0);
            adbackLayout = new FrameLayout(mContext);
            nativeContainer.addView(adbackLayout,adbackLayoutParam);

            //main
            MediaView adView = new MediaView(mContext);
            // The utility fills the MediaView from the ad's image mode, ad view and image list.
            // The MediaView then stretches to fill adbackLayout.
            MediationAdapterUtil.addNativeFeedMainView(mContext,mNativeAd.getImageMode(),adView,mNativeAd.getAdView(),mNativeAd.getImageList());
            FrameLayout.LayoutParams adViewParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
            adViewParam.gravity = Gravity.CENTER;
            adbackLayout.addView(adView,adViewParam);


            // Small "AD" tag pinned to the media area's bottom-left corner, inset 5 design units
            // on each side.
            TextView adText = new TextView(mContext);
            adText.setBackgroundColor(Color.argb(180,30,30,30));
            adText.setTextColor(Color.rgb(180,180,180));
            adText.setTextSize(9);
            adText.setText("AD");

            FrameLayout.LayoutParams adTextParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            adTextParam.gravity = Gravity.LEFT | Gravity.BOTTOM;
            adTextParam.setMargins(containerSize.width * 5/720,0,0,containerSize.height * 5 /1174);
            adbackLayout.addView(adText,adTextParam);

            Drawable logoDrawBg = ResourcesCompat.getDrawable(mContext.getResources(), CtUrlHelper.getIdByName("drawable","tt_ad_logo_small"),null);
            Size logoImgSize = new Size();
            // The logo's width works out to screenWidth*40/1080 px no matter what its intrinsic
            // size is, and its height keeps the drawable's aspect ratio. A 1080 px screen gives a
            // 40 px-wide logo. The drawable must have a positive intrinsic width.
            float logoScale = screenWidth * 40f / 1080f / logoDrawBg.getIntrinsicWidth();
            logoImgSize.width = (int)(logoDrawBg.getIntrinsicWidth() * logoScale);
            logoImgSize.height = (int)(logoDrawBg.getIntrinsicHeight() * logoScale);

            ImageView logosmallImg = new ImageView(mContext);
            logosmallImg.setImageDrawable(logoDrawBg);
            logosmallImg.setScaleType(ImageView.ScaleType.FIT_XY);
            FrameLayout.LayoutParams logosmalllImgParam = new FrameLayout.LayoutParams(logoImgSize.width, logoImgSize.height);
            logosmalllImgParam.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            logosmalllImgParam.setMargins(0,0,(int)(5 * screenWidth / 720f),(int)(5 * screenWidth / 1174f));
            adbackLayout.addView(logosmallImg, logosmalllImgParam);

            // Description strip, 640x100 design units, anchored to the bottom of the card 165
            // units up.
            descContainer = new FrameLayout(mContext);//new Size(640,100)--wh
            Size descSize = new Size();
            descSize.width = containerSize.width * 640 / 720;
            descSize.height = containerSize.height * 100 / 1174;
            FrameLayout.LayoutParams descContainerParam = new FrameLayout.LayoutParams(descSize.width, descSize.height);
            descContainerParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            descContainerParam.setMargins(0,0,0,containerSize.height * 165 / 1174);
            nativeContainer.addView(descContainer,descContainerParam);

            TextView desc = new TextView(mContext);
            // The text box is not single-line, so the end ellipsis only takes effect where the
            // text overflows the 550x84-unit box.
            desc.setText(mNativeAd != null ? mNativeAd.getDescription() : "");
            desc.setTextSize(18);
            desc.setTextColor(Color.rgb(22,20,15));
            desc.setEllipsize(TextUtils.TruncateAt.END);
            Size descTextSize = new Size();
            descTextSize.width = containerSize.width * 550 / 720;
            descTextSize.height = containerSize.height * 84 / 1174;
            FrameLayout.LayoutParams descParam = new FrameLayout.LayoutParams(descTextSize.width, descTextSize.height);
            descParam.gravity = Gravity.CENTER;
            descContainer.addView(desc,descParam);

            Drawable actionBtnBg = ResourcesCompat.getDrawable(mContext.getResources(), CtUrlHelper.getIdByName("drawable","native_new_action_btn"),null);
            Size actionSize = new Size();
            // Action button of 361x135 design units, 15 units above the card's bottom. On the
            // 1080x1760 container that is 541x202.
            actionSize.width = containerSize.width * 361 / 720;
            actionSize.height = containerSize.height * 135 / 1174;
            FrameLayout.LayoutParams actionLayoutParam = new FrameLayout.LayoutParams(actionSize.width, actionSize.height);
            actionLayoutParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            actionLayoutParam.setMargins(0,0,0,containerSize.height * 15 / 1174);
            action = new FrameLayout(mContext);
            // A non-clickable frame does not consume taps itself, so touches on the button pass up
            // to its parent.
            action.setClickable(false);
            action.setBackground(actionBtnBg);
            nativeContainer.addView(action,actionLayoutParam);

            TextView actionBtnText = new TextView(mContext);
            actionBtnText.setSingleLine();
            actionBtnText.setEllipsize(TextUtils.TruncateAt.END);
            actionBtnText.setText(mNativeAd != null ? mNativeAd.getButtonText() : "");
            actionBtnText.setTextSize(24);
            actionBtnText.setTextColor(Color.rgb(255,255,255));
            FrameLayout.LayoutParams actionBtnTextParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            actionBtnTextParam.gravity = Gravity.CENTER;
            action.addView(actionBtnText,actionBtnTextParam);
        }
    }

    @Override
    public void initCloseViewType0() {
        log("initCloseViewType0");
        int moreSize = 0;
        // The second argument to ObjectToIntDef is the default passed for that key; the no-config
        // branch sets 0 directly.
        if(admobChildConfig != null && admobChildConfig.homeinters == 0){
            moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_four"), 0);
        } else if(admobChildConfig != null && admobChildConfig.homeinters == 1){
            moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_four_home"), 0);
        } else {
            moreSize = 0;
        }

        log(" initView  moreSize : " + moreSize);

        Resources res = mContext.getResources();

        Drawable closeImgBg = res.getDrawable(CtUrlHelper.getIdByName("drawable", "native_new_close_btn"));
        Size closeImgSize = new Size();
        // Each unit of moreSize adds 10 design units to both sides. For example, moreSize 2 on a
        // 1080x1760 container gives 1080*60/720 = 90 wide and 1760*60/1174 = 89 high.
        closeImgSize.width =  containerSize.width * (40 + moreSize * 10) / 720;
        closeImgSize.height = containerSize.height * (40 + moreSize * 10) / 1174;
        FrameLayout.LayoutParams closeImgBgParam = new FrameLayout.LayoutParams(closeImgSize.width, closeImgSize.height);
        int location = 0;
        // Location defaults to 1 (fixed right corner) when a config is present, but is 0 with no
        // config. Any value other than 1 takes the random branch below.
        if(admobChildConfig != null && admobChildConfig.homeinters == 0){
            location = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_four"), 1);
        } else if(admobChildConfig != null && admobChildConfig.homeinters == 1){
            location = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_four_home"), 1);
        } else {
            location = 0;
        }
        log(" initView  location : " + location);
        if(location == 1){
            closeImgBgParam.gravity = Gravity.RIGHT;
            closeImgBgParam.setMargins(0,containerSize.height * 184 / 1174,containerSize.width * 72 / 720,0);
        } else{
            // pick the left or right corner at random
            Random random = new Random();
            int d = random.nextInt(2);
            log(" initView  d : " + d);
            // With no gravity set the button sits top-left, so the left margin mirrors the
            // right-side case: 72 units in and 184 units down.
            if(d == 0){
                closeImgBgParam.setMargins(containerSize.width * 72 / 720,containerSize.height * 184 / 1174,0,0);
            } else{
                closeImgBgParam.gravity = Gravity.RIGHT;
                closeImgBgParam.setMargins(0,containerSize.height * 184 / 1174,containerSize.width * 72 / 720,0);
            }
        }

        closeImg = new ImageView(mContext);
        closeImg.setImageDrawable(closeImgBg);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });
        nativeContainer.addView(closeImg, closeImgBgParam);
        // Starts hidden so it can appear only after the configured delay.
        closeImg.setVisibility(View.GONE);

        //关闭按钮延迟出现
        int delay = 0;
        if(admobChildConfig != null && admobChildConfig.homeinters == 0){
            delay = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_four"), 0);
        } else if(admobChildConfig != null && admobChildConfig.homeinters == 1){
            delay = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_four_home"), 0);
        } else {
            delay = 0;
        }

        // The delay is in seconds; a value of 3 posts the reveal after 3000 ms. A delay of 0 shows
        // the button at once.
        if(delay == 0){
            closeImg.setVisibility(View.VISIBLE);
        } else {
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeImg.setVisibility(View.VISIBLE);
                }
            },delay * 1000);
        }

        int animatorSwitch = 0;
        if(admobChildConfig != null && admobChildConfig.homeinters == 0){
            animatorSwitch = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_four"), 0);
        } else if(admobChildConfig != null && admobChildConfig.homeinters == 1){
            animatorSwitch = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_four_home"), 0);
        }

        // Any non-zero switch starts two separate animators that shrink the button to half size
        // and back over 2000 ms. The 200 repeats mean 201 plays in all, about 402 seconds.
        if(animatorSwitch != 0){
            int animatorDuration = 2000;
            ObjectAnimator animator = ObjectAnimator.ofFloat(action,"scaleY",new float[]{1.0f,0.5f,1.0f});
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(action,"scaleX",new float[]{1.0f,0.5f,1.0f});
            animator.setDuration(animatorDuration);
            animator.setRepeatCount(200);
            animator.setRepeatMode(ObjectAnimator.REVERSE);
            animator.start();
            animatorX.setDuration(animatorDuration);
            animatorX.setRepeatCount(200);
            animatorX.setRepeatMode(ObjectAnimator.REVERSE);
            animatorX.start();
        }

    }

    @Override
    public void initCloseViewType1() {
        log("initCloseViewType1");
        initCloseBtnLocation();
        setCloseBtnAction();
    }

    @Override
    public void initCloseBtnLocation() {
        Resources res = mContext.getResources();

        Drawable closeImgBg = res.getDrawable(CtUrlHelper.getIdByName("drawable", "native_new_close_btn"));
        Size closeImgSize = new Size();
        closeImgSize.width =  containerSize.width * 40 / 720;
        closeImgSize.height = containerSize.height * 40 / 1174;
        FrameLayout.LayoutParams closeImgBgParam = new FrameLayout.LayoutParams(closeImgSize.width, closeImgSize.height);

        closeImg = new ImageView(mContext);
        closeImg.setImageDrawable(closeImgBg);
        // Values 0 to 5 choose title, description or action box, with even values on the left and
        // odd values with right gravity. Any other value creates the image but never adds it to a
        // view.
        switch (interCloseBtnLocation){
            case 0:
                titleContainer.addView(closeImg, closeImgBgParam);
                break;
            case 1:
                closeImgBgParam.gravity = Gravity.RIGHT;
                titleContainer.addView(closeImg, closeImgBgParam);
                break;
            case 2:
                descContainer.addView(closeImg, closeImgBgParam);
                break;
            case 3:
                closeImgBgParam.gravity = Gravity.RIGHT;
                descContainer.addView(closeImg, closeImgBgParam);
                break;
            case 4:
                action.addView(closeImg, closeImgBgParam);
                break;
            case 5:
                closeImgBgParam.gravity = Gravity.RIGHT;
                action.addView(closeImg, closeImgBgParam);
                break;
        }
    }

    /**
     * Sends every message to the debug logger with the shared TAG prefix.
     */
    @Override
    public void log(String msg) {
        DAULogger.LogDByDebug(TAG + msg);
    }
}
