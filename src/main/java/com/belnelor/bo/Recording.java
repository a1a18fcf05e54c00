/*
 * Serializable handle for a recorded audio or video file, identified either by a local int id or
 * by a string id_web, depending on which constructor built it.
 */
package com.belnelor.bo;

import java.io.Serializable;

public class Recording implements Serializable {

	public RecordingType type;
	public String filePath, id_web;
	/**
	 * Package-private; it stays 0 when either constructor that takes no int id builds the object.
	 */
	int id;

	public Recording(String filePath, RecordingType type) {
		this.filePath = filePath;
		this.type = type;
	}

	public Recording(int id, String filePath, RecordingType type) {
		this(filePath, type);
		this.id = id;
	}

	public Recording(String id, String filePath, RecordingType type) {
		this(filePath, type);
		this.id_web = id;
	}

	public enum RecordingType {
		AUDIO, VIDEO
	}

}
