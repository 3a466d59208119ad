package com.weltaria.common.newstatistic.utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NDUtils {

    /**
     * Copies every key of source into dest; a key already in dest is overwritten. A null source
     * or dest does nothing.
     */
    public static void mergeJSONObject(final JSONObject source, JSONObject dest) throws JSONException {
        if (source == null || dest == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys found only in dest are kept, and source is left unchanged. Example: source
            // {a:1} and dest {a:0,b:2} give dest {a:1,b:2}.
            dest.put(key, source.get(key));
        }
    }
}
