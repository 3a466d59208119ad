package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.find;
import static com.jh.sdk.AdTestSupport.run;
import static com.jh.sdk.AdTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.widget.Button;
import android.content.pm.ApplicationInfo;

import com.jh.utils.DAULogger;
import com.valdarix.ad.DbtVideoAd;
import com.valdarix.ad.listener.DbtVideoListener;
import com.valdarix.api.act.VideoAct;
import com.valdarix.api.view.InsertView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 9 (test panel): in a debug build with the ad-test file of the test tools present, the game
 * screen shows the ad test buttons, and AdsCloseUtil closes an interstitial or video that stays
 * open too long.
 */
@RunWith(RobolectricTestRunner.class)
public class TestPanelTest extends AdJobTestBase {

    @Test
    public void debugBuildWithToolsFileShowsTheButtonsAndStuckInterstitialAndVideoAreClosed() throws Exception {
        // The panel needs a debuggable build; the flag is set before the game starts.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Created before the game starts below.
        File tools = new File(Environment.getExternalStorageDirectory(), "APP_TOOLS/5f1e2d3c4b5a69788796a5b4_AdTest");
        // Both must succeed, so the directory and file are new for this test.
        assertTrue(tools.getParentFile().mkdirs() && tools.createNewFile());
        // Copy-on-write, since the listener may be called on another thread while the test polls.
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
            // The buttons have ids 100001 upward in label order, e.g. "inters" is 100003 and
            // "video" 100004.
            assertEquals(labels[i], ((Button) act.findViewById(100001 + i)).getText().toString());
        }

        // the panel's interstitial button; left open, it is closed after 10 s and the game goes on
        assertTrue(run(10_000, () -> DAUAdzManager.getInstance().isInterstitialReady("game")));
        // the task list a device reports (Robolectric's is empty): the game's Activity on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = act.getComponentName();
        shadowOf((ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Cleared so the null check below sees only activities started after the tap.
        shadowOf(act).clearNextStartedActivities();
        assertTrue(act.findViewById(100003).performClick());
        assertTrue(run(3_000, () -> reported(INTERSTITIAL, 3)));
        // 11 s passes the 10 s after which the open interstitial is closed.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(run(1_000, () -> reported(INTERSTITIAL, 13)));
        assertNull(find(act.findViewById(android.R.id.content), InsertView.class));
        // The close only removes the ad: the game stays and no other screen starts.
        assertFalse(act.isFinishing());
        assertNull(shadowOf(act).getNextStartedActivity());

        // the panel's video button; the video then stays open in VideoAct
        assertTrue(run(10_000, video::isVideoReady));
        assertTrue(act.findViewById(100004).performClick());
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        // Robolectric does not start the requested Activity, so VideoAct is built from its intent.
        VideoAct videoAct = Robolectric.buildActivity(VideoAct.class, started.intent).setup().get();
        assertTrue(run(2_000, () -> events.contains("started")));
        // No result is ever sent, so only the close of a video left open too long can finish
        // VideoAct.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(videoAct.isFinishing());
        assertTrue(run(1_000, () -> events.contains("closed")));
    }
}
