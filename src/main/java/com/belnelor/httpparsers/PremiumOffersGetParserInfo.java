/*
 * Wraps the contents object of a premium offers response in a PremiumOffersGetInfo, returned with
 * code 2. A nonzero or missing error_code returns code 1 and the error_message. Invalid JSON
 * returns only a message.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.PremiumOffersGetInfo;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumOffersGetParserInfo implements BaseParser{

    @Override
    public TaskResult parse(String jsonString) {
        TaskResult taskResult = new TaskResult();
        try {
            JSONObject dataJsonObject = new JSONObject(jsonString);
            // The default of 1 means only an explicit 0 reaches the success branch.
            int errorCode = dataJsonObject.optInt("error_code", 1);
            if (errorCode == 0) {
                //then success

                JSONObject contents = dataJsonObject.getJSONObject("contents");
                // contents is an object here; a missing or non-object one throws above.
                PremiumOffersGetInfo premiumOffersGetInfo = new PremiumOffersGetInfo(contents);

                taskResult.code = 2;
                taskResult.setData(premiumOffersGetInfo);
            } else {
                String errorMessage = dataJsonObject.optString("error_message", "Error");
                taskResult.code = 1;
                taskResult.message = errorMessage;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSONException is caught here. Other exceptions from the PremiumOffersGetInfo
            // constructor reach the caller, and code keeps its initial value.
            taskResult.message = "Data format error!";
        }
        return taskResult;
    }

}
