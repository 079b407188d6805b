package com.cysanix.launcher.theme;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.cysanix.launcher.PushParser;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.EventTracker;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launcher.widget.DialogActionListener;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 테마 설정 화면.
 *
 */
public class ThemeSettingActivity extends TrackedActivity implements DialogActionListener {

    private class ThemeItem {
        int type = -1;
        int index;
        ThemeInfo theme;
        String packageName;
        long timestamp;

        ThemeItem() {

        }

        ThemeItem(ThemeItem item) {
            this.type = item.type;
            this.index = item.index;
            this.theme = item.theme;
            this.packageName = item.packageName;
            this.timestamp = item.timestamp;
        }
    }

    private ResourceManager themeHelper;

    private HorizontalAdapter themeList;
    private ThemeIconList appScreenList;
    private ThemeIconList customList;

    private ThemePreview diyPreview;
    private Runnable refreshRunnable;

    private ImageView previewImage;
    private PopupWindow recommendPopup;

    private View lockScreenApply;
    private View lockScreenLayout;
    private ComponentName componentName;

    private View rootView;
    private View applyButton;
    private View applyButton2;
    private View resetButton;
    private View confirmView;

    private CheckBox allAppsCheckBox;
    private CheckBox retainIconCheck;
    private CheckBox multiWallpaperCheck;
    private View multiWallpaperSetLayout;

    private SettingData originalSettings;
    private SettingData currentSettings;

    private class ItemState {
        int position;
        ThemeItem item;
        boolean checked;
        boolean selected;
    }

    private ThemeApplier.OnCompleteListener applyCallback;

    /**
     * Returns true when any visible part of the setup differs between the two settings: theme,
     * effective icon theme, colors, opacity, home background, all-apps background or all-apps
     * opacity. Each null-able field is compared in a null-aware way.
     */
    private boolean isThemeChanged(SettingData before, SettingData after) {
        // A null theme on the "before" side never counts as a theme change here. The icon, color
        // and background checks below still apply.
        boolean changed = (before.theme == null || before.theme.equals(after.theme)) ? false : true;

        // With no separate icon pack, the main theme is the icon source. So "no icon pack" and
        // "icon pack equal to the theme" resolve to the same thing before comparing.
        ThemeInfo themeBeforeIcon = resolveAppliedTheme(before.icon != null ? before.icon : before.theme);
        ThemeInfo themeAfterIcon = resolveAppliedTheme(after.icon != null ? after.icon : after.theme);
        changed |= themeBeforeIcon != null && !themeBeforeIcon.equals(themeAfterIcon);

        // The base color is resolved against each side's own theme before comparing. A stored
        // value and its theme-resolved form then compare as equal.
        ColorData beforeColorData = new ColorData(before.colorData);
        beforeColorData.baseColor = resolveBaseColor(before.theme, beforeColorData.baseColor);

        ColorData afterColorData = new ColorData(after.colorData);
        afterColorData.baseColor = resolveBaseColor(after.theme, afterColorData.baseColor);

        changed |= !beforeColorData.equals(afterColorData);
        changed |= before.opacity != after.opacity;

        String beforeBackground = before.background;
        String afterBackground = after.background;

        // Null-aware inequality: null against non-null counts as a change, and two nulls do not.
        changed |= (beforeBackground == null && afterBackground != null)
                || (beforeBackground != null && afterBackground == null)
                || (beforeBackground != null && afterBackground != null && !beforeBackground.equals(afterBackground));

        String beforeAllAppsBackground = before.allappsBackground;
        String afterAllAppsBackground = after.allappsBackground;

        changed |= (beforeAllAppsBackground == null && afterAllAppsBackground != null)
                || (beforeAllAppsBackground != null && afterAllAppsBackground == null)
                || (beforeAllAppsBackground != null && afterAllAppsBackground != null && !beforeAllAppsBackground
                .equals(afterAllAppsBackground));

        changed |= before.allappsBgOpacity != after.allappsBgOpacity;

        return changed;
    }

