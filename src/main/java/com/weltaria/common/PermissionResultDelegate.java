/*
 * Callback pair reporting whether a permissions request succeeded or failed.
 */
package com.weltaria.common;

public interface PermissionResultDelegate {
    void requestPermissionsSuccess();
    void requestPermissionsFail();
}
