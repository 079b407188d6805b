/*
 * Clock widget configuration screen that adds a tint color palette to the style-and-theme tab base
 * and tints the widget preview with the chosen color. findViews builds the palette once: cell 0
 * holds the theme point color, cells from 1 hold the preset colors, cell 14 holds the user's own
 * color, and cell 15 opens a color picker whose confirmed result is stored and selected. The
 * palette shows on the style tab, hides on the theme tab and is dimmed when the style cannot be
 * tinted. Confirming saves the style or theme with any applicable color and broadcasts a widget
 * refresh.
 */
package com.cysanix.launcher.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cysanix.launcher.HomeWidgetManager;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.theme.ColorPalette;
import com.cysanix.launcher.theme.ThemeInfo;
import com.cysanix.launcher.util.ResourceManager;

public abstract class AbsClockConfigureActivity extends AbsStyleAndThemeTabConfigureActivity
		implements DialogActionListener {
	protected int selectedColor;
	protected int savedColor;
	protected int userColor;

	protected ColorPalette colorPalette;

	private final int[] colorBoxIds = new int[] { R.drawable.ws_colorbox_3,
			R.drawable.ws_colorbox_5, R.drawable.ws_colorbox_7,
			R.drawable.ws_colorbox_9, R.drawable.ws_colorbox_11,
			R.drawable.ws_colorbox_13, R.drawable.ws_colorbox_14,
			R.drawable.ws_colorbox_2, R.drawable.ws_colorbox_4,
			R.drawable.ws_colorbox_6, R.drawable.ws_colorbox_8,
			R.drawable.ws_colorbox_10, R.drawable.ws_colorbox_12 };

	@Override
	public int getWidgetType() {
		return -1;
	}

	@Override
	public String getWidgetName() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initHelpers() {
		super.initHelpers();

		// The user's picked color lives in the settings preferences and can be reused across
		// widgets, while the saved widget color comes from getSharedPreferences() and defaults to
		// opaque white when absent.
		userColor = Settings2.getSettingPreferences(this).getInt(
				"widget.user.color", 0);
		savedColor = getSharedPreferences().getInt("cr", 0xFFFFFFFF);

		// Because the selection starts at the saved color, buttonClick sees a color change only
		// after a different color is picked.
		selectedColor = savedColor;
	}

	@Override
	protected void findViews() {
		super.findViews();
		// The palette reads userColor and selectedColor, so initHelpers must have set them before
		// this runs.
		createColorPalette();
	}

	@Override
	public void initStyle() {
		super.initStyle();
		if (colorPalette != null) {
			colorPalette.setVisibility(View.VISIBLE);
		}
		updatePaletteState();
	}

	@Override
	public void initTheme() {
		super.initTheme();
		if (colorPalette != null) {
			colorPalette.setVisibility(View.GONE);
		}
	}

	protected void createColorPalette() {
		final Resources res = getResources();
		ColorPalette cp = new ColorPalette(this);
		// Two columns by eight rows give sixteen cells, indices 0 to 15, which matches the slots
		// filled below.
		cp.setColumnAndRow(2, 8);
		cp.setOrientation(0);

		Drawable dr = res.getDrawable(R.drawable.ws_colorbox_select);
		cp.setSelectedDrawable(dr);
		colorPalette = cp;
		colorPalette.setVisibility(View.GONE);

		// Passing 0 makes parsePointColor fall back to the applied theme's point color, and then
		// to the default point color.
		setPointColorToColorPalette(parsePointColor(LauncherApp.getInstance()
				.getResourceManager().getThemeManager().getAppliedTheme(), 0));

		int[] colorVals = res.getIntArray(R.array.widgetcolor_entryvalues);

		// Preset colors fill cells from 1. colorBoxIds has 13 entries, so the resource array may
		// hold at most 13 values, which leaves cells 14 and 15 free.
		for (int i = 0; i < colorVals.length; ++i) {
			ColorPalette.ColorCell cell = new ColorPalette.ColorCell();
			cell.color = colorVals[i];
			cell.bgDrawable = res.getDrawable(colorBoxIds[i]);
			cp.setColor(i + 1, cell);
		}

		setUserColorToColorPalette(userColor);

		ColorPalette.ColorCell cell = new ColorPalette.ColorCell();
		cell.bgDrawable = res.getDrawable(R.drawable.ws_colorbox_pipette);
		// Marked non-selectable, so this cell acts as a button that opens the picker rather than
		// as a color choice.
		cell.select = false;

		cp.setColor(15, cell);

		cp.setOnColorClickListener(new ColorPalette.OnColorClickListener() {

			@Override
			public void onColorClick(int i, int color) {

				// Cell 15 opens the picker seeded with the current user color, and the confirmed
				// color arrives in doPositiveClick.
				if (i == 15) { // User color
					ColorPalette.ColorPickerDialogFragment fragment = ColorPalette.ColorPickerDialogFragment
							.newInstance(userColor);
					fragment.show(getFragmentManager(),
							"StyleAndColorConfigureActivity_ColorPickerDialog");
				} else {
					selectedColor = color;
					onClickColorPalette(colorPalette, color);
				}
			}
		});

		Drawable icondr = res.getDrawable(colorBoxIds[0]);

		// The size is exactly two box widths by eight box heights, the grid's columns and rows,
		// centered in the right preview area.
		FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(
				icondr.getIntrinsicWidth() * 2,
				icondr.getIntrinsicHeight() * 8);
		coverParams.gravity = Gravity.CENTER;
		previewRight.addView(cp, coverParams);

		// Selects the saved color; a saved 0 resolves to a point color.
		setSelectionColorPalette(selectedColor);
	}

	public void setPointColorToColorPalette(int pointcolor) {

		if (colorPalette != null) {

			Resources resources = getResources();
			ColorPalette cp = colorPalette;

			ColorPalette.ColorCell cell = new ColorPalette.ColorCell();
			cell.color = pointcolor;
			cell.bgDrawable = new ColorDrawable(pointcolor);
			cell.fgDrawable = resources.getDrawable(R.drawable.ws_colorbox_frame);
			cp.setColor(0, cell);

			cp.invalidate();
		}
	}

	public void setUserColorToColorPalette(int usercolor) {

		if (colorPalette != null) {
			Resources resources = getResources();
			ColorPalette cp = colorPalette;

			ColorPalette.ColorCell cell = new ColorPalette.ColorCell();
			// With no stored user color (0), this cell shows 0xFFF2F2F2.
			cell.color = (usercolor != 0) ? usercolor : 0xFFF2F2F2;
			cell.bgDrawable = new ColorDrawable(cell.color);
			cell.fgDrawable = resources.getDrawable(R.drawable.ws_colorbox_frame);
			cp.setColor(14, cell);

			cp.invalidate();
		}
	}

	public void setSelectionColorPalette(int color) {

		if (colorPalette != null) {
			// Resolving 0 first means the palette selection, selectedColor and the preview tint
			// all use the same resolved value.
			color = parsePointColor(LauncherApp.getInstance()
					.getResourceManager().getThemeManager().getAppliedTheme(),
					color);
			colorPalette.setSelectionColor(color);

			selectedColor = color;
			applyColorFilter(color);
		}
	}

	/**
	 * Treats 0 as no explicit color. For example, 0 with a theme whose pointColor is nonzero
	 * returns that pointColor; with a null theme or a zero pointColor it returns the default point
	 * color; any nonzero color comes back unchanged.
	 */
	public int parsePointColor(ThemeInfo themeInfo, int color) {
		if (themeInfo != null && color == 0)
			color = themeInfo.pointColor;
		if (color == 0)
			color = LauncherApp.getInstance().getResourceManager()
					.getDefaultPointColor();
		return color;
	}

	@Override
	public void doPositiveClick(String tag, Bundle values) {
		int color = values.getInt("color");

		// Committed synchronously to the settings preferences so this color fills the user cell
		// the next time a palette is built.
		SharedPreferences.Editor editor = Settings2.getSettingPreferences(this).edit();
		editor.putInt("widget.user.color", color);
		editor.commit();
		userColor = color;

		setUserColorToColorPalette(color);
		setSelectionColorPalette(color);
	}

	@Override
	public void doNegativeClick(String tag, Bundle values) {

	}

	@Override
	public void onDialogFragmentDestroy(String tag, Bundle values, boolean doDestroy) {

	}

	public void onClickColorPalette(View v, int color) {
		applyColorFilter(color);
		// With no style selected, applyColorFilter has already cleared the tint, so the toast
		// tells the user the color has no effect.
		if(selectedStyle==null){
			Utilities.showToast(this, R.string.widget_color_do_not_change,Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setPreviewWidget() {
		super.setPreviewWidget();
		applyColorFilter(selectedColor);
	}

	private void applyColorFilter(int color) {
		// A null filter removes any tint when the current selection does not take a color.
		previewWidget.setColorFilter(acceptsColor() ? ResourceManager.getColorFilter(color) : null);
	}

	private boolean acceptsColor(){
		// True only when a style is selected and either themes are off, or the style comes from
		// the launcher package and is not a theme. For example, with themes on, a theme entry
		// returns false.
		return selectedStyle!=null && ((useThemes && "com.cysanix.launcher".equals(selectedStyle.packageName) && !selectedStyle.theme) || !useThemes);
	}

	@Override
	public void onClickStyle(View view, int position) {
		super.onClickStyle(view, position);
		updatePaletteState();
	}

	private void updatePaletteState() {
		// Only adjusts the palette when themes are in use; otherwise its enabled state and alpha
		// stay as they are. Styles that take no color show the palette at 38% opacity.
		if (colorPalette != null && useThemes) {
			if(acceptsColor()) {
				colorPalette.setEnabled(true);
				colorPalette.setAlpha(1.0f);
			}else {
				colorPalette.setEnabled(false);
				colorPalette.setAlpha(0.38f);
			}
		}
	}

	@Override
	public void buttonClick(View view) {
		HomeWidgetManager.HomeWidgetStyle ret = selectedTheme != null ? selectedTheme : selectedStyle;

		// A color change alone also triggers saving and the refresh, even when the style is
		// unchanged. 0 is written as the color when the chosen style does not accept a tint.
		if (ret != null
				&& (savedStyle == null || !savedStyle.equals(ret) || savedColor != selectedColor)) {
			LauncherHomeWidgetConfigureActivity.savePref(
					getSharedPreferences(), ret.packageName, ret.styleName,
					acceptsColor() ? selectedColor : 0);
			//Send RefreshWidget
			Intent i = new Intent("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE");
			i.putExtra("homeWidgetId",
					widgetId);
			sendBroadcast(i);
		}

		// Finishes with RESULT_OK whether or not anything was saved.
		finishWithResult(Activity.RESULT_OK);
	}
}
