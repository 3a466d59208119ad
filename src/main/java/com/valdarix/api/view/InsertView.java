/*
 * Shows an interstitial as a dimmed full-screen overlay with the ad centered and scaled to at most
 * 80% of each screen dimension. It handles image, GIF, HTML and video content and rejects the text
 * and image-text forms with RequestFail. For video, doVideo loads a VideoController and reports
 * the load result, showView passes the controller's data in a Bundle to VideoAct, and
 * onActivityResult reads click and completion back, then closes. setClsBtn stores a close-button
 * position code and width that override the base close-button getters. showView depends on doVideo
 * having run first.
 */
package com.valdarix.api.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdarix.api.act.VideoAct;
import com.valdarix.api.base.BaseView;
import com.valdarix.api.utils.ClassUtil;
import com.valdarix.api.utils.Constant;
import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.video.VideoController;

public class InsertView extends BaseView {

	private static final String ADAPTERTYPE = "itst";
	/**
	 * Created in doVideo and null until then.
	 */
	private VideoController mVideoController;
	/**
	 * Position code: 1 places the close button inside the ad view, 2 outside it, and any other
	 * value falls back to the base class.
	 */
	private int mClsPosition  = 0;
	private int mWidth = 0;

	public InsertView(Context context, int  ApiID,  String appID, String key, DBTDelegate adapterListener) {
		super(context, ADAPTERTYPE, ApiID, appID, key, adapterListener);
	}


