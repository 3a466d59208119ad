/*
 * Builds a native-ad interstitial as a dimmed full-screen overlay holding a card, and scales every
 * part of the card from a 720x1174 reference design so it keeps its proportions on any screen.
 * initIntersView builds the view tree and binds it to mNativeAd. Then initCloseViewType0 or
 * initCloseViewType1 adds the close button, and both read containerSize, nativeContainer,
 * titleContainer, descContainer and action, which initIntersView sets. Online config keys, chosen
 * by admobChildConfig.homeinters, set the close button's size, side and delay and switch on a
 * pulse animation on the action button. Request and show calls log and then delegate to the base
 * adapter.
 */
package com.google.ads.mediation.admob;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jh.utils.DAULogger;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.TypeUtil;

import java.util.Random;

public class AdmobNativeInterstitial4Adapter extends CustomEventAdmobNativeInterstitialBaseAdapter {
	/**
	 * Prefix added to every message written through log().
	 */
	private static final String TAG ="AdmobPlus NativeInter4 ";
	@Override
	public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String s, MediationAdRequest mediationAdRequest, Bundle bundle) {
		log("Admob调用了requestInterstitialAd，开始发起广告请求");
		// Loading is left entirely to the base adapter, which this subclass calls after logging.
		super.requestInterstitialAd(context, customEventInterstitialListener, s, mediationAdRequest, bundle);
	}

	@Override
	public void showInterstitial() {
		log("showInterstitial");
		super.showInterstitial();
	}

	@Override
	public void initIntersView() {
		log(" initIntersView ");
		// Nothing is built unless an ad is loaded and the context is a live Activity. The cast
		// assumes mContext is an Activity and throws otherwise. When the guard fails, the view
		// fields keep their earlier values.
		if(mNativeAd != null && mContext != null && !((Activity) mContext).isFinishing()) {
			intersRootView = new RelativeLayout(mContext);
			intersRootView.setBackgroundColor(Color.argb(180,30,30,30));

			// Returning true consumes every touch on the dim backdrop, so taps outside the card
			// never reach the views beneath the overlay.
			intersRootView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					log("intersRootView onTouch event " + motionEvent);
					return true;
				}
			});

			float screenWidth = BaseActivityHelper.getScreenWidth(mContext);

			Drawable containerBg =  mContext.getResources().getDrawable(CtUrlHelper.getIdByName("drawable",
					"native_new4_container"));

			// 720f * screenWidth / 720 equals screenWidth, so the ratio is the screen width
			// divided by the drawable's intrinsic width. The card therefore spans the full width
			// and keeps the drawable's aspect. For example, a 1080 px screen with a 720x1174
			// drawable gives a ratio of 1.5 and a 1080x1761 card.
			float ratio = 720f * screenWidth / 720 / containerBg.getIntrinsicWidth();
			containerSize = new Size();
			containerSize.width = (int) (containerBg.getIntrinsicWidth() * ratio);
			containerSize.height = (int)(containerBg.getIntrinsicHeight() * ratio);
			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(containerSize.width, containerSize.height);
			containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			nativeContainer = new NativeAdView(mContext);
			nativeContainer.setBackground(containerBg);
			intersRootView.addView(nativeContainer, containerParams);

			titleContainer = new FrameLayout(mContext);
			Size titleContSize = new Size();
			// Each child size and margin is the card dimension times a reference pixel value over
			// 720 (width) or 1174 (height). With a 1080x1761 card, the title box is 1080*481/720 =
			// 721 by 1761*130/1174 = 195 px, and its top margin is 457 px, with integer division
			// truncating.
			titleContSize.width = containerSize.width * 481 /720;
			titleContSize.height = containerSize.height * 130 / 1174;
			FrameLayout.LayoutParams titleContParams = new FrameLayout.LayoutParams(titleContSize.width, titleContSize.height);
			titleContParams.gravity = Gravity.CENTER_HORIZONTAL;
			titleContParams.setMargins(0, containerSize.height * 305 / 1174, 0, 0);
			nativeContainer.addView(titleContainer, titleContParams);
			String text ;
			log("getHeadline " + mNativeAd.getHeadline());
			if(mNativeAd.getHeadline() != null){
				text =  mNativeAd.getHeadline();
				// A headline longer than 6 characters is cut to its first 5. A 6-character
				// headline is kept whole, and a 7-character one becomes 5. A null headline falls
				// back to a fixed text.
				if(text.length() > 6) {
					text = text.substring(0, 5);
				}
			} else
				text  = "游戏使人快乐";
			TextView tv = new TextView(mContext);
			tv.setSingleLine();
			tv.setEllipsize(TruncateAt.END);
			tv.setText(text);
			tv.setTextSize(30);
			tv.setTextColor(Color.rgb(255,255,255));
			tv.setGravity(Gravity.CENTER);
			Size tvSize = new Size();
			tvSize.width = containerSize.width * 427 /720;
			tvSize.height = containerSize.height * 75 / 1174;
			FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(tvSize.width, tvSize.height);
			tvParams.gravity = Gravity.CENTER;
			titleContainer.addView(tv, tvParams);

			Size backSize = new Size();
			backSize.width = containerSize.width * 615 /720;
			backSize.height = containerSize.height * 439 / 1174;
			FrameLayout.LayoutParams adbackParams = new FrameLayout.LayoutParams(backSize.width, backSize.height);
			adbackParams.gravity = Gravity.CENTER_HORIZONTAL;
			adbackParams.setMargins(0, containerSize.height * 455 / 1174, 0, 0);
			adbackLayout = new FrameLayout(mContext);
			nativeContainer.addView(adbackLayout, adbackParams);
			// The MediaView fills the ad area. The "AD" label is added after it, so it draws on
			// top, in the bottom-left corner.
			MediaView mView = new MediaView(mContext);
			FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mediaParams.gravity = Gravity.CENTER;
			adbackLayout.addView(mView, mediaParams);
			TextView adView = new TextView(mContext);
			adView.setBackgroundColor(Color.argb(180, 30, 30, 30));
			adView.setTextColor(Color.rgb(180, 180, 180));
			adView.setTextSize(9);
			adView.setText("AD");
			FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			adViewParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
			adViewParams.setMargins(containerSize.width * 5 / 720, 0, 0, containerSize.height * 5 / 1174);
			adbackLayout.addView(adView, adViewParams);

			descContainer = new FrameLayout(mContext);
			Size descSSize = new Size();
			descSSize.width = containerSize.width * 640 / 720;
			descSSize.height = containerSize.height * 100 / 1174;
			FrameLayout.LayoutParams descParams = new FrameLayout.LayoutParams(descSSize.width, descSSize.height);
			descParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			descParams.setMargins(0, 0, 0, containerSize.height * 165 / 1174);
			nativeContainer.addView(descContainer, descParams);

			TextView descText = new TextView(mContext);
			String str = mNativeAd != null ? mNativeAd.getBody() : "";
			descText.setText(str);
			descText.setTextSize(18);
			descText.setTextColor(Color.rgb(22, 20, 15));
			descText.setEllipsize(TruncateAt.END);
			Size dSize = new Size();
			dSize.width = containerSize.width * 550 / 720;
			dSize.height = containerSize.height * 84 / 1174;
			FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(dSize.width, dSize.height);
			textParams.gravity = Gravity.CENTER;
			descContainer.addView(descText, textParams);

			Drawable actionBtnBg = mContext.getResources().getDrawable(CtUrlHelper.getIdByName("drawable",
					"native_new_action_btn"));
			Size actionBtnSize = new Size();
			actionBtnSize.width = containerSize.width * 361 / 720;
			actionBtnSize.height = containerSize.height * 135 / 1174;
			FrameLayout.LayoutParams actionBtnParams = new FrameLayout.LayoutParams(actionBtnSize.width, actionBtnSize.height);
			actionBtnParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			actionBtnParams.setMargins(0, 0, 0, containerSize.height * 15 / 1174);
			action = new FrameLayout(mContext);
			action.setClickable(false);
			action.setBackground(actionBtnBg);

			nativeContainer.addView(action, actionBtnParams);
			TextView actionTxt = new TextView(mContext);
			actionTxt.setSingleLine();
			actionTxt.setEllipsize(TruncateAt.END);
			str = mNativeAd != null ? mNativeAd.getCallToAction() : "";
			actionTxt.setText(str);
			actionTxt.setTextSize(24);
			actionTxt.setTextColor(Color.rgb(255,255,255));
			FrameLayout.LayoutParams actionTxtParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			actionTxtParams.gravity = Gravity.CENTER;
			action.addView(actionTxt, actionTxtParams);

			// The SDK expects the asset views to be registered with the NativeAdView before
			// setNativeAd. The headline and body are registered as their containers, not as the
			// TextViews inside them.
			nativeContainer.setCallToActionView(action);
			nativeContainer.setMediaView(mView);
			nativeContainer.setHeadlineView(titleContainer);
			nativeContainer.setBodyView(descContainer);
			nativeContainer.setNativeAd(mNativeAd);
		}
	}

	@Override
	public void initCloseViewType0() {
		log("initCloseViewType0");
		// Each unit of moreSize adds 10 reference pixels to the 40-pixel close button. For
		// example, moreSize 2 on a 1080-wide card gives 1080*60/720 = 90 px. If admobChildConfig
		// is null or homeinters is neither 0 nor 1, no key is read and moreSize, location, btnTime
		// and animatorValue all stay 0.
		int moreSize = 0;
		if(admobChildConfig != null && admobChildConfig.homeinters == 0) {
			moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_four"), 0);
		} else if(admobChildConfig != null && admobChildConfig.homeinters == 1) {
			moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_four_home"), 0);
		}
		log(" initView  moreSize : "+moreSize);

		Drawable closeBtnBg = mContext.getResources().getDrawable(CtUrlHelper.getIdByName("drawable",
				"native_new_close_btn"));
		Size closeBtnSize = new Size();
		closeBtnSize.width = containerSize.width * (40 + moreSize*10) / 720;
		closeBtnSize.height = containerSize.height * (40 +moreSize*10) / 1174;
		FrameLayout.LayoutParams closeBtnParams = new FrameLayout.LayoutParams(closeBtnSize.width, closeBtnSize.height);
		int location = 0;
		if(admobChildConfig != null&&admobChildConfig.homeinters == 0) {
			// The key lookup passes 1 as its default. If admobChildConfig is null, though,
			// location stays 0 and takes the random branch.
			location = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_four"), 1);
		} else if(admobChildConfig != null&&admobChildConfig.homeinters == 1) {
			location = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_four_home"), 1);
		}
		log(" initView  location : "+location);
		// Location 1 pins the button top-right. Any other value picks left or right at random,
		// 50/50, each time the view is built. Both sides use a 184/1174 top margin and a 72/720
		// side margin.
		if(location == 1){
			closeBtnParams.gravity = Gravity.RIGHT;
			closeBtnParams.setMargins(0, containerSize.height * 184 / 1174, containerSize.width * 72 / 720, 0);
		} else {
			int d = new Random().nextInt(2);
			log(" initView  d : "+d);
			if(d == 0)
				closeBtnParams.setMargins(containerSize.width * 72 / 720, containerSize.height * 184 / 1174, 0, 0);
			else {
				closeBtnParams.gravity = Gravity.RIGHT;
				closeBtnParams.setMargins(0, containerSize.height * 184 / 1174, containerSize.width * 72 / 720, 0);
			}
		}
		closeImg = new ImageView(mContext);
		closeImg.setImageDrawable(closeBtnBg);
		closeImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				closeAd();
			}
		});
		// The button is attached hidden and then shown at once when btnTime is 0, or otherwise
		// after btnTime seconds through mHander. For example, 3 becomes 3000 ms.
		nativeContainer.addView(closeImg, closeBtnParams);
		closeImg.setVisibility(View.GONE);

		int btnTime = 0;// 关闭按钮延迟出现时间
		if(admobChildConfig != null&&admobChildConfig.homeinters == 0) {
			btnTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_four"), 0);
		} else if(admobChildConfig != null&&admobChildConfig.homeinters == 1) {
			btnTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_four_home"), 0);
		}
		if(btnTime == 0) {
			closeImg.setVisibility(View.VISIBLE);
		} else {
			mHander.postDelayed(new Runnable() {
				@Override
				public void run() {
					closeImg.setVisibility(View.VISIBLE);
				}
			}, btnTime * 1000);
		}

		int animatorValue = 0;// 安装按钮动画开关
		if(admobChildConfig != null&&admobChildConfig.homeinters == 0) {
			animatorValue = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_four"), 0);
		} else if(admobChildConfig != null&&admobChildConfig.homeinters == 1) {
			animatorValue = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_four_home"), 0);
		}
		if(animatorValue != 0) {
			// The action button shrinks to half size and grows back over each 2-second run. The
			// values are symmetric, so REVERSE mode looks the same in either direction. A repeat
			// count of 200 gives 201 runs, about 402 seconds. X and Y start back to back with
			// equal settings, so they pulse together.
			ObjectAnimator animatorY = ObjectAnimator.ofFloat(action,"scaleY",new float[]{1,0.5f,1});
			ObjectAnimator animatorX = ObjectAnimator.ofFloat(action,"scaleX",new float[]{1,0.5f,1});

			animatorY.setDuration(2000);
			animatorY.setRepeatCount(200);
			animatorY.setRepeatMode(ValueAnimator.REVERSE);
			animatorY.start();
			animatorX.setDuration(2000);
			animatorX.setRepeatCount(200);
			animatorX.setRepeatMode(ValueAnimator.REVERSE);
			animatorX.start();
		}
	}

	@Override
	public void initCloseViewType1() {
		log("initCloseViewType1");
		// initCloseBtnLocation creates and places closeImg before setCloseBtnAction is called.
		initCloseBtnLocation();
		setCloseBtnAction();

	}

	@Override
	public void initCloseBtnLocation() {
		// This close button always has the 40-reference-pixel size, with no online enlargement,
		// and no click listener is set here.
		Drawable closeBtnBg = mContext.getResources().getDrawable(CtUrlHelper.getIdByName("drawable", "native_new_close_btn"));
		Size closeBtnSize = new Size();
		closeBtnSize.width = containerSize.width * 40 / 720;
		closeBtnSize.height = containerSize.height * 40 / 1174;
		FrameLayout.LayoutParams closeBtnParams = new FrameLayout.LayoutParams(closeBtnSize.width, closeBtnSize.height);
		closeImg = new ImageView(mContext);
		closeImg.setImageDrawable(closeBtnBg);
		// Values 0 and 1 put the button left or right in the title box, 2 and 3 in the description
		// box, and 4 and 5 on the action button. Any other value leaves closeImg created but not
		// attached to any parent.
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
	@Override
	public void log(String str){
		// Every message goes through DAULogger.LogDByDebug with TAG in front.
		DAULogger.LogDByDebug(TAG + str);
	}
}
