package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.find;
import static com.jh.sdk.AdTestSupport.requestFeedAds;
import static com.jh.sdk.AdTestSupport.run;
import static com.jh.sdk.AdTestSupport.startGame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.valdarix.ad.DbtNativeAd;
import com.valdarix.ad.listener.DbtNativeListener;
import com.valdarix.ad.manager.DbtAdSdkManager;
import com.jh.adapters.DAUFeedNativeAdapter;
import com.jh.adapters.InmobiAdsTest;
import com.jh.feednative.FeedNativeAdsView;
import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.FeedAdsInfo;
import com.weltaria.common.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 7 (native): showNative lays out the house feed native over the game and removeNative takes
 * it away; requestFeedAds hands the game list-native ads and trackFeedAds reports on them (the
 * house ads have only the feed native, so a saved config naming InMobi serves that zone).
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest extends AdJobTestBase {

    @Test
    public void showNativeLaysOutTheHouseFeedNativeAndRemoveNativeTakesItAway() throws Exception {
        Activity act = startGame(host).get();
        List<String> events = new CopyOnWriteArrayList<>();
        DbtNativeAd nativeAd = new DbtNativeAd(new DbtNativeListener() {
            @Override
            public void onShowNativeAd(DAUFeedNativeAdapter adapter) {
                events.add("show");
            }
        });
        View content = act.findViewById(android.R.id.content);
        // Readiness is asked of the SDK manager, not of nativeAd.
        assertTrue(run(10_000, () -> DbtAdSdkManager.getInstance().isFeedNativeReady(act)));
        nativeAd.showNative(act);
        assertTrue(run(3_000, () -> events.contains("show")));
        FeedNativeAdsView feed = find(content, FeedNativeAdsView.class);
        assertNotNull(feed);
        // A height above zero means the feed view was laid out, not only attached.
        assertTrue(run(1_000, () -> feed.getHeight() > 0));
        assertTrue(run(3_000, () -> reported(NATIVE, 3)));

        nativeAd.removeNative();
        // Either removed or no longer visible passes.
        assertTrue(run(2_000, () -> find(content, FeedNativeAdsView.class) == null
                || find(content, FeedNativeAdsView.class).getVisibility() != View.VISIBLE));
    }

    @Test
    @Config(application = InmobiAdsTest.Start.class)
    public void requestFeedAdsHandsOutAdsThatReportShowAndClickUntilClosed() throws Exception {
        Activity act = startGame(host).get();
        DbtAdSdkManager ads = DbtAdSdkManager.getInstance();
        // One NATIVE_BIG ad is asked for; the list fills later, hence the wait below.
        List<FeedAdsInfo> feeds = requestFeedAds(act, "NATIVE_BIG", 1);
        assertTrue(run(10_000, () -> !feeds.isEmpty()));
        FeedAdsInfo ad = feeds.get(0);
        // The ad's view comes from its content map under "parent_view".
        View view = (View) ad.getContent().get("parent_view");
        // on screen InMobi reports the impression; the click goes through trackFeedAds
        ((ViewGroup) act.findViewById(android.R.id.content)).addView(view);
        ads.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_SHOW, ad.index, view);
        ads.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_CLICK, ad.index, view);
        // Show and click report as platform 207 with types 3 and 4.
        assertTrue(run(3_000, () -> reported("207", 3) && reported("207", 4)));
        // A click on the feed ad holds back the home interstitial.
        assertFalse(CommonUtil.isAllowShowInter());

        // once closed the ad takes no more events: a click no longer holds back the home interstitial
        ads.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_CLOSE, ad.index, view);
        // Reset here, so only a click after the close could clear it again.
        CommonUtil.setAllowShowInter(true);
        ads.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_CLICK, ad.index, view);
        // Still true: the click after TRACK_CLOSE had no effect.
        assertTrue(CommonUtil.isAllowShowInter());
    }
}
