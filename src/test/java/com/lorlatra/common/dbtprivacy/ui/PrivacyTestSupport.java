package com.lorlatra.common.dbtprivacy.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.weltaria.common.R;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.policy.PrivacyHelper;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Shared steps of the privacy tests.
 */
final class PrivacyTestSupport {
    private PrivacyTestSupport() {
    }

    /**
     * Robolectric keeps static fields between tests: forget any consent and device id an earlier
     * test left in memory.
     */
    static void forgetConsentInMemory() throws Exception {
        // Reflection is the only way to reach this private static flag. If the field is renamed,
        // getDeclaredField throws NoSuchFieldException and every test using this method fails.
        Field alreadyAgree = PrivacyHelper.class.getDeclaredField("alreadyAgree");
        alreadyAgree.setAccessible(true);
        alreadyAgree.setBoolean(null, false);
        UserAppHelper.g_dbt_devceid = "";
    }

    /**
     * Fails the test unless a latest dialog exists and is on screen.
     */
    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        assertTrue("dialog not showing", dialog.isShowing());
        return dialog;
    }

    /**
     * The popups act 60 ms after a tap, once the pressed animation has played.
     */
    static void tap(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        assertNotNull(view);
        assertTrue(view.performClick());
        // Idling 100 ms covers the 60 ms delay. With less, the popup's action stays unrun and the
        // dialog keeps showing.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    static void agree(Dialog dialog) {
        tap(dialog, R.id.alert_confirm);
    }

    static void disagree(Dialog dialog) {
        tap(dialog, R.id.alert_notAllow);
    }
}
