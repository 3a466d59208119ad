/*
 * Adds the keys of BannerSection's exclusion map to the base request parameters as one
 * comma-separated value, and takes the request timeout from AppSettings.
 */
package com.my.target;

import android.content.Context;

import com.my.target.RequestParams.RequestParamsProvider;

import java.util.Map;

public class ExcludeParamsProvider extends RequestParamsProvider {

    private ExcludeParamsProvider() {

    }

    public static ExcludeParamsProvider create() {
        return new ExcludeParamsProvider();
    }

    @Override
    protected Map<String, String> getParams(AdRequest2 adRequest, Context context) {
        Map<String, String> params = super.getParams(adRequest, context);
        // Only the keys of this snapshot are sent; its values are ignored.
        Map<String, String> excluded = BannerSection.getExcluded().snapshot();

        if (excluded != null && excluded.size() > 0) {
            StringBuilder builder = new StringBuilder();
            // Despite its name, isFirst becomes true after the first key, so commas go only
            // between keys: keys a, b and c give "a,b,c" under "exb".
            boolean isFirst = false;
            for (String param : excluded.keySet()) {
                if (isFirst) {
                    builder.append(",");
                } else {
                    isFirst = true;
                }
                builder.append(param);
            }
            String excString = builder.toString();
            params.put("exb", excString);
            Log2.log("Exclude list: " + excString);
        }
        return params;
    }

    @Override
    public int getTimeout(AdRequest2 adRequest, Context ctx) {
        // The timeout comes from application-wide settings, not from the request.
        return AppSettings.getInstance((ctx)).getTimeout();
    }
}
