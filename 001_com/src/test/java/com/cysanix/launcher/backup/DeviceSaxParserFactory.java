/*
 * Wraps the JDK's default SAX parser factory, forwards configuration and parser creation to it,
 * and turns namespace awareness on when constructed. Parsers come from the wrapped factory, so
 * they use the settings passed through the overridden setters.
 */
package com.cysanix.launcher.backup;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

// Test stand-in for the device's XML parser factory: Android's SAXParserFactory reports element names as local names unless told otherwise (namespace-aware by default), the JDK's does not. Named in META-INF/services.
public class DeviceSaxParserFactory extends SAXParserFactory {
	/**
	 * newDefaultInstance skips the service lookup. Going through that lookup while this class is
	 * registered as the provider would construct this class again and recurse.
	 */
	private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

	public DeviceSaxParserFactory() {
		// This runs before any caller setting, so a later setNamespaceAware(false) still wins.
		jdk.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		// Builds the parser from the wrapped factory's current settings.
		return jdk.newSAXParser();
	}

	@Override
	public void setNamespaceAware(boolean awareness) {
		jdk.setNamespaceAware(awareness);
	}

	@Override
	public boolean isNamespaceAware() {
		return jdk.isNamespaceAware();
	}

	@Override
	public void setValidating(boolean validating) {
		jdk.setValidating(validating);
	}

	@Override
	public boolean isValidating() {
		return jdk.isValidating();
	}

	@Override
	public void setSchema(Schema schema) {
		jdk.setSchema(schema);
	}

	@Override
	public void setXIncludeAware(boolean state) {
		jdk.setXIncludeAware(state);
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jdk.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jdk.getFeature(name);
	}
}
