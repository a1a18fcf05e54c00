/*
 * Reads the "text", "phone_number" and "towing_company" strings from the "contents" object. They
 * are passed, in that order, into a RoadSideAssistance returned with code 2. A failing error_code
 * yields code 1 with the server's message. Malformed JSON yields "Data format error!".
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.RoadSideAssistance;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RoadSideAssistanceParser implements BaseParser {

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
            // optString without a fallback gives an empty string for each missing key, so an
            // object with some keys missing still succeeds.
            String textMesssage = contentObject.optString("text");
            String phoneNumber = contentObject.optString("phone_number");
            String towingCompany = contentObject.optString("towing_company");
            
            RoadSideAssistance roadSideAssistance = new RoadSideAssistance(textMesssage, phoneNumber, towingCompany);
            result.code = 2;
            result.setData(roadSideAssistance);

        } catch (JSONException e) {
            e.printStackTrace();
            result.message = "Data format error!";
        }

        return result;
    }

}
