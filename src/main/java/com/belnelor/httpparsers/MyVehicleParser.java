/*
 * Builds a list of MyVehicle objects, one per element of the contents array, and returns it with
 * code 2. A nonzero or missing error_code returns code 1 with the server's error_message instead.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.MyVehicle;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVehicleParser implements BaseParser {

    @Override
    public TaskResult parse(String jsonString) {
        TaskResult taskResult = new TaskResult();
        try {
            JSONObject dataJsonObject = new JSONObject(jsonString);
            int errorCode = dataJsonObject.optInt("error_code", 1);
            if (errorCode == 0) {
                //then success
                ArrayList<MyVehicle> myVehicleArrayList = new ArrayList<>();
                // A missing or non-array contents throws, which leaves the result without data.
                JSONArray jsonArray = dataJsonObject.getJSONArray("contents");

                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws on any element that is not an object, so one bad entry
                    // fails the whole parse rather than being skipped.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MyVehicle myVehicle = new MyVehicle(jsonObject);

                    myVehicleArrayList.add(myVehicle);
                }

                // An empty array still yields code 2 with an empty list.
                taskResult.code = 2;
                taskResult.setData(myVehicleArrayList);
            } else {
                String errorMessage = dataJsonObject.optString("error_message", "Error");
                taskResult.code = 1;
                taskResult.message = errorMessage;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // code keeps its initial value on this path, and only the message describes the
            // failure.
            taskResult.message = "Data format error!";
        }
        return taskResult;
    }
}
