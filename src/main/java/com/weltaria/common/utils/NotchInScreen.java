package com.weltaria.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * 屏幕是否有刘海（挖孔）：取当前 Activity 窗口的 DisplayCutout，首次调用时检测
 */
public class NotchInScreen {
    private static NotchInScreen instance;
    public boolean hasNotchInScreen;

    private NotchInScreen(Context context) {
        // Before Android P, or for a context that is not an Activity, the flag stays false. Root
        // insets are null until the decor view is attached, which also leaves it false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context instanceof Activity) {
            WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            hasNotchInScreen = cutout != null && !cutout.getBoundingRects().isEmpty();
        }
    }

    public static synchronized NotchInScreen getInstance(Context context) {
        // The first call's result is kept for the process, and contexts passed later are ignored.
        if (instance == null) {
            instance = new NotchInScreen(context);
        }
        return instance;
    }
}
