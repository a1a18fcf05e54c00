/*
 * Checks a response only for success and returns no data. A zero error_code sets code 2. A
 * non-zero or missing one sets code 1 with the server's error_message, or "Error" if that is
 * absent. Malformed JSON sets "Data format error!".
 */
package com.belnelor.httpparsers;

import android.content.Context;

import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterationParser implements BaseParser {

    private Context context;

    public RegisterationParser(Context context) {
        this.context = context;
    }

    @Override
    public TaskResult parse(String jsonData) {

        TaskResult result = new TaskResult();
        try {

            JSONObject respObject = new JSONObject(jsonData);

            int errorCode = respObject.optInt("error_code", 1);
            
            if (errorCode != 0){
                String errorMessage = respObject.optString("error_message", "Error"); 
                result.code = 1;
                result.message = errorMessage;
                return result;
            }

            // Nothing beyond error_code is read, so any "contents" in the response is ignored.
            result.code = 2;

        } catch (JSONException e) {
            e.printStackTrace();
            result.message = "Data format error!";
        }

        return result;
    }
}
