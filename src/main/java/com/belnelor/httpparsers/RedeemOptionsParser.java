/*
 * Parses a list of redeem options. After the error_code check, each element of the "contents"
 * array becomes a RedeemOptions, and the list is stored with code 2. A failing error_code gives
 * code 1 with the server's message. Any JSONException gives "Data format error!" with code unset.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.RedeemOptions;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemOptionsParser implements BaseParser {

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
            
            List<RedeemOptions> redeemList = new ArrayList<RedeemOptions>();

            JSONArray contentArray = respObject.getJSONArray("contents");

            for (int i = 0; i < contentArray.length(); i++) {
                // optJSONObject returns null for a non-object element, and that null is handed to
                // the RedeemOptions constructor instead of stopping the loop. An empty array gives
                // an empty list.
                JSONObject nextObject = contentArray.optJSONObject(i);
                RedeemOptions redeemOptions = new RedeemOptions(nextObject);
                
                redeemList.add(redeemOptions);
            }
            
            result.code = 2;
            result.setData(redeemList);
            
        } catch (JSONException e) {
            e.printStackTrace();
            result.message = "Data format error!";
        }

        return result;
    }
}
