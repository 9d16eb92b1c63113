/*
 * Drives three NumberPickers as a date picker. initDateTimePicker sets their ranges and values,
 * and a shared listener keeps the day range matching the chosen year and month. getTime reads the
 * pickers back as yyyy-MM-dd.
 */
package com.cn.talvelor.pu.view;

import android.view.View;
import android.widget.NumberPicker;

import com.cn.talvelor.pu.activity.R;

import java.util.Calendar;

/**
 * 日期选择：timepicker布局中的年、月、日选择器
 */
public class WheelMain {

	private NumberPicker np_year, np_month, np_day;
	public int screenheight;

	public WheelMain(View view) {
		np_year = (NumberPicker) view.findViewById(R.id.year);
		np_month = (NumberPicker) view.findViewById(R.id.month);
		np_day = (NumberPicker) view.findViewById(R.id.day);
	}

	/** month从0开始，与Calendar.MONTH一致 */
	public void initDateTimePicker(int year, int month, int day) {
		np_year.setMinValue(1900);
		np_year.setMaxValue(2100);
		np_year.setValue(year);
		np_month.setMinValue(1);
		np_month.setMaxValue(12);
		np_month.setValue(month + 1);
		np_day.setMinValue(1);
		// The day's maximum is set before its value, so a day such as 31 is not clamped to an
		// older range.
		np_day.setMaxValue(getDays(year, month + 1));
		np_day.setValue(day);
		// 年或月变化时，更新当月天数
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Lowering the maximum pulls a larger current day down: 31 January, then February
				// 2016 chosen, leaves day 29.
				np_day.setMaxValue(getDays(np_year.getValue(), np_month.getValue()));
			}
		};
		np_year.setOnValueChangedListener(listener);
		np_month.setOnValueChangedListener(listener);
	}

	private int getDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time fields, so only the date set next decides the month
		// length, leap years included.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 选中的日期，格式yyyy-MM-dd */
	public String getTime() {
		return String.format("%04d-%02d-%02d", np_year.getValue(),
				np_month.getValue(), np_day.getValue());
	}
}
