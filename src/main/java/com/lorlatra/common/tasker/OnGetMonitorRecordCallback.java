package com.lorlatra.common.tasker;

import java.util.Map;

/**
 * 项目结束时回调的耗时记录
 */
public interface OnGetMonitorRecordCallback {
    /**
     * @param record 任务名到耗时（毫秒），按结束顺序
     */
    void onGetTaskExecuteRecord(Map<String, Long> record);

    /**
     * @param time 项目从开始到最后一个任务结束的耗时（毫秒）
     */
    void onGetProjectExecuteTime(long time);
}
