package com.cysanix.launcher.theme;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import com.cysanix.launcher.LauncherApplication;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.usersettings.RecommendContentsChecker;
import com.cysanix.launcher.util.EventTracker;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launcher.widget.DialogActionListener;

import java.io.File;
import java.util.ArrayList;

public class ThemeSettingActivity extends TrackedActivity implements DialogActionListener {
    // tabs & panels
    private View backgroundTab;
    private View diyIconButton;
    private View colorTab;
    private View allAppsBgTab;
    private ThemePreview diyPreview;
    private ThemeScrollViewV diyBackgroundList;
    private ThemeScrollViewV diyIconList;
    private ThemeScrollViewV appScreenScroll;
    private View diyBackgroundListLayout;
    private View diyColorPaletteLayout;
    private View allAppsPanel;
    private ThemeInfo defaultTheme;
    private View iconListLayout;
    // items whose theme has an icon background
    private ArrayList<ThemeItem> iconBackgroundItems;
    private ColorSection colorPicker;
    private DiyOpacityStep iconPackLoader;
    private AllAppsBgOpacityStep allAppsOpacityView;
    private String[] wallpaperAutoList;
    private int userColor;
    // lists
    private HorizontalAdapter themeList;
    private IconSelectionList iconList;
    private ThemeIconList customList;
    private ThemeIconList appScreenList;
    // My Theme
    private ResourceManager themeHelper;
    private ThemeScrollViewH myThemeTopList;
    private View contentPanel;
    private TextView myThemeTitle;
    private ThemePreview themePreview;
    private CheckBox allAppsCheckBox;
    private CheckBox retainIconCheck;
    private CheckBox scrollCheckBox;
    private ImageView previewImage;
    private View dividerView;
    private View confirmView;
    private SettingData originalSettings;
    private SettingData currentSettings;
    private boolean autoBackgroundOpened;
    private int requestFrom;
    // UI handlers
    private Handler handler;
    private Runnable allAppsBgApplier;
    private Runnable wallpaperApplier;
    private Runnable refreshRunnable;

    private class ItemState {
        int position;
        ThemeItem item;
        boolean checked;
        boolean selected;
    }

    private interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Loads previews under the "allapps_bg" key, the entry loadThemes checks for all-apps
     * backgrounds.
     */
    private class AllAppsBackgroundSetting extends WallpaperPreviewLoader {
        public AllAppsBackgroundSetting() {
            super();
            themeKey = "allapps_bg";
        }
    }

    private abstract class PreviewLoader {
        public abstract Bitmap getPreview(ThemeItem item, String themeKey,
                int previewWidth, int previewHeight, boolean forSelected);
    }

    /**
     * type is -1 when unset, 0 for a theme, 1 for the "no icon" entry and 2 for recommended
     * contents. packageName holds a wallpaper URI or a market URL for some types. The copy
     * constructor shares the ThemeInfo reference.
     */
    private class ThemeItem {
        int type = -1;
        int index;
        ThemeInfo theme;
        String packageName;
        long timestamp;

        ThemeItem() {}

        ThemeItem(ThemeItem other) {
            type = other.type;
            index = other.index;
            theme = other.theme;
            packageName = other.packageName;
            timestamp = other.timestamp;
        }
    }

    /**
     * confirmView holds the selected tab, so the previous one can be deselected. In the icon and
     * all-apps branches only that tab's opacity view is initialized, and the other is left as it
     * is.
     */
    private void selectTab2(View tab) {
        View lastTab = confirmView;
        confirmView = tab;
        if (lastTab != null) {
            lastTab.setSelected(false);
        }
        if (tab != null) {
            tab.setSelected(true);
        }

        diyBackgroundListLayout.setVisibility(tab == backgroundTab ? View.VISIBLE : View.GONE);
        diyIconList.setVisibility(tab == diyIconButton ? View.VISIBLE : View.GONE);
        iconListLayout.setVisibility(tab == diyIconButton ? View.VISIBLE : View.GONE);
        diyColorPaletteLayout.setVisibility(tab == colorTab ? View.VISIBLE : View.GONE);
        allAppsPanel.setVisibility(tab == allAppsBgTab ? View.VISIBLE : View.GONE);

        updatePreviewMode(diyPreview, 0);

        colorPicker.setTargetButtonEnabled(tab == colorTab);
        diyPreview.setAllAppsBgEnabled(tab == allAppsBgTab);
        if (tab == diyIconButton) {
            iconPackLoader.initOpacityStepView(true);
        } else if (tab == allAppsBgTab) {
            allAppsOpacityView.initAllAppsBgOpacityStepView(true);
        } else {
            iconPackLoader.initOpacityStepView(false);
            allAppsOpacityView.initAllAppsBgOpacityStepView(false);
        }
    }

