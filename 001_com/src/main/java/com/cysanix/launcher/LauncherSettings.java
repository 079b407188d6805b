package com.cysanix.launcher;

import android.graphics.Color;

/**
 * Colour helpers for themed views.
 */
public class LauncherSettings {
	/**
	 * The colour half way between color1 and color2, channel by channel.
	 */
	public static int mixColor(int color1, int color2) {
		return Color.argb((Color.alpha(color1) + Color.alpha(color2)) / 2,
				(Color.red(color1) + Color.red(color2)) / 2,
				(Color.green(color1) + Color.green(color2)) / 2,
				(Color.blue(color1) + Color.blue(color2)) / 2);
	}
}
