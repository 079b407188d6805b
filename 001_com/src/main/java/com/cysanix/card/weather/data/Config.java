package com.cysanix.card.weather.data;

public class Config {
	/** Debug logging of the weather card. */
	public static final boolean DEBUG = false;
}
