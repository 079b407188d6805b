package com.cysanix.launcher.theme;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.preferences.settings.LauncherSettings;
import com.cysanix.launcher.util.EventTracker;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launcher.widget.DialogActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ThemeSettingActivity extends TrackedActivity implements DialogActionListener {

    private View                                colorTab;

    private ThemePreview                        diyPreview;

    private View                                applyButton;

    private View                                deleteButton;

    private View                                saveButton;

    private ColorSection                        colorPicker;

    private DiyOpacityStep                      iconPackLoader;

    private AllAppsBgOpacityStep                allAppsOpacityView;

    private int                                 wallpaperMode;

    private ThemeIconList                       customList;

    private ResourceManager                     themeHelper;

    private View                                bgPanel;

    private View                                diyTab;

    private View                                footerView;

    private ThemePreview                        themePreview;

    private CheckBox                            liveBackCheck;

    private CheckBox                            multiWallpaperCheck;

    private ViewGroup                           gifIconLayout;

    private ImageView                           previewImage;

    private CheckBox                            scrollBgCheck;

    private View                                dividerView;

    private View                                applyButton2;

    private View                                multiWallpaperSetLayout;

    private View                                autoChangeFooter;

    private View                                overlayView;

    private View                                currentTab;

    private View                                confirmView;

    private SettingData                         originalSettings;

    private SettingData                         currentSettings;

    private Comparator<ThemeInfo>               themeTimeComparator;

    private Comparator<ThemeItem>               itemTimeComparator;

    private class ItemState {
        int       position;

        ThemeItem item;

        boolean   selected;

        boolean   checked;
    }

    private interface ItemClickListener {
        void onItemClick(int id);
    }

    private class AllAppsBackgroundSetting extends WallpaperPreviewLoader {
        public AllAppsBackgroundSetting() {
            super();
            themeKey = "allapps_bg";
        }
    }

    private abstract class PreviewLoader {
        public abstract Bitmap getPreview(ThemeItem ti, String path, int width, int height,
                boolean shadow_border);
    }

    private class ThemeItem {
        String    packageName;

        ThemeInfo theme;

        int       index;

        long      timestamp;

        int       type = -1;

        ThemeItem() {
        }

        /**
         * This is a shallow copy: both items share the same ThemeInfo.
         */
        ThemeItem(ThemeItem copy) {
            type = copy.type;
            index = copy.index;
            theme = copy.theme;
            packageName = copy.packageName;
            timestamp = copy.timestamp;
        }
    }

    private void collectCustomWallpapers(ArrayList<ThemeItem> wallpapers) {
        File sdcard = Environment.getExternalStorageDirectory();

        // Wallpapers are gathered from three folders on external storage. Nothing is added when
        // that storage is absent.
        if (sdcard != null && sdcard.exists()) {
            File wallpaperDir = new File(sdcard, "/imagnet");

            if (wallpaperDir.exists() && wallpaperDir.isDirectory()) {
                String[] children = wallpaperDir.list();

                if (children != null) {
                    for (String name : children) {
                        // Only files with the "imagnet_" prefix and a .jpg suffix count. Other
                        // files in the folder are ignored.
                        if (name.startsWith("imagnet_") && name.endsWith(".jpg")) {
                            ThemeItem cwp = new ThemeItem();
                            File wallpaper = new File(wallpaperDir, name);
                            // For a custom wallpaper, packageName holds the file URI, and type
                            // stays -1.
                            cwp.packageName = Uri.fromFile(wallpaper).toString();
                            cwp.timestamp = wallpaper.lastModified();
                            wallpapers.add(cwp);
                        }
                    }
                }
            }

            wallpaperDir = new File(sdcard, "/imagnet/cache");

            if (wallpaperDir.exists() && wallpaperDir.isDirectory()) {
                String[] children = wallpaperDir.list();

                if (children != null) {
                    for (String name : children) {
                        if (name.startsWith("imagnet_") && name.endsWith(".jpg")) {
                            ThemeItem cwp = new ThemeItem();
                            File wallpaper = new File(wallpaperDir, name);
                            cwp.packageName = Uri.fromFile(wallpaper).toString();
                            cwp.timestamp = wallpaper.lastModified();
                            wallpapers.add(cwp);
                        }
                    }
                }
            }

            // Give the fixed-name crop files a unique timestamped name
            File portraitBgFile = new File(Environment.getExternalStorageDirectory(),
                    "/launcherplanet/wallpapers/allappsbgcrop1.jpg");
            // The crop is renamed to a timestamped name so the next crop, which reuses the fixed
            // name, does not overwrite it. The result of renameTo is ignored. If the rename fails,
            // the file is still listed below under its old name, which also contains
            // "allappsbgcrop".
            if (portraitBgFile.exists()) {
                File newPortraitBgFile = new File(Environment.getExternalStorageDirectory(),
                        "/launcherplanet/wallpapers/allappsbgcrop"
                                + System.currentTimeMillis() + ".jpg");
                portraitBgFile.renameTo(newPortraitBgFile);
            }

            portraitBgFile = new File(Environment.getExternalStorageDirectory(),
                    "/launcherplanet/wallpapers/allappsbgcrop2.jpg");
            if (portraitBgFile.exists()) {
                File newPortraitBgFile = new File(Environment.getExternalStorageDirectory(),
                        "/launcherplanet/wallpapers/allappsbgcrop"
                                + System.currentTimeMillis() + ".jpg");
                portraitBgFile.renameTo(newPortraitBgFile);
            }

            wallpaperDir = new File(sdcard, "/launcherplanet/wallpapers");

            if (wallpaperDir.exists() && wallpaperDir.isDirectory()) {
                String[] children = wallpaperDir.list();

                if (children != null) {
                    for (String name : children) {
                        // This matches both the renamed timestamped crops and any fixed-name crop
                        // that is still present.
                        if (name.contains("allappsbgcrop")) {
                            ThemeItem cwp = new ThemeItem();
                            File wallpaper = new File(wallpaperDir, name);
                            cwp.packageName = Uri.fromFile(wallpaper).toString();
                            cwp.timestamp = wallpaper.lastModified();
                            wallpapers.add(cwp);
                        }
                    }
                }
            }
        }
    }

    private boolean isCurrentTheme(ThemeInfo theme) {
        // "Current" means the theme that was applied when this screen opened, taken from
        // originalSettings rather than the edited copy.
        return originalSettings.theme != null && originalSettings.theme.equals(theme);
    }

    private void resetWallpaperOptions(SettingData settings) {
        // Live back is on after a reset only when the theme supports it (liveback == 1).
        // Multi-wallpaper returns to type 0 with no used list.
        settings.liveback = settings.theme != null && settings.theme.liveback == 1 ? 1 : 0;
        settings.multiWallpaperType = 0;
        settings.multiWallpaperUsedList = null;
    }

    /**
     * Indices follow the list order, starting at 0, so this must run after the list is sorted.
     */
    private void assignIndices(ArrayList<ThemeItem> items) {
        int index = 0;

        for (ThemeItem item : items) {
            item.index = index++;
        }
    }

    private void sortThemesInto(ArrayList<ThemeInfo> src, ArrayList<ThemeInfo> dest) {
        ArrayList<ThemeInfo> temp = new ArrayList<ThemeInfo>();

        for (ThemeInfo info : src) {
            // This is an insertion sort by themeTimeComparator. A negative result encodes the
            // insertion point as -(point + 1), so -3 means insert at 2. On a tie the new entry
            // goes in at the matching index. dest is appended to, not cleared, and src is left as
            // it was.
            int index = Collections.binarySearch(temp, info, themeTimeComparator);

            if (index < 0) {
                index = -(index + 1);
            }

            temp.add(index, info);
        }

        dest.addAll(temp);
    }

    private void sortItemsInto(ArrayList<ThemeItem> src, ArrayList<ThemeItem> dest) {
        ArrayList<ThemeItem> temp = new ArrayList<ThemeItem>();

        for (ThemeItem item : src) {
            // Same insertion sort as sortThemesInto, ordered by itemTimeComparator. A result of -1
            // becomes index 0, placing the item at the front.
            int index = Collections.binarySearch(temp, item, itemTimeComparator);

            if (index < 0) {
                index = -(index + 1);
            }

            temp.add(index, item);
        }

        dest.addAll(temp);
    }

    private Drawable getBarDrawable() {
        return getResources().getDrawable(R.drawable.theme_preview_bar);
    }

    private void updatePreview(ThemePreview preview, SettingData sd) {
        preview.release();

        ColorData colors = sd.colorData;
        int alpha = sd.opacity;
        // An icon pack, when set, overrides the theme for the hotseat icons.
        ThemeInfo theme = sd.icon == null ? sd.theme : sd.icon;
        ColorFilter filter = ResourceManager.getColorFilter(resolveColor((ThemeInfo) null, colors.baseColor));
        preview.setColorFilter(filter);

        // A home colour of 0 means no tint, so the filter is cleared. The title colours below
        // follow the same rule, but the status bar colour always gets a filter, even at 0.
        filter = colors.homeColor == 0 ? null : ResourceManager
                .getColorFilter(colors.homeColor);
        preview.setHomeColorFilter(filter);

        filter = ResourceManager.getColorFilter(colors.statusbarColor);
        preview.setStatusBarColorFilter(filter);

        int tc = colors.homeTitleColor;
        filter = tc == 0 ? null : ResourceManager.getColorFilter(tc);
        preview.setHomeTitleColorFilter(filter);
        tc = colors.appsTitleColor;
        filter = tc == 0 ? null : ResourceManager.getColorFilter(tc);
        preview.setAppsTitleColorFilter(filter);
        // Opacity is a percentage mapped to an alpha of 0..255, with truncation. For example, 50
        // gives (int)(0.5 * 255) = 127, and 100 gives 255.
        alpha = (int) (alpha / (float) 100 * 255);
        preview.setDrawableAlpha(alpha);

        preview.setWallpaperDrawable(getBackgroundDrawable(sd));
        preview.setBarDrawable(getBarDrawable());
        preview.setHotseatIcons(getHotseatIcons(theme));

        // The all-apps background uses the same percent-to-alpha mapping; 80 gives 204.
        alpha = (int) (sd.allappsBgOpacity / (float) 100 * 255);
        preview.setAllAppsBgAlpha(alpha);
        preview.setAllAppsBgDrawable(getAllAppsWallpaper(sd));

        preview.invalidate();

        // The DIY preview is reset to the default layout (type 0) only while the DIY tab is
        // showing the colour view.
        if (currentTab == diyTab && confirmView == colorTab) {
            applyPreviewLayout(diyPreview, 0);
        }
    }

    private void applyPreviewLayout(ThemePreview preview, int type) {
        if (preview == null) {
            return;
        }

        Resources res = getResources();

        // Types 1 to 4 each show one part of the screen being coloured, with the widget hidden.
        // Any other type restores the full default layout.
        switch (type) {
            case 1:
                preview.setGridDrawable(res
                        .getDrawable(R.drawable.theme_color_type01_positiondot));
                preview.setNaviDrawable(res.getDrawable(R.drawable.theme_color_type01_navi));
                preview.setAppsIconDrawable(null, null);
                preview.setHomeIconDrawable(null, null);
                preview.setStatusBarDrawable(null);
                preview.setWidgetEnabled(false);
                preview.setBarEnabled(true);
                break;
            case 2:
                preview.setGridDrawable(null);
                preview.setNaviDrawable(null);
                preview.setAppsIconDrawable(null, null);
                preview.setHomeIconDrawable(null, null);
                preview.setStatusBarDrawable(res.getDrawable(R.drawable.theme_color_type4_statusbar));
                preview.setWidgetEnabled(false);
                preview.setBarEnabled(false);
                break;
            case 3:
                preview.setGridDrawable(null);
                preview.setNaviDrawable(null);
                preview.setAppsIconDrawable(null, null);
                preview.setHomeIconDrawable(
                        res.getDrawable(R.drawable.theme_color_type02_icon),
                        currentSettings.colorData.homeTitleShadow > 0 ? res
                                .getDrawable(R.drawable.theme_color_type02_shadow_text) : res
                                .getDrawable(R.drawable.theme_color_type02_text));
                preview.setStatusBarDrawable(null);
                preview.setWidgetEnabled(false);
                preview.setBarEnabled(false);
                break;
            case 4:
                preview.setGridDrawable(null);
                preview.setNaviDrawable(null);
                preview.setAppsIconDrawable(
                        res.getDrawable(R.drawable.theme_color_type03_icon),
                        currentSettings.colorData.appsTitleShadow > 0 ? res
                                .getDrawable(R.drawable.theme_color_type03_shadow_text) : res
                                .getDrawable(R.drawable.theme_color_type03_text));
                preview.setHomeIconDrawable(null, null);
                preview.setStatusBarDrawable(null);
                preview.setWidgetEnabled(false);
                preview.setBarEnabled(false);
                break;
            default:
                preview.setGridDrawable(null);
                preview.setNaviDrawable(null);
                preview.setAppsIconDrawable(null, null);
                preview.setHomeIconDrawable(null, null);
                preview.setStatusBarDrawable(null);
                preview.setWidgetEnabled(true);
                preview.setBarEnabled(true);
                break;
        }
    }

    private void applyColorSettings(SettingData settings) {
        int color = resolveColor(settings.theme, 0);

        colorPicker.setPointColor(color);
        colorPicker.setTarget(0);
        // A base colour of 0 means none was chosen, so the theme's own colour is selected.
        color = settings.colorData.baseColor == 0 ? color : settings.colorData.baseColor;
        colorPicker.setSelection(color);
        iconPackLoader.setOpacity(settings.opacity);
        allAppsOpacityView.setOpacity(settings.allappsBgOpacity);
    }

    private void updateOptionViews(final SettingData settings) {
        // With neither a theme nor an icon pack there is nothing to configure, so the option rows
        // are hidden and the method returns early.
        if (settings.theme == null && settings.icon == null) {
            dividerView.setVisibility(View.GONE);
            applyButton2.setVisibility(View.GONE);
            multiWallpaperSetLayout.setVisibility(View.GONE);

            setViewEnabled(overlayView, false);

            return;
        }

        // This snapshot is taken when the views are bound. The live-back and multi-wallpaper
        // handlers use it, while the scroll handler below checks currentSettings again at click
        // time.
        final boolean currentTheme = isCurrentTheme(settings.theme);
        boolean liveBackSupported = settings.theme != null && settings.theme.liveback == 1;
        boolean multiWallpapers = ThemeController.isMultiWallpaper(settings.theme);
        dividerView.setVisibility(liveBackSupported ? View.VISIBLE : View.GONE);
        applyButton2.setVisibility(multiWallpapers ? View.VISIBLE : View.GONE);
        multiWallpaperSetLayout.setVisibility(multiWallpapers ? View.VISIBLE : View.GONE);

        CheckBox liveBackCheck = this.liveBackCheck;
        CheckBox multiWallpaperCheck = this.multiWallpaperCheck;
        View autoChangeFooter = this.autoChangeFooter;

        // Listeners are detached before setChecked so that restoring the saved state does not fire
        // the old handlers, which would write preferences and broadcast THEME_APPLIED.
        liveBackCheck.setOnCheckedChangeListener(null);
        multiWallpaperCheck.setOnCheckedChangeListener(null);
        autoChangeFooter.setOnClickListener(null);

        if (liveBackSupported) {
            boolean checked = settings.liveback != 0;
            liveBackCheck.setChecked(checked);
            liveBackCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    currentSettings.liveback = isChecked ? 1 : 0;
                    themePreview.releaseWallpaper();
                    themePreview.setWallpaperDrawable(getBackgroundDrawable(currentSettings));
                    // Preferences and the broadcast change only when the previewed theme is the
                    // one already applied and the background panel is showing. Otherwise only
                    // currentSettings changes until Apply is pressed.
                    if (currentTheme && currentTab == bgPanel) {
                        // The flag is written to both the main and the backup preference stores,
                        // and both must stay in step.
                        SharedPreferences.Editor editor = ResourceManager
                                .getSharedPreferences(ThemeSettingActivity.this).edit();
                        editor.putBoolean("theme.liveback_on", isChecked);
                        editor.commit();
                        editor = ResourceManager.getSharedPreferencesBackup(ThemeSettingActivity.this)
                                .edit();
                        editor.putBoolean("theme.liveback_on", isChecked);
                        editor.commit();
                        // Turning live back on forces wallpaper mode 0. Turning it off restores
                        // the mode held in wallpaperMode.
                        int mode = isChecked ? 0 : wallpaperMode;
                        saveWallpaperMode(mode);
                        Intent i = new Intent("com.cysanix.launcher.intent.action.THEME_APPLIED");
                        sendBroadcast(i);
                    }

                    // Live back and a chosen custom wallpaper exclude each other, so the list
                    // selection and the background are cleared.
                    if (isChecked) {
                        customList.setSelectedItemIndex(-1);
                        currentSettings.background = null;
                    }

                    updateApplyButtons(currentSettings);
                }
            });

            liveBackCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventTracker.sendEvent(ThemeSettingActivity.this, "My theme menu",
                            ThemeSettingActivity.this.liveBackCheck.isChecked() ? "live on" : "live off");
                }
            });
        } else if (multiWallpapers) {
            // Type 2 means multi-wallpaper is off, so any other type shows as checked. The handler
            // maps checked to 0 and unchecked to 2.
            boolean checked = settings.multiWallpaperType != 2;
            multiWallpaperCheck.setChecked(checked);
            multiWallpaperCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int val = isChecked ? 0 : 2;
                    currentSettings.multiWallpaperType = val;
                    themePreview.releaseWallpaper();
                    themePreview.setWallpaperDrawable(getBackgroundDrawable(currentSettings));
                    if (currentTheme && currentTab == bgPanel) {
                        themeHelper.getThemeManager().saveWallpaperInfo(val, null, null);
                        // Mode 0 goes with multi-wallpaper on. When it is turned off, the mode
                        // held in wallpaperMode is restored.
                        int mode = val == 2 ? wallpaperMode : 0;
                        saveWallpaperMode(mode);
                        Intent i = new Intent("com.cysanix.launcher.intent.action.THEME_APPLIED");
                        sendBroadcast(i);
                    }

                    if (isChecked) {
                        customList.setSelectedItemIndex(-1);
                        currentSettings.background = null;
                    }

                    setViewEnabled(ThemeSettingActivity.this.autoChangeFooter, isChecked);
                    updateApplyButtons(currentSettings);
                }
            });

            multiWallpaperCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventTracker.sendEvent(ThemeSettingActivity.this, "My theme menu",
                            ThemeSettingActivity.this.multiWallpaperCheck.isChecked() ? "multi on" : "multi off");
                }
            });

            autoChangeFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWallpaperSetting();
                    EventTracker.sendEvent(ThemeSettingActivity.this, "My theme menu",
                            "multi setting");
                }
            });
            // The auto-change footer is usable only while multi-wallpaper is checked.
            setViewEnabled(autoChangeFooter, checked);
        }

        scrollBgCheck.setOnCheckedChangeListener(null);

        boolean checked = settings.bgScroll > 0;
        scrollBgCheck.setChecked(checked);
        scrollBgCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int val = isChecked ? 1 : 0;
                currentSettings.bgScroll = val;

                if (isCurrentTheme(currentSettings.theme) && currentTab == bgPanel) {
                    // Unchecking scroll stores wallpaper mode 2, and checking it stores 0.
                    // WALLPAPER_CHANGED is sent instead of THEME_APPLIED.
                    int mode = !isChecked ? 2 : 0;
                    com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(ThemeSettingActivity.this).edit()
                            .putInt("workspace.wallpaper_mode", mode).commit();
                    Intent i = new Intent("com.cysanix.launcher.intent.action.WALLPAPER_CHANGED");
                    sendBroadcast(i);
                }
            }
        });
        scrollBgCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge preference defaults to true, so the "new" badge shows until the first
                // tap clears it for good.
                if (com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(ThemeSettingActivity.this)
                        .getBoolean("badge.new.wallpaperscroll", true)) {
                    footerView.findViewById(R.id.wallpaper_scroll_new_badge).setVisibility(
                            View.GONE);
                    SharedPreferences.Editor editor = LauncherSettings
                            .getSettingPreferences(ThemeSettingActivity.this).edit();
                    editor.putBoolean("badge.new.wallpaperscroll", false);
                    editor.commit();
                }
                EventTracker.sendEvent(ThemeSettingActivity.this, "My theme menu",
                        scrollBgCheck.isChecked() ? "scroll wallpaper on" : "scroll wallpaper off");
            }
        });

        previewImage.setVisibility(View.GONE);
        // A portrait wallpaper cannot scroll, so when scrolling is off a tappable hint is shown
        // that explains why with a toast.
        if (settings.bgScroll <= 0 && themeHelper.isWallpaperPortrait(settings.theme)) {
            previewImage.setVisibility(View.VISIBLE);
            previewImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utilities.showToast(ThemeSettingActivity.this,
                            R.string.portrait_bg_cannot_scrolled, Toast.LENGTH_SHORT).show();
                }
            });
        }
        updateApplyButtons(settings);

        // Show the animated icon notice when the theme ships any of these raw icons
        gifIconLayout.setVisibility(View.GONE);
        Context themeContext;
        // Any failure while opening the theme package or reading its resources is logged, and the
        // notice stays hidden.
        try {
            themeContext = createPackageContext(settings.theme.packageName, 0);
            if (themeContext != null) {
                String[] GIF_ICONS = {
                        "appicon_kakaotalk",
                        "appicon_band",
                        "appicon_kakaostory",
                        "appicon_line",
                        "appicon_tstore",
                        "appicon_facebook",
                        "appicon_gmail",
                        "appicon_email",
                        "appicon_phone",
                        "appicon_messaging",
                        "appicon_skpshop" };

                Resources resDiy = themeContext.getResources();
                for (String iconKey : GIF_ICONS) {
                    int drawableId = resDiy.getIdentifier(iconKey, "raw", settings.theme.packageName);

                    // getIdentifier returns 0 when no such resource exists, so one match is enough
                    // to show the notice.
                    if (drawableId > 0) {
                        gifIconLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveWallpaperMode(int mode) {
        SharedPreferences.Editor editor = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(this).edit();
        editor.putInt("workspace.wallpaper_mode", mode);
        editor.commit();
    }

    private void updateApplyButtons(SettingData settings) {
        if (settings.theme == null && settings.icon == null) {
            applyButton.setEnabled(false);

            setViewEnabled(deleteButton, false);
            setViewEnabled(overlayView, false);
            setViewEnabled(saveButton, false);
        } else {
            boolean isCurrentTheme = isCurrentTheme(settings.theme);
            // A launch intent carrying diyIndex keeps Apply enabled, even when nothing differs
            // from the applied theme.
            int hist = -1;
            Intent i = getIntent();
            if (i != null) {
                hist = i.getIntExtra("diyIndex", -1);
            }

            if (hist != -1 || !isCurrentTheme
                    || isThemeChanged(settings, originalSettings)) {
                applyButton.setEnabled(true);
                ((TextView) applyButton.findViewById(R.id.btn_apply_text))
                        .setText(R.string.setting_theme_apply);
            } else {
                applyButton.setEnabled(false);
                ((TextView) applyButton.findViewById(R.id.btn_apply_text))
                        .setText(R.string.setting_theme_applying_btn);
            }
            // Built-in themes cannot be deleted. These are the themes with no package name or with
            // a themeType starting with "default". With only an icon pack set, settings.theme is
            // null and deletion stays enabled.
            if (settings.theme != null
                    && (settings.theme.packageName == null
                    || settings.theme.themeType != null && settings.theme.themeType
                            .startsWith("default"))) {
                setViewEnabled(deleteButton, false);
            } else {
                // can delete theme
                setViewEnabled(deleteButton, true);
            }

            // Overlay and save are enabled only when there is something to keep: a customisation,
            // or a difference from the settings present on entry.
            setViewEnabled(overlayView, hasCustomization(settings));
            setViewEnabled(saveButton, isThemeChanged(settings, originalSettings));
        }
    }

    private void setViewEnabled(View v, boolean enabled) {
        if (v == null) {
            LauncherLog.w("ThemeSettingActivity", "Failed to enable and set alpha for view. It's null");
        } else {
            v.setEnabled(enabled);
            // Disabled views are also dimmed to half opacity.
            v.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    private void openWallpaperSetting() {
        SettingData settings = currentSettings;

        // The wallpaper setting screen needs a theme, so this does nothing without one.
        if (settings.theme == null) {
            return;
        }

        Intent i = new Intent(this, ThemeWallpaperSetting.class);
        // CLEAR_TOP reuses an existing instance of the setting screen instead of stacking another.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("theme.info", settings.theme);
        i.putExtra("theme.wallpaper.change_type", settings.multiWallpaperType);
        i.putExtra("theme.wallpaper.used", settings.multiWallpaperUsedList);

        try {
            // The result comes back with request code 257.
            startActivityForResult(i, 257);
        } catch (ActivityNotFoundException e) {
            LauncherLog.w("ThemeSettingActivity", "Failed to start activity for result " + i, e);
        }
    }

}
