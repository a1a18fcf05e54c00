/*
 * Parses a gift response. An error_code of 0 hands the contents object to the Gift constructor and
 * returns the Gift with code 2. Any other code returns code 1 with error_message, which defaults
 * to "Error".
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.Gift;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftParser implements BaseParser{

    @Override
    public TaskResult parse(String jsonString) {
        TaskResult taskResult = new TaskResult();
        try {
            JSONObject dataJsonObject = new JSONObject(jsonString);
            // A missing error_code defaults to 1, so only an explicit 0 reaches the success
            // branch.
            int errorCode = dataJsonObject.optInt("error_code", 1);
            // On success, contents goes straight to the Gift constructor. It throws instead if
            // contents is missing or not an object.
            if (errorCode == 0) {
                //then success
                Gift giftObject = new Gift( dataJsonObject.getJSONObject("contents"));
                taskResult.code = 2;
                taskResult.setData(giftObject);
            } else {
                String errorMessage = dataJsonObject.optString("error_message", "Error");
                taskResult.code = 1;
                taskResult.message = errorMessage;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSONException is handled here. Other exceptions from the Gift constructor reach
            // the caller, and code keeps its initial value.
            taskResult.message = "Data format error!";
        }
        return taskResult;
    }

}
