package com.valdarix.api;

import static com.valdarix.api.HouseAdTestSupport.ad;
import static com.valdarix.api.HouseAdTestSupport.find;
import static com.valdarix.api.HouseAdTestSupport.image;
import static com.valdarix.api.HouseAdTestSupport.tap;
import static com.valdarix.api.HouseAdTestSupport.tracking;
import static com.valdarix.api.HouseAdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.valdarix.api.act.VideoAct;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.api.view.BannerView;
import com.valdarix.api.view.InsertView;
import com.valdarix.api.view.NativeAds;
import com.valdarix.api.view.SplashView;
import com.valdarix.api.view.VideoView;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.valdarix.adapi.R;
import com.weltaria.stubs.server.HouseAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

/**
 * The house-ad views from their public calls, with ads from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseAdViewsTest {
    private HouseAdTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new HouseAdTestSupport();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    private String imageAd(String name, int w, int h, String... more) throws Exception {
        String[] fields = {"adtype", "img", "url", t.server.addFile(name, image("png", w, h, Color.ORANGE)),
                "action", "{\"att\":\"0\",\"atu\":\"https://shop.example/app\"}"};
        String[] all = Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        return ad(all);
    }

    @Test
    public void bannerLoadsShowsItsImageWithLabelAndCloseButton() throws Exception {
        t.server.addAd("ban", imageAd("ban.png", 640, 100, "adsCloseType", "3"));
        BannerView banner = new BannerView(t.host, 99, "app1", "pos1", t.delegate);
        banner.showClose(true);
        t.host.setContentView(banner);
        banner.load();
        t.waitForEvent("displayed");

        // The exact list: success, then displayed, with nothing else before the tap.
        assertEquals(Arrays.asList("success", "displayed"), t.events);
        assertTrue(t.server.requests.stream().anyMatch(r -> r.contains("rqtype=ban")));
        ImageView image = find(banner, 100, ImageView.class);
        // The bitmap keeps the served width of 640.
        assertEquals(640, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        TextView label = find(banner, 0, TextView.class);
        // The first TextView in the banner is the ad label.
        assertEquals(t.host.getString(R.string.valdarix_ads_ad), label.getText().toString());
        tap(image, 5, 5);
        assertEquals("https://shop.example/app", shadowOf(t.host).getNextStartedActivity().getDataString());
        Button close = find(banner, 103, Button.class);
        assertTrue(close.performClick());
        assertEquals(Arrays.asList("success", "displayed", "clicked", "closed"), t.events);
        // Closing removes the ad from the banner.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void interstitialShowsOnDemandAndAVideoInterstitialPlaysInVideoAct() throws Exception {
        t.server.addAd("itst", imageAd("itst.png", 300, 400, "adsCloseType", "3"));
        InsertView insert = new InsertView(t.host, 99, "app1", "pos1", t.delegate);
        t.host.setContentView(insert);
        insert.load();
        t.waitForEvent("success");
        assertTrue(insert.isLoadAds());
        // Loading does not show anything. Children appear only after show().
        assertEquals(0, insert.getChildCount());
        assertTrue(insert.show());
        t.waitForEvent("displayed");
        assertNotNull(find(insert, 100, ImageView.class));
        assertTrue(find(insert, 103, Button.class).performClick());
        assertTrue(t.events.contains("closed"));
        // After closing, the interstitial counts as not loaded until loaded again.
        assertFalse(insert.isLoadAds());

        // 视频插屏：下载 mp4 后在 VideoAct 中播放，结果交回 InsertView
        t.events.clear();
        InsertView video = new InsertView(t.host, 98, "app1", "pos1", t.delegate);
        t.server.addAd("itst", videoAd("itst.mp4"));
        video.load();
        t.waitForEvent("success");
        assertTrue(video.show());
        ShadowActivity.IntentForResult started = shadowOf(t.host).getNextStartedActivityForResult();
        assertEquals(VideoAct.class.getName(), started.intent.getComponent().getClassName());
        // false: the end card is not tapped, so the result has no "video_click".
        Intent result = playVideo(started.intent, false);
        assertFalse(result.hasExtra("video_click"));
        // The result is passed in directly, because the host Activity does not return it here.
        video.onActivityResult(started.requestCode, Activity.RESULT_OK, result);
        assertTrue(t.events.containsAll(Arrays.asList("success", "displayed", "completed", "closed")));
    }

    @Test
    public void anInterstitialIsNotLoadedWhileItsRequestIsOnItsWay() throws Exception {
        t.server.addAd("itst", imageAd("pending.png", 300, 400));
        InsertView insert = new InsertView(t.host, 97, "app1", "pos1", t.delegate);
        insert.load();
        // Right after load() the reply has not arrived yet.
        assertFalse(insert.isLoadAds());
        t.waitForEvent("success");
        assertTrue(insert.isLoadAds());
    }

    @Test
    public void anInterstitialFailsWhenTheServerAnswersWithoutAds() throws Exception {
        HouseAdServer empty = new HouseAdServer() {
            @Override
            protected void handle(HttpExchange exchange) throws IOException {
                // Every request gets a success status with count 0 and an empty adsinfo.
                reply(exchange, 200, "{\"status\":\"success\",\"msg\":\"\",\"type\":\"itst\",\"adid\":96,"
                        + "\"count\":0,\"adsinfo\":[]}");
            }
        };
        try {
            // Only this test's views use the empty server. tearDown still stops t's server.
            NetUtil.setServerHost(RuntimeEnvironment.getApplication(), empty.getUrl());
            InsertView insert = new InsertView(t.host, 96, "app1", "pos1", t.delegate);
            insert.load();
            t.waitForEvent("failed");
            assertFalse(insert.isLoadAds());
        } finally {
            empty.stop();
        }
    }

    @Test
    public void splashFillsTheScreenAndClosesWhenItsSkipCountdownEnds() throws Exception {
        // A countdown of 2000 ms is shown as "2" and counted down in whole seconds.
        t.server.addAd("splash", imageAd("splash.png", 320, 480, "adsCloseType", "1", "countdown", "2000"));
        SplashView splash = new SplashView(t.host, 99, "app1", "pos1", t.delegate);
        t.host.setContentView(splash);
        splash.load();
        t.waitForEvent("displayed");

        View root = splash.getChildAt(0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.getLayoutParams().height);
        assertNotNull(find(splash, 105, View.class));
        TextView count = find(find(splash, 105, ViewGroup.class), 0, TextView.class);
        assertEquals("2", count.getText().toString());
        // After 1 s of looper time it shows "1". After 2 more seconds the splash has closed itself
        // and removed its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", count.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(t.events.contains("closed"));
        assertEquals(0, splash.getChildCount());
    }

    @Test
    public void rewardedVideoDownloadsPlaysAndReportsClickAndCompletion() throws Exception {
        t.server.addAd("video", videoAd("reward.mp4"));
        VideoView video = new VideoView(t.host, 99, "app1", "pos1", t.delegate);
        video.load();
        t.waitForEvent("success");
        // The mp4 is already in the local directory before "success" is reported.
        assertTrue(new File(FileUtils.getLocatDirPath(), "reward.mp4").exists());
        assertTrue(video.show());
        ShadowActivity.IntentForResult started = shadowOf(t.host).getNextStartedActivityForResult();
        Intent result = playVideo(started.intent, true);
        assertTrue(result.getBooleanExtra("video_complete", false));
        video.onActivityResult(started.requestCode, Activity.RESULT_OK, result);
        assertTrue(t.events.containsAll(Arrays.asList("clicked", "completed", "closed")));
        // The mute track comes from vDtl.evt.mtk and is sent by the mute tap in playVideo.
        waitFor("mute track", () -> t.server.hits.contains("/track/mute"));
    }

    @Test
    public void videoActTakesAMuteTapBeforeItsFirstFrame() throws Exception {
        VideoAct act = startVideoAct("early.mp4", 95);
        View root = act.findViewById(R.id.act_main);
        // A mute tap before the first frame must not end the activity.
        assertTrue(find(root, 0, ImageView.class).performClick());
        assertFalse(act.isFinishing());
    }

    @Test
    public void videoActShowsOneEndCardWhenPlaybackFailsMidway() throws Exception {
        VideoAct act = startVideoAct("broken.mp4", 94);
        ViewGroup root = act.findViewById(R.id.act_main);
        android.widget.VideoView player = find(root, 0, android.widget.VideoView.class);
        // The error comes after the first frame, so it counts as failing midway.
        MediaPlayer mp = renderFirstFrame(player);
        shadowOf(player).getOnErrorListener().onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertNotNull(act.findViewById(103));
        // the countdown (1 s) would have run out by now
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        int closeButtons = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            closeButtons += root.getChildAt(i).getId() == 103 ? 1 : 0;
        }
        assertEquals(1, closeButtons);
    }

    @Test
    public void nativeAdGivesItsBundleShowsItsVideoAndClicks() throws Exception {
        t.server.addAd("feeds", ad("adtype", "video", "title", "Tower Quest", "subhead", "Build it",
                "text", "Play now", "Iconurl", t.server.addFile("icon.png", image("png", 64, 64, Color.BLUE)),
                "cAd", "[{\"occasion\":\"end\",\"cAdType\":\"img\",\"cAdRes\":\""
                        + t.server.addFile("end.png", image("png", 300, 300, Color.GREEN)) + "\"}]",
                "action", "{\"att\":\"0\",\"atu\":\"https://shop.example/tower\"}",
                "tracking", tracking("Track_Click", t.track("click")),
                "vDtl", "{\"vUrl\":\"" + t.server.addFile("feed.mp4", new byte[2048]) + "\",\"vDura\":3000}"));
        // The duration is registered under the local path the download is saved to.
        ShadowMediaMetadataRetriever.addMetadata(new File(FileUtils.getLocatDirPath(), "feed.mp4").getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        NativeAds feed = new NativeAds(t.host, 99, "app1", "pos1", t.delegate);
        t.host.setContentView(feed);
        feed.load();
        t.waitForEvent("success");
        Bundle bundle = feed.getBundle();
        assertEquals("Tower Quest", bundle.getString("title"));
        assertEquals("Play now", bundle.getString("text"));
        // The icon is given by its file name, not its URL.
        assertEquals("icon.png", bundle.getString("icon"));
        // show() is retried until it succeeds and the VideoView is in place.
        waitFor("the video view", () -> feed.show() && find(feed, 0, android.widget.VideoView.class) != null);

        feed.click();
        assertEquals("https://shop.example/tower", shadowOf(t.host).getNextStartedActivity().getDataString());
        assertTrue(t.events.contains("clicked"));
        waitFor("click track", () -> t.server.hits.contains("/track/click"));
    }

    @Test
    public void nativeVideoAdOpenedByItsDeepLinkSendsTheDeepLinkAndTheClickTrack() throws Exception {
        t.server.addAd("feeds", ad("adtype", "video", "title", "Tower Quest", "dl", "towerquest://open",
                "action", "{\"att\":\"0\",\"atu\":\"https://shop.example/tower\"}",
                "tracking", tracking("Track_deeplink", t.track("deeplink"), "Track_Click", t.track("click")),
                "vDtl", "{\"vUrl\":\"" + t.server.addFile("deep.mp4", new byte[2048]) + "\",\"vDura\":3000}"));
        ShadowMediaMetadataRetriever.addMetadata(new File(FileUtils.getLocatDirPath(), "deep.mp4").getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        NativeAds feed = new NativeAds(t.host, 99, "app1", "pos1", t.delegate);
        feed.load();
        t.waitForEvent("success");

        feed.click();
        // The deep link is opened instead of the action's URL.
        assertEquals("towerquest://open", shadowOf(t.host).getNextStartedActivity().getDataString());
        waitFor("deep-link and click tracks", () -> t.server.hits.containsAll(Arrays.asList("/track/deeplink", "/track/click")));
    }

    @Test
    public void videoEndImageIsTheFrameAtTheVideosEnd() throws Exception {
        t.server.addAd("video", videoAd("ending.mp4"));
        // The frame at 1,000,000 µs (1 s) is at the end of the 1000 ms video.
        ShadowMediaMetadataRetriever.addFrame(new File(FileUtils.getLocatDirPath(), "ending.mp4").getPath(),
                1_000_000L, android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
        VideoView video = new VideoView(t.host, 99, "app1", "pos1", t.delegate);
        video.load();
        t.waitForEvent("success");
        // The end image is saved next to the mp4 under the same base name, e.g. "ending.mp4" gives
        // "ending.jpg".
        assertTrue(new File(FileUtils.getLocatDirPath(), "ending.jpg").exists());
    }

    /** A video ad whose mp4 the server serves; Robolectric's media has no decoder, so its length is given. */
    private String videoAd(String name) {
        // 4096 zero bytes are enough because only the registered duration is read.
        String url = t.server.addFile(name, new byte[4096]);
        ShadowMediaMetadataRetriever.addMetadata(new File(FileUtils.getLocatDirPath(), name).getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        return ad("adtype", "video", "title", "Tower Quest",
                "action", "{\"att\":\"0\",\"atu\":\"https://shop.example/video\"}",
                "vDtl", "{\"vUrl\":\"" + url + "\",\"vDura\":1000,\"keep\":1,"
                        + "\"evt\":{\"mtk\":[\"" + t.track("mute") + "\"]}}");
    }

    /** Loads and shows a rewarded video ad, then starts the VideoAct it asks for. */
    private VideoAct startVideoAct(String name, int apiId) throws Exception {
        t.server.addAd("video", videoAd(name));
        VideoView video = new VideoView(t.host, apiId, "app1", "pos1", t.delegate);
        video.load();
        t.waitForEvent("success");
        assertTrue(video.show());
        Intent intent = shadowOf(t.host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(VideoAct.class, intent).setup().get();
    }

    /** Prepares VideoAct's player with a MediaPlayer and renders its first frame; returns that MediaPlayer. */
    private static MediaPlayer renderFirstFrame(android.widget.VideoView player) {
        // A one-element array, so the anonymous MediaPlayer can hand the listener back out.
        final MediaPlayer.OnInfoListener[] info = new MediaPlayer.OnInfoListener[1];
        MediaPlayer mp = new MediaPlayer() {
            @Override
            public void setOnInfoListener(OnInfoListener listener) {
                info[0] = listener;
            }

            @Override
            public void setVolume(float left, float right) {
            }
        };
        // onPrepared must come first: the info listener is only captured when VideoAct sets it
        // there, and info[0] is null otherwise.
        shadowOf(player).getOnPreparedListener().onPrepared(mp);
        info[0].onInfo(mp, 3, 0);
        return mp;
    }

    /**
     * Plays VideoAct from its intent to the end card: the player starts, the video is muted, the
     * countdown runs out, the end card is tapped when asked, then closed. Returns its result.
     */
    private Intent playVideo(Intent intent, boolean clickEndCard) throws Exception {
        VideoAct act = Robolectric.buildActivity(VideoAct.class, intent).setup().get();
        View root = act.findViewById(R.id.act_main);
        android.widget.VideoView player = find(root, 0, android.widget.VideoView.class);
        renderFirstFrame(player);
        TextView time = find(root, 0, TextView.class);
        // "1" is the 1000 ms duration in whole seconds.
        assertEquals("1", time.getText().toString());
        assertTrue(find(root, 0, ImageView.class).performClick());
        waitFor("the end card", () -> act.findViewById(103) != null);
        // The countdown text is hidden once the end card is shown.
        assertEquals(View.GONE, time.getVisibility());
        if (clickEndCard) {
            // A tap on the root at (10, 10) lands on the end card.
            tap(root, 10, 10);
        }
        assertTrue(act.findViewById(103).performClick());
        // The close button finishes VideoAct with RESULT_OK and the intent returned below.
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        return shadowOf(act).getResultIntent();
    }
}
