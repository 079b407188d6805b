package com.cysanix.launcher.theme;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.launcher.CropWallpaper;
import com.cysanix.launcher.IconCache;
import com.cysanix.launcher.LauncherApplication;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launcher.data.prefs.LauncherPreferences;
import com.cysanix.launcher.util.AirLogReporter;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.EventTracker;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launcher.widget.DialogActionListener;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ThemeSettingActivity extends TrackedActivity implements DialogActionListener {

    private static final String LOG_TAG = "ThemeSettingActivity";
    private ResourceManager themeHelper;

    private class ThemeItem {
        long timestamp;
        String packageName;
        ThemeInfo theme;
        int type = -1;
        int index;

        ThemeItem() {
        }

        /**
         * This copies every field, so the copy can be renumbered without changing the original.
         */
        ThemeItem(ThemeItem item) {
            this.type = item.type;
            this.index = item.index;
            this.theme = item.theme;
            this.packageName = item.packageName;
            this.timestamp = item.timestamp;
        }
    }

    private static final int REQUEST_CROP_IMAGE = 259;

    private static final int REQUEST_MY_THEME_DIY_ICON_PICK_FROM_GALLERY = 512;
    private static final int REQUEST_MY_THEME_AUTO_CHANGE_ICON_PICK_FROM_GALLERY = 513;
    private static final int REQUEST_APPS_SCREEN_PICK_FROM_GALLERY = 514;

    private ThemeScrollViewV diyBackgroundList;
    private ThemeScrollViewV appScreenScroll;
    private ThemeIconList customList;
    private ThemeIconList appScreenList;

    private PopupWindow helpPopup;

    private SettingData originalSettings;
    private SettingData currentSettings;
    private List<ResolveInfo> appResolveInfos;

    private String selectedBackground;

    private int requestFrom;
    private ArrayList<ItemState> autoChangeItems;

    private ThemePreview themePreview;
    private CheckBox retainIconCheck;
    private ViewGroup movingIconLayout;
    private CheckBox movingIconCheck;
    private View settingPanel;
    private View loadingView;
    private View themePanel;
    private View iconPanel;
    private View backgroundPanel;
    private int currentPage;

    private void applyWallpaperResult(Intent data) {
        final SettingData s = currentSettings;
        if (s.theme == null) {
            return;
        }
        int newType = data.getIntExtra("theme.wallpaper.change_type", 0);
        String[] newUsedList = data.getStringArrayExtra("theme.wallpaper.used");
        // backup
        int oldType = s.multiWallpaperType;
        String[] oldUsedList = s.multiWallpaperUsedList;
        // save floating setting
        s.multiWallpaperType = newType;
        s.multiWallpaperUsedList = newUsedList;

        String[] actualWallpaperList = this.themeHelper.getThemeManager().getWallpaperList(
                s.theme);
        if (actualWallpaperList == null || actualWallpaperList.length == 0) {
            Log.e(LOG_TAG, "REQUEST_WALLPAPER_SETTING wallpaperList is null");
            Utilities.showToast(this, "sorry, error!!!", 0).show();
            return;
        }
        int actualNewSize = actualWallpaperList.length;
        // check old backup
        if (oldUsedList == null) {
            // A missing old list stands for the theme's full wallpaper list. This way, "never set"
            // and "all wallpapers used" compare as equal below.
            oldUsedList = new String[actualNewSize];
            System.arraycopy(actualWallpaperList, 0, oldUsedList, 0, actualNewSize);
        }
        // check new backup
        if (newUsedList == null || newUsedList.length < 1) {
            newUsedList = new String[actualNewSize];
            System.arraycopy(actualWallpaperList, 0, newUsedList, 0, actualNewSize);
        }

        boolean listChanged = true;
        // Lists of different length always count as changed. Lists of equal length are compared in
        // order, so the same names in a new order also count as changed.
        if (oldUsedList.length == newUsedList.length) {
            listChanged = false;
            for (int i = 0; i < oldUsedList.length; i++) {
                if (!oldUsedList[i].equals(newUsedList[i])) {
                    listChanged = true;
                    break;
                }
            }
        }
        // The preview shows only the first wallpaper of the used list, so it is rebuilt only when
        // that first entry or the change type differs. A change further down the list does not
        // trigger a rebuild.
        if ((listChanged && !oldUsedList[0].equals(newUsedList[0])) || oldType != newType) {
            refreshSettingPreview(s);
            bindPreview(themePreview, s);
        }
        if (hasWallpaperSupport(s.theme)) {
            if (listChanged || oldType != newType) {
                themeHelper.getThemeManager().saveWallpaperInfo(
                        newType, "", newUsedList);
                final Intent intent = new Intent("com.cysanix.launcher.intent.action.THEME_APPLIED");
                sendBroadcast(intent);
            }
        }
    }

    private void cropPickedImage(Intent data) {
        final Uri uri = data.getData();
        if (uri == null) {
            return;
        }

        Intent intent = new Intent(this, CropWallpaper.class);
        intent.setDataAndType(uri, "image/*");
        File imageFile = null;
        // requestFrom is set in pickImage before the gallery opens, and it decides the crop file
        // name here. An unknown value leaves imageFile null and the crop is skipped.
        if (requestFrom == REQUEST_MY_THEME_DIY_ICON_PICK_FROM_GALLERY) {
            imageFile = new File(Environment.getExternalStorageDirectory(),
                    "/launcherplanet/wallpapers/wallpapercrop" + System.currentTimeMillis() + ".jpg");
        } else if (requestFrom == REQUEST_MY_THEME_AUTO_CHANGE_ICON_PICK_FROM_GALLERY) {
            imageFile = new File(Environment.getExternalStorageDirectory(),
                    "/launcherplanet/wallpapers/wallpapercropauto_" + System.currentTimeMillis() + ".jpg");
        } else if (requestFrom == REQUEST_APPS_SCREEN_PICK_FROM_GALLERY) {
            imageFile = new File(Environment.getExternalStorageDirectory(),
                    "/launcherplanet/wallpapers/allappsbgcrop" + System.currentTimeMillis() + ".jpg");
            // Only the apps-screen flow marks the crop as an all-apps background.
            intent.putExtra("allapps", true);
        }

        if (imageFile == null) {
            Log.w(LOG_TAG, "completeGetImage() : file is null, mRequestFrom=" + requestFrom);
            return;
        }

        // The parent folders are created, and createNoMediaFile is called, only when the target
        // file does not exist yet.
        if (!imageFile.exists()) {
            imageFile.getParentFile().mkdirs();
            createNoMediaFile();
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        try {
            startActivityForResult(intent, REQUEST_CROP_IMAGE);
        } catch (ActivityNotFoundException e) {
            LauncherLog.w(LOG_TAG, "Failed to start activity for result " + intent, e);
        }
    }

    private void addPickedImage(Intent data) {
        // The crop result carries the image location as the intent action string, not as the
        // intent data.
        final String url = data.getAction();
        if (url == null) {
            return;
        }
        final Uri uri = Uri.parse(url);
        if (requestFrom == REQUEST_MY_THEME_DIY_ICON_PICK_FROM_GALLERY) {
            ThemeItem item = new ThemeItem();
            item.packageName = uri.toString();
            // The timestamp comes from the file's last-modified time. File.lastModified returns 0
            // when the path does not name an existing file.
            item.timestamp = (new File(uri.getPath())).lastModified();

            ArrayList<ThemeItem> items = customList.getItems();
            // The new image goes first, positions are renumbered, and the list view is rebuilt
            // from the updated items.
            items.add(0, item);
            updateItemPositions(items);
            customList.destory();
            customList = new ThemeIconList(items);
            customList.setPreviewLoader(new WallpaperPreviewLoader());
            customList.initializeThemeScrollView(diyBackgroundList);
            customList.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Any pending apply is removed before a new one is posted 100 ms later, so a
                    // burst of clicks applies the wallpaper only once.
                    themePreview.removeCallbacks(wallpaperApplier);
                    themePreview.postDelayed(wallpaperApplier, 100);
                }
            });
            // The image just added is selected and applied straight away.
            customList.setSelectedItemIndex(0);
            themePreview.removeCallbacks(wallpaperApplier);
            themePreview.postDelayed(wallpaperApplier, 100);
        } else if (requestFrom == REQUEST_MY_THEME_AUTO_CHANGE_ICON_PICK_FROM_GALLERY) {
            ItemState itemState = new ItemState();
            ThemeItem item = new ThemeItem();
            item.packageName = uri.toString();
            item.timestamp = (new File(uri.getPath())).lastModified();
            itemState.item = item;

            // The new image goes in at position 2 of the auto-change list. Calling add(2) requires
            // the list to already hold at least two entries, otherwise it throws.
            autoChangeItems.add(2, itemState);
            setAutoChangeList(autoChangeItems);


            // The selection is read before the list is rebuilt, because the new ThemeIconList
            // starts with no selection.
            ThemeItem selectedItem = customList.getSelectedItem();

            ArrayList<ThemeItem> items = customList.getItems();
            // A copy is added to the DIY list, so each list keeps its own item object with its own
            // index.
            items.add(0, new ThemeItem(item));

            updateItemPositions(items);
            customList.destory();
            customList = new ThemeIconList(items);
            customList.setPreviewLoader(new WallpaperPreviewLoader());
            customList.initializeThemeScrollView(diyBackgroundList);
            customList.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    themePreview.removeCallbacks(wallpaperApplier);
                    themePreview.postDelayed(wallpaperApplier, 100);
                }
            });
            if (selectedItem != null) {
                // This restores the earlier selection by its index field, which is read after the
                // list was renumbered above.
                customList.setSelectedItemIndex(selectedItem.index);
            } else {
                // This ends with no item selected. The picked image is added for auto-change only
                // and is not applied as the wallpaper.
                customList.setSelectedItemIndex(0);
                customList.setSelectedItemIndex(-1);
            }
        } else if (requestFrom == REQUEST_APPS_SCREEN_PICK_FROM_GALLERY) {
            ThemeItem item = new ThemeItem();
            item.packageName = uri.toString();
            item.timestamp = (new File(uri.getPath())).lastModified();

            ArrayList<ThemeItem> items = appScreenList.getItems();
            items.add(0, item);
            updateItemPositions(items);
            appScreenList.destory();
            appScreenList = new ThemeIconList(items);
            appScreenList.setPreviewLoader(new AllAppsBackgroundSetting());
            appScreenList.initializeThemeScrollView(appScreenScroll);
            appScreenList.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    themePreview.removeCallbacks(allAppsBgApplier);
                    themePreview.postDelayed(allAppsBgApplier, 100);
                }
            });
            // The image just added is selected and applied as the all-apps background.
            appScreenList.setSelectedItemIndex(0);
            themePreview.removeCallbacks(allAppsBgApplier);
            themePreview.postDelayed(allAppsBgApplier, 100);
        }
    }

    private interface ItemClickListener {
        void onItemClick(int position);
    }

    private abstract class PreviewLoader {
        public abstract Bitmap getPreview(ThemeItem item, String name, int width, int height, boolean scale);
    }

    private class ItemState {
        boolean checked;
        boolean selected;
        ThemeItem item;
        int position;
    }


    /**
     * A colour of 0 means unset. It falls back first to the theme's point color, then to the
     * default. For example, with color 0 and a theme point color also 0, the default point color
     * is returned.
     */
    private int resolvePointColor(ThemeInfo theme, int color) {
        if (theme != null && color == 0) {
            color = theme.pointColor;
        }
        if (color == 0) {
            color = themeHelper.getDefaultPointColor();
        }
        return color;
    }

    /**
     * This returns up to four app icons followed by the all-apps button, so at most five
     * drawables. It returns null when the theme is null or no bitmap could be made.
     */
    private Drawable[] getIconDrawables(ThemeInfo theme) {
        if (theme == null) {
            return null;
        }
        Drawable[] result = null;
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        boolean applyBackground = themeHelper.getThemeManager().existEntry(theme,
                "appicon_background");
        ArrayList<String> iconNames = themeHelper.getThemeManager().getIconSetNames(theme);
        String componentName = null;
        List<ResolveInfo> infos = appResolveInfos;
        // A theme without an icon set is previewed with icons of the installed apps, placed on the
        // theme background when the theme has "appicon_background".
        if (iconNames.size() == 0) {
            if (infos != null) {
                IconCache refresher = new IconCache((LauncherApplication) getApplication());
                for (ResolveInfo info : infos) {
                    Drawable icon = refresher.getFullResIcon(info);
                    Bitmap output = null;
                    if (icon != null) {
                        if (applyBackground) {
                            componentName = info.activityInfo.packageName + "/" + info.activityInfo.name;
                            output = themeHelper.getThemeManager().getIconWithBackground(theme, icon, componentName);

                        } else {
                            output = Utilities.createIconBitmap(icon, this);
                        }
                        if (output != null) {
                            bitmaps.add(output);
                        }
                        if (bitmaps.size() == 4) {
                            break;
                        }
                    }
                }
            }
        } else {
            ArrayList<String> oldNames = new ArrayList<String>();
            for (int i = 0; i < iconNames.size(); i++) {
                String name = iconNames.get(i);
                // Repeated names are skipped. A name is recorded only after its bitmap loads.
                if (!oldNames.contains(name)) {
                    Bitmap icon = themeHelper.getThemeManager().getIconWithBackground(theme, name);
                    if (icon != null) {
                        oldNames.add(name);
                        bitmaps.add(icon);
                        if (bitmaps.size() == 4) {
                            break;
                        }
                    }
                }
            }
        }
        Bitmap allApps = null;
        allApps = themeHelper.getThemeManager().getIcon(theme, "home_home2apps_button");
        // If the theme has no all-apps button, the bundled drawable is used instead. It is added
        // only if it converts to a bitmap.
        if (allApps == null) {
            allApps = BitmapFactory.decodeResource(getResources(),
                    R.drawable.home_home2apps_button);
            allApps = Utilities.createIconBitmap(allApps, this, true);
            if (allApps != null)
                bitmaps.add(allApps);
        } else {
            bitmaps.add(allApps);
        }
        int size = bitmaps.size();
        if (size > 0) {
            result = new Drawable[size];
        }
        for (int i = 0; i < size; i++) {
            Bitmap bitmap = bitmaps.get(i);
            result[i] = new BitmapDrawable(getResources(), bitmap);
        }
        return result;
    }

    private void showIconMakerHelp() {
        // Any open help popup is closed first, so at most one is shown.
        dismissIconMakerHelp();

        LayoutInflater inflater = LayoutInflater.from(this);
        View wrapper = inflater.inflate(R.layout.help_iconmaker, null);
        View button = wrapper.findViewById(R.id.btn_ok);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissIconMakerHelp();
                }
            });
        }

        final TextView text1 = (TextView) wrapper.findViewById(R.id.desc1);
        text1.setText(Html.fromHtml(getString(R.string.help_iconmaker_desc1)));

        helpPopup = new PopupWindow(wrapper, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        helpPopup.setOutsideTouchable(false);
        helpPopup.setFocusable(true);
        helpPopup.setTouchable(true);
        helpPopup.setTouchModal(true);

        // Clearing the field on dismiss keeps dismissIconMakerHelp from dismissing a popup that is
        // already gone.
        helpPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                helpPopup = null;
            }
        });

        // The content view must be focusable in touch mode to receive the back key.
        helpPopup.getContentView().setFocusableInTouchMode(true);
        helpPopup.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                switch (keyCode) {
                    // The back key closes the popup and is consumed. All other keys pass through.
                    case KeyEvent.KEYCODE_BACK:
                        dismissIconMakerHelp();
                        consumed = true;
                    default:
                        break;
                }
                return consumed;
            }
        });
        helpPopup.getContentView().setAlpha(0.0f);
        helpPopup.getContentView().animate().alpha(1.0f)
                .setInterpolator(new AccelerateInterpolator()).setDuration(550).start();
        // If the popup cannot be shown, the field is cleared, so a later dismiss does nothing.
        try {
            helpPopup.showAtLocation(getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            helpPopup = null;
        }
    }

    private void dismissIconMakerHelp() {
        if (helpPopup != null) {
            try {
                helpPopup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            helpPopup = null;
        }
    }

    private void pickImage(int requestionCode) {
        // Without storage permission, only the permission page is shown. No picker opens, and the
        // user has to start the pick again.
        if(!CompatibilitySupport.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            try {
                PermissionPageController.getInstance().showPermissionPage(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, true);
            } catch (IllegalStateException e) {
                LauncherLog.w(LOG_TAG, "Failed to show Dialog", e);
            }
        } else {
            final Intent temp = new Intent(Intent.ACTION_GET_CONTENT);
            temp.setType("image/*");
            List<ResolveInfo> infos = getPackageManager().queryIntentActivities(temp, 0);
            ResolveInfo info = null;
            // An activity whose name matches an entry of GALLERY_ACTIVITIES is preferred. If none
            // matches, the first activity that handles image content is used.
            if (infos != null && infos.size() > 0) {
                // Prefer a known gallery app; otherwise take the first match.
                ResolveInfo fallback = null;
                for (ResolveInfo item : infos) {
                    for (String activity : GALLERY_ACTIVITIES) {
                        if (item.activityInfo.name.contains(activity)) {
                            fallback = item;
                            break;
                        }
                    }
                    if (fallback != null) {
                        break;
                    }
                }
                if (fallback == null) {
                    info = infos.get(0);
                } else {
                    info = fallback;
                }
            }

            if (info != null) {
                if (requestionCode == REQUEST_APPS_SCREEN_PICK_FROM_GALLERY) {
                    EventTracker.sendEvent(this, "DIY appscreen", "add");
                }
                // This records which flow started the pick, so the result handlers know which list
                // receives the image.
                requestFrom = requestionCode;
                Intent imgIntent = new Intent(temp);
                imgIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                imgIntent.setComponent(new ComponentName(info.activityInfo.packageName,
                        info.activityInfo.name));
                try {
                    // Request code 258 marks the gallery pick result. The crop that follows uses
                    // REQUEST_CROP_IMAGE.
                    startActivityForResult(imgIntent, 258);
                } catch (ActivityNotFoundException e) {
                    LauncherLog.w(LOG_TAG, "Failed to start activity for result " + imgIntent, e);
                }
            } else {
                Utilities.showToast(this, R.string.activity_not_found, 0).show();
            }
        }
    }

    private void applyThemeSettings() {
        final SettingData current = currentSettings;
        final SettingData original = originalSettings;
        // With no separate icon pack, the icons come from the theme itself.
        ThemeInfo currentIcon = current.icon == null ? current.theme : current.icon;
        ThemeInfo originalIcon = original.icon == null ? original.theme : original.icon;

        // A null current theme never counts as a theme change.
        boolean themeChanged = current.theme != null && !current.theme.equals(original.theme);
        boolean iconChanged = currentIcon != null && !currentIcon.equals(originalIcon);
        boolean colorChanged = !current.colorData.equals(original.colorData);
        boolean opacityChanged = current.opacity != original.opacity;
        // Null and empty backgrounds count as the same value.
        boolean backgroundChanged = !(current.background == null ? "" : current.background)
                .equals(original.background == null ? "" : original.background);
        String currentAllAppsBackground = current.allappsBackground == null ? "" : current.allappsBackground;
        String originalAllAppsBackground = original.allappsBackground == null ? "" : original.allappsBackground;

        if (themeChanged) {
            AppEventTracker.logEvent(this, "Themes.Theme changed");
            String packageName = current.theme.packageName;
            // An empty package name is reported as this app's own package.
            if (packageName == null || packageName.isEmpty()) {
                packageName = getPackageName();
            }
            if (packageName != null && !packageName.isEmpty()) {
                AirLogReporter.sendTheme(packageName);
            }
        }
        if (iconChanged) {
            AppEventTracker.logEvent(this, "Themes.Icons changed");
        }
        if (colorChanged) {
            AppEventTracker.logEvent(this, "Themes.Color changed");
        }
        if (opacityChanged) {
            AppEventTracker.logEvent(this, "Themes.Alpha changed");
        }
        if (retainIconCheck.isChecked()) {
            AppEventTracker.logEvent(this, "THemes.Retain Icon ON");
        }
        if (movingIconLayout.getVisibility() == View.VISIBLE && movingIconCheck.isChecked()) {
            AppEventTracker.logEvent(this, "Themes.Moving Icon ON");
        }

        ThemeApplier.ApplyOptions options = new ThemeApplier.ApplyOptions();
        // A new theme applies all parts; otherwise only the changed icons and colours.
        if (themeChanged) {
            // 7 sets bits 1, 2 and 4. Bit 2 is icons and bit 4 is colour, as the branch below
            // shows. The background bit 8 is added separately.
            options.enabled = 7;
        } else {
            if (iconChanged) {
                options.enabled |= 2;
            }
            if (colorChanged) {
                options.enabled |= 4;
            }
        }
        if (backgroundChanged) {
            options.enabled |= 8;
            if (selectedBackground != null) {
                AirLogReporter.sendBackground(selectedBackground);
            }
        }
        options.theme = current.theme;
        options.iconPack = current.icon;
        options.colorData.set(current.colorData);
        options.opacity = current.opacity;
        options.filterStep = current.filterStep;
        options.liveback = current.liveback != 0;
        options.multiWallpaper = ThemeWallpaperUtils.isMultiWallpaper(options.theme);
        options.multiWallpaperSelectedChangeType = current.multiWallpaperType;
        options.multiWallpaperUsedList = current.multiWallpaperUsedList;
        options.addFavorites = true;
        options.backgroundUri = current.background;
        options.allappsBgOpacity = current.allappsBgOpacity;
        options.allappsBgUri = current.allappsBackground;
        options.bgScroll = current.bgScroll;
        new ThemeApplier(this, themeHelper, applyCallback).applyTheme(options);
    }

    private void updateThemeLikeCount() {
        SharedPreferences prefs = LauncherPreferences.getTempPreferences(this);
        if (prefs == null) {
            return;
        }
        int likeCount = prefs.getInt("theme.like_count", 0);
        String lastDate = prefs.getString("theme.like_date", "");
        // The date uses a fixed digit pattern with Locale.US, so the stored string does not depend
        // on the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        String today = format.format(calendar.getTime());
        // Counted at most once a day.
        if (today != null && !today.equals(lastDate)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("theme.changed", true);
            likeCount++;
            editor.putInt("theme.like_count", likeCount);
            editor.putString("theme.like_date", today);
            // commit writes the change synchronously before returning.
            editor.commit();
        }
    }

    private Runnable wallpaperApplier;
    private Runnable allAppsBgApplier;
    private ThemeApplier.OnCompleteListener applyCallback;

    private class AllAppsBackgroundSetting extends WallpaperPreviewLoader {

        /**
         * This works like the wallpaper loader, but reads the "allapps_bg" theme entry.
         */
        public AllAppsBackgroundSetting() {
            themeKey = "allapps_bg";
        }
    }
}
