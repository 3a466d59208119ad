/*
 * Reports the useAppCommonInfoPage constant from ConstantReader, false when it is not set.
 */
package com.weltaria.common.utils;

import com.weltaria.common.ConstantReader;

public class PreVersionHelper {

    public static boolean getUseAppCommonInfoPage() {
        return ConstantReader.getAdsContantValueBool("useAppCommonInfoPage", false);
    }

}
