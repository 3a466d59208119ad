package com.weltaria.common.managers;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * DBTClient.getManager returns null here if the implementation cannot be created.
 */
public interface FirebaseManager {
    void init(Context context);

    void onEventBundle(String eventName, Bundle bundle);

    void onEventMap(String eventName, Map<String, Object> map);

    void setUserProperty(String name, String value);
}
