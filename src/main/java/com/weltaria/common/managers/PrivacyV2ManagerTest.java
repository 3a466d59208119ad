/*
 * PrivacyV2Manager that logs each call and changes no state: agreement is always reported, and
 * delegates are completed at once on the caller's thread, so a caller waiting on the callback
 * never waits.
 */
package com.weltaria.common.managers;

import android.app.Activity;
import android.content.Context;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.DBTLogger;

public class PrivacyV2ManagerTest implements PrivacyV2Manager {
    @Override
    public void showPrivacy(Context context, PrivacyDelegate listener) {
        DBTLogger.LogD(TAG, "Test showPrivacy");
        if (listener != null) {
            // Completes with code 1, unlike enterConfirmPage's 0; a null listener is skipped.
            listener.onComplete(1, "PrivacyManagerTest");
        }
    }

    @Override
    public boolean isAgreePrivacy() {
        DBTLogger.LogD(TAG, "Test isAgreePrivacy");
        return true;
    }

    @Override
    public void emptyPermissionFrequencyControl() {
        DBTLogger.LogD(TAG, "Test emptyPermissionFrequencyControl");
    }

    @Override
    public void resetPermissionFrequencyControlStartTime() {
        DBTLogger.LogD(TAG, "Test resetPermissionFrequencyControlStartTime");
    }

    @Override
    public void enablePermissionAlert() {
        DBTLogger.LogD(TAG, "Test enablePermissionAlert");
    }

    /**
     * Extra public methods outside the interface that also only log.
     */
    public void gotoTermsServiceStatic(Activity activity) {
        DBTLogger.LogD(TAG, "Test gotoTermsServiceStatic");
    }

    public void gotoPrivacyPolicyStatic(Activity activity) {
        DBTLogger.LogD(TAG, "Test gotoPrivacyPolicyStatic");
    }

    @Override
    public void enterConfirmPage(Context activity, PrivacyDelegate delegate) {
        // No log here; only a non-null delegate is called, with code 0.
        if (delegate != null) {
            delegate.onComplete(0, "返回成功");
        }
    }

    @Override
    public void onDestroy() {
        // Logs through UserAppHelper instead of DBTLogger.
        UserAppHelper.LogD(TAG, "Test onDestroy");
    }
}
