/*
 * Stand-in for the GDPR consent services (GDPRManager and NewGDPRManager), which cannot be had
 * here: the device's location is not known to be in the EEA, so data may be collected.
 */
package com.weltaria.stubs;

import android.content.Context;

import com.weltaria.common.managers.GDPRManager;
import com.weltaria.common.managers.NewGDPRManager;
import com.weltaria.common.utils.DBTLogger;

public class GDPRManagerStub implements GDPRManager, NewGDPRManager {
    private static final String TAG = "DBT-GDPRStub";

    @Override
    public boolean canCollectDataInEEA(Context context) {
        DBTLogger.PublicLogD(TAG, "canCollectDataInEEA: true");
        return true;
    }

    @Override
    public boolean locationInEeaOrUnknown() {
        DBTLogger.PublicLogD(TAG, "locationInEeaOrUnknown: false");
        return false;
    }

    @Override
    public boolean isAgreePrivacy() {
        DBTLogger.PublicLogD(TAG, "isAgreePrivacy: true");
        return true;
    }
}
