/*
 * Builds a full-screen interstitial from a Google Mobile Ads native ad (mNativeAd), sizing every
 * drawable and offset against a 1080 px wide design so the layout keeps its proportions on any
 * screen width. initIntersView must run first. It creates the dimmed root view, the NativeAdView
 * container and the title, media, body and call-to-action areas that the close-button methods
 * later attach to. initCloseViewType0 pins a close button to the container using online config
 * keys picked by the homeinters flag, with an optional show delay and a pulsing call-to-action.
 * initCloseViewType1 instead puts the button inside one content area chosen by
 * interCloseBtnLocation.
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

/**
 * Supplies only view building and logging. mNativeAd, ctx, adzConfig, closeImg, mHander and the
 * container fields are inherited from AdmobNativeInterstitialBaseAdapter.
 */
public class AdmobNativeInterstitialAdapter extends AdmobNativeInterstitialBaseAdapter{

	/**
	 * Platform id, also used as the prefix of every log line through TAG.
	 */
	public static final int ADPLAT_ID = 778;
	private static final String TAG = ADPLAT_ID+"------AdmobPlus Native Inters New3 ";

	public AdmobNativeInterstitialAdapter(Context context, DAUInterstitialConfig daunInterstitialConfig,
										  DAUAdPlatDistribConfig daunAdPlatDistribConfig,
										  DAUInterstitialCoreListener daunInterstitialCoreListener) {
		super(context, daunInterstitialConfig, daunAdPlatDistribConfig, daunInterstitialCoreListener);
	}

