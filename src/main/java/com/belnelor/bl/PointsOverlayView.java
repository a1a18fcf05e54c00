package com.belnelor.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the QR reader's preview: marks each point the reader found with a small circle.
 */
public class PointsOverlayView extends View {

	private PointF[] points;
	private Paint paint;

	public PointsOverlayView(Context context) {
		super(context);
		init();
	}

	public PointsOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PointsOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setColor(Color.YELLOW);
		paint.setStyle(Paint.Style.FILL);
	}

	public void setPoints(PointF[] points) {
		this.points = points;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (points != null) {
			for (PointF point : points) {
				canvas.drawCircle(point.x, point.y, 10, paint);
			}
		}
	}
}
