/*
 * Holds one view registered through setVSpalshWindow and, when showVSplashWindow runs, detaches it
 * from its parent and forgets it.
 */
package com.jh.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class VSplashUtil {
    private static final String TAG = "VSplashUtil  ";
    private static VSplashUtil instance;
    private View windowView;

    public static VSplashUtil getInstance() {
        if (instance == null) {
            synchronized (VSplashUtil.class) {
                if (instance == null) {
                    instance = new VSplashUtil();
                }
            }
        }
        return instance;
    }
    private VSplashUtil() {
    }
    
    /**
     * The context is not used; if the view has no parent, the reference is kept and nothing
     * happens.
     */
    public void showVSplashWindow(Context context) {
        if(windowView != null) {
            ViewGroup parentVG = (ViewGroup)windowView.getParent();
            if(parentVG != null){
                parentVG.removeView(windowView);
                Log.d(TAG, "zoomOut 移除上一个存在的小窗");
                windowView = null;
            }
        }
    }
    
    /**
     * Replaces any earlier view without detaching it.
     */
    public void setVSpalshWindow(View view) {
        windowView = view;
    }
}
