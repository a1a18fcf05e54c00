/*
 * Reads the name, number, image and warranty strings from the contents object of a JSON response
 * into a PeaceOfMindWarranty, returned with code 2. A nonzero or missing error_code returns code 1
 * with error_message, which defaults to "Error".
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.PeaceOfMindWarranty;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PeaceOfMindWarrantyParser implements BaseParser {

    @Override
    public TaskResult parse(String jsonString) {
        TaskResult taskResult = new TaskResult();

        try {
            JSONObject dataJsonObject = new JSONObject(jsonString);
            // The default of 1 sends responses without error_code to the error branch.
            int errorCode = dataJsonObject.optInt("error_code", 1);
            if (errorCode == 0) {
                //then success

                JSONObject contents = dataJsonObject.getJSONObject("contents");
                // Absent fields become empty strings through optString rather than failing the
                // parse.
                String name = contents.optString("name");
                String number = contents.optString("number");
                String image = contents.optString("image");
                String warranty = contents.optString("warranty");

                PeaceOfMindWarranty peaceOfMindWarranty = new PeaceOfMindWarranty(name, number, image, warranty);

                taskResult.code = 2;
                taskResult.setData(peaceOfMindWarranty);
            } else {
                String errorMessage = dataJsonObject.optString("error_message", "Error");
                taskResult.code = 1;
                taskResult.message = errorMessage;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body or a missing contents object leaves code unset and gives this
            // message.
            taskResult.message = "Data format error!";
        }

        return taskResult;
    }

}
