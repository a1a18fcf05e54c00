/*
 * Reports only the outcome of a response. An error_code of 0 gives code 2 with no data attached,
 * and any other or missing code gives code 1 with the error_message.
 */
package com.belnelor.httpparsers;

import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class NewServicesRecordParser implements BaseParser {

    @Override
    public TaskResult parse(String jsonString) {
        TaskResult taskResult = new TaskResult();
        try {
            JSONObject dataJsonObject = new JSONObject(jsonString);
            // The default of 1 means a body without error_code is reported as an error.
            int errorCode = dataJsonObject.optInt("error_code", 1);
            if (errorCode == 0) {
                //then success
                dataJsonObject.optJSONObject("contents");

                taskResult.code = 2;
            } else {
                String errorMessage = dataJsonObject.optString("error_message", "Error");
                taskResult.code = 1;
                taskResult.message = errorMessage;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // code is left unset when the response is not valid JSON.
            taskResult.message = "Data format error!";
        }
        return taskResult;
    }
}
