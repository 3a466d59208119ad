package com.jh.configmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jh.config.DAUAdzBaseConfig;
import com.jh.sdk.DAUAdzManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The rules the ad config rests on: A/B zone variants chosen by the manifest's AD_CHNL_ID (0 is
 * the A group), platform order by priority with the fallback ("ensure") platforms apart, child
 * ids picked from id lists, and a bad config leaving the loaded one in place.
 */
@RunWith(RobolectricTestRunner.class)
public class DAULocalConfigTest {

    /**
     * extra is appended verbatim after adzId. It must be empty or start with a comma.
     */
    private static String zone(int type, String zkey, String adzId, String extra) {
        return "{\"zoneType\":" + type + ",\"zkey\":\"" + zkey + "\",\"adzId\":\"" + adzId + "\"" + extra + "}";
    }

    @Test
    public void channelPicksTheAVariantsAndTheirChildIds() {
        // Platform 5 has priority 1 and platform 7 priority 2. Platform 9 has ensure 1, so it goes
        // to the fallback list.
        String ids = ",\"idsInfo\":[{\"platformId\":7,\"priority\":2,\"percent\":1,\"ensure\":0},"
                + "{\"platformId\":5,\"priority\":1,\"percent\":1,\"ensure\":0},"
                + "{\"platformId\":9,\"priority\":1,\"percent\":1,\"ensure\":1}]";
        // The A group keeps BANNER_A over BANNER. VIDEO has no A variant, so it stays and VIDEO_Z
        // is dropped.
        String json = "{\"appId\":\"9\",\"cfgVer\":\"3\",\"adzs\":["
                + zone(0, "BANNER", "1", ",\"jhType\":1,\"virIds\":[{\"platformId\":647,\"virId\":\"plain\"}]") + ","
                + zone(0, "BANNER_A", "2", ",\"jhType\":1,\"virIds\":[{\"platformId\":64712,\"virId\":\"first,second\"},"
                        + "{\"platformId\":3,\"virId\":\"only,1\"}]" + ids) + ","
                + zone(4, "VIDEO", "3", "") + ","
                + zone(4, "VIDEO_Z", "4", "") + "]}";

        Map<String, DAUAdzBaseConfig> configs = DAULocalConfig.getInstance().jsonBeanToConfig(json);

        assertEquals("9", DAUAdzManager.getInstance().appId);
        // The test manifest's AD_CHNL_ID 0 gives the A group suffix.
        assertEquals("_testa", DAUAdzManager.getInstance().chanl_TestAB);
        assertFalse(configs.containsKey("BANNER"));
        assertEquals("2", configs.get("BANNER_A").adzId);
        assertEquals("3", configs.get("VIDEO").adzId);
        assertFalse(configs.containsKey("VIDEO_Z"));
        // priority 1 before 2; the ensure-1 platform is kept apart
        DAUAdzBaseConfig banner = configs.get("BANNER_A");
        assertEquals(5, banner.adPlatDistribConfigs.get(0).platId);
        assertEquals(7, banner.adPlatDistribConfigs.get(1).platId);
        assertEquals(9, banner.outAdPlatDistribConfigs.get(0).platId);
        // child ids: the last of a list unless it is "1"; ids of type-keyed platforms get the zone type
        Map<String, ?> children = DAUAdzManager.getInstance().admobChildConfigs;
        // "first,second" on platform 64712 gives its last id plus zone type 0. "only,1" ends in
        // "1", so "only" is taken with no type. "plain" on platform 647 becomes "plain0".
        assertTrue(children.containsKey("second0"));
        assertTrue(children.containsKey("only"));
        assertTrue(children.containsKey("plain0"));
    }

    @Test
    public void badConfigIsRefusedAndTheLoadedOneKept() {
        String appId = DAUAdzManager.getInstance().appId;
        // Malformed JSON and a config without appId both return null.
        assertNull(DAULocalConfig.getInstance().jsonBeanToConfig("{not json"));
        assertNull(DAULocalConfig.getInstance().jsonBeanToConfig("{\"cfgVer\":\"5\",\"adzs\":[]}"));
        // The refused configs leave the packaged appId and its banner refresh time of 10 in place.
        assertEquals(appId, DAUAdzManager.getInstance().appId);
        assertEquals(10, ((com.jh.config.DAUBannerConfig) DAUAdzManager.getInstance().adzConfigs.get("BANNER")).banRefreshTime, 0);
    }
}
