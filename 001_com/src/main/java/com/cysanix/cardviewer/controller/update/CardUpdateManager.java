package com.cysanix.cardviewer.controller.update;

import android.content.Context;
import android.view.View;

import com.cysanix.cardviewer.custom.tile.TileGridAdapter;
import com.cysanix.cardviewer.fragment.HomeFragment;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.MiniCard;
import com.cysanix.cfw.internal.CardManagerProxy;

/**
 * Updates the mini cards that join a home's grid: prepareUpdate notes how many tiles the grid
 * holds, requestUpdate asks each card added since then to update its data.
 */
public class CardUpdateManager {
	private static CardUpdateManager sInstance;
	private HomeFragment mHome;
	private int mPreparedCount;

	public static synchronized CardUpdateManager getInstance() {
		if (sInstance == null) {
			sInstance = new CardUpdateManager();
		}
		return sInstance;
	}

	/** The home whose grid is updated. */
	public void register(HomeFragment home) {
		mHome = home;
	}

	public void prepareUpdate(TileGridAdapter adapter) {
		mPreparedCount = adapter.getTileCount();
	}

	public void requestUpdate(Context context, TileGridAdapter adapter) {
		for (int i = Math.min(mPreparedCount, adapter.getTileCount()); i < adapter.getTileCount(); i++) {
			View tile = adapter.getViewAt(i);
			Object tag = tile.getTag();
			CardContext cardContext = tag instanceof String ? CardManagerProxy.getInstance().getCardContexts().get(tag) : null;
			if (cardContext != null) {
				MiniCard miniCard = cardContext.getMiniCard(adapter.getTileTypeAt(i) == 0 ? 2 : 1);
				if (miniCard != null) {
					miniCard.update();
				}
			}
		}
		mPreparedCount = adapter.getTileCount();
	}
}
