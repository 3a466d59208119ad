package com.weltaria.common.utils;

import android.content.Context;

public class VersionUtils {
    private static VersionUtils instance;

    public static VersionUtils getInstance() {
        if (instance == null) {
            instance = new VersionUtils();
        }
        return instance;
    }

    /**
     * 清单中的 versionName，读取失败为空串
     */
    public String getVersionName(Context context) {
        try {
            // Any failure, including an unknown package, gives an empty string, as does a manifest
            // without a versionName.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
