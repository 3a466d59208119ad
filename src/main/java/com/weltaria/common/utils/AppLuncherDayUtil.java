/*
 * Computes launch-day and launch-count figures from values kept in shared preferences.
 * getLauncherDays turns the stored first-play time, in seconds, into a 1-based calendar day count
 * and caches that time in milliseconds for getPlainLaunchDay24h. The "plain" day methods count how
 * many distinct days the app was opened on, either by calendar day or by 24-hour window since
 * install, and are active only for users whose tracking began on launch day 1. addeUserLauncher
 * raises the per-version and per-day launch counters. The static helpers read or seed the
 * first-play time and play count, and use the Cocos2dx preference file for Cocos game apps.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltaria.common.AppType;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;

import java.util.Locale;
import java.util.TimeZone;

public class AppLuncherDayUtil {
    private static final String TAG = "DBT-AppLuncherDay";
    /**
     * Launch count for the current version name; the constructor loads it and addeUserLauncher
     * refreshes it.
     */
    private int userLauncherCount = 0;
    private int userLauncherCountEveryDay = 0;
    /**
     * Set to true only by addUserLauncherEveryDay and never cleared, so once set it stays true for
     * the rest of the process.
     */
    private boolean firstCountEveryDay = false;

    public AppLuncherDayUtil() {
        String verName = "DBT-UpdateUserLauncherCount_" + UserAppHelper.getVersionName(UserAppHelper.curApp());
        userLauncherCount = UserAppHelper.getSharePrefParamIntValue(verName, 0);
    }

    private Integer launchPlainDay;
    private Integer currentLaunchDay;
    private Integer currentLaunchDay24h;
    private Integer launchPlainDay24h;
    private static AppLuncherDayUtil instance;
    /**
     * Holds the first-play time in milliseconds, written by getLauncherDays. It stays 0 until that
     * method runs, which makes getPlainLaunchDay24h treat the user as on day 1.
     */
    private long userInstallTimeS;
    public static AppLuncherDayUtil getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppLuncherDayUtil();
                }
            }
        }
        return instance;
    }

    private static Object lock = new Object();

    /**
     * 获取启动天数
     */
    public int getLauncherDays(Context context) {
        if(context == null){
            context = UserAppHelper.curApp();
        }
        if(context == null){
            return 0;
        }
        long userFirstInstall = 0;
        if (AppType.COCOS_GAME_APP.equals(UserAppHelper.getAppType())) {
            SharedPreferences preferences = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
            if(preferences != null){
                // The Cocos store keeps seconds, and the multiplication converts them to
                // milliseconds. A missing value stays 0 and leads to the day-1 branch below.
                userFirstInstall = preferences.getInt("user_firstPlayTime", 0) * 1000L;
            }
        }else {
            // Outside Cocos, the first-play time is seeded with the current time on first use, so
            // this path never leaves it at 0.
            userFirstInstall = UserAppHelper.getSharePrefParamIntValue("user_firstPlayTime", 0);
            if (userFirstInstall == 0) {
                userFirstInstall = System.currentTimeMillis() / 1000L;
                UserAppHelper.setSharePrefParamIntValue("user_firstPlayTime", (int) userFirstInstall);
            }
            userFirstInstall *= 1000L;
        }

        userInstallTimeS = userFirstInstall;

        long curTime = System.currentTimeMillis();
        // The Shanghai zone is used only to format the log lines; the day count itself comes from
        // CommonUtil.getIntervalDay.
        String timeZoneStr = "Asia/Shanghai";
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneStr);
        if (userFirstInstall == 0) {
            String curTimeFormat = CommonUtil.date2TimeStamp(curTime, "yyyy-MM-dd HH:mm:ss", timeZone);
            UserAppHelper.LogD(TAG, String.format(Locale.ENGLISH, "首次运行，记录时间:%s", curTimeFormat));
            return 1;
        } else if (userFirstInstall > 0) {
            int interDays = CommonUtil.getIntervalDay(userFirstInstall, curTime);
            // One is added so that the install day itself counts as day 1.
            interDays += 1;
            String firstDayFormat = CommonUtil.date2TimeStamp(userFirstInstall, "yyyy-MM-dd HH:mm:ss", timeZone);
            String curTimeFormat = CommonUtil.date2TimeStamp(curTime, "yyyy-MM-dd HH:mm:ss", timeZone);
            UserAppHelper.LogD(TAG, String.format(Locale.ENGLISH, "获取启动日期，首次运行时间:%s, 当前时间:%s", firstDayFormat, curTimeFormat));
            return interDays;
        }

        // Reached only when the stored time is negative.
        return 0;
    }

    /**
     * Cleared at most once per process and not persisted, so a later process checks the stored key
     * again.
     */
    private boolean isEnablePlainLaunchDay = true;
    public boolean isPlainLaunchDayEnable(int allLaunchDay){
        if(!isEnablePlainLaunchDay){
            return false;
        }
        if(currentLaunchDay == null){
            int cacheDay = -1;
            cacheDay = SharedPreferencesUtil.getInstance().getInt("DBT_CURRENT_LAUNCH_DAY", cacheDay);
            // No stored day means tracking never started. Tracking starts only if this is launch
            // day 1; otherwise plain-day counting stays off and callers get 0.
            if(cacheDay == -1){
                if(allLaunchDay != 1){
                    isEnablePlainLaunchDay = false;
                    return false;
                }
                SharedPreferencesUtil.getInstance().setInt("DBT_CURRENT_LAUNCH_DAY", allLaunchDay);
                currentLaunchDay = allLaunchDay;
            }else{
                currentLaunchDay = cacheDay;
            }
        }

        return true;
    }

    public int getPlainLaunchDays(int allLaunchDay){
        if(!isPlainLaunchDayEnable(allLaunchDay)){
            return 0;
        }
        if(launchPlainDay == null){
            int cacheDay = -1;
            cacheDay = SharedPreferencesUtil.getInstance().getInt("DBT_PLAIN_LAUNCH_DAY", cacheDay);
            if(cacheDay == -1){
                SharedPreferencesUtil.getInstance().setInt("DBT_PLAIN_LAUNCH_DAY", cacheDay = 1);
            }
            launchPlainDay = cacheDay;
        }

        // The count rises once for each new, larger value of allLaunchDay, not once per day that
        // passed. Example: plain day 1 on launch day 1, then a call on launch day 5 sets the
        // current day to 5 and the plain day to 2.
        if(allLaunchDay > currentLaunchDay.intValue()){
            currentLaunchDay = allLaunchDay;
            SharedPreferencesUtil.getInstance().setInt("DBT_CURRENT_LAUNCH_DAY", currentLaunchDay.intValue());
            launchPlainDay = ++launchPlainDay;
            SharedPreferencesUtil.getInstance().setInt("DBT_PLAIN_LAUNCH_DAY", launchPlainDay.intValue());
        }

        return launchPlainDay;
    }

    public int getPlainLaunchDay24h(int allLaunchDay){
        if(!isPlainLaunchDayEnable(allLaunchDay)){
            return 0;
        }

        // Whole 24-hour periods since install, plus one. Example: 50 hours after install,
        // 180000000 ms / 1000 / 24 / 60 / 60 = 2, so this is day 3.
        int tmpDay24h = 1;
        if(userInstallTimeS != 0){
            long curTime = System.currentTimeMillis();
            long tmpTime = curTime - userInstallTimeS;
            tmpDay24h = (int) (tmpTime /1000 / 24 / 60 / 60) + 1;
            // Guards against a clock that is set before the install time.
            if(tmpDay24h <= 0){
                tmpDay24h = 1;
            }
        }

        if(currentLaunchDay24h == null){
            int cacheDay = -1;
            cacheDay = SharedPreferencesUtil.getInstance().getInt("DBT_CURRENT_LAUNCH_24h_DAY", cacheDay);
            if(cacheDay == -1){
                SharedPreferencesUtil.getInstance().setInt("DBT_CURRENT_LAUNCH_24h_DAY", tmpDay24h);
                cacheDay = tmpDay24h;
            }
            currentLaunchDay24h = cacheDay;
        }

        if(launchPlainDay24h == null){
            int cacheDay = -1;
            cacheDay = SharedPreferencesUtil.getInstance().getInt("DBT_PLAIN_LAUNCH_24h_DAY", cacheDay);
            if(cacheDay == -1){
                SharedPreferencesUtil.getInstance().setInt("DBT_PLAIN_LAUNCH_24h_DAY", cacheDay = 1);
            }
            launchPlainDay24h = cacheDay;
        }

        // Counts the same way as getPlainLaunchDays but is driven by 24-hour windows; here the
        // allLaunchDay argument only decides whether counting is enabled.
        if(tmpDay24h > currentLaunchDay24h.intValue()){
            currentLaunchDay24h = tmpDay24h;
            SharedPreferencesUtil.getInstance().setInt("DBT_CURRENT_LAUNCH_24h_DAY", currentLaunchDay24h.intValue());
            launchPlainDay24h = ++launchPlainDay24h;
            SharedPreferencesUtil.getInstance().setInt("DBT_PLAIN_LAUNCH_24h_DAY", launchPlainDay24h.intValue());
        }

        return launchPlainDay24h;
    }

    public void addeUserLauncher(Context context) {
        String versionName = UserAppHelper.getVersionName(context);
        String verName = "DBT-UpdateUserLauncherCount_" + versionName;
        userLauncherCount = UserAppHelper.getSharePrefParamIntValue(verName, 0);
        ++userLauncherCount;
        UserAppHelper.setSharePrefParamIntValue(verName, userLauncherCount);
        addUserLauncherEveryDay(context);
        UserAppHelper.LogD(TAG, versionName + "版本启动" + userLauncherCount + "次, 当前启动" + userLauncherCountEveryDay + "次");
    }

    private void addUserLauncherEveryDay(Context context) {
        // Counters are keyed by the launch day number from BaseActivityHelper, so each day gets
        // its own count.
        String dayKey = String.valueOf(BaseActivityHelper.getLauncherDays(context));
        dayKey = "DBT-UpdateUserLauncherCount_" + dayKey;
        userLauncherCountEveryDay = UserAppHelper.getSharePrefParamIntValue(dayKey, 0);
        if (userLauncherCountEveryDay == 0) {
            firstCountEveryDay = true;
        }
        ++userLauncherCountEveryDay;
        UserAppHelper.setSharePrefParamIntValue(dayKey, userLauncherCountEveryDay);
    }

    public boolean isFirstLuncherEveryDay() {
        return firstCountEveryDay;
    }

    public int getUserLauncherCount() {
        return userLauncherCount;
    }

    /**
     * Returns the version launch count only when BaseActivityHelper.isInstallVersion is false, and
     * 0 otherwise.
     */
    public int getUpdateUserLauncherCount() {
        if (!BaseActivityHelper.isInstallVersion(UserAppHelper.curApp())) {
            return userLauncherCount;
        }
        return 0;
    }

    public boolean isFirstLuncherInLife() {
        boolean install = InstallUtils.getInstance().isInstallVersion(UserAppHelper.curApp());
        boolean first = InstallUtils.getInstance().isFirstLaunch(UserAppHelper.curApp());
        // True only when InstallUtils reports both the install version and its first launch.
        return install && first;
    }

    public static int getPlayTimes(Context context){
        int playTimes = 0;
        if (context == null) {
            return 0;
        }
        if (AppType.COCOS_GAME_APP.equals(UserAppHelper.getAppType())) {
            SharedPreferences preferences = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
            // For Cocos, a stored 0 is reported as 1 without being written back; nothing here
            // raises the count.
            playTimes = preferences.getInt("user_playTimes", 0);
            playTimes = playTimes == 0 ? 1 : playTimes;
        }else{
            playTimes = UserAppHelper.getSharePrefParamIntValue("user_playTimes", 0);
            if(playTimes == 0){
                // Seeds the stored count with 1 on first read.
                UserAppHelper.setSharePrefParamIntValue("user_playTimes", playTimes = 1);
            }
        }
        return playTimes;
    }

    public static int getFirstPlayTime(Context context){
        int firstPlayTime = 0;
        if (context == null) {
            return 0;
        }
        if (AppType.COCOS_GAME_APP.equals(UserAppHelper.getAppType())) {
            SharedPreferences preferences = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
            firstPlayTime = preferences.getInt("user_firstPlayTime", 0);
            // For Cocos, a missing value is reported as the current time in seconds but is not
            // saved, so each call returns a fresh current time until the game writes the value.
            firstPlayTime = firstPlayTime == 0 ? (int) (System.currentTimeMillis() / 1000) : firstPlayTime;
        }else{
            firstPlayTime = UserAppHelper.getSharePrefParamIntValue("user_firstPlayTime", 0);
            if (firstPlayTime == 0) {
                firstPlayTime = (int) (System.currentTimeMillis() / 1000L);
                // Shares this key with getLauncherDays, so whichever method runs first fixes the
                // first-play time.
                UserAppHelper.setSharePrefParamIntValue("user_firstPlayTime", firstPlayTime);
            }
        }
        return firstPlayTime;
    }
}
