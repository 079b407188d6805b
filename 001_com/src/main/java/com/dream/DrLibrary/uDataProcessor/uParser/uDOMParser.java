package com.dream.DrLibrary.uDataProcessor.uParser;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/** An answer in XML becomes a DOM document. */
public class uDOMParser implements uParser {
	@Override
	public Object Parse(InputStream in) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}
}
