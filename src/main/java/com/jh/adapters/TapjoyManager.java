package com.jh.adapters;

import android.content.Context;

import com.jh.utils.DAULogger;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that connects the Tapjoy SDK at most once at a time, queues the callers
 * waiting for the connect, and holds the flag that lets only one video request run at a time.
 */
public class TapjoyManager {
    private static final String TAG = "TapjoyManager";

    private static TapjoyManager instance;
    private boolean init = false;
    /**
     * True from the start of a connect until its success or failure callback; while it is true,
     * initSDK only queues the listener.
     */
    private boolean isRequesting = false;
    /**
     * Starts true and changes only through setCanRequestVideo.
     */
    private boolean canRequestVideo = true;
    private List<TJConnectListener> listenerList = new ArrayList<>();

    private TapjoyManager() {
    }

    public static TapjoyManager getInstance() {
        if (instance == null) {
            synchronized (TapjoyManager.class) {
                if (instance == null) {
                    instance = new TapjoyManager();
                }
            }
        }
        return instance;
    }

    public boolean isInit() {
        return init;
    }

    /**
     * Only a call made while no connect is pending starts one; calls during it queue their
     * listener. Every queued listener hears the result once.
     */
    public void initSDK(Context context, String appKey, TJConnectListener listener) {
        // The listener is queued before the isRequesting check, so a caller arriving mid-connect
        // is still notified. A null listener is not queued, but the call can still start a
        // connect.
        if (listener != null) {
            listenerList.add(listener);
        }
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        DAULogger.LogDByDebug(TAG + " initSDK appKey : " + appKey);
        Tapjoy.connect(context, appKey, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                DAULogger.LogDByDebug(TAG + " onConnectSuccess");
                init = true;
                isRequesting = false;
                // The list is copied and cleared before notifying. A listener that calls initSDK
                // again then starts or joins the next connect instead of changing this loop's
                // list.
                List<TJConnectListener> listeners = new ArrayList<>(listenerList);
                listenerList.clear();
                for (TJConnectListener l : listeners) {
                    l.onConnectSuccess();
                }
            }

            @Override
            public void onConnectFailure() {
                DAULogger.LogDByDebug(TAG + " onConnectFailure");
                // init is not touched on failure, and isRequesting is cleared, so a later call
                // connects again.
                isRequesting = false;
                List<TJConnectListener> listeners = new ArrayList<>(listenerList);
                listenerList.clear();
                for (TJConnectListener l : listeners) {
                    l.onConnectFailure();
                }
            }
        });
    }

    public boolean isCanRequestVideo() {
        return canRequestVideo;
    }

    public void setCanRequestVideo(boolean canRequestVideo) {
        this.canRequestVideo = canRequestVideo;
    }
}
