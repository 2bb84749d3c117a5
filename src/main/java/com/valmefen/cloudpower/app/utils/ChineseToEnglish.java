package com.valmefen.cloudpower.app.utils;

/**
 * 汉字的拼音首字母
 */
public class ChineseToEnglish {

    private static final CharacterParser PARSER = new CharacterParser();

    /**
     * 每个汉字取拼音首字母，非汉字原样保留，如 "销售部-北京" 得 "xsb-bj"
     */
    public static String getPinYinHeadChar(String chinese) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chinese.length(); i++) {
            String pinyin = PARSER.getSelling(chinese.substring(i, i + 1));
            sb.append(pinyin.length() == 0 ? chinese.charAt(i) : pinyin.charAt(0));
        }
        return sb.toString();
    }
}
