/*
 * Parses the service-history list. Each element of the "contents" array becomes a
 * ServiceHistoryBoUpdated, and the list is stored with code 2. A non-zero or missing error_code
 * returns code 1 with the server's message. A JSONException gives "Data format error!" with code
 * unset.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.ServiceHistoryBoUpdated;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesHistoryParser implements BaseParser {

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

            List<ServiceHistoryBoUpdated> list = new ArrayList<ServiceHistoryBoUpdated>();
            JSONArray jsonArray = respObject.getJSONArray("contents");

            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws on a non-object element, so one bad entry fails the whole
                // response instead of being skipped.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(new ServiceHistoryBoUpdated(jsonObject));
            }

            result.code = 2;
            result.setData(list);

        } catch (JSONException e) {
            e.printStackTrace();
            result.message = "Data format error!";
        }

        return result;
    }

}
