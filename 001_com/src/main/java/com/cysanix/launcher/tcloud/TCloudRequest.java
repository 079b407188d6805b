package com.cysanix.launcher.tcloud;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * The request side of the T cloud calls: the callback the settings screens hand in, and the XML
 * bodies that OneTCloudAPITask sends to create a tag and to put a document under a tag (its
 * callers catch the encoding failure of the body).
 */
public class TCloudRequest {

	public interface TCloudCallback {
		void onResult(HashMap<String, String> result, Exception error);
	}

	public static String createTagPayLoad(String tagName) throws UnsupportedEncodingException {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tag><name>" + escape(tagName) + "</name></tag>";
	}

	public static String createTagObjectIdPayLoad(String objectId) throws UnsupportedEncodingException {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><objectIds><objectId>" + escape(objectId) + "</objectId></objectIds>";
	}

	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
