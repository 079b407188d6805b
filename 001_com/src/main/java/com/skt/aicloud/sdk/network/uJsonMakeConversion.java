/*
 * Converts between the library's value tree and JSON in both directions. MakePostParam serializes
 * a request element through the recursive toJson, giving an empty string when there is no element
 * or conversion fails. makeJsonObjectToValueElement walks a JSONObject back into a uValueObject
 * through toValue, which recurses into nested objects and arrays. MakeJSonResponseData wraps a
 * parsed answer so the query carries it as its response param.
 */
package com.skt.aicloud.sdk.network;

import com.dream.DrLibrary.uDataSet.uQuery;
import com.dream.DrLibrary.uDataSet.uRequestParamHttp;
import com.dream.DrLibrary.uDataSet.uValue;
import com.dream.DrLibrary.uDataSet.uValueArray;
import com.dream.DrLibrary.uDataSet.uValueElement;
import com.dream.DrLibrary.uDataSet.uValueNull;
import com.dream.DrLibrary.uDataSet.uValueObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Converts between the library's value tree and JSON: request elements become the POST body, and
 * a parsed JSON answer is stored on the query as AICloudResponseParamData.
 */
public class uJsonMakeConversion {

	public String MakePostParam(uRequestParamHttp param) {
		uValueElement element = param.GetElement();
		// A missing element and a JSONException both produce an empty body, so the caller cannot
		// tell them apart from the result.
		if (element == null) return "";
		try {
			return toJson(element).toString();
		} catch (JSONException e) {
			return "";
		}
	}

	public static Object toJson(uValueElement element) throws JSONException {
		if (element instanceof uValueObject) {
			JSONObject o = new JSONObject();
			for (Map.Entry<String, uValueElement> entry : ((uValueObject) element).entrySet()) {
				o.put(entry.getKey(), toJson(entry.getValue()));
			}
			return o;
		} else if (element instanceof uValueArray) {
			JSONArray a = new JSONArray();
			for (uValueElement e : (uValueArray) element) a.put(toJson(e));
			return a;
		} else if (element instanceof uValue) {
			// Leaf values pass their raw value straight into the JSON structure.
			return ((uValue) element).getValue();
		}
		// Any element that is not an object, array or value becomes JSON null.
		return JSONObject.NULL;
	}

	public void MakeJSonResponseData(uQuery query, Object response) {
		AICloudResponseParamData data = new AICloudResponseParamData();
		data.SetQueryName(query.GetRequestParam().GetQueryName());
		// A non-object answer, such as a JSONArray, leaves the JSON element unset, but the query
		// still gets a response param carrying the query name.
		if (response instanceof JSONObject) data.setJsonObjectElement((JSONObject) response);
		query.SetResponseParam(data);
	}

	public uValueObject makeJsonObjectToValueElement(JSONObject json) throws JSONException {
		uValueObject object = new uValueObject();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			object.add(key, toValue(json.get(key)));
		}
		return object;
	}

	private uValueElement toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) return makeJsonObjectToValueElement((JSONObject) value);
		if (value instanceof JSONArray) {
			uValueArray array = new uValueArray();
			JSONArray a = (JSONArray) value;
			for (int i = 0; i < a.length(); i++) array.add(toValue(a.get(i)));
			return array;
		}
		if (value instanceof Number) return new uValue((Number) value);
		if (value instanceof Boolean) return new uValue((Boolean) value);
		// Java null and JSONObject.NULL both map to the shared null value; anything else falls
		// through to its string form, e.g. the String "abc" becomes uValue("abc").
		if (value == null || value == JSONObject.NULL) return uValueNull.INSTANCE;
		return new uValue(value.toString());
	}
}
