/*
 * Loads online-time milestones from the asset AppUserTimeConfig.json and registers a callback with
 * DBTOnlineTimeAgent that checks them on each live-time save. registOnlineTimeCallback uses the
 * pad list on large screens when one is configured, otherwise the phone list, and reads how many
 * milestones were already reported from the "liveTimeUpedCount" preference. The callback forwards
 * every save to StatisticHelper.onEventOnLineTime, then reports at most one matching milestone per
 * save and stores the raised count, so progress survives restarts.
 */
package com.tallara.common.statistic;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.google.gson.Gson;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.common.onlinetime.DBTOnlineTimeCallback;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.TypeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class OnLineTimeHelper {
    private static String TAG = "DBT-OnLineTimeHelper";

    /**
     * 初始化在线时长回调
     *
     * @param context
     */
    public void registOnlineTimeCallback(Context context) {

        OnLineTimeStatis onlineTimeStatis = getOnLineTimeStatis();
        // If the config cannot be read, this empty list is kept; with a stored count of 0 the
        // callback then returns right after the online-time report.
        ArrayList<OnLineTimeStatis.EventItem> eventList = new ArrayList<>();

        if (onlineTimeStatis != null) {
            // The pad list wins only when it is non-empty and the screen is large or bigger;
            // otherwise phones and tablets share the phone list.
            if (onlineTimeStatis.getPad() != null && !onlineTimeStatis.getPad().isEmpty() && isTabletDevice(UserAppHelper.curApp())) {
                //平板开启上报
                log("判断类型是平板，启用平板的配置数据");
                eventList = onlineTimeStatis.getPad();
            } else {
                log("判断类型是手机，启用手机的配置数据");
                eventList = onlineTimeStatis.getPhone();
            }
        }

        log("配置的的数据条数：" + eventList.size());
        // The count is stored as a string and defaults to "0" on first run.
        String count = SharedPreferencesUtil.getInstance().getString(context, "liveTimeUpedCount", "0");
        log("已上传的数据条数：" + count);
        int upedCount = Integer.valueOf(count);

        DBTOnlineTimeAgent.instance().addTimeCallbck(new OnlineTimeHander(eventList, upedCount));
    }

    /**
     * 读取在线时长配置信息
     *
     * @return
     */
    private OnLineTimeStatis getOnLineTimeStatis() {
        OnLineTimeStatis config = null;
        String ret = "";
        try {
            InputStream is = UserAppHelper.curApp().getAssets().open("AppUserTimeConfig.json");
            InputStreamReader inputStreamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line;
            // Lines are joined without separators, which is enough for Gson to parse JSON.
            while ((line = reader.readLine()) != null) {
                ret += line;
            }
            log("解析配置数据成功：" + ret);

            // Only IOException is caught; on that path config stays null.
            config = new Gson().fromJson(ret, OnLineTimeStatis.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return config;
    }

    private boolean isTabletDevice(Context context) {
        // Masks the size bits out of screenLayout, so both LARGE and XLARGE count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 在线时长回调
     */
    private class OnlineTimeHander implements DBTOnlineTimeCallback {

        private ArrayList<OnLineTimeStatis.EventItem> needUpEventList;
        /**
         * Milestones reported so far, shared with the preference; it starts from the stored value,
         * not from zero.
         */
        private int upedCount;

        private OnlineTimeHander(ArrayList<OnLineTimeStatis.EventItem> needUpEventList, int upedCount) {
            this.upedCount = upedCount;
            this.needUpEventList = needUpEventList;
        }

        @Override
        public void onLiveTimeSave(Long liveTimes, int DTIME) {
            //上报在线时长
            StatisticHelper.onEventOnLineTime(liveTimes, DTIME);
            // Once every configured milestone is counted, later saves skip the milestone scan.
            if (needUpEventList.size() == upedCount) {
                log("数据已上报完成");
                return;
            }

            for (OnLineTimeStatis.EventItem eventItem : needUpEventList) {
                // minTime is multiplied by 60 before it is compared with liveTimes. A milestone
                // matches when it lies in (liveTimes - DTIME, liveTimes]: minTime 5 gives 300, so
                // a save at 310 with DTIME 30 checks (280, 310] and matches, while the next save
                // at 340 checks (310, 340] and does not, so each milestone is caught by one save.
                double targetTime = eventItem.getMinTime() * 60.0;
                if ((targetTime <= liveTimes) && (targetTime > liveTimes - DTIME)) {
                    log("捕获配置数据与当前在线时长一致开始统计");
                    for (String event : eventItem.getEvents()) {
                        // Each event string is parsed as an int level, and a non-numeric string
                        // becomes 0.
                        StatisticHelper.onEventOnLineTimeNum(TypeUtil.ObjectToIntDef(event, 0));
                    }
                    // The count rises once per milestone, however many events that milestone
                    // lists.
                    upedCount += 1;

                    SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), "liveTimeUpedCount", String.valueOf(upedCount));
                    log("总上报的数量：" + upedCount);
                    log("剩余报的数量：" + (needUpEventList.size() - upedCount));
                    // Stops after the first match, so at most one milestone is reported per save.
                    break;
                }
            }
        }
    }

    protected static void log(String msg) {
        Log.i(TAG, msg);
    }
}
