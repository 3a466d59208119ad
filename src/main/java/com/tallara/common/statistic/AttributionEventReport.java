/*
 * Counts app events against an online attribution config and, once a configured key event's
 * conditions are all met, passes that key event's name to AppsflyerHelper and FirebaseHelper.
 * initAttributionReport parses the config on a pool thread, opens a SharedPreferences file named
 * after the config's date, and flattens the config into a map from ordinary event name to the key
 * events still waiting on it. onEvent then adds launch-day and app-version properties, and matches
 * the event under a lock on the singleton. Each condition needs a count of matching events, and
 * the key event's user properties must match before it is reported. Counters, met flags and a
 * per-key-event state of 0, 1 or 2 live in that preferences file, so progress survives restarts
 * until a config with a new date erases it.
 */
package com.tallara.common.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.ThreadUtils;
import com.weltaria.common.utils.TypeUtil;
import com.tallara.common.statistic.AttributionEventReport.AttributionConfigBean.DataBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.weltaria.common.utils.DBTLogger.LogD;

/**
 * Process-wide singleton whose fields are filled by the background parse and then read and changed
 * by event matching.
 */
public class AttributionEventReport {

    /**
     * The config's "ver" must equal this value; on a mismatch the stored progress is erased and
     * attribution stays off.
     */
    public static final int VERSION = 1;

    private static final String TAG = "DBT-AttributionEventReport";
    /**
     * The preferences file name is this prefix followed by the config's dt, so each config date
     * keeps its progress in a separate file.
     */
    private static final String SP_FILE_NAME = "DBT_ATTRIBUTION_PREFS";
    /**
     * Prefix for the persisted trigger counter of each event condition, followed by that
     * condition's storage key.
     */
    private static final String SP_EVENT_NAME = "DBT_ATTRIBUTION_EVENT";

    /**
     * Created eagerly; tryPostKeyEvent also uses it as the lock object.
     */
    private static final AttributionEventReport ourInstance = new AttributionEventReport();
    /**
     * Null until the background parse decides; true only after a config with a matching ver has
     * been flattened, false on a ver mismatch, a missing config or an exception.
     * initAttributionReport schedules work only while it is null.
     */
    private Boolean canExecuteAttribution;
    /**
     * Preferences for the current config date; every counter and flag helper below returns 0 or
     * false, or writes nothing, while this is null.
     */
    private SharedPreferences mSp;
    /**
     * Parsed config; the size of its data list is the number of key events that must all be
     * reported before the all-met flag is set.
     */
    private AttributionConfigBean mBean;
    /**
     * Event name to the DataBeans that still have unmet conditions on that event; entries shrink
     * as conditions are met, and it stays null when every key event was already reported.
     */
    private HashMap<String, List<DataBean>> flatAttributionMap;

    public static AttributionEventReport getInstance() {
        return ourInstance;
    }

    private AttributionEventReport() {
    }

