/*
 * Widget configuration screen with a top-tab layout that adds a tint color palette to the
 * style-and-theme base and tints the preview with the chosen color. findViews hides a secondary
 * body frame, keeps the body and bottom button views, and builds the palette: cell 0 holds the
 * theme point color, cells from 1 hold the presets, cell 14 holds the user's color, and cell 15
 * opens a color picker. The palette shows on the style tab, hides on the theme tab and dims when
 * the style takes no tint. Confirming saves the style or theme with any applicable color and
 * broadcasts a widget refresh.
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
import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.theme.ColorPalette;
import com.cysanix.launcher.theme.ThemeInfo;
import com.cysanix.launcher.util.ResourceManager;

public class AbsNewStyleAndThemeTabConfigureActivity extends AbsStyleAndThemeTabConfigureActivity implements DialogActionListener {
	/**
	 * The color currently chosen. Palette clicks, the picker result and setSelectionColorPalette
	 * write it, and buttonClick saves it on confirm.
	 */
	protected int selectedColor;
	protected int savedColor;
	protected int userColor;
	
	protected View bodyView;
	protected FrameLayout bodyFrame;

	protected ColorPalette colorPalette;
	protected View bottomButtonView;
	
	private final int[] paletteDrawableIds = new int[] {
		R.drawable.color_palette_yellow,	  R.drawable.color_palette_yellowgreen,
		R.drawable.color_palette_blue,        R.drawable.color_palette_vendergray,
		R.drawable.color_palette_hotpink,     R.drawable.color_palette_lightgrey,
		R.drawable.color_palette_grey,        R.drawable.color_palette_orange,
		R.drawable.color_palette_green,       R.drawable.color_palette_deepblue,
		R.drawable.color_palette_sky,         R.drawable.color_palette_lightpurple,
		R.drawable.color_palette_pink 
		};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.widget_configure_top_tab;
	}

	@Override
	protected void initHelpers() {
		super.initHelpers();

		// The user's picked color comes from the settings preferences, and the saved widget color
		// comes from getSharedPreferences(), defaulting to opaque white.
		userColor = Settings2.getSettingPreferences(this).getInt("widget.user.color", 0);
		savedColor = getSharedPreferences().getInt("cr", 0xFFFFFFFF);

		// Because the selection starts at the saved color, buttonClick sees a color change only
		// after a different color is picked.
		selectedColor = savedColor;
	}

	@Override
	protected void findViews() {
		super.findViews();
		bodyView = findViewById(R.id.body);
		bodyFrame = (FrameLayout) findViewById(R.id.body2);
		// The secondary body frame starts hidden. Only the references are kept here for subclasses
		// to use.
		bodyFrame.setVisibility(View.GONE);
		
		bottomButtonView = findViewById(R.id.bottom_button);
		// The palette reads userColor and selectedColor, so initHelpers must have set them before
		// this runs.
		createColorPalette();
	}
	
	@Override
	protected boolean isStyleWithThemes(){
		return false;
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
		// Eight columns by two rows give sixteen cells, indices 0 to 15, which matches the slots
		// filled below.
		cp.setColumnAndRow(8, 2);
		cp.setOrientation(1);

		Drawable dr = res.getDrawable(R.drawable.wg_color_p);
		cp.setSelectedDrawable(dr);
		colorPalette = cp;
		colorPalette.setVisibility(View.GONE);

		// Passing 0 makes parsePointColor fall back to the applied theme's point color, and then
		// to the default point color.
		setPointColorToColorPalette(parsePointColor(resourceManager.getThemeManager().getAppliedTheme(), 0));

		int[] colorVals = res.getIntArray(R.array.widgetcolor_entryvalues);

		// paletteDrawableIds has 13 entries, so the color array may hold at most 13 values,
		// filling cells 1 to 13 and leaving 14 and 15 free.
		for (int i = 0; i < colorVals.length; ++i) {
			ColorPalette.ColorCell cell = new ColorPalette.ColorCell();
			cell.color = colorVals[i];
			cell.bgDrawable = res.getDrawable(paletteDrawableIds[i]);
			cp.setColor(i + 1, cell);
		}

		setUserColorToColorPalette(userColor);

		ColorPalette.ColorCell cell = new ColorPalette.ColorCell();
		cell.bgDrawable = res.getDrawable(R.drawable.wg_color_user);
		// Marked non-selectable, so this cell opens the picker instead of acting as a color
		// choice.
		cell.select = false;

		cp.setColor(15, cell);

		cp.setOnColorClickListener(new ColorPalette.OnColorClickListener() {

			@Override
			public void onColorClick(int i, int color) {

				// Cell 15 opens the picker seeded with the current user color, and the confirmed
				// color arrives in doPositiveClick.
				if (i == 15) { // User color
					ColorPalette.ColorPickerDialogFragment fragment = ColorPalette.ColorPickerDialogFragment.newInstance(userColor);
					fragment.show(getFragmentManager(), "StyleAndColorConfigureActivity_ColorPickerDialog");
				} else {
					selectedColor = color;
					onClickColorPalette(colorPalette, color);
				}
			}
		});

		int gap =  res.getDimensionPixelSize(R.dimen.top_tab_configure_activity_color_palette_gap);
		Drawable icondr = res.getDrawable(paletteDrawableIds[0]);
		// The width counts seven gaps between eight boxes and the height counts one gap between
		// two rows. For example, a 40px box with a 4px gap gives 8*40+7*4 = 348 by 2*40+4 = 84
		// pixels.
		int paletteWidth = icondr.getIntrinsicWidth() * 8 + gap * 7;
		int paletteHeight =icondr.getIntrinsicHeight() * 2 + gap;
		FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(paletteWidth, paletteHeight);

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
			cell.fgDrawable = resources.getDrawable(R.drawable.color_palette_theme);
			cp.setColor(0, cell);
			cp.invalidate();
		}
	}

	public void setUserColorToColorPalette(int usercolor) {
		if (colorPalette != null) {
			Resources resources = getResources();
			ColorPalette cp = colorPalette;

			ColorPalette.ColorCell cell = new ColorPalette.ColorCell();
			// With no stored user color (0), this cell shows opaque white.
			cell.color = (usercolor != 0) ? usercolor : 0xFFFFFFFF;
			cell.bgDrawable = new ColorDrawable(cell.color);
			cell.fgDrawable = resources.getDrawable(R.drawable.color_palette_theme);
			cp.setColor(14, cell);

			cp.invalidate();
		}
	}

	public void setSelectionColorPalette(int color) {
		if (colorPalette != null) {
			// Resolving 0 first means the palette selection, selectedColor and the preview tint
			// share one resolved value.
			color = parsePointColor(resourceManager.getThemeManager().getAppliedTheme(), color);
			colorPalette.setSelectionColor(color);
			selectedColor = color;
			applyColorFilter(color);
		}
	}

	/**
	 * Treats 0 as no explicit color: 0 becomes the applied theme's point color, or the default
	 * point color when the theme is null or its pointColor is 0. A nonzero color is returned
	 * unchanged.
	 */
	public int parsePointColor(ThemeInfo themeInfo, int color) {
		if (themeInfo != null && color == 0)
			color = themeInfo.pointColor;
		if (color == 0)
			color = resourceManager.getDefaultPointColor();
		return color;
	}

	@Override
	public void doPositiveClick(String tag, Bundle values) {
		int color = values.getInt("color");

		// Committed synchronously to the settings preferences so the next palette build shows this
		// color in cell 14.
		SharedPreferences.Editor editor = Settings2.getSettingPreferences(this).edit();
		editor.putInt("widget.user.color", color);
		editor.commit();
		userColor = color;

		setUserColorToColorPalette(color);
		setSelectionColorPalette(color);
	}

	@Override
	public void doNegativeClick(String tag, Bundle values) {}

	@Override
	public void onDialogFragmentDestroy(String tag, Bundle values, boolean doDestroy) {}

	public void onClickColorPalette(View v, int color) {
		applyColorFilter(color);
		// With no style selected, the tint was just cleared, so the toast tells the user the color
		// has no effect.
		if(selectedStyle==null) Utilities.showToast(this, R.string.widget_color_do_not_change, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setPreviewWidget() {
		super.setPreviewWidget();
		applyColorFilter(selectedColor);
	}

	private void applyColorFilter(int color) {
		// A null filter removes any tint when the selection does not take a color.
		previewWidget.setColorFilter(acceptsColor() ? ResourceManager.getColorFilter(color) : null);
	}

	private boolean acceptsColor(){
		// True only when a style is selected and either themes are off, or the style is from the
		// launcher package and is not a theme.
		return selectedStyle!=null && ((useThemes && "com.cysanix.launcher".equals(selectedStyle.packageName) && !selectedStyle.theme)|| !useThemes);
	}

	@Override
	public void onClickStyle(View view, int position) {
		super.onClickStyle(view, position);
		updatePaletteState();
	}

	private void updatePaletteState() {
		// Only changes the palette when themes are in use. Styles that take no color show it
		// disabled at 38% opacity.
		if (colorPalette != null && useThemes) {
			if(acceptsColor()){
				colorPalette.setEnabled(true);
				colorPalette.setAlpha(1.0f);
			} else {
				colorPalette.setEnabled(false);
				colorPalette.setAlpha(0.38f);
			}
		}
	}

	@Override
	public void buttonClick(View view) {
		HomeWidgetManager.HomeWidgetStyle ret = selectedTheme != null ? selectedTheme : selectedStyle;

		// A color change alone also triggers saving, even when the style is unchanged.
		if (ret != null	&& (savedStyle == null || !savedStyle.equals(ret) || savedColor != selectedColor)) {
			// 0 is stored as the color when the chosen style does not accept a tint.
			LauncherHomeWidgetConfigureActivity.savePref(
					getSharedPreferences(), ret.packageName, ret.styleName,
					acceptsColor() ? selectedColor : 0);
			//Send RefreshWidget
			Intent i = new Intent("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE");
			i.putExtra("homeWidgetId",	widgetId);
			sendBroadcast(i);
		}
		// Finishes with RESULT_OK whether or not anything was saved.
		finishWithResult(Activity.RESULT_OK);
	}
}
