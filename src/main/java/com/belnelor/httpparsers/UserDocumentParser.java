/*
 * Converts the contents array of a documents response into a list of UserDocument. Each document
 * gets its text fields through setters and a DocumentImage list built from its media URLs. Code 2
 * carries the list; code 1 carries the server message.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.DocumentImage;
import com.belnelor.bo.UserDocument;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDocumentParser implements BaseParser {

	public UserDocumentParser() {
	}

	@Override
	public TaskResult parse(String jsonString) {
		TaskResult result = new TaskResult();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			int errorCode = jObj.optInt("error_code", 1);
			if (errorCode != 0) {
				String errorMessage = jObj.optString("error_message", "Error");
				result.code = 1;
				result.message = errorMessage;
				return result;
			}

			ArrayList<UserDocument> listdoc = new ArrayList<UserDocument>();

			JSONArray jsonArray = jObj.getJSONArray("contents");
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject contentObject = jsonArray.getJSONObject(i);

				// optString leaves missing keys as empty strings, so each document is created even
				// with partial data.
				String company = contentObject.optString("company");
				String userId = contentObject.optString("user_id");
				String id = contentObject.optString("id");
				String desc = contentObject.optString("description");

				String ContactName = contentObject.optString("contact");
				String workPhoneNumber = contentObject.optString("work");
				String mobilePhoneNumber = contentObject.optString("mobile");
				String referenceNumber = contentObject.optString("reference");
				String notes = contentObject.optString("notes");
				String createdOn = contentObject.optString("created_on");

				UserDocument doc = new UserDocument();

				doc.setDocument_id(id);
				doc.setNotes(notes);
				doc.setUser_id(userId);
				doc.setDescription(desc);
				doc.setContactName(ContactName);
				doc.setCompany(company);
				doc.setCreatedOn(createdOn);
				doc.setWorkPhoneNumber(workPhoneNumber);
				doc.setMobilePhoneNumber(mobilePhoneNumber);
				doc.setReferenceNumber(referenceNumber);

				// getJSONArray makes media required: an entry without it throws JSONException, and
				// the whole parse fails with "Data format error!", not just that document.
				JSONArray imageUrls = contentObject.getJSONArray("media");

				ArrayList<DocumentImage> list = new ArrayList<DocumentImage>();

				for (int j = 0; j < imageUrls.length(); j++) {

					// Each media element is read as a string path, and the images keep the order
					// of the array.
					String url = imageUrls.getString(j);

					DocumentImage image = new DocumentImage();
					image.setFilePath(url);

					// Each image copies doc.getId() and is flagged as coming from the server.
					image.setId(doc.getId());

					image.setFromServer(true);

					// The image is added before the fallback id below is set; the list holds the
					// same object, so the later setId still applies.
					list.add(image);

					// Fallback id for images of a document without an id
					if(doc.getId()==null)
					{
						image.setId("1");
					}

				}

				doc.images = list;
				listdoc.add(doc);

			}
			result.code = 2;
			result.setData(listdoc);

		} catch (JSONException e) {
			e.printStackTrace();
			result.message = "Data format error!";
		}
		return result;
	}
}
