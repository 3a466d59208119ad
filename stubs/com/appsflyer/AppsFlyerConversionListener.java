/*
 * Stand-in for the AppsFlyer SDK's attribution callback, which cannot be had here: the callbacks
 * AppsFlyerCommon implements.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> conversionData);

    void onAttributionFailure(String error);
}
