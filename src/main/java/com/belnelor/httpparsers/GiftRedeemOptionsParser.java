/*
 * Builds a list of GiftRedeemPointsOptions from the contents array of a JSON response, one per
 * element, and returns it with code 2. A nonzero or missing error_code gives code 1 and the server
 * message instead.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.GiftRedeemPointsOptions;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftRedeemOptionsParser implements BaseParser {

    @Override
    public TaskResult parse(String jsonString) {
        TaskResult taskResult = new TaskResult();

        try {
            JSONObject dataJsonObject = new JSONObject(jsonString);
            int errorCode = dataJsonObject.optInt("error_code", 1);
            if (errorCode == 0) {
                //then success

                ArrayList<GiftRedeemPointsOptions> arrayList =  new ArrayList<>();
                // Throws if contents is absent or not an array, which sends control to the catch
                // block with no list set.
                JSONArray jsonArray = dataJsonObject.getJSONArray("contents");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject gives null for an element that is not an object, and that null
                    // is passed to the constructor as it is.
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    GiftRedeemPointsOptions giftRedeemPointsOptions = new GiftRedeemPointsOptions(jsonObject);
                    arrayList.add(giftRedeemPointsOptions);
                }

                // An empty contents array still succeeds, with an empty list.
                taskResult.code = 2;
                taskResult.setData(arrayList);
            } else {
                String errorMessage = dataJsonObject.optString("error_message", "Error");
                taskResult.code = 1;
                taskResult.message = errorMessage;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // code is not set on this path, so it keeps its initial value.
            taskResult.message = "Data format error!";
        }

        return taskResult;
    }

}
