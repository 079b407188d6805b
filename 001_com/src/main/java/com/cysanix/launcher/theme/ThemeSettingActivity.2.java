package com.cysanix.launcher.theme;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launcher.widget.SettingListener;
import java.util.List;

public class ThemeSettingActivity extends TrackedActivity implements SettingListener {
    private class ItemState {
        int position;
        ThemeItem item;
        boolean selected;
        boolean checked;
    }

    private class AllAppsBackgroundSetting extends SettingItem {
        public AllAppsBackgroundSetting() {
            super();
            key = "allapps_bg";
        }
    }

    private TextView autoBackgroundTimeText;
    private View detailPanel;
    private String[] wallpaperAutoList;
    private int userColor;
    private int wallpaperMode;
    private int horizontalPreviewWidth;
    private int horizontalPreviewHeight;
    private int horizontalPreviewRadius;
    private int headerSize;
    private int themeIconItemWidth;
    private int themeIconItemHeight;
    private Drawable addIconDrawable;
    private ResourceManager themeHelper;
    private View overlayView;
    private View modeSelector;
    private SettingData originalSettings;
    private boolean autoBackgroundOpened;
    private List<ResolveInfo> appResolveInfos;

    @Override
    public void onBackPressed() {
        // Back is handled in a fixed order: the permission page first, then the auto-change
        // screen, then the detail panel. Only when none of these is open does the activity itself
        // go back.
        if (PermissionPageController.getInstance().isShowing()) {
            PermissionPageController.getInstance().hidePermissionPage();
        } else if (autoBackgroundOpened) {
            autoBackgroundTimeText.setTag(null);
            showAutoChangeView();
        } else if (detailPanel.getVisibility() == View.VISIBLE) {
            hideIconBgView();
        } else {
            // An IllegalStateException from the default back handling is logged rather than
            // thrown, so pressing back never crashes the screen.
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                LauncherLog.w("ThemeSettingActivity", "Failed to super onBackPressed", e);
            }
        }
    }

    private void loadResourceManager() {
        themeHelper = LauncherApp.getInstance().getResourceManager();
        themeHelper.update(false);
    }

    private void loadSettingData() {
        ResourceManager locator = themeHelper;
        ThemeController themeMgr = locator.getThemeManager();

        // Snapshot of the settings in effect when the screen loads.
        originalSettings = new SettingData();
        originalSettings.background = themeMgr.getWallpaperUri();
        originalSettings.theme = themeMgr.getAppliedTheme();
        originalSettings.icon = themeMgr.getAppliedIconPack();

        // This runs before the null-theme fallback below, so the theme passed here can be null.
        originalSettings.colorData.baseColor = loadBaseColor(
                originalSettings.theme, themeMgr.getAppliedPointColor());

        originalSettings.colorData.homeColor = locator.getHomeColor();
        originalSettings.colorData.statusbarColor = locator.getStatusBarColor();
        originalSettings.colorData.homeTitleColor = locator.getHomeTitleColor();
        originalSettings.colorData.appsTitleColor = locator.getAppsTitleColor();
        originalSettings.colorData.homeTitleShadow = locator
                .getHomeTitleShadow();
        originalSettings.colorData.appsTitleShadow = locator
                .getAppsTitleShadow();

        boolean statusbarTransparent = Settings2
                .getSettingPreferences(this).getBoolean(
                        "statusbar.transparent", true);
        // Stored as 1 or 0; an unset preference counts as transparent (1).
        originalSettings.colorData.statusbarTransparency = statusbarTransparent ? 1
                : 0;

        // Defaults to 100 when never saved.
        originalSettings.opacity = Settings2
                .getSettingPreferences(this)
                .getInt("workspace.opacity", 100);

        originalSettings.allappsBgOpacity = locator.getAllAppsOpacity();
        originalSettings.allappsBackground = locator.getAllAppsBgUri();

        if (originalSettings.theme != null) {
            // The live-background and multi-wallpaper branches exclude each other. A theme with
            // liveback == 1 never records multi-wallpaper data.
            if (originalSettings.theme.liveback == 1) {
                originalSettings.liveback = ResourceManager
                        .getSharedPreferences(this).getBoolean(
                                "theme.liveback_on", true) ? 1
                        : 0;
            } else if (ThemeController.isMultiWallpaper(originalSettings.theme)) {
                originalSettings.multiWallpaperType = themeMgr
                        .getWallpaperChangeType();
                originalSettings.multiWallpaperUsedList = themeMgr
                        .getWallpaperUsedList();
            }
        } else {
            // No applied theme: fall back to the device's own icon pack
            ThemeInfo info = new ThemeInfo();
            // DefaultTheme is opened and closed at once; only info is kept, as the applied theme.
            info.type = -1;
            info.themeType = ResourceManager.DEVICE_ICONPACK;

            DefaultTheme defaultTheme = new DefaultTheme();
            defaultTheme.open(themeMgr, info);
            defaultTheme.close();
            originalSettings.theme = info;
        }
        userColor = Settings2.getSettingPreferences(this).getInt(
                "user.color", 0);

        // Collects every activity that shows in the app launcher.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appResolveInfos = getPackageManager().queryIntentActivities(mainIntent,
                0);

        wallpaperMode = Settings2.getSettingPreferences(this).getInt(
                "workspace.wallpaper_mode", 0);
        // The inverse of the wallpaper mode: mode 0 gives bgScroll 1, and any other mode (such as
        // 2) gives 0.
        originalSettings.bgScroll = wallpaperMode != 0 ? 0
                : 1;
        wallpaperAutoList = themeHelper.getWallpaperAutoList();
    }

    private void loadDimensions() {
        Resources res = getResources();

        // The progress bar is inflated without a parent only to take its spinner drawable.
        ProgressBar progressbar = (ProgressBar) View.inflate(this,
                R.layout.progressbar_small, null);
        Drawable indeterminateDrawable = progressbar.getIndeterminateDrawable();
        addIconDrawable = indeterminateDrawable;

        horizontalPreviewWidth = res
                .getDimensionPixelSize(R.dimen.theme_setting_theme_item_width);
        // Uses the width dimension too, so the preview is as tall as it is wide.
        horizontalPreviewHeight = res
                .getDimensionPixelSize(R.dimen.theme_setting_theme_item_width);
        horizontalPreviewRadius = res
                .getDimensionPixelSize(R.dimen.theme_setting_theme_item_gap);
        headerSize = res
                .getDimensionPixelSize(R.dimen.theme_setting_theme_item_header_gap);

        themeIconItemWidth = res
                .getDimensionPixelSize(R.dimen.theme_setting_theme_icon_item_width);

        themeIconItemHeight = res
                .getDimensionPixelSize(R.dimen.theme_setting_theme_icon_item_height);
    }

}
