/*
 * Builds a full-screen native interstitial overlay for the mediation adapter. The overlay is a
 * dimmed root with a centred container sized to the screen width. Inside it, the title, media, ad
 * marks, description and action button are placed as fractions of a 720 x 1174 grid. Two
 * close-button variants attach to that container: type 0 reads online settings for size, side,
 * reveal delay and a pulsing action animation, and type 1 drops the button into the title,
 * description or action box chosen by interCloseBtnLocation. Request and show are passed straight
 * to the base adapter. The close methods read containerSize, nativeContainer and the
 * sub-containers that initIntersView assigns.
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

public class AdmobFeedInterstitial5Adapter extends CustomEventPangleNativeInterstitialBaseAdapter {
    /**
     * Prefix added to every message sent through log, so this adapter's lines can be told apart in
     * the shared debug output.
     */
    private static final String TAG = "Pangle NativeInter5 ";

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter,
                                      MediationAdRequest mediationAdRequest, Bundle bundle) {
        log("Admob调用了requestInterstitialAd，开始发起广告请求");
        // Loading is left entirely to the base adapter; this override only adds the log line
        // above.
        super.requestInterstitialAd(context, listener, serverParameter, mediationAdRequest, bundle);
    }

    @Override
    public void showInterstitial() {
        log("showInterstitial");
        // Showing is likewise delegated unchanged after logging.
        super.showInterstitial();
    }


    /**
     * 初始化插屏视图
     */
    @Override
    public void initIntersView() {
        log(" initIntersView ");
        // Nothing is built when there is no ad, no context or the activity is finishing; because
        // of the cast, a non-null mContext must be an Activity.
        if(mNativeAd==null || mContext==null||((Activity)mContext).isFinishing()){
            return;
        }
        //最外层根布局，包含了内层布局和半透明区域
        intersRootView = new RelativeLayout(mContext);
        // Alpha 180 of 255 gives a mostly opaque dark backdrop around the centred container.
        intersRootView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        intersRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                log("intersRootView onTouch event " + event);
                // Returning true consumes touches that reach the dimmed backdrop, so they stop
                // here instead of passing to views beneath the overlay.
                return true;
            }
        });

        //内层最大布局的缩放率，相对于预设图片大小
        float screenWidth = (float) BaseActivityHelper.getScreenWidth(mContext);
        Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), CtUrlHelper.getIdByName("drawable", "native_new5_container"), null);
        // The 720/720 factor is 1, so the container comes out as wide as the screen and keeps the
        // drawable's aspect ratio; e.g. a 1080-wide screen and a 720 x 1174 drawable give a 1080 x
        // 1761 container.
        float scale = screenWidth * 720.0f / 720.0f / drawable.getIntrinsicWidth();
        //计算广告内容布局大小
        containerSize = new Size();
        containerSize.width = (int) (scale * drawable.getIntrinsicWidth());
        containerSize.height = (int) (scale * drawable.getIntrinsicHeight());

        //内层最大布局
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(containerSize.width, containerSize.height);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        nativeContainer = new FrameLayout(mContext);
        nativeContainer.setBackground(drawable);
        intersRootView.addView(nativeContainer, containerParams);

        //标题布局，内容是标题+关闭按钮
        titleContainer = new FrameLayout(mContext);
        Size size1 = new Size();
        // Sizes and margins below are fractions of the 720 x 1174 grid, truncated by integer
        // division; for a 1080 x 1761 container the title box is 640 x 220 and sits 427 px from
        // the top.
        size1.width = containerSize.width * 427 / 720;
        size1.height = containerSize.height * 147 / 1174;
        FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(size1.width, size1.height);
        titleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleLayoutParams.setMargins(0, containerSize.height * 285 / 1174, 0, 0);
        nativeContainer.addView(titleContainer, titleLayoutParams);

        //标题内容
        log("getHeadline " + mNativeAd.getTitle());
        String headline = "游戏使人快乐";
        if (mNativeAd.getTitle() != null) {
            headline = mNativeAd.getTitle();
            // Titles longer than six characters are cut to their first five, so seven characters
            // become five while exactly six stay whole; a null title keeps the default literal.
            if (headline.length() > 6) {
                headline = headline.substring(0, 5);
            }
        }

        TextView title = new TextView(mContext);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(headline);
        title.setTextSize(30);
        title.setTextColor(Color.rgb(255, 255, 255));
        title.setGravity(Gravity.CENTER);

        Size size2 = new Size();
        size2.width = containerSize.width * 272 / 720;
        size2.height = containerSize.height * 87  / 1174;
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(size2.width, size2.height);
        titleParams.gravity = Gravity.CENTER;
        titleContainer.addView(title, titleParams);

        //图片布局
        Size mediaSize = new Size();
        // Media box of 615 x 439 grid units, 455 units from the top; a 1080 x 1761 container gives
        // 922 x 658 px starting 682 px down.
        mediaSize.width = containerSize.width * 615 / 720;
        mediaSize.height = containerSize.height * 439 / 1174;
        FrameLayout.LayoutParams adbackLayoutParams = new FrameLayout.LayoutParams(mediaSize.width, mediaSize.height);
        adbackLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        adbackLayoutParams.setMargins(0, containerSize.height * 455 / 1174, 0, 0);
        adbackLayout = new FrameLayout(mContext);
        nativeContainer.addView(adbackLayout, adbackLayoutParams);

        MediaView mediaView = new MediaView(mContext);
        // mediaView is handed to the ad utility with the ad's image mode, ad view and image list
        // before it is attached to fill adbackLayout.
        MediationAdapterUtil.addNativeFeedMainView(
                mContext, mNativeAd.getImageMode(),
                mediaView, mNativeAd.getAdView(), mNativeAd.getImageList());
        FrameLayout.LayoutParams mediaViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mediaViewParams.gravity = Gravity.CENTER;
        adbackLayout.addView(mediaView, mediaViewParams);

        TextView admark = new TextView(mContext);
        admark.setBackgroundColor(Color.argb(180, 30, 30, 30));
        admark.setTextColor(Color.rgb(180, 180, 180));
        admark.setTextSize(9);
        admark.setText("AD");
        FrameLayout.LayoutParams admarkParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        admarkParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // The AD label is pinned to the media box's bottom-left corner; in a 1080 x 1761 container
        // both margins come to 7 px.
        admarkParams.setMargins(containerSize.width * 5 / 720, 0, 0, containerSize.height * 5 / 1174);
        adbackLayout.addView(admark, admarkParams);

        Drawable drawable2 = ResourcesCompat.getDrawable(mContext.getResources(), CtUrlHelper.getIdByName("drawable", "tt_ad_logo_small"), null);
        Size logoSize = new Size();
        // The logo is sized from the screen width, not the container: 40/1080 of it, so 40 px wide
        // on a 1080 screen, with height following the drawable's ratio.
        float scale2 = screenWidth * 40.0f / 1080.0f / drawable2.getIntrinsicWidth();
        logoSize.width = (int) (scale2 * drawable2.getIntrinsicWidth());
        logoSize.height = (int) (scale2 * drawable2.getIntrinsicHeight());
        ImageView logoImg = new ImageView(mContext);
        logoImg.setImageDrawable(drawable2);
        logoImg.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(logoSize.width, logoSize.height);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        float ww = screenWidth * 5.0f;
        // Both margins are also derived from the screen width; on a 1080 screen, 5400/720 gives 7
        // px on the right and 5400/1174 gives 4 px at the bottom.
        logoParams.setMargins(0, 0, (int) (ww / 720.0f), (int) (ww / 1174.0f));
        adbackLayout.addView(logoImg, logoParams);

        //描述内容布局
        descContainer = new FrameLayout(mContext);
        Size descSize = new Size();
        descSize.width = containerSize.width * 640 / 720;
        descSize.height = containerSize.height * 100 / 1174;
        FrameLayout.LayoutParams descContainerParams = new FrameLayout.LayoutParams(descSize.width, descSize.height);
        descContainerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The description box is anchored to the container bottom, lifted 170 grid units; that is
        // 255 px for a 1761-tall container.
        descContainerParams.setMargins(0, 0, 0, containerSize.height * 170 / 1174);
        nativeContainer.addView(descContainer, descContainerParams);

        //描述内容
        TextView description = new TextView(mContext);
        description.setText(mNativeAd != null ? mNativeAd.getDescription() : "");
        description.setTextSize(18);
        description.setTextColor(Color.rgb(22, 20, 15));
        description.setEllipsize(TextUtils.TruncateAt.END);

        Size size3 = new Size();
        size3.width = containerSize.width * 550 / 720;
        size3.height = containerSize.height * 84 / 1174;
        FrameLayout.LayoutParams desParams = new FrameLayout.LayoutParams(size3.width, size3.height);
        desParams.gravity = Gravity.CENTER;
        descContainer.addView(description, desParams);

        //底部button
        Drawable drawable3 = ResourcesCompat.getDrawable(mContext.getResources(), CtUrlHelper.getIdByName("drawable", "native_new_action_btn"), null);
        Size size4 = new Size();
        size4.width = containerSize.width * 361 / 720;
        size4.height = containerSize.height * 135 / 1174;
        FrameLayout.LayoutParams actionLayoutParams = new FrameLayout.LayoutParams(size4.width, size4.height);
        actionLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The action box sits 35 grid units above the bottom, 52 px for a 1761-tall container,
        // with a 361 x 135 unit footprint.
        actionLayoutParams.setMargins(0, 0, 0, containerSize.height * 35 / 1174);
        action = new FrameLayout(mContext);
        // The action frame is left non-clickable; type 0 may animate it and type 1 may place the
        // close button inside it.
        action.setClickable(false);
        action.setBackground(drawable3);
        nativeContainer.addView(action, actionLayoutParams);


        //按钮文字
        TextView button = new TextView(mContext);
        button.setSingleLine();
        button.setEllipsize(TextUtils.TruncateAt.END);

        button.setText(mNativeAd != null ? mNativeAd.getButtonText() : "");
        button.setTextSize(24);
        button.setTextColor(Color.rgb(255, 255, 255));

        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER;
        action.addView(button, buttonParams);
    }

    /**
     * 初始化关闭按钮类型0
     */
    @Override
    public void initCloseViewType0() {
        log("initCloseViewType0");
        //关闭按钮点击区域大小在线参数配置
        int location = 0;
        int moreSize = 0;
        // Online values come from one of two key sets: homeinters 0 uses the plain keys,
        // homeinters 1 uses the keys ending in _home; with no config or any other homeinters
        // value, each setting keeps its local initial value.
        if (admobChildConfig != null && admobChildConfig.homeinters == 0) {
            moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_five"), 0);
        } else if (admobChildConfig != null && admobChildConfig.homeinters == 1) {
            moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_five_home"), 0);
        }
        log(" initView  moreSize : " + moreSize);

        //加载关闭按钮
        Drawable drawable4 = ResourcesCompat.getDrawable(mContext.getResources(), CtUrlHelper.getIdByName("drawable", "native_new_close_btn"), null);
        Size size5 = new Size();
        // Each step of moreSize adds 10 grid units. At a width of 1080, moreSize=0 gives 60 px and
        // moreSize=1 gives 75 px.
        size5.width = containerSize.width * (40+moreSize*10) / 720;
        size5.height = containerSize.height * (40+moreSize*10) / 1174;
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(size5.width, size5.height);


        //关闭按钮位置在线参数配置
        if (admobChildConfig != null && admobChildConfig.homeinters == 0) {
            location = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_five"), 1);
        } else if (admobChildConfig != null && admobChildConfig.homeinters == 1) {
            location = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_five_home"), 1);
        }
        log(" initView  location : " + location);
        // Value 1 pins the button to the right; any other value, including the initial 0 left when
        // no key set applies, picks a side at random. For a 1080 x 1761 container the button sits
        // 276 px from the top and 108 px from the chosen edge.
        if (location == 1) {
            closeParams.gravity = Gravity.RIGHT;
            closeParams.setMargins(0, containerSize.height * 184 / 1174, containerSize.width * 72 / 720, 0);
        } else {
            //随机放在左侧或右侧
            Random random = new Random();
            // nextInt(2) yields 0 or 1; 0 keeps the default top-left gravity with a left margin, 1
            // mirrors the right-side placement.
            int side = random.nextInt(2);
            log(" initView  d : " + side);
            if (side == 0) {
                closeParams.setMargins(containerSize.width * 72 / 720, containerSize.height * 184 / 1174, 0, 0);
            } else {
                closeParams.gravity = Gravity.RIGHT;
                closeParams.setMargins(0, containerSize.height * 184 / 1174, containerSize.width * 72 / 720, 0);
            }
        }

        closeImg = new ImageView(mContext);
        closeImg.setImageDrawable(drawable4);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is handled by the base adapter's closeAd.
                closeAd();
            }
        });
        nativeContainer.addView(closeImg, closeParams);
        // The button is added as GONE, so it takes no space until the delay logic below reveals
        // it.
        closeImg.setVisibility(View.GONE);

        //判断关闭按钮有没有延迟
        int delayTime = 0;
        if (admobChildConfig != null && admobChildConfig.homeinters == 0) {
            delayTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_five"), 0);
        } else if (admobChildConfig != null && admobChildConfig.homeinters == 1) {
            delayTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_five_home"), 0);
        }
        // delayTime is in seconds. Any nonzero value, negative ones included, goes through the
        // handler. The long multiply keeps large values from overflowing int.
        if (delayTime == 0) {
            closeImg.setVisibility(View.VISIBLE);
        } else {
            // mHander comes from the base adapter; e.g. delayTime 3 reveals the button after 3000
            // ms.
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeImg.setVisibility(View.VISIBLE);
                }
            }, delayTime * 1000L);
        }


        //按钮缩放动画在线参数配置
        int animatorSwitch = 0;
        if (admobChildConfig != null && admobChildConfig.homeinters == 0) {
            animatorSwitch = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_five"), 0);
        } else if (admobChildConfig != null && admobChildConfig.homeinters == 1) {
            animatorSwitch = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_five_home"), 0);
        }
        // Any nonzero switch pulses the action box: each axis scales 1.0 to 0.5 and back over 2000
        // ms. It repeats 200 times after the first run, so the pulse lasts about 402 seconds.
        // REVERSE mode looks the same because the value sequence is symmetric.
        if (animatorSwitch != 0) {
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(action, "scaleY", 1.0f, 0.5f, 1.0f);
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(action, "scaleX", 1.0f, 0.5f, 1.0f);
            objectAnimatorY.setDuration(2000);
            objectAnimatorY.setRepeatCount(200);
            objectAnimatorY.setRepeatMode(ValueAnimator.REVERSE);
            // X and Y use separate animators with equal settings, started back to back, which
            // keeps the two axes in step.
            objectAnimatorY.start();
            objectAnimatorX.setDuration(2000);
            objectAnimatorX.setRepeatCount(200);
            objectAnimatorX.setRepeatMode(ValueAnimator.REVERSE);
            objectAnimatorX.start();
        }
    }

    /**
     * 初始化关闭按钮类型1
     */
    @Override
    public void initCloseViewType1() {
        log("initCloseViewType1");
        //初始化关闭按钮位置
        initCloseBtnLocation();
        //初始化点击事件
        setCloseBtnAction();
    }

    /**
     * 初始化关闭按钮位置
     */
    @Override
    public void initCloseBtnLocation() {
        //关闭按钮图片
        Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), CtUrlHelper.getIdByName("drawable", "native_new_close_btn"), null);
        // This method reads containerSize, titleContainer, descContainer and action as assigned by
        // initIntersView, so it relies on that method having completed.
        Size size = new Size();
        // 40/720 of the container width gives 60 px at a width of 1080.
        size.width = containerSize.width * 40 / 720;
        size.height = containerSize.height * 40 / 1174;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.width, size.height);

        closeImg = new ImageView(mContext);
        closeImg.setImageDrawable(drawable);
        //0/1: 标题左/右, 2/3: 描述左/右, 4/5: 按钮左/右
        switch (interCloseBtnLocation) {
            case 0:
                titleContainer.addView(closeImg, params);
                break;
            case 1:
                params.gravity = Gravity.RIGHT;
                titleContainer.addView(closeImg, params);
                break;
            case 2:
                descContainer.addView(closeImg, params);
                break;
            case 3:
                params.gravity = Gravity.RIGHT;
                descContainer.addView(closeImg, params);
                break;
            case 4:
                action.addView(closeImg, params);
                break;
            case 5:
                params.gravity = Gravity.RIGHT;
                action.addView(closeImg, params);
                break;
        }
    }

    /**
     * log日志输出
     */
    @Override
    public void log(String msg) {
        // Every message is prefixed with TAG before being passed to the shared logger.
        DAULogger.LogDByDebug(TAG + msg);
    }
}
