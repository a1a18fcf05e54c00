/*
 * Converts the contents array of a JSON response into Legal objects, one per element, in array
 * order, and returns them with code 2. Other error codes, including a missing one, return code 1
 * with error_message. Malformed JSON returns only a message.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.Legal;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LegalParser implements BaseParser {
    @Override
    public TaskResult parse(String s) {
        TaskResult taskResult = new TaskResult();
        try {
            JSONObject jsonObject = new JSONObject(s);
            int errorCode = jsonObject.optInt("error_code", 1);

            if (errorCode == 0) {
                //then success
                ArrayList<Legal> legals = new ArrayList<>();

                // getJSONArray throws if contents is missing or not an array, which abandons the
                // list.
                JSONArray legalsJsonArray = jsonObject.getJSONArray("contents");
                for (int i = 0; i < legalsJsonArray.length(); i++) {
                    // Elements that are not objects become null and are still passed to the Legal
                    // constructor.
                    JSONObject legalObject = legalsJsonArray.optJSONObject(i);

                    Legal legal = new Legal(legalObject);
                    legals.add(legal);
                }
                taskResult.code = 2;
                taskResult.setData(legals);
            } else {
                String errorMessage = jsonObject.optString("error_message", "Error");
                taskResult.code = 1;
                taskResult.message = errorMessage;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // code stays at its initial value here.
            taskResult.message = "Data format error!";
        }
        return taskResult;
    }
}
