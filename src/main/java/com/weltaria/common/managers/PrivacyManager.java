package com.weltaria.common.managers;

import android.content.Context;

/**
 * DBTClient.getManager returns null for this when nothing is registered.
 */
public interface PrivacyManager {
    void showPrivacy(Context context, PrivacyDelegate delegate);

    boolean isAgreePrivacy();

    void emptyPermissionFrequencyControl();

    void resetPermissionFrequencyControlStartTime();

    void enablePermissionAlert();
}
