package com.weltaria.common.managers;

public interface PrivacyDelegate {
    /**
     * 隐私弹框结束：code 0 不同意并退出，-1 不同意但进入游戏，其他为同意
     */
    void onComplete(int code, String param);
}
