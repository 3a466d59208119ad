/*
 * Stand-in for the InMobi SDK, which cannot be had here: a banner view that loads its
 * placement on the main thread (fails unless the SDK was started and the placement id is
 * positive) and shows it as plain text; clicks are reported. It does not refresh or animate.
 */
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.HashMap;

/**
 * This stub's banner is a TextView; InMobi's banner is a RelativeLayout.
 */
public class InMobiBanner extends TextView {
    public enum AnimationType { ANIMATION_OFF }

    private final long placementId;
    private BannerAdEventListener listener;
    private boolean loaded;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF6A1B9A);
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onAdClicked(this, new HashMap<>());
            }
        });
    }

    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void setAnimationType(AnimationType type) {
    }

    public void setListener(BannerAdEventListener bannerListener) {
        listener = bannerListener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            InMobiAdRequestStatus failure = InMobiAdRequestStatus.check(placementId);
            if (failure != null) {
                listener.onAdLoadFailed(this, failure);
                return;
            }
            loaded = true;
            setText("InMobi banner " + placementId);
            listener.onAdLoadSucceeded(this, new AdMetaInfo());
        });
    }

    public void resume() {
    }

    public void pause() {
    }
}
