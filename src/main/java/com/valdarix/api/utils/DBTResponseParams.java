/*
 * Holds the JSON key names used to read the ad server's reply. The keys cover the top-level
 * status, error code, message, count and ad list, then each ad's fields, its tracking and action
 * entries, the download-tracking actions, display and close-button options, and the video fields.
 * Each value is the literal key string, so it must match the server's spelling and case exactly.
 */
package com.valdarix.api.utils;

/**
 * API返回的JSON结构实体key常量
 *
 */
public class DBTResponseParams {
   
    /**
     * Keys of the response envelope. The per-ad keys below are read from the entries listed under
     * ResultAdDatas, and ResultAdCount gives how many there are.
     */
    public final static String ResultStatus = "status"; 
    public final static String ResultErrCode = "errcode"; 
    public final static String ResultMes = "msg"; 
    public final static String ResultAdCount = "count";
    public final static String ResultAdDatas = "adsinfo";  
    
    // 广告自有结构参数定义
    public final static String DBTType = "adtype"; 
    /**
     * Matching is case-sensitive, so the mixed case must be kept: DBTIconURL holds Iconurl, while
     * DBTURL holds a lowercase url.
     */
    public final static String DBTTitle = "title"; 
    public final static String DBTSubhead = "subhead"; 
    public final static String DBTText = "text"; 
    public final static String DBTIconURL = "Iconurl"; 
    public final static String DBTURL = "url"; 
    public final static String DBTMeasure = "size"; 
    public final static String DBTWidth = "w";   
    public final static String DBTHeight = "h"; 
    public final static String DBTBackground = "bgcolor"; 
    public final static String DBTDeepLink = "dl"; 
    public final static String DBTTrack = "tracking"; 
    
    /**
     * Keys inside the tracking and action entries. GDTClickUtils reads and rewrites the action URL
     * under the literal atu, the same string DBTActionURL holds, so the two must stay equal.
     */
    public final static String DBTTrackType = "tkt";
    public final static String DBTTrackURL = "tku";
    public final static String DBTTrackTime = "trackTime";
    public final static String DBTChangeTime = "DBTChange"; 
    public final static String DBTAction = "action";
    public final static String DBTActionType = "att"; 
    public final static String DBTActionURL = "atu";
    
    public final static String DBTShowTrackURL = "Track_Show"; // 展示地址
    public final static String DBTClickTrackURL = "Track_Click"; // 点击地址
    public final static String DBTColseTrackURL = "Track_Colse"; // 关闭地址
    public final static String DeepLinkTrackURL = "Track_deeplink"; // deeplinkTrack
    public final static String DrawTrackURL = "Track_draw"; // 绘制地址
    
    public final static String DBTCountDown = "countdown";
    
    /**
     * The four download_* values are the same literals DownLoadUtils passes to TrackUtils.doTrack:
     * download_begin, download_access, download_install and download_open. No constant here holds
     * the download_fail report it also sends. Renaming a value on only one side breaks the match
     * between them.
     */
    public final static String DBTActionDownloadTrack = "download_track";
    public final static String DBTActionDownloadTrackBegin = "download_begin";
    public final static String DBTActionDownloadTrackAccess = "download_access";
    public final static String DBTActionDownloadTrackInstall = "download_install";
    public final static String DBTActionDownloadTrackOpen = "download_open";
    public final static String ShowDownloadConfirm = "dwconfrim";
    
    public final static String AdapterID = "adid";
    
    public final static String PositionType = "type";
    public final static String ClickPositionType = "click_pos_type";
    
    public final static String isShowWebview = "isSW";
    
    public final static String DBTRotate = "rotate";
    
    public final static String DownloadPackageName = "dlpkg";   
    
    public final static String DBTH5Data = "h5data";
    
    public final static String DBTreserveTrackURL = "Track_reserve"; // 预约跟踪地址
    
    public final static String AdsClickReuqestNext = "clickReqNext"; // 广告点击后是否继续检查
    
    public final static String LogoUrl = "LogoUrl"; //Logo地址
    
    public final static String isCloseStyle = "isCst"; // 是否type为3类型返回的关闭按钮样式
    
    public final static String AdsCloseType = "adsCloseType"; // 关闭按钮类型
    
    public final static String AdsReleaseTiem = "adsReleaseTiem"; // 广告投放时间
    
    public final static String AdsTimeRange = "adsTimeRange"; // 广告允许投放时间段
    
    public final static String isDeBug = "dbug"; // 是否是debug模式
    
    public final static String isClickClose = "isCc"; // 是否点击关闭
    
    public final static String CloseBtnHeight = "cbh"; // 关闭按钮高度
    
    public final static String CloseBtnWidth = "cbw"; // 关闭按钮宽度

    /**
     * These keys carry behaviour switches and sizes for display, closing and reporting. Each value
     * must stay unique across the class, because two constants with the same string would read the
     * same field.
     */
    public final static String mustTrackAll = "musttrackall";//监测上报控制 是不是必须多链接监测上报
    
    // 视频相关参数定义
    public final static String VideoVurl = "vUrl";
    /**
     * The video keys are short codes and are kept exactly as they appear in the reply. Add new
     * ones inside this group, and check that the new value is not already used above.
     */
    public final static String VideoVaildTime = "vaildTime";
    public final static String VideoDelivery = "delivery";
    public final static String VideoVdura = "vDura";
    public final static String VideoFormat = "format";
    public final static String VideoHs = "hs";
    public final static String VideoVdtl = "vDtl";
    public final static String VideoKeep = "keep";
    public final static String VideoOccasion = "occasion";
    public final static String VideoPgty = "pgty";
    public final static String VideoPgtd = "pgtd";
    public final static String VideoPgt = "pgt";
    public final static String VideoPetk = "petk";
    public final static String VideoStk = "stk";
    public final static String VideoPtk = "ptk";
    public final static String VideoFstk = "fstk";
    public final static String VideoEfstk = "efstk";
    public final static String VideoMtk = "mtk";
    public final static String VideoUmtk = "umtk";
    public final static String VideoRstk = "rstk";
    public final static String VideoRptk = "rptk";
    public final static String VideoPbtk = "pbtk";
    public final static String VideoDstk = "dstk";
    public final static String VideoLpcstk = "lpcstk";
    public final static String VideoLpcltk = "lpcltk";
    public final static String VideoUpctk = "upctk";
    public final static String VideoPbktk = "pbktk";
    public final static String VideoEvt = "evt";
    
    public final static String VideoCad = "cAd";
    public final static String VideoCadType = "cAdType";
    public final static String VideoCadw = "cAdw";
    public final static String VideoCadh = "cAdh";
    public final static String VideoCadRes = "cAdRes";
}
