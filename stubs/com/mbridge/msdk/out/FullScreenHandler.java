/*
 * Part of the stand-in for the Mintegral SDK, which cannot be had here: what its full-screen
 * handlers (rewarded video, new interstitial, interstitial video) share. Loads on the main thread
 * (an empty unit id fails) and shows the ad full screen over the Activity the handler was made
 * with; each handler passes the events on to its own listener.
 */
package com.mbridge.msdk.out;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public abstract class FullScreenHandler {
    private final Context context;
    private final String name;
    protected final MBridgeIds ids;
    private boolean ready;

    protected FullScreenHandler(Context context, String placementId, String unitId, String name) {
        this.context = context;
        this.name = name;
        ids = new MBridgeIds(placementId, unitId);
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!hasListener()) {
                return;
            }
            if (TextUtils.isEmpty(ids.getUnitId())) {
                onLoadFail("unit id is empty");
                return;
            }
            ready = true;
            onLoaded();
        });
    }

    public void show() {
        if (!hasListener()) {
            return;
        }
        if (!ready || !(context instanceof Activity)) {
            onShowFail("no ad ready to show");
            return;
        }
        ready = false;
        AdScreen.show((Activity) context, name + " " + ids.getUnitId(), new AdScreen.Listener() {
            @Override
            public void onClick() {
                if (hasListener()) onClicked();
            }

            @Override
            public void onComplete() {
                if (hasListener()) onCompleted();
            }

            @Override
            public void onClose(boolean completed) {
                if (hasListener()) onClosed(new RewardInfo(completed));
            }
        });
        onShown();
    }

    protected abstract boolean hasListener();

    protected abstract void onLoadFail(String message);

    protected abstract void onLoaded();

    protected abstract void onShowFail(String message);

    protected abstract void onShown();

    protected abstract void onClicked();

    protected abstract void onCompleted();

    protected abstract void onClosed(RewardInfo info);
}
