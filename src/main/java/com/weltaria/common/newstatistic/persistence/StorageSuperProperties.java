package com.weltaria.common.newstatistic.persistence;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Super properties, stored as a JSON string. get returns a copy, so a change counts only once
 * it is put back.
 */
public class StorageSuperProperties extends SharedPreferencesStorage<JSONObject> {

    public StorageSuperProperties(Future<SharedPreferences> loadStoredPreferences) {
        super(loadStoredPreferences, "superProperties");
    }

    @Override
    public synchronized JSONObject get() {
        return copy(super.get());
    }

    @Override
    public synchronized void put(JSONObject data) {
        // Caches a copy, so the caller's later edits to data do nothing until the next put.
        super.put(copy(data));
    }

    @Override
    JSONObject create() {
        return new JSONObject();
    }

    @Override
    String save(JSONObject data) {
        return data.toString();
    }

    @Override
    JSONObject load(String value) {
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            // A damaged value counts as no properties
            return null;
        }
    }

    /**
     * Copying through the JSON text also copies nested objects and arrays. Null or a failed parse
     * gives an empty object.
     */
    private static JSONObject copy(JSONObject data) {
        if (data == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(data.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
