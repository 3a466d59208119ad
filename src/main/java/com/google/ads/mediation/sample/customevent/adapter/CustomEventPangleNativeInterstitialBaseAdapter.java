/*
 * Loads one Pangle feed ad through the custom event interstitial interface and shows it as a
 * full-screen overlay on top of the host Activity's content. requestInterstitialAd reads online
 * config values and picks a plan mode and a close-button type by random draw. It then starts an
 * asynchronous feed load, and feedAdListener keeps the first ad and reports the load result to the
 * mediation listener. showInterstitial needs a prior successful load and an Activity context; it
 * builds the views through overridable hooks, registers click views with the ad and schedules
 * closes on mHander. Every close path ends in closeAd, which the hasClose flag lets run only once
 * per showing.
 */
package com.google.ads.mediation.sample.customevent.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.google.ads.ReportManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.jh.adapters.TTAdManagerHolder;
import com.jh.config.DAUAdmobChildConfig;
import com.jh.utils.DAULogger;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CustomEventPangleNativeInterstitialBaseAdapter implements CustomEventInterstitial {

    public static final String TAG = "CustomEventPangleNativeInterstitialBaseAdapter";

    public Context mContext;
    public String mAppId;
    public String mPid;
    public TTFeedAd mNativeAd;
    public CustomEventInterstitialListener mInterstitialListener;
    /**
     * Root overlay that initIntersView is expected to build; showInterstitial adds it, closeAd
     * removes it, and registerClickView uses its direct children when the whole area is clickable.
     */
    public RelativeLayout intersRootView;
    public FrameLayout action ;
    /**
     * Created anew in each showInterstitial call, and every delayed close and delayed close-button
     * listener is posted through it, so those paths need showInterstitial to have run.
     */
    public Handler mHander;

    /**
     * Set by the first touch outside the registered views so that dead-area handling runs once per
     * showing; showInterstitial resets it.
     */
    public boolean hasTouchUnregisterView;
    /**
     * Never reset in this class, so only the first click callback of this instance reports a click
     * and schedules a close.
     */
    public boolean hasClick;
    /**
     * Makes closeAd run once, since auto-close, dead-area close and post-click close may all be
     * queued.
     */
    public boolean hasClose;
    public DAUAdmobChildConfig admobChildConfig;


    public FrameLayout titleContainer;
    public FrameLayout descContainer;
    public FrameLayout nativeContainer;
    public FrameLayout adbackLayout;
    public ImageView closeImg;

    /**
     * 1 means the close button works at once, 2 means it may work only after
     * interCloseBtnLowDelayTime seconds; it stays 0 until requestInterstitialAd sets it, and
     * setCloseBtnAction then attaches nothing.
     */
    public int closeBtnType;

    //中关闭按钮的概率
    public int  interCloseBtnLowRate;
    //关闭按钮延迟多少秒后可以点击关闭
    public int  interCloseBtnLowDelayTime;
    //插屏自动关闭时间
    public int interShowAutoCloseTime;
    //点击区域，0指定区域触发跳转，其他值全区域触发跳转
    public int interPangleClickArea;
    //关闭按钮的位置
    public int interCloseBtnLocation;
    //点击无效区域后几秒关闭插屏
    public int interNouseClickAutoCloseTime;

    //点击无效区域功能概率
    public int interNouseActionRate;
    //点击无效区域功能开关
    public int interNouseActionSwitch;

    /**
     * 0 is the default plan, 1 the old plan, and 2 the scene-two plan, where the close button is
     * placed and armed only after a tap on a dead area.
     */
    public int planMode = 0 ;//方案模式

    public Size containerSize;

    public class Size {
        public int  width ;
        public int  height;
    }


    public final static String SHOW_AUTO_CLOSETIME   =   "inters_show_auto_closetime";         	//插屏自动关闭时间
    public final static String SHOW_NOUSE_CLICK_AUTO_CLOSETIME   =   "inters_show_nouse_click_auto_closetime";         	//点击控件外区域,关闭插屏的时间
    public final static String PANGLE_CLICKAREA   =   "inters_pangle_clickarea";             //点击区域，0指定区域触发跳转，其他值全区域触发跳转
    public final static String CLOSEBTN_LOW_RATE    =   "inters_closebtn_low_rate";        //中关闭按钮的概率
    public final static String CLOSEBTN_LOW_DELAYTIME   =   "inters_closebtn_low_delaytime";     //关闭按钮延迟多少秒后可以点击关闭
    public final static String CLOSEBTN_LOCATION   =   "inters_closebtn_low_location";            //关闭按钮的位置


    public final static String NOUSE_ACTION_FUNCTION_RATE   =   "inters_nouse_action_rate";            //点击无效区域功能概率
    public final static String NOUSE_ACTION_FUNCTION_SWITCH   =   "inters_nouse_action_switch";            //点击无效区域功能开关

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String pubId, MediationAdRequest mediationAdRequest, Bundle bundle) {

        // Fallbacks when a key is missing: auto-close 15 s, dead-area close 0 (off), click area 0
        // (restricted), scene-two rate -1 (absent), switch 0 (off).
        interShowAutoCloseTime=  TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(SHOW_AUTO_CLOSETIME),15);
        interNouseClickAutoCloseTime=  TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(SHOW_NOUSE_CLICK_AUTO_CLOSETIME),0);
        interPangleClickArea =  TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(PANGLE_CLICKAREA),0);
        interNouseActionRate=  TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(NOUSE_ACTION_FUNCTION_RATE),-1);
        interNouseActionSwitch=  TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(NOUSE_ACTION_FUNCTION_SWITCH),0);

        log("interShowAutoCloseTime " + interShowAutoCloseTime );
        log("interNouseClickAutoCloseTime " + interNouseClickAutoCloseTime );
        log("interPangleClickArea " + interPangleClickArea );
        log("interNouseActionRate " + interNouseActionRate );
        log("interNouseActionSwitch " + interNouseActionSwitch );
        // Rate -1 gives plan 0 and rate 0 gives plan 1. Rate 100 gives plan 2 only when the switch
        // is 1. For rates from 1 to 99 a draw decides; for example, rate 30 with switch 1 gives
        // plan 2 for random values 0..29 and plan 1 for 30..99.
        if(interNouseActionRate == -1 ) {
            //如果场景二的概率获取不到，场景二不生效
            planMode = 0;
        } else if (interNouseActionRate == 0 ){
            //全走老方案
            planMode = 1;
        }
        else if (interNouseActionRate == 100 ) {
            if (interNouseActionSwitch == 0){//不开启关闭场景二
                log("配置错误，场景二概率100%时，需要开启点击无效区域触发功能");
                planMode = 0;
            } else if (interNouseActionSwitch == 1){//开启者走场景二方案
                planMode = 2;
            }
        } else {//1-99
            int   clickMode = getIndexByRate(interNouseActionRate);
            if (clickMode == 0) {
                if (interNouseActionSwitch == 0){//不开启关闭场景二
                    log("配置错误，场景二概率大于0时，需要开启点击无效区域触发功能");
                    planMode = 0;
                } else if (interNouseActionSwitch == 1){//开启者走场景二方案
                    planMode = 2;
                } } else if (clickMode == 1) {//全走老方案
                planMode = 1;
            }
        }
        log("最终配置方案 planMode: " + planMode);

        //老方案
        if (planMode == 1) {
            // Plan 1 falls back to a low rate of 0; getIndexByRate(0) always returns 1, so without
            // config the close button works at once.
            interCloseBtnLocation =  TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(CLOSEBTN_LOCATION),0);
            interCloseBtnLowRate = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(CLOSEBTN_LOW_RATE),0);
            interCloseBtnLowDelayTime= TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(CLOSEBTN_LOW_DELAYTIME),0);
        } else if (planMode == 2){
            // Plan 2 falls back to a low rate of 100 and a delay of 5 s; getIndexByRate(100)
            // always returns 0, so the close button becomes clickable 5 s after it is armed. In
            // plan 0 none of these three fields is read, so they keep their current values.
            interCloseBtnLocation =  TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(CLOSEBTN_LOCATION),0);

            interCloseBtnLowRate = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(CLOSEBTN_LOW_RATE),100);

            interCloseBtnLowDelayTime= TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(CLOSEBTN_LOW_DELAYTIME),5);
        }
        log("interCloseBtnLocation " + interCloseBtnLocation );
        log("interCloseBtnLowRate " + interCloseBtnLowRate );
        log("interCloseBtnLowDelayTime " + interCloseBtnLowDelayTime );

        //获取关闭按钮类型
        int  closeIndex = getIndexByRate(interCloseBtnLowRate);
        // Index 0 comes up with a probability of interCloseBtnLowRate percent.
        if (closeIndex == 0){ //中关闭
            closeBtnType =2;
        }else if(closeIndex == 1){ //常驻关闭
            closeBtnType =1;
        }
        //2 中关闭  1常驻关闭
        log("closeBtnType " + closeBtnType );
        log("关闭按钮真假判断 " + (closeBtnType == 1) );
        mContext = context;
        mInterstitialListener = customEventInterstitialListener;
        // pubId must be "appId,placementId"; with fewer than two comma-separated parts, split[1]
        // throws ArrayIndexOutOfBoundsException.
        String[] split = pubId.split(",");
        mAppId = split[0];
        mPid = split[1];

        TTAdNative ttAdNative = TTAdManagerHolder.getInstance().createAdNative(mContext.getApplicationContext(),mAppId);

        // The requested image size, 790x592, is passed to setImageAcceptedSize together with a
        // count of one ad.
        int width = 790;

        int height = 592;

        AdSlot adSlot = new AdSlot.Builder().setCodeId(mPid)
                .setImageAcceptedSize(width,height).setAdCount(1).build();

        // The load is asynchronous and its result arrives on feedAdListener, so the request is
        // reported and the child config fetched before any result comes back.
        ttAdNative.loadFeedAd(adSlot, feedAdListener);

        ReportManager.getInstance().reportRequestAd(mPid);

        admobChildConfig = ReportManager.getInstance().getAdmobChildConfig(mPid);

    }

    public TTAdNative.FeedAdListener feedAdListener = new TTAdNative.FeedAdListener() {
        @Override
        public void onError(int code, String message) {

            if (mInterstitialListener != null) {

                log(" onFeedAdLoad 加载失败 :" + code + ",message=" +message);
                // The SDK error code is passed both to the mediation listener and to
                // ReportManager, and only when a listener is present.
                mInterstitialListener.onAdFailedToLoad(new AdError(code, "feedAdListener loaded fail ",message));
                ReportManager.getInstance().reportRequestAdError(mPid, code,message);
            }
        }

        @Override
        public void onFeedAdLoad(List<TTFeedAd> list) {

            // A null or empty list is treated as no fill and reported with code 3; in this branch
            // nothing is sent to ReportManager.
            if(list == null || list.size() ==0){

                if (mInterstitialListener != null) {
                    log(" onFeedAdLoad 加载失败 : 3ERROR_CODE_NO_FILL");
                    mInterstitialListener.onAdFailedToLoad(new AdError(3,"feedAdListener loaded succes .","feedAdListener loaded success .but ad no fill "));
                }

                return;

            }

            // The slot asked for one ad, so only the first entry is kept and shown.
            mNativeAd = list.get(0);


            if(mInterstitialListener != null && mNativeAd != null){
                mInterstitialListener.onAdLoaded();
                log(" onFeedAdLoad 广告加载成功");
                ReportManager.getInstance().reportRequestAdScucess(mPid);
            }

        }
    };
    @Override
    public void onDestroy() {
        log( " onDestroy");
        if(feedAdListener != null){
            // Only the load listener field is cleared here.
            feedAdListener = null;
        }

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void showInterstitial() {


        // mContext is cast to Activity, so a non-Activity context throws ClassCastException; a
        // finishing Activity gets no overlay.
        if(mContext != null && !((Activity) mContext).isFinishing() ){

            // new Handler() binds to the Looper of the thread that calls showInterstitial, so
            // every delayed close runs on that thread.
            mHander = new Handler();
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // initIntersView must build intersRootView and the containers and close image
                    // used below; in this class it does nothing.
                    initIntersView();
                    log(" 展示广告");
                /*将创建好的组件添加到你的Activity*/
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                /*获取父控件*/
                    ViewGroup parent = (ViewGroup) intersRootView.getParent();
                /*防止重复添加，移除已存在的view*/
                    if (parent != null) {
                        // Android throws IllegalStateException when a view that already has a
                        // parent is added again, so any earlier parent is detached first.
                        parent.removeView(intersRootView);
                    }
                    ((Activity)mContext).addContentView(intersRootView, layoutParams);

                    mInterstitialListener.onAdOpened();
                    ReportManager.getInstance().reportShowAd(mPid);
                    // These flags are reset on each showing so that dead-area handling and closeAd
                    // can run again.
                    hasTouchUnregisterView = false;
                    hasClose = false;

                    // Plan 2 sets up no close view here; it waits for a tap on a dead area.
                    if (planMode == 0) {
                        initCloseViewType0();
                    } else if (planMode == 1){
                        initCloseViewType1();
                    }

                    registerClickView();


                    // For example, the fallback of 15 posts closeInterRunnable after 15000 ms.
                    if (interShowAutoCloseTime > 0 ) {
                        //interShowAutoCloseTime秒后自动关闭插屏
                        mHander.postDelayed(closeInterRunnable, interShowAutoCloseTime * 1000);
                    }

                    // Dead-area detection applies only in restricted click mode, where the title,
                    // back layout, description and action views are the only registered views.
                    if (interPangleClickArea == 0) {
                        //点击无效区域
                        nativeContainer.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                log("admobNativeLastView onTouch");


                                // Once a dead-area touch has been handled, later touches skip the
                                // checks.
                                if (hasTouchUnregisterView) {
                                    return false;
                                }
                                boolean inRegisterView = hasClickRegisterView(event);
                                log("hasClickRegisterView " + inRegisterView);
                                if (!inRegisterView) {
                                    hasTouchUnregisterView = true;

                                    // Plans 0 and 1 schedule a close after
                                    // interNouseClickAutoCloseTime seconds when that value is
                                    // positive; plan 2 places the close button and arms it
                                    // according to closeBtnType.
                                    if (planMode != 2 ) {
                                        if (interNouseClickAutoCloseTime > 0) {
                                            //interNouseClickAutoCloseTime秒后自动关闭插屏
                                            mHander.postDelayed(closeInterRunnable, interNouseClickAutoCloseTime * 1000);
                                        }
                                    } else {
                                        initCloseBtnLocation();
                                        setCloseBtnAction();
                                    }
                                }

                                // Returning false leaves the event unconsumed, so the view's own
                                // touch handling still receives it.
                                return false;
                            }
                        });
                    }



                }
            });


        }


    }

    /**
     * Tests the touch against the same four views that registerClickView registers in restricted
     * mode.
     */
    public boolean hasClickRegisterView(MotionEvent event) {


        boolean inTitle = isInViewArea(titleContainer,event.getRawX(),event.getRawY());
        boolean inLayout = isInViewArea(adbackLayout,event.getRawX(),event.getRawY());
        boolean inDesc = isInViewArea(descContainer,event.getRawX(),event.getRawY());
        boolean inAction = isInViewArea(action,event.getRawX(),event.getRawY());

        return inTitle || inLayout || inDesc || inAction;
    }


    /**
     * Returns 0 with a probability of rate percent and 1 otherwise; for example, rate 30 with
     * random value 12 returns 0, and with random value 45 returns 1.
     */
    private int getIndexByRate(int rate) {
        int loopNumber = 2;
        int[] ratees = new int[loopNumber];
        ratees[0]= rate;
        ratees[1] = 100 - rate;
        int index = 0;
        // nextInt(100) yields 0..99, so each unit of rate adds one percentage point.
        int random = new Random().nextInt(100);
        log("随机数 : " +  random);
        int loop = 0;
        for (int i = 0 ; i < loopNumber ;i++){
            loop += ratees[i];
            if (random < loop){
                index = i;
                break;
            }
        }
        return index;
    }




    /**
     * The bounds are strict, so a point on the edge of the visible rectangle counts as outside.
     */
    public boolean isInViewArea(View view, float rawX ,float rawY) {

        boolean result = false;
        Rect globalVisibleRect = new Rect();
        view.getGlobalVisibleRect(globalVisibleRect);
        log("getGlobalVisibleRect " + globalVisibleRect);
        result = rawX > globalVisibleRect.left && rawX < globalVisibleRect.right && rawY > globalVisibleRect.top && rawY< globalVisibleRect.bottom;
        return result;
    }


    /**
     * Shared by auto-close, dead-area close and post-click close; whichever fires first closes the
     * ad, and closeAd ignores the rest.
     */
    public Runnable closeInterRunnable = new Runnable() {
        @Override
        public void run() {
            log("closeInterRunnable" );
            closeAd();
        }
    };


    public void closeAd() {
        log("closeAd" );
        if(hasClose){
            log("closeAd 插屏已经关闭" );
            return;
        }
        // The flag is set before the view is removed, so a repeated call returns early.
        hasClose = true;
        /*获取父控件*/
        if(intersRootView != null){
            ViewGroup parent = (ViewGroup) intersRootView.getParent();
            if (parent != null) {
            /*移除插屏view*/
                parent.removeView(intersRootView);
            }
        }
        // Reached once per showing because of the hasClose guard.
        mInterstitialListener.onAdClosed();

    }

    public void setCloseClickListener() {
        // closeImg must already exist, so the view hooks have to create it before this is called.
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();

            }
        });
    }


    /**
     * Empty in this class, so plan 0 and plan 1 add no close view unless an overriding method
     * does.
     */
    public void initCloseViewType0() {

    }
    public void initCloseViewType1() {

    }
    public void initCloseBtnLocation(){

    };
    public void initIntersView(){

    };

    /**
     * In restricted mode only the four named views take clicks; otherwise every direct child of
     * the root overlay does.
     */
    public void registerClickView() {
        List<View> clickViewList = new ArrayList<>();

        if (interPangleClickArea == 0) {
            clickViewList.add(titleContainer);
            clickViewList.add(adbackLayout);
            clickViewList.add(descContainer);
            clickViewList.add(action);
        } else {
            int childCount = intersRootView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                clickViewList.add(intersRootView.getChildAt(i));
            }
        }

        // Clicks on the listed views reach the ad SDK, which calls back into the listener below;
        // no creative views are passed.
        mNativeAd.registerViewForInteraction(intersRootView, clickViewList, null, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                    /*点击 统计*/
                log( " onAdClicked 点击广告");
                // onAdClicked and onAdCreativeClick share the hasClick guard, so only one of them
                // reports, and the ad closes 2000 ms after that click.
                if( hasClick){
                    log( "hasClick true");
                    return;
                }
                hasClick = true ;
                if(mInterstitialListener != null){
                    mInterstitialListener.onAdClicked();
                    ReportManager.getInstance().reportClickAd(mPid);
                }

                mHander.postDelayed(closeInterRunnable,  2000);
            }
            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                    /*点击 统计*/
                log( " onAdCreativeClick 点击广告");
                if( hasClick){
                    log( "hasClick true");
                    return;
                }
                hasClick = true ;
                if(mInterstitialListener != null){
                    mInterstitialListener.onAdClicked();
                    ReportManager.getInstance().reportClickAd(mPid);
                }
                mHander.postDelayed(closeInterRunnable,  2000);

            }
            @Override
            public void onAdShow(TTNativeAd ad) {
                log( " onAdShow ");

            }
        });

    }

    public void setCloseBtnAction(){


        // Type 1 arms the close image at once. Type 2 arms it at once when the delay is 0;
        // otherwise, for example, a delay of 5 arms it after 5000 ms, and taps before that do
        // nothing.
        switch (closeBtnType){
            case 1:
                setCloseClickListener();
                break;
            case 2:{
                    if (interCloseBtnLowDelayTime == 0) {
                        setCloseClickListener();
                    } else {
                        mHander.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setCloseClickListener();
                            }
                        }, interCloseBtnLowDelayTime * 1000);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The message is appended straight after TAG with no separator.
     */
    public void log(String msg) {

        {
            DAULogger.LogDByDebug(TAG + msg);
        }
    }
}
