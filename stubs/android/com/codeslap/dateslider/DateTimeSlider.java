// Stand-in for the DateSlider widget library (com.codeslap.dateslider), which is not served here.
// Own code, written from the callers; the views are built in code with platform pickers.
package com.codeslap.dateslider;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/** Picks a date and a time of day (to the minute) with a DatePicker and a TimePicker. */
public class DateTimeSlider extends DateSlider {

	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimeSlider(Context context, OnDateSetListener listener, Calendar initial) {
		super(context, listener, initial);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected View createPickers(Context context, Calendar initial) {
		LinearLayout pickers = new LinearLayout(context);
		pickers.setOrientation(LinearLayout.VERTICAL);

		datePicker = new DatePicker(context);
		datePicker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH),
				initial.get(Calendar.DAY_OF_MONTH));
		pickers.addView(datePicker);

		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
		// setHour/setMinute need API 23; the app still runs on 21.
		timePicker.setCurrentHour(initial.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(initial.get(Calendar.MINUTE));
		pickers.addView(timePicker);
		return pickers;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void readPickers(Calendar date) {
		// Commits a value still being typed into a spinner's text field.
		datePicker.clearFocus();
		timePicker.clearFocus();
		date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		date.set(Calendar.MILLISECOND, 0);
	}
}
