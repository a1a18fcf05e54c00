/*
 * Lays the children out as square cells three to a row, each a third of the grid's width, and
 * makes the grid each child's click and long-click listener as the child is added. A long click
 * stores the child's index in dragged. While a drag is under way the grid takes every touch away
 * from its children, and the lift or cancel ends the drag.
 */
package com.belnelor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * The home screen's grid: its children in rows of three square cells. A tap on a cell reports it
 * to the OnItemClickListener; a long press picks the cell up, and letting it go over another cell
 * moves it there and reports the move to the OnRearrangeListener.
 */
public class DraggableGridView extends ViewGroup implements View.OnClickListener, View.OnLongClickListener {

	public interface OnRearrangeListener {
		void onRearrange(int oldIndex, int newIndex);
	}

	private static final int COLUMNS = 3;

	private AdapterView.OnItemClickListener onItemClickListener;
	private OnRearrangeListener onRearrangeListener;
	/**
	 * Index of the child picked up by a long press, or -1 when no drag is under way.
	 */
	private int dragged = -1;

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnRearrangeListener(OnRearrangeListener listener) {
		onRearrangeListener = listener;
	}

	public void clear() {
		removeAllViews();
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		child.setOnClickListener(this);
		child.setOnLongClickListener(this);
	}

	@Override
	public void onClick(View child) {
		if (onItemClickListener != null) {
			int index = indexOfChild(child);
			// There is no AdapterView here, so the parent is passed as null and the child index
			// serves as both position and id.
			onItemClickListener.onItemClick(null, child, index, index);
		}
	}

	@Override
	public boolean onLongClick(View child) {
		// Returning true consumes the long click, so no click follows when the finger lifts.
		dragged = indexOfChild(child);
		child.setAlpha(0.5f);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// A lift or cancel that starts the interception is not passed on to onTouchEvent, so it is
		// handled here directly.
		if (dragged != -1 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			onTouchEvent(event);
			return true;
		}
		return dragged != -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dragged == -1) {
			return super.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			View child = getChildAt(dragged);
			child.setAlpha(1f);
			int target = action == MotionEvent.ACTION_UP ? indexAt(event.getX(), event.getY()) : -1;
			if (target != -1 && target != dragged) {
				// The view is removed before it is put back, so target counts positions in the
				// shortened list: moving 0 to 4 among 6 children leaves it at index 4.
				removeViewAt(dragged);
				addView(child, target);
				if (onRearrangeListener != null) {
					onRearrangeListener.onRearrange(dragged, target);
				}
			}
			dragged = -1;
		}
		return true;
	}

	private int indexAt(float x, float y) {
		int cell = getWidth() / COLUMNS;
		if (cell == 0 || x < 0 || y < 0) {
			return -1;
		}
		// With a width of 300 each cell is 100, so x 250 and y 120 give row 1, column 2, index 5.
		// An x past the last column is clamped to column 2.
		int index = ((int) y / cell) * COLUMNS + Math.min((int) x / cell, COLUMNS - 1);
		return index < getChildCount() ? index : -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = width / COLUMNS;
		int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
		// Rows round up: 7 children give 3 rows, so the wanted height is 3 cells.
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		setMeasuredDimension(width, resolveSize(rows * cell, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = (r - l) / COLUMNS;
		for (int i = 0; i < getChildCount(); i++) {
			int left = (i % COLUMNS) * cell;
			int top = (i / COLUMNS) * cell;
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}
}
