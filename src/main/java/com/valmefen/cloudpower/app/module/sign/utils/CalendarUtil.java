/*
 * The static helpers need no instance; only getDay() uses the wrapped Calendar, converting it with
 * android.icu's ChineseCalendar.
 */
package com.valmefen.cloudpower.app.module.sign.utils;

import android.icu.util.ChineseCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期工具：时间比较、星期、日期字符串和农历日
 */
public class CalendarUtil {

    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static final String[] LUNAR_DAYS = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};

    private final Calendar calendar;

    public CalendarUtil(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * 农历的日，如 "初八"
     */
    public String getDay() {
        ChineseCalendar lunar = new ChineseCalendar(calendar.getTime());
        // Lunar DAY_OF_MONTH runs from 1 to 30, so subtracting 1 indexes LUNAR_DAYS directly: day
        // 8 gives index 7.
        return LUNAR_DAYS[lunar.get(ChineseCalendar.DAY_OF_MONTH) - 1];
    }

    /**
     * "HH:mm" 形式的 a 晚于 b 时返回 true
     */
    public static boolean compareTime(String a, String b) {
        // Plain string comparison, correct only when both strings are zero-padded to the same
        // width: "09:05" < "10:00", but "9:05" > "10:00".
        return a.compareTo(b) > 0;
    }

    public static String getWeek(Calendar calendar) {
        // DAY_OF_WEEK is 1 for Sunday, so Sunday maps to index 0.
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * "yyyy-MM-dd"
     */
    public static String getDay(Calendar calendar) {
        // Each call builds its own formatter, so no SimpleDateFormat instance is shared between
        // callers.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }
}
