/*
 * Holds shared constants for the ad API: URL values kept as opaque strings, result status words,
 * view tag IDs, click-action codes, URL placeholder tokens, ad data and position type names, and
 * tracking event names. Most are compile-time constants. requestAdsCount and Ln_Skip are mutable
 * statics, so any assignment to them is seen by all code in the process.
 */
package com.valdarix.api.utils;

public class Constant {
    /***
     * 接口参数
     */
    public static final String PARAMEXMLName = "API";
    public static final String PARAMEKEY_UUID = "uuid";
    public static final String PARAMEKEY_DBVERSION = "DBVersion";
    /***
     * SDK版本
     */
    public static final int DBVERSION = 1;
    public static final float VERSION = 5.7f;
    public static final float CONFIGVERSION = 1.0f; //接口配置的版本号
    /**
     * Boxed Double rather than a primitive, so comparing it with == against another Double
     * compares references, not values.
     */
    public static final Double DBTLOCVER = 2.0; //本地配置的版本号

    public static final int DBT_AdapterID = 21;

    /**
     * Not final: a process-wide counter starting at 1, and readers see whatever value was last
     * assigned.
     */
    public static int requestAdsCount = 1;

    /**
     * Held as opaque strings rather than literal URLs; each _FOREIGN value pairs with the plain
     * one of the same name.
     */
    public static final String URL_FOREIGN = "vRmLpBXYvIXZ2JXZTlGcBNHZB9SbvNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa";

    public static final String DBTTRACKURL = "==wbk5yajFmc09iclZnclNVawF0ckF0LuNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa";
    public static final String DBTTRACKURL_FOREIGN = "=8GZus2YhJHdvIXZ2JXZTlGcBNHZB9SbvNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa";

    public static final String API_OFFLINE_URL = "==wbk5SawF2LyVmdyV2UpBXQzRWQv42Yuknbh1mclhGdvd2b05SawF2ckF2LvoDc0RHa";
    public static final String API_OFFLINE_URL_FOREIGN = "=8GZukGch9iclZnclNVawF0ckF0Lt92Yuknbh1mclhGdvd2b05SawF2ckF2LvoDc0RHa";

    /**
     * 广告请求前缀
     */
    public static final String URL = "==wbk5SawF2LyVmdyV2UpBXQzRWQvUDN0gjOuNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa";

    /**
     * 返回数据结果成功
     */
    public static final String ResultSuccess = "success";
    /**
     * 返回数据结果失败
     */
    public static final String ResultFail = "failure";
    /**
     * 跳过字样
     */
    public static String Ln_Skip = "跳过";

    /**
     * 各个区域Tag ID
     */
    public static final int VIEEWID_IMAGE = 100;
    /**
     * The tag IDs run from 100 to 106 with no repeats, so a view looked up by one tag cannot be
     * confused with another; new IDs need to stay distinct.
     */
    public static final int VIEEWID_WEBVIEW = 101;
    public static final int VIEEWID_SKIP = 102;
    public static final int VIEEWID_CLOSE_IN_VIEW = 103;
    public static final int VIEEWID_CLOSE_OUT_VIEW = 104;
    public static final int VIEEWID_CLOSE_SKIP = 105;
    public static final int VIEEWID_ICON = 106;

    /**
     * Click-action codes 0 to 3, kept as plain ints so they can be compared directly against
     * numeric values.
     */
    public static class DBTActionType {
        public static final int WEBVIEWEXTERNAL           = 0;
        public static final int WEBVIEWINAPP = 1;
        public static final int DOWNLOAD = 2;
        public static final int MARKET = 3;
    }

    /**
     * http提交数据时动态参数的宏定义
     */
    public class UrlTag
    {
        /**
         * Brace-wrapped tokens matched as exact text. UrlTag is a non-static inner class, but
         * these compile-time constants are still reachable as Constant.UrlTag.UPX without an
         * instance.
         */
        public  static final String UPX = "{DBT_UP_X}";
        public  static final String UPY = "{DBT_UP_Y}";
        public  static final String RELATIVE_UPX = "{DBT_R_UP_X}";
        public  static final String RELATIVE_UPY = "{DBT_R_UP_Y}";
        public  static final String DOWNX = "{DBT_DOWN_X}";
        public  static final String DOWNY = "{DBT_DOWN_Y}";
        public  static final String RELATIVE_DOWNX = "{DBT_R_DOWN_X}";
        public  static final String RELATIVE_DOWNY = "{DBT_R_DOWN_Y}";
        public  static final String VIDEO_PLAY_TIME = "{DBT_PLAY_SEC}";
        public  static final String CLICKID = "{DBT_CLICK_ID}";

    }

    public class AdsDataType{
        public  static final String TXT = "txt";
        public  static final String IMAGE = "img";
        public  static final String VIDEO = "video";
        public  static final String IMAGE_TXT = "img_txt";
        public  static final String HTML = "html";
    }

    public class PostionType{
        /**
         * PostionType.VIDEO and AdsDataType.VIDEO share the value video, so the string alone does
         * not tell which group it came from.
         */
        public  static final String SPLASH = "splash";
        public  static final String BANNER = "ban";
        public  static final String NATIVE = "feeds";
        public  static final String INSERTITIAL = "itst";
        public  static final String VIDEO = "video";
    }

    public class TrackType{
        //请求上报
        public  static final String REQUEST = "Track_request";
        //点击上报
        public  static final String CLICK ="Track_Click";
        //曝光上报
        public  static final String SHOW = "Track_Show";
        //关闭上报
        public  static final String CLOSE = "Track_Colse";
        //控件上报
        public  static final String DRAW = "Track_draw";
        //deeplink上报
        public  static final String DEEPLINK = "Track_deeplink";
        //激活上报
        public static final String OPENAPP = "download_open";
        //应用下载开始
        public static final String DOWNLOAD_START = "download_begin";
        //应用下载完成
        public static final String DOWNLOAD_FINISH = "download_access";
        //app安装
        public static final String INSTALL = "download_install";
        /**
         * Has no counterpart in AdsDownLoadTrackType, whose four values equal TrackType's OPENAPP,
         * DOWNLOAD_START, DOWNLOAD_FINISH and INSTALL, so either name yields the same string.
         */
        public static final String DOWNLOAD_FAIL = "download_fail";
    }

    public class AdsDownLoadTrackType
    {
        //激活上报
        public  static final String OPEN = "download_open";
        //应用下载开始
        public  static final String DBEGIN = "download_begin";
        //应用下载完成
        public  static final String SUCCESS = "download_access";
        //app安装
        public  static final String INSTALL = "download_install";
    }
}
