/*
 * Builds a privacy popup from an HTML string and reports the user's choice. The constructor joins
 * a header, prefix, content and suffix and puts the parsed text, with each link rerouted to an
 * AnchorTagClickListener, into the content TextView. onCreateContentView finds the views and sends
 * confirm taps (type 0) and decline taps (type 1) through bindingClickWithView. It then calls
 * resetContentViewSize, which sizes the background, the text and the confirm button from the
 * cached getDesireDialogSize result and scales the padding. Subclasses can change the behavior
 * through getMainLayoutId, getDesireDialogSize, afterLayoutAlertContent and
 * afterLayoutWithScaleFactor.
 */
package com.lorlatra.common.dbtprivacy.ui.privacyalert;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlatra.common.dbtprivacy.ui.BasePopUpAlert;
import com.lorlatra.common.gdpr.ui.customAlert.CustomBPUtils;
import com.lorlatra.common.dbtprivacy.ui.CustomBPWindow;
import com.valdarix.adjh.R;

public class UserPrivacyAlert extends CustomBPWindow {

    static final String TAG = "UserPrivacyAlert";

    /**
     * resetContentViewSize multiplies the alert width by TEXT_WIDTH_RATIO and
     * CONFIRM_BTN_WIDTH_RATIO to get the text and button widths. CONFIRM_BTN_RATIO is then applied
     * to the button's own width to get its height.
     */
    static final float CONFIRM_BTN_RATIO = 0.2056f;
    static final float CONFIRM_BTN_WIDTH_RATIO = 0.756f;
    static final float TEXT_WIDTH_RATIO = 0.8416f;
    /**
     * Margins in dp kept free on each side of the screen: 100 above and below in portrait, and 25
     * on the sides (and, in landscape, above and below). MAX_WIDTH_HEIGHT_DP caps the width, and
     * the landscape height, at 350 dp.
     */
    static final int HEIGHT_MARGIN_VERTICAL = 100;
    static final int HEIGHT_MARGIN_HORIZON = 25;
    static final int MAX_WIDTH_HEIGHT_DP = 350;
    /**
     * The portrait height-to-width ratio, so a 700 px wide alert asks for (int)(700 * 1.505) =
     * 1053 px of height before the screen limit is applied.
     */
    private static final float ALERT_BG_DEFAULT_RATIO = 1.505f;

    /**
     * Alert height in dp divided by 379, set in setScaleFactor and used to grow or shrink the
     * background padding.
     */
    private double scaleFactor;

    protected LinearLayout contentView;

    protected TextView mTextV;

    protected Button confirmBtn;

    protected TextView notAllowText;

    protected Button confirmBtnReplace;

    protected Button notAllowTextReplace;

    protected ScrollView scrollView;
    //获取dialog的大小
    protected BasePopUpAlert.Size size;

    /**
     * Final alert width and height, filled in by afterLayoutAlertContent after each sizing pass.
     */
    protected int alertWidth;

    protected int alertHeight;

    /**
     * Receives the href of a tapped link; when it is null, taps on links do nothing.
     */
    private AnchorTagClickListener anchorListener;

    /**
     * Passing null for the header, prefix and suffix makes the other constructor use the built-in
     * header and empty prefix and suffix.
     */
    public UserPrivacyAlert(Context context, ItemClickListener clickListener, AnchorTagClickListener anchorListener, String content){
        this(context, clickListener, anchorListener, null, null, content,  null);
    }
    //此处可编辑自定义弹窗的富文本
    public UserPrivacyAlert(Context context, ItemClickListener clickListener, AnchorTagClickListener anchorListener, String header, String prefix, String content, String suffix){
        super(context, clickListener);

        // Each null part falls back to its private default, and content defaults to an empty
        // string, so a null content shows only the header.
        if (header == null) header = getHeader();
        if (prefix == null) prefix = getPrefixContent();
        if (content == null) content = getContent();

        if (suffix == null) suffix = getSuffixContent();

        // The link spans read this field when they are tapped, not when they are built.
        this.anchorListener = anchorListener;

        // mTextV is assigned only in onCreateContentView, so this call relies on the view having
        // been built by the time super returns.
        setTextContent(header + prefix + content + suffix);
    }

    @Override
    protected int getMainLayoutId() {
        // Whatever layout is returned must contain alertBackground, contentT, alert_confirm and
        // alert_notAllow, because those views are used without null checks.
        return R.layout.userprivacyalert_l;
    }

