/*
 * Holds one parser, created in the constructor, and hands each input stream to it, returning the
 * key-to-uValue map that the parser produces.
 */
package com.skt.aicloud.sdk.plugin.config;

import com.dream.DrLibrary.uDataSet.uValue;

import java.io.InputStream;
import java.util.HashMap;

public class ConfigXmlManager {
	
	private ConfigXmlParser _ConfigXmlParser;

	public ConfigXmlManager()
	{
		if(_ConfigXmlParser == null) {
			_ConfigXmlParser = new ConfigXmlParser();
		}
	}

	public HashMap<String, uValue> getConfigXmlData(InputStream in)
	{
		return _ConfigXmlParser.ParseInputStream(in);
	}
}
