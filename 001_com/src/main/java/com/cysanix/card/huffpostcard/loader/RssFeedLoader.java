/*
 * Runs on AsyncTask. doInBackground fetches each RssDataInfo's URL, parses the stream into an
 * RssData under the info's tag, and onPostExecute hands the map to the listener on the main
 * thread. Entries with no URL are skipped, and a feed that throws is logged and left out, so the
 * map may be empty.
 */
package com.cysanix.card.huffpostcard.loader;

import android.os.AsyncTask;
import android.util.Xml;

import com.cysanix.card.huffpostcard.model.RssData;
import com.cysanix.card.huffpostcard.model.RssDataInfo;
import com.cysanix.card.huffpostcard.model.RssItem;
import com.cysanix.cfw.internal.GlobalSettingManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Loads RSS 2.0 feeds in the background; the listener gets the items of each feed by its tag
 * (feeds that fail to load are left out). The global setting news_server_url, when set, replaces
 * the server part of each feed's address.
 */
public class RssFeedLoader extends AsyncTask<RssDataInfo, Void, HashMap<String, RssData>> {
	public static final String SETTING_SERVER_URL = "news_server_url";
	public interface RssLoadListener {
		void onRssLoaded(HashMap<String, RssData> result);
	}

	private final RssLoadListener mListener;
	// read on the main thread (the settings manager binds to it)
	private final String mServer = GlobalSettingManager.getInstance().getValue(SETTING_SERVER_URL);

	public RssFeedLoader(RssLoadListener listener) {
		mListener = listener;
	}

	/** The address with its server part replaced by the setting, when set. */
	private String resolve(String address) {
		if (mServer == null || mServer.length() == 0) return address;
		int path = address.indexOf('/', address.indexOf("://") + 3);
		return mServer + (path < 0 ? "" : address.substring(path));
	}

	@Override
	protected HashMap<String, RssData> doInBackground(RssDataInfo... infos) {
		HashMap<String, RssData> result = new HashMap<String, RssData>();
		if (infos == null) return result;
		for (RssDataInfo info : infos) {
			if (info == null || info.getRssDataUrl() == null || info.getRssDataUrl().length() == 0) continue;
			try {
				// A repeated tag overwrites the earlier entry, so the later feed wins.
				result.put(info.getRssDataTag(), load(info));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(HashMap<String, RssData> result) {
		if (mListener != null) mListener.onRssLoaded(result);
	}

	private RssData load(RssDataInfo info) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(resolve(info.getRssDataUrl())).openConnection();
		// Timeouts of 10 s to connect and 15 s per read bound how long the task can stall on one
		// feed.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		InputStream in = null;
		try {
			in = conn.getInputStream();
			return parse(info.getRssDataTag(), in);
		} finally {
			// Stream and connection are released whether parsing succeeds or throws, and the
			// exception still reaches doInBackground.
			if (in != null) in.close();
			conn.disconnect();
		}
	}

	/** Reads the item elements: title, link, pubDate, description and a media or enclosure picture. */
	public static RssData parse(String tag, InputStream in) throws Exception {
		RssData data = new RssData(tag);
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces off, prefixed names such as "media:content" stay whole, which the tag
		// matching below relies on.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(in, null);
		String title = null, link = null, picture = null, description = null, date = null;
		boolean inItem = false;
		for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			if (e == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("item".equals(name)) {
					inItem = true;
					// Fields reset at each item start so values from the previous item don't leak
					// into one that lacks them. Elements outside items, such as the channel title,
					// are ignored.
					title = link = picture = description = date = null;
				} else if (inItem) {
					if ("title".equals(name)) title = parser.nextText();
					else if ("link".equals(name)) link = parser.nextText();
					else if ("pubDate".equals(name)) date = parser.nextText();
					else if ("description".equals(name)) description = parser.nextText();
					else if (("media:content".equals(name) || "media:thumbnail".equals(name) || "enclosure".equals(name))
							&& picture == null) picture = parser.getAttributeValue(null, "url");
				}
			} else if (e == XmlPullParser.END_TAG && "item".equals(parser.getName()) && inItem) {
				inItem = false;
				// Only the first picture element of an item is kept. Title and link are trimmed;
				// picture and description are not.
				data.addItem(new RssItem(trim(title), trim(link), picture, parseDate(date), description));
			}
		}
		return data;
	}

	private static String trim(String s) {
		return s == null ? null : s.trim();
	}

	private static long parseDate(String date) {
		if (date == null) return 0;
		try {
			// Expects RFC 822 style dates. Locale.US lets English day and month names parse
			// whatever the device language.
			return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(date.trim()).getTime();
		} catch (Exception e) {
			// Missing or unparsable dates become 0, the epoch.
			return 0;
		}
	}
}
