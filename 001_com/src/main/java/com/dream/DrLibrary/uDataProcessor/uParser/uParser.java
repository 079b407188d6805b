package com.dream.DrLibrary.uDataProcessor.uParser;

import java.io.InputStream;

/** Reads an answer stream into the object the combine stores (JSON, a DOM, a file ...). */
public interface uParser {
	Object Parse(InputStream in) throws Exception;
}