    private void applyUserColor(Intent data) {
        if (data != null) {
            int color = data.getIntExtra("color", 0);
            // A color of 0 (transparent black) counts as no result and changes nothing. The color
            // is saved before the picker and preview are updated.
            if (color != 0) {
                SharedPreferences.Editor editor = Settings2.getSettingPreferences(this).edit();
                editor.putInt("user.color", color);
                editor.commit();

                userColor = color;
                colorPicker.setUserColor(color);
                colorPicker.setSelection(color);
                colorPicker.setupStatusbar();

                updateColorPreview(currentSettings);
            }
        }
    }

    /**
     * Needs loadThemes, the views and originalSettings first. When the view-theme action names a
     * package found in the theme list, currentSettings is rebuilt from that theme's values.
     * Otherwise it is a copy of originalSettings.
     */
    private void restoreSelection(Bundle savedInstanceState) {
        // restore the selection from Intent & saved instance state
        Intent i = getIntent();
        int themeIndex = -1;
        int iconIndex = -1;
        boolean useDefaultIcon = retainIconCheck.isChecked();
        if (i != null && i.getAction() != null
                && "com.cysanix.launcher.intent.action.ACTION_VIEW_THEME_SETTINGS".equals(i.getAction())) {
            String packageName = i.getStringExtra("packageName");
            if (packageName != null) {
                themeIndex = findThemeIndex(themeList, packageName, null);
                if (!useDefaultIcon) {
                    iconIndex = findThemeIndex(iconList, packageName, null);
                }
            }
        }

        if (themeIndex > -1) {
            themeList.setSelectedItemIndex(themeIndex);
            if (iconIndex > -1) {
                iconList.setSelectedItemIndex(iconIndex);
            }

            currentSettings = new SettingData();

            currentSettings.theme = themeList.getItem(themeIndex).theme;

            // With retain-icon checked, the original icon is kept, falling back to the original
            // theme when no separate icon was set.
            if (useDefaultIcon) {
                currentSettings.icon = (originalSettings.icon == null ? originalSettings.theme
                        : originalSettings.icon);
                int iconPosition = indexOfTheme(iconList, getIconTheme(currentSettings.icon));
                if (iconPosition > -1) {
                    iconList.setSelectedItemIndex(iconPosition);
                }
            }

            ThemeInfo theme = currentSettings.theme;

            // With no theme, the original scroll setting is kept. Otherwise it is 0 for a portrait
            // wallpaper and 1 for any other.
            currentSettings.bgScroll = (theme == null ? originalSettings.bgScroll
                    : themeHelper.isWallpaperPortrait(theme) ? 0 : 1);

            if (theme != null) {
                currentSettings.colorData.homeTitleColor = themeHelper.getColor(theme,
                            R.color.home_text_color);
                currentSettings.colorData.appsTitleColor = themeHelper.getColor(theme,
                            R.color.apps_text_color);
                currentSettings.colorData.homeTitleShadow = themeHelper.getInteger(theme,
                            R.integer.home_shortcut_shadow);
                currentSettings.colorData.appsTitleShadow = themeHelper.getInteger(theme,
                        R.integer.apps_shortcut_shadow);
                currentSettings.allappsBgOpacity = getAllAppsBgOpacity(theme);
            }
        } else {
            currentSettings = new SettingData(originalSettings);

            if (currentSettings.theme != null) {
                int position = indexOfTheme(themeList, currentSettings.theme);
                if (position > -1) {
                    themeList.setSelectedItemIndex(position);
                }

                // the first item is a recommended contents item
                if (themeList.getItem(0).type == 2) {
                    themeList.setNoScrollOnLayout(true);
                }

                position = indexOfTheme(iconList, getIconTheme(currentSettings.icon == null
                        ? currentSettings.theme : currentSettings.icon));
                if (position > -1) {
                    iconList.setSelectedItemIndex(position);
                }
            }

            int diyIconPanelIndex = getIntent() != null ?
                    getIntent().getIntExtra("diyIndex", -1)
                    : -1;
            // iconIndex can only be set by the view-theme branch above, so it is above -1 here
            // only when the requested package matched the icon list but not the theme list. With
            // "diyIndex" 1, that icon is then preselected and used over the restored one.
            if (diyIconPanelIndex == 1 && iconIndex > -1) {
                iconList.setSelectedItemIndex(iconIndex);
                currentSettings.icon = iconList.getItem(iconIndex).theme;
            }
        }

        if (!usesSystemWallpaper(currentSettings.theme)) {
            applyThemeWallpaper(currentSettings);
        }

        myThemeTitle.setText(currentSettings.theme != null ? currentSettings.theme.name : null);

        applySettingsToPreview(themePreview, currentSettings);

        updateIconSelection(currentSettings);

        updateBackgroundSelection(currentSettings);

        if (savedInstanceState != null) {
            requestFrom = savedInstanceState.getInt("requestFrom");

            // check auto background APIs
            if (savedInstanceState.getBoolean("openedAutoBackground") && !autoBackgroundOpened) {
                loadAutoChangeState(savedInstanceState);
            }
        }

    }

