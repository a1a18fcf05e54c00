package com.belnelor.bo;

/**
 * A picture or video attached to an appointment request.
 */
public class AppointmentMedia {

	String filePath;
	MediaType type;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public MediaType getType() {
		return type;
	}

	public void setType(MediaType type) {
		this.type = type;
	}

	public enum MediaType {
		IMAGE, VIDEO
	}
}
