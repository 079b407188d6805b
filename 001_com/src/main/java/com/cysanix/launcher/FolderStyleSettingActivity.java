/*
 * Lets the user pick a folder background color, a folder item title color and a title shadow,
 * previewing each change live and saving only when Apply is pressed. onCreate reads the current
 * values and keeps copies as the initial values, then initViews wires two tabs, two color
 * palettes, the shadow row and the Apply and Reset buttons. Palette clicks and color picker
 * results (doPositiveClick) change bgColor or titleColor and refresh the previews, with tabIndex
 * choosing which one a custom color goes to. Apply compares against the initial copies, writes all
 * three values together, notifies listeners and finishes with a result.
 */
package com.cysanix.launcher;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.theme.ColorPalette;
import com.cysanix.launcher.theme.ThemeInfo;
import com.cysanix.launcher.usersettings.UserSettingsMainActivity;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launcher.widget.DialogActionListener;

public class FolderStyleSettingActivity extends TrackedActivity implements DialogActionListener {

	protected ResourceManager resourceManager;
	
	/**
	 * Image for each entry of the widgetcolor_entryvalues array, matched by index in setupPalette,
	 * so this array must hold at least as many items as that resource array; its 13 entries fill
	 * palette cells 1 to 13.
	 */
	private final int[] paletteDrawables = {
		R.drawable.color_palette_yellow, R.drawable.color_palette_yellowgreen, R.drawable.color_palette_blue,
		R.drawable.color_palette_vendergray, R.drawable.color_palette_hotpink, R.drawable.color_palette_lightgrey, R.drawable.color_palette_grey,
		R.drawable.color_palette_orange, R.drawable.color_palette_green, R.drawable.color_palette_deepblue,
		R.drawable.color_palette_sky, R.drawable.color_palette_lightpurple, R.drawable.color_palette_pink
	};
	
	/**
	 * Custom color shared through the "widget.user.color" setting; 0 (Color.TRANSPARENT) means
	 * none has been picked yet, and cell 14 then shows white.
	 */
	private int userColor;
	private View tabFolder;
	private View tabApp;
	private View bodyFolder;
	private View bodyApp;
    private ImageView previewBg;
    private ImageView previewText;
	private CheckBox shadowCheck;
	
