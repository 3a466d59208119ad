package com.weltaria.common.onlinetime;

public interface DBTOnlineTimeCallback {
    /**
     * 每保存一次在线时长回调一次
     *
     * @param liveTimes 累计在线时长（秒）
     * @param DTIME     两次保存的间隔（秒）
     */
    void onLiveTimeSave(Long liveTimes, int DTIME);
}
