package com.weltaria.common.sensitiveword;

import com.ibm.icu.text.Transliterator;

/**
 * 简繁转换，交给 ICU4J 的 Transliterator 完成
 */
public enum Converter {
    SIMPLIFIED("Traditional-Simplified"),
    TRADITIONAL("Simplified-Traditional");

    private final String transliteratorId;
    private Transliterator transliterator;

    Converter(String transliteratorId) {
        this.transliteratorId = transliteratorId;
    }

    /**
     * Lazily creates one Transliterator per constant on first use; synchronized covers both the
     * creation and every transliterate call on that shared instance.
     */
    public synchronized String convert(String text) {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance(transliteratorId);
        }
        return transliterator.transliterate(text);
    }
}
