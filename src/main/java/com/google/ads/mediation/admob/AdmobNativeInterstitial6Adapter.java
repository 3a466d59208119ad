/*
 * Builds and shows a native-ad interstitial inside AdMob custom-event mediation, drawing the
 * layout in code on top of the base adapter's request and show flow. initIntersView scales a
 * background drawable to the screen width, places headline, media, body and call-to-action views
 * at fixed fractions of that container, and binds them to the native ad. The close-button methods
 * then add a close image and read containerSize, nativeContainer, titleContainer, descContainer
 * and action, which are set only in initIntersView, so it must run first. Close-button size,
 * placement and reveal delay, and a pulsing call-to-action, come from online config keys chosen by
 * admobChildConfig.homeinters.
 */
package com.google.ads.mediation.admob;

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

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jh.utils.DAULogger;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.TypeUtil;

import java.util.Random;

public class AdmobNativeInterstitial6Adapter extends CustomEventAdmobNativeInterstitialBaseAdapter {
	private static final String TAG = "AdmobPlus NativeInter6 ";

	@Override
	public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
		// The request itself is handled entirely by the base adapter; this override only adds a
		// log line before delegating.
		log("Admob调用了requestInterstitialAd，开始发起广告请求");
		
		super.requestInterstitialAd(context, listener, serverParameter, mediationAdRequest, customEventExtras);
	}

	@Override
	public void showInterstitial() {
		// Showing is likewise delegated unchanged to the base adapter after logging.
		log("showInterstitial");

		super.showInterstitial();
	}

	@Override
	public void initIntersView() {
		log(" initIntersView ");
		// Without a loaded native ad nothing is built, so the layout fields keep whatever values
		// they had before this call.
		if (mNativeAd == null)
			return;

		// mContext must be an Activity, because the cast throws ClassCastException otherwise; a
		// finishing activity gets no views.
		if (mContext == null || ((Activity)mContext).isFinishing())
			return;
		intersRootView = new RelativeLayout(mContext);
		// Alpha 180 of 255 gives a mostly opaque dark backdrop behind the ad card.
		intersRootView.setBackgroundColor(Color.argb(180, 30, 30, 30));
		intersRootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				log("intersRootView" + " onTouch event " + event);
				// Returning true consumes touches that land on the backdrop itself, so they do not
				// pass through to the screen underneath.
				return true;
			}
		});
		float screenWidth = BaseActivityHelper.getScreenWidth(mContext);

		int containerBgId = CtUrlHelper.getIdByName("drawable", "native_new6_container");
		Drawable containerBg = ResourcesCompat.getDrawable(mContext.getResources(), containerBgId, null);
		// In float math screenWidth * 720 / 720 equals screenWidth, so scale stretches the
		// drawable's intrinsic width to the full screen width; e.g. a 1080 px screen and a 360 px
		// drawable give 3.0.
		float scale = screenWidth * 720 / 720 / containerBg.getIntrinsicWidth();

		containerSize = new CustomEventAdmobNativeInterstitialBaseAdapter.Size();
		// Width and height share one scale, keeping the drawable's aspect ratio; a 360x587
		// drawable at 3.0 becomes 1080x1761.
		containerSize.width = (int) (containerBg.getIntrinsicWidth() * scale);
		containerSize.height = (int) (containerBg.getIntrinsicHeight() * scale);

		RelativeLayout.LayoutParams mintersParams = new RelativeLayout.LayoutParams(containerSize.width, containerSize.height);
		mintersParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		nativeContainer = new NativeAdView(mContext);
		nativeContainer.setBackground(containerBg);

		intersRootView.addView(nativeContainer, mintersParams);

		titleContainer = new FrameLayout(mContext);
		CustomEventAdmobNativeInterstitialBaseAdapter.Size titleContainerSize = new CustomEventAdmobNativeInterstitialBaseAdapter.Size();
		// Every child size and margin below is an integer fraction of containerSize, with 720 as
		// the width denominator and 1174 as the height denominator, truncated toward zero; for
		// 1080x1761 the title box is 1080*427/720 = 640 by 1761*147/1174 = 220.
		titleContainerSize.width = containerSize.width * 427 / 720;
		titleContainerSize.height = containerSize.height * 147 / 1174;

		FrameLayout.LayoutParams titleBoxParams = new FrameLayout.LayoutParams(titleContainerSize.width, titleContainerSize.height);
		titleBoxParams.gravity = Gravity.CENTER_HORIZONTAL;
		// Only a top margin is set, so the title box is pinned from the card's top edge:
		// 1761*285/1174 = 427 px in the example.
		titleBoxParams.setMargins(0, containerSize.height * 285 / 1174, 0, 0);
		nativeContainer.addView(titleContainer, titleBoxParams);

		String titleStr = "游戏使人快乐";
		String title_ = mNativeAd.getHeadline();
		log("getHeadline " + mNativeAd.getHeadline());
		// A null headline keeps the built-in default text. A headline longer than 6 characters is
		// cut to its first 5, so "ABCDEFG" becomes "ABCDE", while one of exactly 6 is kept whole.
		if (mNativeAd.getHeadline() != null) {
			title_ = mNativeAd.getHeadline();
			if (title_.length() > 6) {
				titleStr = title_.substring(0, 5);
			} else {
				titleStr = title_;
			}
		}
		TextView title = new TextView(mContext);
		title.setSingleLine();
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setText(titleStr);
		// TextView.setTextSize(float) is in sp, so the title scales with the user's font setting
		// and not with the container.
		title.setTextSize(30);
		title.setTextColor(Color.rgb(255, 255, 255));
		title.setGravity(Gravity.CENTER);

		CustomEventAdmobNativeInterstitialBaseAdapter.Size titleSize = new CustomEventAdmobNativeInterstitialBaseAdapter.Size();
		titleSize.width = containerSize.width * 272 / 720;
		titleSize.height = containerSize.height * 87 / 1174;
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(titleSize.width, titleSize.height);
		titleParams.gravity = Gravity.CENTER;
		titleContainer.addView(title, titleParams);

		CustomEventAdmobNativeInterstitialBaseAdapter.Size coverSize = new CustomEventAdmobNativeInterstitialBaseAdapter.Size();
		coverSize.width = containerSize.width * 615 / 720;
		coverSize.height = containerSize.height * 439 / 1174;
		FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(coverSize.width, coverSize.height);
		coverParams.gravity = Gravity.CENTER_HORIZONTAL;
		// The cover frame is 1080*615/720 = 922 by 1761*439/1174 = 658 in the example, starting
		// 455/1174 of the height from the top.
		coverParams.setMargins(0, containerSize.height * 455 / 1174, 0, 0);
		adbackLayout = new FrameLayout(mContext);
		nativeContainer.addView(adbackLayout, coverParams);

		MediaView adView = new MediaView(mContext);
		// The media view fills the whole cover frame.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		adbackLayout.addView(adView, layoutParams);

		TextView adLabel = new TextView(mContext);
		adLabel.setBackgroundColor(Color.argb(180, 30, 30, 30));
		adLabel.setTextColor(Color.rgb(180, 180, 180));
		adLabel.setTextSize(9);
		adLabel.setText("AD");
		// The label sits in the bottom-left corner over the media.
		FrameLayout.LayoutParams adparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		adparams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		// Small inset from the media frame's bottom-left corner, 1080*5/720 = 7 px wide in the
		// example.
		adparams.setMargins(containerSize.width * 5 / 720, 0, 0, containerSize.height * 5 / 1174);
		adbackLayout.addView(adLabel, adparams);

		descContainer = new FrameLayout(mContext);
		CustomEventAdmobNativeInterstitialBaseAdapter.Size descSize = new CustomEventAdmobNativeInterstitialBaseAdapter.Size();
		descSize.width = containerSize.width * 640 / 720;
		descSize.height = containerSize.height * 100 / 1174;
		FrameLayout.LayoutParams descParams = new FrameLayout.LayoutParams(descSize.width, descSize.height);
		descParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// The body box is anchored from the bottom, 170/1174 of the height up, so it stays above
		// the action button anchored 35/1174 up.
		descParams.setMargins(0, 0, 0, containerSize.height * 170 / 1174);
		nativeContainer.addView(descContainer, descParams);

		TextView describle = new TextView(mContext);
		String describle_ = "";
		if (mNativeAd != null) {
			describle.setText(mNativeAd.getBody());
		} else {
			describle.setText(describle_);
		}
		describle.setTextSize(18);
		describle.setTextColor(Color.rgb(22, 20, 15));
		describle.setEllipsize(TextUtils.TruncateAt.END);

		CustomEventAdmobNativeInterstitialBaseAdapter.Size describleSize = new CustomEventAdmobNativeInterstitialBaseAdapter.Size();
		describleSize.width = containerSize.width * 550 / 720;
		describleSize.height = containerSize.height * 84 / 1174;
		FrameLayout.LayoutParams describleParams = new FrameLayout.LayoutParams(describleSize.width, describleSize.height);
		describleParams.gravity = Gravity.CENTER;
		descContainer.addView(describle, describleParams);

		int actionBgId = CtUrlHelper.getIdByName("drawable", "native_new_action_btn");
		Drawable actionBg = ResourcesCompat.getDrawable(mContext.getResources(), actionBgId, null);
		CustomEventAdmobNativeInterstitialBaseAdapter.Size buttonSize = new CustomEventAdmobNativeInterstitialBaseAdapter.Size();
		buttonSize.width = containerSize.width * 361 / 720;
		buttonSize.height = containerSize.height * 135 / 1174;
		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(buttonSize.width, buttonSize.height);
		buttonParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		buttonParams.setMargins(0, 0, 0, containerSize.height * 35 / 1174);
		this.action = new FrameLayout(mContext);
		// The button frame is not clickable itself; it gains click handling only through its
		// registration as the call-to-action view below.
		action.setClickable(false);
		action.setBackground(actionBg);
		nativeContainer.addView(action, buttonParams);

		TextView adtext = new TextView(mContext);
		adtext.setSingleLine();
		adtext.setEllipsize(TextUtils.TruncateAt.END);
		adtext.setText(this.mNativeAd != null ? mNativeAd.getCallToAction() : "");
		adtext.setTextSize(24);
		adtext.setTextColor(Color.rgb(255, 255, 255));
		FrameLayout.LayoutParams adTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		adTextParams.gravity = Gravity.CENTER;
		action.addView(adtext, adTextParams);

		// Asset views are registered before setNativeAd binds the ad to them; the headline and
		// body are registered as their frames, not the inner TextViews.
		nativeContainer.setCallToActionView(action);
		nativeContainer.setMediaView(adView);
		nativeContainer.setHeadlineView(titleContainer);
		nativeContainer.setBodyView(descContainer);
		nativeContainer.setNativeAd(mNativeAd);
	}

	@Override
	public void initCloseViewType0() {
		log("initCloseViewType0");
		int moreSize = 0;

		// homeinters 0 reads the plain keys and 1 the _home keys; a null config or any other value
		// skips both, leaving moreSize, location, delay and animator at 0.
		if (admobChildConfig != null && admobChildConfig.homeinters == 0) {
			moreSize = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_six"),
					0);
		} else if (admobChildConfig != null && admobChildConfig.homeinters == 1) {
			moreSize = TypeUtil.ObjectToIntDef(
					BaseActivityHelper.getOnlineConfigParams("inters_closebtn_clicksize_six_home"), 0);
		}
		log(" initView " + " moreSize : " + moreSize);

		int closeBtnId = CtUrlHelper.getIdByName("drawable", "native_new_close_btn");
		Drawable closeBtnBg = ResourcesCompat.getDrawable(mContext.getResources(), closeBtnId, null);
		CustomEventAdmobNativeInterstitialBaseAdapter.Size imageSize = new CustomEventAdmobNativeInterstitialBaseAdapter.Size();
		// moreSize adds 10 units per step to a 40-unit base: with moreSize 2 and a 1080x1761 card,
		// the button is 1080*60/720 = 90 by 1761*60/1174 = 90 px.
		imageSize.width = containerSize.width * (40 + 10 * moreSize) / 720;
		imageSize.height = containerSize.height * (40 + 10 * moreSize) / 1174;
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(imageSize.width, imageSize.height);

		// The config default of 1 applies only when a key is read; when neither branch runs,
		// locatin stays 0 and the random placement below is used.
		int locatin = 0;

		if (admobChildConfig != null && admobChildConfig.homeinters == 0) {
			locatin = TypeUtil.ObjectToIntDef(
					BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_six"), 1);
		} else if (admobChildConfig != null && admobChildConfig.homeinters == 1) {
			locatin = TypeUtil.ObjectToIntDef(
					BaseActivityHelper.getOnlineConfigParams("inters_closebtn_location_six_home"), 1);
		}
		log(" initView " + " location : " + locatin);

		if (locatin == 1) {
			imageParams.gravity = Gravity.RIGHT;
			// Right-aligned, 1761*184/1174 = 276 px from the top and 1080*72/720 = 108 px from the
			// right edge in the example.
			imageParams.setMargins(0, containerSize.height * 184 / 1174, containerSize.width * 72 / 720, 0);
		} else {
			// Randomly place the close button on the left or right side
			Random d = new Random();
			// nextInt(2) returns 0 or 1 with equal chance; 0 keeps the default top-left gravity
			// and mirrors the right-side margins on the left.
			int dd = d.nextInt(2);
			log(" initView " + " d : " + dd);
			if (dd == 0) {
				imageParams.setMargins(containerSize.width * 72 / 720, containerSize.height * 184 / 1174, 0, 0);
			} else {
				imageParams.gravity = Gravity.RIGHT;
				imageParams.setMargins(0, containerSize.height * 184 / 1174, containerSize.width * 72 / 720, 0);
			}
		}

		closeImg = new ImageView(mContext);
		closeImg.setImageDrawable(closeBtnBg);
		closeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeAd();
			}
		});
		nativeContainer.addView(closeImg, imageParams);
		// The button is added hidden so that a configured delay can reveal it later.
		closeImg.setVisibility(View.GONE);

		int delayTime = 0;

		if (admobChildConfig != null && admobChildConfig.homeinters == 0) {
			delayTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_six"),
					0);
		} else if (admobChildConfig != null && admobChildConfig.homeinters == 1) {
			delayTime = TypeUtil.ObjectToIntDef(
					BaseActivityHelper.getOnlineConfigParams("inters_closebtn_delaytime_six_home"), 0);
		}
		if (delayTime == 0) {
			closeImg.setVisibility(View.VISIBLE);
		} else {
			// The delay is in seconds; the 1000L factor makes the millisecond product a long, so
			// e.g. 3 posts the reveal after 3000 ms on mHander.
			mHander.postDelayed(new Runnable() {

				@Override
				public void run() {
					closeImg.setVisibility(View.VISIBLE);
				}
			}, delayTime * 1000L);
		}

		int actionbtn_animator = 0;

		if (admobChildConfig != null && admobChildConfig.homeinters == 0) {
			actionbtn_animator = TypeUtil
					.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_six"), 0);
		} else if (admobChildConfig != null && admobChildConfig.homeinters == 1) {
			actionbtn_animator = TypeUtil.ObjectToIntDef(
					BaseActivityHelper.getOnlineConfigParams("inters_actionbtn_animator_six_home"), 0);
		}
		// Any non-zero value turns the pulse on. Each cycle scales the button from 1.0 down to 0.5
		// and back over 2000 ms, REVERSE replays it backwards, and 200 repeats give 201 cycles.
		// The X and Y animators are started separately, not as one set.
		if (actionbtn_animator != 0) {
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
	public void initCloseViewType1() {
		log("initCloseViewType1");

		// initCloseBtnLocation creates and attaches closeImg before setCloseBtnAction runs.
		initCloseBtnLocation();
		setCloseBtnAction();
	}

	@Override
	public void initCloseBtnLocation() {
		int closeBtnId = CtUrlHelper.getIdByName("drawable", "native_new_close_btn");
		Drawable closeBtnBg = ResourcesCompat.getDrawable(mContext.getResources(), closeBtnId, null);

		CustomEventAdmobNativeInterstitialBaseAdapter.Size imageSize = new CustomEventAdmobNativeInterstitialBaseAdapter.Size();
		// Fixed 40-unit size with no config enlargement: 60 by 60 px on a 1080x1761 card.
		imageSize.width = containerSize.width * (40) / 720;
		imageSize.height = containerSize.height * (40) / 1174;
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(imageSize.width, imageSize.height);

		closeImg = new ImageView(mContext);
		closeImg.setImageDrawable(closeBtnBg);

		// Even values place the button at the left and odd values at the right of the title, body
		// or action frame, in pairs 0-1, 2-3 and 4-5; any other value leaves closeImg created but
		// not attached to any view.
		switch (interCloseBtnLocation) {
		case 0:
			titleContainer.addView(closeImg, imageParams);
			break;
		case 1:
			imageParams.gravity = Gravity.RIGHT;
			titleContainer.addView(closeImg, imageParams);
			break;
		case 2:
			descContainer.addView(closeImg, imageParams);
			break;
		case 3:
			imageParams.gravity = Gravity.RIGHT;
			descContainer.addView(closeImg, imageParams);
			break;
		case 4:
			action.addView(closeImg, imageParams);
			break;
		case 5:
			imageParams.gravity = Gravity.RIGHT;
			action.addView(closeImg, imageParams);
			break;
		}
	}

	@Override
	public void log(String msg) {
		// Every message gets the TAG prefix so this adapter's lines can be told apart in the
		// shared log.
		DAULogger.LogDByDebug(TAG + msg);
	}

}
