package com.weltaria.common.utils;

import android.content.Context;

import com.weltaria.common.AppType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class CommonUtil {
    private static boolean allowShowInter = true;

    /**
     * 反转字符串。EncodeUtil 和 AppsFlyerCommon 用它还原代码里隐藏的字符串；本构建不还原隐藏内容，
     * 这里总是失败，调用方按各自的失败处理（EncodeUtil 返回 null，AppsFlyerCommon 返回 ""）。
     */
    public static String getReverseString(String str) {
        throw new UnsupportedOperationException("hidden strings are not decoded in this build");
    }

    /**
     * 应用代码所在的包名（Application 类的包，即 BuildConfig 所在包），可与 applicationId 不同
     */
    public static String getAppRealPkgName(Context context) {
        // Comes from the Application class, not from applicationId, so the result differs when the
        // build renames the package.
        return context.getApplicationContext().getClass().getPackage().getName();
    }

    /**
     * SDK 接入时为 initSDK 传入的 AppKey，游戏应用为清单中的 UMENG_APPKEY
     */
    public static String getAppKey(String appType, Context context) {
        // Compares against AppType.SDK.name; any other string, including null, takes the Umeng app
        // key.
        if (AppType.SDK.name.equals(appType)) {
            return UnionIdUtils.getDbtId(context);
        }
        return UnionIdUtils.getInstance().getUmengAppKey();
    }

    public static String getAppPkgName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds to the nearest pixel; for example, 10 dp at density 2.625 is 26.25 +
        // 0.5, which truncates to 26.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * [min, max] 之间的随机整数
     */
    public static int getRandom(int min, int max) {
        // Requires max >= min, otherwise nextInt throws. For example, (3, 5) gives 3 + nextInt(3),
        // which is 3, 4 or 5.
        return min + new Random().nextInt(max - min + 1);
    }

    /**
     * IMEI 是否有效：14 到 15 位数字，且不全是同一个数字
     */
    public static boolean checkIMEI(String imei) {
        if (imei == null || !imei.matches("\\d{14,15}")) {
            return false;
        }
        // Rejects repeated digits such as fifteen zeros, which pass the length check.
        return !imei.matches("(\\d)\\1*");
    }

    /**
     * 按时区格式化毫秒时间
     */
    public static String date2TimeStamp(long timeMillis, String format, TimeZone timeZone) {
        // Locale.ENGLISH keeps month and weekday names independent of the device language. A new
        // formatter is created per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        sdf.setTimeZone(timeZone);
        return sdf.format(new Date(timeMillis));
    }

    /**
     * 两个毫秒时间之间相隔的自然日数（本地时区）
     */
    public static int getIntervalDay(long startMillis, long endMillis) {
        // Rounding absorbs daylight-saving days of 23 or 25 hours; 23 h gives 0.958, which rounds
        // to 1. The result is negative when end comes before start.
        return (int) Math.round((startOfDay(endMillis) - startOfDay(startMillis)) / (24 * 60 * 60 * 1000.0));
    }

    private static long startOfDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static boolean isAllowShowInter() {
        return allowShowInter;
    }

    public static void setAllowShowInter(boolean allow) {
        allowShowInter = allow;
    }
}
