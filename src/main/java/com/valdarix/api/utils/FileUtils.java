/*
 * Resolves app-specific storage directories: one under the external files area for stored
 * configuration, which falls back to internal storage, and the external Downloads folder, which
 * has no fallback.
 */
package com.valdarix.api.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.weltaria.common.UserApp;

public class FileUtils {

    private static final String TAG = "FileUtils";
    /**私有路径中用于存储和获取配置的子目录名*/
    public static final String LOCATDIR = "api";

    public static String getLocatDirPath() {

        String path = null;
        try {
            // getExternalFilesDir returns null when external storage is unavailable; the
            // NullPointerException from getAbsolutePath is caught, and path stays null.
            path = UserApp.curApp().getExternalFilesDir(LOCATDIR).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.LogD(TAG," e : " + e.getMessage());
        }
        // A null or empty path falls back to the internal files directory, so this method returns
        // a path when the app context is available.
        if(TextUtils.isEmpty(path)) {
            path = UserApp.curApp().getFilesDir().getAbsolutePath();
        }

        return path;
    }


    public static String getExternalDownload() {

        String path = null;
        try {
            // No fallback is applied here, so callers can receive null.
            path = UserApp.curApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.LogD(TAG," e : " + e.getMessage());
        }
        return path;
    }

}
