package com.belnelor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept for the user between launches, such as the time of the last maintenance reminder.
 */
public class UserData {

	private static final String PREFS_NAME = "user_data";

	public static String getStringValue(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void saveStringValue(Context context, String value, String key) {
		prefs(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
