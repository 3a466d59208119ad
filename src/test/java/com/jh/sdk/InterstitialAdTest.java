package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.backgroundAndReturn;
import static com.jh.sdk.AdTestSupport.find;
import static com.jh.sdk.AdTestSupport.intersListener;
import static com.jh.sdk.AdTestSupport.run;
import static com.jh.sdk.AdTestSupport.startGame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.weltaria.common.act.v2.MainAct;
import com.valdarix.ad.DbtInterstitialAd;
import com.valdarix.api.view.InsertView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 4 (interstitial): a shown house interstitial, the gap, the home interstitial on return; the
 * daily limit. The timed interstitial is TimedInterstitialAdTest.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest extends AdJobTestBase {
    @Test
    public void interstitialShowsThenTheGapRefusesAnotherAndHomeInterstitialShowsOnReturn() throws Exception {
        ActivityController<MainAct> controller = startGame(host);
        Activity act = controller.get();
        List<String> events = new CopyOnWriteArrayList<>();
        DbtInterstitialAd inters = new DbtInterstitialAd(intersListener(events));
        assertTrue(run(10_000, () -> inters.isInterstitialReady("game")));
        inters.showInterstitalView(act, "game");
        assertTrue(run(3_000, () -> events.contains("show")));
        assertTrue(run(3_000, () -> reported(INTERSTITIAL, 3)));
        InsertView view = find(act.findViewById(android.R.id.content), InsertView.class);
        // View id 103 is the interstitial's close button, as in showAndCloseInterstitial.
        assertTrue(view.findViewById(103).performClick());
        assertTrue(run(2_000, () -> events.contains("close")));
        // Report type 13 follows the close, where type 3 followed the show.
        assertTrue(run(3_000, () -> reported(INTERSTITIAL, 13)));

        // within the 5 s gap a second one is refused
        run(2_000, () -> false);
        assertFalse(inters.isInterstitialReady("game"));

        // back from 6 s in the background (home gap 5 s): no splash ad is left for the hot splash, so the
        // home interstitial shows (the first return only lifts the cold splash's hold on home ads)
        events.clear();
        backgroundAndReturn(controller, 1_100);
        // 6 s is past the 5 s home gap, so this return may show the home interstitial.
        backgroundAndReturn(controller, 6_000);
        assertTrue(run(10_000, () -> events.contains("show")));
        assertTrue(run(3_000, () -> reported(HOME_INTERSTITIAL, 3)));
        // closed, so the next test finds no interstitial showing (the ad core outlives a test)
        assertTrue(act.findViewById(android.R.id.content).findViewById(103).performClick());
        // Lets the close settle before the next test.
        run(2_000, () -> false);
    }

    /** The packaged ad config with one edit, saved as a previous run's config sync would have. */
    public abstract static class EditedConfigApp extends AdTestSupport.SavedConfigApp {
        /**
         * Gets the packaged config JSON as text and returns it changed.
         */
        abstract String edit(String packaged);

        @Override
        protected String adConfig() {
            // Read as UTF-8; the IOException is wrapped because adConfig cannot throw checked
            // exceptions.
            try (InputStream in = getAssets().open("DAUAdzCfg.json")) {
                return edit(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The interstitial zone: one show a day, 1 s gap. */
    public static class OneShowADay extends EditedConfigApp {
        @Override
        String edit(String packaged) {
            // The match starts at adzId "102" and cannot cross a ']', so only that zone's
            // timesLimit changes; the third slot goes from 0 to 1 for one show a day. Only the
            // first "spaceTime": 5 becomes 1. If a pattern does not match, replaceFirst leaves the
            // text as it was.
            return packaged.replaceFirst("(\"adzId\": \"102\",[^\\]]*?\"timesLimit\": )\"0,0,0,0\"", "$1\"0,0,1,0\"")
                    .replaceFirst("\"spaceTime\": 5", "\"spaceTime\": 1");
        }
    }

    @Test
    @Config(application = OneShowADay.class)
    public void dailyLimitRefusesASecondInterstitialPastTheGap() throws Exception {
        Activity act = startGame(host).get();
        DbtInterstitialAd inters = showAndCloseInterstitial(act);

        // past the 1 s gap (and the second a closed one still counts as showing) the next house
        // interstitial is loaded, but today's one show is used
        Thread.sleep(1_100);
        run(2_000, () -> false);
        // The manager has a house interstitial ready, so the refusal below comes from the daily
        // limit, not from loading.
        assertTrue(run(5_000, () -> DAUAdzManager.getInstance().isInterstitialReady("game")));
        assertFalse(inters.isInterstitialReady("game"));
    }

    /** The interstitial zone's limit written with three slots (no click slot). */
    public static class ThreeSlotLimit extends EditedConfigApp {
        @Override
        String edit(String packaged) {
            // The third slot alone is set to 1; the fourth is dropped.
            return packaged.replaceFirst("(\"adzId\": \"102\",[^\\]]*?\"timesLimit\": )\"0,0,0,0\"", "$1\"0,0,1\"");
        }
    }

    @Test
    @Config(application = ThreeSlotLimit.class)
    public void aLimitWithThreeSlotsStillShowsTheInterstitial() throws Exception {
        Activity act = startGame(host).get();
        // Its asserts on show and close are the whole check: a three-slot limit must not stop the
        // show.
        showAndCloseInterstitial(act);
    }

    /** Waits for the game's interstitial, shows it and closes it with its close button. */
    private static DbtInterstitialAd showAndCloseInterstitial(Activity act) throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        DbtInterstitialAd inters = new DbtInterstitialAd(intersListener(events));
        assertTrue(run(10_000, () -> inters.isInterstitialReady("game")));
        inters.showInterstitalView(act, "game");
        assertTrue(run(3_000, () -> events.contains("show")));
        find(act.findViewById(android.R.id.content), InsertView.class).findViewById(103).performClick();
        assertTrue(run(2_000, () -> events.contains("close")));
        return inters;
    }
}
