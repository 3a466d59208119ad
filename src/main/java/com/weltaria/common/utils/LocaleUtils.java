package com.weltaria.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * 系统语言与国家：getLanguageCode 1 为简体中文，2 为繁体中文，7 为墨西哥西班牙语，其他为 0
 */
public class LocaleUtils {
    private static LocaleUtils instance;

    public static LocaleUtils getInstance() {
        if (instance == null) {
            instance = new LocaleUtils();
        }
        return instance;
    }

    private Locale getLocale(Context context) {
        // Only the first, highest-priority locale in the user's list is used.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * Script Hant or region TW, HK or MO means Traditional, so zh_TW and zh-Hant-CN give 2 while
     * zh_CN and a bare zh give 1. Spanish outside MX, and every other language, give 0.
     */
    public int getLanguageCode(Context context) {
        Locale locale = getLocale(context);
        String country = locale.getCountry();
        if ("zh".equals(locale.getLanguage())) {
            boolean traditional = "Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
            return traditional ? 2 : 1;
        }
        if ("es".equals(locale.getLanguage()) && "MX".equals(country)) {
            return 7;
        }
        return 0;
    }

    /**
     * 语言_国家，如 zh_CN、en_US
     */
    public String getLocaleLanguageString(Context context) {
        Locale locale = getLocale(context);
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * ISO 国家代码对应的移动国家码（MCC），取自 SIM 卡或当前网络；不匹配时为 0
     */
    public int getCountryCodeFromISO(Context context, String iso) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || iso == null) {
            return 0;
        }
        // SIM values are tried before the network values. The operator string begins with the
        // three-digit MCC, so "31026" gives 310.
        String[][] sources = {{tm.getSimCountryIso(), tm.getSimOperator()}, {tm.getNetworkCountryIso(), tm.getNetworkOperator()}};
        for (String[] source : sources) {
            // An operator string shorter than three characters or not numeric falls through; if no
            // source matches, the result is 0.
            if (iso.equalsIgnoreCase(source[0]) && source[1] != null && source[1].length() >= 3) {
                return TypeUtil.ObjectToIntDef(source[1].substring(0, 3), 0);
            }
        }
        return 0;
    }
}
