package com.cysanix.cardviewer.custom.tile;

import android.view.View;

import java.util.ArrayList;

/**
 * The tiles of a home grid in order, each with its tile type: 0 a full-width tile, 1 and 2 the left
 * and right halves of a row, 3 a half tile alone in its row (other types take a full row).
 */
public class TileGridAdapter {
	protected ArrayList<View> views = new ArrayList<View>();
	protected ArrayList<Integer> tileTypes = new ArrayList<Integer>();

	public void addView(View view, int tileType) {
		views.add(view);
		tileTypes.add(tileType);
	}

	public void addTile(View view, int tileType) {
		addView(view, tileType);
	}

	public int getCount() {
		return views.size();
	}

	public int getTileCount() {
		return views.size();
	}

	public View getViewAt(int position) {
		return views.get(position);
	}

	public View getTileView(int position) {
		return position >= 0 && position < views.size() ? views.get(position) : null;
	}

	public int getTileTypeAt(int position) {
		return tileTypes.get(position);
	}

	/** The type of a tile of this adapter, -1 for another view. */
	public int getTileType(View view) {
		int position = getPosition(view);
		return position < 0 ? -1 : tileTypes.get(position);
	}

	public int getPosition(View view) {
		return views.indexOf(view);
	}

	public void setTileType(int position, int tileType) {
		tileTypes.set(position, tileType);
	}

	public void insertTile(int position, View view, int tileType) {
		views.add(position, view);
		tileTypes.add(position, tileType);
	}

	public void replaceTile(int position, View view) {
		views.set(position, view);
	}

	public void removeTile(int position) {
		views.remove(position);
		tileTypes.remove(position);
	}

	public void removeTile(View view) {
		int position = getPosition(view);
		if (position >= 0) {
			removeTile(position);
		}
	}

	public void clearTiles() {
		views.clear();
		tileTypes.clear();
	}
}
