package com.weltaria.common.sensitiveword;

/**
 * Static entry points over the two shared Converter instances, one for each direction.
 */
public class ChineseUtils {
    /**
     * 繁体装简体
     * @param word 繁体字
     * @return 简体字
     */
    public static String toSimplified(String word){
        return Converter.SIMPLIFIED.convert(word);
    }

    /**
     * 简体装繁体
     * @param word 简体字
     * @return 繁体字
     */
    public static String toTraditional(String word){
        return Converter.TRADITIONAL.convert(word);
    }
}
