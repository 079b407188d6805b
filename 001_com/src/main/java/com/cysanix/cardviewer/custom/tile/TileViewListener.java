package com.cysanix.cardviewer.custom.tile;

import android.view.View;

import com.cysanix.cardviewer.custom.AnimationHelper;

/**
 * What the home editor asks of the tile grid about one of its tiles.
 */
public interface TileViewListener {
	/** 0 for a full-width tile, 1 for a half tile. */
	int getTileSide(View tile);

	/** Takes the tile off the grid; the listener runs when it is gone. */
	void animateOut(View tile, AnimationHelper.AnimationEndListener listener);

	/** Gives the tile the tile type mode (0 full width, 3 half) and the height; the listener runs after. */
	void animateResize(View tile, int mode, int height, AnimationHelper.AnimationEndListener listener);
}
