/*
 * Builds 42 consecutive dates, six weeks that start on the Monday on or before the first of the
 * shown month, and renders each as a newly built cell. Colors come from looking up the cell's
 * "yyyy-MM-dd" key in the two maps and comparing it with the selected day. getView uses only the
 * maps' keys; their Date values are read only by firstDate when the month is chosen.
 */
package com.valmefen.cloudpower.app.module.sign.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmefen.cloudpower.app.module.sign.utils.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 日历表格的适配器：从该月 1 日所在周的周一起排 6 周，异常签到日标红，正常签到日标绿。
 * 每个日期格子的 id 为位置加 5000，tag 为该日的 Date
 */
public class CalendarGridViewAdapter extends BaseAdapter {

    public static final int COLOR_EXCEPTION = 0xFFE05050;
    public static final int COLOR_NORMAL = 0xFF3CB371;
    private static final int COLOR_SELECTED = 0xFF0288CE;

    private final Context context;
    /**
     * Holds the first of the shown month; getView compares months against it.
     */
    private final Calendar month = Calendar.getInstance();
    private final List<Date> dates = new ArrayList<Date>();
    private final Map<String, Date> excDates;
    private final Map<String, Date> normalDates;
    /**
     * Computed once, when the adapter is built.
     */
    private final String today = CalendarUtil.getDay(Calendar.getInstance());
    private String selected;

    /**
     * 显示 cal 所在的月份
     */
    public CalendarGridViewAdapter(Context context, Calendar cal) {
        this(context, cal.getTime(), Collections.<String, Date>emptyMap(), Collections.<String, Date>emptyMap());
    }

    /**
     * 显示签到记录所在的月份（没有记录时为本月），并标出异常日和正常日
     */
    public CalendarGridViewAdapter(Context context, Map<String, Date> excDates, Map<String, Date> normalDates) {
        this(context, firstDate(excDates, normalDates), excDates, normalDates);
    }

    /**
     * 显示 inMonth 所在的月份，并标出异常日和正常日
     */
    public CalendarGridViewAdapter(Context context, Date inMonth, Map<String, Date> excDates, Map<String, Date> normalDates) {
        this.context = context;
        this.excDates = excDates;
        this.normalDates = normalDates;
        month.setTime(inMonth);
        month.set(Calendar.DAY_OF_MONTH, 1);
        Calendar day = (Calendar) month.clone();
        // Days back to the previous Monday. DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7 and
        // MONDAY is 2, so a month starting on Wednesday (4) gives (4 − 2 + 7) % 7 = 2, a Sunday
        // start gives 6 and a Monday start gives 0.
        int offset = (day.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
        day.add(Calendar.DAY_OF_MONTH, -offset);
        // 42 cells cover any month, since at most 6 lead days plus 31 days is 37.
        for (int i = 0; i < 42; i++) {
            dates.add(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private static Date firstDate(Map<String, Date> excDates, Map<String, Date> normalDates) {
        // excDates is searched before normalDates, and within a map the order is whatever the map
        // yields, so records spread over several months leave the choice among them open.
        for (Map<String, Date> map : new Map[]{excDates, normalDates}) {
            for (Date date : map.values()) {
                if (date != null) {
                    return date;
                }
            }
        }
        // When neither map has a non-null date, the current month is shown.
        return new Date();
    }

    public void setSelectedDate(Calendar cal) {
        // Only getView reads this, so it takes effect when the grid next builds its cells.
        selected = CalendarUtil.getDay(cal);
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Date date = dates.get(position);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String key = CalendarUtil.getDay(cal);

        LinearLayout cell = new LinearLayout(context);
        // Click handlers read the Date back from the tag.
        cell.setId(position + 5000);
        cell.setTag(date);
        cell.setGravity(Gravity.CENTER);
        // 44 dp converted to pixels with the screen density, e.g. 132 px at density 3.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources().getDisplayMetrics());
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        TextView day = new TextView(context);
        day.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        day.setGravity(Gravity.CENTER);
        // Only MONTH is compared, which is enough because no other month in a 42-day window shares
        // its number.
        boolean inMonth = cal.get(Calendar.MONTH) == month.get(Calendar.MONTH);
        day.setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);
        if (key.equals(today)) {
            day.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // Map colors apply only to days of the shown month, and the exception color wins when a
        // day is in both maps.
        if (inMonth && excDates.containsKey(key)) {
            cell.setBackgroundColor(COLOR_EXCEPTION);
            day.setTextColor(Color.WHITE);
        } else if (inMonth && normalDates.containsKey(key)) {
            cell.setBackgroundColor(COLOR_NORMAL);
            day.setTextColor(Color.WHITE);
        }
        // The selected day overrides either map color, even on lead or trail days outside the
        // month.
        if (key.equals(selected)) {
            cell.setBackgroundColor(COLOR_SELECTED);
            day.setTextColor(Color.WHITE);
        }
        cell.addView(day);
        return cell;
    }
}
