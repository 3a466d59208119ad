/*
 * Turns the JSON ad configuration into a map of per-zone config objects keyed by zone key, and
 * applies an A/B test choice. loadConfig reads the raw text through DAUConfigFileManger and hands
 * it to jsonBeanToConfig. jsonBeanToConfig parses it with Gson, copies app-level values into the
 * DAUAdzManager singleton, and builds one config per zone according to its zone type. Along the
 * way it files child configs, keyed by location id, into three maps: the manager's shared map, and
 * the "_A" and "_Z" maps held by this singleton. checkConfigAB then uses the channel id to put
 * test zones in place of their base zones and to merge the matching child map into the manager's
 * map.
 */
package com.jh.configmanager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdmobChildConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.SharedPreferencesUtil;

import gson.config.bean.local.AdzConfig;
import gson.config.bean.local.Adzs;
import gson.config.bean.local.IdsInfo;
import gson.config.bean.local.VirIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DAULocalConfig {

    /**
     * Left without an initializer, so it is 0. These type codes are public and non-final, so a
     * write elsewhere changes which zone types jsonBeanToConfig matches.
     */
    public static int ADS_TYPE_BANNER;
    public static int ADS_TYPE_INTERS = 1;
    public static int ADS_TYPE_SPLASH = 2;
    public static int ADS_TYPE_NATIVE = 3;
    public static int ADS_TYPE_VIDEO = 4;

    /**
     * Created on the first getInstance call and shared by every caller, together with the two test
     * child maps below.
     */
    private static DAULocalConfig instance;
    /**
     * Zone keys containing TEST_A or TEST_Z are test variants. CHANL_TESTA and CHANL_TESTB are the
     * values written to chanl_TestAB when the matching test is applied.
     */
    private static final String TEST_A = "_A";
    private static final String TEST_Z = "_Z";
    private static final String CHANL_TESTA = "_testa";
    private static final String CHANL_TESTB = "_testb";

    /**
     * Holds child configs from "_A" zones until checkConfigAB decides whether channel 0's test is
     * active. The map below plays the same role for "_Z" zones and channel 1.
     */
    Map<String, DAUAdmobChildConfig> admobChildConfigs_A = new HashMap<>();
    Map<String, DAUAdmobChildConfig> admobChildConfigs_B = new HashMap<>();

    private DAULocalConfig() {
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet, and the second
     * null test stops two threads that both passed the first test from creating two instances.
     */
    public static DAULocalConfig getInstance() {
        if (instance == null) {
            synchronized (DAULocalConfig.class) {
                if (instance == null) {
                    instance = new DAULocalConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the stored text is empty or unparsable, or when it has no app id.
     * Otherwise it returns the map built by jsonBeanToConfig.
     */
    public Map<String, DAUAdzBaseConfig> loadConfig(Context context) {
        DAUConfigFileManger configFileManger = DAUConfigFileManger.getInstance();
        String jsonConfig = configFileManger.getConfigContant(context);
        return jsonBeanToConfig(jsonConfig);
    }

    /**
     * The result is null for empty input, a Gson failure, or a missing app id. Otherwise it is the
     * zone map after the A/B selection in checkConfigAB.
     */
    public Map<String, DAUAdzBaseConfig> jsonBeanToConfig(String json) {
        if (json == null || json.length() == 0)
            return null;
        AdzConfig adzConfig;
        Map<String, DAUAdzBaseConfig> dauAdzBaseConfigs = new HashMap<>();
        Map<String, DAUAdzBaseConfig> dauAdzBaseConfigsAB = new HashMap<>();

        Gson gson = new Gson();
        // A parse exception logs the raw json and leaves adzConfig null, so the check below
        // returns null instead of throwing.
        try {
            adzConfig = gson.fromJson(json, AdzConfig.class);
        } catch (Exception e) {
            DAULogger.LogDForConfig("Exception e : " + json);
            adzConfig = null;
        }
        if (adzConfig == null || TextUtils.isEmpty(adzConfig.getAppId())) {
            return null;
        }
        // These manager fields are written before any zone is read, so a valid config with no
        // zones still updates the app id, config version, store url and category.
        DAUAdzManager.getInstance().appId = adzConfig.getAppId();
        DAULogger.LogDForConfig("jsonBeanToConfig adzConfig.getAppId() : "  + adzConfig.getAppId());
        DAUAdzManager.getInstance().adsUpMoreDtl = adzConfig.getAdsUpMoreDtl();
        DAULogger.LogDForConfig("jsonBeanToConfig adzConfig.getCfgVer() : "  + adzConfig.getCfgVer());
        DAUAdzManager.getInstance().cfgVer = adzConfig.getCfgVer();
        DAUAdzManager.getInstance().storeUrl = adzConfig.getStoreUrl();
        DAUAdzManager.getInstance().category = adzConfig.getCategory();

        // Persists the app id in shared preferences under KEY_DBT_JH_APPID.
        SharedPreferencesUtil.getInstance().setString(UserApp.curApp(),
                "KEY_DBT_JH_APPID", DAUAdzManager.getInstance().appId);
        // All three child maps are cleared only once the config is known to be valid, so child
        // configs from an earlier load do not survive into this one.
        DAUAdzManager.getInstance().admobChildConfigs.clear();
        admobChildConfigs_A.clear();
        admobChildConfigs_B.clear();

        DAUAdzBaseConfig adzBaseConfig;
        // With a null zone list both maps stay empty, and checkConfigAB still runs on them.
        if (adzConfig.getAdzs() != null) {
            for (Adzs adzs : adzConfig.getAdzs()) {
                int adType = adzs.getZoneType();
                String zkey = adzs.getZkey();
                // Picks the subclass by zone type and fills its type-specific fields. An unknown
                // type gets a plain DAUAdzBaseConfig with only the common fields.
                if (ADS_TYPE_BANNER == adType) {
                    adzBaseConfig = new DAUBannerConfig();
                    ((DAUBannerConfig) adzBaseConfig).closeBtn = adzs.getCloseBtn();
                    ((DAUBannerConfig) adzBaseConfig).banRefreshTime = adzs.getBanRefreshTime();
                    ((DAUBannerConfig) adzBaseConfig).banCloseTime = adzs.getBanCloseTime();
                } else if (ADS_TYPE_INTERS == adType) {
                    adzBaseConfig = new DAUInterstitialConfig();
                    // Prefix order matters because "INTERSTITAL" is a prefix of the others. For
                    // example, "INTERSTITAL4x" gives 2, "INTERSTITAL3x" gives 1, "INTERSTITALx"
                    // gives 0, and any other key gives 9. Only the 4 variant copies
                    // interOtherItst.
                    if (zkey.startsWith("INTERSTITAL4")) {
                        ((DAUInterstitialConfig) adzBaseConfig).homeinters = 2;
                        ((DAUInterstitialConfig) adzBaseConfig).interOtherItst = adzs.getInterOtherItst();
                    } else if (zkey.startsWith("INTERSTITAL2")
                            || zkey.startsWith("INTERSTITAL3")) {
                        ((DAUInterstitialConfig) adzBaseConfig).homeinters = 1;
                    } else if (zkey.startsWith("INTERSTITAL")) {
                        ((DAUInterstitialConfig) adzBaseConfig).homeinters = 0;
                    } else {
                        ((DAUInterstitialConfig) adzBaseConfig).homeinters = 9;
                    }
                    ((DAUInterstitialConfig) adzBaseConfig).countDown = adzs.getCountDown();
                    ((DAUInterstitialConfig) adzBaseConfig).reqInterTime = adzs.getReqInterTime();
                } else if (ADS_TYPE_SPLASH == adType) {
                    adzBaseConfig = new DAUSplashConfig();
                    ((DAUSplashConfig) adzBaseConfig).skipBtn = adzs.getSplaClickSkip();
                    ((DAUSplashConfig) adzBaseConfig).showMaxTime = adzs.getSplaMaxShowTm();
                    // As above, SPLASH2 is tested before SPLASH: "SPLASH2x" gives 1, "SPLASHx"
                    // gives 0, and anything else gives 9.
                    if (zkey.startsWith("SPLASH2")) {
                        ((DAUSplashConfig) adzBaseConfig).hotsplash = 1;
                    } else if (zkey.startsWith("SPLASH")) {
                        ((DAUSplashConfig) adzBaseConfig).hotsplash = 0;
                    } else {
                        ((DAUSplashConfig) adzBaseConfig).hotsplash = 9;
                    }
                } else if (ADS_TYPE_NATIVE == adType) {
                    adzBaseConfig = new DAUNativeConfig();
                } else if (ADS_TYPE_VIDEO == adType) {
                    adzBaseConfig = new DAUVideoConfig();
                    ((DAUVideoConfig) adzBaseConfig).closeBtn = adzs.getCloseBtn();
                    ((DAUVideoConfig) adzBaseConfig).reqInterTime = adzs.getReqInterTime();
                } else {
                    adzBaseConfig = new DAUAdzBaseConfig();
                }
                // These common fields are copied for every zone type after the type-specific
                // branch has chosen the subclass.
                adzBaseConfig.adzType = adzs.getZoneType();
                adzBaseConfig.adzCode = adzs.getZkey();
                adzBaseConfig.adzId = adzs.getAdzId();
                adzBaseConfig.adzUnionType = adzs.getJhType();
                adzBaseConfig.adzUnionIdVals = adzs.getJhId();
                adzBaseConfig.adzRefreshVer = adzs.getAdzVer();
                adzBaseConfig.adSize = adzs.getZoneSize();
                adzBaseConfig.acceptType = adzs.getAcceptType();
                adzBaseConfig.skipOutTime = adzs.getRotaTimeout();
                adzBaseConfig.reqOutTime = adzs.getReqTimeout();
                adzBaseConfig.spaceTime = adzs.getSpaceTime();
                adzBaseConfig.delayTime = adzs.getDelayTime();
                adzBaseConfig.dayDelayTime = adzs.getDayDelayTime();
                adzBaseConfig.admobPlatVirIds = adzs.getVirIds();
                adzBaseConfig.priority = adzs.getPriority();
                adzBaseConfig.timesLimit = adzs.getTimesLimit();

                // Each zone-level virtual id becomes a child config whose parent platform comes
                // from the zone's union type.
                if (adzBaseConfig.admobPlatVirIds != null) {
                    // parent platform id derived from the aggregation union type
                    int admobPlatId = 0;
                    // Union types 1, 3 and 6 map to the parent ids shown. Any other union type
                    // leaves pPlatId at 0.
                    if (adzBaseConfig.adzUnionType == 1) {
                        admobPlatId = 108;
                    } else if (adzBaseConfig.adzUnionType == 3) {
                        admobPlatId = 760;
                    } else if (adzBaseConfig.adzUnionType == 6) {
                        admobPlatId = 744;
                    }
                    // getLocationId picks one id from a comma list, spaces are then stripped, and
                    // entries that end up empty or null are skipped.
                    for (VirIds virIds : adzBaseConfig.admobPlatVirIds) {
                        String adId = getLocationId(virIds.getVirId());
                        adId = adId == null ? null : adId.replaceAll(" ", "");
                        if (TextUtils.isEmpty(adId)) {
                            continue;
                        }
                        // The child inherits the zone's id, type, union type and times limit, plus
                        // the virtual entry's own platform id.
                        DAUAdmobChildConfig admobChildConfig = new DAUAdmobChildConfig();
                        admobChildConfig.adzId = adzBaseConfig.adzId;
                        admobChildConfig.adzType = adzBaseConfig.adzType;
                        admobChildConfig.adzUnionType = adzBaseConfig.adzUnionType;
                        admobChildConfig.timesLimit = adzBaseConfig.timesLimit;
                        admobChildConfig.platformId = virIds.getPlatformId();
                        admobChildConfig.pPlatId = admobPlatId;

                        // Only interstitial zones pass their homeinters value to the child.
                        if (adzBaseConfig instanceof DAUInterstitialConfig) {
                            admobChildConfig.homeinters = ((DAUInterstitialConfig) adzBaseConfig).homeinters;
                        }
                        // ids of these platforms are keyed per ad type
                        if (virIds.getPlatformId() == 647
                                || (virIds.getPlatformId() / 100) == 647
                                || virIds.getPlatformId() == 709
                                || (virIds.getPlatformId() / 100) == 709
                                || virIds.getPlatformId() == 657
                                || (virIds.getPlatformId() / 100) == 657
                                || virIds.getPlatformId() == 658
                                || (virIds.getPlatformId() / 100) == 658
                                || virIds.getPlatformId() == 659
                                || (virIds.getPlatformId() / 100) == 659) {
                            // For the listed platforms, or their sub-ids (integer division, so
                            // 64701/100 == 647), the zone type is appended to the key. For
                            // example, "abc" in an interstitial zone (type 1) becomes "abc1", so
                            // one location id used in several zone types gets distinct keys.
                            adId = adId + adzBaseConfig.adzType;
                        }
                        // "_A" is tested first, so a key containing both markers goes to the A
                        // map. A repeated adId in the same map overwrites the earlier child.
                        if (adzs.getZkey().contains(TEST_A)) {
                            admobChildConfigs_A.put(adId, admobChildConfig);
                        } else if (adzs.getZkey().contains(TEST_Z)) {
                            admobChildConfigs_B.put(adId, admobChildConfig);
                        } else {
                            DAUAdzManager.getInstance().admobChildConfigs.put(adId, admobChildConfig);
                        }
                    }
                }
                // ensure 0 entries go to the main list and ensure 1 entries go to the out list.
                // Entries with any other ensure value are in neither list, but their virtual ids
                // are still registered below.
                List<DAUAdPlatDistribConfig> adPlatDistribConfigs = new ArrayList<>();
                List<DAUAdPlatDistribConfig> outAdPlatDistribConfigs = new ArrayList<>();
                if (adzs.getIdsInfo() != null) {
                    // collect platforms ordered by priority 1..30
                    for (int maxPriority = 1; maxPriority < 31; ++maxPriority) {
                        for (IdsInfo idsInfo : adzs.getIdsInfo()) {
                            if (idsInfo.getPriority() == maxPriority) {
                                DAUAdPlatDistribConfig adPlatDistribConfig = new DAUAdPlatDistribConfig();
                                adPlatDistribConfig.platId = idsInfo.getPlatformId();
                                adPlatDistribConfig.adIdVals = idsInfo.getIdVals();
                                adPlatDistribConfig.priority = idsInfo.getPriority();
                                adPlatDistribConfig.percent = idsInfo.getPercent();
                                adPlatDistribConfig.groupId = idsInfo.getGroupId();
                                adPlatDistribConfig.reqInter =  idsInfo.getReqInter();
                                adPlatDistribConfig.banShowTime = idsInfo.getBanShowTime();
                                adPlatDistribConfig.vSplaShowTm = idsInfo.getvSplaShowTm();
                                adPlatDistribConfig.timesLimit = idsInfo.getTimesLimit();
                                adPlatDistribConfig.clickAreaLegal = idsInfo.getClickAreaLegal();
                                adPlatDistribConfig.doublePop = idsInfo.getDoublePop();
                                adPlatDistribConfig.clsbtnPosition = idsInfo.getClsBtnPosition();
                                adPlatDistribConfig.clsbtnSize = idsInfo.getClsBtnSize();
                                adPlatDistribConfig.ensure = idsInfo.getEnsure();
                                adPlatDistribConfig.maxReqFailTimes = idsInfo.getMaxReqFailTimes();
                                adPlatDistribConfig.retryTimes = idsInfo.getRetryTimes();
                                adPlatDistribConfig.admobPlatVirIds = idsInfo.getVirIds();
                                adPlatDistribConfig.price = idsInfo.getPrice();
                                adPlatDistribConfig.rate = idsInfo.getRate();
                                adPlatDistribConfig.currency = idsInfo.getCurrency();

                                if (adPlatDistribConfig.ensure == 0) {
                                    adPlatDistribConfigs.add(adPlatDistribConfig);
                                } else if (adPlatDistribConfig.ensure == 1) {
                                    outAdPlatDistribConfigs.add(adPlatDistribConfig);
                                }
                                // This is set after the object was added to a list, and the list
                                // holds the same object, so the timeout is still seen there.
                                adPlatDistribConfig.rotaTimeout = idsInfo.getRotaTimeout();

                                // These are platform-level virtual ids, handled as at zone level,
                                // except that the parent is this entry's platId and timesLimit is
                                // not copied.
                                if (adPlatDistribConfig.admobPlatVirIds != null) {
                                    for (VirIds virIds : adPlatDistribConfig.admobPlatVirIds) {
                                        String adId = getLocationId(virIds.getVirId());
                                        adId = adId == null ? null : adId.replaceAll(" ", "");
                                        if (TextUtils.isEmpty(adId)) {
                                            continue;
                                        }
                                        // The child takes the zone's id, type and union type, not
                                        // values from the platform entry.
                                        DAUAdmobChildConfig admobChildConfig = new DAUAdmobChildConfig();
                                        admobChildConfig.adzId = adzBaseConfig.adzId;
                                        admobChildConfig.adzType = adzBaseConfig.adzType;
                                        admobChildConfig.adzUnionType = adzBaseConfig.adzUnionType;
                                        admobChildConfig.platformId = virIds.getPlatformId();
                                        admobChildConfig.pPlatId = adPlatDistribConfig.platId;

                                        if (adzBaseConfig instanceof DAUInterstitialConfig) {
                                            admobChildConfig.homeinters = ((DAUInterstitialConfig) adzBaseConfig).homeinters;
                                        }
                                        // ids of these platforms are keyed per ad type
                                        if (virIds.getPlatformId() == 647
                                                || (virIds.getPlatformId() / 100) == 647
                                                || virIds.getPlatformId() == 709
                                                || (virIds.getPlatformId() / 100) == 709
                                                || virIds.getPlatformId() == 657
                                                || (virIds.getPlatformId() / 100) == 657
                                                || virIds.getPlatformId() == 658
                                                || (virIds.getPlatformId() / 100) == 658
                                                || virIds.getPlatformId() == 659
                                                || (virIds.getPlatformId() / 100) == 659) {
                                            // Same per-type key suffix rule as for zone-level
                                            // virtual ids.
                                            adId = adId + adzBaseConfig.adzType;
                                        }
                                        // Routed by the zone key, as above, so a platform-level
                                        // child can overwrite a zone-level child with the same key
                                        // in the same map.
                                        if (adzs.getZkey().contains(TEST_A)) {
                                            admobChildConfigs_A.put(adId, admobChildConfig);
                                        } else if (adzs.getZkey().contains(TEST_Z)) {
                                            admobChildConfigs_B.put(adId, admobChildConfig);
                                        } else {
                                            DAUAdzManager.getInstance().admobChildConfigs.put(adId, admobChildConfig);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Always assigned, so a zone without idsInfo gets two empty lists rather than
                // null.
                adzBaseConfig.adPlatDistribConfigs = adPlatDistribConfigs;
                adzBaseConfig.outAdPlatDistribConfigs = outAdPlatDistribConfigs;
                // Test zones are kept aside under their full key, and checkConfigAB decides
                // whether they replace a base zone.
                if (adzs.getZkey().contains(TEST_A) ||adzs.getZkey().contains(TEST_Z)) {
                    dauAdzBaseConfigsAB.put(adzs.getZkey(), adzBaseConfig);
                } else {
                    dauAdzBaseConfigs.put(adzs.getZkey(), adzBaseConfig);
                }
            }
        }
        return checkConfigAB(dauAdzBaseConfigs, dauAdzBaseConfigsAB);
    }

    /**
     * Channel 0 selects the "_A" test and channel 1 the "_Z" test. Any other channel clears
     * chanl_TestAB and returns the base map unchanged, leaving both test child maps unmerged.
     */
    private Map<String, DAUAdzBaseConfig> checkConfigAB(Map<String, DAUAdzBaseConfig> dauAdzBaseConfigs,
                                                        Map<String, DAUAdzBaseConfig> dauAdzBaseConfigsAB) {
        String testAB = "";
        String testType = "";
        int abChannel = ChannelUtil.instance().getAdChannelId();
        DAULogger.LogDForConfig("checkConfigAB abChannel :" + abChannel);
        switch (abChannel) {
            case 0:
                testAB = TEST_A;
                testType = CHANL_TESTA;
                break;
            case 1:
                testAB = TEST_Z;
                testType = CHANL_TESTB;
                break;
        }

        if (TextUtils.isEmpty(testAB)) {
            DAUAdzManager.getInstance().chanl_TestAB = "";
            return dauAdzBaseConfigs;
        }
        boolean containsAB = false;
        // Only test zones carrying the active marker are used. Zones with the other marker are
        // dropped.
        for (Map.Entry<String, DAUAdzBaseConfig> abConfig : dauAdzBaseConfigsAB.entrySet()) {
            String zkeyAB = abConfig.getKey();
            DAUAdzBaseConfig adzBaseConfig = abConfig.getValue();
            if (zkeyAB.contains(testAB)) {
                DAULogger.LogDForConfig("checkConfigAB key :" + zkeyAB);
                // The part before the marker is the base key. For example, "BANNER_A" splits on
                // "_A" to ["BANNER"], so "BANNER" is removed and "BANNER_A" is added.
                String zCode[] = zkeyAB.split(testAB);
                DAULogger.LogDForConfig("checkConfigAB zCode :" + zCode);
                dauAdzBaseConfigs.remove(zCode[0]);
                dauAdzBaseConfigs.put(zkeyAB, adzBaseConfig);
                containsAB = true;
            }
        }
        DAULogger.LogDForConfig("checkConfigAB containsAB :" + containsAB);
        // chanl_TestAB is set, and the test child map merged, only when at least one test zone
        // matched.
        if (containsAB) {
            DAUAdzManager.getInstance().chanl_TestAB = testType;
            replaceAdmobChildConfigs(testAB);
        } else {
            DAUAdzManager.getInstance().chanl_TestAB = "";
        }
        return dauAdzBaseConfigs;
    }

    /**
     * Returns null for empty input, and returns the input unchanged when it has no comma. With
     * commas, it returns the first piece if there is only one piece or that piece contains
     * "applovin". Otherwise it returns the last piece unless that piece is empty or "1". For
     * example, "x,y" gives "y", "x,1" gives "x", and "applovin_x,y" gives "applovin_x". split
     * drops trailing empty pieces, so "x," gives "x" and "," gives "".
     */
    private String getLocationId(String bmid) {
        if (TextUtils.isEmpty(bmid)) {
            return null;
        }
        String location = bmid;
        if (location.contains(",")) {
            String[] locations = location.split(",");
            if (locations == null || locations.length == 0) {
                return "";
            }
            location = locations[0];
            if (locations.length < 2) {
                return location;
            }
            if (location.contains("applovin")) {
                return location;
            }
            String other = locations[locations.length - 1];
            if (!TextUtils.isEmpty(other) && !TextUtils.equals(other, "1")) {
                location = other;
            }
        }
        return location;
    }

    /**
     * Copies the chosen test child map into the manager's map, overwriting entries with the same
     * key. An unknown marker leaves an empty map, so nothing is copied.
     */
    private void replaceAdmobChildConfigs(String testAB) {
        Map<String, DAUAdmobChildConfig> admobChildConfigs = new HashMap<>();
        if (TextUtils.equals(testAB, TEST_A)) {
            admobChildConfigs = admobChildConfigs_A;
        } else if (TextUtils.equals(testAB, TEST_Z)) {
            admobChildConfigs = admobChildConfigs_B;
        }
        for (Map.Entry<String, DAUAdmobChildConfig> admobChildConfig : admobChildConfigs.entrySet()) {
            String adId = admobChildConfig.getKey();
            DAUAdmobChildConfig admobChildCfg = admobChildConfig.getValue();
            DAUAdzManager.getInstance().admobChildConfigs.put(adId, admobChildCfg);
        }
        // Logs the manager's whole child map after the merge.
        DAULogger.LogDForConfig("replaceAdmobChildConfigs admobChildConfigs :" + DAUAdzManager.getInstance().admobChildConfigs);
    }
}
