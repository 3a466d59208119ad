/*
 * Stand-in for the MIIT OAID device-identifier SDK, which cannot be had here: no OAID is
 * available, so it answers an empty identifier.
 */
package com.weltaria.stubs;

import com.weltaria.common.managers.DBTMiitManager;
import com.weltaria.common.utils.DBTLogger;

public class DBTMiitManagerStub implements DBTMiitManager {
    @Override
    public String getOAID() {
        DBTLogger.PublicLogD("DBT-MiitStub", "getOAID: unavailable");
        return "";
    }
}
