/*
 * Parses a response whose "contents" object becomes one SocialStoreInfo stored with code 2. This
 * follows the shared error_code check, which returns code 1 with the server's message for any
 * non-zero or missing code.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.SocialStoreInfo;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialStoreParser implements BaseParser {

    @Override
    public TaskResult parse(String jsonData) {

        TaskResult result = new TaskResult();
        try {
            JSONObject respObject = new JSONObject(jsonData);

            int errorCode = respObject.optInt("error_code", 1);

            if (errorCode != 0) {
                String errorMessage = respObject.optString("error_message", "Error");
                result.code = 1;
                result.message = errorMessage;
                return result;
            }

            // Throws JSONException if "contents" is absent or not an object, ending in "Data
            // format error!" without setting the success code.
            JSONObject contents = respObject.getJSONObject("contents");
            SocialStoreInfo socialStoreInfo = new SocialStoreInfo(contents);
            result.code = 2;
            result.setData(socialStoreInfo);

        } catch (JSONException e) {
            e.printStackTrace();
            result.message = "Data format error!";
        }

        return result;
    }

}
