/*
 * Gives one shared crash-report object, obtained on the first getInstance call by reflectively
 * calling a named class's static getInstance, or a plain instance of this class when that throws
 * an Exception.
 */
package com.weltaria.route;

import android.annotation.SuppressLint;

import com.weltaria.common.utils.DBTLogger;

import java.lang.reflect.Method;

public class CrashReportRoute {
    private static final String TAG = "CrashReportRoute";

    private static CrashReportRoute mCrashReportRoute;

    public static CrashReportRoute getInstance() {
        if (null == mCrashReportRoute) {
            try {
                @SuppressLint("PrivateApi")
                Class<?> classType = Class.forName("com.weltaria.route.CrashReportRouteImp");
                @SuppressWarnings("rawtypes")
                Method method = classType.getMethod("getInstance");
                mCrashReportRoute = (CrashReportRoute)method.invoke(null);
            } catch (Exception e) {
                mCrashReportRoute = new CrashReportRoute();
            }
        }
        return mCrashReportRoute;
    }

    /**
     * In the plain instance the throwable is neither reported nor rethrown; only a debug line is
     * logged, so the caller carries on as if it had been handled.
     */
    public void postCatchedException(Throwable e) {
        DBTLogger.LogD(TAG,"Cant invoke postCatchedException(), class CrashReportRouteImp not found.");
    }
}
