package com.lorlatra.common.dbtprivacy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.weltaria.common.act.v2.MainAct;
import com.weltaria.common.policy.PrivacyHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starting the app shows the privacy dialog when PrivacyHelper.isShowPrivacy says so, and the
 * start goes on to the runtime permissions only after consent.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPrivacyTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so consent given in one test cannot suppress the dialog in the
        // next.
        PrivacyTestSupport.forgetConsentInMemory();
    }

    /**
     * Collects DBT-SDK messages in logging order, leaving out the ad SDK's. The tests compare
     * whole lists, so any extra start-flow entry fails them.
     */
    private static List<String> sdkLogs() {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DBT-SDK")) {
            // the ad SDK's own entries (DBT_AD_SDK ...) are not the start flow's
            if (!item.msg.startsWith("DBT_AD_SDK")) {
                msgs.add(item.msg);
            }
        }
        return msgs;
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void startShowsPrivacyDialogAndConsentLeadsToPermissions() {
        Activity act = Robolectric.buildActivity(MainAct.class).setup().get();
        assertTrue(PrivacyHelper.isShowPrivacy(act));
        Dialog dialog = PrivacyTestSupport.shownDialog();
        // Nothing is logged before consent: the permission step waits for the dialog.
        assertTrue(sdkLogs().isEmpty());

        PrivacyTestSupport.agree(dialog);

        assertFalse(dialog.isShowing());
        assertTrue(PrivacyHelper.allowCollectUserInfo());
        // No dangerous permission is known to Robolectric's PackageManager here, so the
        // permission step succeeds at once.
        assertEquals(Arrays.asList("DBT_SDK requestPermissionsSuccess"), sdkLogs());
    }

    @Test
    public void startWithoutPrivacyPagesForTheLanguageShowsNoDialog() {
        Activity act = Robolectric.buildActivity(MainAct.class).setup().get();
        assertFalse(PrivacyHelper.isShowPrivacy(act));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("DBT_SDK requestPermissionsSuccess"), sdkLogs());
    }
}
