package com.dream.DrLibrary.uDataSet;

/** A downloaded file's answer: where the file was written. */
public class uResponseParamFile extends uResponseParamData {
	private String filePath;

	public String GetFilePath() {
		return filePath;
	}

	public void SetFilePath(String filePath) {
		this.filePath = filePath;
	}
}
