package com.valmefen.cloudpower.app.utils;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音
 */
public class CharacterParser {

    private final Transliterator toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    /**
     * 小写、不带声调和空格的拼音，如 "张伟" 得 "zhangwei"；非汉字原样保留（空格除外）
     */
    public String getSelling(String chinese) {
        return toLatin.transliterate(chinese).replace(" ", "").toLowerCase();
    }
}
