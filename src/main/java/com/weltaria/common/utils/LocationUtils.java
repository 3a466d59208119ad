/*
 * Reads the build-time region settings from ConstantReader and reports the default timezone's
 * offset. AppLocation is read fresh on each call, and an absent value defaults to 0, the China
 * setting.
 */
package com.weltaria.common.utils;

import com.weltaria.common.ConstantReader;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class LocationUtils {

    public static boolean isLocalConfigInForeign(){
        /**
         *  检测当前设备属于哪个区域，0 表示中国，1表示国外
         */
        int iAppLocation = ConstantReader.getAdsContantValueInt("AppLocation", 0);
        boolean isInForeign = false;

        // Only exactly 1 counts as foreign; any other value, such as 2, makes both this and
        // isLocalConfigInChina false.
        if (iAppLocation == 1) {
            isInForeign = true;
        }

        return isInForeign;
    }

    public static boolean isLocalConfigInChina(){
        /**
         *  检测当前设备属于哪个区域，0 表示中国，1表示国外
         */
        int iAppLocation = ConstantReader.getAdsContantValueInt("AppLocation", 0);
        boolean isInChina = false;

        if (iAppLocation == 0) {
            isInChina = true;
        }

        return isInChina;
    }

    public static boolean isLocalConfigInEEA() {
        /**
         *  检测当前设备属于哪个区域, 表示是否属于欧洲
         */
        boolean iEEA = ConstantReader.getAdsContantValueBool("AppLocationEEA", true);
        boolean isInEEA = false;

        // EEA needs both the foreign setting and AppLocationEEA, which defaults to true, so an
        // unset flag on a foreign build counts as EEA.
        if (isLocalConfigInForeign() && iEEA) {
            isInEEA = true;
        }

        return isInEEA;
    }

    public static float getTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset leaves out daylight saving; e.g. UTC+05:30 gives 19,800,000 ms, then 330
        // minutes, returned as 5.5 hours.
        long minutes = TimeUnit.MINUTES.convert(tz.getRawOffset(), TimeUnit.MILLISECONDS);

        return 1.0f * minutes / 60;
    }
}
