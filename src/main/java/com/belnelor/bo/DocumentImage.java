package com.belnelor.bo;

import java.io.Serializable;

/**
 * One image of a document, report or request. filePath is a local path, or an http URL for an
 * image that came from the server; compressedFilePath is the scaled copy that gets uploaded.
 */
public class DocumentImage implements Serializable {

	public String id;
	public String filePath;
	String compressedFilePath;
	boolean fromServer;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getCompressedFilePath() {
		return compressedFilePath;
	}

	public void setCompressedFilePath(String compressedFilePath) {
		this.compressedFilePath = compressedFilePath;
	}

	public void setFromServer(boolean fromServer) {
		this.fromServer = fromServer;
	}
}
