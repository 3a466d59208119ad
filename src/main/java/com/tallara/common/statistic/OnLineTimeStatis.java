package com.tallara.common.statistic;

import java.util.ArrayList;

/**
 * assets/AppUserTimeConfig.json 的配置：手机（phone）与平板（pad）各一组在线时长事件。
 * E.g. {"phone":[{"minTime":5,"events":["1"]}],"pad":[{"minTime":10,"events":["1"]}]}:
 * after 5 (phone) or 10 (pad) minutes online, online-time level 1 is reported.
 */
public class OnLineTimeStatis {
    /**
     * Start as empty lists rather than null.
     */
    private ArrayList<EventItem> phone = new ArrayList<>();
    private ArrayList<EventItem> pad = new ArrayList<>();

    public ArrayList<EventItem> getPhone() {
        return phone;
    }

    public ArrayList<EventItem> getPad() {
        return pad;
    }

    public static class EventItem {
        /**
         * A double, so fractional minutes such as 0.5 are allowed.
         */
        private double minTime; //在线时长，单位分钟
        /**
         * Levels are strings; one threshold may report several levels.
         */
        private ArrayList<String> events = new ArrayList<>(); //达到时长时上报的等级

        public double getMinTime() {
            return minTime;
        }

        public ArrayList<String> getEvents() {
            return events;
        }
    }
}
