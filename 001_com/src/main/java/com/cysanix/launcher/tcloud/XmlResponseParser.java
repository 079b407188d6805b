package com.cysanix.launcher.tcloud;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the T cloud XML answers. The root element's name goes to "root" (e.g. "error"); each text
 * element directly under the root is a header field (token, code, id, category, message ...);
 * each element under the root that has children of its own is one entry (a tag or a document)
 * made of its text children.
 */
public class XmlResponseParser {

	public static class TagListResult {
		public HashMap<String, String> header = new HashMap<String, String>();
		public List<HashMap<String, String>> tags = new ArrayList<HashMap<String, String>>();
	}

	public void parseOneId(InputStream in, HashMap<String, String> result) throws XmlPullParserException, IOException {
		parse(in, result, null);
	}

	public void parseOneTagList(InputStream in, TagListResult result) throws XmlPullParserException, IOException {
		parse(in, result.header, result.tags);
	}

	public void parseOneTagDocumentsList(InputStream in, TagListResult result) throws XmlPullParserException, IOException {
		parse(in, result.header, result.tags);
	}

	private void parse(InputStream in, HashMap<String, String> header, List<HashMap<String, String>> entries)
			throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		HashMap<String, String> entry = null;
		String text = null;
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			int depth = parser.getDepth();
			if (event == XmlPullParser.START_TAG) {
				text = null;
				if (depth == 1) {
					header.put("root", parser.getName());
				} else if (depth == 3 && entry == null) {
					// the element at depth 2 holds children: it is an entry, not a field
					entry = new HashMap<String, String>();
				}
			} else if (event == XmlPullParser.TEXT) {
				text = parser.getText();
			} else if (event == XmlPullParser.END_TAG) {
				if (depth == 3 && entry != null) {
					entry.put(parser.getName(), text == null ? "" : text.trim());
				} else if (depth == 2) {
					if (entry != null) {
						if (entries != null) {
							entries.add(entry);
						}
						entry = null;
					} else {
						header.put(parser.getName(), text == null ? "" : text.trim());
					}
				}
				text = null;
			}
			event = parser.next();
		}
	}
}
