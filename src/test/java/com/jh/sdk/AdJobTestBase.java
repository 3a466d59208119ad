package com.jh.sdk;

import static com.jh.sdk.AdTestSupport.reportsOf;

import org.junit.Before;

import java.util.List;
import java.util.Map;

/**
 * Shared steps of the ad job tests (one class per job: the ad core keeps its singletons for the
 * whole run of a test class): the stand-ins behind DBT_SERVER_HOST with a house ad of each kind,
 * and the reports the report stand-in got.
 */
public abstract class AdJobTestBase extends StandInHostTestBase {
    // adzIds of the packaged config's zones
    protected static final String BANNER = "101";
    protected static final String INTERSTITIAL = "102";
    protected static final String HOME_INTERSTITIAL = "103";
    protected static final String COLD_SPLASH = "105";
    protected static final String HOT_SPLASH = "106";
    protected static final String NATIVE = "107";
    protected static final String VIDEO = "108";

    @Before
    public void setUp() throws Exception {
        // Before each test the server gets one splash, two banners of different colours, three
        // interstitials, two videos and one feed ad.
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

    /** Reports of the zone (adzId of the packaged config) with the upType. */
    protected int reports(String adzId, int upType) {
        // upType is compared as text, because reports carry string values.
        return reportsOf(host.reports, String.valueOf(upType), "adzId", adzId).size();
    }

    /** The first report of the zone with the upType, or null. */
    protected Map<String, String> report(String adzId, int upType) {
        List<Map<String, String>> found = reportsOf(host.reports, String.valueOf(upType), "adzId", adzId);
        // The first report is taken in the order the report server received them.
        return found.isEmpty() ? null : found.get(0);
    }

    protected boolean reported(String adzId, int upType) {
        return reports(adzId, upType) > 0;
    }
}
