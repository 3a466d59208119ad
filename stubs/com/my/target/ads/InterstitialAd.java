/*
 * Stand-in for the myTarget SDK, which cannot be had here: an interstitial that loads its slot
 * on the main thread (a slot id that is not positive gets no ad) and shows as a plain full-screen
 * view with a Close button. A destroyed ad reports nothing more.
 */
package com.my.target.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InterstitialAd {
    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }

    private final int slotId;
    private final Context context;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
        this.context = context;
    }

    public void setListener(InterstitialAdListener adListener) {
        listener = adListener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (slotId <= 0) {
                listener.onNoAd("Invalid slot id: " + slotId, this);
                return;
            }
            loaded = true;
            listener.onLoad(this);
        });
    }

    public void show() {
        if (!loaded || listener == null) {
            return;
        }
        loaded = false;
        open(context, "myTarget interstitial " + slotId, () -> {
            if (listener != null) {
                listener.onClick(this);
            }
        }, () -> {
            if (listener != null) {
                listener.onDismiss(this);
            }
        });
        listener.onDisplay(this);
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    /** Puts up the plain full-screen ad: its text (clickable) under a Close button. */
    static void open(Context context, String text, Runnable onClick, Runnable onClose) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> {
            dialog.dismiss();
            onClose.run();
        });
        TextView body = new TextView(context);
        body.setText(text);
        body.setGravity(Gravity.CENTER);
        body.setTextColor(Color.WHITE);
        body.setBackgroundColor(0xFFD84315);
        body.setOnClickListener(v -> onClick.run());
        layout.addView(close);
        layout.addView(body, new LinearLayout.LayoutParams(-1, -1));
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
    }
}
