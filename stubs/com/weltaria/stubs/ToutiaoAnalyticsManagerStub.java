/*
 * Stand-in for the Toutiao (Pangle) analytics SDK, which cannot be had here: it logs the
 * registration event it is handed.
 */
package com.weltaria.stubs;

import com.weltaria.common.managers.ToutiaoAnalyticsManager;
import com.weltaria.common.utils.DBTLogger;

public class ToutiaoAnalyticsManagerStub implements ToutiaoAnalyticsManager {
    @Override
    public void setRegister(String method, boolean isSuccess) {
        DBTLogger.PublicLogD("DBT-ToutiaoStub", "setRegister: " + method + ", " + isSuccess);
    }
}
