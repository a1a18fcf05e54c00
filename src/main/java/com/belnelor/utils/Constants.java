package com.belnelor.utils;

import com.belnelor.bo.PhoneContact;

import java.util.List;

/**
 * Values shared across the app: the session tokens, the device ids, the OAuth consumer
 * credentials, the web service's address and a few flags that the user's profile sets.
 */
public class Constants {

	/**
	 * The web service's base address (scheme, host and port, e.g. "http://127.0.0.1:8080").
	 * Unset by default: every request then goes to the address its caller wrote. When set,
	 * serviceUrl puts it in place of each request URL's scheme and host.
	 */
	public static String WEB_SERVICE_BASE_URL = null;

	/** The OAuth consumer credentials that sign every request. */
	public static String oauth_consumer_key = "android-app";
	public static String consumer_secret = "android-app-secret";

	/** The logged-in user's session, saved in the "app_prefs" preferences. */
	public static String oauth_token;
	public static String oauth_token_secret;

	public static String DEVICE_ID;
	public static String DEVICE_ID_PHONE;

	public static String NOTIFICATION_PHONE_NUMBER;

	public static boolean IS_RECOMMENDED_AVAILABLE;
	public static int RECOMMENDED_ALERT;

	/** The phone contacts read once by the contact picker, kept for its next opening. */
	public static List<PhoneContact> contactsList;

	/**
	 * Returns the URL with its scheme and host replaced by WEB_SERVICE_BASE_URL, or unchanged
	 * when that is unset. "https://host/webservice/x/" gives base + "/webservice/x/".
	 */
	public static String serviceUrl(String url) {
		if (WEB_SERVICE_BASE_URL == null || url == null) {
			return url;
		}
		int scheme = url.indexOf("://");
		int path = scheme < 0 ? -1 : url.indexOf('/', scheme + 3);
		return WEB_SERVICE_BASE_URL + (path < 0 ? "/" : url.substring(path));
	}
}