    private Drawable getAllAppsWallpaper(SettingData settings) {
        BitmapDrawable ret = null;
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getSize(p);
        // Half the short side by half the long side. A 1080x1920 display gives 540x960.
        int minWidth = Math.min(p.x, p.y) / 2;
        int minHeight = Math.max(p.x, p.y) / 2;

        Bitmap bm = null;

        // An explicit all-apps background wins over the theme's own one. The result is null when
        // neither exists or loading fails.
        if (settings.allappsBackground != null) {
            bm = themeHelper.getThemeManager().getWallpaper(settings.allappsBackground, minWidth, minHeight);
        } else if (settings.theme != null) {
            bm = themeHelper.getThemeManager().getAllAppsBackground(settings.theme, minWidth, minHeight);
        }

        if (bm != null) {
            ret = new BitmapDrawable(getResources(), bm);
        }

        return ret;
    }


    /**
     * This gets the home wallpaper of the settings.
     * @param settings The {@link SettingData} to get the preview from. Should NOT be null.
     * @return The {@link Drawable} for the wallpaper. Can be null if loading is failed.
     */
    @Nullable
    private Drawable getBackgroundDrawable(SettingData settings) {
        Drawable d = null;


        // With the automatic background change over two or more wallpapers, preview the first one.
        if ("auto".equals(settings.background) &&
                this.wallpaperAutoList != null &&
                this.wallpaperAutoList.length >= 2 &&
                !"current".equals(this.wallpaperAutoList[0])) {
            final int count = this.customList.getItemCount();
            for (int i = 0; i < count; ++i) {
                ThemeItem item = this.customList.getItem(i);
                if (item.packageName != null && item.packageName.equals(this.wallpaperAutoList[0])) {
                    d = this.getPreviewDrawable(item);
                    if (d != null) {
                        return d;
                    }
                    break;
                }
            }
        }

        // This branch reads settings.theme.liveback, so it needs a non-null theme. The theme's own
        // wallpaper is shown only for a live theme whose settings keep liveback on, or for a
        // multi-wallpaper theme with a multiWallpaperType other than 2. Every other case shows the
        // current system wallpaper.
        if (usesSystemWallpaper(settings.theme)) {
            boolean isMulti = ThemeController.isMultiWallpaper(settings.theme);

            boolean useLiveWallpaper = (settings.theme.liveback == 1);

            if ((useLiveWallpaper && settings.liveback != 0)
                    || (isMulti && settings.multiWallpaperType != 2)) {
                d = getWallpaperDrawable(settings);
            } else {
                d = getSystemWallpaper();
            }
        } else {
            d = getWallpaperDrawable(settings);
        }
        return d;
    }

