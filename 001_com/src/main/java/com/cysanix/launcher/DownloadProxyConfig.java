package com.cysanix.launcher;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.cysanix.launcher.util.LauncherLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;

/**
 * The download placeholders of the default layout: for each tag, the label and icon of the icon
 * that stands in for an app that is not installed yet. Read from an XML of
 * &lt;proxy tag="..." title="@string/..." icon="@drawable/..."/&gt; entries.
 */
public class DownloadProxyConfig {
	private static final String TAG = "Launcher.DownloadProxyConfig";

	private static class Proxy {
		String label;
		int iconId;
	}

	private final HashMap<String, Proxy> proxies = new HashMap<String, Proxy>();

	public DownloadProxyConfig(Context context, int resId) {
		XmlResourceParser parser = context.getResources().getXml(resId);
		try {
			int type;
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type != XmlPullParser.START_TAG || !"proxy".equals(parser.getName())) {
					continue;
				}
				String tag = parser.getAttributeValue(null, "tag");
				if (tag == null) {
					continue;
				}
				Proxy proxy = new Proxy();
				int titleId = parser.getAttributeResourceValue(null, "title", 0);
				proxy.label = titleId != 0 ? context.getString(titleId)
						: parser.getAttributeValue(null, "title");
				proxy.iconId = parser.getAttributeResourceValue(null, "icon", 0);
				proxies.put(tag, proxy);
			}
		} catch (XmlPullParserException | IOException e) {
			LauncherLog.warn(TAG, "Got exception parsing download proxies.", e);
		} finally {
			parser.close();
		}
	}

	public String getProxyLabel(String tag) {
		Proxy proxy = proxies.get(tag);
		return proxy != null ? proxy.label : null;
	}

	/**
	 * 0 when the tag is unknown.
	 */
	public int getProxyIconId(String tag) {
		Proxy proxy = proxies.get(tag);
		return proxy != null ? proxy.iconId : 0;
	}
}
