package com.weltaria.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.weltaria.common.utils.DBTLogger;

/**
 * 申请 PermissionInterface 给出的权限中尚未授予的部分。宿主 Activity 的
 * onRequestPermissionsResult 必须转给 requestPermissionsResult，结果才能回调。
 */
public class PermissionHelper {
    private static final String TAG = "DBT-PermissionHelper";
    private Activity mActivity;
    private PermissionInterface mPermissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        mActivity = activity;
        mPermissionInterface = permissionInterface;
    }

    /**
     * 没有需要申请的权限时直接回调成功，不弹系统授权框。
     */
    public void requestPermissions() {
        // null means nothing to ask: everything is granted, or getPermissions returned null or an
        // empty array.
        String[] deniedPermissions = PermissionUtil.getDeniedPermissions(mActivity, mPermissionInterface.getPermissions());
        if (deniedPermissions == null) {
            DBTLogger.LogD(TAG, "requestPermissions: all granted");
            mPermissionInterface.requestPermissionsSuccess();
            return;
        }
        DBTLogger.LogD(TAG, "requestPermissions: " + deniedPermissions.length + " to ask");
        // Only the denied subset is requested, so grantResults covers just those permissions.
        ActivityCompat.requestPermissions(mActivity, deniedPermissions, mPermissionInterface.getPermissionsRequestCode());
    }

    /**
     * 请求码不同的结果属于其他申请，忽略。结果为空（申请被取消）按失败处理。
     */
    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Must equal the code passed to ActivityCompat.requestPermissions above.
        if (requestCode != mPermissionInterface.getPermissionsRequestCode()) {
            return;
        }
        boolean allGranted = grantResults != null && grantResults.length > 0;
        if (allGranted) {
            // A single result that is not granted fails the whole request.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        }
        DBTLogger.LogD(TAG, "requestPermissionsResult: requestCode=" + requestCode + ", allGranted=" + allGranted);
        if (allGranted) {
            mPermissionInterface.requestPermissionsSuccess();
        } else {
            mPermissionInterface.requestPermissionsFail();
        }
    }
}
