/*
 * Copies a local file into the device's shared photo storage and reports the outcome through
 * CopyFileCallback codes 0 (not attempted), 1 (failed) and 2 (succeeded). copy2SystemDCIM picks
 * the route by API level. Below 29 it copies with copyfile into DCIM/Camera, and first asks for
 * storage permission through a PermissionHelper when it is missing. From 29 on it opens the source
 * and passes it to insert2Album, which creates a MediaStore image row and streams the bytes into
 * it through write2File. The permission request answers asynchronously, so the host Activity must
 * pass its permission results to requestPermissionsResult for the stored helper to resume the
 * copy.
 */
package com.weltaria.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.weltaria.common.permission.PermissionHelper;
import com.weltaria.common.permission.PermissionInterface;
import com.weltaria.common.permission.PermissionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFileUtil {
    private static String TAG = "CopyFileUtil";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads. Without it, a thread could see a non-null reference before the constructor
     * has finished.
     */
    private static volatile CopyFileUtil instance;

    private CopyFileUtil() {
    }

    public static CopyFileUtil getInstance() {
        if (instance == null) {
            synchronized (CopyFileUtil.class){
                if (instance == null) {
                    instance = new CopyFileUtil();
                }
            }
        }
        return instance;
    }

    public interface CopyFileCallback {
        //复制结果，0未进行，1复制失败，2复制成功
        public void onCopyFileResult(int resCode);
    }
    /**
     * Holds the helper from the most recent permission request. It stays null until
     * copy2SystemDCIM has to ask for permission, and each new request replaces it.
     */
    private PermissionHelper permissionHelper;

    public PermissionHelper getPermissionHelper(){
        return permissionHelper;
    }

    /**
     * Forwards the Activity's permission results to the pending helper. If no request has been
     * made yet, the helper is null and nothing happens.
     */
    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DBTLogger.LogD(TAG,"requestPermissionsResult---requestCode:"+requestCode+",permissions:"+permissions+",grantResults:"+grantResults);
        if(getPermissionHelper() != null){
            getPermissionHelper().requestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    //拷贝该文件到公共目录下
    public void copy2SystemDCIM(Context context, String copyFile, CopyFileCallback callback) {
        DBTLogger.LogD(TAG,"copy2SystemDCIM---copyFile:"+copyFile);
        // Keeps the leading slash, so "/sdcard/a/b.jpg" yields "/b.jpg", and appending it to
        // ".../DCIM" + "/Camera" gives ".../DCIM/Camera/b.jpg". copyFile must contain a '/':
        // lastIndexOf returns -1 otherwise, and substring(-1) throws.
        String fileNameString = copyFile.substring(copyFile.lastIndexOf("/"), copyFile.length());
        int sdkVar = Build.VERSION.SDK_INT;
        // API 29 is Android 10. From that level on, the copy goes through MediaStore instead of a
        // direct write to the public DCIM directory.
        if (sdkVar < 29) {
            DBTLogger.LogD(TAG,"copy2SystemDCIM---10以下");
            if(PermissionUtil.hasPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                DBTLogger.LogD(TAG,"copy2SystemDCIM---hasPermission");
                File file = new File(copyFile);
                copyfile(context, file, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera" + fileNameString), false, callback);
            }else{
                // The context must be an Activity on this branch, or the cast throws. A grant
                // repeats the same copy to the same target, and a denial reports 0 because nothing
                // was attempted.
                permissionHelper = new PermissionHelper((Activity) context, new PermissionInterface() {
                    @Override
                    public String[] getPermissions() {
                        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    }

                    @Override
                    public void requestPermissionsSuccess() {
                        DBTLogger.LogD(TAG,"requestPermissionsSuccess");
                        copyfile(context, new File(copyFile), new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera" + fileNameString), false, callback);
                    }

                    @Override
                    public void requestPermissionsFail() {
                        DBTLogger.LogD(TAG,"requestPermissionsFail");
                        callback.onCopyFileResult(0);
                    }

                    @Override
                    public int getPermissionsRequestCode() {
                        // Identifies this request when its results come back through
                        // requestPermissionsResult.
                        return 2333;
                    }
                });
                // The answer arrives later, so no callback fires from this call until the Activity
                // forwards the results.
                permissionHelper.requestPermissions();
            }
        } else {
            DBTLogger.LogD(TAG,"copy2SystemDCIM---10以上");
            try {
                // A missing or unopenable source reports 1. On success, write2File closes this
                // stream.
                FileInputStream fis = new FileInputStream(copyFile);
                insert2Album(context, fis, fileNameString, callback);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                callback.onCopyFileResult(1);
            }
        }
    }

    //Android10版本以上
    private void insert2Album(Context context, InputStream fis, String fileName, CopyFileCallback callback) {
        // Reports failure instead of inserting an empty MediaStore row.
        if (fis == null) {
            callback.onCopyFileResult(1);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        if(Build.VERSION.SDK_INT >= 29){
            // RELATIVE_PATH puts the new image under Pictures. The API-29-and-above route
            // therefore ends up in a different folder from the DCIM/Camera target used on older
            // versions.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }else{
            //保存资源文件的路径
            values.put(MediaStore.MediaColumns.DATA, Environment.getExternalStorageDirectory() +
                    File.separator + Environment.DIRECTORY_PICTURES + File.separator + fileName);
        }
        // insert can return null, for example when the provider refuses the row. write2File then
        // reports 1.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        write2File(context, uri, fis, callback);
    }

    private static void write2File(Context context,Uri uri, InputStream fis, CopyFileCallback callback) {
        if (uri == null || fis == null) {
            callback.onCopyFileResult(1);
            return;
        }
        try {
            OutputStream os = context.getContentResolver().openOutputStream(uri);
            byte[] buffer = new byte[1024];
            int len = 0;
            // Reads up to 1024 bytes at a time and writes and flushes each chunk until read
            // returns -1. Any exception along the way, including a null output stream, ends in
            // code 1.
            while (true) {
                len = fis.read(buffer);
                if (len != -1) {
                    os.write(buffer, 0, len);
                    os.flush();
                }
                if (len == -1) {
                    break;
                }
            }
            fis.close();
            os.close();
            callback.onCopyFileResult(2);
        } catch (Exception e) {
            callback.onCopyFileResult(1);
            e.printStackTrace();
        }
    }

    /**
     * Checks that the source exists, is a regular file and is readable, and reports 1 if any check
     * fails. It then streams 1024-byte chunks into toFile. With rewrite false, an existing target
     * is still opened without append, so its contents are replaced either way.
     */
    public void copyfile(Context context, File fromFile, File toFile, Boolean rewrite, CopyFileCallback callback) {
        if (!fromFile.exists()) {
            DBTLogger.LogD(TAG,"copyfile---!fromFile.exists");
            callback.onCopyFileResult(1);
            return;
        }

        if (!fromFile.isFile()) {
            DBTLogger.LogD(TAG,"copyfile---!fromFile.isFile");
            callback.onCopyFileResult(1);
            return;
        }

        if (!fromFile.canRead()) {
            DBTLogger.LogD(TAG,"copyfile---!fromFile.canRead");
            callback.onCopyFileResult(1);
            return;
        }


        // Creates any missing parent directories so that opening the output stream does not fail
        // with FileNotFoundException.
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }

        if (toFile.exists() && rewrite) {
            toFile.delete();
        }
        try {
            FileInputStream fosfrom = new FileInputStream(fromFile);
            FileOutputStream fosto = new FileOutputStream(toFile);
            byte[] bt = new byte[1024];
            int c;
            // Stops when read returns -1 at end of file.
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }

            //关闭输入、输出流
            fosfrom.close();
            fosto.close();
            DBTLogger.LogD(TAG,"copy file success");
            callback.onCopyFileResult(2);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            callback.onCopyFileResult(1);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            callback.onCopyFileResult(1);
        }
        // Runs after both success and failure, asking the media scanner to index the target path
        // so the gallery can list it.
        MediaScannerConnection.scanFile(context,new String[]{toFile.getAbsolutePath()},null,null);
    }
}
