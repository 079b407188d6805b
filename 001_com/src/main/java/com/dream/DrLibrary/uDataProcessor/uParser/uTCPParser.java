package com.dream.DrLibrary.uDataProcessor.uParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads one socket packet: a 4-byte command, a 4-byte content size and the content (JSON, or
 * text such as "0000"), into {"Command", "Content-Size", "Content"}; the packet is also added to
 * the shared result list.
 */
public class uTCPParser implements uParser {
	private final ArrayList<JSONObject> mResult;

	public uTCPParser(ArrayList<JSONObject> result) {
		mResult = result;
	}

	@Override
	public Object Parse(InputStream in) throws IOException, JSONException {
		DataInputStream dis = in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in);
		int command = dis.readInt();
		int size = dis.readInt();
		byte[] content = new byte[size];
		dis.readFully(content);
		String text = new String(content, "UTF-8");

		JSONObject packet = new JSONObject();
		packet.put("Command", command);
		packet.put("Content-Size", size);
		String trimmed = text.trim();
		if (trimmed.startsWith("{")) packet.put("Content", new JSONObject(trimmed));
		else packet.put("Content", text);

		if (mResult != null) {
			synchronized (mResult) {
				mResult.add(packet);
			}
		}
		return packet;
	}
}
