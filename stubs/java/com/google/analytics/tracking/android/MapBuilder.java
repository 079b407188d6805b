// Stand-in for Google Analytics v3's MapBuilder (an analytics service): builds the parameter map of one hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	static final String HIT_TYPE = "&t";
	static final String SCREEN_NAME = "&cd";
	static final String EVENT_CATEGORY = "&ec";
	static final String EVENT_ACTION = "&ea";
	static final String EVENT_LABEL = "&el";
	static final String EVENT_VALUE = "&ev";

	private final Map<String, String> map = new HashMap<String, String>();

	public static MapBuilder createAppView() {
		return new MapBuilder().set(HIT_TYPE, "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set(HIT_TYPE, "event").set(EVENT_CATEGORY, category).set(EVENT_ACTION, action)
				.set(EVENT_LABEL, label).set(EVENT_VALUE, value == null ? null : Long.toString(value));
	}

	public MapBuilder set(String key, String value) {
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
		return this;
	}

	public MapBuilder setAll(Map<String, String> params) {
		if (params != null) {
			map.putAll(params);
		}
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
