/*
 * Decides whether each ad format (interstitial, video, native, splash, banner) may be shown now.
 * It does this by combining per-format config from DAUAdzManager with timestamps of the last close
 * or pause, which this singleton holds. Every public check first runs canConfigLimit, which
 * applies the session-delay, day-delay and request-count limits. It then compares the seconds
 * elapsed since a recorded close against a spacing taken from the format's config, falling back to
 * ConstantReader or online parameters when the config value is 0. Callers must report closes
 * through setIntersClose, setVideoClose and setNativeClose, and report backgrounding through
 * pause; until then each timestamp is 0 and elapsed time is counted from the epoch.
 */
package com.jh.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jh.config.DAUAdzBaseConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.sdk.DAUAdzManager;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.common.utils.TypeUtil;

import java.util.Locale;

/**
 * 广告公用工具
 */
public class AdsUtil {

    private static final String TAG = "AdsUtil  ";
    /**
     * adType values that select the home rule and the timed rule; any other string, including
     * null, uses the regular interstitial rule.
     */
    private static final String HomeShowIntserstitital = "home";
    private static final String TimeShowIntserstitital = "time";
    /**
     * Shared instance, so that every caller reads and writes the same close and pause timestamps
     * below.
     */
    static AdsUtil instance = null;

    public static AdsUtil getInstance() {
        if (instance == null) {
            synchronized (AdsUtil.class) {
                if (instance == null) {
                    instance = new AdsUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the config's spacing in seconds, or 0 when no config exists; callers treat 0 as "use
     * the fallback value".
     */
    private double getConfigSpace(int type){
        DAUAdzBaseConfig config = DAUAdzManager.getInstance().getConfig(type);
        if (config == null){
            return 0;
        }
        return config.spaceTime;
    }

    /**
     * Interstitial variant chosen by diff, used below as 0 for regular, 1 for home and 2 for timed
     * interstitials.
     */
    private double getInterConfigSpace(int type, int diff){
        DAUAdzBaseConfig config = DAUAdzManager.getInstance().getIntersConfig(type, diff);
        if (config == null){
            return 0;
        }
        return config.spaceTime;
    }

    /**
     * Splash variant chosen by diff, where canShowSplash passes 1 for the home (hot) splash and 0
     * otherwise.
     */
    private double getSplashConfigSpace(int type, int diff){
        DAUAdzBaseConfig config = DAUAdzManager.getInstance().getSplashConfig(type, diff);
        if (config == null){
            return 0;
        }
        return config.spaceTime;
    }

    /**
     * Epoch milliseconds of the last close of each kind, starting at 0; mInterCloseTime covers
     * every interstitial close except timed ones.
     */
    private long mInterCloseTime = 0;
    private long mTimeInterCloseTime = 0;
    /**
     * Set by pause; the home interstitial and the hot splash measure background time from it.
     */
    private long mHomeInterPauseTime = 0;
    private long mVideoCloseTime = 0;
    private long mNativeCloseTime = 0;

    /**
     * Returns true (blocked) while the session play time from DBTOnlineTimeAgent, compared as
     * seconds, is below delayTime minutes; e.g. delayTime 2 blocks until playTime reaches 120. If
     * parsing fails, playTime stays 0, so any positive delay blocks.
     */
    private boolean isShowDelay(int delayTime){
        int playTime = 0;
        try {
            playTime = Integer.parseInt(DBTOnlineTimeAgent.instance().getLiveTimeSp());
        }catch (Exception e){
            DAULogger.LogDByDebug(" e : "+e.getMessage());
        }

        DAULogger.LogDByDebug(" playtime : "+playTime+"  delaytime分钟 : "+delayTime);
        return playTime < delayTime * 60;
    }

    /**
     * Same minutes-to-seconds test against the day's saved play time from NumUtil; with delayTime
     * 0 it blocks only if the saved value is negative.
     */
    private boolean isShowDayDelay(int delayTime){
        int playTime = NumUtil.getInstance().getSavePlayTime();
        DAULogger.LogDByDebug(" day playtime : "+playTime+"  day delaytime分钟 : "+delayTime);
        return playTime < delayTime * 60;
    }

    /**
     * 插屏是否可以展示
     * @param activity
     * @param adType
     * @return
     */
    public boolean canShowIntertitial(Context activity, String adType) {
        // Dispatches on adType: "home" and "time" select their own rules, and everything else,
        // including null, uses the regular rule.
        if (HomeShowIntserstitital.equals(adType)) {
            if (canHomeInterShow()) {
                return true;
            }
        } else if (TimeShowIntserstitital.equals(adType)) {
            if (canTimeInterShow()) {
                return true;
            }
        } else {
            if (canInterShow()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Timed interstitial: after the config limits, it passes only if the seconds since the last
     * regular interstitial close reach the timed/regular gap. It does not read
     * mTimeInterCloseTime; the gap between two timed ads is exposed separately by
     * getTimeInterSpaceTime.
     */
    private boolean canTimeInterShow() {
        DAUInterstitialConfig config = DAUAdzManager.getInstance().
                getIntersConfig(DAULocalConfig.ADS_TYPE_INTERS,2);
        boolean isApkConfigLimit = canConfigLimit(config);
        if (!isApkConfigLimit){
            return false;
        }
        int intervalTime = (int) ((System.currentTimeMillis() - mInterCloseTime) / 1000);
        int spaceTime = getTimeInterOtherTime();
        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "定时插屏/插屏的间隔时间：%d,服务器配置时间:%d", intervalTime, spaceTime));

        return intervalTime >= spaceTime;
    }

    /**
     * Home interstitial: both the regular spacing since the last interstitial close and, unless
     * the home spacing is 0, the background time since pause must be reached. Example: spacing 30,
     * home spacing 60, closed 40 s ago and paused 50 s ago passes the first test but fails the
     * second.
     */
    private boolean canHomeInterShow() {
        DAUInterstitialConfig config = DAUAdzManager.getInstance().
                getIntersConfig(DAULocalConfig.ADS_TYPE_INTERS,1);
        boolean isApkConfigLimit = canConfigLimit(config);
        if (!isApkConfigLimit){
            return false;
        }
        int intervalTime = (int) ((System.currentTimeMillis() - mInterCloseTime) / 1000);
        int spaceTime = getInterSpaceTime();
        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "插屏/home插屏的间隔时间：%d,服务器配置时间:%d", intervalTime, spaceTime));
        if (intervalTime < spaceTime) {
            return false;
        }
        int homeHspacetime = getHomeInterSpaceTime();
        DAULogger.LogDByDebug(TAG+"canHomeInterShow spacetime : "+homeHspacetime);
        // A home spacing of 0 switches off the background-time test entirely.
        if (homeHspacetime == 0){
            return true;
        }
        int homeInterval = (int) ((System.currentTimeMillis() - mHomeInterPauseTime) / 1000);
        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "home插屏的后台静默时间：%d,服务器配置时间:%d", homeInterval, homeHspacetime));
        return homeInterval >= homeHspacetime;
    }

    /**
     * Regular interstitial, checked in order: config limits, the packaged day-delay rule, spacing
     * since the last regular close, then the gap since the last timed close. The last check keeps
     * a regular ad from following a timed one too closely.
     */
    private boolean canInterShow() {
        DAUInterstitialConfig config = DAUAdzManager.getInstance()
                .getIntersConfig(DAULocalConfig.ADS_TYPE_INTERS,0);
        boolean isApkConfigLimit = canConfigLimit(config);
        if (!isApkConfigLimit){
            return false;
        }
        if (!canShowDelayInter()){
            DAULogger.LogDByDebug(" 打包规则控制，延迟展示");
            return false;
        }
        int intervalTime = (int) ((System.currentTimeMillis() - mInterCloseTime) / 1000);
        int spaceTime = getInterSpaceTime();
        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "插屏/home插屏的间隔时间：%d,服务器配置时间:%d", intervalTime, spaceTime));
        if (intervalTime < spaceTime) {
            return false;
        }
        int timeIntervalTime = (int) ((System.currentTimeMillis() - mTimeInterCloseTime) / 1000);
        int otherTime = getTimeInterOtherTime();
        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "插屏/定时插屏的间隔时间：%d,服务器配置时间:%d", timeIntervalTime, otherTime));
        return timeIntervalTime >= otherTime;
    }

    /**
     * Compares the day's saved play time with InterstititalDelayTime directly, without the minute
     * conversion of isShowDelay, and needs it to be strictly greater; so with the default 0, a
     * play time of 0 still blocks.
     */
    private boolean canShowDelayInter(){
        int delayTime = ConstantReader.getAdsContantValueInt("InterstititalDelayTime", 0);

        int playTime = NumUtil.getInstance().getSavePlayTime();
        DAULogger.LogDByDebug(" day playtime : "+playTime+"  InterstititalDelayTime : "+delayTime);
        return playTime > delayTime;
    }

    /**
     * 插屏关闭的时间记录
     * @param adType
     */
    public void setIntersClose(String adType) {
        DAULogger.LogDByDebug("setIntersClose game: "+adType);
        // Any adType other than "time" counts as a regular close, which also restarts the spacing
        // for the home interstitial and the hot splash.
        if (TimeShowIntserstitital.equals(adType)){
            mTimeInterCloseTime = System.currentTimeMillis();
        }else {
            mInterCloseTime = System.currentTimeMillis();
        }
    }

    /**
     * Regular spacing: the diff-0 config value if it is non-zero, otherwise the online or constant
     * value from getOnlineInterTime.
     */
    private int getInterSpaceTime() {
        // APK
        int spaceTime = (int) getInterConfigSpace(DAULocalConfig.ADS_TYPE_INTERS,0);
        if (spaceTime != 0){
            return spaceTime;
        }

        return getOnlineInterTime();
    }

    /**
     * GM插屏间隔时间
     * @return
     */
    private int getOnlineInterTime() {
        int defTime  = ConstantReader.getAdsContantValueInt("InterstititalIntervalTime", 30);
        return TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(UserApp.curApp(),
                "chapin_time_v2"), defTime);
    }

    /**
     * 获取home插屏间隔时间
     * @return
     */
    private int getHomeInterSpaceTime() {
        int spaceTime = (int) getInterConfigSpace(DAULocalConfig.ADS_TYPE_INTERS,1);
        if (spaceTime != 0){
            return spaceTime;
        }
        return getOnlineInterTime();
    }

    /**
     * Hot-splash background spacing: the diff-1 splash config if it is non-zero, otherwise the
     * same online interstitial time used for regular spacing.
     */
    private int getHotSplashSpaceTime(){
        int spaceTime = (int) getSplashConfigSpace(DAULocalConfig.ADS_TYPE_SPLASH,1);
        if (spaceTime != 0){
            return spaceTime;
        }
        return getOnlineInterTime();
    }

    /**
     * 获取定时插屏/插屏的间隔时间
     * @return
     */
    private int getTimeInterOtherTime() {
        // Gap between timed and regular interstitials: interOtherItst of the diff-2 config,
        // truncated to int, else the OtherShowIntersTime constant (default 5).
        DAUInterstitialConfig baseConfig = DAUAdzManager.getInstance().
                getIntersConfig(DAULocalConfig.ADS_TYPE_INTERS,2);
        int spaceTime = 0;
        if (baseConfig != null){
            spaceTime = (int) baseConfig.interOtherItst;
        }

        if (spaceTime != 0){
            return spaceTime;
        }

        return ConstantReader.getAdsContantValueInt("OtherShowIntersTime", 5);
    }

    /**
     * Spacing between two timed interstitials: the diff-2 config spacing if it is non-zero, else
     * the TimeShowIntersTime constant (default 45).
     */
    public int getTimeInterSpaceTime(Context activity, String adType) {
        int spaceTime = (int) getInterConfigSpace(DAULocalConfig.ADS_TYPE_INTERS,2);
        if (spaceTime != 0){
            return spaceTime;
        }
        return ConstantReader.getAdsContantValueInt("TimeShowIntersTime", 45);
    }

    /**
     * 视频是否可以展示
     * @param activity
     * @return
     */
    public boolean canShowVideo(Context activity) {
        // Video spacing comes only from the video config, with no fallback; a missing config gives
        // spacing 0, which the elapsed-time test passes.
        DAUAdzBaseConfig config = DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_VIDEO);
        boolean isApkConfigLimit = canConfigLimit(config);
        if (!isApkConfigLimit){
            return false;
        }
        int intervalTime = (int) ((System.currentTimeMillis() - mVideoCloseTime) / 1000);
        int spaceTime = (int) getConfigSpace(DAULocalConfig.ADS_TYPE_VIDEO);
        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "视频的间隔时间：%d,服务器配置时间:%d", intervalTime, spaceTime));
        return intervalTime >= spaceTime;
    }

    public void setVideoClose() {
        mVideoCloseTime = System.currentTimeMillis();
    }

    /**
     * 信息流广告是否可以展示
     * @param activity
     * @return
     */
    public boolean canShowNative(Context activity) {
        // Native check: config limits, then seconds since the last native close against
        // getNativeSpaceTime.
        boolean isApkConfigLimit = canConfigLimit(DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_NATIVE));
        if (!isApkConfigLimit){
            return false;
        }
        int intervalTime = (int) ((System.currentTimeMillis() - mNativeCloseTime) / 1000);
        int spaceTime = getNativeSpaceTime();
        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "信息流的间隔时间：%d,服务器配置时间:%d", intervalTime, spaceTime));
        return intervalTime >= spaceTime;
    }

    public void setNativeClose() {
        mNativeCloseTime = System.currentTimeMillis();
    }

    /**
     * Native spacing: the config value if it is non-zero, else the online parameter native_time,
     * with the NativeIntervalTime constant (default 0) as the fallback argument.
     */
    private int getNativeSpaceTime() {
            int spaceTime = (int) getConfigSpace(DAULocalConfig.ADS_TYPE_NATIVE);
            if (spaceTime != 0){
                return spaceTime;
            }
            int defTime  = ConstantReader.getAdsContantValueInt("NativeIntervalTime", 0);
            return TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(UserApp.curApp(),
                    "native_time"), defTime);
    }

    /**
     * 开屏是否可以展示
     *  adType == home需判断插屏的自停间隔是否大于开屏的自停间隔、
     * @return
     */
    public boolean canShowSplash(String adType) {
        // A cold splash (adType not "home") is gated only by the diff-0 limits and always returns
        // true once they pass. A hot splash also needs regular interstitial spacing since the last
        // interstitial close and, unless its spacing is 0, background time since pause.
        boolean isHotSplash = TextUtils.equals(adType, HomeShowIntserstitital);
        int diff = isHotSplash? 1 : 0;
        DAUAdzBaseConfig config = DAUAdzManager.getInstance().
                getSplashConfig(DAULocalConfig.ADS_TYPE_SPLASH,diff);
        boolean isApkConfigLimit = canConfigLimit(config);
        if (!isApkConfigLimit){
            return false;
        }
        if (isHotSplash) {
            int intervalTime = (int) ((System.currentTimeMillis() - mInterCloseTime) / 1000);
            int spaceTime = getInterSpaceTime();
            DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "热开屏的间隔时间：%d,服务器配置时间:%d", intervalTime, spaceTime));
            if (intervalTime < spaceTime) {
                return false;
            }

            int hspacetime = getHotSplashSpaceTime();
            DAULogger.LogDByDebug(TAG+"canShowSplash spacetime : "+hspacetime);
            if (hspacetime == 0){
                return true;
            }

            int homeInterval = (int) ((System.currentTimeMillis() - mHomeInterPauseTime) / 1000);
            DAULogger.LogDByDebug(TAG+"canShowSplash homeInterval : "+homeInterval);
            return homeInterval >= hspacetime;
        }
        return true;
    }

    /**
     * banner是否可以展示
     * @return
     */
    public boolean canShowBanner() {
        // Banners have no spacing rule; only the shared config limits apply.
        boolean isApkConfigLimit = canConfigLimit(DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_BANNER));
        if (!isApkConfigLimit){
            return false;
        }
        return true;
    }

    /**
     * Shared gate, checked in order: session delay, day delay, then NumUtil's request-count check
     * on the config. It returns true only when none of the three blocks. A null config yields
     * delays of 0, so the first two checks pass.
     */
    private boolean canConfigLimit(DAUAdzBaseConfig config){
        int delayTime = 0,dayDelayTime = 0;
        if (config != null){
            delayTime = (int) config.delayTime;
            dayDelayTime = (int) config.dayDelayTime;
        }
        // 判断延迟时长
        boolean isShowDelay = isShowDelay(delayTime);
        if (isShowDelay){
            return false;
        }
        // 判断每日延迟时长
        boolean isShowDayDelay = isShowDayDelay(dayDelayTime);
        if (isShowDayDelay){
            return false;
        }

        if (!NumUtil.getInstance().canBaseConfigReqMaxNum(config)){
            DAULogger.LogDByDebug(TAG+config.adzCode+" 受限不展示 ");
            return false;
        }
        return true;
    }

    /**
     * Only logs; no timestamp is touched on resume.
     */
    public void resume(){
        DAULogger.LogDByDebug(TAG+" resume ");
    }

    /**
     * Records when the app went to the background; the home interstitial and the hot splash
     * require enough seconds since this moment.
     */
    public void pause(){
        DAULogger.LogDByDebug(TAG+" pause ");
        mHomeInterPauseTime = System.currentTimeMillis();
    }

}
