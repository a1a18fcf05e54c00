package com.belnelor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap loading for the single image viewer.
 */
public class ImageUtil {

	/**
	 * The image file at path, decoded; null when it cannot be read.
	 */
	public static Bitmap getbitmapFromPath(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
