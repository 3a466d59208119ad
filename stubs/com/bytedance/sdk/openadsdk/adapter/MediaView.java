/*
 * Stand-in for the Pangle (TTAd) SDK's mediation adapter, which cannot be had here: the box that
 * holds a feed ad's main image or video.
 */
package com.bytedance.sdk.openadsdk.adapter;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
