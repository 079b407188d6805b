package com.cysanix.card.call.util;

/**
 * Character images of the call card by index.
 */
public class CallCardConfigManager {
	/** The character image for an index (taken modulo the number of images). */
	public static int getResourceId(int index) {
		return ContactImageResolver.getImageResource(index);
	}
}
