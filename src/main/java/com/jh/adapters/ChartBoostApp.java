/*
 * Starts the Chartboost SDK at app start from the ad-zone configuration. It walks the configured
 * zones and looks only at video and interstitial zones. It takes the first platform entry whose
 * platId equals ChartBoostVideoAdapter.ADPLAT_ID, splits its adIdVals into app id and signature,
 * and passes them to ChartBoostAdsManager.init. The search then stops.
 */
package com.jh.adapters;

import android.app.Application;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;

import java.util.List;
import java.util.Map;

public class ChartBoostApp extends DAUAdsApp {
    private static final String TAG = "ChartBoostApp";
    @Override
    public void initApp(Application application) {

        Map<String, DAUAdzBaseConfig> allAdzList = DAUAdzManager.getInstance().adzConfigs;

        // Without loaded zone configs there is nothing to read, so the SDK is not started.
        if(allAdzList == null){
            return;
        }
        boolean isFind = false;
        for (Map.Entry<String, DAUAdzBaseConfig> str : allAdzList.entrySet()) {
            String adzId = str.getKey();
            DAUAdzBaseConfig adzBase = str.getValue();
            if(adzBase == null){
                continue;
            }
            // 视频广告和插屏广告
            if(!(adzBase instanceof DAUVideoConfig || adzBase instanceof DAUInterstitialConfig)){
                continue;
            }

            List<DAUAdPlatDistribConfig> adPlatDistribConfigs = adzBase.adPlatDistribConfigs;
            if(adPlatDistribConfigs == null || adPlatDistribConfigs.size() < 1){
                continue;
            }
            for(int i=0;i<adPlatDistribConfigs.size();i++){
                DAUAdPlatDistribConfig config = adPlatDistribConfigs.get(i);
                if(config.platId != ChartBoostVideoAdapter.ADPLAT_ID){
                    continue;
                }

                DAULogger.LogDByDebug(TAG +" initApp config.platId : " + config.platId);
                DAULogger.LogDByDebug(TAG +" initApp adIdVals : " + config.adIdVals);
                String[] key = config.adIdVals.split(",");
                // adIdVals must hold at least "appId,signature", and any further entries are
                // ignored. With fewer than two entries the SDK is not started, but the search
                // still ends because isFind is set anyway.
                if(key.length >= 2) {
                    ChartBoostAdsManager.getInstance().init(application,key[0],key[1]);
                }
                isFind = true;
                break;
            }
            // Also stops the outer loop, so at most one matching entry is used even when several
            // zones list this platform.
            if(isFind){
                break;
            }
        }
    }
}
