/*
 * Parses notification preferences. On success it stores contents.phone in the shared static
 * Constants.NOTIFICATION_PHONE_NUMBER. It also builds one Notifications per entry of
 * contents.item, carrying type, desc and the push, phone and email flags, and returns them with
 * code 2. A nonzero or missing error_code returns code 1 and error_message.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.Notifications;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;
import com.belnelor.utils.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsGetParser implements BaseParser {

    @Override
    public TaskResult parse(String jsonString) {
        TaskResult taskResult = new TaskResult();
        try {
            JSONObject dataJsonObject = new JSONObject(jsonString);
            int errorCode = dataJsonObject.optInt("error_code", 1);
            if (errorCode == 0) {
                //then success
                ArrayList<Notifications> notificationsArrayList = new ArrayList<>();
                JSONObject contents = dataJsonObject.getJSONObject("contents");

                // This is written before the item array is read, so the global changes even if a
                // later element fails to parse. A missing phone sets it to an empty string.
                Constants.NOTIFICATION_PHONE_NUMBER = contents.optString("phone", "");

                // item must be an array, and each element must hold a values object. getJSONArray
                // and getJSONObject throw otherwise, which discards the list.
                JSONArray jsonArray = contents.getJSONArray("item");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String type = jsonObject.optString("type");
                    String desc = jsonObject.optString("desc");

                    JSONObject valuesJsonObject = jsonObject.getJSONObject("values");

                    // Flags are normalized to 0 or 1. Only a value of exactly 1 counts as on, so 2
                    // or a missing key gives 0.
                    int push = valuesJsonObject.optInt("push") == 1 ? 1 : 0;
                    int phone = valuesJsonObject.optInt("phone") == 1 ? 1 : 0;
                    int email = valuesJsonObject.optInt("email") == 1 ? 1 : 0;

                    Notifications notifications = new Notifications(type, desc, push, phone, email);
                    notificationsArrayList.add(notifications);
                }

                taskResult.code = 2;
                taskResult.setData(notificationsArrayList);
            } else {
                String errorMessage = dataJsonObject.optString("error_message", "Error");
                taskResult.code = 1;
                taskResult.message = errorMessage;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only the message is set when parsing fails; code keeps its initial value.
            taskResult.message = "Data format error!";
        }
        return taskResult;
    }

}
