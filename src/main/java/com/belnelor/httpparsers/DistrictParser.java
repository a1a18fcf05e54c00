/*
 * Parses a JSON response into a list of District objects inside a TaskResult. An error_code of 0
 * selects the success path, which walks the contents array and fills each District's id and title.
 * Any other code, including a missing one, copies error_message into the result. A malformed
 * document or a wrongly typed field ends in the JSONException handler.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.District;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistrictParser implements BaseParser {

    @Override
    public TaskResult parse(String s) {
        TaskResult taskResult = new TaskResult();
        try {
            JSONObject jsonObject = new JSONObject(s);
            // The default of 1 means a response without error_code is treated as an error, not as
            // success.
            int errorCode = jsonObject.optInt("error_code", 1);
            if (errorCode == 0) {
                //then success
                ArrayList<District> districtArrayList = new ArrayList<>();
                // getJSONArray and getJSONObject throw when contents or an element is missing or
                // of the wrong type, so one bad element discards the whole list.
                JSONArray districtsJsonArray = jsonObject.getJSONArray("contents");
                for (int i = 0; i < districtsJsonArray.length(); i++) {
                    JSONObject districtObject = districtsJsonArray.getJSONObject(i);

                    District district = new District();
                    // optString yields an empty string for an absent key, so a District can have
                    // an empty id or title.
                    district.id = districtObject.optString("id");
                    district.title = districtObject.optString("title");

                    districtArrayList.add(district);
                }
                taskResult.code = 2;
                taskResult.setData(districtArrayList);
            } else {
                String errorMessage = jsonObject.optString("error_message", "Error");
                taskResult.code = 1;
                taskResult.message = errorMessage;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // code is not assigned on this path, so it keeps the value the new TaskResult started
            // with and only the message is set.
            taskResult.message = "Data format error!";
        }
        return taskResult;
    }
}
