/*
 * Provides one shared ad-helper object chosen at first use. getInstance loads a class by name
 * through reflection, calls its static no-argument getInstance and keeps the result cast to this
 * type. When any step throws an Exception, a plain instance of this class is kept instead. Its
 * methods only write a debug log line and return false, an empty string or nothing.
 */
package com.weltaria.route;

import android.annotation.SuppressLint;
import android.content.Context;

import com.weltaria.common.utils.DBTLogger;

import java.lang.reflect.Method;

public class AdsHelperRoute {
    private static final String TAG = "AdsHelperRoute";

    private static AdsHelperRoute mAdsHelperRoute;

    public static AdsHelperRoute getInstance() {
        if (null == mAdsHelperRoute) {
            try {
                @SuppressLint("PrivateApi")
                Class<?> classType = Class.forName("com.weltaria.route.AdsHelperRouteImp");
                @SuppressWarnings("rawtypes")
                Method method = classType.getMethod("getInstance");
                mAdsHelperRoute = (AdsHelperRoute)method.invoke(null);
            } catch (Exception e) {
                mAdsHelperRoute = new AdsHelperRoute();
            }
        }
        return mAdsHelperRoute;
    }

    public boolean isControlInsterAndBidAds() {
        DBTLogger.LogD(TAG,"Cant invoke isControlInsterAndBidAds(), class AdsHelperRouteImp not found.");
        return false;
    }

    /**
     * setReportParams and getReportParams form a pair, but the plain instance stores nothing, so
     * getReportParams still returns an empty string after a set.
     */
    public void setReportParams(Context context) {
        DBTLogger.LogD(TAG,"Cant invoke DAUConstantSetReportParams(), class AdsHelperRouteImp not found.");
        return;
    }

    public String getReportParams(Context context) {
        DBTLogger.LogD(TAG,"Cant invoke DAUConstantGetReportParams(), class AdsHelperRouteImp not found.");
        return "";
    }

    public String getParam(int type, int adid, String tag) {
        DBTLogger.LogD(TAG,"Cant invoke getParam(), class AdsHelperRouteImp not found.");
        return "";
    }

}
