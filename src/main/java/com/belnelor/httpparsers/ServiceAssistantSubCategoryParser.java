/*
 * Parses the same ServiceAssistant records as the flat parser, but reads them from the "items"
 * array nested inside the "contents" object. Each item's id, name, slug and active strings are
 * copied through setters, and the list is stored with code 2. A failing error_code gives code 1
 * with the server's message.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.ServiceAssistant;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceAssistantSubCategoryParser implements BaseParser {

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

            List<ServiceAssistant> serviceAssistantList = new ArrayList<ServiceAssistant>();

            // optJSONObject returns null when "contents" is missing or not an object. The next
            // line then throws NullPointerException, which the catch of Exception turns into an
            // error result.
            JSONObject jsonObject = respObject.optJSONObject("contents");
            
            // getJSONArray throws JSONException when "items" is absent or not an array.
            JSONArray jsonArray = jsonObject.getJSONArray("items");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                ServiceAssistant serviceAssistant = new ServiceAssistant();
                serviceAssistant.setId(jsonObject2.optString("id"));
                serviceAssistant.setName(jsonObject2.optString("name"));
                serviceAssistant.setSlug(jsonObject2.optString("slug"));
                serviceAssistant.setActive(jsonObject2.optString("active"));
                serviceAssistantList.add(serviceAssistant);
            }

            result.setData(serviceAssistantList);
            result.code = 2;

        } catch (Exception e) {
            result.message = "Some error occured." + e.getMessage();
        }

        return result;
    }
}
