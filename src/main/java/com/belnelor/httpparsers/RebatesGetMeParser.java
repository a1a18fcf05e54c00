/*
 * Parses a rebates response into one RebatesGetMe built from the "contents" object, following the
 * shared pattern. A non-zero error_code gives code 1 with the server's message. Success gives code
 * 2 with the object. When parsing throws, the result gets the fixed "Data format error!" text.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.RebatesGetMe;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RebatesGetMeParser implements BaseParser {

    @Override
    public TaskResult parse(String jsonData) {
        TaskResult result = new TaskResult();
        try {
            JSONObject respObject = new JSONObject(jsonData);

            int errorCode = respObject.optInt("error_code", 1);

            // Any value other than 0 takes this branch, including the default 1 used when the
            // field is missing.
            if (errorCode != 0) {
                String errorMessage = respObject.optString("error_message", "Error");
                result.code = 1;
                result.message = errorMessage;
                return result;
            }

            // Throws here if "contents" is missing or not an object.
            JSONObject contents = respObject.getJSONObject("contents");
            RebatesGetMe rebates = new RebatesGetMe(contents);
            result.code = 2;
            result.setData(rebates);

        } catch (JSONException e) {
            e.printStackTrace();
            result.message = "Data format error!";
        }

        return result;
    }
}
