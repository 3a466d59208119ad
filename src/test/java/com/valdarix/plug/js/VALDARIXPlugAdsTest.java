package com.valdarix.plug.js;

import static com.jh.sdk.AdTestSupport.find;
import static com.jh.sdk.AdTestSupport.run;
import static com.valdarix.plug.js.SdkTestSupport.nextJsCallback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jh.feednative.FeedNativeAdsView;
import com.jh.sdk.StandInHost;
import com.valdarix.api.act.VideoAct;
import com.valdarix.api.view.BannerView;
import com.valdarix.api.view.InsertView;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.NetUtil;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.GameApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The game's ad calls through VALDARIXPlug in SDK mode, against the house-ad stand-ins (its own
 * class: the ad core keeps its singletons for the whole run of a test class).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
public class VALDARIXPlugAdsTest {

    @Test
    public void bannerInterstitialVideoAndNativeAnswerTheScriptOnTheGLThread() throws Exception {
        // One ad per position name, served to the ad core by the host below.
        StandInHost host = new StandInHost();
        host.addImageAd("ban", 320, 50, 0xff8800);
        host.addImageAd("itst", 300, 400, 0x22aa44);
        host.addVideoAd("video");
        host.addVideoAd("feeds");
        try {
            // Set before startGame, so requests made during the game's start already reach the
            // host.
            NetUtil.setServerHost(UserAppHelper.curApp(), host.getUrl());
            AppActivity act = SdkTestSupport.startGame().get();
            View content = act.findViewById(android.R.id.content);
            VALDARIXPlug.initVALDARIX(false, true, true, true, true);

            VALDARIXPlug.showBanner(1);
            // The answer must come back as a script call, not only as the banner view.
            assertEquals("{\"code\":0}", nextJsCallback("onBannerShowCallback"));
            assertTrue(find(content, BannerView.class) != null);
            VALDARIXPlug.hideBanner();
            // Hiding takes effect later, so the view is polled for up to 2 s.
            assertTrue(run(2_000, () -> find(content, BannerView.class) == null));

            // The interstitial loads in the background; showing it before it is ready is not
            // tested here.
            assertTrue(run(10_000, VALDARIXPlug::isInterstitialReady));
            VALDARIXPlug.showInters();
            assertEquals("{\"code\":0}", nextJsCallback("onInterstitialShowCallback"));
            find(content, InsertView.class).findViewById(103).performClick();
            assertEquals("{\"code\":0}", nextJsCallback("onInterstitialCloseCallback"));

            assertTrue(run(10_000, VALDARIXPlug::isVideoReady));
            VALDARIXPlug.playVideoAds();
            // The video page is started for a result, so its answer comes back through the
            // activity.
            ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
            assertEquals(VideoAct.class.getName(), started.intent.getComponent().getClassName());
            // The house video page hands back its result; AppActivity forwards it to the bridge.
            shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("api_id", 21)
                    .putExtra("position_type", "video").putExtra("video_complete", true));
            assertEquals("{\"code\":0}", nextJsCallback("onVideoRewardedCallback"));

            // No call asks for the native ad. Its success may have been sent during the steps
            // above, and nextJsCallback still finds it because it scans every script since the
            // start.
            assertEquals("{\"code\":0}", nextJsCallback("onReceiveNativeAdSuccessCallback"));
            VALDARIXPlug.showNativeAd();
            assertEquals("{\"code\":0}", nextJsCallback("onShowNativeAdCallback"));
            assertTrue(find(content, FeedNativeAdsView.class) != null);
            VALDARIXPlug.removeNativeAd();
            // Removal passes whether the view is detached or only no longer visible.
            assertTrue(run(2_000, () -> find(content, FeedNativeAdsView.class) == null
                    || find(content, FeedNativeAdsView.class).getVisibility() != View.VISIBLE));
        } finally {
            // In finally, so a failed assert does not leave the host running for later tests.
            host.stop();
        }
    }
}
