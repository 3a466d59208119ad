package com.weltaria.common.newstatistic.utils;

import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Validation of user-supplied properties.
 */
public class PropertyUtils {
    private static final String TAG = "NDStatistic.PropertyUtils";

    // A letter, "_" or "$" first, then letters, digits, "_" or "$"; 50 characters at most
    private static final Pattern KEY_PATTERN = Pattern.compile("^[a-zA-Z_$][a-zA-Z0-9_$]{0,49}$");

    private static final int MAX_STRING_LENGTH = 2048;

    /**
     * True when every key has a valid name and every value is a String (up to 2048 chars),
     * Number, Boolean, Date, JSONArray or JSONObject. One invalid entry rejects the whole object.
     */
    public static boolean checkProperty(JSONObject properties) {
        // An empty object passes; only null fails.
        if (properties == null) {
            return false;
        }
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!KEY_PATTERN.matcher(key).matches()) {
                NDLog.w(TAG, "Invalid property name: " + key);
                return false;
            }
            // opt returns JSONObject.NULL for a stored null. It matches none of the listed types,
            // so it is rejected.
            Object value = properties.opt(key);
            if (value instanceof String) {
                // Counts UTF-16 chars, not bytes.
                if (((String) value).length() > MAX_STRING_LENGTH) {
                    NDLog.w(TAG, "Property value too long: " + key);
                    return false;
                }
            } else if (!(value instanceof Number || value instanceof Boolean || value instanceof Date
                    || value instanceof JSONArray || value instanceof JSONObject)) {
                NDLog.w(TAG, "Invalid property value type: " + key);
                return false;
            }
        }
        return true;
    }
}
