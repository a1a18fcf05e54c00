/*
 * Turns a specials response into a TaskResult holding a list of Special, one per element of
 * contents, each with eight string fields. A nonzero or missing error_code instead gives code 1
 * and the server's message.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.Special;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialsParser implements BaseParser{

    public SpecialsParser() {

    }

    @Override
    public TaskResult parse(String data) {
        TaskResult task = new TaskResult();
        JSONObject jObj;
        try {
            jObj = new JSONObject(data);
            // The default of 1 means a body without error_code is treated as an error, e.g.
            // {"contents":[]} returns code 1 with message "Error".
            int errorCode = jObj.optInt("error_code", 1);
            if (errorCode != 0) {
                String errorMessage = jObj.optString("error_message", "Error");
                task.message = errorMessage;
                task.code = 1;
                return task;
            }
            ArrayList<Special> list = new ArrayList<Special>();
            JSONArray contentArray = jObj.getJSONArray("contents");
            for (int i = 0; i < contentArray.length(); i++) {
                JSONObject contentObject = contentArray.getJSONObject(i);
                // optString gives an empty string for a missing key, so a partial entry still
                // yields a Special.
                String id = contentObject.optString("id");
				String title = contentObject.optString("title");
				String startDate = contentObject.optString("start_date");
				String endDate = contentObject.optString("end_date");
				String filename = contentObject.optString("filename");
				String zone1Filename = contentObject.optString("zone_1_filename");
				String zone2Filename = contentObject.optString("zone_2_filename");
				String zone3Filename = contentObject.optString("zone_3_filename");
                
                Special special = new Special(id, title, startDate, endDate, filename, zone1Filename, zone2Filename, zone3Filename);
                list.add(special);
            }
            task.success(true);
			task.setData(list);
        } catch (Exception e) {
            task.message = e.getLocalizedMessage();
        }
        return task;
    }

}
