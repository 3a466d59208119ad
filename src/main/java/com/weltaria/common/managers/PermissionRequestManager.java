/*
 * Contract for asking an activity's permissions and receiving the request code, permissions and
 * grant results back.
 */
package com.weltaria.common.managers;

import android.app.Activity;

public interface PermissionRequestManager {
    public static final String TAG = "DBT-PermissionRequestManager";

    void checkRequestPermission(Activity activity);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
