package com.cysanix.cardviewer.constant;

import com.cysanix.cardviewer.R;

/**
 * The colours a card home can take. A home stores its theme's value; the viewer keeps the theme's
 * colour resource id as the current home colour, and each theme gives the title-bar colour, the
 * button background and the radio/check drawables drawn in it.
 */
public enum ColorTheme {
	COLOR_01(0, R.color.cv_home_color_01, R.drawable.cv_theme_button_01, R.drawable.cv_theme_radio_01),
	COLOR_02(1, R.color.cv_home_color_02, R.drawable.cv_theme_button_02, R.drawable.cv_theme_radio_02),
	COLOR_03(2, R.color.cv_home_color_03, R.drawable.cv_theme_button_03, R.drawable.cv_theme_radio_03),
	COLOR_04(3, R.color.cv_home_color_04, R.drawable.cv_theme_button_04, R.drawable.cv_theme_radio_04),
	COLOR_05(4, R.color.cv_home_color_05, R.drawable.cv_theme_button_05, R.drawable.cv_theme_radio_05),
	COLOR_06(5, R.color.cv_home_color_06, R.drawable.cv_theme_button_06, R.drawable.cv_theme_radio_06),
	COLOR_07(6, R.color.cv_home_color_07, R.drawable.cv_theme_button_07, R.drawable.cv_theme_radio_07),
	COLOR_08(7, R.color.cv_home_color_08, R.drawable.cv_theme_button_08, R.drawable.cv_theme_radio_08);

	private final int value;
	private final int colorId;
	private final int buttonRes;
	private final int radioRes;

	ColorTheme(int value, int colorId, int buttonRes, int radioRes) {
		this.value = value;
		this.colorId = colorId;
		this.buttonRes = buttonRes;
		this.radioRes = radioRes;
	}

	/** The value stored with a home. */
	public int getValue() {
		return value;
	}

	public int getThemeColor() {
		return value;
	}

	/** The colour resource of the theme. */
	public int getColorId() {
		return colorId;
	}

	public int getMainColor() {
		return colorId;
	}

	public int getButtonBackground() {
		return buttonRes;
	}

	public int getBackgroundResource() {
		return buttonRes;
	}

	public int getButtonBackgroundResId() {
		return buttonRes;
	}

	public int getAddButtonRes() {
		return buttonRes;
	}

	public int getRadioDrawable() {
		return radioRes;
	}

	public int getRadioButtonResId() {
		return radioRes;
	}

	public int getCheckBoxResId() {
		return radioRes;
	}

	public int getCloseIconResId() {
		return radioRes;
	}

	public int getIconRes() {
		return radioRes;
	}

	/** The colour resource of the theme with this stored value (the first theme for others). */
	public static int toColorResource(int value) {
		return fromValue(value).colorId;
	}

	public static ColorTheme fromValue(int value) {
		for (ColorTheme theme : values()) {
			if (theme.value == value) {
				return theme;
			}
		}
		return COLOR_01;
	}

	/** The theme of a home colour given as its colour resource id (the first theme for others). */
	public static ColorTheme fromColorId(int colorId) {
		for (ColorTheme theme : values()) {
			if (theme.colorId == colorId) {
				return theme;
			}
		}
		return COLOR_01;
	}

	public static ColorTheme fromColor(int colorId) {
		return fromColorId(colorId);
	}

	public static ColorTheme fromHomeColor(int colorId) {
		return fromColorId(colorId);
	}

	public static ColorTheme fromHomeColor(String colorId) {
		try {
			return fromColorId(Integer.parseInt(colorId));
		} catch (NumberFormatException e) {
			return COLOR_01;
		}
	}

	public static ColorTheme fromId(int colorId) {
		return fromColorId(colorId);
	}

	public static ColorTheme getTheme(int colorId) {
		return fromColorId(colorId);
	}
}
