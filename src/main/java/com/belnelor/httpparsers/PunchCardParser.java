/*
 * Parses a single punch card. A zero error_code leads to the "contents" object being wrapped in a
 * PunchCard and stored with code 2. A non-zero or missing error_code gives code 1 with the
 * server's error_message, or "Error" if that is absent. Malformed JSON sets "Data format error!"
 * and leaves code unset.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.PunchCard;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the response for the punch card 
 */
public class PunchCardParser implements BaseParser {

    @Override
    public TaskResult parse(String jsonData) {
        TaskResult result = new TaskResult();
        try {

            JSONObject respObject = new JSONObject(jsonData);

            // Defaulting to 1 means a response with no error_code is rejected.
            int errorCode = respObject.optInt("error_code", 1);

            if (errorCode != 0) {
                String errorMessage = respObject.optString("error_message", "Error");
                result.code = 1;
                result.message = errorMessage;
                return result;
            }

            // getJSONObject throws when "contents" is missing or not an object.
            JSONObject contents = respObject.getJSONObject("contents");
            PunchCard punchCard = new PunchCard(contents);
            result.code = 2;
            result.setData(punchCard);

        } catch (JSONException e) {
            e.printStackTrace();
            result.message = "Data format error!";
        }

        return result;
    }
}
