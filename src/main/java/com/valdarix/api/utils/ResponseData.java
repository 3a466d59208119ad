/*
 * Holds one ad response as a mutable bean: each private field has a plain getter and setter that
 * assign or return it with no validation, conversion or copying, so values come back exactly as
 * they were passed in. Field initializers and the constructor give the defaults. Every Boolean
 * wrapper field starts non-null, and the display String fields start as empty strings or fixed
 * values. adDeepLink and the series-ad and video String fields start null. The fields fall into
 * three groups: display and click settings, values from a series-ad query including decoded
 * Bitmaps, and video preferences and content.
 */
package com.valdarix.api.utils;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

//資料
public class ResponseData {

    /**
     * Dimension fields have no initializer, so they read 0 until their setters run.
     */
    private int width, height;
    private int closeBtnWdith, closeBtnHeight;
    private String url = "";
    private String logoUrl = "";
    /**
     * Unlike the other display Strings, adType defaults to "1" rather than empty, so a response
     * that never sets it still reports that type.
     */
    private String adType = "1";
    /**
     * These maps stay null until set and are stored by reference, so later changes to the caller's
     * map show through the getters.
     */
    private Map<String, Object> urlAction;
    private Map<String, Object> tracking;
    private Map<String, Object> DLtracking;
    private String Title = "";
    private String Subhead = "";
    private String Text = "";
    private String actionType = "";
    /**
     * Kept as a raw color string; nothing in this class parses or checks it.
     */
    private String bgcolor = "#FFFFFF";
    /**
     * The Boolean wrapper fields get non-null values in the constructor, but their setters accept
     * null and store it unchanged.
     */
    private Boolean hiddenCountDown;
    /**
     * The only int field with a non-zero default; every other int starts at 0.
     */
    private int countDown = 5000;
    private String iconUrl = "";
    private Boolean isClickClose;
    private String htmlUrl = "";
    private Boolean isShowWebView;
    private Boolean isShowCloseButton;
    private Boolean isDeBug;
    private int closeType;
    private boolean clickRquestNext;
    private String adDeepLink;//有值代表有deeplink連結
    private boolean showDownloadConfirm;//是否顯示確認下載視窗
    private int clickPositionType;
    private String downloadPackageName = "";
    private boolean mDbtApiResponse;//系統識別註記(新資料結構)(加值)
    private String mVideoDelivery;//video跟偏好
    private String mVideoHs;//video串流偏好
    private int    mVideoKeep;//video秒數偏好
    private int    mVideoFormat;//video格式偏好
    private int    mVideoVdura;//video秒數
    /**
     * Video fields have no initializer, so the reference-typed ones stay null until set and the
     * ints read 0.
     */
    private List<Map<String, Object>> mVideoCad;
    private Long    mVideoVaildTime;
    private String mVideoVurl;
    private String mVideoPgty;
    private Map<String, Object> mVideoPgtd;
    private Map<String, Object> mVideoEvt;
    private String mPositionType;
    private String mAtuFileName;//(加值)
    /**
     * Only the constructor and setIsVideoAd(boolean) write this field, and that setter takes a
     * primitive, so it can never hold null.
     */
    private Boolean mIsVideoAd;

    // 查詢廣告回傳
    private String id;
    /**
     * gameId, att and ratio read 0, and the String fields here read null, until the series-ad
     * setters fill them.
     */
    private int gameId;
    private String pkg;
    private String img;
    private String subImg;
    private String icon;
    private String atu;
    private String dl;
    private int att;
    private int ratio;
    /**
     * Bitmaps are held by reference and stay null until set; this object does not decode or
     * recycle them.
     */
    private Bitmap imgView;
    private Bitmap subImgView;
    private Bitmap iconView;

