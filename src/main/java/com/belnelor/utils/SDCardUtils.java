package com.belnelor.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's storage folders (temp, db, audio, video) under its external files folder, or under
 * its internal files folder when there is no external storage, and file helpers around them.
 */
public class SDCardUtils {

	public static File createTempStorageFolders(Context context) {
		return createFolder(context, "temp");
	}

	public static File createDBStorageFolders(Context context) {
		return createFolder(context, "db");
	}

	public static File createAudioStorageFolders(Context context) {
		return createFolder(context, "audio");
	}

	public static File createVideoStorageFolders(Context context) {
		return createFolder(context, "video");
	}

	private static File createFolder(Context context, String name) {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, name);
		dir.mkdirs();
		return dir;
	}

	/**
	 * Creates a new empty file in dir, named by the current time plus a unique part, ending in ext
	 * (for example ".jpg").
	 */
	public static File createEmptyFile(File dir, String ext) throws IOException {
		dir.mkdirs();
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		return File.createTempFile(timeStamp + "_", ext, dir);
	}

	/**
	 * A local file path for a file or content Uri. When the provider gives no readable file, the
	 * content is copied into the temp folder. Null when the Uri cannot be read.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.MediaColumns.DATA };
		try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).canRead()) {
					return path;
				}
			}
		} catch (Exception e) {
			Log.e("SDCardUtils", "query " + uri, e);
		}
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			File file = createEmptyFile(createTempStorageFolders(context), ".jpg");
			copy(in, new FileOutputStream(file));
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.e("SDCardUtils", "copy " + uri, e);
			return null;
		}
	}

	/**
	 * Copies the file at path into the db folder under a new name with the same extension and
	 * returns the copy.
	 */
	public static File copyFileToDBFolder(Context context, String path) throws IOException {
		int dot = path.lastIndexOf('.');
		String ext = dot > path.lastIndexOf('/') ? path.substring(dot) : "";
		File file = createEmptyFile(createDBStorageFolders(context), ext);
		try (InputStream in = new FileInputStream(path)) {
			copy(in, new FileOutputStream(file));
		}
		return file;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
		}
	}
}
