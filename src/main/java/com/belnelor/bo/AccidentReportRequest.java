/*
 * Carries an accident report between local storage, the submit flow and the server. Each
 * constructor fills a different subset of fields. One builds a local row with a numeric id, and
 * one builds an outgoing report with its media. Another builds a list summary keyed by the
 * server's web_id, with counts as text. The last parses a full server record from JSON into media
 * lists. Fields a constructor does not set stay null or zero.
 */
package com.belnelor.bo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccidentReportRequest implements Serializable {
	/**
	 * Local numeric id; the server's own id is kept as text in web_id.
	 */
	public long id;
	public String submited_date;
	public String comments;
	public String accidentLocation;
	public String insuranceNo;
	/**
	 * A single card used on submission; the JSON constructor fills insuranceCards instead.
	 */
	public DocumentImage insuranceCard;
	public ArrayList<Recording> recordings;
	public ArrayList<DocumentImage> images;
	public ArrayList<DocumentImage> insuranceCards;
	public String status;
	public String recordingCount;
	public String imagesCount;
	public String insuranceCount;
	public String companyName;
	public String companyPhone;
	public String companyEmail;
	public String web_id;
	public String my_center;

	public AccidentReportRequest() {
	}

	/**
	 * The int id widens into the long id field.
	 */
	public AccidentReportRequest(int id, String submittedDate,
			String accidentLocation, String insuranceNo) {
		this.id = id;
		this.accidentLocation = accidentLocation;
		this.insuranceNo = insuranceNo;
		this.submited_date = submittedDate;
	}

	public AccidentReportRequest(String comments, String accidentLocation,
			String insuranceNo, ArrayList<Recording> recordings,
			ArrayList<DocumentImage> images, DocumentImage insuranceCard) {
		super();
		this.comments = comments;
		this.accidentLocation = accidentLocation;
		this.insuranceNo = insuranceNo;
		this.recordings = recordings;
		this.images = images;
		this.insuranceCard = insuranceCard;
	}

	public AccidentReportRequest(String id, String submittedDate,
			String accidentLocation, String insuranceNo, String statusType,
			String comment, String recordingCount, String imagesCount,
			String insuranceCount, String companyName) {
		this.web_id = id;
		this.accidentLocation = accidentLocation;
		this.insuranceNo = insuranceNo;
		this.submited_date = submittedDate;
		this.status = statusType;
		this.comments = comment;
		this.recordingCount = recordingCount;
		this.imagesCount = imagesCount;
		this.insuranceCount = insuranceCount;
		this.companyName = companyName;
	}

	/**
	 * Missing keys above become "". A missing or mistyped company_info leaves the company fields
	 * unset. A missing or mistyped media throws, which is caught below, and the lists then stay null.
	 */
	public AccidentReportRequest(JSONObject object) {

		this.web_id = object.optString("report_id");
		this.accidentLocation = object.optString("location");
		this.insuranceNo = object.optString("claim_number");
		this.submited_date = object.optString("date_submitted");
		this.status = object.optString("status");
		this.comments = object.optString("comments");

		JSONObject info;
		try {
			info = object.optJSONObject("company_info");
			// The company fields are set only when company_info is an object whose name is not the
			// literal "null"; otherwise they stay null.
			if (info != null && !info.optString("name").equals("null")) {
				this.companyName = info.optString("name");
				this.companyPhone = info.optString("phone");
				this.companyEmail = info.optString("email");
			}

			JSONObject mediaObject = object.getJSONObject("media");
			JSONArray imagesArray = mediaObject.getJSONArray("image");
			JSONArray insuranceArray = mediaObject.getJSONArray("insurance");
			JSONArray audioArray = mediaObject.getJSONArray("audio");

			// From here on the lists exist, so a later exception leaves them partly filled rather
			// than null.
			images = new ArrayList<DocumentImage>();
			insuranceCards = new ArrayList<DocumentImage>();
			recordings = new ArrayList<Recording>();

			/* Recordings Array */
			if (audioArray.length() > 0) {
				// Each audio entry becomes an AUDIO Recording holding its media_id and filename.
				for (int index = 0; index < audioArray.length(); index++) {
					JSONObject audioObject = audioArray.optJSONObject(index);
					String audioId = audioObject.optString("media_id");
					String audioUrl = audioObject.optString("filename");
					Recording recording = new Recording(audioId, audioUrl,
							Recording.RecordingType.AUDIO);
					recordings.add(recording);
				}
			}

			/* InsuranceArray Object */
			if (insuranceArray.length() > 0) {
				// Insurance entries go into insuranceCards as DocumentImage objects, with filename
				// as the file path.
				for (int index = 0; index < insuranceArray.length(); index++) {
					DocumentImage image = new DocumentImage();
					JSONObject mObject = insuranceArray.optJSONObject(index);
					String url = mObject.optString("filename");
					String id = mObject.optString("media_id");
					image.filePath = url;
					image.id = id;
					insuranceCards.add(image);

				}
			}

			if (imagesArray.length() != 0) {

				for (int index = 0; index < imagesArray.length(); index++) {
					DocumentImage image = new DocumentImage();
					// getJSONObject throws on a non-object entry, which leaves images holding only
					// the entries before it.
					JSONObject jsonObject = imagesArray.getJSONObject(index);
					String url = jsonObject.optString("filename");
					String id = jsonObject.optString("media_id");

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
