// Stand-in for the IndexableListView widget library (com.indexer.android.widget), which is not
// served here. Own code, written from the callers.
package com.indexer.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView that, when fast scroll is enabled and its adapter is a SectionIndexer, draws the
 * section names in a strip along its right edge. Touching or dragging along the strip jumps to
 * the first row of the section under the finger. This strip replaces the platform fast scroller.
 */
public class IndexableListView extends ListView {

	private static final float STRIP_WIDTH_DP = 24f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean indexEnabled;
	private boolean tracking;

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		paint.setColor(Color.GRAY);
		paint.setTextSize(12 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		indexEnabled = enabled;
		invalidate();
	}

	/** AbsListView.isVerticalScrollBarHidden reads it: no plain scrollbar beside the index. */
	@Override
	public boolean isFastScrollEnabled() {
		return indexEnabled;
	}

	/** The adapter's sections, or null when there is no index to show. */
	private Object[] sections() {
		ListAdapter adapter = getAdapter();
		if (!indexEnabled || !(adapter instanceof SectionIndexer)) {
			return null;
		}
		Object[] sections = ((SectionIndexer) adapter).getSections();
		return sections == null || sections.length == 0 ? null : sections;
	}

	private float stripLeft() {
		return getWidth() - STRIP_WIDTH_DP * getResources().getDisplayMetrics().density;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Object[] sections = sections();
		if (sections == null) {
			return;
		}
		float x = (stripLeft() + getWidth()) / 2;
		float step = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) sections.length;
		for (int i = 0; i < sections.length; i++) {
			float y = getPaddingTop() + step * i + (step - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(String.valueOf(sections[i]), x, y, paint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && sections() != null
				&& event.getX() >= stripLeft()) {
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Object[] sections = sections();
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			tracking = sections != null && event.getX() >= stripLeft();
		}
		if (!tracking) {
			return super.onTouchEvent(event);
		}
		if (sections != null) {
			jumpTo(sections.length, event.getY());
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			tracking = false;
		}
		return true;
	}

	/** Selects the first row of the section at height y of the strip. */
	private void jumpTo(int sectionCount, float y) {
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		int section = (int) ((y - getPaddingTop()) / height * sectionCount);
		section = Math.max(0, Math.min(sectionCount - 1, section));
		setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
	}
}
