/*
 * SAX handler that collects values found inside a plugin element into a map keyed by element local
 * name. Each key gets either the element's first attribute value or its text. startElement opens a
 * fresh map when a plugin element begins, and endElement closes collection when it ends. Both
 * attributes and text go through addData, which stores only while that flag is set, so getPlugin
 * reflects the last plugin element parsed.
 */
package com.skt.aicloud.sdk.plugin.config;

import android.util.Log;

import com.dream.DrLibrary.uDataSet.uValue;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigXmlParserHandler extends DefaultHandler {

	private HashMap<String, uValue> _Plugins;

	private String _TmpValue = "";
	private String _LocalName = "";

	// flags.
	private boolean _FlagPlugins = false;

	private final static String TAG_NAME_PLUGIN = "plugin";

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// Text may arrive in several chunks; it is appended and re-stored on each non-blank chunk,
		// so the final put for an element carries its full accumulated text.
		_TmpValue += new String(ch, start, length);

		if (_TmpValue != null && _TmpValue.trim().length() > 0) {
			addData(_LocalName, _TmpValue);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		Log.d("GONY", "startDocument");
	}

	@Override
	public void endDocument() throws SAXException {
		Log.d("GONY", "endDocument");
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Clearing the buffer here keeps text from a previous element from leaking into this
		// element's value.
		_LocalName = localName;
		_TmpValue = "";

		if (localName.equals(TAG_NAME_PLUGIN)) {
			// A new map replaces any earlier one, so with two plugin elements only the second
			// one's entries survive.
			_Plugins = new HashMap<String, uValue>();
			_FlagPlugins = true;
		}

		// Index 0 is the first attribute; SAX returns null when the element has none, so
		// attribute-less elements store nothing here. The value shares the key with any later
		// text, which overwrites it.
		if (attributes.getValue(0) != null) {
			addData(localName, attributes.getValue(0));
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		_TmpValue = "";

		if (localName.equals(TAG_NAME_PLUGIN)) {
			_FlagPlugins = false;
		}
	}

	@Override
	public void error(SAXParseException e) throws SAXException {
		Log.d("GONY", "error : " + e.getMessage());
	}

	private void addData(String key, String data) {

		// Any exception thrown while building the uValue is printed and that entry is skipped.
		try {
			uValue value = new uValue(data);

			if (_FlagPlugins) {
				_Plugins.put(key, value);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public HashMap<String, uValue> getPlugin() {
		// Null when no plugin element has been seen.
		return _Plugins;
	}
}
