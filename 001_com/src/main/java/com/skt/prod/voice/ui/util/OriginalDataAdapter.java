package com.skt.prod.voice.ui.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads any JSON value into a String field: text as it is, objects and arrays as their JSON.
 */
public class OriginalDataAdapter implements JsonDeserializer<String> {
	@Override
	public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if (json == null || json.isJsonNull()) return null;
		if (json.isJsonPrimitive()) return json.getAsString();
		return json.toString();
	}
}
