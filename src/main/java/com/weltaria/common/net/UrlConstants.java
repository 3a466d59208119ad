/*
 * Central table of service base URLs plus a few shared constants. Hosts are fixed at compile time
 * and mix http and https, some with explicit ports; ONLINE_COUNTRY_CODE appends a JSON query path
 * to the HTTPS dads host. getUrlWithBackup hands a URL to BaseActivityHelper to obtain its backup
 * form.
 */
package com.weltaria.common.net;

import com.weltaria.common.BaseActivityHelper;

public class UrlConstants {
    /**
     * Base URLs carry no trailing slash, so paths appended to them must begin with one.
     */
    public static final String DADS_TALLARA_URL = "http://dads.vendor-one.example";
    public static final String OPS_TALLARA_URL = "http://ops.vendor-one.example";
    public static final String APP_TALLARA_URL = "http://app.vendor-one.example";
    public static final String UPDATE_TALLARA_URL = "http://update.vendor-one.example";
    public static final String PAY_TALLARA_URL = "http://pay.vendor-one.example";
    /**
     * Same host as PAY_TALLARA_URL.
     */
    public static final String PAY_TALLARA_URL2 = "http://pay.vendor-one.example";
    /**
     * The event hosts use https, while most other hosts on this domain use http.
     */
    public static final String EVENT_TALLARA_URL = "https://event.vendor-one.example";
    public static final String RT_EVENT_TALLARA_URL = "http://rt.event.vendor-one.example";
    public static final String EVENT_STAT_TALLARA_URL = "https://event.stat.vendor-one.example";
    public static final String FEEDBACK_TALLARA_URL = "https://feedback.vendor-one.example";
    /**
     * The port is embedded in the string, so callers append only a path.
     */
    public static final String OPS_UQUALITIES_URL_ = "https://ops.vendor-two.example:8443";
    public static final String ADREQ_WESHARE_URL = "https://adreq.vendor-two.example:8459";
    /**
     * HTTPS form of DADS_TALLARA_URL; ONLINE_COUNTRY_CODE is built on it.
     */
    public static final String DADS_TALLARA_URL_HTTPS = "https://dads.vendor-one.example";
    /**
     * Despite the shared name prefix with OPS_TALLARA_URL, this points to a different host, over
     * HTTPS on port 8445.
     */
    public static final String OPS_TALLARA_URL2 = "https://remotecfg.vendor-one.example:8445";
    public static final String USERPROP_NUMFATE_URL = "https://userprop.vendor-three.example:8447";
    public static final String USER_MOBSTAR_URL = "https://user.vendor-four.example:8443";
    public static final String DOBESTAPPOSS_GZFINGERTIP_URL = "http://apposs.vendor-two.example";
    public static final String ADSOSS_GZFINGERTIP_URL= "http://adsoss.vendor-two.example" ;
    public static final String RN_WEPLAYBUBBLE_URL = "http://rn.vendor-five.example";
    public static final String DADS_WESHAREAPP_URL = "https://dads.vendor-six.example";
    public static final String ADSAPI_TOGOTHERMANY_URL= "https://adsapi.vendor-seven.example";
    public static final String ADSUP_TOGOTHERMANY_URL= "https://adsup.vendor-seven.example";
    public static final String ADSCFG_TOGOTHERMANY_URL= "https://adscfg.vendor-seven.example";
    /**
     * These six differ only in subdomain and all use plain http.
     */
    public static final String DBT_ADREQ_MOBSTAR_URL= "http://adreq.vendor-four.example";
    public static final String DBT_ADSAPI_MOBSTAR_URL= "http://adsapi.vendor-four.example";
    public static final String DBT_ADSQRY_MOBSTAR_URL= "http://adsqry.vendor-four.example";
    public static final String DBT_ADSUP_MOBSTAR_URL= "http://adsup.vendor-four.example";
    public static final String DBT_EVENTUP_MOBSTAR_URL= "http://eventup.vendor-four.example";
    public static final String DBT_OPSQRY_MOBSTAR_URL= "http://opsqry.vendor-four.example";

    //获取所在国家 url
    public static final String ONLINE_COUNTRY_CODE = DADS_TALLARA_URL_HTTPS + "/dbt/getMyArea.do?format=json";

    //数据版本号
    public static final String DATA_VER = "1";

    //DBTChannel和dads平台返回图片
    public static final int COMMON_TYPE = 1;

    //网络平台返回图片
    public static final int NET_TYPE = 2;

    /**
     * Same value as NET_TYPE, so a check against either one matches both.
     */
    public static final int VALDARIX_TYPE = 2;

    /**
     * Returns whatever BaseActivityHelper.getBackupUrlStatic gives for this URL; no mapping is
     * done here.
     */
    public static String getUrlWithBackup(String url) {
        return BaseActivityHelper.getBackupUrlStatic(url);
    }
}
