/*
 * Builds a ServiceAssistanceDetail by copying eleven string fields one by one from the "contents"
 * object through setters, then stores it with code 2. A non-zero or missing error_code returns
 * code 1 with the server's error_message instead. A JSONException leaves code unset and sets "Data
 * format error!".
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.ServiceAssistanceDetail;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAssistanceDetailParser implements BaseParser {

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

            // The object is created before "contents" is read, but it is attached to the result
            // only after every field has been copied.
            ServiceAssistanceDetail serviceAssistanceDetail = new ServiceAssistanceDetail();

            // Throws JSONException when "contents" is absent or not an object.
            JSONObject jsonObject = respObject.getJSONObject("contents");
            // Each optString call returns an empty string for a missing key, so absent fields
            // become "" rather than null and never throw. Values keep their string form, so a
            // numeric "active" of 1 is stored as "1".
            serviceAssistanceDetail.setCategory_name(jsonObject.optString("category_name"));
            serviceAssistanceDetail.setCategory_slug(jsonObject.optString("category_slug"));
            serviceAssistanceDetail.setCategory_id(jsonObject.optString("category_id"));
            serviceAssistanceDetail.setId(jsonObject.optString("id"));
            serviceAssistanceDetail.setName(jsonObject.optString("name"));
            serviceAssistanceDetail.setSlug(jsonObject.optString("slug"));
            serviceAssistanceDetail.setContent(jsonObject.optString("content"));
            serviceAssistanceDetail.setYoutube_video_id(jsonObject.optString("youtube_video_id"));
            serviceAssistanceDetail.setYoutube_video_url(jsonObject.optString("youtube_video_url"));
            serviceAssistanceDetail.setYoutube_thumbnail_url(jsonObject.optString("youtube_thumbnail_url"));
            serviceAssistanceDetail.setActive(jsonObject.optString("active"));

            result.code = 2;
            result.setData(serviceAssistanceDetail);
        } catch (JSONException e) {
            e.printStackTrace();
            result.message = "Data format error!";
        }

        return result;
    }

}
