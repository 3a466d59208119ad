package com.weltaria.common.managers;

import android.content.Context;

/**
 * Looked up via DBTClient.getManager, which may return null when unregistered.
 */
public interface GDPRManager {
    boolean canCollectDataInEEA(Context context);

    boolean locationInEeaOrUnknown();

    boolean isAgreePrivacy();
}
