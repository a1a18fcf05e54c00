/*
 * Parses a list response. Each element of the "contents" array is turned into a RequestsInfo, and
 * the list is stored with code 2. A non-zero or missing error_code returns early with code 1 and
 * the server's error_message.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.RequestsInfo;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestsParser implements BaseParser {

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

            List<RequestsInfo> list = new ArrayList<RequestsInfo>();
            JSONArray jsonArray = respObject.getJSONArray("contents");
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws on a non-object element, so one bad entry discards the
                // whole list and the result ends with "Data format error!".
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(new RequestsInfo(jsonObject));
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
