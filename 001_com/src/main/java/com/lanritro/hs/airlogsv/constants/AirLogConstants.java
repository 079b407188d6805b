/*
 * Holds shared constants: an app name, a package name, a network timeout value and, in CommonMsg,
 * the fixed texts used for log warnings and exception messages.
 */
package com.lanritro.hs.airlogsv.constants;

public interface AirLogConstants {

	public static final String APP_NAME = "AirLogAgent";
	public static final String LAUNCHERPLANET_PACKAGENAME = "com.cysanix.launcher";

	public static final int NETWORK_TIMEOUT = 5000;

	/**
	 * AirLogSVAgent uses OLD_VERSION, NULL_CONTEXT, APIKEY_NOT_SPECIFIED, ALREADY_INITIALIZED,
	 * AIRLOGAGENT_BUILDING, NULL_EVENTID and NEED_INIT3 from this group.
	 */
	interface CommonMsg {

		// Definition Error Message for multiple functions
		public static final String OLD_VERSION = "Device SDK Version older than 14";
		public static final String NULL_APPLICATION = "null Application";
		public static final String NULL_CONTEXT = "null Context";
		public static final String APIKEY_NOT_SPECIFIED = "API key not specified";
		public static final String DIFFERNT_APIKEY = "Only one API key per application is supported!";
		public static final String AIRLOGAGENT_BUILDING = "AirLogAgent building";
		public static final String ALREADY_INITIALIZED = "AirLogAgent is already initialized";
		public static final String NULL_EVENTID = "String eventId passed to logEvent was null.";
		public static final String NULL_PARAMS = "Map<String, ?> params passed to logEvent was null.";
		/**
		 * NEED_INIT1 and NEED_INIT2 cover starting and ending a session; NEED_INIT3 is the text
		 * both logEvent overloads throw.
		 */
		public static final String NEED_INIT1 = "AirLog SDK must be initialized before starting a session";
		public static final String NEED_INIT2 = "AirLog SDK must be initialized before ending a session";
		public static final String NEED_INIT3 = "AirLog SDK must be initialized before sending a event";
		public static final String PACKAGENAME_NOT_FOUND = "launcher not installed";

	}

}
