/*
 * Builds a date and time picker from five wheel views looked up in a supplied layout. Two flags
 * decide whether the year-month-day wheels, the hour-minute wheels or both are set up, and the
 * same flags choose the format that getTime returns. initDateTimePicker must run before getTime,
 * because that is where the wheels are found and given their ranges. Listeners on the year and
 * month wheels rebuild the day wheel's range whenever either one changes. The year bounds are
 * static, so every instance shares them.
 */
package com.valmefen.cloudpower.app.module.audit.view;

import android.view.View;

import com.valmefen.cloudpower.app.adapter.NumericWheelAdapter;
import com.valmefen.cloudpower.app.module.sign.utils.OnWheelChangedListener;
import com.valmefen.cloudpower.app.view.WheelView;
import com.lingcloudpower.app.R;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * 时间控件
 */
public class WheelMain {

	private View view;
	private WheelView wv_years;
	private WheelView wv_months;
	private WheelView wv_days;
	private WheelView wv_hours;
	private WheelView wv_mins;
	/**
	 * Read only when initDateTimePicker computes the text size; if it is left at 0, every wheel
	 * gets text size 0.
	 */
	public int screenheight;
	/**
	 * Each year wheel index is the year minus START_YEAR, so START_YEAR must not change between
	 * initDateTimePicker and getTime.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;

	private boolean hasSelectTime; //控制是否显示小时和分钟
	private boolean hasSelectDate; //控制是否显示 年月日

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public static int getSTART_YEAR() {
		return START_YEAR;
	}

	public static void setSTART_YEAR(int sTART_YEAR) {
		START_YEAR = sTART_YEAR;
	}

	public static int getEND_YEAR() {
		return END_YEAR;
	}

	public static void setEND_YEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}


	/**
	 * Defaults to the hour and minute wheels only, with the date wheels hidden.
	 */
	public WheelMain(View view) {
		super();
		this.view = view;
		hasSelectTime = true;
		hasSelectDate = false;
		setView(view);

	}
	//加入时间控制参数
	public WheelMain(View view, boolean hasSelectTime, boolean hasSelectDate) {
		super();
		this.view = view;
		this.hasSelectTime = hasSelectTime;
		this.hasSelectDate = hasSelectDate;
		setView(view);
	}

	/**
	 * A date-only entry point that starts hour and minute at 0; m is the zero-based month and d
	 * the one-based day.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year,month,day,0,0);
	}

	/**
	 * The inputs become wheel indexes. With the default range, y = 2024 becomes index 34, m is
	 * used as is because the month wheel starts at 1 (so m = 0 means January), d becomes d - 1,
	 * and h and min are used as is because those wheels start at 0.
	 */
	public void initDateTimePicker(int y, int m, int d,int h,int min) {
		// 添加大小月月份并将其转换为list,方便之后的判断
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };

		// The lists hold month numbers as strings, so every check converts the one-based month
		// with String.valueOf first. February is in neither list and so always reaches the
		// leap-year branch.
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		// 年
		wv_years = (WheelView) view.findViewById(R.id.year);
		// 月
		wv_months = (WheelView) view.findViewById(R.id.month);
		// 日
		wv_days = (WheelView) view.findViewById(R.id.day);
		// 时
		wv_hours = (WheelView)view.findViewById(R.id.hour);
		// 分
		wv_mins = (WheelView)view.findViewById(R.id.min);

		if(hasSelectDate){
			wv_years.setVisibility(View.VISIBLE);
			wv_months.setVisibility(View.VISIBLE);
			wv_days.setVisibility(View.VISIBLE);
			// These two visibility calls are settled again by the hasSelectTime branch below.
			wv_hours.setVisibility(View.VISIBLE);
			wv_mins.setVisibility(View.VISIBLE);

			// 年
			wv_years = (WheelView) view.findViewById(R.id.year);
			NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(START_YEAR,END_YEAR);
			wv_years.setAdapter(numericWheelAdapter1);// 设置"年"的显示数据
			wv_years.setCyclic(true);// 可循环滚动
			wv_years.setLabel("年");// 添加文字
			wv_years.setCurrentItem(y - START_YEAR);// 初始化时显示的数据

			// 月
			wv_months = (WheelView) view.findViewById(R.id.month);
			NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
			wv_months.setAdapter(numericWheelAdapter2);
			wv_months.setCyclic(true);
			wv_months.setLabel("月");
			wv_months.setCurrentItem(m);

			// 日
			wv_days = (WheelView) view.findViewById(R.id.day);
			// The starting day range follows the starting month and year. For example, m = 1
			// (February) gives 1..29 for 2024 but 1..28 for 1900, which is divisible by 100 and
			// not by 400.
			wv_days.setCyclic(true);
			// 判断大小月及是否闰年,用来确定"日"的数据
			if (list_big.contains(String.valueOf(m + 1))) {
				wv_days.setAdapter(new NumericWheelAdapter(1, 31));
			} else if (list_little.contains(String.valueOf(m + 1))) {
				wv_days.setAdapter(new NumericWheelAdapter(1, 30));
			} else {
				// 闰年
				if ((y % 4 == 0 && y % 100 != 0) || y % 400 == 0)
					wv_days.setAdapter(new NumericWheelAdapter(1, 29));
				else
					wv_days.setAdapter(new NumericWheelAdapter(1, 28));
			}
			wv_days.setLabel("日");
			wv_days.setCurrentItem(d-1);

			// 时
			wv_hours = (WheelView) view.findViewById(R.id.hour);
			// 分
			wv_mins = (WheelView) view.findViewById(R.id.min);

		}else {
			// The date wheels stay unconfigured when hidden, and getTime does not read them while
			// hasSelectDate is false.
			wv_years.setVisibility(View.GONE);
			wv_months.setVisibility(View.GONE);
			wv_days.setVisibility(View.GONE);
		}

