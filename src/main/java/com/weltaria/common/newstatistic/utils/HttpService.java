package com.weltaria.common.newstatistic.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.common.utils.EncryptUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

/**
 * Default RemoteService, used when none is supplied: a Volley POST (so DBT_SERVER_HOST applies)
 * with form fields ENCODE_DATA = EncryptUtil.DBT_EasyEncrypt(postData) and sign = MD5 of
 * postData. Blocks, so call it off the main thread.
 */
public class HttpService implements RemoteService {
    private static final int TIMEOUT = 5000;

    private final Context mContext;

    public HttpService(Context context) {
        mContext = context;
    }

    @Override
    public String performRequest(String url, final String postData, boolean ssl, SSLSocketFactory sslSocketFactory)
            throws ServiceUnavailableException {
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.POST, url, future, future) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ENCODE_DATA", EncryptUtil.DBT_EasyEncrypt(postData));
                params.put("sign", EncryptUtil.getMD5String(postData));
                return params;
            }
        };
        // 5000 ms timeout, no retries and no backoff multiplier. A failed attempt is reported
        // once, and the caller's own retry schedule decides what comes next.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 0));
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
        try {
            // Waits twice the request timeout, 10000 ms, so Volley's own timeout normally fires
            // first. Any error, timeout or interruption becomes ServiceUnavailableException.
            return future.get(TIMEOUT * 2, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            throw new ServiceUnavailableException("Request failed: " + e);
        }
    }
}
