/*
 * Stand-in for the InMobi SDK, which cannot be had here: a native ad that loads its
 * placement on the main thread (fails unless the SDK was started and the placement id is
 * positive). Its assets describe the placement; its primary view is plain text of the asked
 * width, impressed once on screen; a click on it reports the click and opens the landing page.
 */
package com.inmobi.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inmobi.ads.listeners.NativeAdEventListener;

public class InMobiNative {
    private final Context context;
    private final long placementId;
    private final NativeAdEventListener listener;
    private boolean loaded;
    private boolean impressed;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            InMobiAdRequestStatus failure = InMobiAdRequestStatus.check(placementId);
            if (failure != null) {
                listener.onAdLoadFailed(this, failure);
                return;
            }
            loaded = true;
            listener.onAdLoadSucceeded(this);
        });
    }

    public String getAdTitle() {
        return loaded ? "InMobi native ad" : null;
    }

    public String getAdDescription() {
        return loaded ? "Placement " + placementId : null;
    }

    public String getAdIconUrl() {
        return loaded ? "android.resource://android/" + android.R.drawable.sym_def_app_icon : null;
    }

    public String getAdCtaText() {
        return loaded ? "Open" : null;
    }

    /**
     * Always 0 in this stub; InMobi returns the ad's rating.
     */
    public float getAdRating() {
        return 0;
    }

    public String getAdLandingPageUrl() {
        return loaded ? "market://details?id=" + context.getPackageName() : null;
    }

    /**
     * convertView and parent are ignored: every call builds a new view, where InMobi reuses
     * convertView.
     */
    public View getPrimaryViewOfWidth(Context viewContext, View convertView, ViewGroup parent, int width) {
        TextView view = new TextView(viewContext);
        view.setText(getAdTitle() + "\n" + getAdDescription());
        view.setWidth(width);
        view.setMinHeight(width / 2);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF6A1B9A);
        view.setOnClickListener(v -> reportAdClickAndOpenLandingPage());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!impressed) {
                    impressed = true;
                    listener.onAdImpressed(InMobiNative.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    public void reportAdClickAndOpenLandingPage() {
        listener.onAdClicked(this);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getAdLandingPageUrl()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            listener.onUserWillLeaveApplication(this);
        } catch (ActivityNotFoundException e) {
            // No app opens the landing page.
        }
    }
}
