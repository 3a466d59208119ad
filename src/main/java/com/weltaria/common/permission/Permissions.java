package com.weltaria.common.permission;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.DBTLogger;

import java.util.ArrayList;
import java.util.List;

public class Permissions {
    private static final String TAG = "DBT-Permissions";

    /**
     * 清单中声明（uses-permission）且保护级别为 dangerous 的权限，即需要运行时申请的权限。
     * 读取失败时返回空数组。
     */
    public static String[] getPermissions() {
        List<String> dangerousPermissions = new ArrayList<>();
        try {
            PackageManager pm = UserAppHelper.curApp().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(UserAppHelper.curApp().getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares no permissions.
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    if (isDangerous(pm, permission)) {
                        dangerousPermissions.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            DBTLogger.LogE(TAG, "getPermissions: " + e);
        }
        // Keeps manifest order. The array is empty, not null, when nothing qualifies or the
        // package lookup fails.
        return dangerousPermissions.toArray(new String[dangerousPermissions.size()]);
    }

    /**
     * 系统不认识的权限（例如厂商或三方 SDK 自定义的权限）不算 dangerous。
     */
    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            int protection;
            // Before API 28, protectionLevel mixes the base level with flag bits. Masking keeps
            // only the base, so dangerous with extra flags still matches.
            if (Build.VERSION.SDK_INT >= 28) {
                protection = info.getProtection();
            } else {
                protection = info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE;
            }
            return protection == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
