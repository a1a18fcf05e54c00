/*
 * A question to a mechanic with attached recordings and images, built either locally or from a
 * server JSON record.
 */
package com.belnelor.bo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskMechanicRequest {
	public int id;
	public String id_web;

	public String comments;
	/**
	 * These stay null unless a constructor sets them; the JSON constructor always creates both
	 * lists.
	 */
	public ArrayList<Recording> recordings = null;
	public ArrayList<DocumentImage> images = null;

	public AskMechanicRequest(int id, String comments) {
		this.id = id;
		this.comments = comments;
	}

	public AskMechanicRequest(String comments, ArrayList<Recording> recordings,
			ArrayList<DocumentImage> images) {
		super();
		this.comments = comments;
		this.recordings = recordings;
		this.images = images;
	}

	public AskMechanicRequest(JSONObject object) {

		this.comments = object.optString("question");
		this.id_web = object.optString("id");
		JSONArray array = object.optJSONArray("media");
		images = new ArrayList<DocumentImage>();
		recordings = new ArrayList<Recording>();
		if (array != null && array.length() > 0) {
			try {
				// Only the first element of media is read, and it must itself be an array of media
				// objects. Otherwise the exception is caught and both lists stay empty.
				JSONArray m_Array = array.getJSONArray(0);
				for (int index = 0; index < m_Array.length(); index++) {
					JSONObject mObject = m_Array.optJSONObject(index);
					DocumentImage image = new DocumentImage();

					String url = mObject.optString("filename");
					String id = mObject.optString("media_id");
					String type = mObject.optString("filetype");

					// filetype decides the list: audio and video go to recordings with their type,
					// image goes to images, and any other type is dropped.
					if (type.equals("audio")) {
						Recording recording = new Recording(id, url,
								Recording.RecordingType.AUDIO);
						recordings.add(recording);
					} else if (type.equals("video")) {
						Recording recording = new Recording(id, url,
								Recording.RecordingType.VIDEO);
						recordings.add(recording);
					} else if (type.equals("image")) {
						image.filePath = url;
						image.id = id;
						images.add(image);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
