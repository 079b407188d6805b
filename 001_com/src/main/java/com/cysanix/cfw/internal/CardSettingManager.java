package com.cysanix.cfw.internal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.cysanix.cfw.L;
import com.cysanix.cfw.internal.setting.SettingContract;
import com.cysanix.cfw.internal.setting.card.context.CardContextSetting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Keeps the settings of the card contexts (meta data, removal time) in the settings provider,
 * keyed by card context id.
 */
public class CardSettingManager {
	private static CardSettingManager sInstance = null;
	private ContentResolver mContentResolver;

	private CardSettingManager() {
		mContentResolver = CFWApplication.getContext().getContentResolver();
	}

	public static synchronized CardSettingManager getInstance() {
		if (sInstance == null) {
			sInstance = new CardSettingManager();
		}
		return sInstance;
	}

	public synchronized HashMap<String, CardContextSetting> getCardContextSettings() {
		HashMap<String, CardContextSetting> settings = new HashMap<String, CardContextSetting>();
		Cursor c = null;
		try {
			c = mContentResolver.query(SettingContract.CARD_CONTENT_URI,
					new String[] { "card_context_id", "meta_datas", "removed_date" }, null, null, null);
			while (c != null && c.moveToNext()) {
				CardContextSetting setting = new CardContextSetting();
				try {
					setting.metaDatas = toMap(c.getBlob(1));
				} catch (Exception e) {
					L.e(e.toString());
				}
				setting.removedDate = c.getLong(2);
				settings.put(c.getString(0), setting);
			}
		} catch (Exception e) {
			L.e(e.toString());
		} finally {
			if (c != null) c.close();
		}
		return settings;
	}

	public synchronized CardContextSetting getCardContextSetting(String cardContextId) {
		return getCardContextSettings().get(cardContextId);
	}

	public synchronized boolean saveCardContextSetting(String cardContextId, CardContextSetting setting) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("meta_datas", toBytes(setting.metaDatas));
			cv.put("removed_date", setting.removedDate);
			String[] args = new String[] { cardContextId };
			if (mContentResolver.update(SettingContract.CARD_CONTENT_URI, cv, "card_context_id = ?", args) > 0) {
				return true;
			}
			cv.put("card_context_id", cardContextId);
			return !"-1".equals(mContentResolver.insert(SettingContract.CARD_CONTENT_URI, cv).toString());
		} catch (Exception e) {
			L.e(e.toString());
			return false;
		}
	}

	public synchronized boolean removeCardContextSetting(String cardContextId) {
		return mContentResolver.delete(SettingContract.CARD_CONTENT_URI, "card_context_id = ?",
				new String[] { cardContextId }) > 0;
	}

	private static byte[] toBytes(HashMap<String, Object> metaDatas) throws Exception {
		if (metaDatas == null) return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(metaDatas);
		oos.close();
		return bos.toByteArray();
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> toMap(byte[] bytes) throws Exception {
		if (bytes == null) return null;
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return (HashMap<String, Object>) ois.readObject();
		} finally {
			ois.close();
		}
	}
}
