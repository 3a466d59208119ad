package com.android.volley;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.weltaria.common.net.NetUtil;

/**
 * 进程内共用的 Volley RequestQueue（按 Application Context）。
 * The queue runs on a HurlStack whose UrlRewriter applies the DBT_SERVER_HOST setting
 * (see NetUtil) to every request, read anew for each request.
 */
public class VolleySingleton {
    private static VolleySingleton mInstance;

    private final Context mCtx;
    private final RequestQueue mRequestQueue;

    private VolleySingleton(Context appCtx) {
        mCtx = appCtx;
        mRequestQueue = Volley.newRequestQueue(appCtx, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                // The host is read for every request, so a changed DBT_SERVER_HOST takes effect
                // without rebuilding the queue.
                return NetUtil.rewriteUrl(originalUrl, NetUtil.getServerHost(mCtx));
            }
        }));
    }

    /**
     * A different Application Context (a new process/test app) gets a new queue; the old one
     * is stopped.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        // Falls back to the given context when it has no Application Context.
        Context appCtx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compares by reference, so only the very same Application Context reuses the queue.
        if (mInstance == null || mInstance.mCtx != appCtx) {
            if (mInstance != null) {
                // Stopping ends the old queue's dispatchers. Requests still waiting in it are not
                // run.
                mInstance.mRequestQueue.stop();
            }
            mInstance = new VolleySingleton(appCtx);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public void addToRequestQueue(Request<?> req) {
        mRequestQueue.add(req);
    }
}
