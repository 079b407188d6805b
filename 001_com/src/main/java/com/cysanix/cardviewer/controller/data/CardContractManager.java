package com.cysanix.cardviewer.controller.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cardviewer.controller.page.HomeInfo;
import com.cysanix.cardviewer.util.PrefStore;
import com.cysanix.cfw.internal.CFWApplication;

import java.util.ArrayList;

/**
 * The card contract store: reads and writes the card homes and their cards through
 * CardContractProvider. The first use records the database's default home as HOME_DEFAULT_HOME.
 */
public class CardContractManager {
	public static final String AUTHORITY = "com.cysanix.cardviewer.cardcontract.provider";
	public static final Uri HOME_URI = Uri.parse("content://" + AUTHORITY + "/home");
	public static final Uri MINI_CARD_URI = Uri.parse("content://" + AUTHORITY + "/minicard");

	private static CardContractManager sInstance;

	private final ContentResolver mResolver;

	private CardContractManager(Context context) {
		mResolver = context.getContentResolver();
		if (PrefStore.Channel.HOME.getLong(context, PrefStore.PrefKey.HOME_DEFAULT_HOME.getKey()) == 0) {
			PrefStore.Channel.HOME.put(context, PrefStore.PrefKey.HOME_DEFAULT_HOME.getKey(), DatabaseHelper.DEFAULT_HOME_ID);
		}
	}

	public static synchronized CardContractManager getInstance() {
		if (sInstance == null) {
			sInstance = new CardContractManager(CFWApplication.getContext());
		}
		return sInstance;
	}

	// ---- homes

	/** The home with this id, or null when there is none. */
	public HomeInfo getHome(long homeId) {
		ArrayList<HomeInfo> homes = queryHomes("_id=?", new String[] { String.valueOf(homeId) });
		return homes.isEmpty() ? null : homes.get(0);
	}

	/** All homes in the order they were made. */
	public ArrayList<HomeInfo> getHomeList() {
		return queryHomes(null, null);
	}

	private ArrayList<HomeInfo> queryHomes(String selection, String[] args) {
		ArrayList<HomeInfo> homes = new ArrayList<HomeInfo>();
		Cursor c = mResolver.query(HOME_URI, new String[] { "_id", "name", "color" }, selection, args, "_id");
		if (c != null) {
			try {
				while (c.moveToNext()) {
					homes.add(new HomeInfo(c.getLong(0), c.getString(1), c.getInt(2)));
				}
			} finally {
				c.close();
			}
		}
		return homes;
	}

	/** Adds a home and returns its id. */
	public long addHome(String name, int color) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("color", color);
		return Long.parseLong(mResolver.insert(HOME_URI, values).toString());
	}

	public boolean updateHomeName(long homeId, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		return mResolver.update(ContentUris.withAppendedId(HOME_URI, homeId), values, null, null) > 0;
	}

	public boolean updateHomeColor(long homeId, int color) {
		ContentValues values = new ContentValues();
		values.put("color", color);
		return mResolver.update(ContentUris.withAppendedId(HOME_URI, homeId), values, null, null) > 0;
	}

	/** Deletes the home row; its cards go with deleteHomeCards. */
	public boolean deleteHome(long homeId) {
		return mResolver.delete(ContentUris.withAppendedId(HOME_URI, homeId), null, null) > 0;
	}

	public int deleteHomeCards(long homeId) {
		return mResolver.delete(MINI_CARD_URI, "home_id=?", new String[] { String.valueOf(homeId) });
	}

	// ---- cards

	/** The cards of a home, ordered by the given column (null: in the order they were added). */
	public ArrayList<CardItem> getCardList(long homeId, String orderBy) {
		return queryCards("home_id=?", new String[] { String.valueOf(homeId) }, orderBy == null ? "_id" : orderBy);
	}

	/** The card with this card context id on the home, or null. */
	public CardItem getCardItem(long homeId, String cardId) {
		ArrayList<CardItem> cards = queryCards("home_id=? and card_id=?", new String[] { String.valueOf(homeId), cardId }, "_id");
		return cards.isEmpty() ? null : cards.get(0);
	}

	public boolean hasCard(long homeId, String cardId) {
		return getCardItem(homeId, cardId) != null;
	}

	private ArrayList<CardItem> queryCards(String selection, String[] args, String orderBy) {
		ArrayList<CardItem> cards = new ArrayList<CardItem>();
		Cursor c = mResolver.query(MINI_CARD_URI, null, selection, args, orderBy);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					CardItem item = new CardItem();
					item.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
					item.setHomeId(c.getLong(c.getColumnIndexOrThrow("home_id")));
					item.setCardId(c.getString(c.getColumnIndexOrThrow("card_id")));
					item.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
					item.setType(c.getInt(c.getColumnIndexOrThrow("type")));
					item.setHeight(c.getInt(c.getColumnIndexOrThrow("height")));
					item.setPageIndex(c.getInt(c.getColumnIndexOrThrow("page_index")));
					item.setEnabled(c.getInt(c.getColumnIndexOrThrow("enabled")) != 0);
					item.setLocked(c.getInt(c.getColumnIndexOrThrow("locked")) != 0);
					item.setFixed(c.getInt(c.getColumnIndexOrThrow("fixed")) != 0);
					item.setBuiltIn(c.getInt(c.getColumnIndexOrThrow("built_in")) != 0);
					item.setNew(c.getInt(c.getColumnIndexOrThrow("is_new")) != 0);
					cards.add(item);
				}
			} finally {
				c.close();
			}
		}
		return cards;
	}

	private static ContentValues toValues(CardItem item) {
		ContentValues values = new ContentValues();
		values.put("home_id", item.getHomeId());
		values.put("card_id", item.getCardId());
		values.put("title", item.getTitle());
		values.put("type", item.getType());
		values.put("height", item.getHeight());
		values.put("page_index", item.getPageIndex());
		values.put("enabled", item.isEnabled() ? 1 : 0);
		values.put("locked", item.isLocked() ? 1 : 0);
		values.put("fixed", item.isFixed() ? 1 : 0);
		values.put("built_in", item.isBuiltIn() ? 1 : 0);
		values.put("is_new", item.isNew() ? 1 : 0);
		return values;
	}

	/** Stores a new card and gives the item its row id. */
	public long insertCardItem(CardItem item) {
		long id = Long.parseLong(mResolver.insert(MINI_CARD_URI, toValues(item)).toString());
		item.setId(id);
		return id;
	}

	/** Writes the item over its row (by row id). */
	public boolean updateCardItem(CardItem item) {
		return mResolver.update(ContentUris.withAppendedId(MINI_CARD_URI, item.getId()), toValues(item), null, null) > 0;
	}

	public boolean deleteCardItem(long rowId) {
		return mResolver.delete(ContentUris.withAppendedId(MINI_CARD_URI, rowId), null, null) > 0;
	}
}
