/*
 * Singleton placed in front of event reporting. onNewEventFilter decides whether an event passes,
 * adds a running "total_count" to game, mode and level events, tracks the current game name, mode
 * name and level, and remembers the last event that is on none of four exclusion lists. Counters
 * live in the "GAME_PARAM" SharedPreferences file: start-type events raise them, while gaming-type
 * events only read them. Sampling uses one per-install ratio from CommonUtil.getRandom(1, 100),
 * stored under "app_user_ratio" and compared with online config percentages to gate ad reporting,
 * the BuglyLoadAllInfoRatio switch and UI/element events. getGameProperties exposes the tracked
 * game state, filling gaps with "undefine".
 */
package com.tallara.common.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class StatisticFilter {
    private static final String TAG = "DBT-StatisticFilter";
    private static StatisticFilter instance;
    /**
     * Monitor used by getInstance for double-checked creation.
     */
    private static Object lock = new Object();
    private String lastEventId;// 过滤后最近的事件id
    private HashMap<String, Object> mapProperties; // 过滤后最近的事件property
    /**
     * 0 means not loaded yet; getUserRatio replaces it with the stored or newly drawn value.
     */
    private int mRatio = 0; // 用户留下的比例，随机值
    private String mGameName; // 游戏名称，统计参数
    private String mModeName; // 游戏模式，统计参数
    private int mModeLevel; //  游戏关卡，统计参数

    // 以下事件不记录为最近事件
    private final List<String> filterList = Arrays.asList(
            "gaming","mode_gaming","level_gaming","app_run","ui_open","ui_close","element_use",
            "game_background"

    );

    /**
     * filterAndStoreLatestEvent is the only method here that reads the four lists. An event in any
     * of them is never recorded as latest, and a name in two lists, such as "ads_revenue", has no
     * extra effect.
     */
    private final List<String> filterList2 = Arrays.asList(
            "pay_show","pay_click","pay_success","pay_fail",
            "resume_request","resume_success",
            "subscriptions_cancel", "subscriptions_over", "subscriptions_renew" // 购买统计
    );

    private final List<String> filterList3 = Arrays.asList(
            "dbt_ad_request","ads_revenue","dbt_ad_success","dbt_ad_showTimeOut","ad_success_duration","dbt_ad_ApiAutoJumpTrack",// 广告
            "inters_show_level","inters_click_level","video_click_level",
            "Insertads_all","Insertads_select","Insertads_show","Insertads_nonet","Insertads_nonet_permission",
            "stay_ad", "stay_ads_show", "stay_ads_click","stay_ads_destory",
            "stay_receiver", "stay_service","staty_activity", "stay_permission"
    );

    private final List<String> filterList4 = Arrays.asList(
            "app_open", "start_act", "game_act", "app_home", "app_run_level",
            "app_close","app_foreground","app_background",
            "start_act_exception","dbt_performance","app_permisssion_agree",
            "get_config",
            "ads_revenue", "ads_user_value"
    );

    /**
     * The first caller creates the instance under the lock; later calls return it without locking.
     */
    public static StatisticFilter getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new StatisticFilter();
                }
            }
        }
        return instance;
    }

    /**
     * 记录未被过滤的最近事件
     * @param event
     * @param properties
     */
    private void filterAndStoreLatestEvent(String event, HashMap<String, Object> properties){

        // An event is remembered only when it is in none of the four lists. The properties map is
        // kept by reference, so later changes by the caller show through getLatestProperties.
        if(!filterList.contains(event) && !filterList2.contains(event) && !filterList3.contains(event) && !filterList4.contains(event)){
            this.lastEventId = event;
            this.mapProperties = properties;
        }
    }

    public String getLatestEvent() {
        return lastEventId;
    }

    public HashMap<String, Object> getLatestProperties(){
        return mapProperties;
    }

    /**
     * 统一统计入口过滤处理
     * @param event
     * @param properties
     * @param totalCount
     * @return
     */
    public boolean onNewEventFilter(String event, HashMap<String, Object> properties,  int... totalCount) {

        // UI and element events return the sampling result directly and skip counting and
        // latest-event recording.
        if(event.equals("ui_open") || event.equals("ui_close") || event.equals("element_use")) {
            return UIAndElementFilter();
        }

        if(event.equals("start") || event.equals("gaming")) {
            // String.valueOf turns a missing game_name into the literal "null", which then serves
            // as the counter key.
            String key = String.valueOf(properties.get("game_name"));
            boolean isStart = event.equals("start");
            // "start" increments and "gaming" only reads: the third "start" of game "puzzle" gives
            // total_count 3, and a following "gaming" also gets 3.
            int count = getGameCount(key, isStart);
            // Writes into the caller's map, so for these events properties must be non-null and
            // mutable.
            properties.put("total_count",count);
            if(isStart) {// 与之前的 mGameName不相等时清空模式和关卡
                // Switching to another game clears mode and level, so getGameProperties does not
                // mix state from the old game.
                if(mGameName!=null&&key!=null&&!mGameName.equals(key)){
                    mModeName = "";
                    mModeLevel = 0;
                }
                mGameName = key;
            }
        }

        if(event.equals("mode_start") || event.equals("mode_gaming")) {
            String gname = String.valueOf(properties.get("game_name"));
            String mname = String.valueOf(properties.get("mode_name"));
            // Game "puzzle" with mode "hard" gives "puzzle_hard"; an empty game name gives "hard".
            String key =  (TextUtils.isEmpty(gname)?"":(gname + "_")) + mname;
            boolean isModeStart = event.equals("mode_start");
            int count = getGameCount(key, isModeStart);
            properties.put("total_count",count);
            if(isModeStart) {// 与之前的 mModeName不相等时清空关卡
                if(mModeName!=null&&mname!=null&&!mModeName.equals(mname)){
                    mModeLevel = 0;
                }
                mGameName = gname;
                mModeName = mname;
            }
        }

        if(event.equals("game_start") ||event.equals("level_gaming")|| event.equals("game_continue")) {
            String gname = String.valueOf(properties.get("game_name"));
            String mname = String.valueOf(properties.get("mode_name"));
            // A missing or non-numeric mode_level counts as level 0.
            int level = TypeUtil.ObjectToIntDef(properties.get("mode_level"),0);
            // For example "puzzle", "hard" and 7 give "puzzle_hard_7"; an empty game or mode name
            // drops that part together with its underscore.
            String key =  (TextUtils.isEmpty(gname)?"":(gname+"_") )
                    + (TextUtils.isEmpty(mname)?"":(mname+"_"))
                    + level;
            boolean isGameStart = event.equals("game_start");
            int count = getGameCount(key, isGameStart);
            properties.put("total_count",count);

            // game_continue updates the tracked state without raising the counter; level_gaming
            // does neither.
            if(isGameStart|| event.equals("game_continue")) {
                mGameName = gname;
                mModeName = mname;
                mModeLevel = level;
            }
        }

        filterAndStoreLatestEvent(event,properties);
        // Every event that gets this far passes; only UI and element events can be dropped.
        return true;
    }

    public int getUserRatio(){
        // The value is cached after the first load; a stored 0 is treated as unset.
        if(mRatio == 0) {
            mRatio = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.curApp(),"app_user_ratio",0);
            if (mRatio == 0) {
                // 随机生成,存储本地
                mRatio = CommonUtil.getRandom(1, 100);
                // Persisted at once, so the same install keeps the same sampling bucket across
                // restarts.
                SharedPreferencesUtil.getInstance().setInt(UserAppHelper.curApp(), "app_user_ratio", mRatio);
            }
        }

        return mRatio;
    }

    /**
     * 过滤广告上报闭关
     * @return
     */
    public boolean AdReportFilter() {
        int ratio = getUserRatio();

        String ac = BaseActivityHelper.getOnlineConfigParams("AdReportRatio");
        // A missing or non-numeric AdReportRatio becomes 0, which turns ad reporting off. With
        // ratio 37, a config of 50 passes and 30 does not.
        int iratio = TypeUtil.ObjectToIntDef(ac,0);
        log("AdReportRatio,mRatio:"+ratio+",AdReportRatio:"+iratio);
        if(iratio==0) return false;
        return ratio <= iratio;
    }

    /**
     * 统计bugly全量上报闭关
     * @return
     */
    public boolean buglyLoadAllInfoFilter() {
        int ratio = getUserRatio();
        String ac = BaseActivityHelper.getOnlineConfigParams("BuglyLoadAllInfoRatio");
        // The default here is 100, so when the config is absent this gate passes for any ratio up
        // to 100.
        int iratio = TypeUtil.ObjectToIntDef(ac,100);
        log("buglyLoadAllInfoFilter,mRatio:"+ratio+",BuglyLoadAllInfoRatio:"+iratio);
        if(iratio==0) return false;
        return ratio <= iratio;
    }

    /**
     * UI界面和按钮点击的统计闭关处理
     * @return
     */
    public boolean UIAndElementFilter() {
        int ratio = getUserRatio();
        String ac = BaseActivityHelper.getOnlineConfigParams("UIAndElementRatio");
        // The default is 0, so UI and element events are dropped unless UIAndElementRatio is
        // configured.
        int iratio = TypeUtil.ObjectToIntDef(ac,0);
        log("UIAndElementFilter,mRatio:"+ratio+",UIAndElementRatio:"+iratio);
        if(iratio==0) return false;
        return ratio <= iratio;
    }

    private int getGameCount(String key, boolean isUpdate) {
        // Counters are kept per key in "GAME_PARAM"; apply() writes the increment asynchronously.
        SharedPreferences prefs = UserAppHelper.curApp().getSharedPreferences("GAME_PARAM", Context.MODE_PRIVATE);
        int count = prefs.getInt(key,0);
        if(isUpdate) {
            count++;
            prefs.edit().putInt(key,count).apply();
        }
        log(key+" count:"+count);
        return count;
    }

    public String getGameName() {
        return mGameName;
    }

    public void setGameName(String name) {
        mGameName = name;
    }

    public String getModeName() {
        return mModeName;
    }

    public void setModeName(String mode_name) {
        mModeName = mode_name;
    }

    public int getModeLevel() {
        return mModeLevel;
    }

    public void setModeLevel(int level) {
        mModeLevel = level;
    }

    private void log(String msg) {
        DBTLogger.LogD(TAG, msg);
    }

    public HashMap<String, Object> getGameProperties() {
        // A fresh map on each call. An empty or null game or mode name becomes "undefine", and the
        // level is always present, 0 when unset.
        HashMap<String, Object> properties = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(mGameName)) {
            properties.put("game_name", mGameName);
        } else {
            properties.put("game_name", "undefine");
        }

        if (!TextUtils.isEmpty(mModeName)) {
            properties.put("mode_name", mModeName);
        } else {
            properties.put("mode_name", "undefine");
        }
        properties.put("mode_level", mModeLevel);
        return properties;
    }
}
