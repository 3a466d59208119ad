package com.weltaria.common;

/**
 * 隐私协议结果回调
 */
public interface PrivacyDialogResultDelegate {
    /**
     * 用户同意
     */
    void userAssent();

    /**
     * 没同意
     */
    void userRefuse();
}
