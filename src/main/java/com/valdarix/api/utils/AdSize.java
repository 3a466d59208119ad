package com.valdarix.api.utils;

/**
 * 广告显示尺寸（像素），由 getBannerSize 计算
 */
public class AdSize {
    /**
     * Pixels, not dp; 0 until set.
     */
    public int width;
    public int height;
}
