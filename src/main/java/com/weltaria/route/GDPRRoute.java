/*
 * Exposes consent and launch-screen flags through one shared object, found by reflection on the
 * first getInstance call and kept in a static field. If loading or invoking throws, a plain
 * instance is used and only logs, so each boolean query reads false and each int query reads 0.
 */
package com.weltaria.route;

import android.annotation.SuppressLint;
import android.content.Context;

import com.weltaria.common.utils.DBTLogger;

import java.lang.reflect.Method;

public class GDPRRoute {
    private static final String TAG = "GDPRRoute";

    /**
     * Set once and never cleared, so a failed lookup is not retried on later getInstance calls.
     */
    private static GDPRRoute mGDPRRoute;

    public static GDPRRoute getInstance() {
        if (null == mGDPRRoute) {
            try {
                @SuppressLint("PrivateApi")
                Class<?> classType = Class.forName("com.weltaria.route.GDPRRouteImp");
                @SuppressWarnings("rawtypes")
                Method method = classType.getMethod("getInstance");
                mGDPRRoute = (GDPRRoute)method.invoke(null);
            } catch (Exception e) {
                mGDPRRoute = new GDPRRoute();
            }
        }
        return mGDPRRoute;
    }

    /**
     * In the plain instance the flag is not stored, so getLauncherActShowFlag keeps returning 0
     * after this call.
     */
    public void saveLauncherActShowFlag( Context appContext) {
        DBTLogger.LogD(TAG,"Cant invoke saveLauncherActShowFlag(), class GDPRRouteImp not found.");
        return;
    }

    public int getLauncherActShowFlag(final Context appContext) {
        DBTLogger.LogD(TAG,"Cant invoke getLauncherActShowFlag(), class GDPRRouteImp not found.");
        return 0;
    }

    public boolean getCanLauncherActShowFlag(final Context appContext) {
        DBTLogger.LogD(TAG,"Cant invoke getCanLauncherActShowFlag(), class GDPRRouteImp not found.");
        return false;
    }

    @Deprecated
    public boolean needInitSDK(final Context activity) {
        DBTLogger.LogD(TAG,"Cant invoke needInitSDK(), class GDPRRouteImp not found.");
        return false;
    }

    /**
     * The plain instance answers 0 for any Context, including null, since it never reads the
     * argument.
     */
    public int getGDPRConsentStatus(final Context activity) {
        DBTLogger.LogD(TAG,"Cant invoke getGDPRConsentStatus(), class GDPRRouteImp not found.");
        return 0;
    }
    public boolean isRequestLocationInEeaOrUnknown(final Context activity) {
        DBTLogger.LogD(TAG,"Cant invoke isRequestLocationInEeaOrUnknown(), class GDPRRouteImp not found.");
        return false;
    }
    public boolean isAllowShowPersonalAds(final Context activity) {
        DBTLogger.LogD(TAG,"Cant invoke isAllowShowPersonalAds(), class GDPRRouteImp not found.");
        return false;
    }

    public boolean needRequestGDPRInfo(final Context activity) {
        DBTLogger.LogD(TAG,"Cant invoke needRequestGDPRInfo(), class GDPRRouteImp not found.");
        return false;
    }
}
