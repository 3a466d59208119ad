package com.weltaria.common.utils;

import android.content.Context;
import android.net.Uri;

import com.valdarix.common.DBTFileProvider;

import java.io.File;
import java.io.InputStream;

public class FilesUtil {

    public static boolean assetFileExists(Context context, String fileName) {
        // The stream is opened only to test existence and is closed at once; any failure,
        // including a directory name, counts as missing.
        try (InputStream in = context.getAssets().open(fileName)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 通过应用的 FileProvider（authority 为 包名.fileprovider）共享文件
     */
    public static Uri getFileUri(Context context, File file) {
        // The authority is built from applicationId, not getAppRealPkgName, and must match the
        // provider declared in the manifest.
        return DBTFileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
