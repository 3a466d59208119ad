/*
 * Builds a banner ad's views inside the inherited rootView, as an image, as an icon with text, or
 * as text only, and sizes HTML and GIF content to a banner strip. Image banners that would render
 * narrower than half the screen in portrait are switched to the image-text path. That path loads
 * the icon with Volley and falls back to text only when the request fails or returns no bitmap.
 * The image entry points and the icon callbacks stop early once the activity is finishing. Text
 * layouts end by reporting RequestSuccess or RequestFail through setAdStatus, and the close button
 * stays hidden unless showClose(true) was called.
 */
package com.valdarix.api.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.valdarix.api.base.BaseView;
import com.valdarix.api.utils.AdSize;
import com.valdarix.api.utils.Constant;
import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.utils.SDKCommonFunc;

public class BannerView extends BaseView{

    // 是否显示关闭按钮
    private boolean showClose = false;
    /**
     * Type tag handed to the BaseView constructor and used as the log tag for every message in
     * this class.
     */
    private static final String ADAPTERTYPE = "ban";

    //	-------------------------------------------------------------------------------------
    public BannerView(Context context, int ApiID ,String AppBannerID, String locationId, DBTDelegate listener) {
        super(context, ADAPTERTYPE, ApiID, AppBannerID, locationId, listener);
    }

    @Override
    protected void addRootView(RelativeLayout layout) {
        // Android throws IllegalStateException when a view that still has a parent is added, so
        // rootView is detached from any earlier container first.
        if(rootView.getParent()!=null){
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        // The strip is 100 units tall after changeDensity scaling, the same height
        // getHtmlLayoutParams gives the HTML content.
        int heightPX = dbtRequestUtil.changeDensity(ctx, 100);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightPX);
        addView(rootView, lp);
    }

    @Override
    protected RelativeLayout.LayoutParams getHtmlLayoutParams(){
        int screenWidth = dbtRequestUtil.getDeviceSceenWidth(ctx);
        // In landscape (width greater than height) the width becomes changeDensity(720) rather
        // than the full screen width; the log line prints the raw 100, not the converted height.
        if(screenWidth > dbtRequestUtil.getDeviceSceenHeight(ctx)){
            screenWidth = dbtRequestUtil.changeDensity(ctx, 720);
        }
        int realHtmlHeight = dbtRequestUtil.changeDensity(ctx, 100);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, realHtmlHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        lp.setMargins( 0, 0, 0, 0);

        Logger.LogD(ADAPTERTYPE, "html webview size:"+screenWidth + "-"+ 100);
        return lp;
    }


    /**
     * 当Banner为图片时,添加图片
     *
     * @param bm
     */
    @Override
    protected void addImages(Bitmap bm) {
        // Casting ctx to Activity throws ClassCastException for a non-Activity context; a
        // finishing activity gets no views built.
        if (ctx == null || ((Activity)ctx).isFinishing()){
            return;
        }
        // Clears any earlier ad content so that a second fill does not stack on top of the first.
        rootView.removeAllViews();
        // 获取图片的大小
        int width = bm.getWidth();
        int height = bm.getHeight();
        AdSize imgSize = SDKCommonFunc.getBannerSize(ctx, width, height);
        // 竖屏时图片宽度不超过屏幕一半, 转为图文广告处理
        if (dbtRequestUtil.getDeviceSceenWidth(ctx) < dbtRequestUtil.getDeviceSceenHeight(ctx) &&
                imgSize.width <= (dbtRequestUtil.getDeviceSceenWidth(ctx) / 2) ){
            Logger.LogD(ADAPTERTYPE, String.format("当前Banner图片宽高:(%d, %d), 不适合作为Banenr, 转为图文广告处理。", width, height));
            data.setAdType("img_txt");
            doImageTxt(null);
            return;
        }

        Logger.LogD(ADAPTERTYPE, "图片广告获取成功,开始填充图片广告");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgSize.width, imgSize.height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        lp.setMargins(0, 0, 0, 0);
        ImageView iv = new ImageView(ctx);
        iv.setImageBitmap(bm);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setId(Constant.VIEEWID_IMAGE);
        iv.setPadding(0, 0, 0, 0);
        rootView.addView(iv, lp);

        // The logo is added only when getDbtApiResponse is false.
        if(! data.getDbtApiResponse()){
            addLogo(iv);
        }
        addAdsFont();//添加广告字
        addCloseButton(iv);// 添加关闭
        iv.setOnTouchListener(onTouchListener);
        // Hands off to the base class only after the image, logo, ad label, close button and touch
        // listener are attached.
        super.addImages(null);
    }