    /**
     * True when the settings depart from the built-in defaults. That means a background is set, or
     * the icons come from another theme. It also covers colors off default, opacity other than
     * 100, an all-apps background, or an all-apps opacity off the theme default.
     */
    private boolean hasCustomization(SettingData changed) {
        boolean customized = changed.background != null;

        ThemeInfo themeAfterIcon = resolveAppliedTheme(changed.theme);
        ThemeInfo themeBeforeIcon = resolveAppliedTheme(changed.icon != null ? changed.icon : changed.theme);

        customized |= !themeBeforeIcon.equals(themeAfterIcon);

        ColorData defaultColor = new ColorData();
        // A stored base color of 0 is compared against 0. Any other value is compared against the
        // theme's resolved base color, so either form counts as not customized.
        defaultColor.baseColor = changed.colorData.baseColor != 0 ? resolveBaseColor(changed.theme, 0) : 0;

        customized |= !changed.colorData.equals(defaultColor);
        customized |= changed.opacity != 100;
        customized |= changed.allappsBackground != null;
        customized |= changed.allappsBgOpacity != getAllAppsBgOpacity(changed.theme);

        return customized;
    }

    /**
     * Themes that ship an "allapps_bg" entry default to opacity 0. Others, and a null theme,
     * default to 30.
     */
    private int getAllAppsBgOpacity(ThemeInfo themeInfo) {
        return (themeInfo != null && themeHelper.getThemeManager()
                .existEntry(themeInfo, "allapps_bg")) ? 0 : 30;
    }

    /**
     * Selects the original theme again only when the current settings differ from the originals.
     * Otherwise nothing is refreshed.
     */
    private void restoreTheme() {
        SettingData changed = currentSettings;

        if (isThemeChanged(changed, originalSettings)) {
            changed = originalSettings;

            themeList.setSelectedTheme(changed.theme);

            refreshRunnable.run();
            selectTab2(confirmView);
        }
    }

    /**
     * Runs only when something is customized. For a built-in theme, the user customization on the
     * original settings is reset in place. The theme is reapplied only if that reset actually
     * changed something.
     */
    private void applyChanges() {
        SettingData changed = currentSettings;

        if (hasCustomization(changed)) {

            SettingData original = originalSettings;

            // Kept for comparison after the reset below, which modifies the original settings
            // directly.
            SettingData backupSettings = new SettingData(original);
            boolean isBuiltInTheme = isBuiltInTheme(changed.theme);

            if (isBuiltInTheme) {
                // remove user customization
                original.background = null;
                original.colorData = new ColorData();
                original.colorData.baseColor = resolveBaseColor(original.theme, 0);
                // With "retain icon" checked, the current icon pack is kept. If there is none, the
                // theme itself is pinned as the icon source. Unchecked clears it so icons follow
                // the theme.
                original.icon = retainIconCheck.isChecked() ? (original.icon == null ? original.theme : original.icon)
                        : null;
                original.opacity = 100;
                original.allappsBgOpacity = getAllAppsBgOpacity(original.theme);
                original.allappsBackground = null;
                normalizeSettings(original);
            }

            refreshRunnable.run();
            selectTab2(confirmView);

            // currentSettings is read again after the refresh rather than reusing the earlier
            // reference.
            changed = currentSettings;

            // apply changes
            if (isBuiltInTheme && isThemeChanged(original, backupSettings)) {

                // customization changed
                ThemeApplier.ThemeRequest request = new ThemeApplier.ThemeRequest();
                request.enabled = 7;
                request.theme = changed.theme;
                request.iconPack = changed.icon;
                request.colorData.set(changed.colorData);
                request.opacity = changed.opacity;
                request.liveback = changed.liveback != 0;
                // Taken from the theme itself, not from the stored settings.
                request.multiWallpaper = ThemeController.isMultiWallpaper(request.theme);
                request.multiWallpaperSelectedChangeType = changed.multiWallpaperType;
                request.multiWallpaperUsedList = changed.multiWallpaperUsedList;
                request.backgroundUri = changed.background;
                request.allappsBgOpacity = changed.allappsBgOpacity;
                request.allappsBgUri = changed.allappsBackground;
                request.bgScroll = changed.bgScroll;

                new ThemeApplier(this, themeHelper, applyCallback).applyTheme(request);
            }
        }
    }

