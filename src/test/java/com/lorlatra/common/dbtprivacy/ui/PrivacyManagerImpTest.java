package com.lorlatra.common.dbtprivacy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.weltaria.common.R;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.policy.PrivacyHelper;
import com.weltaria.common.utils.DevicesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The registered PrivacyManager on a Chinese-language device of the cn channel: the consent
 * dialog, what agreeing stores, and the quit alert after disagreeing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PrivacyManagerImpTest {
    private final List<Integer> codes = new ArrayList<>();
    private PrivacyManager privacy;
    private Activity act;

    @Before
    public void setUp() throws Exception {
        // Each test starts with no consent in memory, so showPrivacy shows the dialog.
        PrivacyTestSupport.forgetConsentInMemory();
        privacy = DBTClient.getManager(PrivacyManager.class);
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // Every callback code is collected: 1 for agree, 0 for the final disagree.
        privacy.showPrivacy(act, (code, param) -> codes.add(code));
    }

    @Test
    public void agreeingReportsOneAndAllowsTheDeviceId() {
        Dialog dialog = PrivacyTestSupport.shownDialog();
        String text = ((TextView) dialog.findViewById(R.id.contentT)).getText().toString();
        assertTrue(text, text.contains("Privacy notice"));
        assertFalse(privacy.isAgreePrivacy());
        assertFalse(PrivacyHelper.allowCollectUserInfo());
        // Before consent the device id is empty.
        assertEquals("", DevicesUtils.getDeviceId());

        PrivacyTestSupport.agree(dialog);

        // One callback, with code 1.
        assertEquals(Arrays.asList(1), codes);
        assertFalse(dialog.isShowing());
        assertTrue(privacy.isAgreePrivacy());
        assertTrue(PrivacyHelper.allowCollectUserInfo());
        // After consent a device id is returned.
        assertFalse(DevicesUtils.getDeviceId().isEmpty());
    }

    @Test
    public void disagreeingTwiceReportsZeroAndStoresNoConsent() {
        Dialog first = PrivacyTestSupport.shownDialog();
        PrivacyTestSupport.disagree(first);

        // The first disagree reports nothing; it opens the quit alert instead.
        assertTrue(codes.isEmpty());
        Dialog quit = PrivacyTestSupport.shownDialog();
        // The quit alert is a new dialog, not the consent dialog shown again.
        assertNotSame(first, quit);
        String text = ((TextView) quit.findViewById(R.id.contentT)).getText().toString();
        assertTrue(text, text.contains("Before you leave"));

        PrivacyTestSupport.disagree(quit);

        // The second disagree reports 0, once.
        assertEquals(Arrays.asList(0), codes);
        assertFalse(quit.isShowing());
        assertFalse(privacy.isAgreePrivacy());
        // No consent is stored, so the device id stays empty.
        assertEquals("", DevicesUtils.getDeviceId());
    }
}
