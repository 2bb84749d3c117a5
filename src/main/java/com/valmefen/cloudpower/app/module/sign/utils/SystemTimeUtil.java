/*
 * Static helpers that read the current moment through Calendar.getInstance and either format it or
 * walk backwards from it by month or by day.
 */
package com.valmefen.cloudpower.app.module.sign.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 取系统当前的年月
 */
public class SystemTimeUtil {

    public static int getSystemTimeYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 当前月份，1 月为 1
     */
    public static int getSystemTimeMonth() {
        // Calendar.MONTH is zero-based, hence the + 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * 当前时间 "yyyy-MM-dd HH:mm"
     */
    public static String getSystemTime1() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * 从本月起往前的 12 个月，格式 "yyyy-M"
     */
    public static List<String> get12MonthFromNow() {
        List<String> months = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 12; i++) {
            // The month is not zero-padded, so the third month appears as "-3"; the list starts at
            // the current month and runs backwards, moving into the previous year after January.
            months.add(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1));
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, -1);
        }
        return months;
    }

    /**
     * 从给定日期 "yyyy-MM-dd" 起往前的 7 天，格式同上
     */
    public static List<String> get7DayFromDate(String date) {
        List<String> days = new ArrayList<String>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
        } catch (java.text.ParseException e) {
            // Unparseable input yields an empty list instead of an exception.
            return days;
        }
        // The given day is the first entry and the next six days back follow in descending order.
        for (int i = 0; i < 7; i++) {
            days.add(format.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return days;
    }
}
