/*
 * PermissionRequestManager whose two methods only write a debug log line; no permission is
 * requested and the results are ignored.
 */
package com.weltaria.common.managers;

import android.app.Activity;

import com.weltaria.common.utils.DBTLogger;

public class PermissionRequestManagerTest implements PermissionRequestManager {
    @Override
    public void checkRequestPermission(Activity activity) {
        DBTLogger.LogD(TAG, "Test checkRequestPermission");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DBTLogger.LogD(TAG, "Test onRequestPermissionsResult");
    }
}
