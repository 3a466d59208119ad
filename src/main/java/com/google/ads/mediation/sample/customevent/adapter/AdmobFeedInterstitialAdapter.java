/*
 * Builds a full-screen native-ad interstitial on top of a mediation base adapter and places its
 * close button. The layout is a dimmed root that swallows touches, holding one container with a
 * title banner, a media backdrop, a source label and logo, a description area and an action
 * button. Every size comes from the screen width measured against a 1080-unit design grid. Each
 * drawable is scaled by its intrinsic width so its aspect ratio is kept. Close-button type 0 reads
 * size, side, reveal delay and button pulse from online config, while type 1 picks a parent
 * container by interCloseBtnLocation; both add to containers that initIntersView assigns.
 */
package com.google.ads.mediation.sample.customevent.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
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

import com.bytedance.sdk.openadsdk.adapter.MediaView;
import com.bytedance.sdk.openadsdk.adapter.MediationAdapterUtil;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.jh.utils.DAULogger;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.TypeUtil;

import java.util.Random;

public class AdmobFeedInterstitialAdapter extends CustomEventPangleNativeInterstitialBaseAdapter {

    /**
     * Prefixed to every message that log() writes, so this adapter's lines can be told apart in
     * the debug log.
     */
    private static final String TAG = "Pangle NativeInter3 ";


    @Override
    public void requestInterstitialAd(
            Context context,
            CustomEventInterstitialListener listener,
            String serverParameter,
            MediationAdRequest mediationAdRequest,
            Bundle customEventExtras) {
        // Only logs; loading and listener wiring are left entirely to the base class.
        log("Admob调用了requestInterstitialAd，开始发起广告请求");
        super.requestInterstitialAd(context,listener,serverParameter,mediationAdRequest,customEventExtras);
    }

    @Override
    public void showInterstitial() {
        log("showInterstitial");
        super.showInterstitial();

    }


