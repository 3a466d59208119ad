package com.weltaria.common;

/**
 * Both fields are mutable statics. sAppType stays COCOS_GAME_APP until setAppType changes it.
 */
public class Constant {
    /**
     * 调试模式，打开后始终输出调试Log
     */
    public static boolean DEBUGMODE = false;

    /**
     * 当前应用类型，由 UserAppHelper.setAppType 同步
     */
    public static AppType sAppType = AppType.COCOS_GAME_APP;
}
