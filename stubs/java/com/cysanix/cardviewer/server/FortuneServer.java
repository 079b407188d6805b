// Stand-in for the fortune server (…/Service.asmx/Fortune, LuckyNumber, DreamStroy): answers from its own fortune texts and dream book on 127.0.0.1.
package com.cysanix.cardviewer.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class FortuneServer implements LocalHttpServer.Handler {
	private final LocalHttpServer mHttp;
	private final ArrayList<String[]> mFortunes = new ArrayList<String[]>();
	private final ArrayList<String[]> mDreams = new ArrayList<String[]>();

	public FortuneServer() throws IOException {
		mHttp = new LocalHttpServer(this);
	}

	/** The value of the global setting fortune_server_url. */
	public String getBaseUrl() {
		return mHttp.getBaseUrl();
	}

	public void stop() {
		mHttp.stop();
	}

	/** A fortune text (summary; detail;) that the day and birth profile can draw. */
	public synchronized void addFortune(String summary, String detail) {
		mFortunes.add(new String[] { summary, detail });
	}

	/** A dream book entry: the dream, its lucky number and the interpretation. */
	public synchronized void addDream(String title, String number, String comment) {
		mDreams.add(new String[] { title, number, comment });
	}

	/** The same profile on the same day always draws the same fortune and numbers. */
	private static int seed(Map<String, String> q) {
		return Math.abs((q.get("birthday") + q.get("birthtime") + q.get("lunar") + q.get("gender") + q.get("today")).hashCode());
	}

	@Override
	public synchronized String handle(String method, String path, Map<String, String> q, byte[] body) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1);
		JSONArray answer = new JSONArray();
		if ("Fortune".equals(name)) {
			if (q.get("birthday") == null || mFortunes.isEmpty()) return answer.toString();
			String[] f = mFortunes.get(seed(q) % mFortunes.size());
			answer.put(new JSONObject().put("pk", q.get("today")).put("fortune1", f[0]).put("fortune2", f[1]));
		} else if ("LuckyNumber".equals(name)) {
			if (q.get("birthday") == null) return answer.toString();
			int s = seed(q);
			int first = s % 45 + 1;
			int second = (s / 45) % 44 + 1;
			if (second >= first) second++;
			answer.put(new JSONObject().put("pk", q.get("today")).put("luckyNumber1", String.valueOf(first))
					.put("luckyNumber2", String.valueOf(second)));
		} else if ("DreamStroy".equals(name)) {
			String keyword = q.get("keyword");
			if (keyword == null || keyword.length() == 0) return answer.toString();
			for (String[] d : mDreams) {
				if (d[0].contains(keyword)) {
					answer.put(new JSONObject().put("title", d[0]).put("number", d[1]).put("comment", d[2]));
				}
			}
		} else {
			return null;
		}
		return answer.toString();
	}
}
