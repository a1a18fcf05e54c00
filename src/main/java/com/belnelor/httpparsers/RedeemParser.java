/*
 * Extracts a point total. On a zero error_code, the "new_point_total" of the "contents" object is
 * stored as a String with code 2. Otherwise code 1 carries the server's message.
 */
package com.belnelor.httpparsers;

import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemParser implements BaseParser {

    public RedeemParser() {

    }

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

            JSONObject contentObject = respObject.getJSONObject("contents");

            // optString with no fallback returns an empty string when the key is missing, so a
            // successful result can carry "" as the total.
            String pointTotal = contentObject.optString("new_point_total");

            result.code = 2;
            result.setData(pointTotal);

        } catch (JSONException e) {
            e.printStackTrace();
            result.message = "Data format error!";
        }

        return result;
    }
}
