package com.valmefen.cloudpower.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * a 晚于 b 时返回 true
     */
    public static boolean compareDate(Date a, Date b) {
        return a.after(b);
    }

    /**
     * 到 deadline 还剩的时间，如 "剩余2天3小时"、"剩余5小时20分钟"
     */
    public static String getRemainTime(Date deadline) {
        long minutes = Math.max(0, (deadline.getTime() - System.currentTimeMillis()) / 60000);
        long days = minutes / (24 * 60);
        long hours = minutes / 60 % 24;
        if (days > 0) {
            return "剩余" + days + "天" + hours + "小时";
        }
        return "剩余" + hours + "小时" + minutes % 60 + "分钟";
    }

    /**
     * 两个时间相隔的天数，按半天取整，如 1.5
     */
    public static double calculateIntervalDays(Date start, Date end) {
        return Math.round((end.getTime() - start.getTime()) / (12 * 3600 * 1000.0)) / 2.0;
    }

    public static String DateToString(Date date, DateStyle style) {
        return new SimpleDateFormat(style.getValue(), Locale.CHINA).format(date);
    }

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