	@Override
	protected void addRootView(RelativeLayout layout) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// 0xb0 alpha over black dims the content behind the ad to about 69% opacity.
		rootView.setBackgroundColor(0xb0000000);
		// 拦截背景上的触摸事件
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		addView(rootView, lp);
	}

	/*
	 * 其他不支持插屏
	 */
	@Override
	protected void doImageTxt(Bitmap bm) {
		setAdStatus(AdStatus.RequestFail, "插屏暂不支持使用图文拼装广告");
	}
	@Override
	protected void doTxt(){
		setAdStatus(AdStatus.RequestFail, "插屏暂不支持使用文本拼装广告");
	}

	@Override
	protected RelativeLayout.LayoutParams getHtmlLayoutParams(){
		// Video ads keep the base HTML layout instead of the scaled box below.
		if( data.getIsVideoAd() ){
			//视频样式
			return super.getHtmlLayoutParams();
		}

		int width = data.getWidth();
		int height = data.getHeight();

		// 防止未设置width/height的情况, 设置一个默认值
		if ( width <= 0 || height <= 0){
			width = 480;
			height = 500 + 200;
		}
		// 获得和广告等比的放大.  要求不能全屏，留白至少20%
		int max_width = (int)( dbtRequestUtil.getDeviceSceenWidth(ctx) * 0.8 );
		int max_height = (int)( dbtRequestUtil.getDeviceSceenHeight(ctx) *0.8 );

		float fScale = (float)max_width / width;
		boolean bValid = ((float)height * fScale < max_height );
		// When width-fit scaling makes the ad too tall, it is fitted to height instead. For
		// example, 480x1000 would be 1800 tall, so fScale becomes 1.536 and the box is 737x1536.
		if( ! bValid){
			fScale = (float)max_height / height;
		}
		int new_webview_width = (int)(fScale * width);
		int new_webview_height = (int)(fScale * height);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new_webview_width, new_webview_height);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lp.setMargins(0, 0, 0, 0);

		Logger.LogD(ADAPTERTYPE, "html webview size:"+new_webview_width + "-"+ new_webview_height);

		return lp;
	}


	/**
	 * 图片插屏的处理
	 *
	 * @param bm
	 */
	@Override
	protected void addImages(Bitmap bm) {
		if (ctx == null || ((Activity)ctx).isFinishing()){
			return;
		}
		Logger.LogD(ADAPTERTYPE, "图片广告获取成功,开始填充图片广告");
		// 展示图片
		// 获取图片的大小
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 获得和广告等比的放大.
		int max_width = (int)( dbtRequestUtil.getDeviceSceenWidth(ctx) * 0.8 );
		int max_height = (int)( dbtRequestUtil.getDeviceSceenHeight(ctx) *0.8 );

		float fScale = (float)max_width / width;
		boolean bValid = ((float)height * fScale < max_height );
		if( ! bValid){
			fScale = (float)max_height / height;
		}
		int new_width_px = (int) (fScale*width);
		int new_height_px = (int) (fScale*height);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new_width_px, new_height_px);

		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lp.setMargins(0, 0, 0, 0);

		ImageView iv_bg = new ImageView(ctx);
		iv_bg.setImageBitmap(bm);
		iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_bg.setId(Constant.VIEEWID_IMAGE);
		iv_bg.setPadding(0, 0, 0, 0);

		rootView.addView(iv_bg, lp);

		if( ! data.getDbtApiResponse()){
			addLogo(iv_bg);
		}
		addAdsFont();//添加广告字
		addCloseButton(iv_bg);// 添加关闭
		iv_bg.setOnTouchListener(onTouchListener);
		super.addImages(null);
	}

	/**
	 * Both values are only stored here. They take effect when the close-button getters are called.
	 */
	public void setClsBtn(int clsPostion , int width ){
		this.mClsPosition = clsPostion;
		this.mWidth = width;
		Logger.LogD(ADAPTERTYPE,"mClsPosition : " + mClsPosition + " mWidth : " + mWidth);
	}

	@Override
	protected CloseButtomType getCloseButtomType(){
		if( mClsPosition == 1 ){
			return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW;
		}
		else if( mClsPosition == 2) {
			return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW;
		}
		return super.getCloseButtomType();
	}

	@Override
	protected int getCloseBtnWidth(){
		Logger.LogD(ADAPTERTYPE, "getCloseBtnWidth  : " + mWidth);
		// A width of 10 or less is treated as unset and gives the base width.
		if ( mWidth > 10 ){
			return mWidth;
		}
		return super.getCloseBtnWidth();
	}
	@Override
	protected int getCloseBtnHeight(){
		Logger.LogD(ADAPTERTYPE, "getCloseBtnHeight  : " + mWidth);
		// Position 1 gives a square button. Position 2 uses mWidth directly with integer math, so
		// 64 gives 64*53/32 = 106 and there is no fallback when mWidth is 10 or less.
		if( mClsPosition == 1 ){
			return getCloseBtnWidth();
		}
		else if( mClsPosition == 2){
			return mWidth*53/32;
		}
		return super.getCloseBtnHeight();
	}


	@Override
	protected RelativeLayout.LayoutParams getGifParams(byte[] bt) {
		// The first frame of the GIF gives the size, which is scaled like a static image;
		// undecodable bytes return null.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);
		if( null == bitmap){
			return null;
		}
		// 获取图片的大小
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Logger.LogD(ADAPTERTYPE,"width : " + width + " height : " + height );
		// 获得和广告等比的放大.
		int max_width = (int)( dbtRequestUtil.getDeviceSceenWidth(ctx) * 0.8 );
		int max_height = (int)( dbtRequestUtil.getDeviceSceenHeight(ctx)*0.8 );

		float fScale = (float)max_width / width;
		boolean bValid = ((float)height * fScale < max_height );
		if( ! bValid){
			fScale = (float)max_height / height;
		}
		int new_width_px = (int) (fScale*width);
		int new_height_px = (int) (fScale*height);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new_width_px, new_height_px);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lp.setMargins(0, 0, 0, 0);
		return lp;
	}

	// 视频广告需要单独处理
	@Override
	public void doVideo(){
		Logger.LogD(ADAPTERTYPE, "开始处理视频做插屏广告");
		// Each call replaces any earlier controller, and showView reads whichever one was created
		// last.
		mVideoController = new VideoController(ctx);
		mVideoController.setVideoData(data);
		mVideoController.setVideoStateListener(new VideoController.VideoStateListener() {

			@Override
			public void LoadSuccess(Boolean success) {
				if(success)
				{
					setAdStatus(AdStatus.RequestSuccess);
				}
				else
				{
					setAdStatus(adStatus .RequestFail);
				}

			}
		});
		mVideoController.load();
	}

	@Override
	public void showView() {
		Logger.LogD(ADAPTERTYPE,"showView");

		// 开启全屏播放页面
		Bundle bd = new Bundle();
		bd.putString("videoPath", mVideoController.getFilePath());
		bd.putInt("videoDura", mVideoController.getVideoDura());
		bd.putSerializable("videoPgtMap", mVideoController.getPgtMap());
		bd.putSerializable("videoEvtMap", mVideoController.getEvtMap());
		bd.putString("cadStart",mVideoController.getCadStartFile());
		bd.putString("cadEnd",mVideoController.getCadEndFile());
		bd.putString("dpUrl",mVideoController.getDeepLink());
		bd.putInt("urlAtt",mVideoController.getUrlAtt());
		bd.putString("urlAtu", mVideoController.getUrlAtu());
		bd.putInt("clickPosType",mVideoController.getClickPosType());
		bd.putSerializable("trackMap", mVideoController.getTrackMap());
		bd.putString("positionType", positionType);
		bd.putInt("apiId",mApiID);
		bd.putString("dlpkg",mVideoController.getDlPkg());
		bd.putInt("keep", mVideoController.getKeepTime());
		ClassUtil.startActivityForResult(ctx, VideoAct.class, false,bd);
		// The base showView runs only after VideoAct has been launched.
		super.showView();
	}

	@Override
	public void removeVideo() {
		Logger.LogD(ADAPTERTYPE,"removeVideo");
		super.removeVideo();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.LogD(ADAPTERTYPE,"onActivityResult  requestCode : " + requestCode+ "  resultCode : "+resultCode +"  data : " +data);
		// Here data is the Intent parameter, which shadows the inherited ad data field.
		int apiId = data.getIntExtra("api_id",-1);
		String postionType = data.getStringExtra("position_type");
		// A result counts only when it is RESULT_OK, its api_id equals this view's mApiID and its
		// position_type is "itst". Results meant for other ads are ignored.
		if ((resultCode == Activity.RESULT_OK) && (super.mApiID == apiId)&& TextUtils.equals(postionType, ADAPTERTYPE) ) {
			Boolean click = data.getBooleanExtra("video_click", false);
			if (click) {
				// Both click and completion can be reported from one result, and the view is
				// closed whether or not either flag was set.
				setAdStatus(AdStatus.ClickAPI , "");
			}
			Boolean complete = data.getBooleanExtra("video_complete",false);
			if( complete ) {
				setAdStatus(AdStatus.Complete);
			}
			close();
		}
	}
}
