/*
 * Measures how long named events take and reports each duration as a statistics event.
 * startTrackTime or setTrackTime stores a start timestamp in a concurrent map keyed by event name.
 * stopTrackTime computes the elapsed time, posts a "dbt_performance" event carrying the name and
 * "_duration_ms" when it is positive, and removes the entry. The query methods read the stored
 * timestamps without removing them.
 */
package com.weltaria.common.utils;

import android.text.TextUtils;

import com.tallara.common.statistic.StatisticHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventTimeTracker {

    ConcurrentHashMap<String, Long> trackerMap;

    static private EventTimeTracker instance;
    private EventTimeTracker(){

    }

    /**
     * Replaces the map, so calling it again after getInstance discards every pending start time.
     */
    public void init(){
        trackerMap = new ConcurrentHashMap<String, Long>();
    }

    static public EventTimeTracker getInstance(){
        if(null == instance){
            instance = new EventTimeTracker();
            instance.init();
        }

        return instance;
    }

    /**
     * Lets a caller record a chosen timestamp, for example to compare two stored events with
     * getTimeDiffBetweenEvent.
     */
    public void setTrackTime(String event, long time){
        if(!TextUtils.isEmpty(event)){
            trackerMap.put(event, time);
        }
    }

    public void startTrackTime(String event){
        if(!TextUtils.isEmpty(event)){
            trackerMap.put(event, System.currentTimeMillis());
        }
    }

    /**
     * Removes the entry even when no event is posted, so a second stop for the same name does
     * nothing.
     */
    public void stopTrackTime(String event){
        if(!TextUtils.isEmpty(event) && trackerMap.containsKey(event)) {
            Long diff = getNowTimeDiffFromEvent(event);
            if(null != diff && diff > 0) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("name", event);
                params.put("_duration_ms", diff);
                StatisticHelper.onNewEvent("dbt_performance", params, new int[]{StatisticHelper.DBT});
            }

            trackerMap.remove(event);
        }
    }

    /**
     * Returns null when the event is absent or the elapsed time is not positive, for example after
     * the clock moved backwards.
     */
    public Long getNowTimeDiffFromEvent(String event){
        Long diff = null;
        if(trackerMap.containsKey(event)){
            long startTime = trackerMap.get(event);
            long cur = System.currentTimeMillis();
            diff = cur - startTime;
            if(diff <= 0)
                diff = null;
        }

        return diff;
    }

    /**
     * Returns the absolute gap. Start 1000 and end 400 give 600, equal times give 0, and a missing
     * key gives null.
     */
    public Long getTimeDiffBetweenEvent(String start, String end){
        Long diff = null;

        if(trackerMap.containsKey(start) && trackerMap.containsKey(end)){
            long startTime = trackerMap.get(start);
            long endTime = trackerMap.get(end);
            diff = endTime - startTime;
            if (diff <= 0)
                diff = -diff;
        }

        return diff;
    }
}
