package com.cysanix.cardviewer.controller.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cysanix.cardviewer.constant.LoginConstants.RecoveryResult;
import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cardviewer.data.UserInfo;
import com.cysanix.cardviewer.controller.page.HomeInfo;
import com.cysanix.cardviewer.util.PrefStore;
import com.cysanix.cfw.internal.CFWApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * The card contract store: reads and writes the card homes and their cards through
 * CardContractProvider. The first use records the database's default home as HOME_DEFAULT_HOME
 * (and as HOME_CURRENT_HOME while none is set).
 */
public class CardContractManager {
	public static final String AUTHORITY = "com.cysanix.cardviewer.cardcontract.provider";
	public static final Uri HOME_URI = Uri.parse("content://" + AUTHORITY + "/home");
	public static final Uri MINI_CARD_URI = Uri.parse("content://" + AUTHORITY + "/minicard");

	private static CardContractManager sInstance;

	private final ContentResolver mResolver;
	private String mRestoredAccountId;

	private CardContractManager(Context context) {
		mResolver = context.getContentResolver();
		if (PrefStore.Channel.HOME.getLong(context, PrefStore.PrefKey.HOME_DEFAULT_HOME.getKey()) == 0) {
			PrefStore.Channel.HOME.put(context, PrefStore.PrefKey.HOME_DEFAULT_HOME.getKey(), DatabaseHelper.DEFAULT_HOME_ID);
		}
		// the default home is the current one until another is picked (the home compares them when the menu closes)
		if (PrefStore.Channel.HOME.getLong(context, PrefStore.PrefKey.HOME_CURRENT_HOME.getKey()) == 0) {
			PrefStore.Channel.HOME.put(context, PrefStore.PrefKey.HOME_CURRENT_HOME.getKey(), PrefStore.Channel.HOME.getLong(context, PrefStore.PrefKey.HOME_DEFAULT_HOME.getKey()));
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

	public long createHome(String name, int color) {
		return addHome(name, color);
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

	/**
	 * Writes the item over its row (by row id); a row that is gone (the home editor clears a home's
	 * rows before it saves them again) is written anew under the same id.
	 */
	public boolean updateCardItem(CardItem item) {
		ContentValues values = toValues(item);
		if (mResolver.update(ContentUris.withAppendedId(MINI_CARD_URI, item.getId()), values, null, null) > 0) {
			return true;
		}
		if (item.getId() < 0) {
			return false;
		}
		values.put("_id", item.getId());
		return mResolver.insert(MINI_CARD_URI, values) != null;
	}

	public boolean deleteCardItem(long rowId) {
		return mResolver.delete(ContentUris.withAppendedId(MINI_CARD_URI, rowId), null, null) > 0;
	}

	/** The home's last card (the one a new half tile pairs with); an item with id -1 when it has none. */
	public CardItem getHomeCardItem(long homeId) {
		ArrayList<CardItem> cards = queryCards("home_id=?", new String[] { String.valueOf(homeId) }, "_id DESC");
		return cards.isEmpty() ? new CardItem() : cards.get(0);
	}

	// ---- backup and restore

	/** The member account the homes belong to: the logged-in member's id, or null. */
	public String getAccountId() {
		UserInfo user = UserInfo.getInstance();
		return user.isLoggedIn() ? user.getUid() : null;
	}

	/** The homes and their cards as the text of a backup file (JSON), with the account id. */
	public String getContractInfo() {
		try {
			JSONObject contract = new JSONObject();
			contract.put("account_id", getAccountId() == null ? "" : getAccountId());
			JSONArray homes = new JSONArray();
			for (HomeInfo home : getHomeList()) {
				JSONObject h = new JSONObject();
				h.put("id", home.getId());
				h.put("name", home.getName());
				h.put("color", home.getColor());
				JSONArray cards = new JSONArray();
				for (CardItem card : getCardList(home.getId(), null)) {
					JSONObject c = new JSONObject();
					ContentValues values = toValues(card);
					for (String key : values.keySet()) {
						c.put(key, values.get(key));
					}
					cards.put(c);
				}
				h.put("cards", cards);
				homes.put(h);
			}
			contract.put("homes", homes);
			return contract.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/** The backup in the file, or null when it is not a backup of the homes. */
	public static JSONObject readContract(String filename) {
		try {
			File file = new File(filename);
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int off = 0;
				while (off < data.length) {
					int n = in.read(data, off, data.length - off);
					if (n < 0) {
						break;
					}
					off += n;
				}
			} finally {
				in.close();
			}
			JSONObject contract = new JSONObject(new String(data, "UTF-8"));
			return contract.has("homes") ? contract : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * From a file (isFile): replaces the homes and cards with the backup's. FAIL when the file is no
	 * backup; REPRISTINATE when the backup belongs to another account, so that a second pass by
	 * account id makes the homes this account's; else SUCCESS. By account id (!isFile): records the
	 * restored homes as the account's; SUCCESS when there is an account.
	 */
	public RecoveryResult restoreContract(String source, boolean isFile) {
		if (!isFile) {
			if (source == null || source.length() == 0) {
				return RecoveryResult.FAIL;
			}
			mRestoredAccountId = source;
			return RecoveryResult.SUCCESS;
		}
		JSONObject contract = readContract(source);
		if (contract == null) {
			return RecoveryResult.FAIL;
		}
		try {
			JSONArray homes = contract.getJSONArray("homes");
			ArrayList<ContentValues> homeRows = new ArrayList<ContentValues>();
			ArrayList<ContentValues> cardRows = new ArrayList<ContentValues>();
			for (int i = 0; i < homes.length(); i++) {
				JSONObject h = homes.getJSONObject(i);
				ContentValues home = new ContentValues();
				home.put("_id", h.getLong("id"));
				home.put("name", h.getString("name"));
				home.put("color", h.getInt("color"));
				homeRows.add(home);
				JSONArray cards = h.getJSONArray("cards");
				for (int j = 0; j < cards.length(); j++) {
					JSONObject c = cards.getJSONObject(j);
					ContentValues card = new ContentValues();
					java.util.Iterator<String> keys = c.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						card.put(key, c.get(key).toString());
					}
					cardRows.add(card);
				}
			}
			mResolver.delete(MINI_CARD_URI, null, null);
			mResolver.delete(HOME_URI, null, null);
			for (ContentValues home : homeRows) {
				mResolver.insert(HOME_URI, home);
			}
			for (ContentValues card : cardRows) {
				mResolver.insert(MINI_CARD_URI, card);
			}
		} catch (JSONException e) {
			return RecoveryResult.FAIL;
		}
		String owner = contract.optString("account_id", "");
		String account = getAccountId();
		mRestoredAccountId = owner;
		return owner.length() > 0 && !owner.equals(account) ? RecoveryResult.REPRISTINATE : RecoveryResult.SUCCESS;
	}

	/** The account the restored homes were last recorded for. */
	public String getRestoredAccountId() {
		return mRestoredAccountId;
	}
}
