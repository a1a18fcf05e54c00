package com.belnelor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belnelor.napa.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens: alerts, connectivity, text checks and formats.
 */
public class UtilsMethods {

	/**
	 * A builder for an alert with the app's name as title and the message, which may hold simple
	 * HTML such as <b> and <br/>. Callers add their buttons and show it.
	 */
	public static AlertDialog.Builder showAlertDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(message == null ? "" : Html.fromHtml(message));
		return builder;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/**
	 * Turns a server date "yyyy-MM-dd" (a time after it is ignored) into "MM/dd/yyyy". Text in
	 * another form is returned as it is.
	 */
	public static String convertDate(String date) {
		try {
			Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
			return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(parsed);
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * Formats a ten-digit number as "(555) 123-4567", ignoring other characters. Numbers of other
	 * lengths are returned as they are.
	 */
	public static String convertNumberToUsFormate(String number) {
		if (number == null) {
			return "";
		}
		String digits = number.replaceAll("[^0-9]", "");
		if (digits.length() != 10) {
			return number;
		}
		return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
	}

	public static void hideKeyborad(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
