package com.cysanix.cfw.internal;

import android.content.Context;

import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.ICardPackageManager.CardPackageInfo;
import com.cysanix.cfw.ICardPackageManager.CardPackageInfo.CardInfo;
import com.cysanix.cfw.L;

import java.util.HashMap;

/**
 * Loads the code of card packages: the own package through the application's class loader, other
 * packages through their package context.
 */
public class CardPackageLoader {
	private static CardPackageLoader sInstance = null;
	private Context mContext;
	private HashMap<String, Context> mPackageContexts = new HashMap<String, Context>();

	private CardPackageLoader() {
		mContext = CFWApplication.getContext();
	}

	public static synchronized CardPackageLoader getInstance() {
		if (sInstance == null) {
			sInstance = new CardPackageLoader();
		}
		return sInstance;
	}

	/** The installed card packages, by package name. */
	public HashMap<String, CardPackageInfo> getCardPackages() {
		return CardPackageManager.getInstance().getCardPackageInfos();
	}

	/** Loads every card context class that the package declares; false when one fails. */
	public synchronized boolean loadCardPackage(String packageName) {
		CardPackageInfo info = getCardPackages().get(packageName);
		if (info == null || info.mCardInfoList == null) return false;
		for (CardInfo cardInfo : info.mCardInfoList.values()) {
			if (loadCardContextClass(packageName, cardInfo.mCardContext) == null) return false;
		}
		return true;
	}

	public synchronized Context getPackageContext(String packageName) {
		if (mContext.getPackageName().equals(packageName)) return mContext;
		Context context = mPackageContexts.get(packageName);
		if (context == null) {
			try {
				context = mContext.createPackageContext(packageName,
						Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
				mPackageContexts.put(packageName, context);
			} catch (Exception e) {
				L.e(e.toString());
			}
		}
		return context;
	}

	@SuppressWarnings("unchecked")
	public synchronized Class<? extends CardContext> loadCardContextClass(String packageName, String className) {
		Context context = getPackageContext(packageName);
		if (context == null || className == null) return null;
		try {
			Class<?> clazz = context.getClassLoader().loadClass(className);
			if (CardContext.class.isAssignableFrom(clazz)) {
				return (Class<? extends CardContext>) clazz;
			}
		} catch (ClassNotFoundException e) {
			L.e(e.toString());
		}
		return null;
	}
}
