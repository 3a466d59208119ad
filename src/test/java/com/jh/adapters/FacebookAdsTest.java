package com.jh.adapters;

import static com.jh.sdk.AdTestSupport.config;
import static com.jh.sdk.AdTestSupport.runAtPace;
import static com.jh.sdk.AdTestSupport.showInterstitial;
import static com.jh.sdk.AdTestSupport.shown;
import static com.jh.sdk.AdTestSupport.startGame;
import static com.jh.sdk.AdTestSupport.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jh.sdk.AdTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Audience Network (platform 664) serves the public ad calls when the saved ad config names it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FacebookAdsTest.Start.class)
public class FacebookAdsTest {
    private static final List<String> INTERS = Arrays.asList("show", "click", "close");

    /**
     * Audience Network names both zones of this saved config, so the app's start reads it before
     * it makes any request.
     */
    public static class Start extends AdTestSupport.SavedConfigApp {
        @Override
        protected String adConfig() {
            return config(zone(0, "BANNER", "201", 664, "11_22"), zone(1, "INTERSTITAL", "202", 664, "11_33"));
        }
    }

    @Test
    public void facebookBannerAndInterstitial() throws Exception {
        Activity act = startGame();
        // 横幅请求若先于 SDK 初始化完成，这一轮只开始初始化并等超时，下一轮才加载
        assertTrue(runAtPace(40_000, () -> shown(act, "Audience Network banner 11_22") != null));
        // The game hears show, click and close, in that order.
        assertEquals(INTERS, showInterstitial(act, "Audience Network interstitial 11_33"));
    }
}
