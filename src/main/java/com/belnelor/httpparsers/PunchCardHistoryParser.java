/*
 * Parses the punch-card history response. After the shared error_code check, each element of the
 * "contents" array is wrapped in a PunchCardHistory, and the list is returned with code 2. Only
 * JSONException is caught, which turns malformed input into the fixed "Data format error!"
 * message.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.PunchCardHistory;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the punch card history response 
 */
public class PunchCardHistoryParser implements BaseParser {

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

            List<PunchCardHistory> punchHistory = new ArrayList<PunchCardHistory>();

            JSONArray contentsArray = respObject.getJSONArray("contents");

            for (int i = 0; i < contentsArray.length(); i++) {
                // optJSONObject yields null for an element that is not an object, so such an
                // element reaches the PunchCardHistory constructor as null instead of stopping the
                // parse.
                JSONObject nextObject = contentsArray.optJSONObject(i);
                PunchCardHistory history = new PunchCardHistory(nextObject);
                punchHistory.add(history);
            }

            result.code = 2;
            result.setData(punchHistory);

        } catch (JSONException e) {
            e.printStackTrace();
            result.message = "Data format error!";
        }

        return result;
    }
}
