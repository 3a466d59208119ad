/*
 * Routes log messages through UserApp, choosing a tag from an ad-type id.
 */
package com.valdarix.api.utils;

import com.weltaria.common.UserApp;

public class Logger {
    public static final String TAG = "API";

    public static final String TAGB = "API Banner";

    public static final String TAGV = "API Video";

    public static final String TAGS = "API Splash";

    public static final String TAGI = "API Insert";

    public static boolean isDebug = true;

    public static void LogD(String polyID, String msg) {
        UserApp.LogD(getTag(polyID), msg);
    }

    public static void LogW(String polyID, String msg) {
        // Warnings are logged at debug level through LogD.
        LogD(polyID, msg);
    }

    public static void LogE(String polyID, String msg) {
        UserApp.LogE(getTag(polyID), msg);
    }

    /**
     * Maps ban, itst, splash and video to their own tags; for example, video gives "API Video".
     * Any other id, including null, gives "API", and the equals calls on literals keep null safe.
     */
    private static String getTag(String polyID) {

        String TagName = TAG;

        if ("ban".equals(polyID)) { // banner
            TagName = TAGB;
        } else if ("itst".equals(polyID)) { // 插屏
            TagName = TAGI;
        } else if ("splash".equals(polyID)) { // 开屏
            TagName = TAGS;
        } else if ("video".equals(polyID)) { // 视频
            TagName = TAGV;
        }
        return TagName;
    }

}
