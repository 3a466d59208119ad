/*
 * Holds one process-wide revenue reporter and the common ad request builder. reportAppPurchase
 * converts micro-units to whole units, shortens the adapter class name and logs an "ads_revenue"
 * event before passing the raw values to AdsRevenueReport. getRequest attaches a network extras
 * bundle that carries "npa" when the user has not allowed personalised ads.
 */
package com.jh.adapters;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.GDPRHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.jh.utils.DAULogger;
import com.tallara.common.statistic.StatisticHelper;

import java.util.HashMap;

public class AdmobManager {
    static AdmobManager instance;
    public static String ADMOB_ADAPTER_NAME = "com.google.ads.mediation.admob.AdMobAdapter";
    private static String EVENT_ID = "ads_revenue";
    private static String KEY_REVENUT = "revenue";
    private static String KEY_PLATID = "platId";
    private static String KEY_ADZCODE = "adzCode";
    private static String KEY_CLASSNAME = "ad_class_name";
    private static String KEY_PRECISION = "precision_type";
    private AdsRevenueReport admobLTVReport = new AdsRevenueReport();

    /**
     * Lazily creates the shared instance, checking again under the class lock so concurrent first
     * calls build only one.
     */
    public static AdmobManager getInstance() {
        if (instance == null) {
            synchronized (AdmobManager.class) {
                if (instance == null) {
                    instance = new AdmobManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creating the manager also initialises its revenue reporter.
     */
    public AdmobManager() {
        admobLTVReport.init();
    }

    public void reportAppPurchase(float valueMicros, int platId, String adzCode, String name, int precisionType) {
        // Keeps the text after the last dot. For example,
        // "com.google.ads.mediation.admob.AdMobAdapter" becomes "AdMobAdapter", and a name without
        // dots stays whole.
        String classname[] = name.split("\\.");
        String shortName = classname[classname.length - 1];
        // For example, 1500000 micros becomes 1.5.
        float revenut = valueMicros / 1000000f;
        DAULogger.LogDByDebug("Admob reportAppPurchase revenut : " + revenut + " platId : " + platId + "  adzCode : " + adzCode + " name : " + shortName + "  precisionType : " + precisionType);
        HashMap<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put(KEY_REVENUT, revenut);
        eventValues.put(KEY_PLATID, platId);
        eventValues.put(KEY_ADZCODE, adzCode);
        eventValues.put(KEY_CLASSNAME, shortName);
        eventValues.put(KEY_PRECISION, precisionType);
        StatisticHelper.onNewEvent(EVENT_ID, eventValues, new int[]{1});
        if (admobLTVReport != null) {
            // Receives the unconverted micros and the full class name, not the derived values
            // logged above.
            admobLTVReport.reportAdsReveue(valueMicros, platId, adzCode, name, precisionType);
        }
    }


    /**
     * 谷歌广告初始化统一接口
     */
    public void init() {

    }

    /**
     * 构建广告请求，不允许个性化广告时附加 npa 参数
     */
    public AdRequest getRequest(Context context) {
        Bundle extras = new Bundle();
        // The extras bundle is always attached. It is empty when personalised ads are allowed.
        if (!GDPRHelper.getInstance().isAllowShowPersonalAds(context)) {
            extras.putString("npa", "1");
        }
        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
    }


}
