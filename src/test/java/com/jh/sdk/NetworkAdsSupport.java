package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.settle;
import static com.jh.sdk.AdTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaria.common.StartAct;
import com.weltaria.common.act.v2.MainAct;
import com.weltaria.common.net.NetUtil;
import com.weltaria.stubs.server.AdConfigServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The program started to its game screen, whose template inits the ads, and an ad config naming a
 * network taken through the net-config sync.
 */
public class NetworkAdsSupport {

    static Activity startGame() {
        Activity act = Robolectric.buildActivity(MainAct.class).setup().get();
        ShadowLooper.idleMainLooper(StartAct.START_SCREEN_MILLIS, TimeUnit.MILLISECONDS);
        return act;
    }

    /** One zone with one platform. */
    static String zone(int zoneType, String zkey, int platId, String idVals) {
        return "{\"zoneType\":" + zoneType + ",\"zkey\":\"" + zkey + "\",\"adzId\":\"9" + zoneType + "\",\"jhType\":0,"
                + "\"reqTimeout\":5,\"rotaTimeout\":5,\"timesLimit\":\"0,0,0,0\",\"idsInfo\":[{\"platformId\":" + platId
                + ",\"idVals\":\"" + idVals + "\",\"priority\":1,\"percent\":1,\"groupId\":1,\"ensure\":0,\"timesLimit\":\"0,0,0,0\"}]}";
    }

    /** The ad-config stand-in serves the zones; returns once the ads run on them. */
    static void syncConfig(Activity act, String... zones) throws Exception {
        AdConfigServer server = new AdConfigServer("{\"appId\":\"1\",\"cfgVer\":\"2\",\"adzs\":[" + String.join(",", zones) + "]}", "US");
        settle();
        try {
            NetUtil.setServerHost(act, server.getUrl());
            DAUAdzManager.getInstance().mDAUNetConfig.startReqCfg();
            assertTrue(waitFor(() -> "2".equals(DAUAdzManager.getInstance().cfgVer)));
        } finally {
            server.stop();
        }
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
}
