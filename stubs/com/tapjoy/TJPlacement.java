/*
 * Stand-in for the Tapjoy SDK, which cannot be had here: a placement requests its content on the
 * main thread (failing before connect or for an empty name), then shows it once, full screen: a
 * video that plays for VIDEO_SECONDS, a tap on it is a click, and the Close button dismisses it.
 */
package com.tapjoy;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TJPlacement {
    static final int VIDEO_SECONDS = 5;

    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private String mediationName;
    private boolean contentAvailable;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void setMediationName(String mediationName) {
        this.mediationName = mediationName;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void requestContent() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!Tapjoy.isConnected()) {
                listener.onRequestFailure(this, new TJError("Tapjoy is not connected"));
            } else if (TextUtils.isEmpty(name)) {
                listener.onRequestFailure(this, new TJError("placement name is empty"));
            } else {
                contentAvailable = true;
                listener.onRequestSuccess(this);
                contentReady = true;
                listener.onContentReady(this);
            }
        });
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (!contentReady || Tapjoy.sActivity == null) {
            return;
        }
        contentReady = false;
        contentAvailable = false;
        Handler handler = new Handler(Looper.getMainLooper());
        FrameLayout screen = new FrameLayout(Tapjoy.sActivity);
        screen.setBackgroundColor(Color.rgb(120, 30, 90));
        TextView body = new TextView(Tapjoy.sActivity);
        body.setText("Tapjoy " + name);
        body.setTextColor(Color.WHITE);
        body.setTextSize(24);
        body.setGravity(Gravity.CENTER);
        body.setOnClickListener(v -> listener.onClick(this));
        screen.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Runnable complete = () -> {
            if (videoListener != null) {
                videoListener.onVideoComplete(this);
            }
        };
        handler.postDelayed(complete, VIDEO_SECONDS * 1000L);
        Button close = new Button(Tapjoy.sActivity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            handler.removeCallbacks(complete);
            ((ViewGroup) screen.getParent()).removeView(screen);
            listener.onContentDismiss(this);
        });
        screen.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        Tapjoy.sActivity.addContentView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onContentShow(this);
        if (videoListener != null) {
            videoListener.onVideoStart(this);
        }
    }
}
