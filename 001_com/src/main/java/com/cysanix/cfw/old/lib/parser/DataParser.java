package com.cysanix.cfw.old.lib.parser;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

import java.io.IOException;

/**
 * Reads one top-level key of a JSON answer; the parser stands on the key's value. 0 means read.
 */
public interface DataParser {
	public int parse(String key, JsonParser parser) throws JsonParseException, IOException;
}
