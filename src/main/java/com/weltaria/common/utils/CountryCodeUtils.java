/*
 * Returns a country's numeric code for an ISO name by asking LocaleUtils with the current
 * application context.
 */
package com.weltaria.common.utils;

import com.weltaria.common.UserAppHelper;

public class CountryCodeUtils {

    @Deprecated
    public static int getCountryMCC(String isoName){
        return LocaleUtils.getInstance().getCountryCodeFromISO(UserAppHelper.curApp(),isoName);
    }

}
