/*
 * Routes analytics from one static entry point to several reporting backends, such as the DBT
 * agents, Umeng, Firebase, Appsflyer and Toutiao. initSDK sets up every backend at application
 * start, and initSDKInGameAct adds the game activity's Umeng setup. The lifecycle hooks forward
 * resume, pause, background and foreground changes. The onNewEvent overloads all narrow into the
 * four-argument version, which runs the event through StatisticFilter and then sends it only to
 * the platforms picked by the int codes below. onAppEnterBackground stores a timestamp under
 * "app_background", and onAppEnterForeground reads it back to report how long the app was in the
 * background.
 */
package com.tallara.common.statistic;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleySingleton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.DBTEnterGameManager;
import com.weltaria.common.managers.FirebaseManager;
import com.weltaria.common.statistic.DBTStatisticsAgent;
import com.weltaria.common.statistic2.DBTStatistics2;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.EventTimeTracker;
import com.weltaria.common.utils.TypeUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticHelper {

    /**
     * Platform codes passed as varargs to onNewEvent and tested by containsPlatform. ALL (0) means
     * every platform only when it is the single code given, so (ALL, DBT) acts as DBT alone.
     */
    public static final int ALL = 0;
    public static final int DBT = 1;
    public static final int UMENG = 2;
    public static final int APPSFLYER = 3;
    public static final int FIREBASE = 4;
    public static final int TOUTIAO = 5;
    public static final int HUAWEI = 6;

    private static final String TAG = "DBT-StatisticHelper";

    /*
     * 功能：初始化App统计SDK
     * 参数：
     * 返回值：
     * 异常：
     */
    public static void initSDK(Context context, ExecutorService dbtConfigThread) {
        // Both DBT agents get the same Volley request queue and the caller's executor. Umeng also
        // gets that executor, while Appsflyer, Toutiao, NDStatisticHelper and WifiAnalyticsHelper
        // get UserAppHelper.curApp() instead of the passed context.
        logD("统计SDK初始化(Application)");

        //初始化内部统计服务
        DBTStatisticsAgent.init(context, VolleySingleton.getInstance(context).getRequestQueue(), dbtConfigThread);

        //初始化新增内部统计服务
        DBTStatistics2.init(context, VolleySingleton.getInstance(context).getRequestQueue(), dbtConfigThread);

        //Umeng
        UmengHelper.initSDK(context, dbtConfigThread);

        // The showLog switch runs before HWAnalyticHelper.initSDK, and only when
        // UserAppHelper.isShowLog() is true.
        boolean isLogShow = UserAppHelper.isShowLog();
        if (isLogShow) {
            HWAnalyticHelper.showLog();
        }
        HWAnalyticHelper.initSDK();

        DBTClient.getManager(FirebaseManager.class).init(context);

        // delayReportStatistic (default false) is read once here, and the same value goes to both
        // Appsflyer and Toutiao.
        boolean isDelayReportingSetting = ConstantReader.getAdsContantValueBool("delayReportStatistic", false);

        //Appsflyer
        AppsflyerHelper.initSDK(UserAppHelper.curApp(), isDelayReportingSetting);

        //字节跳动统计
        ToutiaoAnalyticsHelper.initSDK(UserAppHelper.curApp(), isDelayReportingSetting);

        //NDStatisticHelper
        NDStatisticHelper.initSDK(UserAppHelper.curApp());

        //WifiAnalyticsHelper
        WifiAnalyticsHelper.init(UserAppHelper.curApp());

        //统计游戏运行时间
        OnLineTimeHelper mOnLineTimeHelper = new OnLineTimeHelper();
        // The helper is kept only in this local variable; registOnlineTimeCallback is the only use
        // made of it here.
        mOnLineTimeHelper.registOnlineTimeCallback(context);

        //Attribution Report
        AttributionEventReport.getInstance().initAttributionReport();
    }

    /*
     * 功能：需要在游戏Activity中，初始化统计SDK
     * 参数：gameAct：游戏Activity的实例对象
     * 返回值：
     * 异常：
     */
    public static void initSDKInGameAct(Activity gameAct) {
        // Umeng is the only backend that gets activity-level setup.
        logD("统计SDK初始化(GameAct)");
        //Umeng
        UmengHelper.initSDKInGameAct(gameAct);
    }


    /*
     * 打印Debug模式
     * 功能：
     * 参数：Debug模式：true:是；false:否
     * 返回值：
     * 异常：
     */
    public static void setDebugMode(boolean isDebug) {
        logD("设置Debug模式:" + isDebug);
        //Umeng
        UmengHelper.setDebugMode(isDebug);
    }


    /*
     * 功能：记录声明周期eonResume
     * 参数：context对象
     * 返回值：
     * 异常：
     */
    public static void onResume(Activity context) {
        // onResume and onPause are the pair that reach Umeng, Toutiao and WifiAnalyticsHelper; the
        // other backends get no activity callbacks from here.
        logD("统计SDK-onResume");
        //Umeng
        UmengHelper.onResume(context);
        ToutiaoAnalyticsHelper.onResume(context);
        WifiAnalyticsHelper.onResume(context);
    }

    /*
     * 功能：记录生命周期onPause
     * 参数：context对象
     * 返回值：
     * 异常：
     */
    public static void onPause(Activity context) {
        logD("统计SDK-onPause");
        //Umeng
        UmengHelper.onPause(context);
        ToutiaoAnalyticsHelper.onPause(context);
        WifiAnalyticsHelper.onPause(context);
    }


    /*
     * 功能：记录生命周期App进入后台
     * 参数：
     * 返回值：
     * 异常：
     */
    public static void onAppEnterBackground(Context context) {
        // Queued DBT events from both agents are sent first through exeTaskNow. Only then are the
        // app_background events built and reported.
        logD("统计SDK进入后台");

        //立即上传事件到DBT服务器
        DBTStatisticsAgent.instance().exeTaskNow();

        DBTStatistics2.instance().exeTaskNow();

        //Umeng
        UmengHelper.onAppEnterBackground(context);

        HashMap<String, Object> properties = new HashMap();
        String lastEventName = StatisticFilter.getInstance().getLatestEvent();
        HashMap<String, Object> lastEventProper = StatisticFilter.getInstance().getLatestProperties();
        if (lastEventName != null) {
            properties.put("last_event", lastEventName);
            if (lastEventProper != null) {
                // putAll runs after last_event is put, so a "last_event" key in the latest
                // properties replaces the event name. Example: latest event "level_end" with
                // {level: 3} gives {last_event: level_end, level: 3}.
                properties.putAll(lastEventProper);
            }
        }
        // If the latest properties carried "att", the three-argument onNewEvent pulls it out here.
        // That can route app_background to Appsflyer and Firebase as well.
        onNewEvent("app_background", properties, ALL);
        // After the labelled DBT event, the current time in ms is stored under "app_background"
        // for onAppEnterForeground to measure against.
        onEvent(context, "app", "app_background");
        //记录app_background事件的时间
        EventTimeTracker.getInstance().setTrackTime("app_background", System.currentTimeMillis());
    }

    /*
     * 功能：记录生命周期App进入前台
     * 参数：
     * 返回值：
     * 异常：
     */
    public static void onAppEnterForeground(Context context) {
        logD("统计SDK进入前台");
        //判断是否需要上报次日留存
        boolean onAppEnterForegroundReportDayStart = ConstantReader.getAdsContantValueBool("onAppEnterForegroundReportDayStart", false);
        // Next-day retention is reported on foreground only when the
        // onAppEnterForegroundReportDayStart constant is true; it defaults to false.
        if (onAppEnterForegroundReportDayStart) {
            StatisticHelper.onEventNextDayStart(UserAppHelper.curApp());
        }
        //Umeng
        UmengHelper.onAppEnterForeground(context);

        //计算后台时长
        Long backgroudDuration = EventTimeTracker.getInstance().getNowTimeDiffFromEvent("app_background");
        HashMap<String, Object> properties = new HashMap<String, Object>();
        // A null from the tracker means no usable app_background time. In that case app_foreground
        // goes out through the varargs overload with an empty map and no background_duration.
        if (backgroudDuration != null) {
            properties.put("background_duration", backgroudDuration);
            onNewEvent("app_foreground", properties, ALL);
        } else {
            onNewEvent("app_foreground", ALL);
        }

        onEvent(context, "app", "app_foreground");
    }


    /*
     * 功能：事件统计，记录一个事件
     * 参数：event_id ：事件ID
     * 返回值：
     * 异常：
     */
    public static void onEvent(Context context, String eventId) {
        // Legacy events from the onEvent overloads without a map reach only DBTStatisticsAgent,
        // with no filter and no other platform.
        logD("统计SDK-事件统计：" + eventId);

        //DBT
        DBTStatisticsAgent.onEvent(eventId);
    }

    /*
     * 功能：事件统计，记录一个事件，带标记
     * 参数：event_id：事件ID
     *      label:事件标记
     * 返回值：
     * 异常：
     */
    public static void onEvent(Context context, String eventId, String label) {
        logD("统计SDK-事件统计：" + eventId + ",label:" + label);

        //DBT
        DBTStatisticsAgent.onEvent(eventId, label);
    }

    /*
     * 功能：事件统计，属性以JSON形式上报给NDStatisticHelper
     */
    public static void onEvent(Context context, String eventId, HashMap<String, Object> mapProperties) {
        // Only NDStatisticHelper receives this event, as Gson JSON text. A null map is logged but
        // sent nowhere.
        logD("统计SDK-事件统计：" + eventId + ",param:" + String.valueOf(mapProperties));

        Gson gson = new Gson();

        if (mapProperties != null) {
            NDStatisticHelper.onEvent(eventId, gson.toJson(mapProperties));
        }
    }

    /**
     * @param eventName
     * @param platforms 0: 所有发送 1: DBT 2: Umeng 3: Appsflyer 4: Firebase 5: Toutiao
     */
    public static void onNewEvent(String eventName, int... platforms) {
        // An empty map, not null, is passed. So the event goes through the filter and dispatch
        // with att false, which leaves out Appsflyer and Firebase.
        onNewEvent(eventName, new HashMap(), platforms);
    }

    /**
     * Copies each top-level key from the JSON text into the map, and nested objects stay as
     * JSONObject values. Malformed text throws, the stack trace is printed and the event is
     * dropped. An "att" key is still pulled out by the next overload.
     */
    public static void onNewEvent(String eventName, String properties, int... platforms) {
        try {
            Gson gson = new Gson();
            HashMap<String, Object> map = new HashMap<String, Object>();
            JSONObject jsonObject = new JSONObject(properties);
            Iterator it = jsonObject.keys();
            while(it.hasNext()){
                String key = (String) it.next();
                map.put(key, jsonObject.get(key));
            }
            onNewEvent(eventName, map, platforms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 如果事件需要上报给Appsflyer和Firebase，需要在properties中添加key:value ->  att : true
     * eg. properties.put("att", true);
     * onNewEvent(eventName，properties，DBT, APPSFLYER, FIREBASE);
     *
     * @param eventName
     * @param properties
     * @param platforms
     */
    public static void onNewEvent(String eventName, HashMap<String, Object> properties, int... platforms) {
        // The caller's map is changed: "att" is removed after being read with a default of false.
        // Example: {att: true, level: 2} gives att = true and leaves the map as {level: 2}.
        boolean att = false;
        if (properties != null && properties.containsKey("att")) {
            att = TypeUtil.ObjectToBooleanDef(properties.get("att"), false);

            //属性中：att
            //该属性是为了标记该事件是否需要上报给Appsflyer和Firebase
            //该属性不属于正常的事件属性，上报给Appsflyer和Firebase时，该属性会删除掉
            properties.remove("att");
        }
        onNewEvent(eventName, properties, att, platforms);
    }

    public static void onNewEvent(String eventName, HashMap<String, Object> properties, boolean att, int... platforms) {
        // Null properties go to the varargs overload, which supplies an empty map. This method is
        // then entered again with non-null properties and att false, so a true att is lost in that
        // case.
        if (properties == null) {
            //如果参数为空，则执行onNewEvent(eventId, platforms)函数【Eg，针对没有参数的事件】
            logD("统计SDK-新统计参数为空，执行onNewEvent(eventId, platforms)函数");
            onNewEvent(eventName, platforms);
            return;
        }

        //是否需要过滤
        if (!StatisticFilter.getInstance().onNewEventFilter(eventName, properties, platforms)) {
            //set filter
            logD("统计SDK-新统计：" + eventName + " [SET FILTER]" + ", properties:" + properties.toString());
            // A false result from StatisticFilter drops the event for every platform, before the
            // start handling below.
            return;
        }

        logD("统计SDK-新统计：" + eventName + ", properties:" + properties.toString() + ". isAttribute:" + att);

        // 如果是start事件，则将game_name上报给EnterGameManager
        String gameName = "";
        // For start events, game_name is read from the properties and handed to
        // DBTEnterGameManager. A JSONException, for example when game_name is missing, is printed
        // and dispatch still goes on.
        if ("start".equals(eventName)) {
            try {
                String str = properties.toString();
                JSONObject jsonObject = new JSONObject(str);
                gameName = jsonObject.getString("game_name");
                DBTClient.getManager(DBTEnterGameManager.class).onEnterGame(gameName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Appsflyer and Firebase need both att true and their own code among the platforms; an
        // empty list or a lone ALL also counts.
        if (att) {
            //Appsflyer
            if (containsPlatform(APPSFLYER, platforms)) {
                AppsflyerHelper.onEvent(eventName, properties);
            }

            //Firebase
            if (containsPlatform(FIREBASE, platforms)) {
                FirebaseHelper.onEventMap(eventName, properties);
            }
        }

        //内部统计
        if (containsPlatform(DBT, platforms)) {
            // Choosing DBT sends the JSON form to NDStatisticHelper and the map itself to
            // AttributionEventReport.
            Gson gson = new Gson();
            NDStatisticHelper.onEvent(eventName, gson.toJson(properties));
            //AttributionReport
            AttributionEventReport.getInstance().onEvent(eventName, properties);
        }
    }

    /**
     * Tests whether a platform is selected. No codes or a lone ALL selects every platform;
     * otherwise it needs an exact match. Examples: (FIREBASE, ALL) gives true, (FIREBASE, DBT,
     * ALL) gives false, and (DBT, DBT, FIREBASE) gives true, stopping at the first match.
     */
    public static boolean containsPlatform(int value, int... values) {
        boolean result = false;
        if(values == null || values.length == 0){
            result = true;
        }
        else if(values.length==1 && values[0] == StatisticHelper.ALL){
            result = true;
        }
        else{
            for(int i = 0 ; i < values.length ; i++){
                int v = values[i];
                if(value == v){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /*
     * 功能：事件统计，记录一个事件，带发生次数
     * 参数：eventId ：事件ID，
     *      n ： 发生次数
     * 返回值：
     * 异常：
     */
    public static void onEvent(Context context, String eventId, int n) {
        // The count-based and duration-based onEvent variants below reach DBTStatisticsAgent only.
        logD("统计SDK-事件统计：" + eventId + ",n:" + n);

        //DBT
        DBTStatisticsAgent.onEvent(eventId, n);
    }

    /*
     * 功能：事件统计，记录一个事件，带标记和次数
     * 参数：event_id ：事件ID，
     *      label:事件标记
     *      n ： 上传的发生次数
     * 返回值：
     * 异常：
     */
    public static void onEvent(Context context, String eventId, String label, int n) {
        logD("统计SDK-事件统计：" + eventId + ",label:" + label + ",n:" + n);

        //DBT
        DBTStatisticsAgent.onEvent(eventId, label, n);
    }


    /*
    * eventId ：事件ID，
    * duration: 时长（ms）
    */
    public static void onEventDuration(Context context, String eventId, int duration) {
        // The duration is in ms as the caller supplies it; no conversion happens here.
        logD("统计SDK-时长统计：" + eventId + ",ms:" + duration);

        //DBT
        DBTStatisticsAgent.onEventDuration(eventId, duration);
    }

    /*
    功能：事件统计，记录一个事件，带标记和次数及时长
        标记和次数定义和功能同事件统计
     *event_id ：事件ID，
     * s ： 时长
     */
    public static void onEventDuration(Context context, String eventId, String label, int n, int s) {
        logD("统计SDK-时长统计：" + eventId + ",label:" + label + ",ms:" + s);

        //DBT
        DBTStatisticsAgent.onEventDuration(eventId, label, n, s);
    }


    public static void onEventValue(Context context, String eventId, HashMap<String, String> map, int du) {
        logD("统计SDK-计算型数值统计：" + eventId + ",pamas:" + map.toString() + ",ms:" + du);
    }

    /*
    * 功能：时序统计
    * eventId: 时序统计的事件ID
    * label: 事件的标签
    */
    public static void onEventOrder(String eventId, String label) {
        // Sequence events go to DBTStatistics2, not to DBTStatisticsAgent as the onEvent overloads
        // do.
        logD("统计SDK-顺序事件：" + eventId + ",label:" + label);

        DBTStatistics2.onEvent(eventId, label);
    }

    /*
     * 功能：上报用户购买道具的相关信息
     * 参数：revenue ： 支付(购买)金额 float
     *      contentType：支付(购买)道具类别
     *      contentId  ：支付(购买)道具的ID
     *      currency   ：支付使用的货币
     * 返回值：
     *
     * 异常：
     */
    public static void onEventRevenue(Float revenue, String contentType, String contentId, String currency) {
        // Appsflyer revenue is skipped whenever DBTLogger.isShowLog() is true, while Toutiao gets
        // the revenue either way.
        logD("统计SDK-上报购买信息：" + revenue + ",contentType:" + contentType + ",contentId:" + contentId + ",currency:" + currency);

        //AppsFlyer
        if (!DBTLogger.isShowLog()) {
            //debug模式下不上报
            AppsflyerHelper.onEventRevenue(revenue, contentType, contentId, currency);
        }

        //ToutiaoAnalytics
        ToutiaoAnalyticsHelper.onEventRevenue(revenue, contentType, contentId, currency);
    }

    /*
     * 功能：上报次日留存
     * 参数：
     * 返回值：
     *
     * 异常：
     */
    public static void onEventNextDayStart(Context context) {
        // Besides direct calls, onAppEnterForeground also reaches this method when its constant is
        // set.
        logD("统计SDK-上报留存");
        //DBTStatisticHelper
        DBTStatisticHelper.onEventNextDayStart(context);

        //AppsFlyer
        AppsflyerHelper.onEventNextDayStart(context);
    }


    /*
     * 功能：页面启动
     * 参数：pageName ：页面名称，
     * 返回值：
     * 异常：
     */
    public static void onPageStart(String pageName) {
        // The page and level calls below reach Umeng only.
        logD("统计SDK-页面开始");
        //Umeng
        UmengHelper.onPageStart(pageName);
    }

    /*
     * 功能：页面结束
     * 参数：pageName ：页面名称，
     * 返回值：
     * 异常：
     */
    public static void onPageEnd(String pageName) {
        logD("统计SDK-页面结束");
        //Umeng
        UmengHelper.onPageEnd(pageName);
    }


    /*
     * 功能：游戏等级开始
     * 参数：levelId ：等级ID星
     * 返回值：
     * 异常：
     */
    public static void onLevelStart(String levelId) {
        logD("统计SDK-游戏等级开始");
        //Umeng
        UmengHelper.onLevelStart(levelId);
    }

    /*
     * 功能：游戏等级失败
     * 参数：levelId ：等级ID
     * 返回值：
     * 异常：
     */
    public static void onLevelFail(String levelId) {
        logD("统计SDK-游戏等级失败");
        //Umeng
        UmengHelper.onLevelFail(levelId);
    }


    /*
     * 功能：游戏等级完成
     * 参数：levelId ：等级ID
     * 返回值：
     * 异常：
     */
    public static void onLevelFinish(String levelId) {
        logD("统计SDK-游戏等级完成");
        //Umeng
        UmengHelper.onLevelFinish(levelId);
    }


    /**
     * @param item    : 道具名
     * @param number  : 道具数量
     * @param payment : 等量货币付费价格
     */
    public static void onBuyItem(String item, int number, double payment) {
        logD("统计SDK-购买道具:" + item + ", number:" + number + ", price" + payment);
        //Umeng
        UmengHelper.onBuyItem(item, number, payment);
    }

    /**
     * @param duration    : Application 总使用时长
     * @param onLineLevel ：App的使用等级
     */
    public static void onEventOnLineTime(Long duration, int onLineLevel) {
        // The usage duration goes to Appsflyer and Toutiao, and not to DBT.
        logD("统计SDK-获取App使用时长：" + duration);

        //AppsfyHelper
        AppsflyerHelper.onEventOnLineTime(duration, onLineLevel);

        //ToutiaoAnalyticsHelper
        ToutiaoAnalyticsHelper.onEventOnLineTime(duration, onLineLevel);
    }

    public static void onEventOnLineTimeNum(int level) {
        logD("统计SDK-App使用时长等级:" + level);
        //DBTStatisticHelper
        DBTStatisticHelper.onEventOnLineTimeNum(level);
        AppsflyerHelper.onEventOnLineTimeNum(level);

        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("level", level);
        // att is passed straight to the four-argument overload, so Firebase gets the event;
        // Appsflyer is not among the codes. Example: level 3 sends app_run_level with {level: 3}
        // to DBT and Firebase.
        StatisticHelper.onNewEvent("app_run_level", properties, true, DBT, FIREBASE);
    }

    /**
     * The registered deserializer keeps each top-level value as a Gson JsonElement instead of
     * turning it into a Java type. For example {"a": 1} maps "a" to a JsonPrimitive, not a Double.
     * A top-level value that is not an object makes getAsJsonObject throw.
     */
    public static HashMap<String, Object> jsonStringToMap(String jsonString) {
        Gson gson = new GsonBuilder().registerTypeAdapter(new TypeToken<HashMap<String, Object>>() {
        }.getType(), new JsonDeserializer<HashMap<String, Object>>() {
            @Override
            public HashMap<String, Object> deserialize(JsonElement json, Type arg1, JsonDeserializationContext arg2) throws JsonParseException {
                HashMap<String, Object> map = new HashMap<>();
                JsonObject object = json.getAsJsonObject();
                java.util.Set<Map.Entry<String, JsonElement>> entrySet = object.entrySet();
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    map.put(entry.getKey(), entry.getValue());
                }
                return map;
            }
        }).create();


        return gson.fromJson(jsonString, new TypeToken<HashMap<String, Object>>() {
        }.getType());
    }

    /**
     * Every log line in this class goes through DBTLogger under the DBT-StatisticHelper tag.
     */
    protected static void logD(String message) {
        DBTLogger.LogD(TAG, message);
    }
}
