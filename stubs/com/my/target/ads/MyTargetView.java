/*
 * Stand-in for the myTarget SDK, which cannot be had here: a banner view that loads its slot
 * on the main thread (a slot id that is not positive gets no ad) and shows it as plain text; it
 * is shown once loaded and on screen; clicks are reported. It does not refresh.
 */
package com.my.target.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class MyTargetView extends TextView {
    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onShow(MyTargetView view);

        void onClick(MyTargetView view);
    }

    public static final class AdSize {
        public static final AdSize ADSIZE_320x50 = new AdSize(50);

        private final int height;

        private AdSize(int height) {
            this.height = height;
        }
    }

    private int slotId;
    private MyTargetViewListener listener;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    public MyTargetView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFFD84315);
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onClick(this);
            }
        });
    }

    public void setSlotId(int slot) {
        slotId = slot;
    }

    public void setAdSize(AdSize size) {
        setMinHeight((int) (size.height * getResources().getDisplayMetrics().density));
    }

    /**
     * This stub ignores the flag and never reloads; in myTarget it turns the banner's automatic
     * refresh on or off.
     */
    public void setRefreshAd(boolean refresh) {
    }

    public void setListener(MyTargetViewListener viewListener) {
        listener = viewListener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (slotId <= 0) {
                listener.onNoAd("Invalid slot id: " + slotId, this);
                return;
            }
            loaded = true;
            setText("myTarget banner " + slotId);
            listener.onLoad(this);
            show();
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        show();
    }

    private void show() {
        if (loaded && !shown && isAttachedToWindow() && listener != null) {
            shown = true;
            listener.onShow(this);
        }
    }
}
