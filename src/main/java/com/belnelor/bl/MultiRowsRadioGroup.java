package com.belnelor.bl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose RadioButtons may sit inside nested rows: exactly one of all its descendant
 * RadioButtons stays checked, and the listener given to setOnCheckedChangeListener hears every
 * newly checked one with this group and the button's id.
 */
public class MultiRowsRadioGroup extends RadioGroup {

	private OnCheckedChangeListener mOnCheckedChangeListener;
	private int mCheckedId = View.NO_ID;
	private boolean mProtectFromCheckedChange = false;

	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking is only the side effect of checking another button.
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			int id = buttonView.getId();
			if (mCheckedId != View.NO_ID && mCheckedId != id) {
				View previous = findViewById(mCheckedId);
				if (previous instanceof RadioButton) {
					mProtectFromCheckedChange = true;
					((RadioButton) previous).setChecked(false);
					mProtectFromCheckedChange = false;
				}
			}
			mCheckedId = id;
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(MultiRowsRadioGroup.this, id);
			}
		}
	};

	public MultiRowsRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	/**
	 * Inflation adds each row with its RadioButtons already inside, so the whole added subtree is
	 * searched.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		attachRadioButtons(child);
	}

	private void attachRadioButtons(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			if (button.getId() == View.NO_ID) {
				button.setId(View.generateViewId());
			}
			button.setOnCheckedChangeListener(mChildListener);
			if (button.isChecked()) {
				mChildListener.onCheckedChanged(button, true);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				attachRadioButtons(group.getChildAt(i));
			}
		}
	}
}
