/*
 * Parses the user profile response into a User. As side effects, it stores recommendation settings
 * and any OAuth token in static Constants fields, and saves the token to the "app_prefs"
 * SharedPreferences of the Context given at construction. User fields may sit under contents.user
 * or directly in contents.
 */
package com.belnelor.httpparsers;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnelor.bo.User;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;
import com.belnelor.utils.Constants;

import org.json.JSONObject;

/**
 * Class for parsing the http response for the user profile
 * 
 */
public class UserInfoParser implements BaseParser {
	Context context;
	/**
	 * Creates a instance of {@link UserInfoParser}
	 */
	public UserInfoParser(Context context) {
		this.context = context;
	}

	/**
	 * Method to parse the http response
	 */
	public TaskResult parse(String jsonString) {
		TaskResult result = new TaskResult();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			int errorCode = jObj.optInt("error_code", 1);
			if (errorCode != 0) {
				String errorMessage = jObj.optString("error_message", "Error");
				result.code = 1;
				result.message = errorMessage;
				return result;
			}
			User user;
			JSONObject contentsObj = jObj.optJSONObject("contents");
			// These statics change before the user is built, so they keep the new values even if a
			// later step fails; missing keys give false and 0.
			Constants.IS_RECOMMENDED_AVAILABLE=contentsObj.optBoolean("recommend_available");
			Constants.RECOMMENDED_ALERT=	contentsObj.optInt("recommended_reminder");

			// With a nested user object, rewards is read from it; otherwise contents supplies both
			// the rewards and the user fields.
			if(contentsObj.has("user")){
				JSONObject userObj = contentsObj.getJSONObject("user");
				JSONObject pointsObj = userObj.optJSONObject("rewards");
				user = new User(pointsObj, userObj);
			}else{
				JSONObject pointsObj = contentsObj.optJSONObject("rewards");
				user = new User(pointsObj, contentsObj);
			}
            //Setting request token and token secret in the constant class
			if(contentsObj.has("token")){
				JSONObject tokenObj = contentsObj.getJSONObject("token");
				String oAuth = tokenObj.optString("oauth_token");
				String secretKey = tokenObj.optString("oauth_token_secret");
				Constants.oauth_token = oAuth;
				Constants.oauth_token_secret = secretKey;
				//Store the token in shared preferences 
				SharedPreferences prefs = context.getSharedPreferences(
						"app_prefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("oauth_token", oAuth);
				editor.putString("oauth_token_secret", secretKey);
				// commit writes synchronously; absent token keys are stored as empty strings.
				editor.commit();
			}
			result.code = 2;
			result.setData(user);
		} catch (Exception e) {
			e.printStackTrace();
			result.code = 1;
			result.message = "Data format error!";
		}
		return result;
	}
}
