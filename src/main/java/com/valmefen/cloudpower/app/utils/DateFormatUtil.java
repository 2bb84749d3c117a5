package com.valmefen.cloudpower.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    /**
     * 把服务器的 "yyyy-MM-dd HH:mm:ss" 显示为：刚刚、N分钟前、今天的 HH:mm、昨天 HH:mm、今年的 MM-dd，或 yyyy-MM-dd；
     * 无法识别时原样返回
     */
    public static String getDate(String time) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (ParseException | NullPointerException e) {
            return time;
        }
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (minutes >= 0 && minutes < 1) {
            return "刚刚";
        } else if (minutes >= 0 && minutes < 60) {
            return minutes + "分钟前";
        } else if (sameDay(now, then)) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        now.add(Calendar.DAY_OF_MONTH, -1);
        if (sameDay(now, then)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        } else if (Calendar.getInstance().get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
