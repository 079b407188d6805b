package com.cysanix.cfw.internal;

import android.content.Context;

import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.L;
import com.cysanix.cfw.internal.setting.card.context.CardContextSetting;

import java.util.HashMap;

/**
 * Holds the live card contexts by id "package:cardContextClass:instance" and creates them through
 * the constructor (String id, Context, HashMap meta data) of the card package's class.
 */
public class CardContextManager {
	private static CardContextManager sInstance = null;
	private HashMap<String, CardContext> mCardContexts = new HashMap<String, CardContext>();

	private CardContextManager() {
	}

	public static synchronized CardContextManager getInstance() {
		if (sInstance == null) {
			sInstance = new CardContextManager();
		}
		return sInstance;
	}

	public synchronized HashMap<String, CardContext> getCardContexts() {
		return mCardContexts;
	}

	/** Creates and keeps the context; false when the id is taken or the class can't be made. */
	public synchronized boolean addCardContext(String cardContextId, HashMap<String, Object> metaDatas) {
		if (cardContextId == null || mCardContexts.containsKey(cardContextId)) return false;
		CardContext cardContext = create(cardContextId, metaDatas);
		if (cardContext == null) return false;
		mCardContexts.put(cardContextId, cardContext);
		return true;
	}

	public synchronized boolean removeCardContext(String cardContextId) {
		CardContext removed = mCardContexts.remove(cardContextId);
		if (removed != null) removed.onDestroy();
		return removed != null;
	}

	/** Re-creates the context with its stored meta data (or its current one when none is stored). */
	public synchronized boolean loadCardContext(String cardContextId) {
		CardContext current = mCardContexts.get(cardContextId);
		HashMap<String, Object> metaDatas = current != null ? current.getMetaInfo() : null;
		CardContextSetting setting = CardSettingManager.getInstance().getCardContextSetting(cardContextId);
		if (setting != null && setting.metaDatas != null) {
			metaDatas = setting.metaDatas;
		}
		if (current == null && setting == null) return false;
		CardContext cardContext = create(cardContextId, metaDatas);
		if (cardContext == null) return false;
		mCardContexts.put(cardContextId, cardContext);
		if (current != null) current.onDestroy();
		return true;
	}

	private CardContext create(String cardContextId, HashMap<String, Object> metaDatas) {
		String[] params = cardContextId.split(":");
		if (params.length <= 2) return null;
		CardPackageLoader loader = CardPackageLoader.getInstance();
		Class<? extends CardContext> clazz = loader.loadCardContextClass(params[0], params[1]);
		if (clazz == null) return null;
		try {
			Context context = loader.getPackageContext(params[0]);
			return clazz.getConstructor(String.class, Context.class, HashMap.class)
					.newInstance(cardContextId, context, metaDatas);
		} catch (Exception e) {
			L.e(cardContextId + " " + e);
			return null;
		}
	}
}
