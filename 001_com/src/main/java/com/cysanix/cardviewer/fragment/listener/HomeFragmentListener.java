/*
 * Callbacks a home fragment calls on its implementer: the current store type and home color, the
 * card effecter and tile grid adapter, tile removal, preview refresh and click handling, the home
 * PageInstance, and running another fragment.
 */
package com.cysanix.cardviewer.fragment.listener;

import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;

import com.cysanix.cardviewer.constant.StoreType;
import com.cysanix.cardviewer.controller.page.PageInstance;
import com.cysanix.cardviewer.custom.CardEffecter;
import com.cysanix.cardviewer.custom.tile.TileGridAdapter;

public interface HomeFragmentListener {
	public StoreType getCurrentStoreType();
	public int getCurrentHomeColorId();
	public CardEffecter getCardEffecter();
	public boolean isDrawingTile();
	public void removeTile(String tileId);
	public TileGridAdapter getTileGridAdapter();
	public boolean isMaxDisplayImageCardCount();
	public void refreshPreview(View visibleView, View releasedView, SparseArray<View> invisibleViews);
	public void setPreviewOnclickEvent(View clickedView);
	public PageInstance getHomePageInstance();
	void executeRunFragment(Fragment fragment);
}