    @Override
    public void initIntersView(){
        log(" initIntersView ");
        // Returns with no view built when there is no ad, no context, or the activity is closing;
        // the cast requires mContext to be an Activity.
        if(mNativeAd == null|| mContext == null || ((Activity)mContext).isFinishing()) return;
        intersRootView = new RelativeLayout(mContext);
        intersRootView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        // Returning true consumes every touch on the dimmed backdrop, so taps outside the card
        // never reach views underneath.
        intersRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                log("intersRootView onTouch event " + event);
                return true;
            }
        });
        float screenWidth = (float) BaseActivityHelper.getScreenWidth(mContext);
        Drawable nativeAppRes0 = mContext.getResources().getDrawable(CtUrlHelper.getIdByName("drawable", "native_new3_container"));
        int intrinsicWidth0 = nativeAppRes0.getIntrinsicWidth();
        int intrinsicHeight0 = nativeAppRes0.getIntrinsicHeight();
        // The 1080/1080 factor makes the container exactly screen-wide. For example, a 720 px
        // screen and a 540 px wide drawable give rate 1.333, so width 720 and height 1.333 times
        // the drawable height.
        float rate = screenWidth * 1080 / 1080 / intrinsicWidth0;
        containerSize  = new Size();
        containerSize.width = (int) (intrinsicWidth0*rate);
        containerSize.height = (int) (intrinsicHeight0*rate);
        RelativeLayout.LayoutParams containerParam = new RelativeLayout.LayoutParams(containerSize.width ,containerSize.height);
        containerParam.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        // Thirty design units, which is 20 px on a 720 px wide screen.
        int topMargin= (int)( (screenWidth * 30 / 1080 ));
        containerParam.setMargins(0, topMargin, 0, 0);
        nativeContainer = new FrameLayout(mContext);
        nativeContainer.setBackground(nativeAppRes0);
        intersRootView.addView(nativeContainer,containerParam);


        titleContainer = new FrameLayout(mContext);
        Drawable nativeAppRes = mContext.getResources().getDrawable(CtUrlHelper.getIdByName("drawable", "native_new3_top"));
        int intrinsicWidth = nativeAppRes.getIntrinsicWidth();
        int intrinsicHeight = nativeAppRes.getIntrinsicHeight();
        Size s = new Size();
        // The title banner spans 994 of 1080 units, so 994 px on a 1080 px screen and about 663 px
        // on a 720 px one.
        float rate1 = screenWidth * 994 / 1080 / intrinsicWidth;
        s.width = (int) (intrinsicWidth * rate1);
        s.height= (int) (intrinsicHeight * rate1);
        FrameLayout.LayoutParams  param = new FrameLayout.LayoutParams(s.width , s.height);
        param.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        // Distances inside nativeContainer are all measured from its top edge in design units; the
        // banner starts 224 units down.
        int topMarging = (int) (screenWidth * 224 / 1080);
        param.setMargins(0, topMarging, 0, 0);
        titleContainer.setBackground(nativeAppRes);
        nativeContainer.addView(titleContainer,param);
        log("getHeadline " + mNativeAd.getTitle());
        TextView titleText = new TextView(mContext);
        String title = "游戏使人快乐";
        // A null title keeps the built-in default. Titles over six characters are cut to their
        // first five, so an eight-character title shows five characters, while a six-character one
        // is kept whole.
        if(mNativeAd.getTitle() != null){
            title = mNativeAd.getTitle();
            if(title.length()>6){
                title = title.substring(0,5);
            }
        }
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setText(title);
        // setTextSize with a bare float is in sp, so 42 sp is large header text that does not
        // follow the screen-width scaling.
        titleText.setTextSize(42);
        titleText.setTextColor(Color.rgb(255,255,255));
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // Kept as a float because it is reused below as the width of the small ad logo.
        float btmMarging = screenWidth * 40 / 1080;
        titleParams.setMargins(0, 0, 0, (int) btmMarging);
        titleContainer.addView(titleText, titleParams);


        Drawable nativeAppRes1 = mContext.getResources().getDrawable(CtUrlHelper.getIdByName("drawable", "native_new3_adback"));
        int intrinsicWidth1 = nativeAppRes1.getIntrinsicWidth();
        int intrinsicHeight1 = nativeAppRes1.getIntrinsicHeight();
        Size s1 = new Size();
        // The media backdrop is 800 of 1080 units wide and starts 555 units down the container.
        float rate2 = screenWidth * 800 / 1080 / intrinsicWidth1;
        s1.width = (int) (intrinsicWidth1 * rate2);
        s1.height= (int) (intrinsicHeight1 * rate2);
        FrameLayout.LayoutParams  param1 = new FrameLayout.LayoutParams(s1.width , s1.height);
        param1.gravity = Gravity.CENTER_HORIZONTAL;
        int topMarging1 = (int) (screenWidth * 555 / 1080);
        param1.setMargins(0, topMarging1, 0, 0);
        adbackLayout = new FrameLayout(mContext);
        adbackLayout.setBackground(nativeAppRes1);
        nativeContainer.addView(adbackLayout,param1);

        log("getImageMode " + mNativeAd.getImageMode());
        Size s2 = new Size();
        // The media slot has a fixed 790 by 592 unit size, not one taken from a drawable, and is
        // centred inside the backdrop.
        s2.width = (int) (790 * screenWidth / 1080);
        s2.height = (int) (592 * screenWidth / 1080);
        MediaView imageView = new MediaView(mContext);
        // Passes the ad's image mode, its view and its image list so the helper can fill imageView
        // with the matching kind of creative.
        MediationAdapterUtil.addNativeFeedMainView(mContext,
                mNativeAd.getImageMode(),
                imageView,
                mNativeAd.getAdView(),
                mNativeAd.getImageList());
        FrameLayout.LayoutParams imageParame = new FrameLayout.LayoutParams(s2.width,s2.height);
        imageParame.gravity = Gravity.CENTER;
        adbackLayout.addView(imageView,imageParame);


        log("getSource " + mNativeAd.getSource());
        TextView logoText = new TextView(mContext);
        logoText.setBackgroundColor(Color.argb(180,30,30,30));
        logoText.setTextColor(Color.rgb(180,180,180));
        logoText.setTextSize(9);
        // TextUtils.isEmpty is true for both null and "", so either falls back to the "AD" label.
        String sourceText = "AD";
        if( !TextUtils.isEmpty(mNativeAd.getSource()))
            sourceText = mNativeAd.getSource();
        logoText.setText(sourceText);
        FrameLayout.LayoutParams logoParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        logoParam.gravity = Gravity.LEFT | Gravity.BOTTOM;
        int l = (int) (screenWidth* 10 / 1080);
        logoParam.setMargins(l, 0, 0, l);
        adbackLayout.addView(logoText,logoParam);

        Drawable nativeAppRes3 = mContext.getResources().getDrawable(CtUrlHelper.getIdByName("drawable", "tt_ad_logo_small"));
        int intrinsicWidth3 = nativeAppRes3.getIntrinsicWidth();
        int intrinsicHeight3 = nativeAppRes3.getIntrinsicHeight();
        Size s3 = new Size();
        // Makes the logo exactly btmMarging wide (40 units, so 40 px on a 1080 px screen) with its
        // height following the drawable's aspect ratio.
        float rate3 = btmMarging / intrinsicWidth3;
        s3.width = (int) (intrinsicWidth3 * rate3);
        s3.height= (int) (intrinsicHeight3 * rate3);
        ImageView img = new ImageView(mContext);
        img.setImageDrawable(nativeAppRes3);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams param3 = new FrameLayout.LayoutParams(s3.width, s3.height);
        param3.gravity =  Gravity.RIGHT | Gravity.BOTTOM;
        int btmM = (int) (screenWidth * 16 / 1080);
        param3.setMargins(0, 0, btmM, btmM);
        adbackLayout.addView(img, param3);




        descContainer = new FrameLayout(mContext);
        // The description area matches the backdrop width, is 60 units shorter than the title
        // banner, and sits 1200 units down the container.
        FrameLayout.LayoutParams descParam = new FrameLayout.LayoutParams(s1.width , s.height - (int) (60 * screenWidth / 1080));
        descParam.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        int btm = (int) (screenWidth * 1200 / 1080);
        descParam.setMargins(0, btm, 0, 0);
        nativeContainer.addView(descContainer,descParam);

        TextView descTextView = new TextView(mContext);
        descTextView.setText(mNativeAd != null ? mNativeAd.getDescription() : "");
        descTextView.setTextSize(16f);
        descTextView.setTextColor(Color.rgb(88, 36, 129));
        descTextView.setEllipsize(TextUtils.TruncateAt.END);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // These 40 px margins are raw pixels and are not scaled with the screen width like the
        // other offsets.
        layoutParams.setMargins(40, 40, 40, 0);
        descContainer.addView(descTextView, layoutParams);



        Drawable nativeAppRes2 = mContext.getResources().getDrawable(CtUrlHelper.getIdByName("drawable", "native_new3_bottom"));
        int intrinsicWidth2 = nativeAppRes2.getIntrinsicWidth();
        int intrinsicHeight2 = nativeAppRes2.getIntrinsicHeight();
        Size s2a = new Size();
        // The action button is 512 units wide and is anchored 89 units above the container's
        // bottom edge.
        float rate2a = screenWidth * 512 / 1080 / intrinsicWidth2;
        s2a.width = (int) (intrinsicWidth2 * rate2a);
        s2a.height= (int) (intrinsicHeight2 * rate2a);
        FrameLayout.LayoutParams  param2 = new FrameLayout.LayoutParams(s2a.width , s2a.height);
        param2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        int btm1 = (int) (screenWidth * 89 / 1080);
        param2.setMargins(0, 0, 0, btm1);
        action = new FrameLayout(mContext);
        // The frame is set non-clickable, so this method attaches no click handling to the button.
        action.setClickable(false);
        action.setBackground(nativeAppRes2);
        nativeContainer.addView(action,param2);
        TextView tv = new TextView(mContext);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        String text = "";
        // With no ad the button label stays empty instead of null.
        if(mNativeAd!= null) text = mNativeAd.getButtonText();
        tv.setText(text);
        tv.setTextSize(24);
        tv.setTextColor(Color.rgb(255, 255, 255));
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.CENTER;
        // A 4-unit bottom margin shifts the label slightly up inside the button art.
        layoutParams1.setMargins(0, 0, 0, (int) (screenWidth * 4 / 1080));
        action.addView(tv, layoutParams1);
    }



    @Override
    public void initCloseViewType0(){
        log("initCloseViewType0");

        // Each config step enlarges the close button by 10 units. homeinters 0 and 1 choose
        // separate key sets, and a null config or any other homeinters value keeps 0. For example,
        // moreSize 2 gives a 70-unit button.
        int moreSize = 0;
        if(admobChildConfig!=null && admobChildConfig.homeinters == 0)
            moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_three"),0);
        else if(admobChildConfig!= null && admobChildConfig.homeinters == 1)
            moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_three_home"),0);

        log(" initView  moreSize : " + moreSize);
        Drawable nativeAppRes = mContext.getResources().getDrawable(CtUrlHelper.getIdByName("drawable", "native_new_close_btn"));
        Size s = new Size();
        float screenWidth = (float) BaseActivityHelper.getScreenWidth(mContext);
        // Scales the close drawable to (50 + 10 * moreSize) units of screen width; with moreSize 0
        // on a 1080 px screen it is 50 px wide.
        float rate = screenWidth * ((50 + moreSize * 10)) / 1080 / nativeAppRes.getIntrinsicWidth();
        s.width = (int) (nativeAppRes.getIntrinsicWidth() * rate);
        s.height= (int) (nativeAppRes.getIntrinsicHeight() * rate);
        FrameLayout.LayoutParams closeContainerlayoutParams = new FrameLayout.LayoutParams(
                s.width, s.height);
        // 1 is passed as the fallback, but when admobChildConfig is null or homeinters is neither
        // 0 nor 1 the value stays 0, which leads to the random branch below.
        int closeBtnLocation = 0;
        if(admobChildConfig!=null && admobChildConfig.homeinters == 0)
            closeBtnLocation = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_three"),1);
        else if(admobChildConfig != null && admobChildConfig.homeinters == 1)
            closeBtnLocation = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_three_home"),1);

        log(" initView  location : " + closeBtnLocation);
        // Location 1 fixes the button at the top right, 311 units down and 79 units in from the
        // right. Any other value chooses a side at random.
        if(closeBtnLocation == 1){
            closeContainerlayoutParams.gravity = Gravity.RIGHT;
            closeContainerlayoutParams.setMargins(0, (int) (screenWidth * 311 / 1080), (int)(screenWidth * 79 / 1080), 0);
        }
        else {
            // 随机放在左上或右上
            Random random = new Random();
            // nextInt(2) yields 0 or 1 with equal chance; 0 mirrors the right-hand margins to the
            // left side.
            int d = random.nextInt(2);
            log(" initView  d : " + d);
            if (d == 0) {
                closeContainerlayoutParams.setMargins((int) (screenWidth * 79 / 1080), (int) (screenWidth * 311 / 1080), 0, 0);
            } else {
                closeContainerlayoutParams.gravity = Gravity.RIGHT;
                closeContainerlayoutParams.setMargins(0, (int) (screenWidth * 311 / 1080), (int) (screenWidth * 79 / 1080), 0);
            }
        }

        closeImg = new ImageView(mContext);
        closeImg.setImageDrawable(nativeAppRes);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the close image hands control to the base class's closeAd.
                closeAd();
            }
        });
        nativeContainer.addView(closeImg, closeContainerlayoutParams);


        // Hidden first, so a configured delay controls when the user can close the ad.
        closeImg.setVisibility(View.GONE);
        int time = 0;
        if(admobChildConfig!=null && admobChildConfig.homeinters == 0)
            time = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_three"),0);
        else if(admobChildConfig != null && admobChildConfig.homeinters == 1)
            time = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_three_home"),0);

        // The delay is in seconds: 0 shows the button at once, and 3 posts a reveal 3000 ms later
        // on mHander.
        if (time == 0)
            closeImg.setVisibility(View.VISIBLE);
        else {
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeImg.setVisibility(View.VISIBLE);
                }
            }, time * 1000);
        }

        int enableAnimator = 0;
        if(admobChildConfig!=null && admobChildConfig.homeinters == 0)
            enableAnimator = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_three"),0);
        else if(admobChildConfig != null && admobChildConfig.homeinters == 1)
            enableAnimator = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_three_home"),0);


        // Any non-zero setting pulses the action button. Each axis goes 1.0 to 0.5 to 1.0 over 2
        // s, and 200 repeats means 201 runs in REVERSE mode. Both axes share the same settings, so
        // they stay in step.
        if(enableAnimator!= 0){
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(action, "scaleY", 1.0f, 0.5f, 1.0f);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(action, "scaleX", 1.0f, 0.5f, 1.0f);
            scaleY.setDuration(2000);
            scaleY.setRepeatCount(200);
            scaleY.setRepeatMode(ValueAnimator.REVERSE);
            scaleY.start();
            scaleX.setDuration(2000);
            scaleX.setRepeatCount(200);
            scaleX.setRepeatMode(ValueAnimator.REVERSE);
            scaleX.start();
        }
    }


    @Override
    public void initCloseViewType1(){
        log("initCloseViewType1");
        // Places the close image first, then setCloseBtnAction works on the closeImg just created.
        initCloseBtnLocation();
        setCloseBtnAction();
    }


    @Override
    public void initCloseBtnLocation(){
        Drawable nativeAppRes = mContext.getResources().getDrawable(CtUrlHelper.getIdByName("drawable", "native_new_close_btn"));
        Size s = new Size();
        float screenWidth = (float) BaseActivityHelper.getScreenWidth(mContext);
        // Unlike type 0, the size is a fixed 50 units with no config-driven enlargement.
        float rate = screenWidth *  (50) / 1080 / nativeAppRes.getIntrinsicWidth();
        s.width = (int) (nativeAppRes.getIntrinsicWidth() * rate);
        s.height= (int) (nativeAppRes.getIntrinsicHeight() * rate);
        FrameLayout.LayoutParams closeContainerlayoutParams = new FrameLayout.LayoutParams(
                s.width, s.height);
        closeImg = new ImageView(mContext);
        closeImg.setImageDrawable(nativeAppRes);
        // Even cases keep FrameLayout's default top-left placement, and odd cases add RIGHT
        // gravity. Any value outside 0 to 5 creates closeImg but attaches it to no parent.
        switch (interCloseBtnLocation) {
            case 0:  //默认 位置
                titleContainer.addView(closeImg, closeContainerlayoutParams);
                break;
            case 1://标题 右上
                closeContainerlayoutParams.gravity = Gravity.RIGHT;
                titleContainer.addView(closeImg, closeContainerlayoutParams);
                break;
            case 2: //描述 左上
                descContainer.addView(closeImg, closeContainerlayoutParams);
                break;
            case 3://描述 右上
                closeContainerlayoutParams.gravity = Gravity.RIGHT;
                descContainer.addView(closeImg, closeContainerlayoutParams);
                break;
            case 4: //按钮上
                action.addView(closeImg, closeContainerlayoutParams);
                break;
            case 5://按钮右边
                closeContainerlayoutParams.gravity = Gravity.RIGHT;
                action.addView(closeImg, closeContainerlayoutParams);
                break;
            default:
                break;
        }
    }

    @Override
    public void log(String info){
        // Every message goes through DAULogger.LogDByDebug with the TAG prefix.
        DAULogger.LogDByDebug(TAG+info);
    }

}
