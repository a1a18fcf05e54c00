/*
 * Parses a single redeem-option response. The "contents" object is wrapped in one RedeemOptions
 * and stored with code 2. A failing error_code yields code 1 and the server's message.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.RedeemOptions;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemOptionDetailsParser implements BaseParser {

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

            // Unlike the list parser, "contents" must be an object here. An array or an absent
            // value throws and ends in "Data format error!".
            JSONObject contents = respObject.getJSONObject("contents");
            RedeemOptions redeemOptions = new RedeemOptions(contents);
            result.code = 2;
            result.setData(redeemOptions);

        } catch (JSONException e) {
            e.printStackTrace();
            result.message = "Data format error!";
        }

        return result;

    }

}
