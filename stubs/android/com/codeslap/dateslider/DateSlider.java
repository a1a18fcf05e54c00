// Stand-in for the DateSlider widget library (com.codeslap.dateslider), which is not served here.
// Own code, written from the callers; the views are built in code with platform pickers.
package com.codeslap.dateslider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A dialog with a title, the pickers a subclass supplies, and Cancel / Set buttons. Set hands
 * the picked date to the OnDateSetListener and closes the dialog; Cancel just closes it.
 */
public abstract class DateSlider extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	private final OnDateSetListener listener;
	private final Calendar initial;
	private String mainTitle = "";
	private TextView titleView;

	protected DateSlider(Context context, OnDateSetListener listener, Calendar initial) {
		super(context);
		this.listener = listener;
		this.initial = (Calendar) initial.clone();
	}

	/** Makes the pickers, showing the given date. */
	protected abstract View createPickers(Context context, Calendar initial);

	/** Writes the picked values into date, a copy of the initial date. */
	protected abstract void readPickers(Calendar date);

	public void setMainTitle(String title) {
		mainTitle = title;
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setPadding(padding, padding, padding, padding);
		titleView.setText(mainTitle);
		root.addView(titleView);

		ScrollView scroll = new ScrollView(context);
		scroll.addView(createPickers(context, (Calendar) initial.clone()));
		root.addView(scroll, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(context);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		Button set = new Button(context);
		set.setText("Set");
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar date = (Calendar) initial.clone();
				readPickers(date);
				if (listener != null) {
					listener.onDateSet(DateSlider.this, date);
				}
				dismiss();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(set, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons);

		setContentView(root);
	}
}
