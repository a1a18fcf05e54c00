package com.belnelor.bl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay that content_decoder lays over the QR reader's preview, where the points the reader
 * found would be marked. DecoderActivity only looks it up and hands it no points, so it draws
 * nothing.
 */
public class PointsOverlayView extends View {

	public PointsOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