    private Drawable getPreviewDrawable(ThemeItem item) {
        Drawable d = null;
        Bitmap bm;
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getSize(p);
        int minWidth = Math.min(p.x, p.y) / 2;
        int minHeight = Math.max(p.x, p.y) / 2;

        try {
            // The height passed is a quarter of the long side, so a 1080x1920 display asks for
            // 540x480. Any exception yields null.
            bm = this.customList.getPreviewLoader().getPreview(item, "", minWidth, minHeight / 2, false);
            if (bm != null) {
                d = new BitmapDrawable(getResources(), bm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    private Drawable getWallpaperDrawable(SettingData settings) {
        BitmapDrawable ret = null;

        if (settings != null && settings.theme != null) {
            Bitmap bm = null;

            Point p = new Point();
            getWindowManager().getDefaultDisplay().getSize(p);
            int minWidth = Math.min(p.x, p.y) / 2;
            int minHeight = Math.max(p.x, p.y) / 2;

            // Multi-wallpaper themes with a type other than 2 preview the first used wallpaper. A
            // missing list or a failed load falls back to the theme's default wallpaper below.
            if (ThemeController.isMultiWallpaper(settings.theme)) {
                if (settings.multiWallpaperType != 2) {
                    if (settings.multiWallpaperUsedList != null &&
                            settings.multiWallpaperUsedList.length > 0) {
                        bm = themeHelper.getThemeManager().getWallpaper(settings.theme,
                                settings.multiWallpaperUsedList[0], minWidth, minHeight / 2);
                    }
                }
            }

            if (bm == null) {
                bm = themeHelper.getThemeManager().getWallpaper(settings.theme, minWidth, minHeight / 2);
            }

            if (bm != null) {
                ret = new BitmapDrawable(getResources(), bm);
            }
        }

        return ret;
    }

    @SuppressLint("ServiceCast")
    @Nullable
    private Drawable getSystemWallpaper() {
        Drawable wallpaperDrawable = null;

        WallpaperManager wm = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);
        if (wm != null) {
            try {
                wallpaperDrawable = wm.getDrawable();
            } catch (RuntimeException e) {
                Log.w("ThemeSettingActivity", "Failed to get wallpaper from WM", e);
            }
        }

        // Scales the wallpaper to half its intrinsic size, so 2160x1920 becomes 1080x960. If
        // either side halves to 0 or less (intrinsic size 1, 0 or -1), createBitmap throws. The
        // catch then returns the unscaled drawable from the WallpaperManager, as it does on any
        // other failure here.
        if (wallpaperDrawable != null) {
            int intrinsicWidth = wallpaperDrawable.getIntrinsicWidth();
            int intrinsicHeight = wallpaperDrawable.getIntrinsicHeight();
            int width = intrinsicWidth / 2;
            int height = intrinsicHeight / 2;
            try {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
                wallpaperDrawable.setBounds(0, 0, width, height);
                wallpaperDrawable.draw(canvas);
                canvas.setBitmap(null);
                wallpaperDrawable = new BitmapDrawable(getResources(), bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return wallpaperDrawable;
    }

    /**
     * A non-null packageName is matched against theme.packageName, and themeType is then ignored.
     * themeType is used only when packageName is null. If both are null, or nothing matches, the
     * result is -1. Items with a null theme are skipped, and the first match wins.
     */
    private int findThemeIndex(final IconPackTheme list, final String packageName, final String themeType) {
        int ret = -1;

        if (list != null) {
            final int count = list.getItemCount();
            for (int i = 0; i < count; i++) {
                ThemeInfo theme = list.getItem(i).theme;
                if (theme != null) {
                    if ((packageName == null && themeType != null && themeType.equals(theme.themeType))
                            || (packageName != null && packageName.equals(theme.packageName))) {
                        ret = i;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Matches by ThemeInfo.equals. The result is -1 for a null list, a null theme or no match.
     */
    private int indexOfTheme(final IconPackTheme list, ThemeInfo themeInfo) {
        int ret = -1;

        if (list != null && themeInfo != null) {
            final int count = list.getItemCount();
            for (int i = 0; i < count; i++) {
                ThemeItem item = list.getItem(i);
                if (themeInfo.equals(item.theme)) {
                    ret = i;
                    break;
                }
            }
        }

        return ret;
    }

    private void loadThemes() {
        ArrayList<ThemeInfo> installedThemeList = new ArrayList<ThemeInfo>();
        ArrayList<ThemeInfo> myThemes = new ArrayList<ThemeInfo>();

        ThemeController tm = themeHelper.getThemeManager();
        tm.getTheme(5, installedThemeList);

        ArrayList<ThemeInfo> installedResourceThemeList = new ArrayList<ThemeInfo>();
        tm.getTheme(4, installedResourceThemeList);
        for (ThemeInfo theme : installedResourceThemeList) {
            if (!myThemes.contains(theme))
                installedThemeList.add(theme);
        }
        installedResourceThemeList.clear();
        mergeThemes(installedThemeList, myThemes);

        installedThemeList.clear();
        tm.getTheme(-1, installedThemeList);
        mergeThemes(installedThemeList, myThemes);
        installedThemeList.clear();

        ArrayList<ThemeItem> themeItems = new ArrayList<ThemeItem>();
        ArrayList<ThemeItem> iconItems = new ArrayList<ThemeItem>();
        ArrayList<ThemeItem> wallpaperItems = new ArrayList<ThemeItem>();
        ArrayList<ThemeItem> allAppsBgItems = new ArrayList<ThemeItem>();
        iconBackgroundItems = new ArrayList<ThemeItem>();

        for (ThemeInfo theme : myThemes) {
            ThemeItem item = new ThemeItem();
            item.type = 0;
            item.theme = theme;
            // Themes of type "IconPack" go to the icon list only. All other themes appear in the
            // theme list, and also in the wallpaper and all-apps lists when they have the matching
            // entry.
            if (theme.themeType == null || !theme.themeType.equals("IconPack")) {
                themeItems.add(item);
                if (tm.existEntry(theme, "home_wallpaper")) {
                    // Each list gets its own ThemeItem copy, so setting packageName or timestamp
                    // on one does not change the items in other lists. The ThemeInfo itself is
                    // still shared.
                    ThemeItem wallpaperItem = new ThemeItem(item);
                    String packageName;
                    if (theme.packageName == null) {
                        packageName = getPackageName();
                    } else {
                        packageName = theme.packageName;
                    }
                    if (theme.type == -1) {
                        wallpaperItem.packageName = "theme:///" + packageName + "/" + theme.themeType;
                    } else {
                        wallpaperItem.packageName = "theme:///" + packageName;
                    }
                    wallpaperItem.timestamp = wallpaperItem.theme.time;
                    wallpaperItems.add(wallpaperItem);
                }
                if (tm.existEntry(theme, "allapps_bg")) {
                    ThemeItem allAppsBgItem = new ThemeItem(item);
                    String packageName;
                    if (theme.packageName == null) {
                        packageName = getPackageName();
                    } else {
                        packageName = theme.packageName;
                    }
                    if (theme.type == -1) {
                        allAppsBgItem.packageName = "theme:///" + packageName + "/" + theme.themeType;
                    } else {
                        allAppsBgItem.packageName = "theme:///" + packageName;
                    }
                    allAppsBgItem.timestamp = allAppsBgItem.theme.time;
                    allAppsBgItems.add(allAppsBgItem);
                }
            }
            if (!isExcludedFromIconList(theme)) {
                // theme.themeType is dereferenced for type -1 themes, so those must carry a
                // non-null themeType.
                boolean isDeviceIconPack = theme.type == -1
                        && theme.themeType.equals(ResourceManager.DEVICE_ICONPACK);
                boolean hasIconBackground = themeHelper.getThemeManager().existEntry(theme, "appicon_background");
                ArrayList<String> iconSetNames = themeHelper.getThemeManager().getIconSetNames(theme);
                // A theme joins the icon list only if it is the device icon pack, has at least one
                // icon set, or has an icon background.
                if (!isDeviceIconPack && iconSetNames.size() <= 0 && !hasIconBackground) {
                    continue;
                }
                if (theme.type == -1 && theme.themeType.equals(ResourceManager.DEFAULT_THEME)) {
                    defaultTheme = theme;
                }
                iconItems.add(new ThemeItem(item));
                if (hasIconBackground) {
                    iconBackgroundItems.add(new ThemeItem(item));
                }
            }
        }

        Intent intent = getIntent();
        // The same condition restoreSelection uses to preselect a requested package.
        boolean fromContents = (intent != null && intent.getAction() != null
                && "com.cysanix.launcher.intent.action.ACTION_VIEW_THEME_SETTINGS".equals(intent.getAction())
                && intent.getStringExtra("packageName") != null);

        // Offer recommended contents unless opened for a specific theme package.
        if (!fromContents) {
            RecommendContentsChecker checker = new RecommendContentsChecker(this,
                    LauncherApplication.getAppStoreTypeId(), handler);
            checker.addCheckCompleteListener(new RecommendContentsChecker.CheckCompleteListener() {
                @Override
                public void onComplete(boolean newlyChecked, String title, String packageName, String marketUrl) {
                }
            });
            // The recommended item is added only when no check is pending, the offer was not
            // dismissed, the contents are valid and the package is not installed. Once it is
            // shown, "theme.setting.dismissed" is set true, so later openings skip it until that
            // flag is cleared.
            if (checker.isNeededCheck()) {
                checker.getRecommendContents();

            } else if (!checker.isThemeSettingDismissed() && checker.isValidContents() && !Utilities.findPackage(this, checker.getPackageName())) {
                ThemeItem themeItem = new ThemeItem();
                themeItem.type = 2; // recommended contents item
                // Items without a market URL are dropped, so every type 2 item carries a non-null
                // packageName.
                themeItem.packageName = checker.getMarketUrl(); // use packageName to save marketUrl

                if(themeItem.packageName != null) {
                    ThemeInfo theme = new ThemeInfo();
                    theme.packageName = checker.getPackageName();
                    theme.name = checker.getTitle();
                    themeItem.theme = theme;

                    themeItems.add(0, themeItem);

                    SharedPreferences.Editor ed = RecommendContentsChecker.getSharedPref(this).edit();
                    ed.putBoolean("theme.setting.dismissed", true);
                    ed.commit();
                }
            }

        }
        sortItems(themeItems);

        ThemeItem noItem = new ThemeItem();
        noItem.type = 1; // "no icon" entry
        iconItems.add(noItem);
        sortItems(iconItems);

        // Prepare Background group
        addCustomWallpapers(wallpaperItems);
        ArrayList<ThemeItem> customItems = new ArrayList<ThemeItem>();
        addItems(wallpaperItems, customItems);
        sortItems(customItems);

        addCustomAllAppsBackgrounds(allAppsBgItems);
        ArrayList<ThemeItem> appScreenItems = new ArrayList<ThemeItem>();
        addItems(allAppsBgItems, appScreenItems);
        sortItems(appScreenItems);

        // set adapters
        themeList = new HorizontalAdapter(themeItems);
        themeList.setPreviewLoader(new ThemePreviewLoader());
        themeList.initializeThemeScrollView(myThemeTopList);
        themeList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Each list click removes the pending runnable before posting it again 100 ms
                // later. Rapid clicks therefore apply only the last selection.
                themePreview.removeCallbacks(refreshRunnable);
                themePreview.postDelayed(refreshRunnable, 100L);
            }
        });

        iconList = new IconSelectionList(iconItems);
        iconList.setPreviewLoader(new IconPreviewLoader());
        iconList.initializeThemeScrollView(diyIconList);
        iconList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ThemeItem item = iconList.getSelectedItem();
                // The "no icon" item has a null theme, so clicking it changes nothing but still
                // sends the event. Choosing a real icon unchecks the retain-icon box, because the
                // icon no longer comes from the original settings.
                if (item.theme != null) {
                    currentSettings.icon = item.theme;
                    themePreview.setHotseatIcons(getHotseatIcons(item.theme));
                    updateColorPreview(currentSettings);
                    if (retainIconCheck.isChecked()) {
                        retainIconCheck.setChecked(false);
                    }
                }
                EventTracker.sendEvent(ThemeSettingActivity.this, "DIY icon", "list click");
            }
        });

        customList = new ThemeIconList(customItems);
        customList.setPreviewLoader(new WallpaperPreviewLoader());
        customList.initializeThemeScrollView(diyBackgroundList);
        customList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                themePreview.removeCallbacks(wallpaperApplier);
                themePreview.postDelayed(wallpaperApplier, 100L);
            }
        });

        appScreenList = new ThemeIconList(appScreenItems);
        appScreenList.setPreviewLoader(new AllAppsBackgroundSetting());
        appScreenList.initializeThemeScrollView(appScreenScroll);
        appScreenList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                themePreview.removeCallbacks(allAppsBgApplier);
                themePreview.postDelayed(allAppsBgApplier, 100L);

                EventTracker.sendEvent(ThemeSettingActivity.this, "DIY appscreen", "list click");
            }
        });

    }

    private void addCustomWallpapers(ArrayList<ThemeItem> customList) {
        // For wallpapers downloaded from Imagnet
        File exstorage = Environment.getExternalStorageDirectory();
        // Only "imagnet_*.jpg" files in /imagnet and /imagnet/cache are listed. Each becomes a
        // file URI with its last-modified time.
        if (exstorage != null && exstorage.exists()) {
            File f = new File(exstorage, "/imagnet");
            if (f.exists() && f.isDirectory()) {
                String[] files = f.list();
                if (files != null) {
                    for (final String fn : files) {
                        if (fn.startsWith("imagnet_") && fn.endsWith(".jpg")) {
                            ThemeItem item = new ThemeItem();
                            File imgFile = new File(f, fn);
                            item.packageName = Uri.fromFile(
                                    imgFile).toString();
                            item.timestamp = imgFile.lastModified();
                            customList.add(item);
                        }
                    }
                }
            }
            // For wallpapers downloaded from Imagnet
            f = new File(exstorage, "/imagnet/cache");
            if (f.exists() && f.isDirectory()) {
                String[] files = f.list();
                if (files != null) {
                    for (final String fn : files) {
                        if (fn.startsWith("imagnet_") && fn.endsWith(".jpg")) {
                            ThemeItem item = new ThemeItem();
                            File imgFile = new File(f, fn);
                            item.packageName = Uri.fromFile(
                                    imgFile).toString();
                            item.timestamp = imgFile.lastModified();
                            customList.add(item);
                        }
                    }
                }
            }
            // These crop files are renamed to "wallpapercrop<millis>.jpg" before the folder is
            // listed. Renamed files are picked up below, which matters for "wallpaper.crop"
            // because its name does not match the filter.
            File f1 = new File(Environment.getExternalStorageDirectory(),
                    "/launcherplanet/wallpapers/wallpaper.crop");
            if (f1.exists()) {
                f1.renameTo(new File(Environment
                        .getExternalStorageDirectory(),
                        "/launcherplanet/wallpapers/wallpapercrop"
                                + System.currentTimeMillis() + ".jpg"));
            }
            File f2 = new File(Environment.getExternalStorageDirectory(),
                    "/launcherplanet/wallpapers/wallpapercrop1.jpg");
            if (f2.exists()) {
                f2.renameTo(new File(Environment
                        .getExternalStorageDirectory(),
                        "/launcherplanet/wallpapers/wallpapercrop"
                                + System.currentTimeMillis() + ".jpg"));
            }
            File f3 = new File(Environment.getExternalStorageDirectory(),
                    "/launcherplanet/wallpapers/wallpapercrop2.jpg");
            if (f3.exists()) {
                f3.renameTo(new File(Environment
                        .getExternalStorageDirectory(),
                        "/launcherplanet/wallpapers/wallpapercrop"
                                + System.currentTimeMillis() + ".jpg"));
            }
            File f4 = new File(exstorage, "/launcherplanet/wallpapers");
            if (f4.exists() && f4.isDirectory()) {
                String[] files = f4.list();
                if (files != null) {
                    for (final String fn : files) {
                        // Any file whose name contains "wallpapercrop" is listed, whatever its
                        // extension.
                        if (fn.contains("wallpapercrop")
                                || fn.contains("wallpapercropauto_")) {
                            ThemeItem item = new ThemeItem();
                            File imgFile = new File(f4, fn);
                            item.packageName = Uri.fromFile(
                                    imgFile).toString();
                            item.timestamp = imgFile.lastModified();
                            customList.add(item);
                        }
                    }
                }
            }

        }
    }


}
