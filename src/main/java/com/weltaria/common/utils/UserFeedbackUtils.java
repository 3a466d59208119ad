package com.weltaria.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 引导用户评价：打开应用商店中本应用的页面，没有商店时打开网页版
 */
public class UserFeedbackUtils {

    public static void showComment(Activity act) {
        String pkg = act.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // If no app handles market: links, the store's web page is opened. If that also fails to
        // start, the error is only logged.
        if (intent.resolveActivity(act.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        }
        try {
            act.startActivity(intent);
        } catch (Exception e) {
            DBTLogger.LogE("DBT-UserFeedbackUtils", "showComment failed: " + e);
        }
    }
}
