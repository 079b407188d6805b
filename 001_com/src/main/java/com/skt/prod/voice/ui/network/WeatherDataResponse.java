/*
 * Data holder for a weather reply: a code, a message, a list of voice strings, and an info block
 * whose result list carries, for each date, location, temperature, precipitation, dust and
 * humidity values as strings.
 */
package com.skt.prod.voice.ui.network;

import java.util.ArrayList;

public class WeatherDataResponse {
	public int code;
	public String msg;
	public Info info;
	public ArrayList<String> voice;

	public class Info {
		/**
		 * Defaults to -1 rather than 0 when an Info is built without this field being set.
		 */
		public int status = -1;
		public ArrayList<WeatherResult> result;
	}

	public class WeatherResult {
		public String date;
		public String day;
		public String commonCode;
		public String dust;
		public String humidity;
		public Location location;
		public Temperature temperature;
		public Precipitation precipitation;
	}

	public class Location {
		public String city;
		public String county;
		public String village;
		public String latitude;
		public String longitude;
		public String state;
		public String country;
	}

	public class Temperature {
		public String tc;
		public String tmax;
		public String tmin;
	}

	public class Precipitation {
		public String prob;
		public String type;
		public String sinceOntime;
	}
}
