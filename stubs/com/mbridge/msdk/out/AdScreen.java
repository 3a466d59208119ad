/*
 * Part of the stand-in for the Mintegral SDK, which cannot be had here: the plain full-screen ad
 * its handlers show over the host Activity. A tap on the ad is a click, a video plays for
 * VIDEO_SECONDS and then completes, and the Close button removes the screen.
 */
package com.mbridge.msdk.out;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdScreen {
    public static final int VIDEO_SECONDS = 5;

    public interface Listener {
        void onClick();

        void onComplete();

        /** completed: the video was watched to the end. */
        void onClose(boolean completed);
    }

    public static void show(Activity activity, String text, Listener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        FrameLayout screen = new FrameLayout(activity);
        screen.setBackgroundColor(Color.rgb(40, 40, 90));
        TextView body = new TextView(activity);
        body.setText(text);
        body.setTextColor(Color.WHITE);
        body.setTextSize(24);
        body.setGravity(Gravity.CENTER);
        body.setOnClickListener(v -> listener.onClick());
        screen.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        boolean[] completed = {false};
        Runnable complete = () -> {
            completed[0] = true;
            listener.onComplete();
        };
        handler.postDelayed(complete, VIDEO_SECONDS * 1000L);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            handler.removeCallbacks(complete);
            ((ViewGroup) screen.getParent()).removeView(screen);
            listener.onClose(completed[0]);
        });
        screen.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        activity.addContentView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
