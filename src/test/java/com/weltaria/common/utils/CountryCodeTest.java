package com.weltaria.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.weltaria.common.act.v2.MainAct;
import com.weltaria.common.net.NetUtil;
import com.weltaria.stubs.server.CountryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountryCodeTest {

    @Test
    @Config(qualifiers = "es-rMX")
    public void countryComesFromSimThenLocale() {
        Context app = RuntimeEnvironment.getApplication();
        // With no SIM country, the locale's region gives the country in lower case.
        // getCurrentLanguage also returns mx here.
        assertEquals("mx", DevicesUtils.getOsCountryCode(app));
        assertEquals("mx", DevicesUtils.getCurrentLanguage(app));

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country takes precedence over the locale and is lower-cased.
        shadowOf(tm).setSimCountryIso("FR");
        shadowOf(tm).setSimOperator("20801");
        assertEquals("fr", DevicesUtils.getOsCountryCode(app));
        assertEquals(208, CountryCodeUtils.getCountryMCC("fr"));
        // A country with no mapping gives 0.
        assertEquals(0, CountryCodeUtils.getCountryMCC("de"));
        // This holds even with the SIM and locale both outside China.
        assertTrue(LocationUtils.isLocalConfigInChina());
    }

    @Test
    public void onlineCountryIsFetchedOnceThenCached() throws Exception {
        Robolectric.buildActivity(MainAct.class).setup();
        CountryServer server = new CountryServer("DE");
        NetUtil.setServerHost(RuntimeEnvironment.getApplication(), server.getUrl());
        final List<String> results = new ArrayList<>();
        try {
            DevicesUtils.getOnlineOsCountryCode(results::add);
            // Waits up to about 4 s (200 × 20 ms) for the first answer.
            for (int i = 0; i < 200 && results.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // This call is answered from the cache. The server's requestCount stays at 1, and its
            // "DE" comes back as "de" both times.
            DevicesUtils.getOnlineOsCountryCode(results::add);
        } finally {
            server.stop();
        }
        assertEquals(2, results.size());
        assertEquals("de", results.get(0));
        assertEquals("de", results.get(1));
        assertEquals(1, server.requestCount.get());
    }
}