	private ColorPalette backgroundPalette;
	private ColorPalette appPalette;
	/**
	 * For bgColor and titleColor, 0 means no chosen color, and the previews then show the theme or
	 * resource default; shadow is 1 when on and 0 when off.
	 */
	private int bgColor;
	private int titleColor;
	private int initialBgColor;
	private int initialTitleColor;
	private int initialShadow;
	private int shadow;
	/**
	 * 0 for the folder tab and 1 for the app tab; doPositiveClick uses it to decide whether a
	 * picked custom color becomes bgColor or titleColor.
	 */
	private int tabIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.folder_style_layout);
		resourceManager = LauncherApp.getInstance().getResourceManager();
		
		// 커스텀 컬러는 위젯이랑 공유된다.
		userColor = Gestures.Settings2.getSettingPreferences(this).getInt("widget.user.color", Color.TRANSPARENT);
		bgColor = LauncherApp.getInstance().getResourceManager(true).getFolderBgColor();
		titleColor = LauncherApp.getInstance().getResourceManager(true).getFolderItemTitleColor();
		shadow = LauncherApp.getInstance().getResourceManager(true).getFolderItemShadow();
		// These snapshots let Apply and Reset tell whether anything changed.
		initialBgColor = bgColor;
		initialTitleColor = titleColor;
		initialShadow = shadow;
		initViews();
	}
	
	private void initViews() {
		tabFolder = findViewById(R.id.tab_folder);
		tabFolder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});
		tabApp = findViewById(R.id.tab_app);
		tabApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});
		bodyFolder = findViewById(R.id.body_folder);
		bodyApp = findViewById(R.id.body_app);
		// Must run after both body views are found, since selectTab toggles their visibility.
		selectTab(0);
		
		shadowCheck = (CheckBox)findViewById(R.id.check_shadow);
		findViewById(R.id.check_shadow_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole row toggles the checkbox, and shadow is derived from its new state.
				shadowCheck.setChecked(!shadowCheck.isChecked());
				shadow = shadowCheck.isChecked()?1:0;
				updateTextPreview();
			}
		});
		shadowCheck.setChecked(shadow != 0);
		
		backgroundPalette = (ColorPalette)findViewById(R.id.palette_background);
		appPalette = (ColorPalette)findViewById(R.id.palette_app);
		setupPalette(backgroundPalette);
		setupPalette(appPalette);
		
		// With no chosen background color, the palette is asked to select 0xffffff instead of 0.
		backgroundPalette.setSelectionColor((bgColor == 0)?0xffffff:bgColor);
		int color = resourceManager.getColor(R.color.folder_content_textcolor);
		// With no chosen title color, the selection falls back to the folder_content_textcolor
		// resource.
		appPalette.setSelectionColor((titleColor == 0)?color:titleColor);
		
		findViewById(R.id.btn_apply).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any one difference counts; for example, only turning the shadow on (0 to 1) is
				// enough to save.
				boolean changed = initialBgColor != bgColor || initialTitleColor != titleColor || initialShadow != shadow;
				if (changed) {
					// All three keys are written even if only one changed, and commit finishes
					// before listeners are notified and the activity closes.
					SharedPreferences.Editor ed = ResourceManager.getSharedPreferencesBackup(FolderStyleSettingActivity.this).edit();
					ed.putInt("folder.bg.color", bgColor);
					ed.putInt("folder.item.title.color", titleColor);
					ed.putInt("folder.item.title.shadow", shadow);
					ed.commit();
				}
				if (changed) {
					UserSettingsMainActivity.notifyPreferenceChanged(FolderStyleSettingActivity.this);
				}
				// RESULT_OK only when something was saved, so the caller can skip a reload
				// otherwise.
				setResult(changed ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.btn_reset).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the snapshot values and resyncs both palettes, the checkbox and both
				// previews; it does nothing when nothing has changed.
				if (initialBgColor != bgColor || initialTitleColor != titleColor || initialShadow != shadow) {
					bgColor = initialBgColor;
					titleColor = initialTitleColor;
					shadow = initialShadow;
					backgroundPalette.setSelectionColor((bgColor == 0)?0xffffff:bgColor);
					int color = resourceManager.getColor(R.color.folder_content_textcolor);
					appPalette.setSelectionColor((titleColor == 0)?color:titleColor);
					shadowCheck.setChecked(shadow != 0);
					
					updateBgPreview();
					updateTextPreview();
				}
			}
		});
		// The previews are found after the listeners are set up, then drawn once from the starting
		// values.
		previewBg = (ImageView)findViewById(R.id.preview_bg);
        previewText = (ImageView)findViewById(R.id.preview_text);
        updateBgPreview();
        updateTextPreview();
	}

	/**
	 * Tab 1 shows the app body, and any other value shows the folder body.
	 */
	private void selectTab(int tab) {
		if(tab == 1) {
			bodyFolder.setVisibility(View.GONE);
			bodyApp.setVisibility(View.VISIBLE);
			tabFolder.setSelected(false);
			tabApp.setSelected(true);
		}else{
			bodyFolder.setVisibility(View.VISIBLE);
			bodyApp.setVisibility(View.GONE);
			tabFolder.setSelected(true);
			tabApp.setSelected(false);
		}
		tabIndex = tab;
	}
	
	/**
	 * The 8 by 2 grid gives 16 cells: cell 0 is the theme point color, cells 1 to 13 are resource
	 * colors, cell 14 is the user color and cell 15 opens the picker.
	 */
	private void setupPalette(final ColorPalette palette) {
		Resources r = getResources();
		
		palette.setColumnAndRow(8, 2);
		palette.setOrientation(1);
		palette.setSelectedDrawable(r.getDrawable(R.drawable.wg_color_p));
		
		ThemeInfo themeInfo = resourceManager.getThemeManager().getAppliedTheme();
		// Passing 0 makes resolvePointColor take the theme's point color, or the default if that
		// is also 0.
		int pointColor = resolvePointColor(themeInfo, 0);
		ColorPalette.ColorCell c1 = new ColorPalette.ColorCell();
		c1.color = pointColor;
		c1.bgDrawable = new ColorDrawable(pointColor);
		c1.fgDrawable = r.getDrawable(R.drawable.color_palette_theme);
		palette.setColor(0, c1);
		
		int[] colors = r.getIntArray(R.array.widgetcolor_entryvalues);
		for (int i = 0; i < colors.length; i++) {
			ColorPalette.ColorCell c = new ColorPalette.ColorCell();
			c.color = colors[i];
			c.bgDrawable = r.getDrawable(paletteDrawables[i]);
			palette.setColor(i+1, c);
		}
		
		// user color
		setUserColorToColorPalette(palette, userColor);
		ColorPalette.ColorCell cell = new ColorPalette.ColorCell();
		cell.bgDrawable = r.getDrawable(R.drawable.wg_color_user);
		// Cell 15 has no color and cannot be selected; clicking it only opens the picker.
		cell.select = false;
		palette.setColor(15, cell);
		palette.setOnColorClickListener(new ColorPalette.OnColorClickListener() {
			@Override
			public void onColorClick(int index, int color) {
				// The dialog starts at the current user color and reports back through
				// doPositiveClick.
				if (index == 15) {
					ColorPalette.ColorPickerDialogFragment.newInstance(userColor).show(getFragmentManager(), "StyleAndColorConfigureActivity_ColorPickerDialog");
				}else if(palette == backgroundPalette){
					bgColor = color;
					previewBg.setImageResource(R.drawable.folder_bg_preview);
					previewBg.setColorFilter(ResourceManager.getColorFilter(bgColor));
				}else if(palette == appPalette){
					titleColor = color;
					updateTextPreview();
				}
			}
		});
	}
	
	/**
	 * A chosen color tints the plain preview. With 0, a theme from another package shows its own
	 * folder_container drawable if it has one; otherwise the default image is shown untinted.
	 */
	private void updateBgPreview(){
		if(bgColor != 0){
			previewBg.setImageResource(R.drawable.folder_bg_preview);
			previewBg.setColorFilter(ResourceManager.getColorFilter(bgColor));
		}else{
			// A theme from another package supplies its own folder background, if it has one
			ThemeInfo themeInfo = resourceManager.getThemeManager().getAppliedTheme();
			if(themeInfo != null && themeInfo.packageName != null && !this.getPackageName().equals(themeInfo.packageName)){
				Drawable dr = resourceManager.getDrawable(R.drawable.folder_container);
				if(dr != null){
					previewBg.setImageDrawable(dr);
				}else{
					previewBg.setImageResource(R.drawable.folder_bg_preview_default);
				}
			}else{
				previewBg.setImageResource(R.drawable.folder_bg_preview_default);
			}
			previewBg.setColorFilter(null);
		}
	}
	
	/**
	 * Both branches pick the image from the checkbox state; only the tint differs, using
	 * titleColor or, when it is 0, the folder_title_textcolor resource.
	 */
	private void updateTextPreview(){
		ResourceManager mgr = LauncherApp.getInstance().getResourceManager(true);
		if(titleColor != 0){
			int id = shadowCheck.isChecked() ? R.drawable.folder_text_preview_shadow : R.drawable.folder_text_preview;
			previewText.setImageResource(id);
			previewText.setColorFilter(ResourceManager.getColorFilter(titleColor));
		}else{
			int id = shadowCheck.isChecked() ? R.drawable.folder_text_preview_shadow : R.drawable.folder_text_preview;
			previewText.setImageResource(id);
			previewText.setColorFilter(ResourceManager.getColorFilter(mgr.getColor(R.color.folder_title_textcolor)));
		}
	}

	public void setUserColorToColorPalette(ColorPalette palette, int color) {
		// user color
		ColorPalette.ColorCell cell2 = new ColorPalette.ColorCell();
		// White replaces 0 so cell 14 never draws as transparent.
		if (color == 0) {
			color = Color.WHITE;
		}
		cell2.color = color;
		cell2.bgDrawable = new ColorDrawable(color);
		cell2.fgDrawable = getResources().getDrawable(R.drawable.color_palette_theme);
		
		palette.setColor(14, cell2);
		palette.invalidate();
	}
	
	/**
	 * The argument wins if it is nonzero, then the theme's pointColor, then the default; for
	 * example, a null theme with 0 passed returns getDefaultPointColor().
	 */
	private int resolvePointColor(ThemeInfo themeInfo, int pointColor) {
		if (themeInfo != null && pointColor == 0) {
			pointColor = themeInfo.pointColor;
		}
        if (pointColor == 0) {
        	pointColor = resourceManager.getDefaultPointColor();
        }
		return pointColor;
	}

	@Override
	public void doPositiveClick(String tag, Bundle data) {
		int color = data.getInt("color");
		SharedPreferences.Editor ed = Gestures.Settings2.getSettingPreferences(this).edit();
		ed.putInt("widget.user.color", color);
		ed.commit();
		
		userColor = color;
		setUserColorToColorPalette(backgroundPalette, color);
		setUserColorToColorPalette(appPalette, color);
		if(tabIndex == 1){
			appPalette.setSelectionColor(color);
			titleColor = color;
			updateTextPreview();
		}else{
			backgroundPalette.setSelectionColor(color);
			bgColor = color;
			previewBg.setImageResource(R.drawable.folder_bg_preview);
			previewBg.setColorFilter(ResourceManager.getColorFilter(color));
		}
	}

	@Override
	public void doNegativeClick(String tag, Bundle data) {
	}

	@Override
	public void onDialogFragmentDestroy(String tag, Bundle arg1, boolean dismissed) {
	}
}
