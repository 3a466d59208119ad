/*
 * Builds a full-screen interstitial from a native ad: a dimmed backdrop, a centered background
 * frame sized to the screen width, and inside it a title strip, the ad's main media, a description
 * strip and a call-to-action frame. Every inner size and margin is a fraction of that frame,
 * written against a 720 by 1174 reference grid. initIntersView must run before the close-button
 * methods, because they read containerSize, nativeContainer, titleContainer, descContainer and
 * action, which it sets. Type 0 reads the close button's size, side, delay and the pulse animation
 * from online config keys that differ between home and non-home placements. Type 1 pins a
 * fixed-size button into one of six slots chosen by interCloseBtnLocation.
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
 * Supplies the layout and close-button placement for one native interstitial style; loading,
 * showing and closing are left to the base adapter.
 */
public class TTAdNativeInterstitial4Adapter extends PangleNativeInterstitialBaseAdapter {

    /**
     * Platform id for this adapter; it also starts the log tag below.
     */
    public static final int ADPLAT_ID = 808;
    private static final String TAG = ADPLAT_ID + "------TTAd Native Inters New4 ";

    /**
     * Only forwards its arguments to the base adapter; no views are built until initIntersView is
     * called.
     */
    public TTAdNativeInterstitial4Adapter(Context ctx, DAUInterstitialConfig adzConfig,
                                          DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener listener){
        super(ctx,adzConfig, adPlatConfig, listener);
    }