		if(hasSelectTime){
			wv_hours.setVisibility(View.VISIBLE);
			wv_mins.setVisibility(View.VISIBLE);
			// 时
			NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(0, 23);
			wv_hours.setAdapter(numericWheelAdapter3);
			wv_hours.setCyclic(true);
			wv_hours.setLabel("时");
			wv_hours.setCurrentItem(h);

			// 分
			NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(0, 59);
			wv_mins.setAdapter(numericWheelAdapter4);
			wv_mins.setCyclic(true);
			wv_mins.setLabel("分");
			wv_mins.setCurrentItem(min);

		}else {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			// Takes the year from newValue but reads the month from the month wheel. Scrolling
			// from 2023 to 2024 while February is selected widens the days from 28 to 29.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_months.getCurrentItem() + 1))) {
					wv_days.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_months.getCurrentItem()+ 1))) {
					wv_days.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						wv_days.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_days.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			// Mirrors the year listener: the month comes from newValue and the year from the year
			// wheel's index plus START_YEAR.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_days.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_days.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((wv_years.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_years
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_years.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_days.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_days.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// Both listeners replace the day wheel's adapter, so after setup the day range follows
		// every year or month change.
		wv_years.addChangingListener(wheelListener_year);
		wv_months.addChangingListener(wheelListener_month);

		// 根据屏幕高度来指定选择器字体的大小
		int textSize = 0;
		if(hasSelectTime){
			// Integer division runs first. A screenheight of 1920 gives 19 * 3 = 57 with the time
			// wheels shown, and 19 * 4 = 76 for a date-only picker.
			textSize = (screenheight / 100) * 3;

		}else {
			textSize = (screenheight / 100) * 4;
		}

		// The same size goes to all five wheels, including hidden ones.
		wv_years.TEXT_SIZE = textSize;
		wv_months.TEXT_SIZE = textSize;
		wv_days.TEXT_SIZE = textSize;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;

	}

	/**
	 * 返回当前选中的日期和/或时间
	 */
	public String getTime() {
		// The pattern pads to two digits, e.g. 5 becomes "05" and 12 stays "12"; the year is
		// appended unpadded.
		String parten="00";//不足两位时补零
		DecimalFormat decimal=new DecimalFormat(parten);

		StringBuffer sb = new StringBuffer();
		// For example, 2024 / February / 9 at 08:05 gives "2024-02-09" for date only, "2024-02-09
		// 08:05" for both, and "08:05" for time only.
		if(!hasSelectTime && hasSelectDate){
			sb.append((wv_years.getCurrentItem() + START_YEAR)).append("-")
					.append(decimal.format(wv_months.getCurrentItem() + 1)).append("-")
					.append(decimal.format(wv_days.getCurrentItem() + 1));
		}else if(hasSelectTime && hasSelectDate){
			sb.append((wv_years.getCurrentItem() + START_YEAR)).append("-")
					.append(decimal.format(wv_months.getCurrentItem() + 1)).append("-")
					.append(decimal.format(wv_days.getCurrentItem() + 1)).append(" ")
					.append(decimal.format(wv_hours.getCurrentItem())).append(":")
					.append(decimal.format(wv_mins.getCurrentItem()));
		}else if(hasSelectTime && !hasSelectDate){
			sb.append(decimal.format(wv_hours.getCurrentItem())).append(":")
					.append(decimal.format(wv_mins.getCurrentItem()));
		}

		// Empty when both flags are false.
		return sb.toString();
	}
}
