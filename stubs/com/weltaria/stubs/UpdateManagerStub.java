/*
 * Stand-in for the app-store update service, which cannot be had here: it logs each check and
 * dialog request; no update is ever offered.
 */
package com.weltaria.stubs;

import android.content.Context;

import com.weltaria.common.managers.UpdateManager;
import com.weltaria.common.utils.DBTLogger;

public class UpdateManagerStub implements UpdateManager {
    @Override
    public void checkUpdate(Context context) {
        DBTLogger.PublicLogD("DBT-UpdateStub", "checkUpdate: " + context.getPackageName() + ", no update");
    }

    @Override
    public void showUpdateDialog(Context context) {
        DBTLogger.PublicLogD("DBT-UpdateStub", "showUpdateDialog: " + context.getPackageName());
    }
}