    @Override
    public void initIntersView() {
        log(" initIntersView ");
        // Stops early when there is no ad, no context or the activity is finishing, so no fields
        // are set in that case. ctx is cast to Activity here, so it must be an Activity instance.
        if(mNativeAd == null || ctx == null || ((Activity)ctx).isFinishing()){
            return;
        }

        intersRootView = new RelativeLayout(ctx);
        intersRootView.setBackgroundColor(Color.argb(180, 30, 30, 30));

        // Returning true consumes every touch on the dimmed backdrop, so taps outside the frame
        // never reach views underneath the interstitial.
        intersRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                log("intersRootView onTouch event " + event);
                return true;
            }
        });

        float screenWidth = BaseActivityHelper.getScreenWidth(ctx);
        Drawable nativeImg = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable", "native_new4_container"), null);
        int resourceWidth = 720;
        // The 720 terms cancel, so scale is screenWidth / drawable width and the frame spans the
        // full screen width with the drawable's aspect ratio kept. With a 1080 px screen and a 720
        // by 1174 drawable, scale is 1.5 and the frame is 1080 by 1761.
        float scale = screenWidth * resourceWidth / 720 / nativeImg.getIntrinsicWidth();
        containerSize = new Size();
        containerSize.width = (int)(nativeImg.getIntrinsicWidth() * scale);
        containerSize.height = (int)(nativeImg.getIntrinsicHeight() * scale);
        RelativeLayout.LayoutParams nativeContainerParam = new RelativeLayout.LayoutParams(containerSize.width, containerSize.height);
        nativeContainerParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        nativeContainer = new FrameLayout(ctx);
        nativeContainer.setBackground(nativeImg);
        intersRootView.addView(nativeContainer, nativeContainerParam);



        titleContainer = new FrameLayout(ctx);
        Size titleContainerSize = new Size();
        int lineWidth = 720;
        int lineHeight = 1174;
        // Each size multiplies before dividing so integer division loses at most one pixel. For a
        // 1080 by 1761 frame the title strip is 1080*481/720 = 721 wide and 1761*130/1174 = 195
        // high, placed 457 px from the frame's top.
        titleContainerSize.width = containerSize.width * 481 / lineWidth;
        titleContainerSize.height = containerSize.height * 130/1174;
        FrameLayout.LayoutParams titleContainerParam = new FrameLayout.LayoutParams(titleContainerSize.width, titleContainerSize.height);
        titleContainerParam.gravity = Gravity.CENTER_HORIZONTAL;
        titleContainerParam.setMargins(0, containerSize.height * 305/1174, 0, 0);
        nativeContainer.addView(titleContainer, titleContainerParam);


        log("getHeadline " + mNativeAd.getTitle());
        String str;
        if (mNativeAd.getTitle() != null) {
            str = mNativeAd.getTitle();
            // Titles longer than six characters are cut to their first five; a title of exactly
            // six is kept whole. A null title falls back to a fixed string.
            if (str.length() > 6) {
                str = str.substring(0, 5);
            }
        }else{
            str = "游戏使人快乐";
        }

        TextView title = new TextView(ctx);
        // Single line with an end ellipsis, so text still too wide for the fixed-size box is cut
        // rather than wrapped.
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(str);
        title.setTextSize(30);
        title.setTextColor(Color.rgb(255, 255, 255));
        title.setGravity(Gravity.CENTER);
        Size titleSize = new Size();
        titleSize.width = containerSize.width * 427 / lineWidth;
        titleSize.height = containerSize.height * 75 / lineHeight;

        FrameLayout.LayoutParams titleParam = new FrameLayout.LayoutParams(titleSize.width, titleSize.height);
        titleParam.gravity = Gravity.CENTER;
        titleContainer.addView(title, titleParam);

        Size adbackLayoutSize = new Size();
        // The media area sits below the title strip: 615/720 of the frame width, 439/1174 of its
        // height, starting 455/1174 down from the top.
        adbackLayoutSize.width = containerSize.width * 615/ lineWidth;
        adbackLayoutSize.height = containerSize.height * 439/ lineHeight;
        FrameLayout.LayoutParams adbackLayoutParam = new FrameLayout.LayoutParams(adbackLayoutSize.width, adbackLayoutSize.height);
        adbackLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
        adbackLayoutParam.setMargins(0, containerSize.height * 455 /1174, 0, 0);
        adbackLayout = new FrameLayout(ctx);
        nativeContainer.addView(adbackLayout, adbackLayoutParam);

        MediaView imageView = new MediaView(ctx);

        // Hands the ad's image mode, ad view and image list to the library helper, which fills the
        // MediaView; the view is then stretched to the whole media area.
        MediationAdapterUtil.addNativeFeedMainView(ctx, mNativeAd.getImageMode(), imageView, mNativeAd.getAdView(), mNativeAd.getImageList());


        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        param.gravity = Gravity.CENTER;
        adbackLayout.addView(imageView, param);



        TextView adTag = new TextView(ctx);
        adTag.setBackgroundColor(Color.argb(180, 30, 30, 30));
        adTag.setTextColor(Color.rgb(180, 180, 180));
        adTag.setTextSize(9);
        adTag.setText("AD");
        FrameLayout.LayoutParams adTagParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The "AD" label sits in the media area's bottom-left corner, inset 5 reference units from
        // each edge.
        adTagParam.gravity = Gravity.LEFT | Gravity.BOTTOM;
        adTagParam.setMargins(containerSize.width * 5 / 720, 0, 0,containerSize.height * 5/1174);
        adbackLayout.addView(adTag, adTagParam);


        Drawable logoImg       = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable","tt_ad_logo_small"), null);
        Size     logoImgSize   = new Size();
        float realWidth = 1080;
        float logoSize = screenWidth * 40;
        // This scale makes the logo 40/1080 of the screen width wide, keeping its aspect ratio; on
        // a 1080 px screen that is 40 px.
        scale = logoSize / realWidth / logoImg.getIntrinsicWidth();
        logoImgSize.width       = (int) (logoImg.getIntrinsicWidth() * scale);
        logoImgSize.height      = (int) (logoImg.getIntrinsicHeight() * scale);

        ImageView logoImgView = new ImageView(ctx);
        logoImgView.setImageDrawable(logoImg);
        logoImgView.setScaleType(ImageView.ScaleType.FIT_XY);

        FrameLayout.LayoutParams logoImgViewLayoutParams = new FrameLayout.LayoutParams( logoImgSize.width , logoImgSize.height);
        logoImgViewLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        float w = 5;
        float h = 5;
        // Both margins are taken from the screen width rather than the frame, so on a 1080 px
        // screen the logo is inset 7 px from the right and 4 px from the bottom.
        logoImgViewLayoutParams.setMargins(0, 0 ,  (int)( screenWidth * w / 720) , (int) (screenWidth * h / 1174));
        adbackLayout.addView(logoImgView, logoImgViewLayoutParams);



        descContainer = new FrameLayout(ctx);
        Size descContainerSize = new Size();
        descContainerSize.width = containerSize.width * 640/ lineWidth;
        descContainerSize.height = containerSize.height * 100/ lineHeight;
        FrameLayout.LayoutParams descContainerParam = new FrameLayout.LayoutParams(descContainerSize.width, descContainerSize.height);
        // Anchored to the frame's bottom and lifted by 165/1174 of its height, which keeps the
        // description strip above the action button.
        descContainerParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        descContainerParam.setMargins(0, 0, 0, containerSize.height * 165 /1174);
        nativeContainer.addView(descContainer, descContainerParam);


        TextView desc = new TextView(ctx);
        desc.setText(mNativeAd != null ? mNativeAd.getDescription() : "");
        desc.setTextSize(18);
        desc.setTextColor(Color.rgb(22, 20, 15));
        desc.setEllipsize(TextUtils.TruncateAt.END);

        Size descSize = new Size();
        descSize.width = containerSize.width * 550/ lineWidth;
        descSize.height = containerSize.height * 84/lineHeight;

        FrameLayout.LayoutParams descParam = new FrameLayout.LayoutParams(descSize.width, descSize.height);
        descParam.gravity = Gravity.CENTER;
        descContainer.addView(desc, descParam);

        Drawable actionImg   = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable", "native_new_action_btn"), null);
        Size     actionSize  = new Size();
        actionSize.width       = containerSize.width * 361 / lineWidth;
        actionSize.height      = containerSize.height * 135 / lineHeight;
        FrameLayout.LayoutParams actionParam = new FrameLayout.LayoutParams(actionSize.width, actionSize.height);
        actionParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // The action button is anchored to the bottom with a 15/1174 margin, 361 by 135 reference
        // units in size.
        actionParam.setMargins(0,  0 , 0, containerSize.height * 15/ lineHeight);
        action = new FrameLayout(ctx);
        // The frame does not consume touch events itself; its button text is centered inside it.
        action.setClickable(false);
        action.setBackground(actionImg);
        nativeContainer.addView(action, actionParam);


        TextView actionDesc = new TextView(ctx);
        actionDesc.setSingleLine();
        actionDesc.setEllipsize(TextUtils.TruncateAt.END);
        actionDesc.setText(mNativeAd != null ? mNativeAd.getButtonText() : "");
        actionDesc.setTextSize(24);
        actionDesc.setTextColor(Color.rgb(255, 255, 255));
        FrameLayout.LayoutParams actionDescParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        actionDescParam.gravity = Gravity.CENTER;
        action.addView(actionDesc, actionDescParam);
    }


    @Override
    public void initCloseViewType0(){
        log("initCloseViewType0");
        int nativeCloseBtnSize = 0;
        // Only homeinters 0 or 1 picks a config key; any other value leaves the extra size at 0.
        if(adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters==0){
            nativeCloseBtnSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_four"),0);
        }else if(adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters==1){
            nativeCloseBtnSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_four_home"),0);
        }

        log(" initView  moreSize : " + nativeCloseBtnSize);

        Drawable closeBtnImg       = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable", "native_new_close_btn"), null);
        Size     closeBtnImgSize   = new Size();
        int baseSize = 40;
        int lineWidth = 720;
        int lineHeight = 1174;
        // Each config step adds 10 reference units to a 40-unit base. With a value of 2 on a 1080
        // by 1761 frame, the button is 1080*60/720 = 90 by 1761*60/1174 = 90 px.
        closeBtnImgSize.width       = containerSize.width * (baseSize + nativeCloseBtnSize * 10) / lineWidth;
        closeBtnImgSize.height      = containerSize.height * (baseSize + nativeCloseBtnSize * 10) / lineHeight;
        FrameLayout.LayoutParams closeBtnParam = new FrameLayout.LayoutParams(closeBtnImgSize.width, closeBtnImgSize.height);

        int nativeCloseBtnLocation = 0;

        if(adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters==0){
            // The fallback passed here is 1 (right side), but a homeinters value other than 0 or 1
            // skips both branches, so the location stays 0 and the random branch below is used.
            nativeCloseBtnLocation = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_four"),1);
        }else if(adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters==1){
            nativeCloseBtnLocation = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_four_home"),1);
        }

        log(" initView  location : " + nativeCloseBtnLocation);

        // Location 1 always puts the button top-right, 184/1174 down and 72/720 in from the right
        // edge. Any other value picks left or right at random with equal odds, using the same
        // margins mirrored.
        if (nativeCloseBtnLocation == 1) {
            closeBtnParam.gravity = Gravity.RIGHT;
            closeBtnParam.setMargins(0, containerSize.height * 184/lineHeight, containerSize.width * 72/lineWidth, 0);
        } else {
            Random rnd = new Random();
            int d = rnd.nextInt(2);
            log(" initView  d : " + d);
            if (d == 0) {
                closeBtnParam.setMargins(containerSize.width * 72/lineWidth, containerSize.height * 184/lineHeight, 0, 0);
            } else {
                closeBtnParam.gravity = Gravity.RIGHT;
                closeBtnParam.setMargins(0, containerSize.height * 184/lineHeight, containerSize.width * 72/lineWidth, 0);
            }
        }

        closeImg = new ImageView(ctx);
        closeImg.setImageDrawable(closeBtnImg);

        // Tapping the close image calls closeAd from the base adapter.
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                closeAd();
            }
        });

        nativeContainer.addView(closeImg, closeBtnParam);
        //延时显示关闭按钮
        closeImg.setVisibility(View.GONE);
        int showCloseAdTime = 0;
        if(adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters==0){
            showCloseAdTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_four"),0);
        }else if(adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters==1){
            showCloseAdTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_four_home"),0);
        }

        if (showCloseAdTime == 0) {
            closeImg.setVisibility(View.VISIBLE);
        }else{
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeImg.setVisibility(View.VISIBLE);
                }
            }, showCloseAdTime * 1000l);
        }

        int showADAnimation = 0;
        if(adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters==0){
            showADAnimation = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_four"),0);
        }else if(adzConfig != null && ((DAUInterstitialConfig) adzConfig).homeinters==1){
            showADAnimation = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_four_home"),0);
        }
        // Any non-zero config value turns on a pulse: scaleX and scaleY each go 1 to 0.5 to 1 over
        // 2000 ms, repeated 200 times. The two animators are started one after the other, so they
        // run in step.
        if (showADAnimation != 0) {
            ObjectAnimator animation = ObjectAnimator.ofFloat(action, "scaleY", 1f, 0.5f, 1f);
            ObjectAnimator animation1 = ObjectAnimator.ofFloat(action, "scaleX", 1f, 0.5f, 1f);
            animation.setDuration(2000);
            animation.setRepeatCount(200);
            animation.setRepeatMode(ObjectAnimator.REVERSE);
            animation.start();
            animation1.setDuration(2000);
            animation1.setRepeatCount(200);
            animation1.setRepeatMode(ObjectAnimator.REVERSE);
            animation1.start();
        }
    }

    @Override
    public void initCloseViewType1(){
        log("initCloseViewType1");
        // Placement runs first because it is the step that creates closeImg, which the action
        // setup then works on.
        initCloseBtnLocation();
        setCloseBtnAction();
    }


    @Override
    public void initCloseBtnLocation(){
        Drawable closeBtnImg       = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable", "native_new_close_btn"), null);
        Size     closeBtnImgSize   = new Size();
        int lineWidth = 720;
        int lineHeight = 1174;
        // Fixed 40-unit size with no config-driven growth, unlike type 0.
        closeBtnImgSize.width       = containerSize.width * 40 / lineWidth;
        closeBtnImgSize.height      = containerSize.height * 40 / lineHeight;
        FrameLayout.LayoutParams closeBtnParam = new FrameLayout.LayoutParams(closeBtnImgSize.width, closeBtnImgSize.height);
        closeImg = new ImageView(ctx);
        closeImg.setImageDrawable(closeBtnImg);

        // Values 0 to 5 choose the title strip, description strip or action frame, with even cases
        // on the left and odd cases on the right. Any other value creates the image but adds it to
        // no parent.
        switch (interCloseBtnLocation) {
            case 0:
                titleContainer.addView(closeImg, closeBtnParam);
                break;
            case 1:
                closeBtnParam.gravity = Gravity.RIGHT;
                titleContainer.addView(closeImg, closeBtnParam);
                break;
            case 2:
                descContainer.addView(closeImg, closeBtnParam);
                break;
            case 3:
                closeBtnParam.gravity = Gravity.RIGHT;
                descContainer.addView(closeImg, closeBtnParam);
                break;
            case 4:
                action.addView(closeImg, closeBtnParam);
                break;
            case 5:
                closeBtnParam.gravity = Gravity.RIGHT;
                action.addView(closeImg, closeBtnParam);
                break;
        }
    }


    @Override
    protected void log(String msg){
        // Every message gets the TAG prefix, so this adapter's lines can be picked out of the
        // shared log.
        DAULogger.LogDByDebug(TAG + msg);
    }

}