    /**
     * Shown only while the window is active and the first list item is of type 2. Anything else
     * returns without touching an existing popup.
     */
    private void showRecommendPopup() {
        if (!getWindow().isActive() || themeList == null || themeList.getItemCount() <= 0
                || themeList.getItem(0).type != 2) {
            return;
        }

        dismissRecommendPopup();

        TextView textView = (TextView) View.inflate(this, R.layout.recommend_content_popup, null);

        String msg = getString(R.string.setting_theme_recommend_contents_noti1);
        ThemeInfo theme = themeList.getItem(0).theme;
        String name = theme.name;
        // The second line, naming the theme, is appended only when the theme has a non-empty name.
        if (name != null && !name.isEmpty()) {
            msg = msg + "\n" + getString(R.string.setting_theme_recommend_contents_noti2, name);
        }
        textView.setText(PushParser.parsePushString(msg));

        recommendPopup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        recommendPopup.setOutsideTouchable(false);
        recommendPopup.setFocusable(true);
        recommendPopup.setTouchable(true);
        recommendPopup.setTouchModal(true);

        recommendPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field here keeps dismissRecommendPopup from dismissing an already
                // dismissed popup.
                recommendPopup = null;
            }
        });

        // The content view must be focusable in touch mode to receive the back key in the listener
        // below.
        recommendPopup.getContentView().setFocusableInTouchMode(true);
        recommendPopup.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissRecommendPopup();
                    return true;
                }
                return false;
            }
        });

        recommendPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any tap on the popup, on release, closes it.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismissRecommendPopup();
                    return true;
                }
                return false;
            }
        });

        recommendPopup.getContentView().setAlpha(0f);
        recommendPopup.getContentView().animate().alpha(1f).setInterpolator(new AccelerateInterpolator())
                .setDuration(550).start();

        // Anchored to the first list child, 5dp lower. For example, density 3.0 gives a 15px
        // offset. If showing fails, for instance with no child yet, the reference is dropped.
        try {
            View anchor = themeList.container.getChildAt(0);
            float density = getResources().getDisplayMetrics().density;
            recommendPopup.showAsDropDown(anchor, 0, (int) (5 * density));
        } catch (Exception e) {
            e.printStackTrace();
            recommendPopup = null;
        }
    }

    /**
     * Errors from dismiss are swallowed, and the reference is always cleared afterwards.
     */
    private void dismissRecommendPopup() {
        if (recommendPopup != null) {

            try {
                recommendPopup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            recommendPopup = null;
        }
    }

    /**
     * Opens the wallpaper for a "file" URI or a "theme" URI, and returns null for any other
     * scheme. For "theme", the first path segment is a package name. The optional second segment
     * picks the theme type for entries of type -1 and defaults to DEFAULT_THEME. More than two
     * segments gives null. The caller must close the returned stream.
     */
    private InputStream openThemeStream(String uriString) {

        InputStream stream = null;
        Uri uri = Uri.parse(uriString);
        String scheme = uri.getScheme();

        if (ContentResolver.SCHEME_FILE.equals(scheme)) {

            try {
                String path = uri.getPath();
                stream = new FileInputStream(new File(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                stream = null;
            }

        } else if ("theme".equals(scheme)) {

            List<String> segments = uri.getPathSegments();

            if (segments == null || segments.size() > 2) {
                return null;
            }

            ThemeInfo theme = null;
            String packageName = segments.get(0);

            final int count = themeList.getItemCount();

            for (int i = 0; i < count; i++) {
                ThemeInfo t = themeList.getItem(i).theme;
                // Items with no package name belong to this app's own package.
                if (packageName.equals(t.packageName != null ? t.packageName : getPackageName())) {
                    if (t.type == -1) {
                        String param = segments.size() == 2 ? segments.get(1) : null;
                        if (param == null) {
                            param = ResourceManager.DEFAULT_THEME;
                        }
                        if (!param.equals(t.themeType)) {
                            continue;
                        }
                    }
                    theme = t;
                    break;
                }
            }

            if (theme != null) {
                stream = themeHelper.getThemeManager().getThemeInputStream(theme, "home_wallpaper");
            }
        }

        return stream;
    }

    @SuppressLint("ServiceCast")
    private void setupLockScreenButton() {
        // The lookup and listener setup happen only once an editor activity is found. Until then,
        // every call searches again.
        if (componentName == null) {

            // The first listed activity that resolves wins. Entries that do not resolve throw
            // NameNotFoundException and are skipped.
            for (String name : LOCK_SCREEN_WALLPAPER_ACTIVITIES) {
                ComponentName cn = ComponentName.unflattenFromString(name);
                try {
                    if (cn != null && getPackageManager().getActivityInfo(cn, 0) != null) {
                        componentName = cn;
                        break;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (componentName != null) {
                lockScreenApply.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean granted = CompatibilitySupport.checkPermission(ThemeSettingActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // Without storage permission, only the permission page is shown. The user
                        // has to tap again after granting.
                        if(!granted) {
                            PermissionPageController.getInstance().showPermissionPage(ThemeSettingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, true);
                            return;
                        }
                        EventTracker.sendEvent(ThemeSettingActivity.this, "My theme menu", "lockscreen");
                        AppEventTracker.logEvent(ThemeSettingActivity.this, "Themes.LockScreen clicked");
                        ThemeInfo theme = currentSettings.theme;
                        if (theme == null) {
                            return;
                        }

                        String background = currentSettings.background;
                        boolean liveback = theme.liveback == 1;
                        boolean multiWallpaper = ThemeController.isMultiWallpaper(theme);

                        String[] selectedList = currentSettings.multiWallpaperUsedList;

                        InputStream is = null;
                        Bitmap wallpaperBitmap = null;

                        // Source order for built-in themes: a background changed from the
                        // original, then the live background, then the system wallpaper
                        // (single-wallpaper themes or multiWallpaperType 2), then the first
                        // multi-wallpaper entry.
                        if (isBuiltInTheme(theme)) {

                            if (background != null && !background.equals(originalSettings.background)) {

                                is = openThemeStream(background);

                            } else if (liveback && currentSettings.liveback != 0) {

                                // 라이브백
                                is = themeHelper.getThemeManager().getThemeInputStream(theme,
                                        "home_wallpaper");

                            } else if (!multiWallpaper || currentSettings.multiWallpaperType == 2) {
                                // 시스템 배경화면 이미지 가져옴
                                WallpaperManager wm = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);
                                Drawable wallpaperDrawable = wm != null ? wm.getDrawable() : null;

                                if (wallpaperDrawable != null) {

                                    int width = wallpaperDrawable.getIntrinsicWidth();
                                    int height = wallpaperDrawable.getIntrinsicHeight();

                                    try {
                                        // The system wallpaper is drawn at its intrinsic size. If
                                        // this fails, the bitmap stays null or blank and only the
                                        // stream path can succeed.
                                        wallpaperBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(wallpaperBitmap);
                                        wallpaperDrawable.setBounds(0, 0, width, height);
                                        wallpaperDrawable.draw(canvas);
                                        canvas.setBitmap(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {

                                // 멀티 월페이퍼 사용
                                if (selectedList == null) {
                                    selectedList = themeHelper.getThemeManager().getWallpaperList(theme);
                                }

                                // Uses the first selected wallpaper, or the theme's first
                                // wallpaper when nothing was saved. "home_wallpaper" is the
                                // fallback when neither list exists.
                                String key = selectedList != null ? selectedList[0]
                                        : "home_wallpaper";

                                is = themeHelper.getThemeManager().getThemeInputStream(theme, key);
                            }

                        } else if (background != null) {
                            is = openThemeStream(background);

                        } else {
                            String key = "home_wallpaper";

                            if (multiWallpaper) {
                                if (selectedList == null) {
                                    // 설정값이 없는 경우
                                    selectedList = themeHelper.getThemeManager().getWallpaperList(theme);
                                }

                                if (selectedList != null) {
                                    key = selectedList[0];
                                }
                            }

                            is = themeHelper.getThemeManager().getThemeInputStream(theme, key);
                        }

                        // If no stream or bitmap was obtained, nothing is written and no message
                        // is shown.
                        if (is != null || wallpaperBitmap != null) {

                            // 기존의 임시 파일 제거
                            File oldFile = new File(Environment.getExternalStorageDirectory(),
                                    "/launcherplanet/wallpapers/wallpaper.lock");

                            if (oldFile.exists()) {
                                // Any earlier wallpaper.lock is removed before the new image is
                                // written.
                                oldFile.delete();
                            }

                            // jpg 파일로 복사
                            File wallpaperFile = new File(Environment.getExternalStorageDirectory(),
                                    "/launcherplanet/wallpapers/wallpaperlock.jpg");

                            if (!wallpaperFile.exists()) {
                                // 파일의 부모 디렉토리 생성
                                wallpaperFile.getParentFile().mkdirs();
                                // The .nomedia file is created together with the folder, so media
                                // scanners skip these images.
                                createNoMediaFile();
                            }

                            boolean success = false;

                            if (is != null) {
                                success = Utilities.copyFile(is, wallpaperFile);
                            }

                            // The bitmap is used only when no stream copy succeeded.
                            if (!success && wallpaperBitmap != null && Utilities.copyBitmapJpeg(wallpaperBitmap, wallpaperFile)) {
                                success = true;
                            }

                            if (success) {
                                launchImageEditor(Uri.fromFile(wallpaperFile));
                            } else {
                                Log.e("ThemeSettingActivity", "failed copy to wallpaperlock.jpg");
                                Utilities.showToast(ThemeSettingActivity.this, "Please, retry!!!", Toast.LENGTH_SHORT).show();
                            }

                            // The stream and bitmap are released whether or not the copy
                            // succeeded.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (wallpaperBitmap != null) {
                                wallpaperBitmap.recycle();
                            }
                        }
                    }
                });
            }
        }

        // The lock screen option is hidden when no editor activity resolved.
        lockScreenLayout.setVisibility(componentName != null ? View.VISIBLE : View.GONE);
    }

    private void launchImageEditor(Uri data) {
        if (componentName != null && data != null) {
            final Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.setType("image/*");
            intent.setData(data);
            startActivitySafely(intent, true);
        }

    }

    private void createNoMediaFile() {
        File noMediaFile = new File(Environment.getExternalStorageDirectory(), "/launcherplanet/wallpapers/.nomedia");
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showMessageAppToast() {
        // The hint toast is shown only on API 23 and above.
        if (Build.VERSION.SDK_INT >= 23) {
            Utilities.showToast(this, R.string.setting_theme_msg_messageapp, Toast.LENGTH_SHORT).show();
        }
    }

    private void shareTheme() {
        showMessageAppToast();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        ThemeInfo theme = currentSettings.theme;

        String packageName;
        String appName;

        // For a missing theme or this app's own package, the store link and name of this app are
        // shared instead.
        if (theme == null || theme.packageName == null || theme.packageName.equals(getPackageName())) {
            packageName = getPackageName();
            appName = getString(R.string.application_name);
        } else {
            packageName = theme.packageName;
            appName = theme.name;
        }

        String linkUri = "https://play.google.com/store/apps/details?id=" + packageName;

        shareIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.setting_theme_share_mytheme_msg, appName, linkUri));
        shareIntent.setType("text/plain");

        startActivitySafely(shareIntent, false);
    }

    private void sharePreview() {

        // Request code 100. Sharing does not resume by itself after permission is granted.
        boolean granted = CompatibilitySupport.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (!granted) {
            CompatibilitySupport.requestPermissions(this,
                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            100);

            return;
        }

        showMessageAppToast();

        final int width = diyPreview.getWidth();
        final int height = diyPreview.getHeight();
        Bitmap bitmap = null;

        if (width != 0 && height != 0) {

            try {
                final Drawable logo = getResources().getDrawable(R.drawable.share_bott_logo);
                final int logoWidth = logo.getIntrinsicWidth();
                final int logoHeight = logo.getIntrinsicHeight();
                // The logo is scaled to the preview width and drawn under it, overlapping by 1dp.
                // For example, a 1080px preview with a 360x120 logo gives ratio 3 and s=360. At
                // density 3, h is height+357.
                final float ratio = (float)width / logoWidth;
                final int s = (int) (logoHeight * ratio);
                final int h = height + (s - (int) (1 * getResources().getDisplayMetrics().density));

                bitmap = Bitmap.createBitmap(width, h, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xfffcfcfc);

                Canvas canvas = new Canvas(bitmap);
                // Capture mode is enabled only for the duration of this draw.
                diyPreview.setCaptureMode(true);
                diyPreview.draw(canvas);
                diyPreview.setCaptureMode(false);

                logo.setBounds(0, h - s, (int)(logoWidth * ratio), h);
                logo.draw(canvas);

                canvas.setBitmap(null);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bitmap == null) {

                Log.e("ThemeSettingActivity", "failed share preview. bitmap is a null");
                Utilities.showToast(this, "Please, retry.", Toast.LENGTH_SHORT).show();

            } else {

                final File sharedImageFile = new File(Environment.getExternalStorageDirectory(),
                        "/launcherplanet/wallpapers/mytheme.jpg");

                if (!sharedImageFile.exists()) {
                    sharedImageFile.getParentFile().mkdirs();
                    createNoMediaFile();
                }

                if (!Utilities.copyBitmapJpeg(bitmap, sharedImageFile)) {

                    Log.e("ThemeSettingActivity", "failed share preview. Error file");
                    Utilities.showToast(this, "Please, retry.", Toast.LENGTH_SHORT).show();

                } else {

                    bitmap.recycle();

                    Intent sharePicIntent = new Intent();
                    sharePicIntent.setAction(Intent.ACTION_SEND);
                    sharePicIntent.setType("image/*");
                    sharePicIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharedImageFile));

                    try {
                        startActivity(sharePicIntent);

                    } catch (Exception e) {
                        LauncherLog.w("ThemeSettingActivity", "Failed to start activity " + sharePicIntent, e);

                        Utilities.showToast(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                    }

                }
            }

        } else {

            Log.e("ThemeSettingActivity", "failed share preview. width=" + width + " height=" + height);
        }
    }

    /**
     * packageName holds a file URI here, and that file is deleted from storage first.
     */
    private void deleteTheme(ThemeIconList target, ThemeItem item, int position) {
        Uri icon = Uri.parse(item.packageName);
        File file = new File(icon.getPath());
        if (file.exists()) {
            file.delete();
        }

        ArrayList<ThemeIconList> lists = new ArrayList<ThemeIconList>();

        // Items under "/imagnet" appear in both the app-screen and custom lists, so they are
        // removed from both.
        if (item.packageName.toString().contains("/imagnet")) {
            lists.add(appScreenList);
            lists.add(customList);
        } else {
            lists.add(target);
        }

        for (ThemeIconList list : lists) {
            // In the target list, the selection moves to the removed slot, which the next item
            // then fills. In other lists, the previous selection is kept and shifted down one if
            // it was after the removed item. For example, selected 4 with removed 2 gives 3.
            int selected = -1;
            int remove = list.getIndexOfItem(item);
            if (remove != -1) {
                if (list.equals(target)) {
                    selected = remove;
                } else if (list.selectedIndex != -1) {
                    if (list.selectedIndex > remove) {
                        selected = list.selectedIndex - 1;
                    } else {
                        selected = list.selectedIndex;
                    }
                }

                list.hideItemControls(remove);
                list.setSelectedItemIndex(-1);
                list.removeItem(remove);

                refreshItemList(list.getItems());

                // No reselection happens when the index falls past the end, for example when the
                // last item was removed.
                if (selected > -1 && selected < list.getItemCount()) {
                    list.setSelectedItemIndex(selected);
                }
            }
        }
        // Fires the click handler with the original position so the preview follows the new
        // selection.
        target.itemClickListener.onItemClick(position);

        // Once the target list is empty, the all-apps background is cleared from the preview.
        if (target.getItemCount() < 1) {
            diyPreview.releaseAllAppsBg();
            diyPreview.invalidate();
        }
    }

    private interface ItemClickListener {
        void onItemClick(int position);
    }

    private class AllAppsBackgroundSetting extends WallpaperPreviewLoader {
        public AllAppsBackgroundSetting() {
            super();
            // The same loader, but reading the "allapps_bg" theme entry.
            this.themeKey = "allapps_bg";
        }
    }
}
