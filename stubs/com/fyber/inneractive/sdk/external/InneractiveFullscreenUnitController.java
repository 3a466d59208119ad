/*
 * Stand-in for the Fyber (Inneractive) SDK, which cannot be had here: shows the spot's ad full
 * screen over the Activity. Its video plays for VIDEO_SECONDS, reporting progress each second and
 * then completion; a tap on it is a click, and the Close button dismisses it. Showing a spot that
 * is not ready is a display error.
 */
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    static final int VIDEO_SECONDS = 5;

    private InneractiveFullscreenAdEventsListener eventsListener;
    private final List<InneractiveFullscreenVideoContentController> contents = new ArrayList<>();

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        eventsListener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController content) {
        contents.add(content);
    }

    public void show(Activity activity) {
        if (spot == null || !spot.isReady() || activity == null) {
            if (eventsListener != null) {
                eventsListener.onAdEnteredErrorState(spot, new AdDisplayError("no ad ready to show"));
            }
            return;
        }
        spot.ready = false;
        Handler handler = new Handler(Looper.getMainLooper());
        FrameLayout screen = new FrameLayout(activity);
        screen.setBackgroundColor(Color.rgb(150, 40, 40));
        TextView body = new TextView(activity);
        body.setText("Fyber rewarded video");
        body.setTextColor(Color.WHITE);
        body.setTextSize(24);
        body.setGravity(Gravity.CENTER);
        body.setOnClickListener(v -> {
            if (eventsListener != null) {
                eventsListener.onAdClicked(spot);
            }
        });
        screen.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int total = VIDEO_SECONDS * 1000;
        for (int second = 1; second <= VIDEO_SECONDS; second++) {
            int position = second * 1000;
            handler.postDelayed(() -> {
                for (InneractiveFullscreenVideoContentController content : contents) {
                    if (content.listener != null) {
                        content.listener.onProgress(total, position);
                        if (position == total) {
                            content.listener.onCompleted();
                        }
                    }
                }
            }, position);
        }
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            handler.removeCallbacksAndMessages(null);
            ((ViewGroup) screen.getParent()).removeView(screen);
            if (eventsListener != null) {
                eventsListener.onAdDismissed(spot);
            }
        });
        screen.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        activity.addContentView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (eventsListener != null) {
            eventsListener.onAdImpression(spot);
        }
    }
}
