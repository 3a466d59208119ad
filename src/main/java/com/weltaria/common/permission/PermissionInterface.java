package com.weltaria.common.permission;

/**
 * 一次运行时权限申请的内容与结果回调，交给 PermissionHelper 使用。
 */
public interface PermissionInterface {

    /**
     * 需要申请的权限；已授予的不会再次申请。
     */
    String[] getPermissions();

    /**
     * 所有权限都已授予（包括无需申请的情况）。
     */
    void requestPermissionsSuccess();

    /**
     * 至少有一项权限被拒绝，或申请被取消。
     */
    void requestPermissionsFail();

    /**
     * 权限请求码，不能与同一 Activity 的其他请求码冲突。
     */
    int getPermissionsRequestCode();
}