    /**
     * 图文广告的banner
     *
     * @param bm
     */
    @Override
    protected void doImageTxt(Bitmap bm) {
        if (ctx == null || ((Activity)ctx).isFinishing()){
            return;
        }
        rootView.removeAllViews();
        Logger.LogD(ADAPTERTYPE, "开始处理图文广告");
        // With no bitmap, the icon is requested asynchronously. Max width and height of 0 tell
        // Volley not to downscale, and RGB_565 halves memory compared with ARGB_8888. The result
        // arrives in doIconSuccess or doIconFail.
        if (bm == null) {
            // 请求图片
            String url = data.getIconUrl();
            Logger.LogD(ADAPTERTYPE,"图文广告URL:"+url);
            ImageRequest request = new ImageRequest(url, doIconSuccess, 0, 0,
                    ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, doIconFail);
            volleySingleton.addToRequestQueue(request);
        } else {
            addIcon(bm);
        }
    }

    @Override
    protected void doTxt() {
        Logger.LogD(ADAPTERTYPE, "开始处理文本广告");
        addText(null, data.getTitle(), data.getText());
        rootView.setOnTouchListener(onTouchListener);
    }

    /**
     * 图文banner的icon
     */
    @Override
    protected void addIcon(Bitmap bm) {
        // resizeImage is given 100 as the target. The resized pixel size is then passed through
        // changeDensity again to get the layout size.
        int icon = 100;
        //  高度判断
        bm = SDKCommonFunc.resizeImage(ctx, bm, icon);

        int width = bm.getWidth();
        int height = bm.getHeight();
        Logger.LogD(ADAPTERTYPE, "图文广告获取成功,开始填充图文广告");
        int w = dbtRequestUtil.changeDensity(ctx, width);
        int h = dbtRequestUtil.changeDensity(ctx, height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        // The icon sits against the left edge with a raw 10-pixel left margin that is not
        // density-scaled.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        layoutParams.setMargins(10, 0, 0, 0);

        ImageView iv = new ImageView(ctx);
        iv.setImageBitmap(bm);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setId(Constant.VIEEWID_IMAGE);
        iv.setPadding(0, 0, 0, 0);

        rootView.addView(iv, layoutParams);

        // The icon's id (VIEEWID_IMAGE) becomes the RIGHT_OF anchor for the text, so the id must
        // be set before addText runs.
        addText(iv, data.getTitle(),data.getText());
        rootView.setOnTouchListener(onTouchListener);
    }

    @Override
    protected void addText(View view, String title, String text) {

        // Null and empty count alike; when both strings are empty the ad fails and no logo, label
        // or close button is added.
        if( (null == title || title.length()==0) &&  (null == text || text.length() == 0) ){
            setAdStatus(AdStatus.RequestFail,"文本(图文)广告请求错误,文本内容为空");
            return;
        }

        // Example: title "A" with text "" gives one line showing "A"; "A" with "B" gives two
        // lines; "" with "B" gives one line showing "B".
        if(title != null && title.length()>0 ){
            if(text == null || null == title || text.length() == 0){
                setTextOnlyOneLine(view, title);
            }
            else{
                setTextTwoLine(view,title,text);
            }
        }
        else if(text !=null && text.length()>0){
            setTextOnlyOneLine(view, text);
        }

        // The text paths always add the logo, with no anchor view, whatever getDbtApiResponse
        // returns.
        addLogo(null);
        addAdsFont();//添加广告字
        addCloseButton(null);// 添加关闭
        rootView.setBackgroundColor(Color.WHITE);
        setAdStatus(AdStatus.RequestSuccess);
    }

    /**
     * Despite the name, the text may wrap to two lines before it is ellipsized.
     */
    private void setTextOnlyOneLine(View view, String title){
        TextView tv_desp = new TextView(ctx);
        tv_desp.setText(title);
        tv_desp.setTextSize(16);
        tv_desp.setGravity(Gravity.CENTER_VERTICAL);
        tv_desp.getPaint().setFakeBoldText(true);
        tv_desp.setEllipsize(TextUtils.TruncateAt.END);
        tv_desp.setMaxLines(2); // 最多显示2行字
        tv_desp.setTextColor(Color.parseColor("#333333"));
        int leftId = -1;
        if(view!=null) {
            leftId = view.getId();
        }
        else{
            // Clearing happens only when there is no anchor, because in the icon case the icon
            // just added must stay.
            rootView.removeAllViews();
        }
        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if(leftId != -1){
            rLayoutParams.addRule(RelativeLayout.RIGHT_OF, leftId);
        }
        rLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        rLayoutParams.setMargins(15, 2, 0, 0);
        rootView.addView(tv_desp,rLayoutParams);
    }

    /**
     * The title is pinned to the top and the description to the bottom, each one line and
     * ellipsized at the end; the description repeats the title when text is empty.
     */
    private void setTextTwoLine(View view, String title, String text){
        TextView tv_title = new TextView(ctx);
        tv_title.setText(title);
        tv_title.setTextSize(16);
        tv_title.setGravity(Gravity.CENTER_VERTICAL);
        tv_title.getPaint().setFakeBoldText(true);
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        tv_title.setSingleLine();
        tv_title.setTextColor(Color.parseColor("#333333"));

        TextView tv_desp = new TextView(ctx);
        tv_desp.setTextSize( 12);
        if(text!=null && text.length()!=0){
            tv_desp.setText(text);
        }
        else{
            tv_desp.setText(title);
        }

        tv_desp.setGravity(Gravity.CENTER_VERTICAL);
        tv_desp.setEllipsize(TextUtils.TruncateAt.END);
        tv_desp.setSingleLine();
        tv_desp.setTextColor(Color.parseColor("#333333"));

        int leftid = -1;
        if(view!= null) {
            leftid = view.getId();
        }
        else{
            rootView.removeAllViews();
        }
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if(leftid != -1){
            layoutParams1.addRule(RelativeLayout.RIGHT_OF, leftid);
        }
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        layoutParams1.setMargins(15, 2, 0, 0);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if(leftid != -1){
            layoutParams2.addRule(RelativeLayout.RIGHT_OF, leftid);
        }
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        layoutParams2.setMargins(15, 0, 0, 2);

        rootView.addView(tv_title, layoutParams1);
        rootView.addView(tv_desp, layoutParams2);
    }

    @Override
    protected CloseButtomType getCloseButtomType(){
        if( !showClose ){
            return CloseButtomType.CLOSEBUTTONTYPE_HIDDEN;
        }
        return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW;
    }

    /**
     * 图文广告icon请求成功的处理
     */
    private Response.Listener<Bitmap> doIconSuccess = new Response.Listener<Bitmap>() {
        @Override
        public void onResponse(Bitmap bm) {
            if (ctx == null || ((Activity)ctx).isFinishing()){
                return;
            }
            if (bm == null) {
                Logger.LogW(ADAPTERTYPE, "图文广告bitmap为空,转为文字广告处理.");
                doTxt();
                return;
            }
            addIcon(bm);
        }
    };

    private Response.ErrorListener doIconFail = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Any network or decode error downgrades to a text-only ad rather than failing the
            // whole banner.
            if (ctx == null || ((Activity)ctx).isFinishing()){
                return;
            }
            Logger.LogW(ADAPTERTYPE, "图文广告bitmap为空,转为文字广告处理."+ "请求错误:" + error.getMessage());
            doTxt();
        }
    };

    /**
     * 设置显示close按钮, 默认不显示
     * @param yes
     */
    public void showClose( boolean yes ){
        showClose = yes;
    }

    @Override
    protected RelativeLayout.LayoutParams getGifParams(byte[] bt) {
        // The GIF bytes are decoded only to read the first frame's dimensions. Undecodable bytes
        // make this method return null instead of throwing.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);
        if( null == bitmap){
            return null;
        }
        // 获取图片的大小
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Logger.LogD(ADAPTERTYPE,"width : " + width + " height : " + height );
        // The size comes from the same getBannerSize call as static images, but there is no
        // portrait narrow-image check here.
        AdSize imgSize = SDKCommonFunc.getBannerSize(ctx, width, height);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgSize.width, imgSize.height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        lp.setMargins(0, 0, 0, 0);
        return lp;
    }

}
