/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: the activity a full-screen ad
 * shows in (declared in the manifest). A plain creative that reports a click when tapped, a
 * countdown while a rewarded video plays, and a close control; the ad is dismissed when the
 * activity goes.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdActivity extends Activity {
    static final String EXTRA_AD = "stand_in_ad";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FullScreenAd ad;
    private boolean reportedShown;
    private int secondsLeft;
    private TextView countdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = FullScreenAd.take(getIntent().getIntExtra(EXTRA_AD, 0));
        if (ad == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.rgb(32, 48, 96));

        TextView creative = new TextView(this);
        creative.setText(ad.label() + "\n" + ad.adUnitId);
        creative.setTextColor(Color.WHITE);
        creative.setTextSize(24);
        creative.setGravity(Gravity.CENTER);
        creative.setOnClickListener(v -> ad.clicked());
        root.addView(creative, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        countdown = new TextView(this);
        countdown.setTextColor(Color.WHITE);
        root.addView(countdown, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setContentView(root);
        secondsLeft = ad.playSeconds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad != null && !reportedShown) {
            reportedShown = true;
            ad.shownOnScreen();
            if (secondsLeft > 0) {
                tick();
            }
        }
    }

    private void tick() {
        if (secondsLeft == 0) {
            countdown.setText("Reward earned");
            ad.onPlayed();
            return;
        }
        countdown.setText("Reward in " + secondsLeft + " s");
        secondsLeft--;
        handler.postDelayed(this::tick, 1000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (ad != null) {
            ad.dismissed();
        }
    }
}
