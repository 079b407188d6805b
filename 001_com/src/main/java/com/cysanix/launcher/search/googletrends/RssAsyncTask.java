/*
 * Downloads an RSS feed from a URL on a background thread, parses it into an RssFeed with
 * RssHandler, and hands the feed's item list to a listener on the main thread. doInBackground
 * passes the first parameter to read, which fetches the body with OkHttp and runs a SAX parse over
 * it. Any exception raised there is logged and becomes a null result. onPostExecute then reports
 * either the items or null through the same onResultSuccess callback, so a listener must treat
 * null as the failure case.
 */
package com.cysanix.launcher.search.googletrends;

import android.os.AsyncTask;

import com.cysanix.launcher.search.SearchItem;
import com.cysanix.launcher.util.LauncherLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class RssAsyncTask extends AsyncTask<String, Void, RssFeed> {
	private static final String TAG = "RssAsyncTask";

	/**
	 * May be null, in which case onPostExecute drops the result without notifying anyone.
	 */
	private RssFeedResultListener mRssFeedResultListener;

	public RssAsyncTask(RssFeedResultListener rssFeeedResultListener) {
		mRssFeedResultListener = rssFeeedResultListener; 
	}
	
	@Override
	protected RssFeed doInBackground(String... arg) {
		RssFeed rssFeed = null;
		// Only the first URL is used and further arguments are ignored; a null array or null first
		// argument skips the fetch and yields null.
		if(arg != null && arg[0] != null) {
			try{
				rssFeed = read(arg[0]);
			}catch(Exception e) {
				LauncherLog.w(TAG, "Failed to do jobs in background", e);
			}
		}else {
			LauncherLog.w(TAG, "Failed to do jobs in background. Parameter is null");
		}
		return rssFeed;
	}

	@Override
	protected void onPostExecute(RssFeed rssFeed) {
		if(mRssFeedResultListener != null) {
			if(rssFeed != null) {
				mRssFeedResultListener.onResultSuccess(rssFeed.getItem());				
			}else {
				// A failed fetch, a parse error or a non-success HTTP status all arrive here as a
				// null list, not through a separate error callback.
				mRssFeedResultListener.onResultSuccess(null);				
			}
		}
		super.onPostExecute(rssFeed);
	}

	/**
	 * Returns null for a non-success HTTP status and throws for network or parse errors, so a
	 * caller outside doInBackground must handle both. A parser configuration error is rethrown as
	 * a bare SAXException.
	 */
	public RssFeed read(String urlPath) throws SAXException, IOException {
		OkHttpClient okHttpClient = new OkHttpClient();

		Request request = new Request.Builder()
				.url(urlPath)
				.build();

		try {
			Response response = okHttpClient.newCall(request).execute();

			RssFeed rssFeed = null;
			if (response != null && response.isSuccessful()) {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// Do not resolve external entities from the downloaded feed
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXNotRecognizedException | SAXNotSupportedException ignored) {
					// parser does not support these features
				}
				RssHandler rssHandler = new RssHandler();
				InputSource is = new InputSource();
				is.setEncoding("UTF-8");
				// The whole body is read into a String first; because a character stream is set,
				// the parser reads these characters and does not use the encoding given above to
				// decode anything.
				is.setCharacterStream(new StringReader(response.body().string()));
				xr.setContentHandler(rssHandler);
				xr.parse(is);
				rssFeed = rssHandler.getResult();
			} else if (response != null) {
				response.close();
			}

			return rssFeed;
		}catch (ParserConfigurationException e) {
			throw new SAXException();
		}
	}

	public interface RssFeedResultListener {
		void onResultSuccess(ArrayList<SearchItem> list);
	}
	
}
