package com.jh.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Banner 容器：记录最后一次触摸的位置（相对容器的坐标），点击上报时用作点击位置
 */
public class BannerCantiner extends RelativeLayout {
    private float banner_X;
    private float banner_Y;

    public BannerCantiner(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before the event is passed on, so a touch consumed by a child view still leaves
        // its coordinates here. Every action, including move and up, overwrites them.
        banner_X = ev.getX();
        banner_Y = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    public float getBanner_X() {
        return banner_X;
    }

    public float getBanner_Y() {
        return banner_Y;
    }
}
