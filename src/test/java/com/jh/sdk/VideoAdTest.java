package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.run;
import static com.jh.sdk.AdTestSupport.startGame;
import static com.jh.sdk.AdTestSupport.syncConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.valdarix.ad.DbtVideoAd;
import com.valdarix.ad.listener.DbtVideoListener;
import com.valdarix.api.act.VideoAct;
import com.vungle.warren.Vungle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 5 (rewarded video): the reward is paid through videoReward() only when the video was
 * played to its end. VideoAct's result reaches the ad SDK as the app hands it on: MainAct, the
 * game template, DbtAdSdkManager.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest extends AdJobTestBase {

    @Test
    public void rewardedVideoPaysTheRewardOnlyOnCompletion() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Activity act = startGame(host).get();
        List<String> events = new CopyOnWriteArrayList<>();
        DbtVideoAd video = new DbtVideoAd(new DbtVideoListener() {
            @Override
            public void onVideoStarted() {
                events.add("started");
            }

            @Override
            public void onVideoRewarded(String reward) {
                events.add("rewarded");
            }

            @Override
            public void onVideoAdClosed() {
                events.add("closed");
            }
        });
        assertTrue(run(10_000, video::isVideoReady));
        video.showVideo(act, 7);
        // The video plays in VideoAct, started for a result the test hands back itself.
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(VideoAct.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(run(2_000, () -> events.contains("started")));
        // Played but not finished; the result flows through MainAct and the game template to the
        // ad SDK.
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, videoResult(false));
        assertTrue(run(2_000, () -> events.contains("closed")));
        assertFalse(events.contains("rewarded"));
        // The game hears afterVideoFailed; "afterVideo()" with its parentheses cannot match that.
        assertTrue(gameHeard("afterVideoFailed"));
        assertFalse(gameHeard("afterVideo()"));

        // the next one is played to its end: the reward is paid
        events.clear();
        assertTrue(run(10_000, video::isVideoReady));
        video.showVideo(act, 7);
        started = shadowOf(act).getNextStartedActivityForResult();
        assertTrue(run(2_000, () -> events.contains("started")));
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, videoResult(true));
        assertTrue(run(2_000, () -> events.contains("closed")));
        // Exactly one reward, so a completed video pays once.
        assertEquals(1, events.stream().filter("rewarded"::equals).count());
        assertTrue(gameHeard("afterVideo()"));
    }

    /** A config update that drops the out-of-group platform (ensure 1) leaves the house video to show. */
    @Test
    public void outPlatformDroppedByAConfigUpdateIsNoLongerShown() throws Exception {
        Activity act = startGame(host).get();
        // Vungle serves outside the groups, ahead of the house video
        syncConfig(host, videoZone(idsInfo(0, "1,1", 1, 0), idsInfo(111, "vungleApp,REWARD-1", 0.5, 1)));
        assertTrue(run(10_000, () -> Vungle.canPlayAd("REWARD-1")));
        // Waits 1 s whatever happens; the result is ignored.
        run(1_000, () -> false);

        // The update keeps only the house platform.
        syncConfig(host, videoZone(idsInfo(0, "1,1", 1, 0)));
        DbtVideoAd video = new DbtVideoAd(new DbtVideoListener() {});
        assertTrue(run(10_000, video::isVideoReady));
        video.showVideo(act, 7);
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        // A started VideoAct means the house video, not Vungle, was shown.
        assertNotNull("the house video plays", started);
        assertEquals(VideoAct.class.getName(), started.intent.getComponent().getClassName());
    }

    /**
     * A VIDEO zone, type 4, ad zone 108, timeouts of 5, times limits all 0; the entries are
     * idsInfo JSON objects joined by commas.
     */
    private static String videoZone(String... idsInfo) {
        return "{\"zoneType\":4,\"zkey\":\"VIDEO\",\"adzId\":\"108\",\"jhType\":0,\"reqTimeout\":5,\"rotaTimeout\":5,"
                + "\"timesLimit\":\"0,0,0,0\",\"idsInfo\":[" + String.join(",", idsInfo) + "]}";
    }

    /**
     * Every entry is in group 1 at priority 1, so percent and ensure alone set them apart.
     */
    private static String idsInfo(int platId, String ids, double percent, int ensure) {
        return "{\"platformId\":" + platId + ",\"idVals\":\"" + ids + "\",\"priority\":1,\"percent\":" + percent
                + ",\"groupId\":1,\"ensure\":" + ensure + ",\"timesLimit\":\"0,0,0,0\"}";
    }

    /** The result VideoAct hands back: the house-ad api id, the position type, completed or not. */
    private static Intent videoResult(boolean complete) {
        // 21 is the house-ad api id; video_complete decides whether the reward is paid.
        return new Intent().putExtra("api_id", 21).putExtra("position_type", "video").putExtra("video_complete", complete);
    }

    /**
     * Reads the log of calls routed to the game, each written as "invoke " plus the call.
     */
    private static boolean gameHeard(String call) {
        return ShadowLog.getLogsForTag("UserGameHelperRoute").stream().anyMatch(l -> l.msg.contains("invoke " + call));
    }
}
