/*
 * Sends a POST request to a service URL through the loopj HTTP client, optionally signed with an
 * OAuth 1.0 HMAC-SHA1 Authorization header. Callers construct it, add text fields with addParam
 * and files with addFile or addSingleFile, then call execute. execute appends the device fields,
 * copies everything into RequestParams, checks connectivity and attachment errors, signs from the
 * same pairs list and posts. The shared responseHandler passes the response text to the BaseParser
 * and hands its TaskResult to the AsyncTaskListener, while failures and early exits deliver a
 * TaskResult carrying only a message. Fields must be added before execute, because both
 * prepareParams and the signing methods read pairs and files.
 */
package com.belnelor.futil;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.belnelor.utils.Constants;
import com.belnelor.utils.UtilsMethods;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpsAsyncTask {
	AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
	/**
	 * Only SYNC_REQUEST uses this client, which runs the request on the calling thread; every
	 * other type goes through the asynchronous client above.
	 */
	SyncHttpClient syncHttpClient = new SyncHttpClient(false, 80, 443);

	/**
	 * Filled by prepareParams from pairs, files and singleFiles; the signing methods read those
	 * three collections, not this object.
	 */
	RequestParams params;
	ArrayList<NameValuePair> pairs;
	HashMap<String, ArrayList<String>> files;
	ArrayList<NameValuePair> singleFiles;
	/**
	 * Static, so one generator feeds the nonces of every instance.
	 */
	private static java.util.Random RAND = new java.util.Random();
	String mUrl;
	RequestType type;
	Context mContext;
	private boolean deviceParamsAdded;
	/**
	 * Holds the exception from the latest prepareParams call, if any, and makes execute stop
	 * before any request is sent.
	 */
	private Exception paramsError;

	public enum RequestType {
		HTTP_SIMPLE, HTTP_BASIC_OAUTH, HTTP_RESTRICTED_OAUTH, HTTP_RESTRECTED_MULTIPART, DELETE, SYNC_REQUEST
	};

	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {

			if (mTaskListener == null)
				return;
			// Decodes with the platform default charset before the parser sees the text.
			String page = new String(responseBody);
			Log.d("HTTP_TAG", "HTTP_TAG-> URL" + mUrl);
			Log.d("HTTP_TAG", "HTTP_TAG->" + page);
			TaskResult result = mParser.parse(page);
			mTaskListener.onComplete(result);

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			if (mTaskListener != null) {
				// The parser is not used on failure: a null body gives a generic message, an empty
				// body gives "Server Error", and any other body, such as an error page, is passed
				// back verbatim as the message.
				if (responseBody == null) {
					TaskResult result = new TaskResult();
					result.message = "Unknown error. Please try later.";
					mTaskListener.onComplete(result);
				} else {
					TaskResult result = new TaskResult();
					if (responseBody.length < 1)
						result.message = "Server Error";
					else
						result.message = new String(responseBody);
					mTaskListener.onComplete(result);
					Log.d("URL", "" + mUrl);
					Log.d("Server Invalid response", new String(responseBody));
				}
			} else {
				TaskResult result = new TaskResult();
				result.message = "Unknown error. Please try later.";
				if (mTaskListener != null)
					mTaskListener.onComplete(result);
			}

		}

		@Override
		public void onStart() {
			super.onStart();
		}

	};
	BaseParser mParser;
	AsyncTaskListener mTaskListener;

	public HttpsAsyncTask(Context context, String url, RequestType type,
			BaseParser parser, AsyncTaskListener listener) {
		mContext = context;
		// The resolved URL is used both as the post target and inside the signature base string,
		// so the two always match.
		mUrl = Constants.serviceUrl(url);
		this.type = type;
		mParser = parser;
		mTaskListener = listener;
		params = new RequestParams();
		pairs = new ArrayList<NameValuePair>();
		files = new HashMap<String, ArrayList<String>>();
		singleFiles = new ArrayList<NameValuePair>();
	}

	public void execute() {
		// This must run before the header is built, so that device_id and device_type are in pairs
		// when the signature reads them. They are appended only once.
		prepareParams();
		// This check comes after prepareParams, so the device fields are already queued even when
		// nothing is sent; the listener then gets SYSTEM_ERROR.
		if (!UtilsMethods.isNetworkConnected(mContext)) {
			TaskResult result = new TaskResult();
			result.code = BaseParser.SYSTEM_ERROR;
			result.message = "No Internet or Bad Connection!";
			if (mTaskListener != null)
				mTaskListener.onComplete(result);
			return;
		}
		// A file that could not be attached aborts the whole request rather than sending it
		// without that file.
		if (paramsError != null) {
			TaskResult result = new TaskResult();
			result.code = BaseParser.SYSTEM_ERROR;
			result.message = "Unknown error. Please try later.";
			if (mTaskListener != null)
				mTaskListener.onComplete(result);
			return;
		}

		// Exceptions from signing or posting are only printed here and the listener is not called
		// for them.
		try {
			if (type == RequestType.HTTP_BASIC_OAUTH) {
				String header = basicAOuthRequet();
				// addHeader stores the header on this instance's client, so a later execute on the
				// same object replaces it under the same name.
				client.addHeader("Authorization", header);
				client.post(mContext, mUrl, params, responseHandler);
			} else if (type == RequestType.HTTP_RESTRICTED_OAUTH) {
				String header = restrictedAOuthRequet();
				client.addHeader("Authorization", header);
				client.post(mContext, mUrl, params, responseHandler);
			} else if (type == RequestType.HTTP_RESTRECTED_MULTIPART) {
				String header = restrictedAOuthMultipartRequet();
				client.addHeader("Authorization", header);
				client.post(mContext, mUrl, params, responseHandler);
			} else if (type == RequestType.SYNC_REQUEST) {
				// Signed the same way as HTTP_BASIC_OAUTH; only the client differs.
				String header = basicAOuthRequet();
				syncHttpClient.addHeader("Authorization", header);
				syncHttpClient.post(mContext, mUrl, params, responseHandler);
			}
			else if (type == RequestType.HTTP_SIMPLE) {
				client.post(mContext, mUrl, params, responseHandler);
			}
			Log.d("params", params.toString());
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: addFile("photos", a) then addFile("photos", b) become parts photos[0] and
	 * photos[1], each with a MIME type guessed from its path; single files go under their bare key
	 * with no MIME type.
	 */
	private void prepareParams() {
		if (!deviceParamsAdded) {
			addParam("device_id", Constants.DEVICE_ID_PHONE);
			addParam("device_type", "android");
			deviceParamsAdded = true;
		}
		// Reset on every call so that an error from an earlier attempt does not block a retry.
		paramsError = null;
		try {
			for (int i = 0; i < pairs.size(); i++) {
				params.put(pairs.get(i).getName(), pairs.get(i).getValue());
			}

			for (Map.Entry<String, ArrayList<String>> entry : files.entrySet()) {
				String key = entry.getKey();
				ArrayList<String> values = entry.getValue();
				for (int i = 0; i < values.size(); i++) {
					params.put(key + "[" + i + "]", new File(values.get(i)),
							getMimeType(values.get(i)));
				}
			}

			for (NameValuePair pair : singleFiles) {
				params.put(pair.getName(), new File(pair.getValue()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			paramsError = e;
		}
	}

	public void addParam(String name, String value) {
		pairs.add(new BasicNameValuePair(name, value));
	}

	public void addFile(String key, String filePath) {
		// Paths for one key keep their insertion order, and that position becomes the [i] suffix
		// used both in the post and in the multipart signature.
		ArrayList<String> paths = files.get(key);
		if (paths == null) {
			paths = new ArrayList<String>();
			files.put(key, paths);
		}
		paths.add(filePath);
	}

	// This list used as single value
	public void addSingleFile(String key, String filePath) {
		singleFiles.add(new BasicNameValuePair(key, filePath));
	}

	@SuppressWarnings("unused")
	protected void onPostExecute(TaskResult result) {
		mTaskListener.onComplete(result);
	}

	/**
	 * Builds the consumer-only signature: the oauth fields and every added pair are sorted as
	 * "name=value" strings, joined with "&", URL-encoded and prefixed by "POST&" and the encoded
	 * URL, then signed with HMAC-SHA1.
	 */
	public String basicAOuthRequet() throws InvalidKeyException,
			NoSuchAlgorithmException, IllegalStateException,
			UnsupportedEncodingException {
		long unixTime = System.currentTimeMillis() / 1000L;
		// Nonce is a random int plus the current seconds, e.g. nextInt() -5 with time 1000 gives
		// "995", so it can be negative.
		String nonce = "" + (RAND.nextInt() + unixTime);
		String timeStamp = "" + unixTime;
		String baseString = "oauth_consumer_key="
				+ Constants.oauth_consumer_key + " oauth_nonce=" + nonce
				+ " oauth_signature_method=HMAC-SHA1 oauth_timestamp="
				+ timeStamp + " oauth_version=1.0";
		// Splitting on spaces yields one "name=value" token per oauth field, which relies on the
		// joined values containing no spaces.
		String temp[] = baseString.split(" ");

		ArrayList<String> data = new ArrayList<String>();

		for (int k = 0; k < temp.length; k++) {
			data.add(temp[k]);
		}
		for (int i = 0; i < pairs.size(); i++) {
			NameValuePair pair = pairs.get(i);
			data.add(pair.getName() + "=" + pair.getValue());

		}

		// Sorted by natural String order of the whole "name=value" text, so the server must
		// rebuild the same order for the signature to verify.
		Collections.sort(data);

		String baseStringMain = "";

		for (int reval = 0; reval < data.size(); reval++) {
			if (reval == 0) {
				baseStringMain = data.get(reval);
			} else {
				baseStringMain = baseStringMain + "&" + data.get(reval);
			}
		}

		// The joined string is encoded once as a whole, e.g. "a=1&b=2" becomes "a%3D1%26b%3D2".
		String baseSignature = URLEncoder.encode(baseStringMain);

		String mainDataSignature = "POST&" + URLEncoder.encode(mUrl) + "&"
				+ baseSignature;
		// No token secret here, so the key ends with a bare "&".
		String cKey = Constants.consumer_secret + "&";
		String signature = URLEncoder.encode(computeHmac(mainDataSignature,
				cKey));

		// Added fields are signed but not repeated in the header; only the oauth values appear in
		// it.
		String authHeaderData = "OAuth " + "oauth_consumer_key=\""
				+ Constants.oauth_consumer_key + "\","
				+ "oauth_signature_method=\"HMAC-SHA1\"," + "oauth_signature=\""
				+ signature + "\"," + "oauth_timestamp=\"" + timeStamp + "\","
				+ "oauth_nonce=\"" + nonce + "\"," + "oauth_version=\"1.0\"";
		return authHeaderData;
	}

	/**
	 * Same steps as basicAOuthRequet, but oauth_token joins the signed fields and the header, and
	 * the key appends oauth_token_secret after the "&".
	 */
	public String restrictedAOuthRequet() throws InvalidKeyException,
			NoSuchAlgorithmException, IllegalStateException,
			UnsupportedEncodingException, Exception {
		long unixTime = System.currentTimeMillis() / 1000L;
		String nonce = "" + (RAND.nextInt() + unixTime);
		String timeStamp = "" + unixTime;
		String baseString = "oauth_consumer_key="
				+ Constants.oauth_consumer_key + " oauth_nonce=" + nonce
				+ " oauth_signature_method=HMAC-SHA1 oauth_timestamp="
				+ timeStamp + " oauth_version=1.0 oauth_token="
				+ Constants.oauth_token;
		String temp[] = baseString.split(" ");

		ArrayList<String> data = new ArrayList<String>();

		for (int k = 0; k < temp.length; k++) {
			data.add(temp[k]);
		}
		for (int i = 0; i < pairs.size(); i++) {
			NameValuePair pair = pairs.get(i);
			data.add(pair.getName() + "=" + pair.getValue());

		}

		Collections.sort(data);

		String baseStringMain = "";

		for (int reval = 0; reval < data.size(); reval++) {
			if (reval == 0) {
				baseStringMain = data.get(reval);
			} else {
				baseStringMain = baseStringMain + "&" + data.get(reval);
			}
		}

		String baseSignature = URLEncoder.encode(baseStringMain);

		String mainDataSignature = "POST&" + URLEncoder.encode(mUrl) + "&"
				+ baseSignature;
		String cKey = Constants.consumer_secret + "&"
				+ Constants.oauth_token_secret;
		String signature = URLEncoder.encode(computeHmac(mainDataSignature,
				cKey));

		String authHeaderData = "OAuth " + "oauth_consumer_key=\""
				+ Constants.oauth_consumer_key + "\","
				+ "oauth_signature_method=\"HMAC-SHA1\"," + "oauth_signature=\""
				+ signature + "\"," + "oauth_timestamp=\"" + timeStamp + "\","
				+ "oauth_nonce=\"" + nonce + "\"," + "oauth_version=\"1.0\","
				+ "oauth_token=\"" + Constants.oauth_token + "\"";
		return authHeaderData;
	}

	/**
	 * Like restrictedAOuthRequet, but each file added through addFile is also signed as
	 * "key[i]=path", the same names prepareParams uses; files from addSingleFile are not signed.
	 */
	public String restrictedAOuthMultipartRequet() throws InvalidKeyException,
			NoSuchAlgorithmException, IllegalStateException,
			UnsupportedEncodingException, Exception {
		long unixTime = System.currentTimeMillis() / 1000L;
		String nonce = "" + (RAND.nextInt() + unixTime);
		String timeStamp = "" + unixTime;
		String baseString = "oauth_consumer_key="
				+ Constants.oauth_consumer_key + " oauth_nonce=" + nonce
				+ " oauth_signature_method=HMAC-SHA1 oauth_timestamp="
				+ timeStamp + " oauth_version=1.0 oauth_token="
				+ Constants.oauth_token;
		String temp[] = baseString.split(" ");

		ArrayList<String> data = new ArrayList<String>();

		for (int k = 0; k < temp.length; k++) {
			data.add(temp[k]);
		}
		for (int i = 0; i < pairs.size(); i++) {
			NameValuePair pair = pairs.get(i);
			data.add(pair.getName() + "=" + pair.getValue());

		}

		// Add multipart data to sign
		for (Map.Entry<String, ArrayList<String>> entry : files.entrySet()) {
			String key = entry.getKey();
			ArrayList<String> values = entry.getValue();
			for (int i = 0; i < values.size(); i++) {
				data.add(key + "[" + i + "]=" + values.get(i));
			}
		}

		Collections.sort(data);

		String baseStringMain = "";

		for (int reval = 0; reval < data.size(); reval++) {
			if (reval == 0) {
				baseStringMain = data.get(reval);
			} else {
				baseStringMain = baseStringMain + "&" + data.get(reval);
			}
		}

		String baseSignature = URLEncoder.encode(baseStringMain);

		String mainDataSignature = "POST&" + URLEncoder.encode(mUrl) + "&"
				+ baseSignature;
		String cKey = Constants.consumer_secret + "&"
				+ Constants.oauth_token_secret;
		String signature = URLEncoder.encode(computeHmac(mainDataSignature,
				cKey));

		String authHeaderData = "OAuth " + "oauth_consumer_key=\""
				+ Constants.oauth_consumer_key + "\","
				+ "oauth_signature_method=\"HMAC-SHA1\"," + "oauth_signature=\""
				+ signature + "\"," + "oauth_timestamp=\"" + timeStamp + "\","
				+ "oauth_nonce=\"" + nonce + "\"," + "oauth_version=\"1.0\","
				+ "oauth_token=\"" + Constants.oauth_token + "\"";
		return authHeaderData;
	}

	/**
	 * Key and text are turned into bytes with the platform default charset, and the raw MAC is
	 * Base64-encoded with flag 0 before the callers URL-encode it.
	 */
	public String computeHmac(String baseString, String cKey)
			throws NoSuchAlgorithmException, InvalidKeyException,
			IllegalStateException, UnsupportedEncodingException {
		SecretKey secretKey = null;

		byte[] keyBytes = cKey.getBytes();
		secretKey = new SecretKeySpec(keyBytes, "HmacSHA1");

		Mac mac = Mac.getInstance("HmacSHA1");

		mac.init(secretKey);

		byte[] text = baseString.getBytes();

		byte[] base = Base64.encode(mac.doFinal(text), 0);

		return new String(base);
	}

	/**
	 * Only requests on the asynchronous client are cancelled; the flag is passed straight to the
	 * library.
	 */
	public void cancel(boolean b) {
		client.cancelAllRequests(b);
	}

	/**
	 * Returns null when no extension is found or the platform has no type for it, and the file is
	 * then posted without a MIME type.
	 */
	public static String getMimeType(String url) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension == null || extension.isEmpty()) {
			extension = fileExt(url);
		}
		String type = null;
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}

	/**
	 * Example: "/x/pic.JPG?v=2" loses its query, keeps ".JPG" and returns "jpg"; the last dot
	 * anywhere in the path counts, so "/dir.v2/file" gives "v2" after cutting at "/".
	 */
	private static String fileExt(String url) {
		if (url.indexOf("?") > -1) {
			url = url.substring(0, url.indexOf("?"));
		}
		if (url.lastIndexOf(".") == -1) {
			return null;
		} else {
			String ext = url.substring(url.lastIndexOf("."));
			if (ext.indexOf("%") > -1) {
				ext = ext.substring(0, ext.indexOf("%"));
			}
			if (ext.indexOf("/") > -1) {
				ext = ext.substring(0, ext.indexOf("/"));
			}
			return ext.toLowerCase().replace(".", "");
		}
	}
}
