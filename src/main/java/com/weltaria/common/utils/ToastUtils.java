/*
 * Shows Toast messages through one lazily created instance. Every variant returns silently on a
 * null Context; the String-only forms use UserAppHelper.curApp(), and showToastInThread posts the
 * call to an Activity's UI thread so it can be used from background threads.
 */
package com.weltaria.common.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.weltaria.common.UserAppHelper;

public class ToastUtils {
    private static ToastUtils instances;
    public static final String TAG = "DBT-ToastUtils";                // Log 标志

    private ToastUtils(){

    }
    public static ToastUtils getInstances() {
        if (instances == null) {
            instances = new ToastUtils();
        }
        return instances;
    }

    public void showToast(final Context ctx, String tipString, int duration){
        if (ctx == null){
            return;
        }

        // duration goes to Toast as given, unlike showToastEx, which maps a boolean to
        // LENGTH_SHORT or LENGTH_LONG.
        Toast.makeText(ctx, tipString, duration).show();

    }

    public void showToast(final Context ctx, String tipString){
        showToastEx(ctx, tipString, false);
    }

    public void showToastEx(final Context ctx, String tipString, boolean islong){
        if (ctx == null){
            return;
        }

        int duration = Toast.LENGTH_SHORT;
        if (islong)
            duration = Toast.LENGTH_LONG;
        Toast.makeText(ctx, tipString, duration).show();
    }

    public void showToast(String tipString) {
        showToastEx(UserAppHelper.curApp(), tipString, false);
    }

    public  void showToastLong(final Context ctx, String tipString) {
        showToastEx(ctx, tipString, true);
    }

    public  void showToastLong(String tipString) {
        showToastEx(UserAppHelper.curApp(), tipString, true);
    }

    public void showToastInThread(final Context ctx, final String message, final boolean isLong){
        // Application or Service contexts are rejected here, as is an Activity already finishing,
        // and the request is only logged.
        if (ctx ==null || !(ctx instanceof Activity)|| ((Activity) ctx).isFinishing()){
            DBTLogger.LogD(TAG, "没有有效的activity");
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public  void run() {
                showToastEx(ctx, message, isLong);
            }
        });
    }
}
