/*
 * Full-screen page that builds a common frame of title, subtitle, confirm button, "more" button
 * and bottom tips, and gives subclasses resetContentViewSize to fill contentFrameView.
 * onCreateContentView finds the frame views, wires both buttons to bindingClickWithView, runs the
 * subclass fill-in, and then shrinks padding, margins, sizes and fonts when the screen is shorter
 * in dp than a reference height. Button clicks go to the ItemClickListener with a code, and it
 * decides whether the page closes. The confirm button colour follows the shared static
 * currentThemeColor, with a translucent variant for the disabled look.
 */
package com.lorlatra.common.gdpr.ui.customAlert;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlatra.common.gdpr.tools.ScaleViewUtil;
import com.valdarix.adjh.R;

public class CustomBasePage extends CustomAlert {

    /**
     * Reference heights in dp; screens shorter than these get a layout scaled by height /
     * reference.
     */
    public static final int LOW_DP_DEFAULT = 763;
    public static final int LOW_DP_DEFAULT_LANDSCAPE = 360;
    /**
     * Shared by all pages. It must be in #RRGGBB form, because disableConfirmBtn builds its colour
     * by inserting an alpha byte after '#'.
     */
    public static String currentThemeColor = "#4159EB";

    protected TextView titleTV;
    protected TextView subTitleTV;
    protected TextView bottomTips;
    protected Button confirmBtn;
    protected Button checkMoreBtn;

    protected FrameLayout contentFrameView;
    protected FrameLayout contentView;
    protected RelativeLayout fatherView;
    private Size size;

    public CustomBasePage(Context context, ItemClickListener itemClick) {
        super(context, itemClick);
        // titleTV already exists here because the content view was built during the super
        // constructor. Its parent must give it LinearLayout.LayoutParams for this cast.
        if (!isPortrait()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleTV.getLayoutParams();
            layoutParams.bottomMargin = dip2px(getContext(), 10);
            titleTV.setLayoutParams(layoutParams);
        }
    }

    /**
     * Back press and outside touch both follow isAllowBackPress. These are read from the base
     * constructor, so an override of isAllowBackPress can't depend on subclass fields.
     */
    @Override
    protected boolean allowBackPress() {
        return isAllowBackPress();
    }

    @Override
    protected boolean clickBackgroundDismiss() {
        return isAllowBackPress();
    }

