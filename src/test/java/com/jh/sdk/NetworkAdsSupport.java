package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdarix.ad.DbtInterstitialAd;
import com.valdarix.ad.listener.DbtIntersListener;
import com.valdarix.ad.listener.DbtVideoListener;
import com.weltaria.common.net.NetUtil;
import com.weltaria.stubs.server.AdConfigServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Base of the network ad tests: the stand-ins behind DBT_SERVER_HOST, an ad config naming a network
 * taken through the net-config sync, and the ads that network shows.
 */
public abstract class NetworkAdsSupport {
    protected StandInHost host;
    protected final List<String> events = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        host = new StandInHost();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /** One zone with one platform; interstitials may follow each other after 1 s, banners refresh every 30 s. */
    static String zone(int zoneType, String zkey, int platId, String idVals) {
        return "{\"zoneType\":" + zoneType + ",\"zkey\":\"" + zkey + "\",\"adzId\":\"9" + zoneType + "\",\"jhType\":0,"
                + "\"spaceTime\":1,\"banRefreshTime\":30,\"reqTimeout\":5,\"rotaTimeout\":5,\"timesLimit\":\"0,0,0,0\",\"idsInfo\":[{\"platformId\":" + platId
                + ",\"idVals\":\"" + idVals + "\",\"priority\":1,\"percent\":1,\"groupId\":1,\"ensure\":0,\"timesLimit\":\"0,0,0,0\"}]}";
    }

    /**
     * The ad-config stand-in serves the zones; returns once the ads run on them. Each config gets
     * its own version, so the next sync's request differs from every earlier one (Volley holds an
     * identical request back while another is in flight).
     */
    void syncConfig(String... zones) throws Exception {
        String cfgVer = String.valueOf(System.nanoTime());
        AdConfigServer server = new AdConfigServer("{\"appId\":\"1\",\"cfgVer\":\"" + cfgVer + "\",\"adzs\":[" + String.join(",", zones) + "]}", "US");
        try {
            NetUtil.setServerHost(RuntimeEnvironment.getApplication(), server.getUrl());
            DAUAdzManager.getInstance().mDAUNetConfig.startReqCfg();
            assertTrue(waitFor(() -> cfgVer.equals(DAUAdzManager.getInstance().cfgVer)));
        } finally {
            NetUtil.setServerHost(RuntimeEnvironment.getApplication(), host.getUrl());
            server.stop();
        }
    }

    /** Shows an interstitial; the gap between two is kept on the wall clock. */
    static void showInterstitial(Activity act, DbtInterstitialAd inters) throws InterruptedException {
        Thread.sleep(1100);
        inters.showInterstitalView(act);
        ShadowLooper.idleMainLooper();
    }

    /** Closes the showing ad with its Close control and lets the ad core's 1 s after-close gap pass. */
    static void closeAd(Activity act) {
        findText(act, "Close").performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The view showing the text, searched from the Activity's content. */
    static View findText(Activity act, String text) {
        return find(act.findViewById(android.R.id.content), text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Records show, click and close. */
    DbtIntersListener intersListener() {
        return new DbtIntersListener() {
            @Override
            public void onShowAd() {
                events.add("show");
            }

            @Override
            public void onClickAd() {
                events.add("click");
            }

            @Override
            public void onCloseAd() {
                events.add("close");
            }
        };
    }

    /** Records start, complete, reward and close. */
    DbtVideoListener videoListener() {
        return new DbtVideoListener() {
            @Override
            public void onVideoStarted() {
                events.add("start");
            }

            @Override
            public void onVideoCompleted() {
                events.add("complete");
            }

            @Override
            public void onVideoRewarded(String s) {
                events.add("reward");
            }

            @Override
            public void onVideoAdClosed() {
                events.add("close");
            }
        };
    }
}
