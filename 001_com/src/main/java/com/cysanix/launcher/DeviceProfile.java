/*
 * Works out the home screen's dimensions once, in the constructor: grid counts come from the
 * settings preferences, falling back to resource integers, and every pixel size is a fixed dp
 * value times the display density, truncated. The cell helpers split a given length evenly by
 * integer division.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.cysanix.launcher.preferences.Gestures.Settings2;

/**
 * Sizes of the home screen on this device: the grid (from the settings, else the resource
 * defaults), icon and folder cell sizes in pixels, and the orientation.
 */
public class DeviceProfile {
	public float numColumns;
	public float numRows;
	public float numHotseatIcons;
	public int hotseatAllAppsRank;
	public boolean isLandscape;
	public int availableWidthPx;
	public int availableHeightPx;
	public int iconSizePx;
	public int allAppsIconSizePx;
	public int iconDrawablePaddingPx;
	public int folderIconSizePx;
	public int folderCellWidthPx;
	public int folderCellHeightPx;
	public int folderBackgroundOffset;
	public int edgeMarginPx;
	public int defaultPageSpacingPx;
	private final boolean isTablet;

	DeviceProfile(Context context) {
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration config = res.getConfiguration();
		SharedPreferences prefs = Settings2.getSettingPreferences(context);

		numColumns = prefs.getInt("workspace.cellcount_x",
				res.getInteger(R.integer.config_workspaceDefaultCellCountX));
		numRows = prefs.getInt("workspace.cellcount_y",
				res.getInteger(R.integer.config_workspaceDefaultCellCountY));
		numHotseatIcons = prefs.getInt("hotseat.cellcount_x", res.getInteger(R.integer.hotseat_cell_count));
		// The middle hotseat slot, by rounding the half down: 5 icons give rank 2, and 4 icons
		// also give 2.
		hotseatAllAppsRank = (int) (numHotseatIcons / 2);
		isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Tablet is judged by the smallest screen width, so it does not change with orientation.
		isTablet = config.smallestScreenWidthDp >= 600;
		availableWidthPx = dm.widthPixels;
		availableHeightPx = dm.heightPixels;

		float density = dm.density;
		// Truncated, e.g. at density 2.75: 48 dp gives 132 px and 4 dp gives 11 px.
		iconSizePx = (int) (48 * density);
		allAppsIconSizePx = iconSizePx;
		iconDrawablePaddingPx = (int) (4 * density);
		folderIconSizePx = iconSizePx;
		folderCellWidthPx = (int) (72 * density);
		folderCellHeightPx = (int) (80 * density);
		folderBackgroundOffset = -(int) (4 * density);
		edgeMarginPx = (int) (8 * density);
		defaultPageSpacingPx = (int) (16 * density);
	}

	/** The width of one of countX cells across width pixels. */
	public int calculateCellWidth(int width, int countX) {
		// The remainder is dropped: 1080 px over 7 columns gives 154 px, leaving 2 px unused; a
		// countX of 0 throws ArithmeticException.
		return width / countX;
	}

	public int calculateCellHeight(int height, int countY) {
		return height / countY;
	}

	public boolean isTablet() {
		return isTablet;
	}

	public boolean isPhone() {
		return !isTablet;
	}
}
