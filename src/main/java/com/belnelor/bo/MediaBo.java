/*
 * Package-private, serializable holder for a media file name and id read from JSON.
 */
package com.belnelor.bo;

import java.io.Serializable;

import org.json.JSONObject;

class MediaBo implements Serializable {
	String filename;
	String id;

	public MediaBo(JSONObject object) {
		filename = object.optString("filename");
		id = object.optString("id");
	}
}
