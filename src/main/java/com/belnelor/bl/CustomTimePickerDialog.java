/*
 * Limits a time picker dialog's minute wheel to quarter hours. The wheel holds indices 0 to 3
 * labelled 00, 15, 30 and 45, and minutes are divided by TIME_PICKER_INTERVAL on the way in and
 * multiplied by it on the way out. The inner picker is found after the window attaches, so
 * updateTime and the OK path depend on onAttachedToWindow having run.
 */
package com.belnelor.bl;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CustomTimePickerDialog extends TimePickerDialog {

    private static final int TIME_PICKER_INTERVAL=15;
    private final OnTimeSetListener mTimeSetListener;
    private TimePicker mTimePicker;

    public CustomTimePickerDialog(Context context,
                                        OnTimeSetListener listener,
                                        int hourOfDay,
                                        int minute,
                                        boolean is24HourView) {
        // A null listener keeps the base dialog from reporting; the minute becomes an index, so 37
        // gives 37 / 15 = 2, shown as 30.
        super(context, THEME_HOLO_LIGHT, null, hourOfDay, minute/TIME_PICKER_INTERVAL, is24HourView);
        mTimeSetListener = listener;
    }

    @Override
    public void updateTime(int hour, int minuteOfHour) {
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minuteOfHour/TIME_PICKER_INTERVAL);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if(mTimeSetListener != null && mTimePicker != null) {
                    // Turns the index back into minutes: index 2 times 15 reports 30.
                    mTimeSetListener.onTimeSet(mTimePicker,
                            mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                cancel();
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // If a lookup fails the exception is printed, the wheel keeps its normal range, and OK
            // reports nothing while mTimePicker is null.
            Class<?> classForID = Class.forName("com.android.internal.R$id");
            Field timePickerField = classForID.getField("timePicker");
            mTimePicker = (TimePicker) findViewById(timePickerField.getInt(null));
            Field field = classForID.getField("minute");

            NumberPicker mMinuteSpinner = (NumberPicker) mTimePicker.findViewById(field.getInt(null));
            mMinuteSpinner.setMinValue(0);
            // 60 / 15 - 1 = 3, so the range 0 to 3 matches the four labels built below.
            mMinuteSpinner.setMaxValue((60/TIME_PICKER_INTERVAL)-1);
            List<String> displayedValues = new ArrayList<String>();
            for(int i=0;i<60;i+=TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d",i));
            }
            mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
