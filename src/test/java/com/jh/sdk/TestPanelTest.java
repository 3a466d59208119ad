package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.run;
import static com.jh.sdk.AdTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.Button;
import android.content.pm.ApplicationInfo;

import com.jh.utils.DAULogger;
import com.valdarix.ad.DbtVideoAd;
import com.valdarix.ad.listener.DbtVideoListener;
import com.valdarix.api.act.VideoAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 9 (test panel): in a debug build with the ad-test file of the test tools present, the game
 * screen shows the ad test buttons, and AdsCloseUtil closes an ad that stays open too long.
 */
@RunWith(RobolectricTestRunner.class)
public class TestPanelTest extends AdJobTestBase {

    @Test
    public void debugBuildWithToolsFileShowsTheButtonsAndAStuckVideoIsClosed() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        File tools = new File(Environment.getExternalStorageDirectory(), "APP_TOOLS/5f1e2d3c4b5a69788796a5b4_AdTest");
        assertTrue(tools.getParentFile().mkdirs() && tools.createNewFile());
        List<String> events = new CopyOnWriteArrayList<>();
        DbtVideoAd video = new DbtVideoAd(new DbtVideoListener() {
            @Override
            public void onVideoStarted() {
                events.add("started");
            }

            @Override
            public void onVideoAdClosed() {
                events.add("closed");
            }
        });
        Activity act = startGame(host).get();

        assertTrue(DAULogger.isOpenAdsTest);
        String[] labels = {"showbanner", "hidebanner", "inters", "video", "home"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((Button) act.findViewById(100001 + i)).getText().toString());
        }

        // the panel's video button; the video then stays open in VideoAct
        assertTrue(run(10_000, video::isVideoReady));
        assertTrue(act.findViewById(100004).performClick());
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        VideoAct videoAct = Robolectric.buildActivity(VideoAct.class, started.intent).setup().get();
        assertTrue(run(2_000, () -> events.contains("started")));
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(videoAct.isFinishing());
        assertTrue(run(1_000, () -> events.contains("closed")));
    }
}
