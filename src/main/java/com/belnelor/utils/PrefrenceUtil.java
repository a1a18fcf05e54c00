package com.belnelor.utils;

import android.content.Context;

/**
 * Boolean flags kept between launches, such as which page descriptions were shown.
 */
public class PrefrenceUtil {

	private static final String PREFS_NAME = "page_flags";

	public static boolean getPrefrenceBoolean(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	public static void SavePrefrenceBoolean(Context context, String key, boolean value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
