// Stand-in for the card server: keeps a catalogue of downloadable cards and answers the card framework's catalogue request on 127.0.0.1.
package com.cysanix.cardviewer.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class CardServer implements LocalHttpServer.Handler {
	/** Path of the catalogue; the global setting dev_http_downloadable_server_url points here. */
	public static final String PATH_DOWNLOADABLE_CARDS = "/card/downloadable";

	private final LocalHttpServer mHttp;
	private final ArrayList<JSONObject> mCatalogue = new ArrayList<JSONObject>();

	public CardServer() throws IOException {
		mHttp = new LocalHttpServer(this);
	}

	public String getBaseUrl() {
		return mHttp.getBaseUrl();
	}

	public void stop() {
		mHttp.stop();
	}

	/** Puts a card into the catalogue (keys as the server sends them: package_name, version_code ...). */
	public synchronized void addCard(Map<String, String> card) {
		mCatalogue.add(new JSONObject(card));
	}

	@Override
	public synchronized String handle(String method, String path, Map<String, String> params, byte[] body) throws Exception {
		if (PATH_DOWNLOADABLE_CARDS.equals(path)) {
			JSONObject answer = new JSONObject();
			if (params.get("locale") == null) {
				answer.put("st_cd", "400");
				answer.put("st_msg", "locale missing");
				return answer.toString();
			}
			JSONArray list = new JSONArray();
			for (JSONObject card : mCatalogue) list.put(card);
			answer.put("st_cd", "200");
			answer.put("st_msg", "OK");
			answer.put("card_list", list);
			return answer.toString();
		}
		return null;
	}
}
