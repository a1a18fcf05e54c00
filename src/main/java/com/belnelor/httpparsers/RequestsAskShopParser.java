/*
 * Parses a response whose "contents" object becomes one RequestsAskShopInfo, stored with code 2. A
 * failing error_code yields code 1 with the server's message. Malformed JSON yields "Data format
 * error!".
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.RequestsAskShopInfo;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestsAskShopParser implements BaseParser {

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

            // getJSONObject throws if "contents" is absent or not an object, so in that case the
            // success code is never set.
            JSONObject contents = respObject.getJSONObject("contents");
            RequestsAskShopInfo askShopInfo = new RequestsAskShopInfo(contents);
            result.code = 2;
            result.setData(askShopInfo);

        } catch (JSONException e) {
            e.printStackTrace();
            result.message = "Data format error!";
        }

        return result;
    }
}