    /**
     * Events arriving before the pool task finishes are dropped, because isAttributionInEffect
     * returns false while canExecuteAttribution is null.
     */
    public void initAttributionReport() {
        if (canExecuteAttribution == null) {
            ThreadUtils.getInstance(UserAppHelper.getAppType().name).getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogD(TAG, "即将开始解析数据...");
                        // If the JSON fails to parse, matchDataStructure returns early and leaves
                        // the flag null, so a later call here schedules another attempt.
                        matchDataStructure();
                    } catch (Exception e) {
                        LogD(TAG, "Parse data structure fail.");
                        // Setting false here makes later initAttributionReport calls do nothing.
                        canExecuteAttribution = false;
                    }
                }
            });
        }
    }

    /**
     * 上报统计事件
     */
    private void postKeyEvent(String key, HashMap<String, Object> dataMap) {
        // Only the key name reaches the two helpers; the single caller passes null for dataMap.
        LogD(TAG, "即将上报关键事件：" + key);
        AppsflyerHelper.onEvent(key);
        FirebaseHelper.onEvent(key);
    }

    /**
     * 该方法由上层透传事件，以让AttributionEventReport判断该事件是否需要统计，如果需要，则透传给 postKeyEvent
     */
    public void onEvent(String eventName, HashMap<String, Object> keyValueMap) {
        // keyValueMap must not be null once attribution is active, because
        // judgeAttributionInEffect copies it with putAll outside any try block.
        judgeAttributionInEffect(eventName, keyValueMap);
    }

    /**
     * Copies the caller's map so the caller's map is not changed; _day and _app_ver are then
     * written over any caller entries with those names, and config args can test them like any
     * other property.
     */
    private void judgeAttributionInEffect(String eventName, HashMap<String, Object> keyValueMap) {
        if (isAttributionInEffect()) {
            HashMap<String, Object> newHashMap = new HashMap<>();
            newHashMap.putAll(keyValueMap);
            newHashMap.put("_day", BaseActivityHelper.getLauncherDays(UserAppHelper.curApp()));
            newHashMap.put("_app_ver", UserAppHelper.getVersionName(UserAppHelper.curApp()));
            tryPostKeyEvent(eventName, newHashMap);
        }
    }

    private void tryPostKeyEvent(String eventName, HashMap<String, Object> keyValueMap) {
        // These checks run without the lock, so events nobody waits on never contend for it.
        if (flatAttributionMap == null) {
            return;
        }
        if (!flatAttributionMap.containsKey(eventName)) { //不存在事件
            return;
        }
        // The pretty print only runs when logging is on; if the map's toString form is not valid
        // JSON, the failure is just printed.
        if (DBTLogger.isShowLog()) {
            try {
                LogD(TAG, "当前即将匹配的事件为: " + eventName + " 属性为\n"
                        + new JSONObject(keyValueMap.toString()).toString(4));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //考虑多线程问题，加锁。
        try {
            // Counters are read, incremented and written back to preferences, and the shared lists
            // are changed, so concurrent events for the same condition must not interleave here.
            synchronized (ourInstance) {
                safeMatchEvent(eventName, keyValueMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogD(TAG, "安全事件匹配失败");
        }
    }

    /**
     * For each key event waiting on eventName, walks that key event's conditions for this event.
     * Each unmet condition whose args match gets its persisted counter raised; at the threshold it
     * is flagged met and dropped, and the key event's met-condition count goes up. When that count
     * covers all its conditions, the user properties are checked. Afterwards, key events with
     * nothing left for this event are pruned, and the map entry is removed once no key event waits
     * on it.
     */
    private void safeMatchEvent(String eventName, HashMap<String, Object> keyValueMap) {
        List<DataBean> allEvents = flatAttributionMap.get(eventName);
        if (allEvents == null) { //当前事件为null，或不存在
            LogD(TAG, "当前事件归因值不存在或者已经满足所有需要归因的关键事件条件");
            flatAttributionMap.remove(eventName);
            return;
        }
        List<DataBean> beanNeedRemoves = null;
        for (DataBean dataBean : allEvents) {
            // A DataBean listed under this event only through another event name has nothing to
            // check here.
            if (dataBean.getDataMap().get(eventName) == null) { //dataMap 以事件名称为key，承载对应的 List<EventBean> 列表
                continue;
            }
            String keyEvent = dataBean.getKey_event();
            List<AttributionConfigBean.DataBean.ConditionsBean.EventsBean> eb = dataBean.getDataMap().get(eventName);
            if (eb == null) { //首先确保当前拥有事件
                continue;
            }
            //考虑多线程问题，对 eb 进行只读拷贝
            ArrayList<AttributionConfigBean.DataBean.ConditionsBean.EventsBean> tmpList = new ArrayList<>(eb);
            List<AttributionConfigBean.DataBean.ConditionsBean.EventsBean> eventBeanNeedRemovedFromSubPart = null;
            for (AttributionConfigBean.DataBean.ConditionsBean.EventsBean eventConditions : tmpList) {
                AttributionConfigBean.DataBean.ConditionsBean.EventsBean.EventConditionBean eventConditionBean = eventConditions.getEvent_condition();
                String conditionType = eventConditionBean.getType(); // 当前触发事件的配置规则，如 count
                // The storage key was set by flatData as key_event + event_name + index and names
                // every counter and flag of this condition.
                String eventStorageKey = eventConditions.getEventStorageKey(); //数据查找时的名称，根据 关键事件名称 + 事件名称 + 下标组合
                if (getMeetFlag(eventStorageKey)) {//该条件已经满足，直接跳过
                    continue;
                } else {
                    boolean hasParseCount = false;
                    Integer count = null;
                    // A non-integer value such as "abc" throws here; hasParseCount then becomes
                    // true and the condition is treated as malformed below.
                    try {
                        count = Integer.parseInt(eventConditionBean.getValue());
                    } catch (NumberFormatException e) {
                        hasParseCount = true;
                        e.printStackTrace();
                    }
                    // Only type "count" with an integer value is usable; anything else is flagged
                    // met so later calls skip it at the check above, but it is not added to the
                    // met-condition count.
                    if (TextUtils.isEmpty(conditionType) || !"count".equals(conditionType)
                            || hasParseCount) {
                        LogD(TAG, "当前触发事件配置的数据结构不满足要求，conditionType = " + conditionType + "；count = " + eventConditionBean.getValue());
                        // 格式不对的数据设置为true
                        setMeetFlag(eventStorageKey);
                        continue;
                    } else {

                        List<AttributionConfigBean.DataBean.ConditionsBean.EventsBean.ArgsBean> args = eventConditions.getArgs();
                        // When there are fewer map entries than args, the condition is skipped
                        // without matching; for example, three args against a map holding only
                        // _day and _app_ver (two entries) is skipped.
                        if (args == null || args.size() > keyValueMap.size()) { //不满足事件携带的属性条件，直接跳出该事件的统计
                            continue;
                        }
                        boolean eventPropertiesMatch = matchEventProperties(args, keyValueMap);
                        if (!eventPropertiesMatch) {
                            LogD(TAG, "属性匹配失败，Key Event = " + keyEvent);
                            continue;
                        } else {

                            // Rechecked after property matching, right before the counter is
                            // raised.
                            if (getMeetFlag(eventStorageKey)) {
                                LogD(TAG, "已经满足条件，直接下一个");
                                continue;
                            } else {
                                // With value "3", the third matching event makes newCount 3; since
                                // 3 >= 3 the condition is flagged met and queued for removal.
                                int newCount = increaseCount(eventStorageKey, count);
                                if (newCount >= count) {
                                    setMeetFlag(eventStorageKey);
                                    if (eventBeanNeedRemovedFromSubPart == null) {
                                        eventBeanNeedRemovedFromSubPart = new ArrayList<>();
                                    }
                                    eventBeanNeedRemovedFromSubPart.add(eventConditions); //已经满足条件的事件，后续可以清除
                                    // The total counts every condition of the key event across all
                                    // event names, so a key event with conditions on A and B needs
                                    // both met before 2 >= 2 holds.
                                    int eventConditionSize = dataBean.getConditions().getEvents().size(); //总的事件列表
                                    int eventConditionMeetCount = increaseConditionMeet(keyEvent, dataBean.getConditions().getEvents().size());
                                    if (eventConditionMeetCount >= eventConditionSize) {
                                        //所有条件都已经满足
                                        setEventConditionMeetFlag(keyEvent);
                                        //先设置上报进行中的标记，查看用户属性是否满足、以及进行上报
                                        setAttributionMeetState(keyEvent, 1);
                                        // State 1 is stored before the user check, so a key event
                                        // whose user properties fail now is checked again by
                                        // flatData on the next parse.
                                        attributionAllEventConditionMeet(keyEvent, dataBean.getUser_property());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            //遍历拷贝列表结束之后，再一次性从原列表中移除已经满足条件的事件
            if (eventBeanNeedRemovedFromSubPart != null) {
                // Removing from eb also changes the DataBean's dataMap list, since eb is that same
                // list.
                eb.removeAll(eventBeanNeedRemovedFromSubPart);
            }

            //全部条件都已经遍历，则此时判断满足内部数据为0的情况，的确可以删除
            if (eb.size() == 0) {
                //当前事件的可以被全部移除
                if (beanNeedRemoves == null) {
                    beanNeedRemoves = new ArrayList<>();
                }
                beanNeedRemoves.add(dataBean);
            }
        }

        // Pruning happens after the loop, so allEvents is not changed while it is being iterated.
        if (beanNeedRemoves != null) {
            //beanNeedRemoves 不为null，则说明拥有可以移除的数据
            if (flatAttributionMap.containsKey(eventName)) {
                allEvents.removeAll(beanNeedRemoves);
                if (allEvents.size() == 0) {
                    LogD(TAG, "当前事件 event = " + eventName + " 相关的关键事件的触发条件已经全部满足.");
                    // Once no key event waits on this event, tryPostKeyEvent returns early for it.
                    flatAttributionMap.remove(eventName);
                }
            }
        }
    }

    /**
     * 事件归因全部满足，查看用户属性是否满足，如果满足，则进行上报
     *
     * @param keyEvent       key event 事件名
     * @param user_property 用户属性
     */
    private void attributionAllEventConditionMeet(String keyEvent, List<AttributionConfigBean.DataBean.ConditionsBean.EventsBean.ArgsBean> user_property) {
        // On failure the state stays 1, and nothing here retries it during this session; flatData
        // calls this again for state-1 key events the next time the config is parsed.
        boolean isUserPropertiesMatch = matchUserProperties(user_property);
        if (isUserPropertiesMatch) {//上报
            //设置上报完成标记
            setAttributionMeetState(keyEvent, 2);
            // The global report count is compared with the number of key events in the config;
            // with three data entries, the third report gives 3 >= 3 and sets the all-met flag,
            // after which flatData builds no map.
            int attributionIncreaseCount = setIncreaseAttribution(mBean.getData().size());
            postKeyEvent(keyEvent, null);
            if (attributionIncreaseCount >= mBean.getData().size()) {
                //说明全部已经满足
                setAllAttributionMeet();
            }
        }
    }

    /**
     * isFailed holds true while matching succeeds, so the method returns true only if every arg
     * passes. Type "number" accepts the operators "=" and ">=", type "string" accepts "e" and
     * "ne", and any other type or operator fails the match. A value that BigDecimal cannot parse
     * throws, and the catch turns it into false. For example, number ">=" "5" against an event
     * value of 7 gives compareTo 1 and passes, while an event value of "abc" fails.
     */
    private boolean matchEventProperties(List<AttributionConfigBean.DataBean.ConditionsBean.EventsBean.ArgsBean> args, Map<String, Object> keyValueMap) {
        boolean isFailed = true;
        try {
            for (AttributionConfigBean.DataBean.ConditionsBean.EventsBean.ArgsBean argsBean : args) {
                String name = argsBean.getName();
                AttributionConfigBean.DataBean.ConditionsBean.EventsBean.EventConditionBean comparator = argsBean.getComparator();
                String type = comparator.getType();
                String operate = comparator.getOperator();
                String value = String.valueOf(comparator.getValue()); //会把 value 计算为 null
                String eventValue = String.valueOf(keyValueMap.get(name));//同理，当keyValueMap不含有对应key的时候，直接输出 null
                // String.valueOf of a null yields "null", so a property absent from both the event
                // and the config is skipped rather than failed.
                if ("null".equals(eventValue) && "null".equals(value)) { //该属性根本不存在,直接进行后续属性的匹配
                    continue;
                } else if ("null".equals(eventValue)) {//用户没有对应属性 而配置中有,直接退出匹配
                    // A property the config names but the event lacks fails the whole match.
                    isFailed = false;
                    break;
                } else {
                    if ("number".equals(type)) {
                        // A config value of "null" with a present event value reaches here and
                        // throws, which also ends as false.
                        BigDecimal targetValue = new BigDecimal(value);
                        BigDecimal curValue = new BigDecimal(eventValue);
                        if ("=".equals(operate)) {
                            // compareTo ignores scale, so "1.0" against "1" matches here. The
                            // ">=" branch also uses compareTo, so "1.0" >= "1" passes.
                            if (curValue.compareTo(targetValue) == 0) {
                                //compareTo返回0，就是数字相等.
                            } else {
                                isFailed = false;
                                break;
                            }
                        } else if (">=".equals(operate)) {
                            int compareResult = curValue.compareTo(targetValue);
                            if (compareResult >= 0) {
                                //说明当前用户的这个属性，大于等于配置里面的值
                            } else {
                                isFailed = false;
                                break;
                            }
                        } else {
                            isFailed = false;
                            break;
                        }
                    } else if ("string".equals(type)) {
                        if ("e".equals(operate)) {
                            if (eventValue.equals(value)) {
                                //equals返回true，就是字符串相等.
                            } else {
                                isFailed = false;
                                break;
                            }
                        } else if ("ne".equals(operate)) {
                            if (!eventValue.equals(value)) {
                                //equals返回false，就是字符串不相等.
                            } else {
                                isFailed = false;
                                break;
                            }
                        } else {
                            isFailed = false;
                            break;
                        }
                    } else {
                        isFailed = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            isFailed = false;
        }
        return isFailed;
    }

    /**
     * Applies the same comparison rules as matchEventProperties, but reads each value from
     * NDStatisticHelper.getUserProperty. An empty list also returns true, since the loop never
     * runs.
     */
    private boolean matchUserProperties(List<AttributionConfigBean.DataBean.ConditionsBean.EventsBean.ArgsBean> user_property) {
        if (user_property == null) {
            return true; //没有用户属性 也认为 属性是满足的
        }
        boolean isFailed = true;
        try {
            for (AttributionConfigBean.DataBean.ConditionsBean.EventsBean.ArgsBean argsBean : user_property) {
                String name = argsBean.getName();
                AttributionConfigBean.DataBean.ConditionsBean.EventsBean.EventConditionBean comparator = argsBean.getComparator();
                String type = comparator.getType();
                String operate = comparator.getOperator();
                String value = String.valueOf(comparator.getValue()); //会把 value 计算为 null
                String inner_value = String.valueOf(NDStatisticHelper.getUserProperty(name));//同理，当用户属性不存在的时候，直接输出 null
                if ("null".equals(inner_value) && "null".equals(value)) { //该属性根本不存在,直接进行后续属性的匹配
                    continue;
                } else if ("null".equals(inner_value)) {//用户没有对应属性 而配置中有,直接退出匹配
                    isFailed = false;
                    break;
                } else {
                    if ("number".equals(type)) {
                        BigDecimal targetValue = new BigDecimal(value);
                        BigDecimal curValue = new BigDecimal(inner_value);
                        if ("=".equals(operate)) {
                            if (curValue.compareTo(targetValue) == 0) {
                                //compareTo返回0，就是数字相等.
                            } else {
                                isFailed = false;
                                break;
                            }
                        } else if (">=".equals(operate)) {
                            int compareResult = curValue.compareTo(targetValue);
                            if (compareResult >= 0) {
                                //说明当前用户的这个属性，大于等于配置里面的值
                            } else {
                                isFailed = false;
                                break;
                            }
                        } else {
                            isFailed = false;
                            break;
                        }
                    } else if ("string".equals(type)) {
                        if ("e".equals(operate)) {
                            if (inner_value.equals(value)) {
                                //equals返回true，就是字符串相等.
                            } else {
                                isFailed = false;
                                break;
                            }
                        } else if ("ne".equals(operate)) {
                            if (!inner_value.equals(value)) {
                                //equals返回false，就是字符串不相等.
                            } else {
                                isFailed = false;
                                break;
                            }
                        } else {
                            isFailed = false;
                            break;
                        }
                    } else {
                        isFailed = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            isFailed = false;
        }
        return isFailed;
    }

    /**
     * Null means the background parse has not decided yet, which counts as not in effect.
     */
    private boolean isAttributionInEffect() {
        if (canExecuteAttribution == null) {
            return false;
        }
        return canExecuteAttribution;
    }

    /**
     * The preferences file for the stored date is opened first so that eraseLocalConfig can clear
     * it. A ver mismatch erases it and disables attribution. A stored date that matches the config
     * keeps its progress. A missing stored date is replaced by the config's date, and a different
     * one is erased first. The file for the config's date is then opened, flattened and enabled,
     * while a missing or empty config erases the progress and the stored date.
     */
    private void matchDataStructure() {
        // An absent online value becomes an empty string, which leaves mBean unset and leads to
        // the erase branch below.
        String data = TypeUtil.ObjectToStringDef(BaseActivityHelper.getOnlineConfigParams("dbt_attribution_config"), "");
        if (!TextUtils.isEmpty(data)) {
            try {
                mBean = new Gson().fromJson(data, AttributionConfigBean.class);
            } catch (JsonSyntaxException e) {
                LogD(TAG, "解析归因配置数据失败.");
                return;
            }
        }
        LogD(TAG, "解析数据成功");
        if (DBTLogger.isShowLog() && !TextUtils.isEmpty(data)) {
            try {
                LogD(TAG, "当前数据为=\n" + new JSONObject(data).toString(4));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The date of the config whose progress is stored is kept outside the attribution
        // preferences, so it can name the file to reopen.
        String localDateVersion = SharedPreferencesUtil.getInstance().getString(UserAppHelper.curApp(), "dbt_attribution_config_dt", "");
        if (!TextUtils.isEmpty(localDateVersion)) {
            // With no stored date, mSp stays as it was, and eraseLocalConfig below ignores an
            // empty date anyway.
            mSp = UserAppHelper.curApp().getSharedPreferences(SP_FILE_NAME + localDateVersion, Context.MODE_PRIVATE);
        }
        if (mBean != null) {
            int version = mBean.getVer();
            if (version != VERSION) {
                //清除本地记录
                eraseLocalConfig(localDateVersion);
                LogD(TAG, "数据结构版本不匹配...");
                canExecuteAttribution = false;
            } else {
                if (TextUtils.isEmpty(localDateVersion)) { //本地日期为空，直接更新到本地保存
                    String dt = mBean.getDt(); //记录当前版本的日期
                    updateDateVersion(dt);
                    LogD(TAG, "本地日期版本不存在，更新本地存储的日期版本  Date Version = " + dt);
                } else if (localDateVersion.equals(mBean.getDt())) { // 前后日期一致，无需操作
                } else { //前后日期不一致，清除之前的数据，并更新日期信息
                    eraseLocalConfig(localDateVersion);
                    String dt = mBean.getDt(); //记录当前版本的日期
                    updateDateVersion(dt);
                    LogD(TAG, "本地日期版本和配置版本不一致，更新为线上的日期版本 = " + dt);
                }
                // This must come before flatData, which reads met flags and states through mSp.
                mSp = UserAppHelper.curApp().getSharedPreferences(SP_FILE_NAME + mBean.getDt(), Context.MODE_PRIVATE);
                flatData();
                // Set only after flatData returns, so no event is matched before the map has been
                // built.
                canExecuteAttribution = true;
            }
        } else {
            //清除本地记录
            eraseLocalConfig(localDateVersion);
            //设置为空
            eraseDateVersion();
            // After erasing, the next parse with a valid config treats it as a first run.
            canExecuteAttribution = false;
        }
    }

    /**
     * 对原始服务器数据按事件名称进行拍平，最终形式为 {事件名称 -> List<DataBean>}
     */
    private void flatData() {
        // Builds flatAttributionMap from the config and skips key events whose stored state is 2.
        // For state 1 it only reruns the user check, which leaves those key events out of the map.
        // Example: key event K with conditions [A, B, A] gets storage keys "KA0", "KB1" and "KA2",
        // and the map A -> [K], B -> [K], with K's dataMap A -> [c0, c2], B -> [c1].
        LogD(TAG, "即将展平数据...");
        if (getAllAttributionMeet()) {
            LogD(TAG, "当前所有归因条件已经满足，直接返回");
            return;
        }
        // A fresh map on every parse, so only conditions not yet flagged met in preferences are
        // registered.
        flatAttributionMap = new HashMap<>();
        try {
            List<DataBean> data = mBean.getData();
            for (DataBean dataBean : data) {
                int attributionFinished = getAttributionMeet(dataBean.getKey_event());
                if (attributionFinished == 2) {
                    LogD(TAG, "当前归因条件已经满足，直接返回 key event == " + dataBean.getKey_event());
                    continue;
                } else if (attributionFinished == 1) {
                    LogD(TAG, "当前归因条件已经满足，需要判断用户属性并尝试上报。 key event == " + dataBean.getKey_event());
                    attributionAllEventConditionMeet(dataBean.getKey_event(), dataBean.getUser_property());
                    continue;
                } else { //如果数据存在，但是没有上报完成的,重新遍历
                    List<AttributionConfigBean.DataBean.ConditionsBean.EventsBean> events = dataBean.getConditions().getEvents();
                    for (int i = 0; i < events.size(); i++) { //进行key-列表的拍平工作
                        AttributionConfigBean.DataBean.ConditionsBean.EventsBean eventBean = events.get(i);
                        String eventName = eventBean.getEvent_name();
                        // The index keeps keys distinct when one key event lists the same event
                        // twice.
                        String key = dataBean.getKey_event() + eventName + i; //尽可能避免存储key不一致
                        eventBean.setEventStorageKey(key);
                        if (getMeetFlag(key)) { //缓存中已经包含，直接跳过
                            LogD(TAG, "当前归因条件已经满足，直接返回 key == " + key);
                            continue;
                        } else { //缓存中没有包含，则计算
                            if (!flatAttributionMap.containsKey(eventName)) { //如果flatMap中不含有当前事件key，则添加
                                flatAttributionMap.put(eventName, new ArrayList<DataBean>());
                            }
                            List<DataBean> dataBeans = flatAttributionMap.get(eventName);  //事件归属
                            if (dataBeans == null) { //空安全，防止拿取到为null的情况
                                dataBeans = new ArrayList<>();
                                flatAttributionMap.put(eventName, dataBeans);
                            }
                            // A key event with several conditions on one event is listed once
                            // under that event name.
                            if (!dataBeans.contains(dataBean)) { //如果列表中不含，则添加归属的数据结构
                                dataBeans.add(dataBean);
                            }
                            HashMap<String, List<AttributionConfigBean.DataBean.ConditionsBean.EventsBean>> dataMap = dataBean.getDataMap(); //事件数据map，key为事件名称， value为该事件对应的条件列表
                            if (dataMap == null) {
                                dataMap = new HashMap<>();
                                dataBean.setDataMap(dataMap);
                            }
                            List<AttributionConfigBean.DataBean.ConditionsBean.EventsBean> eList = dataMap.get(eventName); //事件对应的列表
                            if (eList == null) {
                                eList = new ArrayList<>();
                                dataMap.put(eventName, eList);
                            }
                            // Conditions flagged met in preferences are never added, so
                            // safeMatchEvent only sees unfinished ones.
                            eList.add(eventBean);
                        }
                    }
                }
            }
            LogD(TAG, "展平数据成功");
        } catch (Exception e) {
            LogD(TAG, "展平数据失败");
            e.printStackTrace();
        }
    }

    private int getIncreaseCount(String key) {
        if (mSp != null) {
            // Defaults to 0 for a condition never triggered.
            return mSp.getInt(SP_EVENT_NAME + key, 0);
        }
        return 0;
    }

    /**
     * 获取本地缓存中当前事件key的已触发次数，并对应进行增加
     *
     * @param key   根据关键事件名称和事件名称加上下标，最大可能尽量唯一，作为当前事件的唯一key进行缓存
     * @param count 需要累计触发的次数
     * @return 增加之后的次数
     */
    private int increaseCount(String key, int count) {
        // count is only used in the log line; without preferences nothing is stored and 0 is
        // returned.
        if (mSp != null) {
            int increaseCount = getIncreaseCount(key);
            increaseCount += 1;
            String sp_key = SP_EVENT_NAME + key;
            mSp.edit().putInt(sp_key, increaseCount).apply();
            LogD(TAG, "当前归因事件有触发事件计数，" + key + "= (" + increaseCount + "/" + count + ")");
            return increaseCount;
        }
        return 0;
    }

    private boolean getMeetFlag(String key) {
        if (mSp != null) {
            // Flag key per condition storage key; stays true once set until the file is cleared.
            return mSp.getBoolean("DBT_ATTRIBUTION_EVENT_MEET_" + key, false);
        }
        return false;
    }

    private void setMeetFlag(String key) {
        if (mSp != null) {
            LogD(TAG, "当前归因条件触发事件已经满足， key == " + key);
            mSp.edit().putBoolean("DBT_ATTRIBUTION_EVENT_MEET_" + key, true).apply();
        }
    }

    /**
     * Persisted number of met conditions for one key event; size is only used in the log line.
     */
    private int increaseConditionMeet(String key, int size) {
        if (mSp != null) {
            String key_event_count_key = "DBT_ATTRIBUTION_EVENT_COUNT_" + key;
            int count = mSp.getInt(key_event_count_key, 0);
            int increaseCount = count + 1;
            mSp.edit().putInt(key_event_count_key, increaseCount).apply();
            LogD(TAG, "当前归因事件满足，增加计数 ，" + key + "= (" + increaseCount + "/" + size + ")");
            return increaseCount;
        }
        return 0;
    }

    private void setEventConditionMeetFlag(String key) {
        if (mSp != null) {
            LogD(TAG, "当前归因条件已经满足， key_event == " + key);
            // Written when every condition of the key event is met.
            mSp.edit().putBoolean("DBT_ATTRIBUTION_EVENT_CONDITION_MEET_" + key, true).apply();
        }
    }

    private int getIncreaseAttribution() {
        if (mSp != null) {
            // Persisted number of key events reported for the current config date.
            return mSp.getInt("DBT_ATTRIBUTION_EVENTATTRIBUTION_COUNT", 0);
        }
        return 0;
    }

    private int setIncreaseAttribution(int size) {
        if (mSp != null) {
            // Read, increment and write happen here under the caller's lock on the singleton.
            int cur = getIncreaseAttribution() + 1;
            mSp.edit().putInt("DBT_ATTRIBUTION_EVENTATTRIBUTION_COUNT", cur).apply();
            LogD(TAG, "当前归因事件满足计数 ，= (" + cur + "/" + size + ")");
            return cur;
        }
        return 0;
    }

    /**
     * 0 means not all conditions are met yet, 1 means conditions are met but the user check is
     * pending, and 2 means reported.
     */
    private int getAttributionMeet(String key) {
        if (mSp != null) {
            return mSp.getInt("DBT_ATTRIBUTION_EVENT_ATTRIBUTION_MEET" + key, 0);
        }
        return 0;
    }

    private boolean getAllAttributionMeet() {
        if (mSp != null) {
            // Once true, flatData returns before building the map, so no further events are
            // matched for this config date.
            return mSp.getBoolean("DBT_ATTRIBUTION_EVENT_ALL_ATTRIBUTION_MEET", false);
        }
        return false;
    }

    /**
     * Overwrites the previous state; the code moves each key event from 0 to 1 and then 2.
     */
    private void setAttributionMeetState(String key, int state) {
        if (mSp != null) {
            mSp.edit().putInt("DBT_ATTRIBUTION_EVENT_ATTRIBUTION_MEET" + key, state).apply();
        }
    }

    private void setAllAttributionMeet() {
        if (mSp != null) {
            // Checked at the start of flatData on later parses.
            mSp.edit().putBoolean("DBT_ATTRIBUTION_EVENT_ALL_ATTRIBUTION_MEET", true).apply();
            LogD(TAG, "当前所有归因事件均已经满足，后续不再上报");
        }
    }

    private void eraseLocalConfig(String localDateVersion1) {
        LogD(TAG, "清除本地日期版本数据 ...");
        // Clears every key in the currently opened file, but only when a stored date exists; the
        // file itself is kept.
        if (!TextUtils.isEmpty(localDateVersion1) && mSp != null) { //设置＂＂已经表明删除
            //清除掉当前的 Attribution相关数据
            SharedPreferences.Editor edit = mSp.edit();
            edit.clear();
            edit.apply();
            LogD(TAG, "清除本地日期版本数据成功.");
        }
    }

    /**
     * An empty stored date makes the next parse treat the config as a first run.
     */
    private void eraseDateVersion() {
        updateDateVersion("");
    }

    private void updateDateVersion(String dt) {
        // A null date leaves the previously stored one in place.
        if (dt != null) {
            SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), "dbt_attribution_config_dt", dt);
        }
    }

    /**
     * 归因配置对象
     */
    static class AttributionConfigBean {

        /**
         * 事件归因数据配置
         */
        private List<DataBean> data;

        /**
         * 版本　１
         */
        private int ver;

        /**
         * 版本日期，过期会重新加载
         */
        private String dt;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public int getVer() {
            return ver;
        }

        public void setVer(int ver) {
            this.ver = ver;
        }

        public String getDt() {
            return dt;
        }

        public void setDt(String dt) {
            this.dt = dt;
        }

        /**
         * One key event: the conditions that must all be met, the user properties checked
         * afterwards, and dataMap, which flatData fills to group conditions by event name.
         */
        public static class DataBean {

            private String key_event;
            private ConditionsBean conditions;
            /**
             * Filled by flatData; safeMatchEvent removes met conditions from its lists.
             */
            private HashMap<String, List<AttributionConfigBean.DataBean.ConditionsBean.EventsBean>> dataMap;
            /**
             * Uses the same name-and-comparator form as event args, but is matched against user
             * properties.
             */
            private List<ConditionsBean.EventsBean.ArgsBean> user_property;

            public HashMap<String, List<ConditionsBean.EventsBean>> getDataMap() {
                return dataMap;
            }

            public void setDataMap(HashMap<String, List<ConditionsBean.EventsBean>> dataMap) {
                this.dataMap = dataMap;
            }

            public String getKey_event() {
                return key_event;
            }

            public void setKey_event(String key_event) {
                this.key_event = key_event;
            }

            public List<ConditionsBean.EventsBean.ArgsBean> getUser_property() {
                return user_property;
            }

            public void setUser_property(List<ConditionsBean.EventsBean.ArgsBean> user_property) {
                this.user_property = user_property;
            }

            public ConditionsBean getConditions() {
                return conditions;
            }

            public void setConditions(ConditionsBean conditions) {
                this.conditions = conditions;
            }

            /**
             * Holds every event condition of one key event; its size is the target for the
             * met-condition count.
             */
            public static class ConditionsBean {

                private List<EventsBean> events;

                public List<EventsBean> getEvents() {
                    return events;
                }

                public void setEvents(List<EventsBean> events) {
                    this.events = events;
                }

                /**
                 * One condition: an event name, the args the event must match, and a count rule.
                 */
                public static class EventsBean {

                    private String event_name;
                    private List<ArgsBean> args;
                    private EventConditionBean event_condition;
                    /**
                     * Set by flatData before any matching; safeMatchEvent uses it to name the
                     * condition's counter and flag.
                     */
                    private String eventStorageKey;

                    public String getEventStorageKey() {
                        return eventStorageKey;
                    }

                    public void setEventStorageKey(String eventStorageKey) {
                        this.eventStorageKey = eventStorageKey;
                    }

                    public String getEvent_name() {
                        return event_name;
                    }

                    public void setEvent_name(String event_name) {
                        this.event_name = event_name;
                    }

                    public List<ArgsBean> getArgs() {
                        return args;
                    }

                    public void setArgs(List<ArgsBean> args) {
                        this.args = args;
                    }

                    public EventConditionBean getEvent_condition() {
                        return event_condition;
                    }

                    public void setEvent_condition(EventConditionBean event_condition) {
                        this.event_condition = event_condition;
                    }

                    /**
                     * Property name plus the comparator its value is tested with.
                     */
                    public static class ArgsBean {

                        private String name;
                        private EventConditionBean comparator;

                        public String getName() {
                            return name;
                        }

                        public void setName(String name) {
                            this.name = name;
                        }

                        public EventConditionBean getComparator() {
                            return comparator;
                        }

                        public void setComparator(EventConditionBean comparator) {
                            this.comparator = comparator;
                        }
                    }

                    /**
                     * Serves both as the count rule, with type "count" and an integer value, and
                     * as an arg comparator, with type "number" or "string" and an operator.
                     */
                    public static class EventConditionBean {

                        /**
                         * type : count
                         * operator : =
                         * value : 1
                         */

                        private String value;
                        /**
                         * "count" for event conditions; "number" or "string" for comparators, and
                         * any other type fails the match.
                         */
                        private String type;
                        /**
                         * Comparators accept "=" and ">=" for numbers and "e" and "ne" for
                         * strings; the count rule does not read it.
                         */
                        private String operator;

                        public String getValue() {
                            return value;
                        }

                        public void setValue(String value) {
                            this.value = value;
                        }

                        public String getType() {
                            return type;
                        }

                        public void setType(String type) {
                            this.type = type;
                        }

                        public String getOperator() {
                            return operator;
                        }

                        public void setOperator(String operator) {
                            this.operator = operator;
                        }
                    }
                }
            }
        }
    }
}
