/*
 * Stand-in for the InMobi SDK, which cannot be had here: a full-screen ad that loads its
 * placement on the main thread (fails unless the SDK was started and the placement id is
 * positive) and shows as a plain full-screen view with a Close button; closing it unlocks the
 * rewards, then dismisses. A shown ad is used up.
 */
package com.inmobi.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;

public class InMobiInterstitial {
    private final Context context;
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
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
            ready = true;
            listener.onAdReceived(this);
            listener.onAdLoadSucceeded(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (listener == null) {
            return;
        }
        if (!ready) {
            listener.onAdDisplayFailed(this);
            return;
        }
        ready = false;
        listener.onAdWillDisplay(this);
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onRewardsUnlocked(this, new HashMap<>());
            listener.onAdDismissed(this);
        });
        TextView body = new TextView(context);
        body.setText("InMobi " + placementId);
        body.setGravity(Gravity.CENTER);
        body.setTextColor(Color.WHITE);
        body.setBackgroundColor(0xFF6A1B9A);
        body.setOnClickListener(v -> listener.onAdClicked(this, new HashMap<>()));
        layout.addView(close);
        layout.addView(body, new LinearLayout.LayoutParams(-1, -1));
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
        listener.onAdDisplayed(this);
    }
}
