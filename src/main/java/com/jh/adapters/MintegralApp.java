/*
 * Starts the Mintegral SDK once at app start, using the first ad configuration that names a
 * Mintegral platform. initApp walks every ad zone config held by DAUAdzManager and scans each
 * zone's platform list. On the first entry whose platId matches the interstitial, banner or video
 * adapter id, it splits that entry's comma-separated adIdVals and hands the app id and key to
 * MintegralManager.initSDK.
 */
package com.jh.adapters;

import android.app.Application;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;

import java.util.List;
import java.util.Map;

public class MintegralApp extends DAUAdsApp {

    private static String TAG = "MintegralApp";

    @Override
    public void initApp(final Application application) {
        DAULogger.LogD(TAG + " initApp");

        Map<String ,DAUAdzBaseConfig> allAdzConfigs = DAUAdzManager.getInstance().adzConfigs ;
        // With no zone configs loaded, nothing starts here; the adapters can still start the SDK
        // on request through MintegralManager.
        if (allAdzConfigs == null) {
            return;
        }

        for (String adzTag : allAdzConfigs.keySet()) {
            final DAUAdzBaseConfig config = allAdzConfigs.get(adzTag);
            if (config == null) {
                continue;
            }
            List<DAUAdPlatDistribConfig> tempList = config.adPlatDistribConfigs ;
            if (tempList == null || tempList.size() < 1) {
                continue;
            }
            boolean isFind = false;
            for (int i = 0; i < tempList.size(); i++) {
                final DAUAdPlatDistribConfig adPlatConfig = tempList.get(i);
                // Any Mintegral adapter's platform id qualifies. The first match starts init and ends
                // both loops.
                if (adPlatConfig.platId == MintegralInterstitialAdapter.ADPLAT_ID
                        || adPlatConfig.platId == MintegralBannerAdapter.ADPLAT_ID
                        || adPlatConfig.platId == MintegralVideoAdapter.ADPLAT_ID) {

                    final String adId = adPlatConfig.adIdVals;
                    // adIdVals is read as comma-separated fields in the order appid, appkey and an
                    // optional unitid; for "a1,k1" the split gives appid a1 and appkey k1, and
                    // unitid is null.
                    String[] ids = adId.split(",");
                    final String appid = ids[0];
                    final String appkey = ids[1];
                    final String unitid = ids.length > 2 ? ids[2] : null;
                    DAULogger.LogDByDebug(TAG + " initApp appid : " + appid);
                    MintegralManager.getInstance().initSDK(application,appid,appkey);
                    isFind = true;
                    break;
                }
            }
            // isFind carries the inner loop's match out, so the outer loop over zones stops too.
            if (isFind){
                break;
            }
        }
    }

}
