// Stand-in for the GestureImageView widget library (com.polites.android), which is not served
// here. Own code, written from the callers.
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image in the view (centred) and zooms it with a pinch around the
 * pinch's focus point, between 1x and 5x of the fitted size.
 */
public class GestureImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 5f;

	private Matrix fit;
	private Matrix zoom;
	private float scale = 1f;
	private ScaleGestureDetector detector;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		fit = new Matrix();
		zoom = new Matrix();
		setScaleType(ScaleType.MATRIX);
		detector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector d) {
						zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
						return true;
					}
				});
		resetMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		return true;
	}

	/** Fits the image in the view again and drops any zoom. */
	private void resetMatrix() {
		// The ImageView constructor may set an image before init has run.
		if (fit == null) {
			return;
		}
		fit.reset();
		zoom.reset();
		scale = 1f;
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable != null && drawable.getIntrinsicWidth() > 0
				&& drawable.getIntrinsicHeight() > 0 && width > 0 && height > 0) {
			fit.setRectToRect(
					new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
		if (newScale == MIN_SCALE) {
			// Back at the fitted size: drop any offset left by earlier zooms.
			zoom.reset();
		} else {
			float applied = newScale / scale;
			// The focus point is in view coordinates; the matrix works inside the padding.
			zoom.postScale(applied, applied, focusX - getPaddingLeft(), focusY - getPaddingTop());
		}
		scale = newScale;
		applyMatrix();
	}

	private void applyMatrix() {
		Matrix matrix = new Matrix(fit);
		matrix.postConcat(zoom);
		setImageMatrix(matrix);
	}
}
