// Stand-in for the news sites' RSS feeds: serves RSS 2.0 feeds built from the items it holds, on 127.0.0.1.
package com.cysanix.cardviewer.server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FeedServer implements LocalHttpServer.Handler {
	private final LocalHttpServer mHttp;
	private final HashMap<String, ArrayList<String[]>> mFeeds = new HashMap<String, ArrayList<String[]>>();

	public FeedServer() throws IOException {
		mHttp = new LocalHttpServer(this);
	}

	/** The address of a feed path, e.g. url("/feeds/index.xml"). */
	public String url(String path) {
		return mHttp.getBaseUrl() + path;
	}

	public void stop() {
		mHttp.stop();
	}

	/** Adds an article (newest last) to the feed at path (a category's feed: "/v1/?tag=kr-<tag>"). */
	public synchronized void addItem(String path, String title, String link, long pubDate) {
		ArrayList<String[]> items = mFeeds.get(path);
		if (items == null) {
			items = new ArrayList<String[]>();
			mFeeds.put(path, items);
		}
		items.add(new String[] { title, link, new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(pubDate)) });
	}

	@Override
	public synchronized String handle(String method, String path, Map<String, String> params, byte[] body) {
		ArrayList<String[]> items = mFeeds.get(params.containsKey("tag") ? path + "?tag=" + params.get("tag") : path);
		if (items == null) return null;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>")
				.append(escape(path)).append("</title>");
		for (int i = items.size() - 1; i >= 0; i--) {
			String[] item = items.get(i);
			sb.append("<item><title>").append(escape(item[0])).append("</title><link>").append(escape(item[1]))
					.append("</link><pubDate>").append(item[2]).append("</pubDate></item>");
		}
		return sb.append("</channel></rss>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
