/*
 * Parses a flat list of ServiceAssistant records. Each element of the "contents" array becomes a
 * ServiceAssistant whose id, name, slug and active strings are set through setters, and the list
 * is stored with code 2. A failing error_code gives code 1 with the server's message.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.ServiceAssistant;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceAssistantParser implements BaseParser {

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

            JSONArray jsonArray = respObject.getJSONArray("contents");

            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws on a non-object element. The broad catch below turns that
                // into an error result, and the partly built list is dropped.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ServiceAssistant serviceAssistant = new ServiceAssistant();
                serviceAssistant.setId(jsonObject.optString("id"));
                serviceAssistant.setName(jsonObject.optString("name"));
                serviceAssistant.setSlug(jsonObject.optString("slug"));
                serviceAssistant.setActive(jsonObject.optString("active"));
                serviceAssistantList.add(serviceAssistant);
            }

            result.setData(serviceAssistantList);
            result.code = 2;

        } catch (Exception e) {
            // Catches every exception type. The message is the fixed prefix followed directly by
            // the exception text.
            result.message = "Some error occured." + e.getMessage();
        }

        return result;

    }
}
