package com.weltaria.common;

import android.app.Activity;

/**
 * 页面模板的辅助类：每个页面模板在 onCreate 时创建并 init 一个实例
 */
public class BaseActivityHelper {
    private Activity act;

    public void init(Activity act) {
        this.act = act;
    }

    public static void onResume(Activity act) {
    }

    public static void onPause(Activity act) {
    }
}