    @Override
    public View onCreateContentView(final Context context) {
        View mainView = super.onCreateContentView(context);

        contentView = (LinearLayout) mainView.findViewById(R.id.alertBackground);
        mTextV = (TextView) mainView.findViewById(R.id.contentT);
        confirmBtn = (Button) mainView.findViewById(R.id.alert_confirm);
        notAllowText = (TextView) mainView.findViewById(R.id.alert_notAllow);
        scrollView = (ScrollView) mainView.findViewById(R.id.scrollV);

        // The replacement buttons are looked up by name rather than through R, so a layout may
        // leave them out. Each one gets the same 0/1 click handling and press animation only when
        // it is found.
        confirmBtnReplace = (Button) mainView.findViewById(getContext().getResources().getIdentifier("alert_confirm_replace", "id", getContext().getPackageName()));
        notAllowTextReplace = (Button) mainView.findViewById(getContext().getResources().getIdentifier("alert_notAllow_replace", "id", getContext().getPackageName()));
        if(confirmBtnReplace != null) {
            confirmBtnReplace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClick != null) {
                        bindingClickWithView(v, 0);
                    }
                }
            });
            CustomBPUtils.addPressedAnimator(context, confirmBtnReplace);
        }
        if(notAllowTextReplace != null) {
            notAllowTextReplace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClick != null) {
                        bindingClickWithView(v, 1);
                    }
                }
            });
            CustomBPUtils.addPressedAnimator(context, notAllowTextReplace);
        }
        // The mItemClick check has to come first because bindingClickWithView calls mItemClick
        // without checking it.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mItemClick != null){
                    bindingClickWithView(view, 0);
                }
            }
        });

        notAllowText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(mItemClick != null) {
                    bindingClickWithView(view, 1);
                }

            }
        });
        // resetContentViewSize runs after this and needs contentView, mTextV and confirmBtn to be
        // set already.
        CustomBPUtils.addPressedAnimator(context, confirmBtn, notAllowText);

        //适配
        resetContentViewSize();
        return mainView;
    }

    /**
     * LinkMovementMethod is what lets the ClickableSpans receive taps; without it the links show
     * but do nothing. Calling this again replaces the whole text.
     */
    void setTextContent(String content){
        mTextV.setText(getClickableHtml(content));
        mTextV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //聚合htmlString。
    private String getComposedString(){
        return getHeader() + getPrefixContent() + getContent() + getSuffixContent();
    }

    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                  final URLSpan urlSpan) {
        // The new span copies the link's range and flags and takes the URLSpan's place, so a tap
        // reaches anchorListener instead of opening the raw href.
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                if(anchorListener != null){
                    // getURL returns the href attribute exactly as it appeared in the HTML.
                    anchorListener.tagClick(urlSpan.getURL());
                }
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
        clickableHtmlBuilder.removeSpan(urlSpan);
    }

    /**
     * The spans are gathered into an array before the loop, so swapping each URLSpan inside the
     * loop does not disturb the iteration.
     */
    private CharSequence getClickableHtml(String htmlString) {
        Spanned spannedHtml = null;
        // FROM_HTML_MODE_COMPACT exists only from API 24; older devices use the single-argument
        // form, which spaces block elements such as the h4 header differently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannedHtml = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_COMPACT);
        } else {
            spannedHtml = Html.fromHtml(htmlString);
        }
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    //此处配置不受系统控制的自定义的弹窗大小
    @Override
    protected BasePopUpAlert.Size getDesireDialogSize() {

        // The size is computed once and cached, so a later rotation keeps the first result.
        // Example at density 2 on a 1080x1920 portrait screen: desireWidth = (int)(350*2 + 0.5) =
        // 700, width = min(1080 - 2*50, 700) = 700, and height = min(1920 - 2*200,
        // (int)(700*1.505)) = min(1520, 1053) = 1053.
        if (size == null) {
            //初始化等比例大小
            int desireWidth = dip2px(getContext(), MAX_WIDTH_HEIGHT_DP);

            //取最小值，如果大于最大size，则使用最大值size
            int width = Math.min(getScreenWidth_static(getContext()) - dip2px(getContext(), HEIGHT_MARGIN_HORIZON) * 2, desireWidth);

            // In landscape the height uses the 25 dp margin and the same 350 dp cap. On a
            // 1920x1080 screen at density 2 the height is min(1080 - 100, 700) = 700, which makes
            // a 700x700 alert.
            if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                int height = Math.min (getScreenHeight_static(getContext()) - dip2px(getContext(), HEIGHT_MARGIN_VERTICAL) * 2, (int)(width * ALERT_BG_DEFAULT_RATIO));
                size = new BasePopUpAlert.Size(width, height);
            } else {
                int height = Math.min (getScreenHeight_static(getContext()) - dip2px(getContext(), HEIGHT_MARGIN_HORIZON) * 2, desireWidth);
                size = new BasePopUpAlert.Size(width, height);
            }

        }
        return size;
    }

    //所有比例调整都在此处（除自定义比例调整外）
    protected void resetContentViewSize() {

        Context context = getContext();
        // A null context skips all sizing, leaving the layout's own sizes and padding in place.
        if(context == null) return;

        // These casts throw ClassCastException unless contentView sits in a RelativeLayout and
        // confirmBtn sits in a LinearLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        params.width = getDesireDialogSize().getWidth();
        params.height = getDesireDialogSize().getHeight();
        contentView.setLayoutParams(params);

        ViewGroup.LayoutParams textParams = mTextV.getLayoutParams();
        // With the 700x1053 example the text gets (int)(700*0.8416) = 589 px. The button gets
        // (int)(700*0.756) = 529 px of width and (int)(529*0.2056) = 108 px of height.
        textParams.width = (int)(params.width * TEXT_WIDTH_RATIO);
        mTextV.setLayoutParams(textParams);

        LinearLayout.LayoutParams confirmParams = (LinearLayout.LayoutParams)confirmBtn.getLayoutParams();
        confirmParams.width = (int) (params.width * CONFIRM_BTN_WIDTH_RATIO);
        confirmParams.height = (int) (confirmParams.width * CONFIRM_BTN_RATIO);
        confirmBtn.setLayoutParams(confirmParams);

        // alertHeight is set here and again in afterLayoutAlertContent. setScaleFactor reads it
        // after that hook, so an override that changes alertHeight also changes the padding scale.
        alertHeight = params.height;

        afterLayoutAlertContent(params.width, params.height);
        setScaleFactor(alertHeight);
    }

    /*
     * Called after the main components are laid out with the alert size.
     * */
    protected void afterLayoutAlertContent(int width, int height){
        alertWidth = width;
        alertHeight = height;
    }

    private void setScaleFactor(int height) {
        // The height is converted back to dp and divided by 379. For example, 1053 px at density 2
        // gives (int)(526.5 + 0.5) = 527 dp and a factor of about 1.39; a shorter alert gives a
        // factor below 1.
        scaleFactor = px2dip(getContext(), height) * 1.0 / 379;
        afterLayoutWithScaleFactor((float)scaleFactor);
    }

    protected void afterLayoutWithScaleFactor(float scaleFactor) {
        //layout padding
        int paddingLeft = contentView.getPaddingLeft();
        int paddingRight = contentView.getPaddingRight();
        int paddingBottom = contentView.getPaddingBottom();
        int paddingTop = contentView.getPaddingTop();

        paddingLeft *= scaleFactor;
        paddingRight *= scaleFactor;
        paddingBottom *= scaleFactor;
        paddingTop *= scaleFactor;

        contentView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    protected void configuration() {
        super.configuration();
    }

    @Override
    protected boolean allowBackPress() {
        return false;
    }

    /**
     * When the press animator is supported, the view is disabled and itemClick runs 60 ms later so
     * the press animation can play. Disabling the view blocks repeat taps in that window, and it
     * is enabled again only if itemClick returns false. Without animator support, itemClick runs
     * at once. A true result calls viewDismiss and then dismisses the alert. Callers must check
     * that mItemClick is not null before calling this.
     */
    void bindingClickWithView(final View view, final int type){
        //support pressed animator
        if(CustomBPUtils.getSupportStateListAnimator()) {
            view.setEnabled(false);
            // new Handler() binds to the Looper of the calling thread, and click callbacks come on
            // the main thread, so the delayed run happens there too.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mItemClick.itemClick(view.getId(), type)) {
                        mItemClick.viewDismiss();
                        dismiss();
                    }else{
                        view.setEnabled(true);
                    }
                }
            }, 60);
        }else{
            if(mItemClick.itemClick(view.getId(), type)) {
                mItemClick.viewDismiss();
                dismiss();
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Raw pixel sizes taken from the resource display metrics; the sizing code subtracts its dp
     * margins from these values.
     */
    public static int getScreenWidth_static(Context c) {
        return c.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight_static(Context c) {
        return c.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dp -> px
     */
    public static int dip2px(Context c, float dp) {
        // Rounds half up, so 25 dp at density 2.625 gives (int)(65.625 + 0.5) = 66 px.
        float scale = c.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * px -> dp
     */
    public static int px2dip(Context c, float px) {
        // Uses the same rounding in the other direction, so 100 px at density 3 gives (int)(33.33
        // + 0.5) = 33 dp.
        final float scale = c.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    private String getContent() {
        return "";
    }

    /**
     * The default header placed before the text whenever the constructor receives a null header;
     * the prefix, content and suffix default to empty strings.
     */
    private String getHeader() {
        return "<h4 style=\"text-align:center;color:red\">温馨提示</h4>";
    }

    private String getPrefixContent() {
        return "";
    }

    private String getSuffixContent() {
        return "";
    }

    /**
     * Implemented by the caller to handle taps on links in the content, receiving the link's href.
     */
    public interface AnchorTagClickListener{
        public void tagClick(String urlString);
    }
}
