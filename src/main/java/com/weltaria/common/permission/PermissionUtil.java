package com.weltaria.common.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 返回尚未授予的权限；全部已授予（或没有权限）时返回 null。
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        // Both null and an empty array give null, never an empty array.
        if (permissions == null) {
            return null;
        }
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.isEmpty()) {
            return null;
        }
        // Keeps input order. Example: {CAMERA granted, RECORD_AUDIO not granted} gives
        // {RECORD_AUDIO}.
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }
}
