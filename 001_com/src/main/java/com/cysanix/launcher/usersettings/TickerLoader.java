/*
 * Fetches ticker data as a MarketInfoTask. When the parsed response has resultCode "1" and a
 * non-empty image URL, onResponseParsed downloads that image and keeps the decoded bitmap for
 * getImage. The static goLink turns a ticker's link type and link into an activity launch: a
 * browsable web intent, the notice detail screen, the theme shop link screen, or a market search
 * or detail page. Unrecognised link types, including none, do nothing.
 */
package com.cysanix.launcher.usersettings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.cysanix.launchersupport.marketsupport.MarketType;
import com.cysanix.store.ShopLinkActivity;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TickerLoader extends MarketInfoTask {

	public static final String CACHE_IMAGE_NAME = "ticker.image";

	public static final String GET_URL = "/phase20/ticker/getTicker";

	public static final String RESPONSE_KEY_IDX = "idx";
	public static final String RESPONSE_KEY_TITLE = "title";
	public static final String RESPONSE_KEY_TICKER = "ticker";
	public static final String RESPONSE_KEY_LINK = "link";
	public static final String RESPONSE_KEY_LINKTYPE = "linkType";
	public static final String RESPONSE_KEY_IMAGEURL = "imageUrl";
	public static final String RESPONSE_KEY_UPDATEDATE = "updateDate";

	/**
	 * Stored in lowercase, but goLink compares with equalsIgnoreCase, so any casing sent by the
	 * server matches.
	 */
	public static final String LINKTYPE_WEBLINK = "WebLink".toLowerCase();
	public static final String LINKTYPE_NOTICE = "Notice".toLowerCase();
	public static final String LINKTYPE_THEMESHOPTHEME = "ThemeShopTheme".toLowerCase();
	public static final String LINKTYPE_THEMESHOPBACKGROUND = "ThemeShopBackground".toLowerCase();
    public static final String LINKTYPE_THEMESHOPCARD = "ThemeShopCard".toLowerCase();
    public static final String LINKTYPE_THEMESHOPLOCK = "ThemeShopLock".toLowerCase();
	public static final String LINKTYPE_MARKETSEARCH = "MarketSearch".toLowerCase();
	public static final String LINKTYPE_MARKETDETAIL = "MarketDetail".toLowerCase();
	public static final String LINKTYPE_NONE = "None".toLowerCase();

	/**
	 * Stays null unless a download and decode succeed, so getImage returns null when there is no
	 * URL or the request fails.
	 */
	private Bitmap image;

	public TickerLoader(int requestType, TaskCallback<HashMap<String, String>> callback) {
		super(requestType, callback);
	}

	@Override
	protected void onResponseParsed(HashMap<String, String> result) {
		String code = result.get("resultCode");
		// Any result code other than "1" skips the download and leaves image null.
		if ("1".equals(code)) {
			String url = result.get(RESPONSE_KEY_IMAGEURL);
			if (url != null && !url.isEmpty()) {
				HttpClient client = new DefaultHttpClient();
				try {
					HttpParams params = client.getParams();
					// Three-second connect and read timeouts bound how long the image download can
					// block.
					HttpConnectionParams.setConnectionTimeout(params, 3000);
					HttpConnectionParams.setSoTimeout(params, 3000);
					HttpGet request = new HttpGet(url);
					HttpResponse response = client.execute(request);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream stream = entity.getContent();
						try {
							// decodeStream yields null for data it cannot decode; the finally
							// block closes the stream either way.
							image = BitmapFactory.decodeStream(stream);
						} finally {
							stream.close();
						}
					}
				} catch (Exception e) {
				} finally {
					// Releases the client's connections whether the download succeeded or threw.
					client.getConnectionManager().shutdown();
				}
			}
		}
	}

	public Bitmap getImage() {
		return image;
	}

	public static void goLink(Context context, String linkType, String link) {
		try {
			if (LINKTYPE_WEBLINK.equalsIgnoreCase(linkType)) {
				// parseUri accepts intent URIs as well as plain links. Adding the browsable
				// category and clearing the component and selector limits the launch to apps that
				// handle browsable links. The URI grant flags are removed from whatever flags the
				// link carried.
				Intent intent = Intent.parseUri(link, 0);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				intent.setFlags(intent.getFlags()
						& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
								| Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
				// Lets the launch work when context is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else if (LINKTYPE_NOTICE.equalsIgnoreCase(linkType)) {
				Intent intent = new Intent(context, NoticeDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The detail screen receives the link under the extra key notice.url.
				intent.putExtra("notice.url", link);
				context.startActivity(intent);
			} else if (LINKTYPE_THEMESHOPTHEME.equalsIgnoreCase(linkType)
					|| LINKTYPE_THEMESHOPBACKGROUND.equalsIgnoreCase(linkType)
					|| LINKTYPE_THEMESHOPCARD.equalsIgnoreCase(linkType)
					|| LINKTYPE_THEMESHOPLOCK.equalsIgnoreCase(linkType)) {
				Intent intent = new Intent(context, ShopLinkActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// A null or empty link starts the shop screen with no data URI.
				if (link != null && !link.isEmpty())
					intent.setData(Uri.parse(link));
				context.startActivity(intent);
			} else if (LINKTYPE_MARKETSEARCH.equalsIgnoreCase(linkType)) {
				MarketType.getCurrentMarket(context);
				MarketType.callMarketSearch(context, link);
			} else if (LINKTYPE_MARKETDETAIL.equalsIgnoreCase(linkType)) {
				MarketType.getCurrentMarket(context);
				MarketType.callMarketDetail(context, link);
			}
		} catch (Exception e) {
			// Any failure, such as a malformed intent URI or no activity to handle it, is only
			// printed.
			e.printStackTrace();
		}
	}
}
