/*
 * Resolves a two-step click for a download ad. The ad's action URL (atu) is fetched through
 * Volley, and the data object in the JSON reply supplies the real download link and a click id. On
 * success, the same ResponseData is changed in place and passed to the delegate with 1. Its action
 * type becomes download, atu is replaced and the tracking URLs receive the click id. A network
 * error, malformed JSON, a missing data object, or an empty dstlink or clickid each give 0 and
 * null.
 */
package com.valdarix.api.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class GDTClickUtils {

    public void getGDTApkUrl(Context context, VolleySingleton volleyRequest, final ResponseData responseData,
                             final GDTClickDelegate delegate) {
        // The request URL is the atu entry of the action map. The expected reply looks like
        // {"data":{"dstlink":"...","clickid":"..."}}.
        String srcLinkUrl = TypeUtil.ObjectToStringDef(responseData.getUrlAction().get("atu"), null);
        final StringRequest apkContrallerRequest = new StringRequest(srcLinkUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("data")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        String dstLinkAddress = "";
                        String clickId = "";
                        if (object.has("dstlink")) {
                            dstLinkAddress = TypeUtil.ObjectToString(object.get("dstlink"));
                        }
                        if (object.has("clickid")) {
                            clickId = TypeUtil.ObjectToString(object.get("clickid"));
                        }
                        // Both values start as empty strings, so a missing key and an empty value
                        // fail the same way.
                        if (TextUtils.isEmpty(dstLinkAddress) || TextUtils.isEmpty(clickId)) {
                            delegate.onComplate(0, null);
                        } else {
                            // get dst link
                            responseData.setActionType(String.valueOf(Constant.DBTActionType.DOWNLOAD));
                            Map<String, Object> urlAction = responseData.getUrlAction();
                            urlAction.put("atu", dstLinkAddress);
                            responseData.setUrlAction(urlAction);
                            // replaceClickId edits the tracking lists in place and returns the
                            // same map, or null when there is no tracking map.
                            responseData.setTracking(replaceClickId(responseData, clickId));
                            delegate.onComplate(1, responseData);
                        }
                    } else {
                        delegate.onComplate(0, null);
                    }
                } catch (Exception e) {
                    // This catch also covers a ClassCastException from replaceClickId, so badly
                    // typed tracking data is reported as failure.
                    delegate.onComplate(0, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                delegate.onComplate(0, null);
            }
        });
        volleyRequest.addToRequestQueue(apkContrallerRequest);
    }

    /**
     * 替换tracking信息中的{DBT_CLICK_ID}为gdt返回的clickId
     */
    public Map<String, Object> replaceClickId(ResponseData responseData, String clickId) {
        // Each tracking value must be an ArrayList of Strings. Every occurrence of {DBT_CLICK_ID}
        // in each URL is replaced; for example, c?id={DBT_CLICK_ID} with clickId abc becomes
        // c?id=abc. Empty or null lists are skipped.
        if (responseData == null) return null;
        Map<String, Object> tracking = responseData.getTracking();
        if (tracking == null) return null;

        Set<String> keys = tracking.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            ArrayList<String> arrayList = (ArrayList<String>) tracking.get(key);
            if (arrayList == null || arrayList.size() <= 0) continue;
            for (int i = 0; i < arrayList.size(); i++) {
                String url = arrayList.get(i);
                if (url.contains("{DBT_CLICK_ID}")) {
                    // set replaces the element inside the map's own list, so the caller's
                    // ResponseData sees the change without a copy.
                    arrayList.set(i, url.replace("{DBT_CLICK_ID}", clickId));
                }
            }

        }

        return tracking;
    }
}
