package com.lorlatra.common.gdpr.tools;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales a view's margins, font size, padding and fixed width by one ratio.
 */
public class ScaleViewUtil {

    /**
     * Null views are skipped, so views missing from one layout variant can be passed.
     */
    public static void scaleViewsMarginFontsizePaddingWidth(float ratio, View... views) {
        // Each view is scaled independently, so the same ratio applies to every view passed.
        for (View view : views) {
            scaleViewMarginFontsizePaddingWidth(ratio, view);
        }
    }

    /**
     * MATCH_PARENT and WRAP_CONTENT widths are left as they are.
     */
    public static void scaleViewMarginFontsizePaddingWidth(float ratio, View view) {
        if (view == null) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // getTextSize is in pixels, so the unit must be COMPLEX_UNIT_PX; the plain
            // setTextSize(float) reads sp and would apply density a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * ratio);
        }
        // Casts truncate, e.g. 15 px padding at ratio 0.5 gives 7, not 8.
        view.setPadding((int) (view.getPaddingLeft() * ratio),
                (int) (view.getPaddingTop() * ratio),
                (int) (view.getPaddingRight() * ratio),
                (int) (view.getPaddingBottom() * ratio));
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Views without layout params keep their width and margins, but their font and padding are
        // already scaled by now.
        if (lp == null) {
            return;
        }
        // Height is never scaled.
        if (lp.width > 0) {
            lp.width = (int) (lp.width * ratio);
        }
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.leftMargin = (int) (mlp.leftMargin * ratio);
            mlp.topMargin = (int) (mlp.topMargin * ratio);
            mlp.rightMargin = (int) (mlp.rightMargin * ratio);
            mlp.bottomMargin = (int) (mlp.bottomMargin * ratio);
        }
        // Reassigning the params makes the new width and margins take effect on the next layout.
        view.setLayoutParams(lp);
    }
}
