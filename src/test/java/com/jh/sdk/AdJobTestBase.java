package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.run;

import org.junit.After;
import org.junit.Before;

import java.util.Map;

/**
 * Shared steps of the ad job tests (one class per job: the ad core keeps its singletons for the
 * whole run of a test class): the stand-ins behind DBT_SERVER_HOST with a house ad of each kind,
 * and the reports the report stand-in got.
 */
public abstract class AdJobTestBase {
    // adzIds of the packaged config's zones
    protected static final String BANNER = "101";
    protected static final String INTERSTITIAL = "102";
    protected static final String HOME_INTERSTITIAL = "103";
    protected static final String COLD_SPLASH = "105";
    protected static final String HOT_SPLASH = "106";
    protected static final String NATIVE = "107";
    protected static final String VIDEO = "108";
    protected StandInHost host;

    @Before
    public void setUp() throws Exception {
        host = new StandInHost();
        host.addImageAd("splash", 320, 480, 0x3366cc);
        host.addImageAd("ban", 320, 50, 0xff8800);
        host.addImageAd("ban", 320, 50, 0xcc2222);
        host.addImageAd("itst", 300, 400, 0x22aa44);
        host.addImageAd("itst", 300, 400, 0x22aa44);
        host.addImageAd("itst", 300, 400, 0x22aa44);
        host.addVideoAd("video");
        host.addVideoAd("video");
        host.addVideoAd("feeds");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Reports of the zone (adzId of the packaged config) with the upType. */
    protected int reports(String adzId, int upType) {
        int n = 0;
        synchronized (host.reports.reports) {
            for (Map<String, String> r : host.reports.reports) {
                if (adzId.equals(r.get("adzId")) && String.valueOf(upType).equals(r.get("upType"))) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The first report of the zone with the upType, or null. */
    protected Map<String, String> report(String adzId, int upType) {
        synchronized (host.reports.reports) {
            for (Map<String, String> r : host.reports.reports) {
                if (adzId.equals(r.get("adzId")) && String.valueOf(upType).equals(r.get("upType"))) {
                    return r;
                }
            }
        }
        return null;
    }

    protected boolean reported(String adzId, int upType) {
        return reports(adzId, upType) > 0;
    }

}
