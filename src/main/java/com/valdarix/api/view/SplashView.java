/*
 * Shows a full-screen splash image ad on a translucent black root view, with HTML and GIF content
 * laid out to fill it with no margins. addImages picks a layout by data.getDbtApiResponse(). One
 * layout is a full-screen image with an optional centered sub-image shrunk to fit the screen, plus
 * the ad label. The other is a full-screen image with logo, ad label, close button and touch
 * handling. Both layouts end by calling super.addImages(null). Image-with-text and text-only
 * creatives are refused with RequestFail.
 */
package com.valdarix.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdarix.api.base.BaseView;
import com.valdarix.api.utils.Constant;
import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.utils.Logger;
import com.weltaria.common.BaseActivityHelper;

public class SplashView extends BaseView {
    private static final String ADAPTERTYPE = "splash";

    public SplashView(Context context, int apiId, String appId, String locationId, DBTDelegate dbtDelegate) {
        super(context, ADAPTERTYPE, apiId, appId, locationId, dbtDelegate);
    }

    @Override
    protected void addRootView(RelativeLayout rootView) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // ARGB color: black at alpha 0xB0, about 69% opaque, behind the ad.
        this.rootView.setBackgroundColor(0xb0000000);
        addView(this.rootView, lp);
    }

    @Override
    protected LayoutParams getHtmlLayoutParams(){
        LayoutParams tp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        tp.setMargins(0, 0, 0, 0);
        return tp;
    }

    @Override
    protected void addImages(Bitmap bitmap) {
        Logger.LogD(ADAPTERTYPE, "图片广告获取成功,开始填充图片广告");
        if (data.getDbtApiResponse()){
            addDbtView(bitmap);
            super.addImages(null);
            return;
        }
        LayoutParams imgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        imgParams.setMargins(0, 0, 0, 0);
        ImageView imgView = new ImageView(this.ctx);
        imgView.setImageBitmap(bitmap);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView.setId(Constant.VIEEWID_IMAGE);
        imgView.setPadding(0,0,0,0);
        rootView.addView(imgView, imgParams);


        // The logo and close-button helpers receive the image view that is already in rootView, so
        // it must be added before them.
        addLogo(imgView);

        addAdsFont();
        addCloseButton(imgView);
        imgView.setOnTouchListener(onTouchListener);
        super.addImages(null);
    }

    /**
     * The sub-image is added only when the data supplies a non-null one. This branch adds no logo,
     * unlike the other branch of addImages.
     */
    private void addDbtView(Bitmap bitmap){
        addDbtImages(bitmap);
        Bitmap subImg = data.getsubImgView();
        if (subImg != null){
            addDbtSubImg(subImg);
        }
        addAdsFont();
    }

    /**
     * Fills rootView with the stretched image, and adds the close button after it, using this
     * image as its reference.
     */
    private void addDbtImages(Bitmap bitmap){
        Logger.LogD(ADAPTERTYPE, " addDbtImages");
        ImageView imgView = new ImageView(this.ctx);
        imgView.setImageBitmap(bitmap);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView.setId(Constant.VIEEWID_IMAGE);
        imgView.setPadding(0,0,0,0);
        imgView.setOnTouchListener(onTouchListener);
        LayoutParams imgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        rootView.addView(imgView, imgParams);
        addCloseButton(imgView);
    }

    /**
     * The sub-image is centered at its scaled size on top of the full-screen image and takes the
     * same touch listener.
     */
    private void addDbtSubImg(Bitmap bitmap){
        Logger.LogD(ADAPTERTYPE, " addDbtSubImg");
        LayoutParams imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        ImageView imgView = new ImageView(this.ctx);
        bitmap = resizeSubImage(bitmap);
        imgView.setImageBitmap(bitmap);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView.setPadding(0,0,0,0);
        imgView.setOnTouchListener(onTouchListener);
        rootView.addView(imgView, imgParams);
    }

    @Override
    protected void doImageTxt(Bitmap bitmap) {
        setAdStatus(AdStatus.RequestFail, "开屏暂不支持使用图文拼装广告");
    }

    @Override
    protected void doTxt() {
        setAdStatus(AdStatus.RequestFail, "开屏暂不支持使用文本拼装广告");
    }

    /**
     * Takes the smaller of the width and height scale factors so the whole image fits the screen,
     * then reduces it to 90%. Example: 600x400 on 1080x1920 gives 1.8 and 4.8, so 1.8 × 0.9 =
     * 1.62, which is 972x648. The caller passes only non-null bitmaps.
     */
    private Bitmap resizeSubImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Logger.LogD(ADAPTERTYPE, "resizeSubImage width : " + width + " height : " + height);

        int screenWidth = BaseActivityHelper.getScreenWidth(ctx);
        int screenHeight = BaseActivityHelper.getScreenHeight(ctx);
        float scaleW = ((float) screenWidth) / width;
        float scaleH = ((float) screenHeight) / height;

        scaleW = (float) ((scaleW < scaleH ? scaleW : scaleH) * 0.9);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleW); // 长和宽放大缩小的比例
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        Logger.LogD(ADAPTERTYPE, "resizeSubImage getWidth : " + newbmp.getWidth() + " getHeight : " + newbmp.getHeight());
        return newbmp;
    }

    @Override
    protected LayoutParams getGifParams(byte[] data) {
        LayoutParams gifParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        gifParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        gifParams.setMargins(0, 0, 0, 0);
        return gifParams;
    }
}