    @Override
    public View onCreateContentView(Context mContext) {
        // The frame views must be found before resetContentViewSize, which fills and labels them,
        // and scaling comes last so the subclass's inflated views are scaled too.
        View dialog = super.onCreateContentView(mContext);
        contentView = dialog.findViewById(R.id.contentV);
        fatherView = dialog.findViewById(R.id.fatherView);
        contentFrameView = dialog.findViewById(R.id.contentFrameView);
        titleTV = contentView.findViewById(R.id.title);
        subTitleTV = contentView.findViewById(R.id.subTitle);
        confirmBtn = contentView.findViewById(R.id.confirmBtn);
        ((GradientDrawable) (confirmBtn.getBackground())).setColor(Color.parseColor(currentThemeColor));
        checkMoreBtn = contentView.findViewById(R.id.lookMoreBtn);
        bottomTips = contentView.findViewById(R.id.bottomTips);

        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Code 1 is the confirm button and code 2 is the "more" button.
                bindingClickWithView(view, 1);
            }
        });

        checkMoreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                bindingClickWithView(view, 2);
            }
        });
        resetContentViewSize();
        layoutAfterScaleFactor(dialog);
        return dialog;
    }

    protected void disableConfirmBtn() {
        GradientDrawable gd = (GradientDrawable) (confirmBtn.getBackground());
        // For example, "#4159EB" becomes "#884159EB", which keeps the same colour at alpha 0x88,
        // about half opacity.
        String colorStr = currentThemeColor.replace("#", "#88");
        gd.setColor(Color.parseColor(colorStr));
    }

    protected void enableConfirmBtn() {
        ((GradientDrawable) (confirmBtn.getBackground())).setColor(Color.parseColor(currentThemeColor));
    }

    /**
     * For example, a portrait height of 640 dp is below 763, so every listed view is scaled by 640
     * / 763 ≈ 0.84. Heights at or above the reference leave the layout unchanged.
     */
    protected void layoutAfterScaleFactor(View superview) {
        if (isPortrait()) {
            int height = getScreenDPHeight(getContext());
            if (height < LOW_DP_DEFAULT) {
                float scale = (float) (height * 1.0 / LOW_DP_DEFAULT);
                afterLayoutScaleFactor(scale, superview);
            }
        } else {
            int height = getScreenDPHeight(getContext());
            if (height < LOW_DP_DEFAULT_LANDSCAPE) {
                float scale = (float) (height * 1.0 / LOW_DP_DEFAULT_LANDSCAPE);
                afterLayoutScaleFactor(scale, superview);
            }
        }
    }

    protected void afterLayoutScaleFactor(float factor, View superView) {
        LinearLayout contentV_l = superView.findViewById(R.id.contentV_L);
        ImageView imgView = superView.findViewById(R.id.imageV);
        LinearLayout titleL = superView.findViewById(R.id.titleLL);
        LinearLayout bottomL = superView.findViewById(R.id.bottom_l);
        scalePaddingAndMargin(factor, contentV_l, imgView, titleL, titleTV, subTitleTV, bottomTips, bottomL, confirmBtn, checkMoreBtn);
        if (!isPortrait()) {
            LinearLayout zeroL = superView.findViewById(R.id.lll);
            scalePaddingAndMargin(factor, zeroL);
        }
    }

    /**
     * This varargs form is the one the scaling path calls; it delegates to ScaleViewUtil.
     */
    protected void scalePaddingAndMargin(float ratio, View... views) {
        ScaleViewUtil.scaleViewsMarginFontsizePaddingWidth(ratio, views);
    }

    /**
     * Scales the text size in pixels, the padding, and any explicit width and height by ratio, and
     * scales margins only for LinearLayout params.
     */
    protected void scalePaddingAndMargin(View view, float ratio) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) view).getTextSize() * ratio);
        }
        view.setPadding((int) (view.getPaddingLeft() * ratio),
                (int) (view.getPaddingTop() * ratio),
                (int) (view.getPaddingRight() * ratio),
                (int) (view.getPaddingBottom() * ratio));
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so multiplying them would produce
        // a value with no meaning.
        if (lp.width != ViewGroup.LayoutParams.MATCH_PARENT && lp.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            lp.width = (int) (lp.width * ratio);
        }
        if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            lp.height = (int) (lp.height * ratio);
        }
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).topMargin = (int) (((LinearLayout.LayoutParams) lp).topMargin * ratio);
            ((LinearLayout.LayoutParams) lp).bottomMargin = (int) (((LinearLayout.LayoutParams) lp).bottomMargin * ratio);
            ((LinearLayout.LayoutParams) lp).leftMargin = (int) (((LinearLayout.LayoutParams) lp).leftMargin * ratio);
            ((LinearLayout.LayoutParams) lp).rightMargin = (int) (((LinearLayout.LayoutParams) lp).rightMargin * ratio);
        }
        view.setLayoutParams(lp);
    }

    /**
     * Only views whose params are LinearLayout.LayoutParams are changed; other views are left as
     * they are.
     */
    protected void scaleHeight(View view, float ratio) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).height = (int) (((LinearLayout.LayoutParams) lp).height * ratio);
            view.setLayoutParams(lp);
        }
    }

    protected void scaleWidth(View view, float ratio) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).width = (int) (((LinearLayout.LayoutParams) lp).width * ratio);
            view.setLayoutParams(lp);
        }
    }

    protected int getScreenDPWidth(Context context) {
        final Resources resources = context.getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        float density = dm.density;
        return (int) (dm.widthPixels / density + 0.5f);
    }

    /**
     * Pixels divided by density, rounded. For example, 1920 px at density 3.0 gives 640 dp.
     */
    protected int getScreenDPHeight(Context context) {
        final Resources resources = context.getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        float density = dm.density;
        return (int) (dm.heightPixels / density + 0.5f);
    }
    protected int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
    public static int getScreenHeight_static(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
    public static int getScreenWidth_static(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    protected int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }


    /**
     * Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5, which
     * truncates to 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    protected void configuration() {
        super.configuration();
    }

    protected void resetContentViewSize() {
    }

    protected boolean isAllowBackPress() {
        return false;
    }

    protected boolean isPortrait() {
        return getOrientation() == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected Size getDesireDialogSize() {
        // Never read, because the page is full screen and BaseAlert asks for a size only for
        // dialogs that aren't.
        return null;
    }

    @Override
    public boolean getIsFullScreenDialog() {
        return true;
    }

    @Override
    protected int getMainLayoutId() {
        // Picks the portrait or landscape frame layout, so the view ids it looks up must exist in
        // both.
        return isPortrait() ? R.layout.dbtgdpr_page_main : R.layout.dbtgdpr_page_main_l;
    }

    void bindingClickWithView(final View view, final int position) {
        // The listener's return value decides whether the page closes. viewDismiss is called
        // before the dialog itself is dismissed.
        boolean shouldDismiss = mItemClick.itemClick(view.getId(), position);
        if (shouldDismiss) {
            mItemClick.viewDismiss();
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Default hook that handles nothing and returns false.
     */
    public boolean doExtraThing(int from, Object extraThing1) {
        return false;
    }
}
