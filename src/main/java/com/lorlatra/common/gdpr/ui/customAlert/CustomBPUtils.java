/*
 * Static helpers that measure the display and navigation bar of an Activity and add a press
 * animation to buttons. Several features depend on the API level, and calls below it return
 * defaults or do nothing.
 */
package com.lorlatra.common.gdpr.ui.customAlert;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.View;

import com.valdarix.adjh.R;

public class CustomBPUtils {
    public static Point getDeviceScreenSize(Activity act) {
        Point point = new Point();
        // getSize gives the area available to the app, which leaves out system decorations such as
        // a visible navigation bar.
        act.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }

    public static boolean isNaviBarShow(Activity act) {
        Point sizeWithoutNaviBar = new Point();
        act.getWindowManager().getDefaultDisplay().getSize(sizeWithoutNaviBar);
        int sdk = Build.VERSION.SDK_INT;
        // Below API 17 getRealSize is unavailable, so the result stays false.
        boolean needCorrectScreenHeight = sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        boolean certainlyHaveNaviBar = false;
        if (needCorrectScreenHeight) {
            Point sizeWithNaviBar = new Point();
            act.getWindowManager().getDefaultDisplay().getRealSize(sizeWithNaviBar);
            // The bar counts as shown only if the app height plus the bar height equals the real
            // height. For example, 2214 + 126 = 2340 makes it true.
            certainlyHaveNaviBar = sizeWithoutNaviBar.y + CustomBPUtils.getNavigationBarHeight(act) == sizeWithNaviBar.y;
        }

        return certainlyHaveNaviBar;
    }

    public static Point getDeviceScreenRealSize(Activity act) {
        Point point = new Point();
        int sdk = Build.VERSION.SDK_INT;
        // Below API 17 the point stays (0, 0).
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            act.getWindowManager().getDefaultDisplay().getRealSize(point);
        }
        return point;
    }

    public static int getNavigationBarHeight(Activity act) {
        Resources resources = act.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        //获取NavigationBar的高度
        return resources.getDimensionPixelSize(resourceId);
    }

    public static void addPressedAnimator(Context ctx,View... targets) {
        if (getSupportStateListAnimator()) {
            for (View t : targets) {
                // A new animator is inflated for each view, so no two views share one instance.
                // Below Lollipop the loop is skipped.
                StateListAnimator bf = AnimatorInflater.loadStateListAnimator(ctx,
                        R.animator.btn_pressed_animator);
                t.setStateListAnimator(bf);
            }
        }
    }

    public static boolean getSupportStateListAnimator() {
        boolean newApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return newApi;
    }
}
