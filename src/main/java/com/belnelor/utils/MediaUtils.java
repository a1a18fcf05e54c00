package com.belnelor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image compression before upload, the temp folder, and streaming audio playback.
 */
public class MediaUtils {

	public static File getTemporaryFilesDir(Context context) {
		return SDCardUtils.createTempStorageFolders(context);
	}

	/**
	 * Writes a JPEG copy of the image at path into the temp folder, turned upright by its EXIF
	 * orientation and scaled down to fit maxWidth x maxHeight, and returns the copy's path.
	 */
	public static String compressBitmapFile(Context context, String path, int maxWidth, int maxHeight)
			throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		boolean turned = orientation == ExifInterface.ORIENTATION_ROTATE_90
				|| orientation == ExifInterface.ORIENTATION_ROTATE_270;
		int boundsWidth = turned ? bounds.outHeight : bounds.outWidth;
		int boundsHeight = turned ? bounds.outWidth : bounds.outHeight;
		// A power-of-two sample size keeps the decoded image at least as big as the target.
		while (boundsWidth / (options.inSampleSize * 2) >= maxWidth
				|| boundsHeight / (options.inSampleSize * 2) >= maxHeight) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("Not an image: " + path);
		}
		Matrix matrix = new Matrix();
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			matrix.postRotate(90);
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			matrix.postRotate(180);
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			matrix.postRotate(270);
		}
		int width = turned ? bitmap.getHeight() : bitmap.getWidth();
		int height = turned ? bitmap.getWidth() : bitmap.getHeight();
		float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
		matrix.postScale(scale, scale);
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		File file = SDCardUtils.createEmptyFile(getTemporaryFilesDir(context), ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			result.compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		return file.getAbsolutePath();
	}

	/**
	 * As compressBitmapFile, for the menu board picture picked on the UI thread: when the copy
	 * cannot be made, the original path is uploaded instead.
	 */
	public static String compressBitmapFileMenuBoard(Context context, String path, int maxWidth, int maxHeight) {
		try {
			return compressBitmapFile(context, path, maxWidth, maxHeight);
		} catch (IOException e) {
			Log.e("MediaUtils", "compress " + path, e);
			return path;
		}
	}

	/**
	 * Streams the audio at url and releases the player when it ends or fails.
	 */
	public static void playOnlineAudio(String url, Context context) throws IOException {
		MediaPlayer player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setDataSource(url);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mp.release();
				return true;
			}
		});
		player.prepareAsync();
	}
}
