/*
 * Contract for privacy consent: show it, read agreement, control permission-alert frequency, open
 * a confirm page reporting to a PrivacyDelegate, and release resources.
 */
package com.weltaria.common.managers;

import android.content.Context;

public interface PrivacyV2Manager {
    public static final String TAG = "DBT-PrivacyManager";

    void showPrivacy(final Context context, final PrivacyDelegate listener);
    boolean isAgreePrivacy();
    void emptyPermissionFrequencyControl();
    void resetPermissionFrequencyControlStartTime();
    void enablePermissionAlert();

    void enterConfirmPage(Context activity, PrivacyDelegate delegate);

    void onDestroy();
}
