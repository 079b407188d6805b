package com.cysanix.cfw.old.lib.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One request parameter: a text value, raw bytes, or the path of an image file to upload.
 */
public class ProtocolParam {
	public String mName;
	private String mValue;
	private byte[] mBytes;
	private boolean mImageFile;

	public ProtocolParam(String name, String value) {
		mName = name;
		mValue = value;
	}

	public ProtocolParam(String name, byte[] bytes) {
		mName = name;
		mBytes = bytes;
	}

	public ProtocolParam(String name, String imagePath, boolean imageFile) {
		mName = name;
		mValue = imagePath;
		mImageFile = imageFile;
	}

	public boolean isFile() {
		return mImageFile;
	}

	public boolean isImageFile() {
		return mImageFile;
	}

	public boolean isBytes() {
		return mBytes != null;
	}

	public byte[] byteValue() {
		return mBytes;
	}

	public String val() {
		return mValue;
	}

	/** name=value, URL-encoded, for a GET query. */
	public String bufferGETMethod() {
		try {
			return URLEncoder.encode(mName, "UTF-8") + "=" + URLEncoder.encode(mValue == null ? "" : mValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return mName + "=" + mValue;
		}
	}
}
