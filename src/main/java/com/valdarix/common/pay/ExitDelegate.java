/*
 * Single-method callback contract; implementers react when the exit prompt should appear.
 */
package com.valdarix.common.pay;

public interface ExitDelegate {


    //展示退出游戏窗口回调
    public abstract void showExit();
}
