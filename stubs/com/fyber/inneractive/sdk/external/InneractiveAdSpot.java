/*
 * Stand-in for the Fyber (Inneractive) SDK, which cannot be had here: an ad spot requests its ad on
 * the main thread (failing before init or for an empty spot id) and is then ready to show once
 * through its unit controller. A destroyed spot reports nothing more.
 */
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class InneractiveAdSpot {
    private final List<InneractiveUnitController> controllers = new ArrayList<>();
    private InneractiveMediationName mediationName;
    private RequestListener requestListener;
    boolean ready;
    boolean destroyed;

    public void setMediationName(InneractiveMediationName name) {
        mediationName = name;
    }

    public void addUnitController(InneractiveUnitController controller) {
        controller.spot = this;
        controllers.add(controller);
    }

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    public void requestAd(InneractiveAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || requestListener == null) {
                return;
            }
            if (!InneractiveAdManager.wasInitialized()) {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.SDK_NOT_INITIALIZED);
            } else if (TextUtils.isEmpty(request.spotId)) {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.INVALID_INPUT);
            } else if (controllers.isEmpty()) {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL);
            } else {
                ready = true;
                requestListener.onInneractiveSuccessfulAdRequest(this);
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    /** The controller the loaded ad is shown through: the first one added. */
    public InneractiveUnitController getSelectedUnitController() {
        return ready ? controllers.get(0) : null;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }

    public static class RequestListener {
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot) {
        }

        public void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode) {
        }
    }
}
