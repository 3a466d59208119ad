/*
 * Stand-in for the Pangle (TTAd) SDK's mediation adapter, which cannot be had here: fills a
 * MediaView with the ad's own view (video ads) or, for image ads, a plain panel standing for the
 * first image.
 */
package com.bytedance.sdk.openadsdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTImage;

import java.util.List;

public class MediationAdapterUtil {

    public static void addNativeFeedMainView(Context context, int imageMode, MediaView mediaView, View adView, List<TTImage> images) {
        mediaView.removeAllViews();
        View main = adView;
        if (main == null) {
            // This stub shows the first image's URL as text; the real adapter loads the image
            // itself.
            TextView panel = new TextView(context);
            panel.setBackgroundColor(Color.rgb(60, 140, 200));
            panel.setTextColor(Color.WHITE);
            panel.setGravity(Gravity.CENTER);
            panel.setText(images == null || images.isEmpty() ? "AD" : images.get(0).getImageUrl());
            main = panel;
        } else if (main.getParent() != null) {
            ((ViewGroup) main.getParent()).removeView(main);
        }
        mediaView.addView(main, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
