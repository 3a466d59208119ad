package com.jh.adapters;

/**
 * 由自有广告 SDK（com.valdarix.api）承接的广告平台：平台 id 与传给该 SDK 的 api id。
 * 这些平台都由 ADPLAT_ID 为 0 的 DBTApi*Adapter 处理。
 */
public class DBTApiAdapterConfig {
    // {平台 id, api id}；21 为自有广告（com.valdarix.api.utils.Constant.DBT_AdapterID）
    private static final int[][] DBT_API_IDS = {{0, 21}, {521, 21}};

    /**
     * 返回 {平台 id, api id}，不是自有 API 平台时为 null
     */
    public static int[] getDbtApiIds(int platId) {
        // Returns the shared table row, so callers must not change the array.
        for (int[] ids : DBT_API_IDS) {
            if (ids[0] == platId) {
                return ids;
            }
        }
        return null;
    }
}
