/*
 * Reads the whole answer as UTF-8 text and always returns a JSONObject, so a combine gets one type
 * back.
 */
package com.dream.DrLibrary.uDataProcessor.uParser;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** An answer in JSON becomes a JSONObject (an array or text is wrapped under "result"). */
public class uJSonParser implements uParser {
	/**
	 * Buffers the stream fully in 4 KB reads and leaves it open.
	 */
	public static String ReadAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
		return bos.toString("UTF-8");
	}

	@Override
	public Object Parse(InputStream in) throws Exception {
		// Only the first value is read. For example, [1,2] becomes {"result":[1,2]}, and a quoted
		// "ok" becomes {"result":"ok"}.
		Object value = new JSONTokener(ReadAll(in)).nextValue();
		if (value instanceof JSONObject) return value;
		JSONObject wrapper = new JSONObject();
		wrapper.put("result", value);
		return wrapper;
	}
}
