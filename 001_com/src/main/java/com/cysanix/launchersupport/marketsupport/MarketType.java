package com.cysanix.launchersupport.marketsupport;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cysanix.launchersupport.R;

/**
 * The app market this launcher was installed from, in the order of the app store type ids
 * (0 Google Play, 1 T store, 2 Wandoujia), and the market pages it opens.
 */
public enum MarketType {

	GOOGLE_PLAY("G", R.string.shop20_caption_market_google_play, "market://details?id=%s"),
	TSTORE("T", R.string.shop20_caption_market_tstore, "tstore://PRODUCT_VIEW/%s/0"),
	WANDOUJIA("W", R.string.shop20_caption_market_wandoujia, "http://www.wandoujia.com/apps/%s");

	private static final String TSTORE_PACKAGE_NAME = "com.skt.skaf.A000Z00040";
	private static final String WANDOUJIA_PACKAGE_PREFIX = "com.wandoujia";
	private static final String GOOGLE_PLAY_WEB_FORMAT = "http://play.google.com/store/apps/details?id=%s";
	private static final String SEARCH_FORMAT = "market://search?q=%s";

	private final String typeInitial;
	private final int nameResId;
	private final String detailFormat;

	MarketType(String typeInitial, int nameResId, String detailFormat) {
		this.typeInitial = typeInitial;
		this.nameResId = nameResId;
		this.detailFormat = detailFormat;
	}

	/** The market's letter in store server requests (marketType). */
	public String getTypeInitial() {
		return typeInitial;
	}

	public int getNameResId() {
		return nameResId;
	}

	/**
	 * The market that installed this package: T store and Wandoujia by their installer package,
	 * Google Play otherwise.
	 */
	public static MarketType getCurrentMarket(Context context) {
		String installer = null;
		try {
			installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		} catch (IllegalArgumentException e) {
			// not installed through a package installer
		}
		if (TSTORE_PACKAGE_NAME.equals(installer)) {
			return TSTORE;
		}
		if (installer != null && installer.startsWith(WANDOUJIA_PACKAGE_PREFIX)) {
			return WANDOUJIA;
		}
		return GOOGLE_PLAY;
	}

	/**
	 * Opens the detail page of an app in the current market. link is a package name or product
	 * id, or an address that is opened as it is.
	 */
	public static void callMarketDetail(Context context, String link) {
		MarketType market = getCurrentMarket(context);
		if (market == GOOGLE_PLAY) {
			callGoogleMarketDetail(context, link);
		} else {
			startView(context, link.contains("://") ? link : String.format(market.detailFormat, link));
		}
	}

	/**
	 * Opens the Google Play detail page, on the web when no market app takes it.
	 */
	public static void callGoogleMarketDetail(Context context, String link) {
		if (link.contains("://")) {
			startView(context, link);
			return;
		}
		try {
			startView(context, String.format(GOOGLE_PLAY.detailFormat, link));
		} catch (ActivityNotFoundException e) {
			startView(context, String.format(GOOGLE_PLAY_WEB_FORMAT, link));
		}
	}

	/**
	 * Opens the market's search for the given words.
	 */
	public static void callMarketSearch(Context context, String words) {
		startView(context, String.format(SEARCH_FORMAT, Uri.encode(words)));
	}

	private static void startView(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
