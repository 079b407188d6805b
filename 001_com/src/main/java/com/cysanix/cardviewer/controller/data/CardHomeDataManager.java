package com.cysanix.cardviewer.controller.data;

import android.content.Context;

import com.cysanix.cardviewer.controller.page.HomeInfo;
import com.cysanix.cardviewer.util.PrefStore;

import java.util.ArrayList;

/**
 * The home list of the main menu: loads the homes from the card contract store and adds, renames
 * and deletes them there.
 */
public class CardHomeDataManager {
	private final CardContractManager mCardContractManager = CardContractManager.getInstance();
	private ArrayList<HomeInfo> mHomeList = new ArrayList<HomeInfo>();

	public void loadHomeList() {
		mHomeList = mCardContractManager.getHomeList();
	}

	public ArrayList<HomeInfo> getHomeList() {
		return mHomeList;
	}

	public int getHomeCount() {
		return mHomeList.size();
	}

	/** Adds a home in the first colour and reloads the list. */
	public long addHome(String name) {
		long homeId = mCardContractManager.addHome(name, 0);
		loadHomeList();
		return homeId;
	}

	public boolean updateHome(HomeInfo homeInfo) {
		return mCardContractManager.updateHomeName(homeInfo.getId(), homeInfo.getName());
	}

	/**
	 * Deletes the home with its cards and reloads the list. When the deleted home was the current
	 * one, the default home becomes current.
	 */
	public boolean deleteHome(Context context, HomeInfo homeInfo) {
		long homeId = homeInfo.getId();
		mCardContractManager.deleteHomeCards(homeId);
		boolean deleted = mCardContractManager.deleteHome(homeId);
		if (PrefStore.Channel.HOME.getLong(context, PrefStore.PrefKey.HOME_CURRENT_HOME.getKey()) == homeId) {
			PrefStore.Channel.HOME.put(context, PrefStore.PrefKey.HOME_CURRENT_HOME.getKey(),
					PrefStore.Channel.HOME.getLong(context, PrefStore.PrefKey.HOME_DEFAULT_HOME.getKey()));
		}
		loadHomeList();
		return deleted;
	}
}
