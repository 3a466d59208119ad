/*
 * Initialises the ad API SDK when the application starts and again on every resume; both paths
 * first delete old asset sources through ComAssetsFile and then call initSDK on the ads manager
 * singleton.
 */
package com.jh.adapters;

import android.app.Application;
import android.content.Context;

import com.valdarix.api.config.DobestAdsManager;
import com.valdarix.api.file.ComAssetsFile;
import com.jh.utils.DAULogger;

public class DBTApiApp extends DAUAdsApp {
    private static String TAG = "DBTApiApp";

    @Override
    public void initApp(Application application) {
        DAULogger.LogD(TAG + " initApp");
        initApiSdk(application.getBaseContext());

    }

    @Override
    public void onResume(Context context) {
        DAULogger.LogD(TAG + " onResume");
        initApiSdk(context);
    }

    private void initApiSdk(Context context) {
        ComAssetsFile.deleteOldSource();
        DobestAdsManager.getInstance().initSDK(context);

    }

}
