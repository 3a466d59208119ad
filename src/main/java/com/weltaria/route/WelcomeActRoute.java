/*
 * Offers welcome-screen settings through one shared object. It is obtained on the first
 * getInstance call by reflectively calling a named class's static getInstance, with a fall back to
 * a plain instance when that throws. The plain instance keeps no state: setters only log, and
 * getters return 0 or false.
 */
package com.weltaria.route;

import android.annotation.SuppressLint;
import android.content.Context;

import com.weltaria.common.utils.DBTLogger;

import java.lang.reflect.Method;

public class WelcomeActRoute {
    private static final String TAG = "WelcomeActRoute";

    private static WelcomeActRoute mWelcomeActRoute;

    public static WelcomeActRoute getInstance() {
        if (null == mWelcomeActRoute) {
            try {
                @SuppressLint("PrivateApi")
                Class<?> classType = Class.forName("com.weltaria.route.WelcomeActRouteImp");
                @SuppressWarnings("rawtypes")
                Method method = classType.getMethod("getInstance");
                mWelcomeActRoute = (WelcomeActRoute)method.invoke(null);
            } catch (Exception e) {
                mWelcomeActRoute = new WelcomeActRoute();
            }
        }
        return mWelcomeActRoute;
    }

    /**
     * In the plain instance no readiness is recorded, so repeated calls with any type change
     * nothing.
     */
    public void setIsInitReady(Context appContext, int type) {
        DBTLogger.LogD(TAG,"Cant invoke setIsInitReady(), class WelcomeActRouteImp not found.");
        return;
    }

    /**
     * The plain instance answers false for every Context, so no context is ever recognised here.
     */
    public boolean checkContextIsWelcomeAct(Context appContext) {
        DBTLogger.LogD(TAG,"Cant invoke checkContextIsWelcomeAct(), class WelcomeActRouteImp not found.");
        return false;
    }

    public int getShowMaxTime(Context appContext) {
        DBTLogger.LogD(TAG,"Cant invoke getShowMaxTime(), class WelcomeActRouteImp not found.");
        return 0;
    }

    public int getTotalAniCounter(Context appContext) {
        DBTLogger.LogD(TAG,"Cant invoke getTotalAniCounter(), class WelcomeActRouteImp not found.");
        return 0;
    }

    /**
     * Setting times has no effect in the plain instance: after setShowMaxTime(appContext, 5),
     * getShowMaxTime still returns 0.
     */
    public void setShowMaxTime(Context appContext, int times) {
        DBTLogger.LogD(TAG,"Cant invoke setShowMaxTime(), class WelcomeActRouteImp not found.");
        return;
    }
}
