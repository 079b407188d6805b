package com.dream.DrLibrary.uDataSet;

/** An HTTP request that uploads or downloads a file (its path, or its bytes). */
public class uRequestParamHttpFile extends uRequestParamHttp {
	private String filePath;
	private byte[] fileData;

	public uRequestParamHttpFile(String queryName) {
		super(queryName);
	}

	public String GetFilePath() {
		return filePath;
	}

	public void SetFilePath(String filePath) {
		this.filePath = filePath;
	}

	public byte[] GetFileData() {
		return fileData;
	}

	public void SetFileData(byte[] fileData) {
		this.fileData = fileData;
	}
}
