package com.weltaria.common.managers;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * DBTClient.getManager gives null for this when the implementation class is missing.
 */
public interface HWAnalyticManager {
    void initSDK(Application application);

    void onEvent(Context context, String eventName, Map<String, Object> params);

    void setLogDebug(boolean debug);
}
