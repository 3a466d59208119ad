package com.valdarix.api.utils;

/**
 * 点击坐标：按下/抬起的位置，以及相对广告View的千分比位置（r），用于替换上报URL中的宏
 */
public class Position {
    /**
     * Pixels; the _r_ fields are per-mille of the ad view, e.g. a tap 150 px into a 300 px wide
     * view gives 500.
     */
    public int down_x;
    public int down_y;
    public int up_x;
    public int up_y;
    public int down_r_x;
    public int down_r_y;
    public int up_r_x;
    public int up_r_y;
}