	/**
	 * Lays out the ad as root view, then container, then title strip, media box, body text and
	 * action button, and finally binds them to the NativeAdView.
	 */
	@Override
	public void initIntersView() {
		log(" initIntersView ");
		// ctx is cast to Activity, so it must be one. With no ad loaded or a finishing Activity,
		// nothing is built and the view fields keep their previous values.
		if (null == mNativeAd || null == ctx || ((Activity)ctx).isFinishing()){
			return;
		}
		intersRootView = new RelativeLayout(ctx);
		intersRootView.setBackgroundColor(Color.argb(180,30,30,30));
		// Returning true consumes every touch on the dimmed backdrop, so taps outside the ad never
		// reach the views underneath.
		intersRootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				log("intersRootView onTouch event " + motionEvent);
				return true;
			}
		});
		// all sizes are laid out against a 1080 px wide design
		float screenWidth = BaseActivityHelper.getScreenWidth(ctx);
		Drawable containerBack = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable","native_new3_container"), null);
		// Target width is the full screen width (1080 of 1080 design px). For example, on a 720 px
		// screen a 1080x1500 drawable gives scale 0.667 and a 720x1000 container, keeping the
		// drawable's aspect ratio.
		float containerScale  = screenWidth * 1080f/ 1080f / (float)containerBack.getIntrinsicWidth();
		containerSize = new Size();
		containerSize.width = (int)(containerScale * containerBack.getIntrinsicWidth());
		containerSize.height = (int)(containerScale * containerBack.getIntrinsicHeight());
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(containerSize.width, containerSize.height);
		containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// A top margin of 30 design px shifts the otherwise centred container slightly downwards.
		containerParams.setMargins(0,(int)(screenWidth * 30/1080f),0,0);
		nativeContainer = new NativeAdView(ctx);
		nativeContainer.setBackground(containerBack);
		intersRootView.addView(nativeContainer,containerParams);

		titleContainer = new FrameLayout(ctx);
		Drawable titleBack = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable","native_new3_top"), null);
		Size topSize = new Size();
		// The title strip is 994 design px wide, about 653 px on a 720 px screen, with its height
		// following the drawable's aspect ratio.
		float topScale  = screenWidth * 994/ 1080f / (float)titleBack.getIntrinsicWidth();
		topSize.width = (int)(topScale * titleBack.getIntrinsicWidth());
		topSize.height = (int)(topScale * titleBack.getIntrinsicHeight());
		FrameLayout.LayoutParams titleContainerParams = new FrameLayout.LayoutParams(topSize.width,topSize.height);
		titleContainerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		titleContainerParams.setMargins(0,(int)(screenWidth * 224/1080f),0,0);
		titleContainer.setBackground(titleBack);
		nativeContainer.addView(titleContainer,titleContainerParams);
		log("getHeadline "+mNativeAd.getHeadline());
		// Fixed fallback text, used only when the ad has no headline.
		String title = "游戏使人快乐";
		if (mNativeAd.getHeadline()!=null){
			title = mNativeAd.getHeadline();
			// Headlines of up to 6 characters are kept whole. Anything longer is cut to its first
			// 5, so a 7-character headline shows 5 characters.
			if(title.length()>6){
				title = title.substring(0,5);
			}
		}
		TextView titleText = new TextView(ctx);
		titleText.setSingleLine();
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleText.setText(title);
		titleText.setTextSize(42);
		titleText.setTextColor(Color.rgb(255, 255, 255));
		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
		// The bottom margin of 40 design px lifts the text above the strip's vertical centre.
		textParams.setMargins(0,0,0,(int)(screenWidth * 40/1080f));
		titleContainer.addView(titleText,textParams);

		Drawable adContainer = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable","native_new3_adback"), null);
		Size adbackSize = new Size();
		// The ad frame is 800 design px wide and sits 555 design px below the container top. The
		// 790x592 media view is centred inside it, leaving a thin border of the frame drawable.
		float adScale  = screenWidth * 800/ 1080f / (float)adContainer.getIntrinsicWidth();
		adbackSize.width = (int)(adScale * adContainer.getIntrinsicWidth());
		adbackSize.height = (int)(adScale * adContainer.getIntrinsicHeight());


		FrameLayout.LayoutParams adContainerParams = new FrameLayout.LayoutParams(adbackSize.width,adbackSize.height);
		adContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
		adContainerParams.setMargins(0,(int)(screenWidth * 555/1080f),0,0);
		adbackLayout = new FrameLayout(ctx);
		adbackLayout.setBackground(adContainer);
		nativeContainer.addView(adbackLayout,adContainerParams);

		Size mediaViewSize = new Size();
		// Unlike the drawable-backed parts, the media size comes only from the screen width, for
		// example 526x394 px on a 720 px screen.
		mediaViewSize.width = (int)(screenWidth * 790/1080f);
		mediaViewSize.height = (int)(screenWidth * 592/1080f);
		MediaView mediaView = new MediaView(ctx);
		FrameLayout.LayoutParams mediaLayoutParams = new FrameLayout.LayoutParams(mediaViewSize.width,mediaViewSize.height);
		mediaLayoutParams.gravity = Gravity.CENTER;
		adbackLayout.addView(mediaView,mediaLayoutParams);

		TextView adText = new TextView(ctx);
		adText.setBackgroundColor(Color.argb(180,30,30,30));
		adText.setTextColor(Color.rgb(180, 180, 180));
		adText.setTextSize(9);
		// This small label is placed in the bottom-left corner of the media frame, inset 10 design
		// px on both sides.
		adText.setText("AD");
		FrameLayout.LayoutParams adTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adTextParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		int margin = (int) (screenWidth * 10 / 1080f);
		adTextParams.setMargins(margin, 0, 0, margin);
		adbackLayout.addView(adText, adTextParams);


		descContainer = new FrameLayout(ctx);
		// The body area is as wide as the ad frame and 60 design px shorter than the title strip,
		// and it starts 1200 design px from the container top.
		FrameLayout.LayoutParams descContainerParams = new FrameLayout.LayoutParams(adbackSize.width,topSize.height-(int)(60*screenWidth/1080f));
		descContainerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		descContainerParams.setMargins(0, (int)(1200*screenWidth/1080f), 0,0);
		nativeContainer.addView(descContainer,descContainerParams);

		TextView body = new TextView(ctx);
		body.setText(mNativeAd!=null?mNativeAd.getBody():"");
		body.setTextSize(16);
		body.setTextColor(Color.rgb(88, 36, 129));
		body.setEllipsize(TextUtils.TruncateAt.END);
		FrameLayout.LayoutParams bodyParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels, not scaled by the 1080 design width, so they look
		// relatively larger on narrow screens.
		bodyParams.setMargins(40,40,40,0);
		descContainer.addView(body,bodyParams);

		Drawable actionContainer = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable","native_new3_bottom"), null);
		Size actionSize = new Size();
		float actionScale  = screenWidth * 512/ 1080f / (float)actionContainer.getIntrinsicWidth();
		actionSize.width = (int)(actionScale * actionContainer.getIntrinsicWidth());
		actionSize.height = (int)(actionScale * actionContainer.getIntrinsicHeight());

		FrameLayout.LayoutParams actionContainerParams = new FrameLayout.LayoutParams(actionSize.width,actionSize.height);
		actionContainerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		// The action button is anchored to the container bottom, 89 design px up, and is 512
		// design px wide.
		actionContainerParams.setMargins(0,0,0,(int)(screenWidth * 89/1080f));
		action = new FrameLayout(ctx);
		action.setClickable(false);
		action.setBackground(actionContainer);
		nativeContainer.addView(action,actionContainerParams);

		TextView actionText = new TextView(ctx);
		actionText.setSingleLine();
		actionText.setEllipsize(TextUtils.TruncateAt.END);
		actionText.setText(mNativeAd!=null?mNativeAd.getCallToAction():"");
		actionText.setTextSize(24);
		actionText.setTextColor(Color.rgb(255, 255, 255));
		FrameLayout.LayoutParams actionTextParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		actionTextParams.gravity = Gravity.CENTER;
		actionTextParams.setMargins(0,0,0,(int)(screenWidth * 4/1080f));
		action.addView(actionText,actionTextParams);

		// The asset views are registered before setNativeAd, so the native ad is bound to views
		// that are already known to the container.
		nativeContainer.setCallToActionView(action);
		nativeContainer.setMediaView(mediaView);
		nativeContainer.setHeadlineView(titleContainer);
		nativeContainer.setBodyView(descContainer);
		nativeContainer.setNativeAd(mNativeAd);
	}

	/**
	 * Reads size, position, show delay and animation from online config. homeinters 0 selects the
	 * plain keys and 1 selects the "_home" keys. A null adzConfig or any other homeinters value
	 * skips every lookup and keeps each local default.
	 */
	@Override
	public void initCloseViewType0() {
		log("initCloseViewType0");
		int moreSize = 0;
		if (adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters==0){
			moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_three"),0);
		}else if (adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters==1){
			moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_three_home"),0);
		}
		log(" initView  moreSize : " + moreSize);
		Drawable closeBtn = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable","native_new_close_btn"), null);
		Size closeSize = new Size();
		float screenWidth = BaseActivityHelper.getScreenWidth(ctx);
		// Base size is 50 design px plus 10 per moreSize step. For example, moreSize 2 on a 720 px
		// screen gives 70*720/1080 ≈ 46 px wide.
		float scale  = (50+ moreSize * 10) * screenWidth/ 1080f / (float)closeBtn.getIntrinsicWidth();
		closeSize.width = (int)(scale * closeBtn.getIntrinsicWidth());
		closeSize.height = (int)(scale * closeBtn.getIntrinsicHeight());
		FrameLayout.LayoutParams closeBtnParams = new FrameLayout.LayoutParams(closeSize.width, closeSize.height);

		// Without a config lookup this stays 0, which falls into the random branch. When a lookup
		// runs, a missing or unparsable value defaults to 1, the fixed top-right position.
		int colseLocation = 0;
		if (adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters==0){
			colseLocation = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_three"),1);
		}else if (adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters==1){
			colseLocation = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_three_home"),1);
		}
		log(" initView  location : " + colseLocation);
		if (colseLocation==1){    //固定 右上角
			closeBtnParams.gravity = Gravity.RIGHT;
			closeBtnParams.setMargins(0,(int)(screenWidth * 311/1080f),(int)(screenWidth * 79/1080f),0);
		}else {
			// nextInt(2) returns 0 or 1, so each branch has even odds. Both corners use the same
			// 311 design px top offset and a 79 design px side inset.
			Random random = new Random();
			int d = random.nextInt(2);
			log(" initView  d : " + d);
			if (d == 0){//左上角
				closeBtnParams.setMargins((int)(screenWidth * 79/1080f),(int)(screenWidth * 311/1080f),0,0);
			}else {//右上角
				closeBtnParams.gravity = Gravity.RIGHT;
				closeBtnParams.setMargins(0, (int) (screenWidth * 311 / 1080f), (int) (screenWidth * 79 / 1080f), 0);
			}
		}

		closeImg = new ImageView(ctx);
		closeImg.setImageDrawable(closeBtn);
		closeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAd();
			}
		});
		nativeContainer.addView(closeImg,closeBtnParams);
		// Hidden right after it is added. It becomes visible at once when the delay is 0, or later
		// through mHander.
		closeImg.setVisibility(View.GONE);
		int delayTime = 0;
		if (adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters==0){
			delayTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_three"),0);
		}else if (adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters==1){
			delayTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_three_home"),0);
		}

		if (delayTime == 0){
			closeImg.setVisibility(View.VISIBLE);
		}else {
			// delayTime is in seconds, so 3 becomes a 3000 ms post.
			mHander.postDelayed(new Runnable() {
				@Override
				public void run() {
					closeImg.setVisibility(View.VISIBLE);
				}
			},delayTime * 1000);
		}

		int actionBtnAnim = 0;
		if (adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters==0){
			actionBtnAnim = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_three"),0);
		}else if (adzConfig != null && ((DAUInterstitialConfig)adzConfig).homeinters==1){
			actionBtnAnim = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_three_home"),0);
		}

		// Any non-zero value turns on a pulse of the action button. It is scaled from 1 to 0.5 and
		// back on both axes with two separate animators that share the same timing, so the two
		// axes stay in step.
		if (actionBtnAnim != 0) {
			ObjectAnimator animatorY = ObjectAnimator.ofFloat(action, "scaleY", new float[]{1f, 0.5f, 1f});
			ObjectAnimator animatorX = ObjectAnimator.ofFloat(action, "scaleX", new float[]{1f, 0.5f, 1f});
			animatorY.setDuration(2000);
			// With REVERSE mode and 200 repeats, each 2000 ms run plays 201 times, about 402 s of
			// pulsing in total.
			animatorY.setRepeatCount(200);
			animatorY.setRepeatMode(ValueAnimator.REVERSE);
			animatorY.start();

			animatorX.setDuration(2000);
			animatorX.setRepeatCount(200);
			animatorX.setRepeatMode(ValueAnimator.REVERSE);
			animatorX.start();
		}
	}

	/**
	 * Placement comes first, so closeImg is already set when setCloseBtnAction runs.
	 */
	@Override
	public void initCloseViewType1() {
		log("initCloseViewType1");
		initCloseBtnLocation();
		setCloseBtnAction();
	}

	/**
	 * Uses a fixed 50 design px size with no online override. It needs titleContainer,
	 * descContainer and action from initIntersView to exist, so initIntersView must run first.
	 */
	@Override
	public void initCloseBtnLocation() {
		Drawable closeBtn = ResourcesCompat.getDrawable(ctx.getResources(), CtUrlHelper.getIdByName("drawable","native_new_close_btn"), null);
		Size closeSize = new Size();
		float scale  = 50 * BaseActivityHelper.getScreenWidth(ctx)/ 1080f / (float)closeBtn.getIntrinsicWidth();
		closeSize.width = (int)(scale * closeBtn.getIntrinsicWidth());
		closeSize.height = (int)(scale * closeBtn.getIntrinsicHeight());
		FrameLayout.LayoutParams closeBtnParams = new FrameLayout.LayoutParams(closeSize.width, closeSize.height);
		closeImg = new ImageView(ctx);
		closeImg.setImageDrawable(closeBtn);

		// 0 and 1 put the button in the title strip, 2 and 3 in the body area, and 4 and 5 in the
		// action button. In each pair the odd value is right-aligned. Any other value creates
		// closeImg but leaves it unattached.
		switch (interCloseBtnLocation){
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

	/**
	 * Every message is prefixed with TAG and goes through DAULogger.LogDByDebug.
	 */
	@Override
	public void log(String msg){
		DAULogger.LogDByDebug(TAG+msg);
	}

}
