package com.skt.aicloud.sdk.plugin.config;

import com.dream.DrLibrary.uDataSet.uValue;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

/**
 * Parses a plugin config XML with ConfigXmlParserHandler; an empty map when it can't be read.
 */
public class ConfigXmlParser {
	public HashMap<String, uValue> ParseInputStream(InputStream in) {
		ConfigXmlParserHandler handler = new ConfigXmlParserHandler();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HashMap<String, uValue> plugins = handler.getPlugin();
		return plugins == null ? new HashMap<String, uValue>() : plugins;
	}
}
