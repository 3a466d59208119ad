package com.weltaria.common.net;

/**
 * 网络连通检测结果回调（NetworkManager.isConnectingNetAsy）
 */
public interface NetConnectCallback {

    /**
     * @param isConnect ping 成功为 true；无网络或 ping 失败为 false
     */
    void onResult(boolean isConnect);
}
