/*
 * Parses an appointment-request response into one RequestsAppointmentInfo, built from the
 * "contents" object and stored with code 2. A non-zero or missing error_code yields code 1 with
 * the server's error_message, falling back to "Error" when that field is absent.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.RequestsAppointmentInfo;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestsAppointmentParser implements BaseParser {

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

            // Throws when "contents" is missing or not an object.
            JSONObject contents = respObject.getJSONObject("contents");
            RequestsAppointmentInfo appointmentInfo = new RequestsAppointmentInfo(contents);
            result.code = 2;
            result.setData(appointmentInfo);

        } catch (JSONException e) {
            // Only JSONException is caught here, and the code field keeps its initial value.
            e.printStackTrace();
            result.message = "Data format error!";
        }
        return result;

    }
}
