/*
 * Stand-in for the Mintegral SDK, which cannot be had here: a banner that loads on the main thread
 * (an empty unit id fails), then shows a plain strip that reports its impression once on screen,
 * a click when tapped and, if allowed, has a close button that removes it. A refresh time above 0
 * loads it again that many seconds after each load.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MBBannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = this::load;
    private MBridgeIds ids;
    private boolean allowClose;
    private int refreshSeconds;
    private boolean loaded;
    private BannerAdListener listener;

    public MBBannerView(Context context) {
        super(context);
    }

    /**
     * The size argument is ignored in this stub, unlike Mintegral, which requests a banner of that
     * size.
     */
    public void init(BannerSize size, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setAllowShowCloseBtn(boolean allow) {
        allowClose = allow;
    }

    public void setRefreshTime(int seconds) {
        refreshSeconds = seconds;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (ids == null || TextUtils.isEmpty(ids.getUnitId())) {
                listener.onLoadFailed(ids, "unit id is empty");
                return;
            }
            fill();
            loaded = true;
            listener.onLoadSuccessed(ids);
            if (isAttachedToWindow()) {
                listener.onLogImpression(ids);
            }
            if (refreshSeconds > 0) {
                handler.postDelayed(refresh, refreshSeconds * 1000L);
            }
        });
    }

    private void fill() {
        removeAllViews();
        TextView body = new TextView(getContext());
        body.setBackgroundColor(Color.rgb(230, 120, 30));
        body.setTextColor(Color.WHITE);
        body.setGravity(Gravity.CENTER);
        body.setText("Mintegral banner " + ids.getUnitId());
        body.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(ids);
            }
        });
        addView(body, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (allowClose) {
            Button close = new Button(getContext());
            close.setText("Close");
            close.setOnClickListener(v -> {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                if (listener != null) {
                    listener.onCloseBanner(ids);
                }
            });
            addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && listener != null) {
            listener.onLogImpression(ids);
        }
    }

    public void onResume() {
        if (loaded && refreshSeconds > 0) {
            handler.postDelayed(refresh, refreshSeconds * 1000L);
        }
    }

    public void onPause() {
        handler.removeCallbacks(refresh);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        removeAllViews();
    }
}
