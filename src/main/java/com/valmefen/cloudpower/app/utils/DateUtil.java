package com.valmefen.cloudpower.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 把 "yyyy-MM-dd"、"yyyy-MM-dd HH:mm" 或 "yyyy-MM-dd HH:mm:ss" 转成 Date，无法识别时返回 null
     */
    public static Date StringToDate(String date) {
        String pattern = date.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : date.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
