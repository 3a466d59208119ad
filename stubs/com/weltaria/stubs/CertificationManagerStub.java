/*
 * Stand-in for the real-name certification service, which cannot be had here: it logs the check.
 */
package com.weltaria.stubs;

import android.app.Activity;

import com.weltaria.common.managers.CertificationManager;
import com.weltaria.common.utils.DBTLogger;

public class CertificationManagerStub implements CertificationManager {
    @Override
    public void startCheck(Activity act) {
        DBTLogger.PublicLogD("DBT-CertificationStub", "startCheck: " + act.getClass().getName());
    }
}
