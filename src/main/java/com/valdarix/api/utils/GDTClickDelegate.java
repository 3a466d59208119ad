/*
 * Result callback for GDTClickUtils.getGDTApkUrl: 1 with the updated data on success, 0 with null
 * on every failure.
 */
package com.valdarix.api.utils;

public interface GDTClickDelegate {
    void onComplate(int isSucess, ResponseData newData);
}
