package com.weltaria.common;

/**
 * 应用类型：SDK 接入（VALDARIXConfigure.initSDK）或 Cocos 游戏应用（UserApp 启动）
 */
public enum AppType {
    SDK("sdk"),
    COCOS_GAME_APP("cocos_game_app");

    /**
     * This public field hides Enum.name(). Use name() for the constant name and this field for the
     * lowercase form.
     */
    public final String name;

    AppType(String name) {
        this.name = name;
    }
}
