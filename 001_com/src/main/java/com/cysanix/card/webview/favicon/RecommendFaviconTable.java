/*
 * Reads the site list for the region from XML, asks each site's host for /favicon.ico, and stores
 * the icon, re-encoded as PNG, keyed by region and list position. Each stored icon is announced by
 * broadcasting its position. The static readers open their own database through the application
 * context, so they work without an instance. Positions follow the order of the recommend tags in
 * the XML, so reordering that list changes which stored icon belongs to which site.
 */
package com.cysanix.card.webview.favicon;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cysanix.card.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Favicons of the recommended sites (res/xml/cv10_web_recommend_*.xml), by region (0 default,
 * 1 Korean) and list position, in a small database. downloadFavicons() fetches the missing ones
 * and announces each with the broadcast com.cysanix.card.webview.icondown (extra "index").
 */
public class RecommendFaviconTable {
	public static final String ACTION_ICON_DOWN = "com.cysanix.card.webview.icondown";
	private static final String DB_NAME = "recommend_favicon.db";
	private final Context mContext;

	public RecommendFaviconTable(Context context) {
		mContext = context.getApplicationContext();
	}

	private static SQLiteDatabase database() {
		// Each call opens a new helper and writable database, and every caller closes it when
		// done.
		return new Helper(com.cysanix.cfw.internal.CFWApplication.getContext()).getWritableDatabase();
	}

	public static int getFaviconCount(int regionType) {
		SQLiteDatabase db = database();
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM favicon WHERE region = ?", new String[] { String.valueOf(regionType) });
		try {
			// Returns 0 when the region has no rows.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
			db.close();
		}
	}

	public static byte[] getFavicon(int regionType, int index) {
		SQLiteDatabase db = database();
		Cursor c = db.rawQuery("SELECT icon FROM favicon WHERE region = ? AND idx = ?",
				new String[] { String.valueOf(regionType), String.valueOf(index) });
		try {
			return c.moveToFirst() ? c.getBlob(0) : null;
		} finally {
			c.close();
			db.close();
		}
	}

	/** Fetches <site>/favicon.ico for each recommended site of the current region that has none. */
	public void downloadFavicons() {
		int region = isKorean() ? 1 : 0;
		ArrayList<String> urls = readRecommendUrls(region);
		// The network runs on the calling thread, so this blocks and cannot be called from the
		// main thread.
		for (int i = 0; i < urls.size(); i++) {
			// Sites that already have an icon are skipped, so later runs fetch only the icons
			// still missing.
			if (getFavicon(region, i) != null) continue;
			byte[] icon = fetch(urls.get(i));
			if (icon == null) continue;
			ContentValues cv = new ContentValues();
			cv.put("region", region);
			cv.put("idx", i);
			cv.put("icon", icon);
			SQLiteDatabase db = database();
			// The (region, idx) primary key makes REPLACE overwrite any row that appeared in the
			// meantime.
			db.insertWithOnConflict("favicon", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			db.close();
			mContext.sendBroadcast(new Intent(ACTION_ICON_DOWN).putExtra("index", i));
		}
	}

	static boolean isKorean() {
		// Locale.KOREA is ko_KR and Locale.KOREAN is ko; other Korean variants, such as ko with
		// another country, do not match and use the default list.
		return Locale.getDefault().equals(Locale.KOREA) || Locale.getDefault().equals(Locale.KOREAN);
	}

	private ArrayList<String> readRecommendUrls(int region) {
		ArrayList<String> urls = new ArrayList<String>();
		try {
			XmlResourceParser parser = mContext.getResources().getXml(region == 1 ? R.xml.cv10_web_recommend_ko : R.xml.cv10_web_recommend_default);
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG && "recommend".equals(parser.getName())) {
					// Takes the second attribute of each recommend tag as the site address.
					urls.add(parser.getAttributeValue(1));
				}
			}
			parser.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return urls;
	}

	/** The site's favicon as PNG bytes, or null. */
	private static byte[] fetch(String siteUrl) {
		HttpURLConnection conn = null;
		try {
			URL site = new URL(siteUrl);
			// Keeps the protocol, host and port but replaces the path with /favicon.ico; a port of
			// -1 means the protocol's default.
			conn = (HttpURLConnection) new URL(site.getProtocol(), site.getHost(), site.getPort(), "/favicon.ico").openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			// A body that does not decode as an image gives null, as does any network error.
			if (bitmap == null) return null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			return bos.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The primary key on (region, idx) allows only one icon per list position.
			db.execSQL("CREATE TABLE favicon (region INTEGER, idx INTEGER, icon BLOB, PRIMARY KEY (region, idx))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
