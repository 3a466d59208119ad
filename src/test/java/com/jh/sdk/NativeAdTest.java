package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.find;
import static com.jh.sdk.AdTestSupport.run;
import static com.jh.sdk.AdTestSupport.startGame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.valdarix.ad.DbtNativeAd;
import com.valdarix.ad.listener.DbtNativeListener;
import com.valdarix.ad.manager.DbtAdSdkManager;
import com.jh.adapters.DAUFeedNativeAdapter;
import com.jh.feednative.FeedNativeAdsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 7 (native): showNative lays out the house feed native over the game and removeNative takes
 * it away. (requestFeedAds needs a list-native adapter, which the house ads do not have.)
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
        assertTrue(run(10_000, () -> DbtAdSdkManager.getInstance().isFeedNativeReady(act)));
        nativeAd.showNative(act);
        assertTrue(run(3_000, () -> events.contains("show")));
        FeedNativeAdsView feed = find(content, FeedNativeAdsView.class);
        assertNotNull(feed);
        assertTrue(run(1_000, () -> feed.getHeight() > 0));
        assertTrue(run(3_000, () -> reported(NATIVE, 3)));

        nativeAd.removeNative();
        assertTrue(run(2_000, () -> find(content, FeedNativeAdsView.class) == null
                || find(content, FeedNativeAdsView.class).getVisibility() != View.VISIBLE));
    }
}