    /**
     * Field initializers run before this body, so lines that repeat them, such as
     * downloadPackageName and adDeepLink, leave the same values. The wrapper assignments matter
     * because those fields have no initializer and would otherwise start null.
     */
    public ResponseData() {
        this.hiddenCountDown = false;
        this.isClickClose = false;
        // Starts true, unlike most of the other display flags set here, which start false.
        this.isShowWebView = true;
        this.isShowCloseButton = false;
        this.isDeBug = false;
        this.closeType = 0;
        // Also starts true, so a fresh instance reports isClickRquestNext() as true.
        this.clickRquestNext = true;
        this.adDeepLink = null;
        this.showDownloadConfirm = false;
        this.clickPositionType = 0;
        this.downloadPackageName = "";
        // Set to false, the same value a primitive boolean already starts with.
        this.mDbtApiResponse = false;
        this.mIsVideoAd = false;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getCloseBtnWdith() { return closeBtnWdith; }

    public void setCloseBtnWdith(int closeBtnWdith) {
        this.closeBtnWdith = closeBtnWdith;
    }

    public int getCloseBtnHeight() { return closeBtnHeight; }

    public void setCloseBtnHeight(int closeBtnHeight) {
        this.closeBtnHeight = closeBtnHeight;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public Map<String, Object> getUrlAction() {
        return urlAction;
    }

    public void setUrlAction(Map<String, Object> urlAction) {
        this.urlAction = urlAction;
    }

    public Map<String, Object> getTracking() {
        return tracking;
    }

    public void setTracking(Map<String, Object> tracking) {
        this.tracking = tracking;
    }

    public Map<String, Object> getDLtracking() {
        return DLtracking;
    }

    public void setDLtracking(Map<String, Object> DLtracking) {
        this.DLtracking = DLtracking;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getSubhead() {
        return Subhead;
    }

    public void setSubhead(String subhead) {
        Subhead = subhead;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public int getCountDown() {
        return countDown;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }



    public Boolean getHiddenCountDown() {
        return hiddenCountDown;
    }

    /**
     * Passing null makes the getter return null, and unboxing that result fails.
     */
    public void setHiddenCountDown(Boolean hiddenCountDown) {
        this.hiddenCountDown = hiddenCountDown;
    }

    /**
     * Returns the stored wrapper, which is null only if the setter was given null.
     */
    public Boolean getIsClickClose() {
        return isClickClose;
    }

    public void setIsClickClose(Boolean clickClose) {
        this.isClickClose = clickClose;
    }

    public Boolean getIsShowWebView() {
        return isShowWebView;
    }

    public void setIsShowWebView(Boolean showWebView) {
        this.isShowWebView = showWebView;
    }

    public Boolean getIsShowCloseButton() {
        return isShowCloseButton;
    }

    public void setIsShowCloseButton(Boolean showCloseButton) {
        this.isShowCloseButton = showCloseButton;
    }

    public Boolean getIsDeBug() {
        return isDeBug;
    }

    public void setIsDeBug(Boolean deBug) {
        this.isDeBug = deBug;
    }

    public int getCloseType() {
        return closeType;
    }

    public void setCloseType(int closeType) {
        this.closeType = closeType;
    }

    /**
     * The getter uses the is-prefix and the setter's parameter carries it too, but the field
     * itself is clickRquestNext.
     */
    public boolean isClickRquestNext() {
        return clickRquestNext;
    }

    public void setClickRquestNext(boolean isClickRquestNext) {
        this.clickRquestNext = isClickRquestNext;
    }

    public String getAdDeepLink() {
        return adDeepLink;
    }

    /**
     * Accepts null, which puts the field back to its constructor default.
     */
    public void setAdDeepLink(String adDeepLink) {
        this.adDeepLink = adDeepLink;
    }

    public boolean isShowDownloadConfirm() {
        return showDownloadConfirm;
    }

    public void setShowDownloadConfirm(boolean showDownloadConfirm) {
        this.showDownloadConfirm = showDownloadConfirm;
    }

    public int getClickPositionType() {
        return clickPositionType;
    }

    public void setClickPositionType(int clickPositionType) {
        this.clickPositionType = clickPositionType;
    }

    public String getDownloadPackageName() {
        return downloadPackageName;
    }

    public void setDownloadPackageName(String downloadPackageName) {
        this.downloadPackageName = downloadPackageName;
    }


    //系列廣告加值
    public void setId(String id){this.id = id;}
    public String getId(){return id;}
    public void setGameId(int gameId){this.gameId = gameId;}
    public int getGameId(){return gameId;}
    public void setPkg(String pkg){this.pkg = pkg;}
    public String getPkg(){return pkg;}
    public void setImg(String img){this.img = img;}
    public String getImg(){return img;}
    /**
     * The subImg and subImgView accessors are spelled with a lowercase s, so callers must use
     * these exact names.
     */
    public void setsubImg(String subImg){this.subImg = subImg;}
    public String getsubImg(){return subImg;}
    public void setIcon(String icon){this.icon = icon;}
    public String getIcon(){return icon;}
    public void setAtu(String atu){this.atu = atu;}
    public String getAtu(){return atu;}
    public void setDl(String dl){this.dl = dl;}
    public String getDl(){return dl;}
    public void setAtt(int att){this.att = att;}
    public int getAtt(){return att;}
    public void setRatio(int ratio){this.ratio = ratio;}
    public int getRatio(){return ratio;}
    /**
     * The Bitmap setters assign the caller's object directly, so both sides share one instance.
     */
    public void setImgView(Bitmap imgView){this.imgView = imgView;}
    public Bitmap getImgView(){return imgView;}
    public void setsubImgView(Bitmap subimgView){this.subImgView = subimgView;}
    public Bitmap getsubImgView(){return subImgView;}
    public void setIconView(Bitmap iconView){this.iconView = iconView;}
    public Bitmap getIconView(){return iconView;}
    /**
     * The constructor starts this flag as false, and it can only be true after this setter runs.
     */
    public void setDbtApiResponse(boolean dbtApiResponse){this.mDbtApiResponse = dbtApiResponse;}
    public boolean getDbtApiResponse(){return mDbtApiResponse;}


    //video 加值
    public void setVideoCad(List<Map<String, Object>> dbtCad){this.mVideoCad = dbtCad;}
    /**
     * Returns the same list reference stored by setVideoCad, not a copy, and null if it was never
     * set.
     */
    public List<Map<String, Object>> getVideoCadType(){return mVideoCad;}

    public void setVideoDelivery(String delivery){this.mVideoDelivery = delivery;}
    public String getVideoDelivery(){return mVideoDelivery;}

    public void setVideoKeep(int videoKeep){this.mVideoKeep = videoKeep;}
    public int getVideoKeep(){return mVideoKeep;}

    public void setVideoFormat(int videoFormat){this.mVideoFormat = videoFormat;}
    public int getVideoFormat(){return mVideoFormat;}

    public void setVideoVdura(int videoVdura){this.mVideoVdura = videoVdura;}
    public int getVideoVdura(){return mVideoVdura;}

    public void setVideoHs(String videoHs){this.mVideoHs = videoHs;}
    public String getVideoHs(){return mVideoHs;}

    /**
     * Takes the Long wrapper, so null can be stored here.
     */
    public void setVideoVaildTime(Long videoVaildTime){this.mVideoVaildTime = videoVaildTime;}
    /**
     * Returns a primitive long, so the Long field is auto-unboxed. The constructor never sets
     * mVideoVaildTime, so calling this before setVideoVaildTime, or after passing it null, returns 0.
     */
    public long getVideoVaildTiem(){return mVideoVaildTime == null ? 0L : mVideoVaildTime;}

    public void setVideoVurl(String videoVurl){this.mVideoVurl = videoVurl;}
    public String getVideoVurl(){return mVideoVurl;}

    public void setVideoPgty(String videoPgty){this.mVideoPgty = videoPgty;}
    public String getVideoPgty(){return mVideoPgty;}

    public void setVideoPgtd(Map<String, Object> videoPgtd){this.mVideoPgtd = videoPgtd;}
    public Map<String, Object> getVideoPgtd(){return mVideoPgtd;}

    public void setVideoEvt(Map<String, Object> videoEvt){this.mVideoEvt = videoEvt;}
    public Map<String, Object> getVideoEvt(){return mVideoEvt;}

    public void setPositionType(String positionType){this.mPositionType = positionType;}
    public String getPositionType(){return mPositionType;}

    /**
     * The primitive argument is autoboxed into the Boolean field, and the getter hands back that
     * wrapper.
     */
    public void setIsVideoAd(boolean isVideoAd){this.mIsVideoAd = isVideoAd;}
    public Boolean getIsVideoAd(){return mIsVideoAd;}


    //video內容 加值
    public void setAtuFileName(String AtuFileName){this.mAtuFileName = AtuFileName;}
    /**
     * Null until setAtuFileName is called.
     */
    public String getAtuFileName(){return mAtuFileName;}
}
