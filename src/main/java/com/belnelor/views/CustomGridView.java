package com.belnelor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView for use inside a ScrollView: when expanded it measures all its rows instead of
 * scrolling.
 */
public class CustomGridView extends GridView {

	boolean expanded = false;

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// The largest height a MeasureSpec can carry, so every row fits.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
