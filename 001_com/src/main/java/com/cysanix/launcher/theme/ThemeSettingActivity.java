/*
 * Runs the launcher's theme screen: a My Theme tab applying whole themes, and a DIY tab picking
 * wallpaper, icon pack, point colours and app drawer background. originalSettings mirrors the
 * applied state, currentSettings holds edits, and comparing them enables apply, undo and reset.
 * Adapters load previews off the UI thread; a click posts a runnable 100 ms later that copies the
 * pick into currentSettings and redraws a ThemePreview. Applying sends a ThemeApplier.ThemeRequest
 * whose bits name changed parts; its listener updates originalSettings, broadcasts THEME_APPLIED
 * and goes home. onCreate builds views, settings, then lists before restoreSelection reads them.
 */
package com.cysanix.launcher.theme;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.cysanix.launcher.CropWallpaper;
import com.cysanix.launcher.IconCache;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.LauncherApplication;
import com.cysanix.launcher.PushParser;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.theme.ImageLoader2.ImageAdapter;
import com.cysanix.launcher.theme.ThemeController.ThemeWallpaperManager;
import com.cysanix.launcher.usersettings.ListItem;
import com.cysanix.launcher.usersettings.ListItemAdapter;
import com.cysanix.launcher.usersettings.RecommendContentsChecker;
import com.cysanix.launcher.usersettings.TickerLoader;
import com.cysanix.launcher.util.AirLogReporter;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.EventTracker;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launcher.widget.BadgeTextView;
import com.cysanix.launcher.widget.DialogActionListener;
import com.cysanix.launcher.widget.SettingListener;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @class ThemeSettingActivity
 * @brief 테마 설정 전체를 관장하는 activity
 * */
public class ThemeSettingActivity extends TrackedActivity implements DialogActionListener, SettingListener {

  /**
   * @brief 배경 자동 변경 목록의 항목
   * */
  private class AutoBackgroundItem {
    int index;
    ThemeItem item;
    boolean selected;
    boolean checked;
  }

  /**
   * @class ItemClickListener
   * @brief 아이템 클릭시 이벤트를 받는 리스너
   * */
  private interface ItemClickListener {

    /**
     * @brief 선택한 아이템의 index를 알려주는 함수
     * @param index 선택한 아이템의 index
     * */
    void onItemClick (int index);
  }

  /**
   * Same wallpaper loader, but it reads the theme's "allapps_bg" entry: the superclass constructor
   * first sets "home_wallpaper", and this assignment after super() replaces it.
   */
  private class AllAppsBgPreviewLoader extends WallpaperPreviewLoader {
    public AllAppsBgPreviewLoader () {
      super();
      themeKey = "allapps_bg";
    }
  }

  /**
   * Preview source for a list item, sized width by height. The key and the flag mean different
   * things per subclass: for WallpaperPreviewLoader a null key frames the image for a list tile
   * and the flag stretches instead of cropping; for ThemePreviewLoader a non-null key names a
   * specific preview entry and the flag stretches instead of fitting.
   */
  private abstract class PreviewLoader {
    public abstract Bitmap getPreview (ThemeItem item, String key, int width, int height, boolean force);
  }

  /**
   * @class ThemeItem
   * @brief 테마화면의 하단에 위치하는 항목을 표시하는데 필요한 각종 데이터를 저장
   * */
  private class ThemeItem {
    /**
     * Kind of tile: loadThemes uses 0 for theme entries, 1 for button tiles (gallery, store or the
     * appended icon entry) and 2 for the recommended contents entry; user pictures keep -1.
     * preloadRange loads previews only for types other than 1 and 2.
     */
    int type = -1;
    /**
     * Position in its list, written by assignIndices. The preview loader uses it as the child
     * index in the list's container, so every insert or remove must be followed by renumbering or
     * a preview lands on the wrong tile.
     */
    int index;
    ThemeInfo theme; // 테마 항목일 경우 테마 정보
    String packageName;
    /**
     * Sort key for itemTimeComparator (newest first): the theme's time for theme wallpapers, the
     * file's last-modified time for user pictures, so both kinds interleave by date in the
     * background lists.
     */
    long timestamp;

    ThemeItem () {

    }

    /**
     * Shallow copy: the ThemeInfo reference is shared, so the copy and the original see the same
     * theme object while each keeps its own index for its own list.
     */
    ThemeItem (ThemeItem ti) {
      this.type = ti.type;
      this.index = ti.index;
      this.theme = ti.theme;
      this.packageName = ti.packageName;
      this.timestamp = ti.timestamp;
    }
  }

  /**
   * Compared literally in restoreSelection and loadThemes; together with a "packageName" extra it
   * opens the screen on that theme and suppresses the recommendation entry.
   */
  public static final String ACTION_SKP = "com.cysanix.launcher.intent.action.ACTION_VIEW_THEME_SETTINGS";
  /**
   * Extra keys matching the literals written by openWallpaperSetting and read back in
   * applyWallpaperResult.
   */
  public static final String EXTRA_THEME_INFO = "theme.info";
  public static final String EXTRA_THEME_WALLPAPER_CHANGE_TYPE = "theme.wallpaper.change_type";
  public static final String EXTRA_THEME_WALLPAPER_USED = "theme.wallpaper.used";
  /**
   * Bit in the "diyIndex" extra that also opens the wallpaper rotation panel. onCreate strips it
   * before choosing the section: 16 gives section 0 (wallpaper) with the panel open, 17 gives
   * section 1 (icons) with the panel open.
   */
  public static final int FLAG_BACKGROUND_AUTO_CHANGE = 16;
  /**
   * Flattened "package/class" names of lock screen wallpaper activities found on various devices.
   * setupLockScreenButton tries them in this order and keeps the first one installed; with none
   * installed the lock screen option stays hidden.
   */
  private static final String[] LOCK_SCREEN_WALLPAPER_ACTIVITIES =
      { "com.sec.android.wallpapercropper2/com.sec.android.wallpapercropper2.KeyguardCropActivity",
          "com.sec.android.gallery3d/com.sec.android.gallery3d.app.LockScreen",
          "com.lge.lockscreensettings/com.lge.lockscreensettings.SetPictureAs",
          "com.pantech.app.wallpaperpopup/com.pantech.app.wallpaperpopup.WallpaperSettingLock",
          "com.pantech.app.skyhold/com.pantech.app.skyhold.WallpaperSettingLock",
          "com.pantech.app.displaypicker/com.pantech.app.wallpaperpopup.WallpaperSettingLock",
          "com.lge.lockscreensettings/com.lge.lockscreensettings.wallpaper.SetPictureAs" };
  /**
   * Class name fragments of known gallery pickers. pickImage prefers the first resolved
   * ACTION_GET_CONTENT activity whose class name contains one of them, and otherwise takes the
   * first resolved activity.
   */
  private static final String[] GALLERY_ACTIVITIES = { "com.android.gallery3d.app.Gallery",
      "com.cooliris.media.Gallery",
      "com.sec.android.gallery3d.app.Gallery",
      "com.android.gallery3d.app.GalleryActivity",
      "com.sec.android.gallery3d.app.GalleryActivity",
      "com.sec.android.gallery3d.app.GalleryOpaqueActivity",
      "com.android.camera.GalleryPicker",
      "com.google.android.apps.photos.phone.GetContentActivityAlias",
      "com.google.android.apps.photos.picker.external.ExternalPickerActivity" };
  private View backgroundTab; // background tab
  private View iconTab;
  private View colorTab; // color theme tab
  private View allAppsBgTab; // all apps background tab
  private View diyMenuLayout;
  private ThemePreview allAppsPreview;
  private ThemeScrollViewV diyIconList; // icons sub-area
  private ThemeScrollViewV diyBackgroundList; // wallpaper sub-area
  private ThemeScrollViewV appScreenBg; // allappsbackground sub-area
  private FrameLayout diyPreviewLayout; // layout to switch when user switch tab at DIY
  private View bgPanel;
  private View iconPanel;
  private View colorPanel;
  private View allAppsPanel;
  private View diyIconButton;
  private View diyBackgroundListLayout;
  private View diyColorPaletteLayout;
  private View colorPalette;
  private View multiWallpaperSetLayout;
  private View autoChangeBody;
  private GridView themeGrid;
  private TextView autoBackgroundTimeText; // time cycle text view
  private CheckBox autoOptionBgScroll; // enable or disable portrait type background
  private CheckBox autoBackgroundEnableCheck; // enable or disable auto background
  private ComponentName componentName;
  private ThemeInfo targetTheme;
  private View emptyView;
  private View loadingView;
  private GridView itemGrid;
  private ThemeItemAdapter itemGridAdapter;
  private ArrayList<ThemeItem> gridItems;
  private String selectedPath;
  private View autoChangeFooter;
  private String[] timeCycleLabels;
  private int thumbWidth;
  private int thumbHeight;
  private int selectedColor;
  private int homeTextColor;
  private int appsTextColor;
  private int homeShadow;
  private int appsShadow;
  private int allAppsOpacity;
  private Drawable defaultWallpaper;
  private AutoChangeAdapter autoChangeAdapter; // changeable image adapter
  private ArrayList<ItemState> autoChangeItems;
  private PopupWindow recommendPopup;
  private PopupWindow optionPopup;
  private ResourceManager themeHelper; // ResourceManager object
  private ThemeScrollViewH myThemeTopList; // top list of MyTheme tab
  private View myThemePanel;
  private View diyPanel;
  private View myThemeTab;
  private View diyTab; // do it yourself tab
  private View tabIndicator;
  private TextView themeNameText;
  private ThemePreview diyPreview; // diy preview to show current settings
  private CheckBox liveBackCheck; // liveback option
  private CheckBox multiWallpaperCheck; // feature multi wallpaper
  private CheckBox retainIconCheck; // retain previous icon
  private ViewGroup gifIconLayout;
  private CheckBox allAppsCheckBox; // onoff to all apps background
  private ImageView previewImage; // allapps preview on DIY
  private CheckBox scrollBgCheck; // bg scroll option
  private View applyButton; // apply button
  private View applyButton2;
  private View resetButton;
  private View undoButton;
  private View favoriteButton;
  private View optionButton;
  private View shareButton;
  private View closeButton;
  private final int requestCodeBase;
  private View previousDiyTab;
  private View currentDiyTab;
  private SettingData originalSettings; // settings which loaded now
  private SettingData currentSettings; // settings which modified by user interface
  private boolean autoBackgroundOpened; // whether auto background panel is opened
  private int requestFrom; // Flag of requested sub activity
  private Handler handler;
  private PackageChangeReceiver packageChangeReceiver;
  private List<ResolveInfo> appResolveInfos;
  private final int itemLimit;
  private int[] previewImageIds;
  private int[] iconBgDrawableIds;
  private ImageView[] previewImageViews;
  private View.OnClickListener tabClickListener;
  private View.OnClickListener diyTabClickListener;
  private Runnable applyAllAppsBgRunnable;
  private Runnable applyWallpaperRunnable;
  private Runnable applyThemeRunnable;
  private Comparator<ThemeInfo> themeTimeComparator;
  private Comparator<ThemeItem> itemTimeComparator;
  private ThemeApplier.OnCompleteListener themeApplyListener;

  /**
   * Builds the listeners and runnables before onCreate runs. They read fields such as customList,
   * appScreenList and themeList only when they run, so those lists must exist (loadThemes) before
   * any click can post them; initPreviews later gives the runnables their second names.
   */
  public ThemeSettingActivity () {
    requestCodeBase = 515;
    previousDiyTab = null;
    currentDiyTab = null;
    originalSettings = new SettingData();
    currentSettings = new SettingData();
    autoBackgroundOpened = false;
    requestFrom = -1;
    handler = new Handler();
    packageChangeReceiver = new PackageChangeReceiver();
    appResolveInfos = null;
    itemLimit = 8;
    previewImageIds = new int[] { com.cysanix.launcher.R.id.iviewPreview1, com.cysanix.launcher.R.id.iviewPreview2,
        com.cysanix.launcher.R.id.iviewPreview3, com.cysanix.launcher.R.id.iviewPreview4 };
    iconBgDrawableIds = new int[] { com.cysanix.launcher.R.drawable.iconbg_icon_img_01,
        com.cysanix.launcher.R.drawable.iconbg_icon_img_02, com.cysanix.launcher.R.drawable.iconbg_icon_img_03,
        com.cysanix.launcher.R.drawable.iconbg_icon_img_04 };
    previewImageViews = new ImageView[previewImageIds.length];
    // Switches between My Theme and DIY, then logs which one; any view other than diyTab is logged
    // as the My Theme tab.
    tabClickListener = new View.OnClickListener() {
      @Override
      public void onClick (View view) {
        ThemeSettingActivity.this.selectTab(view);
        AppEventTracker.logEvent(ThemeSettingActivity.this,
            view == ThemeSettingActivity.this.diyTab ? "Themes.Tab.DIY.Clicked" : "Themes.Tab.MyTheme.Clicked");
      }
    };
    // Opens a DIY section and reports it. The icon, colour and drawer tabs carry a "new" badge:
    // the preference flag defaults to true, so the first click removes the badge and commits
    // false, and later clicks skip that step.
    diyTabClickListener = new View.OnClickListener() {
      @Override
      public void onClick (View view) {
        ThemeSettingActivity.this.selectDiyTab(view);
        String label;
        if (view == ThemeSettingActivity.this.backgroundTab) {
          label = "Background";
        } else if (view == ThemeSettingActivity.this.iconTab) {
          label = "Icon";
          if (Settings2.getSettingPreferences(ThemeSettingActivity.this)
              .getBoolean("badge.new.icon", true)) {
            ((BadgeTextView) ThemeSettingActivity.this.iconTab).setBadgeDrawable(null);
            SharedPreferences.Editor editor = Settings2.getSettingPreferences(ThemeSettingActivity.this)
                .edit();
            editor.putBoolean("badge.new.icon", false);
            editor.commit();
            label = "Icon";
          }
        } else if (view == ThemeSettingActivity.this.colorTab) {
          label = "Color";
          if (Settings2.getSettingPreferences(ThemeSettingActivity.this)
              .getBoolean("badge.new.color", true)) {
            ((BadgeTextView) ThemeSettingActivity.this.colorTab).setBadgeDrawable(null);
            SharedPreferences.Editor editor = Settings2.getSettingPreferences(ThemeSettingActivity.this)
                .edit();
            editor.putBoolean("badge.new.color", false);
            editor.commit();
            label = "Color";
          }
        } else if (view == ThemeSettingActivity.this.allAppsBgTab) {
          label = "AllAppsBackground";
          if (Settings2.getSettingPreferences(ThemeSettingActivity.this)
              .getBoolean("badge.new.allappsbg", true)) {
            ((BadgeTextView) ThemeSettingActivity.this.allAppsBgTab).setBadgeDrawable(null);
            SharedPreferences.Editor editor = Settings2.getSettingPreferences(ThemeSettingActivity.this)
                .edit();
            editor.putBoolean("badge.new.allappsbg", false);
            editor.commit();
          }
        } else {
          label = null;
        }
        // label stays null only for a view that is none of the four tabs, so nothing is logged for
        // it.
        if (label != null) {
          HashMap<String, String> map = new HashMap<>();
          map.put("label", label);
          AppEventTracker.logEvent(ThemeSettingActivity.this, "Themes.DIY.Tab.Clicked", map);
          EventTracker.sendEvent(ThemeSettingActivity.this, "DIY menu", label);
        }
      }
    };
    // Runs 100 ms after a click in the drawer background list (as allAppsBgApplier). The selected
    // item's URI becomes currentSettings.allappsBackground; an entry without a URI stores null,
    // which getAllAppsWallpaper reads as "use the theme's own drawer image".
    applyAllAppsBgRunnable = new Runnable() {
      @Override
      public void run () {
        ThemeItem selectedItem = ThemeSettingActivity.this.appScreenList.getSelectedItem();
        // No selection (index -1) leaves the settings and the preview untouched.
        if (selectedItem != null) {
          ThemeSettingActivity.this.currentSettings.allappsBackground = selectedItem.packageName != null
              ? selectedItem.packageName.toString() : null;
          ThemeSettingActivity.this.updateApplyButtons(ThemeSettingActivity.this.currentSettings);
          Point point = new Point();
          ThemeSettingActivity.this.getWindowManager().getDefaultDisplay().getSize(point);
          // min and max make the size independent of rotation: on a 1080x1920 screen, in either
          // orientation, the preview is asked for 540x960.
          int min = Math.min(point.x, point.y);
          int max = Math.max(point.x, point.y);
          try {
            // The "" key (not null) makes WallpaperPreviewLoader return the decoded image as it
            // is, without the tinted frame it draws for list tiles.
            Bitmap preview = ThemeSettingActivity.this.appScreenList.getPreviewLoader()
                .getPreview(selectedItem, "", min / 2, max / 2, false);
            if (preview != null) {
              ThemeSettingActivity.this.allAppsPreview.releaseAllAppsBg();
              ThemeSettingActivity.this.allAppsPreview.setAllAppsBgDrawable(
                  new BitmapDrawable(ThemeSettingActivity.this.getResources(), preview));
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    };
    // Runs 100 ms after a click in the DIY wallpaper list (as wallpaperApplier). A picked
    // wallpaper turns off the theme's live background or wallpaper rotation, which would otherwise
    // be shown; unchecking fires the checkbox listener that updateOptionViews installed, and that
    // listener updates currentSettings.
    applyWallpaperRunnable = new Runnable() {
      @Override
      public void run () {
        // scrollable never changes, so the scroll option below ends up as the opposite of "the
        // wallpaper is portrait".
        boolean scrollable = true;
        ThemeItem selectedItem = ThemeSettingActivity.this.customList.getSelectedItem();
        if (selectedItem != null) {
          ThemeSettingActivity.this.currentSettings.background = selectedItem.packageName != null
              ? selectedItem.packageName.toString() : null;
          int liveBackTheme = ThemeSettingActivity.this.currentSettings.theme != null
              && ThemeSettingActivity.this.currentSettings.theme.liveback == 1 ? 1 : 0;
          boolean multiWallpaper = ThemeController.isMultiWallpaper(ThemeSettingActivity.this.currentSettings.theme);
          // Live background and rotation are exclusive per theme, so at most one of the two boxes
          // is cleared.
          if (liveBackTheme != 0 && ThemeSettingActivity.this.currentSettings.liveback != 0) {
            ThemeSettingActivity.this.liveBackCheck.setChecked(false);
          } else if (multiWallpaper && ThemeSettingActivity.this.currentSettings.multiWallpaperType != ThemeWallpaperManager.NEXT_TYPE_NONE) {
            ThemeSettingActivity.this.multiWallpaperCheck.setChecked(false);
          }
          // Portrait wallpapers cannot scroll across home pages, so the scroll box is cleared for
          // them and set for landscape ones; a null background counts as landscape.
          int portrait = ThemeSettingActivity.this.currentSettings.background != null
              && ThemeSettingActivity.this.themeHelper
                  .isWallpaperPortrait(ThemeSettingActivity.this.currentSettings.background)
              ? 1 : 0;
          ThemeSettingActivity.this.scrollBgCheck.setChecked(portrait != 0 ? false : scrollable);
          ThemeSettingActivity.this.updateApplyButtons(ThemeSettingActivity.this.currentSettings);
          Point point = new Point();
          ThemeSettingActivity.this.getWindowManager().getDefaultDisplay().getSize(point);
          int min = Math.min(point.x, point.y);
          int max = Math.max(point.x, point.y);
          try {
            // Half the short side by a quarter of the long side: 1080x1920 gives 540x480, the same
            // size getPreviewDrawable and getWallpaperDrawable use for the DIY preview.
            Bitmap preview = ThemeSettingActivity.this.customList.getPreviewLoader()
                .getPreview(selectedItem, "", min / 2, max / 4, false);
            if (preview != null) {
              ThemeSettingActivity.this.diyPreview.releaseWallpaper();
              ThemeSettingActivity.this.diyPreview.setWallpaperDrawable(
                  new BitmapDrawable(ThemeSettingActivity.this.getResources(), preview));
              ThemeSettingActivity.this.diyPreview.invalidate();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    };
    // Runs 100 ms after a theme pick (as refreshRunnable) and directly from restoreTheme and
    // applyChanges. With no selection it falls back to the applied theme. The applied theme takes
    // a copy of originalSettings, so its saved customisations return; any other theme gets
    // defaults read from its own resources. The result replaces currentSettings and every list,
    // preview and option is resynchronised.
    applyThemeRunnable = new Runnable() {
      @Override
      public void run () {
        ThemeItem selectedItem = ThemeSettingActivity.this.themeList.getSelectedItem();
        ThemeInfo theme;
        if (selectedItem != null) {
          theme = selectedItem.theme;
        } else {
          theme = ThemeSettingActivity.this.originalSettings.theme;
        }
        if (theme != null) {
          SettingData data;
          if (ThemeSettingActivity.this.isCurrentTheme(theme)) {
            data = new SettingData(ThemeSettingActivity.this.originalSettings);
          } else {
            data = new SettingData();
            data.theme = theme;
            ThemeSettingActivity.this.fillDefaultSettings(data);
            data.filterStep = -1;
            data.colorData.homeTitleColor = ThemeSettingActivity.this.themeHelper.getColor(theme,
                com.cysanix.launcher.R.color.home_text_color);
            data.colorData.appsTitleColor = ThemeSettingActivity.this.themeHelper.getColor(theme,
                com.cysanix.launcher.R.color.apps_text_color);
            data.colorData.homeTitleShadow = ThemeSettingActivity.this.themeHelper.getInteger(theme,
                com.cysanix.launcher.R.integer.home_shortcut_shadow);
            data.colorData.appsTitleShadow = ThemeSettingActivity.this.themeHelper.getInteger(theme,
                com.cysanix.launcher.R.integer.apps_shortcut_shadow);
            // Overrides the bgScroll that fillDefaultSettings copied: a theme with a portrait
            // wallpaper starts with scrolling off (0), others with it on (1).
            data.bgScroll = ThemeSettingActivity.this.themeHelper.isWallpaperPortrait(theme) ? 0 : 1;
            // The theme's default drawer opacity: 0 if it ships a drawer background, 30 otherwise.
            data.allappsBgOpacity = ThemeSettingActivity.this.getAllAppsBgOpacity(theme);
          }
          // Keeping the icons in use: the current icon pack, or the current theme when no separate
          // pack is set, is carried into the new settings.
          if (ThemeSettingActivity.this.retainIconCheck.isChecked()) {
            data.icon = ThemeSettingActivity.this.currentSettings.icon == null
                ? ThemeSettingActivity.this.currentSettings.theme
                : ThemeSettingActivity.this.currentSettings.icon;
          }
          // Title of the My Theme tab; themeNameText and myThemeTitle are the same view.
          ThemeSettingActivity.this.themeNameText.setText(theme.name);
          ThemeSettingActivity.this.currentSettings = data;
          // Both background lists are cleared, then refreshSelections selects again whatever URIs
          // the new settings name.
          ThemeSettingActivity.this.customList.setSelectedItemIndex(-1);
          ThemeSettingActivity.this.iconList.setSelectedTheme(ThemeSettingActivity.this.resolveAppliedTheme(
              data.icon == null ? data.theme : data.icon));
          ThemeSettingActivity.this.appScreenList.setSelectedItemIndex(-1);
          ThemeSettingActivity.this.refreshSelections(data);
          ThemeSettingActivity.this.updatePreview(ThemeSettingActivity.this.diyPreview, data);
          ThemeSettingActivity.this.updateOptionViews(data);
          // Reselecting the open DIY section re-runs its visibility and opacity step setup for the
          // new settings.
          ThemeSettingActivity.this.selectDiyTab(ThemeSettingActivity.this.confirmView);
        }
      }
    };
    // Orders themes newest first: a larger time compares as smaller. Equal times compare as 0.
    themeTimeComparator = new Comparator<ThemeInfo>() {
      @Override
      public int compare (ThemeInfo lhs, ThemeInfo rhs) {
        return lhs.time < rhs.time ? 1 : lhs.time > rhs.time ? -1 : 0;
      }
    };
    // Same newest-first order, by item timestamp.
    itemTimeComparator = new Comparator<ThemeItem>() {
      @Override
      public int compare (ThemeItem lhs, ThemeItem rhs) {
        return lhs.timestamp < rhs.timestamp ? 1 : lhs.timestamp > rhs.timestamp ? -1 : 0;
      }
    };
    // Completion of a ThemeApplier run (used as applyCallback). On failure nothing happens. On
    // success THEME_APPLIED is broadcast after 100 ms and only the parts whose bits are set in the
    // result are copied into originalSettings, so later comparisons see the new applied state;
    // opacity is copied in every case.
    themeApplyListener = new ThemeApplier.OnCompleteListener() {
      @Override
      public void onComplete (boolean success, ThemeApplier.ThemeRequest result) {
        if (success) {
          ThemeSettingActivity.this.handler.postDelayed(new Runnable() {
            @Override
            public void run () {
              Intent intent = new Intent("com.cysanix.launcher.intent.action.THEME_APPLIED");
              ThemeSettingActivity.this.sendBroadcast(intent);
            }
          }, 100L);
          // This is originalSettings itself, not a copy, so the assignments below move the
          // baseline that isThemeChanged and hasCustomization compare against.
          SettingData data = ThemeSettingActivity.this.originalSettings;
          int enabled = result.enabled;
          // Example: a result with only the icon pack and background bits updates data.icon and
          // data.background and leaves theme and colours as they were.
          if ((enabled & ThemeApplier.ThemeRequest.MSG_THEME_ENABLED) != 0) {
            data.theme = result.theme;
          }
          if ((enabled & ThemeApplier.ThemeRequest.MSG_ICONPACK_ENABLED) != 0) {
            data.icon = result.iconPack;
          }
          if ((enabled & ThemeApplier.ThemeRequest.MSG_POINTCOLOR_ENABLED) != 0) {
            data.colorData.set(result.colorData);
          }
          if ((enabled & ThemeApplier.ThemeRequest.MSG_BACKGROUND_ENABLED) != 0) {
            data.background = result.backgroundUri;
          }
          data.opacity = result.opacity;
          // Reloads the shared ResourceManager so it reflects what was just applied.
          ThemeSettingActivity.this.themeHelper.update(false);
          ThemeSettingActivity.this.handler.postDelayed(new Runnable() {
            @Override
            public void run () {
              // A launch with diyIndex 2 just closes after applying. Any other launch counts
              // the applied theme (updateThemeLikeCount) and then, 1 second later, goes to this
              // package's home screen and finishes. A failed apply does none of this.
              if ((ThemeSettingActivity.this.getIntent() != null
                  ? ThemeSettingActivity.this.getIntent().getIntExtra("diyIndex", -1) : -1) == 2) {
                ThemeSettingActivity.this.finish();
              } else {
                ThemeSettingActivity.this.updateThemeLikeCount();
                ThemeSettingActivity.this.handler.postDelayed(new Runnable() {
                  @Override
                  public void run () {
                    // 적용 후 홈 화면으로 이동
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.HOME");
                    intent.setPackage(ThemeSettingActivity.this.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT
                            | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    ThemeSettingActivity.this.startActivitySafely(intent, false);
                    ThemeSettingActivity.this.finish();
                  }
                }, 1000L);
              }
            }
          }, 100L);
        }
      }
    };
  }

  /**
   * Routes sub-activity results by request code: 256 from the colour picker, 257 from the theme
   * wallpaper setting, 258 from the gallery pick, 259 from the crop. resultCode -1 is
   * Activity.RESULT_OK; a cancelled or empty result is ignored.
   */
  @Override
  protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
    if (requestCode == 256) {
      if (resultCode == -1 && intent != null) {
        applyUserColor(intent);
      }
    } else if (requestCode == 257) {
      if (resultCode == -1 && intent != null) {
        applyWallpaperResult(intent);
      }
    } else if (requestCode == 258) {
      if (resultCode == -1 && intent != null) {
        cropPickedImage(intent);
      }
    } else if (requestCode == 259) {
      if (resultCode == -1 && intent != null) {
        addPickedImage(intent);
      }
      // The crop ends the gallery pick whatever its result, so requestFrom is cleared.
      requestFrom = -1;
    }
  }

  /**
   * Order matters: views are bound, then listeners; initPreviews loads the settings and creates
   * the DIY sections that need them; initLists builds the lists; restoreSelection then reads both.
   * The launch's diyIndex picks the tab: -1 opens My Theme, anything else opens DIY at a section.
   */
  @Override
  public void onCreate (Bundle bundle) {
    super.onCreate(bundle);
    setContentView(com.cysanix.launcher.R.layout.theme_setting2);
    initViews();
    initMyThemeTab();
    initDiyTab();
    initAutoChange();
    initPreviews();
    initLists();
    restoreSelection(bundle);
    int diyIndex;
    if (getIntent() != null) {
      diyIndex = getIntent().getIntExtra("diyIndex", -1);
    } else {
      diyIndex = -1;
    }
    if (diyIndex == -1) {
      selectTab(myThemeTab);
    } else {
      if ((diyIndex & FLAG_BACKGROUND_AUTO_CHANGE) != 0) {
        // Removes only the rotation bit, so 18 becomes 2 and opens the colour section.
        diyIndex &= ~(diyIndex & FLAG_BACKGROUND_AUTO_CHANGE);
        // With no bundle the panel reads the saved rotation settings; it copies entries from
        // customList, which initLists has already built.
        loadAutoChangeState((Bundle) null);
      }
      selectTab(diyTab);
      showDiyMenu(diyIndex);
    }
    trackScreen("Themes settings");
    EventTracker.sendEvent(this, "Themes settings");
    // Package add, remove and change events for any package; the receiver filters them and updates
    // the lists while the screen is open.
    IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
    filter.addAction("android.intent.action.PACKAGE_REMOVED");
    filter.addAction("android.intent.action.PACKAGE_CHANGED");
    filter.addDataScheme("package");
    // Unregistering a receiver that is not registered throws IllegalArgumentException, which is
    // caught and logged, so this call does nothing harmful on a fresh instance.
    try {
      unregisterReceiver(packageChangeReceiver);
    } catch (IllegalArgumentException e) {
      LauncherLog.d("ThemeSettingActivity", "Failed to register receiver for package change", e);
    }
    try {
      registerReceiver(packageChangeReceiver, filter);
    } catch (IllegalArgumentException e) {
      LauncherLog.d("ThemeSettingActivity", "Failed to register receiver for package change", e);
    }
  }

  /**
   * Posted so it runs after this attach, when the lists built in onCreate can scroll to their
   * selections.
   */
  @Override
  public void onAttachedToWindow () {
    super.onAttachedToWindow();
    handler.post(new Runnable() {
      @Override
      public void run () {
        ThemeSettingActivity.this.loadThemeLists();
      }
    });
  }

  @Override
  public void onDetachedFromWindow () {
    super.onDetachedFromWindow();
  }

  /**
   * Releases what onCreate set up. Each list's destory stops its image loader and drops its items.
   * The null checks cover an onCreate that stopped before the lists were made.
   */
  @Override
  protected void onDestroy () {
    super.onDestroy();
    try {
      unregisterReceiver(packageChangeReceiver);
    } catch (IllegalArgumentException e) {
      LauncherLog.d("ThemeSettingActivity", "Failed to unregister receiver for package change", e);
    }
    if (themeList != null) {
      themeList.destory();
    }
    if (iconList != null) {
      iconList.destory();
    }
    if (customList != null) {
      customList.destory();
    }
    if (appScreenList != null) {
      appScreenList.destory();
    }
    if (autoChangeAdapter != null) {
      autoChangeAdapter.destory();
    }
    if (diyPreview != null) {
      diyPreview.release();
    }
  }

  /**
   * requestFrom survives recreation so a gallery or crop result still reaches the right list. The
   * rotation panel's state is saved only while it is open; the keys must match those read by
   * loadAutoChangeState, and a missing time tag saves as 0.
   */
  @Override
  protected void onSaveInstanceState (Bundle bundle) {
    super.onSaveInstanceState(bundle);
    if (requestFrom != -1) {
      bundle.putInt("requestFrom", requestFrom);
    }
    if (autoBackgroundOpened) {
      bundle.putBoolean("openedAutoBackground", autoBackgroundOpened);
      bundle.putInt("acb_timecycle",
          autoBackgroundTimeText.getTag() == null ? 0 : ((Integer) autoBackgroundTimeText.getTag()).intValue());
      bundle.putBoolean("acb_bgscrolling", autoOptionBgScroll.isChecked());
      bundle.putBoolean("acb_enabed", autoBackgroundEnableCheck.isChecked());
      bundle.putStringArray("acb_selectedlist", autoChangeAdapter.getSelectedList());
    }
  }

  @Override
  protected void onRestoreInstanceState (Bundle bundle) {
    super.onRestoreInstanceState(bundle);
  }

  @Override
  protected void onResume () {
    super.onResume();
  }

  /**
   * A new launch request replaces the intent so getIntent returns its extras, clears the edited
   * theme and recreates the activity, which runs onCreate again with the new packageName or
   * diyIndex.
   */
  @Override
  protected void onNewIntent (Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    currentSettings.theme = null;
    recreate();
  }
    /**
     * One entry in the rotation grid. position is set by getView so finish can find the cell;
     * selected is set by loadBitmap to "the image is portrait" and picks which check marker shows;
     * checked means the entry takes part in the rotation.
     */
    private class ItemState {
        int position;
        ThemeItem item;
        boolean selected;
        boolean checked;
    }

    /**
     * Loader of the drawer background list: the superclass's "home_wallpaper" key is replaced by
     * "allapps_bg" after super() runs.
     */
    private class AllAppsBackgroundSetting extends WallpaperPreviewLoader {
        public AllAppsBackgroundSetting() {
            super();
            themeKey = "allapps_bg";
        }
    }
    /**
     * The icon background page; onBackPressed closes it while it is visible.
     */
    private View detailPanel;
    /**
     * Rotation list as last saved; getBackgroundDrawable previews its first entry when the
     * background is "auto".
     */
    private String[] wallpaperAutoList;
    /**
     * Custom colour from the colour picker, kept in "user.color"; 0 means none yet, which the
     * palette shows as white.
     */
    private int userColor;
    /**
     * The saved "workspace.wallpaper_mode": 0 means the wallpaper scrolls, any other value means
     * it does not.
     */
    private int wallpaperMode;
    /**
     * Theme tile size; width and height read the same dimension, so the tiles are square.
     */
    private int horizontalPreviewWidth;
    private int horizontalPreviewHeight;
    private int horizontalPreviewRadius;
    private int headerSize;
    private int themeIconItemWidth;
    private int themeIconItemHeight;
    /**
     * The progress spinner drawable shown in each tile until its preview arrives. Adapters compare
     * by identity against it: a tile still showing it is waiting, and an evicted preview puts it
     * back.
     */
    private Drawable addIconDrawable;
    private View overlayView;
    private View modeSelector;

    /**
     * Back closes the innermost layer first: the permission page, then the rotation panel
     * (dropping its unsaved time tag), then the icon background page; only then the activity.
     * IllegalStateException from the framework's back handling is logged instead of crashing.
     */
    @Override
    public void onBackPressed() {
        if (PermissionPageController.getInstance().isShowing()) {
            PermissionPageController.getInstance().hidePermissionPage();
        } else if (autoBackgroundOpened) {
            autoBackgroundTimeText.setTag(null);
            hideAutoChangeView();
        } else if (detailPanel.getVisibility() == View.VISIBLE) {
            hideIconBgView();
        } else {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                LauncherLog.w("ThemeSettingActivity", "Failed to super onBackPressed", e);
            }
        }
    }

    /**
     * Uses the application-wide ResourceManager and refreshes it before settings are read from it.
     */
    private void loadResourceManager() {
        themeHelper = LauncherApp.getInstance().getResourceManager();
        themeHelper.update(false);
    }

    /**
     * Builds originalSettings from what the launcher has applied, then reads the other values the
     * screen needs. Each call makes a new object, so anything holding the old one keeps the old
     * state.
     */
    private void loadSettingData() {
        ResourceManager locator = themeHelper;
        ThemeController themeMgr = locator.getThemeManager();

        originalSettings = new SettingData();
        // A URI string for the applied wallpaper, or null.
        originalSettings.background = themeMgr.getWallpaperUri();
        originalSettings.theme = themeMgr.getAppliedTheme();
        originalSettings.icon = themeMgr.getAppliedIconPack();

        // Applied point colour; when it is 0 the theme's, and when that is 0 the default.
        originalSettings.colorData.baseColor = resolvePointColor(
                originalSettings.theme, themeMgr.getAppliedPointColor());

        originalSettings.colorData.homeColor = locator.getHomeColor();
        originalSettings.colorData.statusbarColor = locator.getStatusBarColor();
        originalSettings.colorData.homeTitleColor = locator.getHomeTitleColor();
        originalSettings.colorData.appsTitleColor = locator.getAppsTitleColor();
        originalSettings.colorData.homeTitleShadow = locator
                .getHomeTitleShadow();
        originalSettings.colorData.appsTitleShadow = locator
                .getAppsTitleShadow();

        // The preference defaults to true, so a fresh install counts the status bar as transparent
        // (1).
        boolean statusbarTransparent = Settings2
                .getSettingPreferences(this).getBoolean(
                        "statusbar.transparent", true);
        originalSettings.colorData.statusbarTransparency = statusbarTransparent ? 1
                : 0;

        // Home icon opacity as a percentage, 100 when never set.
        originalSettings.opacity = Settings2
                .getSettingPreferences(this)
                .getInt("workspace.opacity", 100);

        originalSettings.allappsBgOpacity = locator.getAllAppsOpacity();
        originalSettings.allappsBackground = locator.getAllAppsBgUri();

        // Live background and wallpaper rotation are read only for themes that support them; other
        // themes keep the SettingData defaults.
        if (originalSettings.theme != null) {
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
            info.type = ThemeController.THEME_TYPE_DEFAULT;
            info.themeType = ResourceManager.DEVICE_ICONPACK;

            // The device icon pack entry passes through DefaultTheme open and close before it
            // becomes the applied theme, so from here on originalSettings.theme is never null.
            DefaultTheme defaultTheme = new DefaultTheme();
            defaultTheme.open(themeMgr, info);
            defaultTheme.close();
            originalSettings.theme = info;
        }
        userColor = Settings2.getSettingPreferences(this).getInt(
                "user.color", 0);

        // Every launcher activity on the device; getIconDrawables and the icon grid preview draw
        // these apps' icons for themes with no named icon set.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appResolveInfos = getPackageManager().queryIntentActivities(mainIntent,
                0);

        // Mode 0 maps to bgScroll 1 and any other mode to 0; the scroll checkbox writes 2 when
        // turned off, which reads back here as 0.
        wallpaperMode = Settings2.getSettingPreferences(this).getInt(
                "workspace.wallpaper_mode", 0);
        originalSettings.bgScroll = wallpaperMode != 0 ? 0
                : 1;
        // The saved rotation list, used for the "auto" background preview.
        wallpaperAutoList = themeHelper.getWallpaperAutoList();
    }

    /**
     * Reads the sizes used by the list tiles, and takes the spinner drawable from a throwaway
     * ProgressBar. The same drawable instance sits in every waiting tile.
     */
    private void loadDimensions() {
        Resources res = getResources();

        ProgressBar progressbar = (ProgressBar) View.inflate(this,
                R.layout.progressbar_small, null);
        Drawable indeterminateDrawable = progressbar.getIndeterminateDrawable();
        addIconDrawable = indeterminateDrawable;

        horizontalPreviewWidth = res
                .getDimensionPixelSize(R.dimen.theme_setting_theme_item_width);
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
    private ThemeScrollViewV appScreenScroll;
    private ThemeInfo defaultTheme;
    private View iconListLayout;
    // items whose theme has an icon background
    private ArrayList<ThemeItem> iconBackgroundItems;
    private ColorSection colorPicker;
    private DiyOpacityStep iconPackLoader;
    private AllAppsBgOpacityStep allAppsOpacityView;
    // lists
    private HorizontalAdapter themeList;
    private IconSelectionList iconList;
    private ThemeIconList customList;
    private ThemeIconList appScreenList;
    private View contentPanel;
    private TextView myThemeTitle;
    private ThemePreview themePreview;
    private CheckBox scrollCheckBox;
    private View dividerView;
    private View confirmView;
    private Runnable allAppsBgApplier;
    private Runnable wallpaperApplier;
    private Runnable refreshRunnable;

    /**
     * Opens one DIY section; confirmView remembers it. Only that section's panel is visible, the
     * preview returns to the full layout, the colour target buttons show only in the colour
     * section and the drawer layer only in the drawer section.
     */
    private void selectDiyTab(View tab) {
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

        applyPreviewLayout(diyPreview, 0);

        colorPicker.setTargetButtonEnabled(tab == colorTab);
        diyPreview.setAllAppsBgEnabled(tab == allAppsBgTab);
        // The icon and drawer opacity controllers share the same step strip and the preview's
        // single touch listener, so the last one enabled is the one that responds.
        if (tab == diyIconButton) {
            iconPackLoader.initOpacityStepView(true);
        } else if (tab == allAppsBgTab) {
            allAppsOpacityView.initAllAppsBgOpacityStepView(true);
        } else {
            iconPackLoader.initOpacityStepView(false);
            allAppsOpacityView.initAllAppsBgOpacityStepView(false);
        }
    }

    /**
     * Result of the colour picker. A 0 colour is ignored. Otherwise it is saved as "user.color",
     * shown in the palette's user cell and selected, which applies it to the current colour target
     * before the preview is redrawn.
     */
    private void applyUserColor(Intent data) {
        if (data != null) {
            int color = data.getIntExtra("color", 0);
            if (color != 0) {
                SharedPreferences.Editor editor = Settings2.getSettingPreferences(this).edit();
                editor.putInt("user.color", color);
                editor.commit();

                userColor = color;
                colorPicker.setUserColor(color);
                colorPicker.setSelection(color);
                colorPicker.setupStatusbar();

                updatePreview(diyPreview, currentSettings);
            }
        }
    }

    /**
     * Sets currentSettings and the list selections when the screen opens, and again after an
     * applied package is removed. A launch naming a theme package starts fresh settings for that
     * theme; otherwise the applied settings are copied. Saved instance state then restores
     * requestFrom and the rotation panel.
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
                // Matched by package name; the icon pack of the same package is selected too
                // unless the icons in use are kept.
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

            // A fresh SettingData, not a copy: opacity 100, drawer opacity 30 and no user
            // backgrounds, then the theme's own values below.
            currentSettings = new SettingData();

            currentSettings.theme = themeList.getItem(themeIndex).theme;

            if (useDefaultIcon) {
                currentSettings.icon = (originalSettings.icon == null ? originalSettings.theme
                        : originalSettings.icon);
                int iconPosition = indexOfTheme(iconList, resolveAppliedTheme(currentSettings.icon));
                if (iconPosition > -1) {
                    iconList.setSelectedItemIndex(iconPosition);
                }
            }

            ThemeInfo theme = currentSettings.theme;

            // Without a theme the applied scroll choice is kept; with one, portrait wallpaper
            // gives 0 and landscape gives 1.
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
            // Starting from the applied state, so the previews first show exactly what is on the
            // launcher.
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

                position = indexOfTheme(iconList, resolveAppliedTheme(currentSettings.icon == null
                        ? currentSettings.theme : currentSettings.icon));
                if (position > -1) {
                    iconList.setSelectedItemIndex(position);
                }
            }

            int diyIconPanelIndex = getIntent() != null ?
                    getIntent().getIntExtra("diyIndex", -1)
                    : -1;
            if (diyIconPanelIndex == 1 && iconIndex > -1) {
                iconList.setSelectedItemIndex(iconIndex);
                currentSettings.icon = iconList.getItem(iconIndex).theme;
            }
        }

        // Only the applied theme previews the device wallpaper; any other theme gets its own
        // wallpaper, so a user background is cleared and the live and rotation options reset.
        if (!usesSystemWallpaper(currentSettings.theme)) {
            applyThemeWallpaper(currentSettings);
        }

        myThemeTitle.setText(currentSettings.theme != null ? currentSettings.theme.name : null);

        updatePreview(themePreview, currentSettings);

        updateIconSelection(currentSettings);

        updateBackgroundSelection(currentSettings);

        if (savedInstanceState != null) {
            requestFrom = savedInstanceState.getInt("requestFrom");

            // check auto background APIs
            if (savedInstanceState.getBoolean("openedAutoBackground") && !autoBackgroundOpened) {
                // Reopens the rotation panel with the values saved by onSaveInstanceState, unless
                // it is already open (a diyIndex with the rotation bit opened it in onCreate).
                loadAutoChangeState(savedInstanceState);
            }
        }

    }

    /**
     * Drawer background for a preview: the user's pick wins over the theme's own image; null when
     * neither exists or decoding fails. Asked at half the screen: 540x960 on a 1080x1920 screen.
     */
    private Drawable getAllAppsWallpaper(SettingData settings) {
        BitmapDrawable ret = null;
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getSize(p);
        int minWidth = Math.min(p.x, p.y) / 2;
        int minHeight = Math.max(p.x, p.y) / 2;

        Bitmap bm = null;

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
            // Looks up the list entry whose URI equals the first rotation entry; a failed decode
            // or no match falls through to the normal wallpaper below.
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

        // For the applied theme the preview shows what is on screen: the theme's live or rotating
        // wallpaper while that option is on, else the device wallpaper. Other themes show their
        // own wallpaper.
        if (usesSystemWallpaper(settings.theme)) {
            boolean isMulti = ThemeController.isMultiWallpaper(settings.theme);

            boolean useLiveWallpaper = (settings.theme.liveback == 1);

            if ((useLiveWallpaper && settings.liveback != 0)
                    || (isMulti && settings.multiWallpaperType != ThemeWallpaperManager.NEXT_TYPE_NONE)) {
                d = getWallpaperDrawable(settings);
            } else {
                d = getSystemWallpaper();
            }
        } else {
            d = getWallpaperDrawable(settings);
        }
        return d;
    }

    /**
     * Decodes a list item at the DIY preview size (half the short side by a quarter of the long
     * side, 540x480 on 1080x1920). The "" key returns the image unframed; failures are printed and
     * give null.
     */
    private Drawable getPreviewDrawable(ThemeItem item) {
        Drawable d = null;
        Bitmap bm;
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getSize(p);
        int minWidth = Math.min(p.x, p.y) / 2;
        int minHeight = Math.max(p.x, p.y) / 2;

        try {
            bm = this.customList.getPreviewLoader().getPreview(item, "", minWidth, minHeight / 2, false);
            if (bm != null) {
                d = new BitmapDrawable(getResources(), bm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Theme wallpaper for a preview. With rotation on, the first wallpaper of the used list is
     * shown; when that list is empty or the load fails, the theme's default wallpaper. null
     * without settings or theme.
     */
    private Drawable getWallpaperDrawable(SettingData settings) {
        BitmapDrawable ret = null;

        if (settings != null && settings.theme != null) {
            Bitmap bm = null;

            Point p = new Point();
            getWindowManager().getDefaultDisplay().getSize(p);
            int minWidth = Math.min(p.x, p.y) / 2;
            int minHeight = Math.max(p.x, p.y) / 2;

            if (ThemeController.isMultiWallpaper(settings.theme)) {
                if (settings.multiWallpaperType != ThemeWallpaperManager.NEXT_TYPE_NONE) {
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
            // getDrawable can throw at runtime; the failure is logged and leaves the drawable
            // null.
            try {
                wallpaperDrawable = wm.getDrawable();
            } catch (RuntimeException e) {
                Log.w("ThemeSettingActivity", "Failed to get wallpaper from WM", e);
            }
        }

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
     * First index whose theme has the given package; with no package, first index whose themeType
     * matches. Tiles and user pictures have no theme and are skipped. -1 when nothing matches or
     * the list is null.
     */
    private int findThemeIndex(final ThemeItemAdapter list, final String packageName, final String themeType) {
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
     * First index whose theme equals themeInfo by ThemeInfo.equals; -1 for a null list or theme.
     */
    private int indexOfTheme(final ThemeItemAdapter list, ThemeInfo themeInfo) {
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

    /**
     * Builds the four lists from the installed themes. Installed themes are sorted newest first
     * and the built-in ones follow, also newest first. Each non-icon-pack theme becomes a theme
     * entry and, if it ships them, a wallpaper and a drawer background entry; each valid theme
     * with icons or an icon background becomes an icon entry.
     */
    private void loadThemes() {
        ArrayList<ThemeInfo> installedThemeList = new ArrayList<ThemeInfo>();
        ArrayList<ThemeInfo> myThemes = new ArrayList<ThemeInfo>();

        ThemeController tm = themeHelper.getThemeManager();
        // SKP and APEX themes go into one list so they sort together.
        tm.getTheme(ThemeController.THEME_TYPE_SKP, installedThemeList);

        ArrayList<ThemeInfo> installedResourceThemeList = new ArrayList<ThemeInfo>();
        tm.getTheme(ThemeController.THEME_TYPE_APEX, installedResourceThemeList);
        for (ThemeInfo theme : installedResourceThemeList) {
            // myThemes is still empty at this point, so every APEX theme joins the installed list.
            if (!myThemes.contains(theme))
                installedThemeList.add(theme);
        }
        installedResourceThemeList.clear();
        sortThemesInto(installedThemeList, myThemes);

        installedThemeList.clear();
        // Built-in themes sort among themselves and come after every installed theme.
        tm.getTheme(ThemeController.THEME_TYPE_DEFAULT, installedThemeList);
        sortThemesInto(installedThemeList, myThemes);
        installedThemeList.clear();

        ArrayList<ThemeItem> themeItems = new ArrayList<ThemeItem>();
        ArrayList<ThemeItem> iconItems = new ArrayList<ThemeItem>();
        ArrayList<ThemeItem> wallpaperItems = new ArrayList<ThemeItem>();
        ArrayList<ThemeItem> allAppsBgItems = new ArrayList<ThemeItem>();
        iconBackgroundItems = new ArrayList<ThemeItem>();
        // The icon background page lists these (appScreenBgItems is its other name).
        appScreenBgItems = iconBackgroundItems;

        for (ThemeInfo theme : myThemes) {
            ThemeItem item = new ThemeItem();
            item.type = 0;
            item.theme = theme;
            // Icon packs skip the theme, wallpaper and drawer lists and can only reach the icon
            // list.
            if (theme.themeType == null || !theme.themeType.equals("IconPack")) {
                themeItems.add(item);
                if (tm.existEntry(theme, "home_wallpaper")) {
                    ThemeItem wallpaperItem = new ThemeItem(item);
                    String packageName;
                    if (theme.packageName == null) {
                        packageName = getPackageName();
                    } else {
                        packageName = theme.packageName;
                    }
                    if (theme.type == ThemeController.THEME_TYPE_DEFAULT) {
                        wallpaperItem.packageName = "theme:///" + packageName + "/" + theme.themeType;
                    } else {
                        wallpaperItem.packageName = "theme:///" + packageName;
                    }
                    wallpaperItem.timestamp = wallpaperItem.theme.time;
                    wallpaperItems.add(wallpaperItem);
                }
                // Drawer background entries get the same URI form, read by the drawer loader under
                // the "allapps_bg" key.
                if (tm.existEntry(theme, "allapps_bg")) {
                    ThemeItem allAppsBgItem = new ThemeItem(item);
                    String packageName;
                    if (theme.packageName == null) {
                        packageName = getPackageName();
                    } else {
                        packageName = theme.packageName;
                    }
                    if (theme.type == ThemeController.THEME_TYPE_DEFAULT) {
                        allAppsBgItem.packageName = "theme:///" + packageName + "/" + theme.themeType;
                    } else {
                        allAppsBgItem.packageName = "theme:///" + packageName;
                    }
                    allAppsBgItem.timestamp = allAppsBgItem.theme.time;
                    allAppsBgItems.add(allAppsBgItem);
                }
            }
            if (!isExcludedFromIconList(theme)) {
                // A theme shows in the icon list if it is the device icon pack, has named icons or
                // has an icon background; anything else is skipped.
                boolean isDeviceIconPack = theme.type == ThemeController.THEME_TYPE_DEFAULT
                        && theme.themeType.equals(ResourceManager.DEVICE_ICONPACK);
                boolean hasIconBackground = themeHelper.getThemeManager().existEntry(theme, "appicon_background");
                ArrayList<String> iconSetNames = themeHelper.getThemeManager().getIconSetNames(theme);
                if (!isDeviceIconPack && iconSetNames.size() <= 0 && !hasIconBackground) {
                    continue;
                }
                if (theme.type == ThemeController.THEME_TYPE_DEFAULT && theme.themeType.equals(ResourceManager.DEFAULT_THEME)) {
                    defaultTheme = theme;
                }
                // Fresh copies, so the icon list and the icon background page each renumber their
                // own items.
                iconItems.add(new ThemeItem(item));
                if (hasIconBackground) {
                    iconBackgroundItems.add(new ThemeItem(item));
                }
            }
        }

        Intent intent = getIntent();
        // Opened for a specific theme package: no recommendation is offered then.
        boolean fromContents = (intent != null && intent.getAction() != null
                && "com.cysanix.launcher.intent.action.ACTION_VIEW_THEME_SETTINGS".equals(intent.getAction())
                && intent.getStringExtra("packageName") != null);

        // Offer recommended contents unless opened for a specific theme package.
        if (!fromContents) {
            RecommendContentsChecker checker = new RecommendContentsChecker(this,
                    LauncherApplication.getAppStoreTypeId(), handler);
            // The listener does nothing, so a check started here does not change this list; only a
            // check already done earlier (isNeededCheck false) can add the entry, and only if its
            // package is not installed.
            checker.addCheckCompleteListener(new RecommendContentsChecker.CheckCompleteListener() {
                @Override
                public void onComplete(boolean newlyChecked, String title, String packageName, String marketUrl) {
                }
            });
            if (checker.isNeededCheck()) {
                checker.getRecommendContents();

            } else if (!checker.isThemeSettingDismissed() && checker.isValidContents() && !Utilities.findPackage(this, checker.getPackageName())) {
                ThemeItem themeItem = new ThemeItem();
                themeItem.type = 2; // recommended contents item
                themeItem.packageName = checker.getMarketUrl(); // use packageName to save marketUrl

                if(themeItem.packageName != null) {
                    ThemeInfo theme = new ThemeInfo();
                    theme.packageName = checker.getPackageName();
                    theme.name = checker.getTitle();
                    themeItem.theme = theme;

                    themeItems.add(0, themeItem);

                    // Marks the recommendation as shown, so isThemeSettingDismissed is true on the
                    // next load and the entry is offered once.
                    SharedPreferences.Editor ed = RecommendContentsChecker.getSharedPref(this).edit();
                    ed.putBoolean("theme.setting.dismissed", true);
                    ed.commit();
                }
            }

        }
        assignIndices(themeItems);

        // Appended after every icon theme, so it is the last tile of the icon list.
        ThemeItem noItem = new ThemeItem();
        noItem.type = 1; // "no icon" entry
        iconItems.add(noItem);
        assignIndices(iconItems);

        // Prepare Background group
        addCustomWallpapers(wallpaperItems);
        // addItems puts the gallery tile first, then the wallpapers newest first, so user pictures
        // and theme wallpapers mix by date.
        ArrayList<ThemeItem> customItems = new ArrayList<ThemeItem>();
        addItems(wallpaperItems, customItems);
        assignIndices(customItems);

        addCustomAllAppsBackgrounds(allAppsBgItems);
        ArrayList<ThemeItem> appScreenItems = new ArrayList<ThemeItem>();
        addItems(allAppsBgItems, appScreenItems);
        assignIndices(appScreenItems);

        // set adapters
        themeList = new HorizontalAdapter(themeItems);
        // Theme tiles use ThemePreviewLoader; the icon list draws a 2x2 icon grid; the wallpaper
        // and drawer lists use the wallpaper loaders with their own keys.
        themeList.setPreviewLoader(new ThemePreviewLoader());
        themeList.initializeThemeScrollView(myThemeTopList);
        // Repeated taps cancel the pending refresh, so only the last pick within 100 ms is
        // applied.
        themeList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                themePreview.removeCallbacks(refreshRunnable);
                themePreview.postDelayed(refreshRunnable, 100L);
            }
        });

        iconList = new IconSelectionList(iconItems);
        iconList.setPreviewLoader(new IconGridPreviewLoader());
        iconList.initializeThemeScrollView(diyIconList);
        iconList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // An explicit icon pick overrides "keep current icons", so that box is cleared;
                // both previews show the new icons at once.
                ThemeItem item = iconList.getSelectedItem();
                if (item.theme != null) {
                    currentSettings.icon = item.theme;
                    themePreview.setHotseatIcons(getIconDrawables(item.theme));
                    updatePreview(diyPreview, currentSettings);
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
                // Same 100 ms coalescing for drawer background picks.
                themePreview.removeCallbacks(allAppsBgApplier);
                themePreview.postDelayed(allAppsBgApplier, 100L);

                EventTracker.sendEvent(ThemeSettingActivity.this, "DIY appscreen", "list click");
            }
        });

    }

    /**
     * Adds user pictures to the wallpaper list: downloaded images from two download directories,
     * and cropped pictures in the wallpapers directory. Fixed-name crop outputs are first renamed
     * to unique timestamped names, adding 1 and 2 ms to keep them apart, so a later crop does not
     * overwrite them.
     */
    private void addCustomWallpapers(ArrayList<ThemeItem> customList) {
        // For wallpapers downloaded from Imagnet
        File exstorage = Environment.getExternalStorageDirectory();
        if (exstorage != null && exstorage.exists()) {
            File f = new File(exstorage, "/imagnet");
            if (f.exists() && f.isDirectory()) {
                // list() returns null when the directory cannot be read; then nothing is added
                // from it.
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
            File f1 = new File(Environment.getExternalStorageDirectory(),
                    "/launcherplanet/wallpapers/wallpaper.crop");
            // A pending wallpaper.crop output is kept as a timestamped wallpapercrop file so the
            // scan below lists it.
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
                                + (System.currentTimeMillis() + 1) + ".jpg"));
            }
            File f3 = new File(Environment.getExternalStorageDirectory(),
                    "/launcherplanet/wallpapers/wallpapercrop2.jpg");
            if (f3.exists()) {
                f3.renameTo(new File(Environment
                        .getExternalStorageDirectory(),
                        "/launcherplanet/wallpapers/wallpapercrop"
                                + (System.currentTimeMillis() + 2) + ".jpg"));
            }
            File f4 = new File(exstorage, "/launcherplanet/wallpapers");
            if (f4.exists() && f4.isDirectory()) {
                String[] files = f4.list();
                if (files != null) {
                    for (final String fn : files) {
                        // Manual and rotation crops both match; each is listed with its file URI
                        // and last-modified time.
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

    private View                                deleteButton;

    private View                                saveButton;

    private View                                footerView;

    private View                                currentTab;

    /**
     * Same scan as addCustomWallpapers, but for drawer backgrounds: downloaded images plus
     * "allappsbgcrop" files, after the two fixed-name drawer crops get timestamped names.
     */
    private void collectCustomWallpapers(ArrayList<ThemeItem> wallpapers) {
        File sdcard = Environment.getExternalStorageDirectory();

        if (sdcard != null && sdcard.exists()) {
            File wallpaperDir = new File(sdcard, "/imagnet");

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

    /**
     * True when theme equals the applied theme; false when nothing is applied.
     */
    private boolean isCurrentTheme(ThemeInfo theme) {
        return originalSettings.theme != null && originalSettings.theme.equals(theme);
    }

    /**
     * Live background on when the theme supports it, rotation sequential, and no used list, which
     * applyWallpaperResult reads as all the theme's wallpapers.
     */
    private void resetWallpaperOptions(SettingData settings) {
        settings.liveback = settings.theme != null && settings.theme.liveback == 1 ? 1 : 0;
        settings.multiWallpaperType = ThemeWallpaperManager.NEXT_TYPE_SEQUENTIAL;
        settings.multiWallpaperUsedList = null;
    }

    /**
     * Numbers items from 0 in list order, e.g. after inserting at position 1 the old items 1 and 2
     * become 2 and 3.
     */
    private void assignIndices(ArrayList<ThemeItem> items) {
        int index = 0;

        for (ThemeItem item : items) {
            item.index = index++;
        }
    }

    /**
     * Binary insertion into a temporary list, then appended to dest. Example times 5, 9, 7: 5 goes
     * in, 9 is inserted before it, 7 between them, giving 9, 7, 5. An equal time returns a match
     * index and is inserted there.
     */
    private void sortThemesInto(ArrayList<ThemeInfo> src, ArrayList<ThemeInfo> dest) {
        ArrayList<ThemeInfo> temp = new ArrayList<ThemeInfo>();

        for (ThemeInfo info : src) {
            int index = Collections.binarySearch(temp, info, themeTimeComparator);

            if (index < 0) {
                index = -(index + 1);
            }

            temp.add(index, info);
        }

        dest.addAll(temp);
    }

    /**
     * Same insertion as sortThemesInto, by item timestamp.
     */
    private void sortItemsInto(ArrayList<ThemeItem> src, ArrayList<ThemeItem> dest) {
        ArrayList<ThemeItem> temp = new ArrayList<ThemeItem>();

        for (ThemeItem item : src) {
            int index = Collections.binarySearch(temp, item, itemTimeComparator);

            if (index < 0) {
                index = -(index + 1);
            }

            temp.add(index, item);
        }

        dest.addAll(temp);
    }

    /** The gallery tile (type 1) heads a background list, the sorted items follow. */
    private void addItems(ArrayList<ThemeItem> src, ArrayList<ThemeItem> dest) {
        ThemeItem moreItem = new ThemeItem();
        moreItem.type = 1; // gallery ("more") tile
        dest.add(moreItem);
        sortItemsInto(src, dest);
    }

    private Drawable getBarDrawable() {
        return getResources().getDrawable(R.drawable.theme_preview_bar);
    }

    /**
     * Redraws a preview from sd after releasing its previous drawables. The icon theme is the icon
     * pack if set, else the theme. The point colour is resolved without a theme, so 0 falls to the
     * default. Home and title colours of 0 mean no separate filter; the status bar filter is set
     * in every case.
     */
    private void updatePreview(ThemePreview preview, SettingData sd) {
        preview.release();

        ColorData colors = sd.colorData;
        int alpha = sd.opacity;
        ThemeInfo theme = sd.icon == null ? sd.theme : sd.icon;
        ColorFilter filter = ResourceManager.getColorFilter(resolvePointColor((ThemeInfo) null, colors.baseColor));
        preview.setColorFilter(filter);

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
        // Percent to alpha: opacity 70 gives 178, full opacity 255.
        alpha = (int) (alpha / (float) 100 * 255);
        preview.setDrawableAlpha(alpha);

        preview.setWallpaperDrawable(getBackgroundDrawable(sd));
        preview.setBarDrawable(getBarDrawable());
        preview.setHotseatIcons(getIconDrawables(theme));

        // Drawer opacity 30 gives alpha 76.
        alpha = (int) (sd.allappsBgOpacity / (float) 100 * 255);
        preview.setAllAppsBgAlpha(alpha);
        preview.setAllAppsBgDrawable(getAllAppsWallpaper(sd));

        preview.invalidate();

        // While the DIY colour section is open, the preview goes back to the full layout, type 0.
        if (currentTab == diyTab && confirmView == colorTab) {
            applyPreviewLayout(diyPreview, 0);
        }
    }

    /**
     * Chooses which parts of the preview show, by the ColorSection target numbers: 1 home bar and
     * apps menu (position dots, navigation, bar), 2 status bar, 3 home icon titles, 4 apps titles,
     * anything else the full preview with widgets. Title shadows follow currentSettings, not the
     * preview's own data.
     */
    private void applyPreviewLayout(ThemePreview preview, int type) {
        if (preview == null) {
            return;
        }

        Resources res = getResources();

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

    /**
     * Sets up the colour section: cell 0 shows the theme's own point colour, the target goes back
     * to all, and the palette selects the saved base colour or, when that is 0, the theme colour.
     * The opacity steps move to the saved values.
     */
    private void applyColorSettings(SettingData settings) {
        int color = resolvePointColor(settings.theme, 0);

        colorPicker.setPointColor(color);
        colorPicker.setTarget(0);
        color = settings.colorData.baseColor == 0 ? color : settings.colorData.baseColor;
        colorPicker.setSelection(color);
        iconPackLoader.setOpacity(settings.opacity);
        allAppsOpacityView.setOpacity(settings.allappsBgOpacity);
    }

    /**
     * Shows the options of the My Theme tab for settings. The old checkbox listeners are removed
     * before setChecked, so loading values does not write back to currentSettings or preferences.
     * Live background and wallpaper rotation are exclusive: a theme supporting live background
     * gets no rotation listener.
     */
    private void updateOptionViews(final SettingData settings) {
        if (settings.theme == null && settings.icon == null) {
            dividerView.setVisibility(View.GONE);
            applyButton2.setVisibility(View.GONE);
            multiWallpaperSetLayout.setVisibility(View.GONE);

            setViewEnabled(overlayView, false);

            return;
        }

        // Captured once; the listeners below write preferences at once only for the applied theme
        // on the My Theme tab (bgPanel is that tab).
        final boolean currentTheme = isCurrentTheme(settings.theme);
        boolean liveBackSupported = settings.theme != null && settings.theme.liveback == 1;
        boolean multiWallpapers = ThemeController.isMultiWallpaper(settings.theme);
        dividerView.setVisibility(liveBackSupported ? View.VISIBLE : View.GONE);
        applyButton2.setVisibility(multiWallpapers ? View.VISIBLE : View.GONE);
        multiWallpaperSetLayout.setVisibility(multiWallpapers ? View.VISIBLE : View.GONE);

        CheckBox liveBackCheck = this.liveBackCheck;
        CheckBox multiWallpaperCheck = this.multiWallpaperCheck;
        View autoChangeFooter = this.autoChangeFooter;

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
                    if (currentTheme && currentTab == bgPanel) {
                        // Written to the preferences and the backup preferences alike.
                        SharedPreferences.Editor editor = ResourceManager
                                .getSharedPreferences(ThemeSettingActivity.this).edit();
                        editor.putBoolean("theme.liveback_on", isChecked);
                        editor.commit();
                        editor = ResourceManager.getSharedPreferencesBackup(ThemeSettingActivity.this)
                                .edit();
                        editor.putBoolean("theme.liveback_on", isChecked);
                        editor.commit();
                        // Live background forces mode 0 (scrolling); turning it off restores the
                        // saved mode.
                        int mode = isChecked ? 0 : wallpaperMode;
                        saveWallpaperMode(mode);
                        Intent i = new Intent("com.cysanix.launcher.intent.action.THEME_APPLIED");
                        sendBroadcast(i);
                    }

                    // Turning a theme wallpaper option on drops any user background and its list
                    // selection.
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
            boolean checked = settings.multiWallpaperType != ThemeWallpaperManager.NEXT_TYPE_NONE;
            multiWallpaperCheck.setChecked(checked);
            multiWallpaperCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int val = isChecked ? ThemeWallpaperManager.NEXT_TYPE_SEQUENTIAL : ThemeWallpaperManager.NEXT_TYPE_NONE;
                    currentSettings.multiWallpaperType = val;
                    themePreview.releaseWallpaper();
                    themePreview.setWallpaperDrawable(getBackgroundDrawable(currentSettings));
                    if (currentTheme && currentTab == bgPanel) {
                        themeHelper.getThemeManager().saveWallpaperInfo(val, null, null);
                        // Rotation on forces mode 0; off restores the saved mode.
                        int mode = val == ThemeWallpaperManager.NEXT_TYPE_NONE ? wallpaperMode : 0;
                        saveWallpaperMode(mode);
                        Intent i = new Intent("com.cysanix.launcher.intent.action.THEME_APPLIED");
                        sendBroadcast(i);
                    }

                    if (isChecked) {
                        customList.setSelectedItemIndex(-1);
                        currentSettings.background = null;
                    }

                    // The rotation setting link is usable only while rotation is on.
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
            setViewEnabled(autoChangeFooter, checked);
        }

        scrollBgCheck.setOnCheckedChangeListener(null);

        boolean checked = settings.bgScroll > 0;
        scrollBgCheck.setChecked(checked);
        scrollBgCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // For the applied theme on the My Theme tab the mode is written at once: off
                // writes 2, on writes 0, then WALLPAPER_CHANGED is broadcast.
                int val = isChecked ? 1 : 0;
                currentSettings.bgScroll = val;

                if (isCurrentTheme(currentSettings.theme) && currentTab == bgPanel) {
                    int mode = !isChecked ? 2 : 0;
                    Settings2.getSettingPreferences(ThemeSettingActivity.this).edit()
                            .putInt("workspace.wallpaper_mode", mode).commit();
                    Intent i = new Intent("com.cysanix.launcher.intent.action.WALLPAPER_CHANGED");
                    sendBroadcast(i);
                }
            }
        });
        scrollBgCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap hides the "new" badge and stores that it was seen.
                if (Settings2.getSettingPreferences(ThemeSettingActivity.this)
                        .getBoolean("badge.new.wallpaperscroll", true)) {
                    footerView.findViewById(R.id.wallpaper_scroll_new_badge).setVisibility(
                            View.GONE);
                    SharedPreferences.Editor editor = Settings2
                            .getSettingPreferences(ThemeSettingActivity.this).edit();
                    editor.putBoolean("badge.new.wallpaperscroll", false);
                    editor.commit();
                }
                EventTracker.sendEvent(ThemeSettingActivity.this, "My theme menu",
                        scrollBgCheck.isChecked() ? "scroll wallpaper on" : "scroll wallpaper off");
            }
        });

        previewImage.setVisibility(View.GONE);
        // A portrait theme wallpaper with scrolling off shows a notice icon whose tap explains
        // that it cannot scroll.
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
        // Shows the animated icon notice when the theme package has any of the listed raw
        // resources. Any failure, such as a package that cannot be opened, is printed and leaves
        // the notice hidden.
        Context themeContext;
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
                    // getIdentifier returns 0 when the resource is missing.
                    int drawableId = resDiy.getIdentifier(iconKey, "raw", settings.theme.packageName);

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
        SharedPreferences.Editor editor = Settings2.getSettingPreferences(this).edit();
        editor.putInt("workspace.wallpaper_mode", mode);
        editor.commit();
    }

    /**
     * Enables the buttons from settings against originalSettings. Apply is enabled when launched
     * with a diyIndex, for a theme other than the applied one, or when anything changed; otherwise
     * it shows the applying text, disabled. Delete is disabled for built-in themes, reset needs a
     * customisation and undo needs a change.
     */
    private void updateApplyButtons(SettingData settings) {
        if (settings.theme == null && settings.icon == null) {
            applyButton.setEnabled(false);

            setViewEnabled(deleteButton, false);
            setViewEnabled(overlayView, false);
            setViewEnabled(saveButton, false);
        } else {
            boolean isCurrentTheme = isCurrentTheme(settings.theme);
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
            // No package of its own or a "default" type means built in, so it cannot be
            // uninstalled.
            if (settings.theme != null
                    && (settings.theme.packageName == null
                    || settings.theme.themeType != null && settings.theme.themeType
                            .startsWith("default"))) {
                setViewEnabled(deleteButton, false);
            } else {
                // can delete theme
                setViewEnabled(deleteButton, true);
            }

            setViewEnabled(overlayView, hasCustomization(settings));
            setViewEnabled(saveButton, isThemeChanged(settings, originalSettings));
        }
    }

    /**
     * Disabled views stay visible at half alpha. A null view is logged and skipped.
     */
    private void setViewEnabled(View v, boolean enabled) {
        if (v == null) {
            LauncherLog.w("ThemeSettingActivity", "Failed to enable and set alpha for view. It's null");
        } else {
            v.setEnabled(enabled);
            v.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    /**
     * Opens the theme's wallpaper choice with its rotation type and used list; the result (257)
     * comes back to applyWallpaperResult. Without a theme there is nothing to choose from.
     */
    private void openWallpaperSetting() {
        SettingData settings = currentSettings;

        if (settings.theme == null) {
            return;
        }

        Intent i = new Intent(this, ThemeWallpaperSetting.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("theme.info", settings.theme);
        i.putExtra("theme.wallpaper.change_type", settings.multiWallpaperType);
        i.putExtra("theme.wallpaper.used", settings.multiWallpaperUsedList);

        try {
            startActivityForResult(i, 257);
        } catch (ActivityNotFoundException e) {
            LauncherLog.w("ThemeSettingActivity", "Failed to start activity for result " + i, e);
        }
    }

    private static final String LOG_TAG = "ThemeSettingActivity";

    /**
     * Request codes of the crop and the three gallery picks; the pick's code is kept in
     * requestFrom and later chooses the crop file name and the list that gets the result.
     */
    private static final int REQUEST_CROP_IMAGE = 259;

    /**
     * 512 DIY wallpaper list, 513 rotation panel, 514 drawer background list.
     */
    private static final int REQUEST_MY_THEME_DIY_ICON_PICK_FROM_GALLERY = 512;
    private static final int REQUEST_MY_THEME_AUTO_CHANGE_ICON_PICK_FROM_GALLERY = 513;
    private static final int REQUEST_APPS_SCREEN_PICK_FROM_GALLERY = 514;

    private PopupWindow helpPopup;

    private String selectedBackground;
    private ViewGroup movingIconLayout;
    private CheckBox movingIconCheck;
    private View settingPanel;
    private View themePanel;
    private View backgroundPanel;
    private int currentPage;

    /**
     * Applies the wallpaper setting's answer. A missing type counts as sequential; a missing or
     * empty used list, new or old, means all the theme's wallpapers. Previews change only when the
     * first wallpaper or the type changed, since they show the first one. For the applied rotating
     * theme any change is saved and broadcast at once.
     */
    private void applyWallpaperResult(Intent data) {
        final SettingData s = currentSettings;
        if (s.theme == null) {
            return;
        }
        int newType = data.getIntExtra("theme.wallpaper.change_type", ThemeWallpaperManager.NEXT_TYPE_SEQUENTIAL);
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
            // Toast duration 0 is LENGTH_SHORT.
            Utilities.showToast(this, "sorry, error!!!", 0).show();
            return;
        }
        int actualNewSize = actualWallpaperList.length;
        // check old backup
        if (oldUsedList == null) {
            oldUsedList = new String[actualNewSize];
            System.arraycopy(actualWallpaperList, 0, oldUsedList, 0, actualNewSize);
        }
        // check new backup
        if (newUsedList == null || newUsedList.length < 1) {
            newUsedList = new String[actualNewSize];
            System.arraycopy(actualWallpaperList, 0, newUsedList, 0, actualNewSize);
        }

        // Example: old list null and the theme has a, b, c; a new list a, c makes the old one a,
        // b, c, the lengths differ, so the list changed but its first entry did not: previews
        // redraw only if the type changed, and the save still happens.
        boolean listChanged = true;
        if (oldUsedList.length == newUsedList.length) {
            listChanged = false;
            for (int i = 0; i < oldUsedList.length; i++) {
                if (!oldUsedList[i].equals(newUsedList[i])) {
                    listChanged = true;
                    break;
                }
            }
        }
        // Previews show the first wallpaper, so only a new first entry or a new type needs a
        // redraw.
        if ((listChanged && !oldUsedList[0].equals(newUsedList[0])) || oldType != newType) {
            updatePreview(diyPreview, s);
            updatePreview(themePreview, s);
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

    /**
     * Sends a picked image to CropWallpaper, which writes to a new timestamped file. The prefix
     * follows requestFrom and is what the list scans and the delete check look for: wallpapercrop,
     * wallpapercropauto_ or allappsbgcrop. An unknown requestFrom stops here.
     */
    private void cropPickedImage(Intent data) {
        final Uri uri = data.getData();
        if (uri == null) {
            return;
        }

        Intent intent = new Intent(this, CropWallpaper.class);
        intent.setDataAndType(uri, "image/*");
        File imageFile = null;
        if (requestFrom == REQUEST_MY_THEME_DIY_ICON_PICK_FROM_GALLERY) {
            imageFile = new File(Environment.getExternalStorageDirectory(),
                    "/launcherplanet/wallpapers/wallpapercrop" + System.currentTimeMillis() + ".jpg");
        } else if (requestFrom == REQUEST_MY_THEME_AUTO_CHANGE_ICON_PICK_FROM_GALLERY) {
            imageFile = new File(Environment.getExternalStorageDirectory(),
                    "/launcherplanet/wallpapers/wallpapercropauto_" + System.currentTimeMillis() + ".jpg");
        } else if (requestFrom == REQUEST_APPS_SCREEN_PICK_FROM_GALLERY) {
            imageFile = new File(Environment.getExternalStorageDirectory(),
                    "/launcherplanet/wallpapers/allappsbgcrop" + System.currentTimeMillis() + ".jpg");
            // The crop screen is told it is cutting a drawer background.
            intent.putExtra("allapps", true);
        }

        if (imageFile == null) {
            Log.w(LOG_TAG, "completeGetImage() : file is null, mRequestFrom=" + requestFrom);
            return;
        }

        // A missing directory is created with a .nomedia marker so media scanners skip these
        // files.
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

    /**
     * Adds a cropped image to the list that asked for it. The crop returns its output URI as the
     * result's action string, and the file's last-modified time becomes the timestamp.
     */
    private void addPickedImage(Intent data) {
        final String url = data.getAction();
        if (url == null) {
            return;
        }
        final Uri uri = Uri.parse(url);
        if (requestFrom == REQUEST_MY_THEME_DIY_ICON_PICK_FROM_GALLERY) {
            ThemeItem item = new ThemeItem();
            item.packageName = uri.toString();
            item.timestamp = (new File(uri.getPath())).lastModified();

            ArrayList<ThemeItem> items = customList.getItems();
            // The new image goes first after the gallery tile, positions are renumbered, and the
            // list view is rebuilt from the updated items.
            items.add(1, item);
            assignIndices(items);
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
            // The new picture is selected and applied 100 ms later, like a click.
            customList.setSelectedItemIndex(1);
            themePreview.removeCallbacks(wallpaperApplier);
            themePreview.postDelayed(wallpaperApplier, 100);
        } else if (requestFrom == REQUEST_MY_THEME_AUTO_CHANGE_ICON_PICK_FROM_GALLERY) {
            ItemState itemState = new ItemState();
            ThemeItem item = new ThemeItem();
            item.packageName = uri.toString();
            item.timestamp = (new File(uri.getPath())).lastModified();
            itemState.item = item;

            // Index 2 follows the rotation grid's gallery tile and its "current" entry; the new
            // entry starts unchecked.
            autoChangeItems.add(2, itemState);
            setAutoChangeList(autoChangeItems);


            ThemeItem selectedItem = customList.getSelectedItem();

            ArrayList<ThemeItem> items = customList.getItems();
            // A copy is added to the DIY list after its gallery tile, so each list keeps its own
            // item object with its own index.
            items.add(1, new ThemeItem(item));

            assignIndices(items);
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
            // selectedItem is the same object as in items, so assignIndices has already moved its
            // index past the new entry. Without a selection the list ends with none; ThemeIconList
            // scrolls to the top for -1.
            if (selectedItem != null) {
                customList.setSelectedItemIndex(selectedItem.index);
            } else {
                customList.setSelectedItemIndex(1);
                customList.setSelectedItemIndex(-1);
            }
        } else if (requestFrom == REQUEST_APPS_SCREEN_PICK_FROM_GALLERY) {
            ThemeItem item = new ThemeItem();
            item.packageName = uri.toString();
            item.timestamp = (new File(uri.getPath())).lastModified();

            ArrayList<ThemeItem> items = appScreenList.getItems();
            items.add(1, item);
            assignIndices(items);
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
            // The new drawer picture is selected and applied 100 ms later, like a click.
            appScreenList.setSelectedItemIndex(1);
            themePreview.removeCallbacks(allAppsBgApplier);
            themePreview.postDelayed(allAppsBgApplier, 100);
        }
    }


    /**
     * Given colour, else the theme's point colour when the colour is 0, else the default. Example:
     * color 0 with a theme whose pointColor is also 0 gives the default.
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
     * Hotseat icons for a preview: up to four app icons, then the all-apps button, so up to five
     * drawables; null for a null theme or when nothing could be drawn. A theme without named icons
     * shows the device's real apps, with the theme's icon background if it has one.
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
                        // The fourth app icon ends the scan; apps whose icon fails to load do not
                        // count.
                        if (bitmaps.size() == 4) {
                            break;
                        }
                    }
                }
            }
        } else {
            // Named icons are taken once each, in list order; names that fail to load do not count
            // toward the four.
            ArrayList<String> oldNames = new ArrayList<String>();
            for (int i = 0; i < iconNames.size(); i++) {
                String name = iconNames.get(i);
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
        // The theme's own apps button, else the built-in one scaled as an icon.
        allApps = themeHelper.getThemeManager().getIcon(theme, "home_home2apps_button");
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
        // With no bitmaps the result stays null and the loop below does not run.
        if (size > 0) {
            result = new Drawable[size];
        }
        for (int i = 0; i < size; i++) {
            Bitmap bitmap = bitmaps.get(i);
            result[i] = new BitmapDrawable(getResources(), bitmap);
        }
        return result;
    }

    /**
     * Shows the icon help as a full-screen popup that fades in over 550 ms. OK and back both
     * dismiss it; onDismiss and dismissIconMakerHelp clear helpPopup, so a second call replaces
     * the first.
     */
    private void showIconMakerHelp() {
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

        helpPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                helpPopup = null;
            }
        });

        // The content view takes focus in touch mode so the back key reaches its key listener.
        helpPopup.getContentView().setFocusableInTouchMode(true);
        helpPopup.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                switch (keyCode) {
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
        try {
            // If showing fails the error is printed and the popup dropped.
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

    /**
     * Without storage permission the permission page is shown instead and nothing is picked.
     * Otherwise an image picker is chosen and started for result 258; requestFrom is set before
     * starting so the result reaches the right list.
     */
    private void pickImage(int requestionCode) {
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
            if (infos != null && infos.size() > 0) {
                // Prefer a known gallery app; otherwise take the first match.
                ResolveInfo fallback = null;
                // The outer loop stops at the first resolved activity matching any known name, so
                // the resolver's order decides between several galleries.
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
                // Saved with the instance state, so the pick still routes correctly after
                // recreation.
                requestFrom = requestionCode;
                Intent imgIntent = new Intent(temp);
                imgIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                imgIntent.setComponent(new ComponentName(info.activityInfo.packageName,
                        info.activityInfo.name));
                try {
                    startActivityForResult(imgIntent, 258);
                } catch (ActivityNotFoundException e) {
                    LauncherLog.w(LOG_TAG, "Failed to start activity for result " + imgIntent, e);
                }
            } else {
                // No picker installed: a short toast.
                Utilities.showToast(this, R.string.activity_not_found, 0).show();
            }
        }
    }

    private void applyThemeSettings() {
        // Each change is compared with the applied state and logged; null backgrounds compare as
        // empty strings. The request copies every field regardless of its bits, and the completion
        // listener folds only the flagged parts back. Example: same theme with new icons and a new
        // background sets the icon pack and background bits.
        final SettingData current = currentSettings;
        final SettingData original = originalSettings;
        ThemeInfo currentIcon = current.icon == null ? current.theme : current.icon;
        ThemeInfo originalIcon = original.icon == null ? original.theme : original.icon;

        // A null current theme never counts as a theme change.
        boolean themeChanged = current.theme != null && !current.theme.equals(original.theme);
        boolean iconChanged = currentIcon != null && !currentIcon.equals(originalIcon);
        boolean colorChanged = !current.colorData.equals(original.colorData);
        boolean opacityChanged = current.opacity != original.opacity;
        boolean backgroundChanged = !(current.background == null ? "" : current.background)
                .equals(original.background == null ? "" : original.background);
        String currentAllAppsBackground = current.allappsBackground == null ? "" : current.allappsBackground;
        String originalAllAppsBackground = original.allappsBackground == null ? "" : original.allappsBackground;

        if (themeChanged) {
            AppEventTracker.logEvent(this, "Themes.Theme changed");
            String packageName = current.theme.packageName;
            // Built-in themes have no package, so the app's own package is reported.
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

        ThemeApplier.ThemeRequest options = new ThemeApplier.ThemeRequest();
        // A new theme applies all parts; otherwise only the changed icons and colours.
        if (themeChanged) {
            // The theme bit plus the icon pack and point colour bits that the branch below sets
            // one by one. The background bit is added separately.
            options.enabled = ThemeApplier.ThemeRequest.MSG_THEME_ENABLED | ThemeApplier.ThemeRequest.MSG_ICONPACK_ENABLED
                    | ThemeApplier.ThemeRequest.MSG_POINTCOLOR_ENABLED;
        } else {
            if (iconChanged) {
                options.enabled |= ThemeApplier.ThemeRequest.MSG_ICONPACK_ENABLED;
            }
            if (colorChanged) {
                options.enabled |= ThemeApplier.ThemeRequest.MSG_POINTCOLOR_ENABLED;
            }
        }
        if (backgroundChanged) {
            options.enabled |= ThemeApplier.ThemeRequest.MSG_BACKGROUND_ENABLED;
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
        options.multiWallpaper = ThemeController.isMultiWallpaper(options.theme);
        options.multiWallpaperSelectedChangeType = current.multiWallpaperType;
        options.multiWallpaperUsedList = current.multiWallpaperUsedList;
        options.addFavorites = true;
        options.backgroundUri = current.background;
        options.allappsBgOpacity = current.allappsBgOpacity;
        options.allappsBgUri = current.allappsBackground;
        options.bgScroll = current.bgScroll;
        new ThemeApplier(this, themeHelper, applyCallback).applyTheme(options);
    }

    /**
     * The last counted day is stored as yyyyMMdd text; an apply on a new day increments the count
     * and sets theme.changed, one on the same day changes nothing. No preferences means nothing is
     * counted.
     */
    private void updateThemeLikeCount() {
        SharedPreferences prefs = Settings2.getTempPreferences(this);
        if (prefs == null) {
            return;
        }
        int likeCount = prefs.getInt("theme.like_count", 0);
        String lastDate = prefs.getString("theme.like_date", "");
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
            editor.commit();
        }
    }
    private ThemeApplier.OnCompleteListener applyCallback;

    private View lockScreenApply;
    private View lockScreenLayout;

    private View rootView;

    /**
     * True when after differs from before in theme, effective icon pack, colours, opacity, either
     * background or drawer opacity. Built-in variants go through resolveAppliedTheme before icons
     * are compared. Base colours are resolved first, so a base of 0 equals the theme's own point
     * colour. A null before theme never counts as a theme change.
     */
    private boolean isThemeChanged(SettingData before, SettingData after) {
        boolean changed = (before.theme == null || before.theme.equals(after.theme)) ? false : true;

        ThemeInfo themeBeforeIcon = resolveAppliedTheme(before.icon != null ? before.icon : before.theme);
        ThemeInfo themeAfterIcon = resolveAppliedTheme(after.icon != null ? after.icon : after.theme);
        changed |= themeBeforeIcon != null && !themeBeforeIcon.equals(themeAfterIcon);

        ColorData beforeColorData = new ColorData(before.colorData);
        beforeColorData.baseColor = resolvePointColor(before.theme, beforeColorData.baseColor);

        ColorData afterColorData = new ColorData(after.colorData);
        afterColorData.baseColor = resolvePointColor(after.theme, afterColorData.baseColor);

        changed |= !beforeColorData.equals(afterColorData);
        changed |= before.opacity != after.opacity;

        String beforeBackground = before.background;
        String afterBackground = after.background;

        // Null-safe comparison: null and a URI differ, two nulls do not.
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
     * Whether settings depart from what their theme gives by default: a user wallpaper or drawer
     * background, an icon pack other than the theme, colours other than a fresh ColorData, opacity
     * other than 100, or a drawer opacity other than the theme's default.
     */
    private boolean hasCustomization(SettingData changed) {
        boolean customized = changed.background != null;

        ThemeInfo themeAfterIcon = resolveAppliedTheme(changed.theme);
        ThemeInfo themeBeforeIcon = resolveAppliedTheme(changed.icon != null ? changed.icon : changed.theme);

        customized |= !themeBeforeIcon.equals(themeAfterIcon);

        ColorData defaultColor = new ColorData();
        // The default's base is the theme's point colour only when a base is set, so an unset base
        // (0) matches and a base equal to the theme colour matches too.
        defaultColor.baseColor = changed.colorData.baseColor != 0 ? resolvePointColor(changed.theme, 0) : 0;

        customized |= !changed.colorData.equals(defaultColor);
        customized |= changed.opacity != 100;
        customized |= changed.allappsBackground != null;
        customized |= changed.allappsBgOpacity != getAllAppsBgOpacity(changed.theme);

        return customized;
    }

    /**
     * Default drawer opacity: 0 when the theme ships its own drawer background, 30 otherwise (the
     * same 30 a fresh SettingData holds).
     */
    private int getAllAppsBgOpacity(ThemeInfo themeInfo) {
        return (themeInfo != null && themeHelper.getThemeManager()
                .existEntry(themeInfo, "allapps_bg")) ? 0 : 30;
    }

    /**
     * Undo: if the edits differ from the applied state, the applied theme is selected again and
     * refreshRunnable rebuilds currentSettings from a copy of originalSettings.
     */
    private void restoreTheme() {
        SettingData changed = currentSettings;

        if (isThemeChanged(changed, originalSettings)) {
            changed = originalSettings;

            themeList.setSelectedTheme(changed.theme);

            refreshRunnable.run();
            selectDiyTab(confirmView);
        }
    }

    /**
     * Reset: only when something is customised. For a built-in theme the customisations are
     * cleared in originalSettings itself (keeping the icon pack when the retain box is checked)
     * and, if that changed anything, sent to ThemeApplier with the theme, icon and colour bits.
     * Other themes just have their edits replaced from the selected theme.
     */
    private void applyChanges() {
        SettingData changed = currentSettings;

        if (hasCustomization(changed)) {

            SettingData original = originalSettings;

            // Kept to tell afterwards whether clearing changed anything.
            SettingData backupSettings = new SettingData(original);
            boolean isBuiltInTheme = isBuiltInTheme(changed.theme);

            if (isBuiltInTheme) {
                // remove user customization
                original.background = null;
                original.colorData = new ColorData();
                original.colorData.baseColor = resolvePointColor(original.theme, 0);
                original.icon = retainIconCheck.isChecked() ? (original.icon == null ? original.theme : original.icon)
                        : null;
                original.opacity = 100;
                original.allappsBgOpacity = getAllAppsBgOpacity(original.theme);
                original.allappsBackground = null;
                normalizeSettings(original);
            }

            // refreshRunnable rebuilds currentSettings from the selected theme; for the applied
            // theme that is a copy of the cleared originalSettings.
            refreshRunnable.run();
            selectDiyTab(confirmView);

            changed = currentSettings;

            // apply changes
            if (isBuiltInTheme && isThemeChanged(original, backupSettings)) {

                // customization changed
                ThemeApplier.ThemeRequest request = new ThemeApplier.ThemeRequest();
                request.enabled = ThemeApplier.ThemeRequest.MSG_THEME_ENABLED | ThemeApplier.ThemeRequest.MSG_ICONPACK_ENABLED
                        | ThemeApplier.ThemeRequest.MSG_POINTCOLOR_ENABLED;
                request.theme = changed.theme;
                request.iconPack = changed.icon;
                request.colorData.set(changed.colorData);
                request.opacity = changed.opacity;
                request.liveback = changed.liveback != 0;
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
     * Shows a bubble under the recommendation tile when the first theme entry is one and the
     * window has focus. Back or a touch release dismisses it; it fades in over 550 ms and sits 5
     * dp below the tile, 15 px at density 3.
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
        // The second line naming the recommended theme is added only when it has a title.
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
                recommendPopup = null;
            }
        });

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

        try {
            View anchor = themeList.container.getChildAt(0);
            float density = getResources().getDisplayMetrics().density;
            recommendPopup.showAsDropDown(anchor, 0, (int) (5 * density));
        } catch (Exception e) {
            e.printStackTrace();
            recommendPopup = null;
        }
    }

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
     * Opens the wallpaper named by a background URI. file: URIs open the file; theme: URIs of the
     * forms made in loadThemes find the theme in the theme list and open its home_wallpaper entry.
     * Other schemes, more than two path segments or an unknown theme give null. The caller closes
     * the stream.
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
                // Built-in themes have no package of their own and match the app's package; among
                // them the second segment picks the themeType, and a URI without one means
                // DEFAULT_THEME.
                if (packageName.equals(t.packageName != null ? t.packageName : getPackageName())) {
                    if (t.type == ThemeController.THEME_TYPE_DEFAULT) {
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

    /**
     * Finds the first installed lock screen wallpaper activity once; later calls reuse it and only
     * update visibility. Its click handler writes the current background to wallpaperlock.jpg and
     * opens that activity on it.
     */
    @SuppressLint("ServiceCast")
    private void setupLockScreenButton() {
        if (componentName == null) {

            for (String name : LOCK_SCREEN_WALLPAPER_ACTIVITIES) {
                ComponentName cn = ComponentName.unflattenFromString(name);
                try {
                    // getActivityInfo throws NameNotFoundException for a missing component; that
                    // name is skipped.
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
                        if(!granted) {
                            PermissionPageController.getInstance().showPermissionPage(ThemeSettingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, true);
                            return;
                        }
                        EventTracker.sendEvent(ThemeSettingActivity.this, "My theme menu", "lockscreen");
                        AppEventTracker.logEvent(ThemeSettingActivity.this, "Themes.LockScreen clicked");
                        // Without a theme there is no background to hand over.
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

                        // Built-in themes: a changed user background, then the live background
                        // when on, then the device wallpaper when no rotation is in use, else the
                        // first rotation wallpaper. Installed themes: the user background, else
                        // the theme wallpaper (the first rotation one for multi-wallpaper themes).
                        if (isBuiltInTheme(theme)) {

                            if (background != null && !background.equals(originalSettings.background)) {

                                is = openThemeStream(background);

                            } else if (liveback && currentSettings.liveback != 0) {

                                // 라이브백
                                is = themeHelper.getThemeManager().getThemeInputStream(theme,
                                        "home_wallpaper");

                            } else if (!multiWallpaper || currentSettings.multiWallpaperType == ThemeWallpaperManager.NEXT_TYPE_NONE) {
                                // 시스템 배경화면 이미지 가져옴
                                WallpaperManager wm = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);
                                Drawable wallpaperDrawable = wm != null ? wm.getDrawable() : null;

                                if (wallpaperDrawable != null) {

                                    // Full intrinsic size here, unlike the halved preview copy.
                                    int width = wallpaperDrawable.getIntrinsicWidth();
                                    int height = wallpaperDrawable.getIntrinsicHeight();

                                    try {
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

                                // A theme without a wallpaper list falls back to its
                                // home_wallpaper entry.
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

                        // With neither a stream nor a bitmap nothing is written and nothing opens.
                        if (is != null || wallpaperBitmap != null) {

                            // 기존의 임시 파일 제거
                            File oldFile = new File(Environment.getExternalStorageDirectory(),
                                    "/launcherplanet/wallpapers/wallpaper.lock");

                            // A wallpaper.lock file, if present, is deleted; the copy goes to
                            // wallpaperlock.jpg.
                            if (oldFile.exists()) {
                                oldFile.delete();
                            }

                            // jpg 파일로 복사
                            File wallpaperFile = new File(Environment.getExternalStorageDirectory(),
                                    "/launcherplanet/wallpapers/wallpaperlock.jpg");

                            if (!wallpaperFile.exists()) {
                                // 파일의 부모 디렉토리 생성
                                wallpaperFile.getParentFile().mkdirs();
                                createNoMediaFile();
                            }

                            boolean success = false;

                            if (is != null) {
                                success = Utilities.copyFile(is, wallpaperFile);
                            }

                            // The stream is copied first; the rendered device wallpaper is the
                            // fallback.
                            if (!success && wallpaperBitmap != null && Utilities.copyBitmapJpeg(wallpaperBitmap, wallpaperFile)) {
                                success = true;
                            }

                            if (success) {
                                launchImageEditor(Uri.fromFile(wallpaperFile));
                            } else {
                                Log.e("ThemeSettingActivity", "failed copy to wallpaperlock.jpg");
                                Utilities.showToast(ThemeSettingActivity.this, "Please, retry!!!", Toast.LENGTH_SHORT).show();
                            }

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

        lockScreenLayout.setVisibility(componentName != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the found lock screen activity on the image; failures toast through
     * startActivitySafely.
     */
    private void launchImageEditor(Uri data) {
        if (componentName != null && data != null) {
            final Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.setType("image/*");
            intent.setData(data);
            startActivitySafely(intent, true);
        }

    }

    /**
     * The .nomedia file keeps media scanners out of the wallpapers directory; failure to create it
     * is printed.
     */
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

    /**
     * On API 23 and later a hint is shown before sharing.
     */
    private void showMessageAppToast() {
        if (Build.VERSION.SDK_INT >= 23) {
            Utilities.showToast(this, R.string.setting_theme_msg_messageapp, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares a text with a store details link: the app's own name and package for built-in themes
     * or themes in this package, the theme's otherwise.
     */
    private void shareTheme() {
        showMessageAppToast();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        ThemeInfo theme = currentSettings.theme;

        String packageName;
        String appName;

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

    /**
     * Shares an image of the DIY preview with a logo strip below. Without storage permission it
     * asks (request 100) and stops. The preview is drawn in capture mode into a bitmap taller by
     * the logo scaled to the preview width, less 1 dp, then saved as mytheme.jpg and sent with
     * ACTION_SEND.
     */
    private void sharePreview() {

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
                // Example: width 1080 and a 360x60 logo give ratio 3 and a 180 px strip; at
                // density 3 the bitmap is height + 177 px and the logo fills its last 180 px.
                final float ratio = (float)width / logoWidth;
                final int s = (int) (logoHeight * ratio);
                final int h = height + (s - (int) (1 * getResources().getDisplayMetrics().density));

                bitmap = Bitmap.createBitmap(width, h, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xfffcfcfc);

                Canvas canvas = new Canvas(bitmap);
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

                    // The bitmap is recycled only after a successful write; the file now holds the
                    // image.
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

            // A preview not yet laid out has no size and cannot be drawn.
            Log.e("ThemeSettingActivity", "failed share preview. width=" + width + " height=" + height);
        }
    }

    /**
     * Deletes a user picture and its list entries. Download-directory paths are removed from both
     * background lists, others only from target. In target the selection lands on the removed
     * position, now the next entry; in another list it shifts down by one when it came after, e.g.
     * selected 5 with 2 removed gives 4. Then target's click listener applies the new selection.
     */
    private void deleteTheme(ThemeIconList target, ThemeItem item, int position) {
        Uri icon = Uri.parse(item.packageName);
        File file = new File(icon.getPath());
        if (file.exists()) {
            file.delete();
        }

        ArrayList<ThemeIconList> lists = new ArrayList<ThemeIconList>();

        if (item.packageName.toString().contains("/imagnet")) {
            lists.add(appScreenList);
            lists.add(customList);
        } else {
            lists.add(target);
        }

        for (ThemeIconList list : lists) {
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

                assignIndices(list.getItems());

                if (selected > -1 && selected < list.getItemCount()) {
                    list.setSelectedItemIndex(selected);
                }
            }
        }
        // Lets the list's own runnable apply whatever is now at that position.
        target.itemClickListener.onItemClick(position);

        // An emptied list also clears the drawer layer of the DIY preview.
        if (target.getItemCount() < 1) {
            diyPreview.releaseAllAppsBg();
            diyPreview.invalidate();
        }
    }
    private View contentView;
    private View bottomView;
    private View settingsView;
    private SettingData appliedSettings;

    // Auto Change Wallpaper Panel
    private GridView autoChangeGrid;
    private GridView iconBgGrid;

    // icon screen background items
    private IconBgAdapter iconAdapter;
    private ArrayList<ThemeItem> appScreenBgItems;
    private int[] iconBgResIds;
    private ImageView[] iconBgImages;

    /**
     * Renders a tile with a label: the bg drawable (or white) inside a pading/2 inset, the label
     * in 20 px centred lines at width minus pading, and an optional top drawable above it. With
     * top, the pair is centred as a block of top height plus one line height plus label height.
     */
    private Bitmap createLabeledIcon(int width, int height, String label, Drawable bg, Drawable top, int pading) {
        Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);

        tempCanvas.clipRect(
                pading / 2, pading / 2,
                width - pading / 2, height - pading / 2);
        if (bg != null) {
            bg.setBounds(
                    pading / 2, pading / 2,
                    width - pading / 2, height - pading / 2);
            bg.draw(tempCanvas);
        } else {
            tempCanvas.drawRGB(255, 255, 255);
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(20);
        textPaint.setColor(0xff626262);
        textPaint.setAntiAlias(true);
        StaticLayout label0Layout = new StaticLayout(label, textPaint, width - pading,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        float textX = (width - label0Layout.getEllipsizedWidth()) / 2.0f;
        float textY = (height - label0Layout.getHeight()) / 2.0f;

        if (top != null) {
            int totalHeight = top.getIntrinsicHeight() + label0Layout.getHeight()
                    / label0Layout.getLineCount() + label0Layout.getHeight();

            int left = (width - top.getIntrinsicWidth()) / 2;
            int top0 = (height - totalHeight) / 2;
            top.setBounds(left, top0, left + top.getIntrinsicWidth(), top0
                    + top.getIntrinsicHeight());
            top.draw(tempCanvas);
            textY = top0 + totalHeight - label0Layout.getHeight();
        }

        tempCanvas.save();
        tempCanvas.translate(textX, textY);
        label0Layout.draw(tempCanvas);
        tempCanvas.restore();

        return tempBitmap;
    }

    /**
     * Handles an uninstalled package: its entries leave all four lists. If it was the applied
     * theme or icon pack, ResourceManager clears it, settings and selections are reloaded and
     * THEME_APPLIED is broadcast. The theme list keeps its selection on the same theme by shifting
     * it past the removed entry.
     */
    private void removeThemePackage(String packageName) {
        if (themeList != null) {
            ThemeInfo theme = appliedSettings.theme;
            ThemeInfo icon = appliedSettings.icon;
            boolean recreate = false;

            int index = findThemeIndex(themeList, packageName, null);
            if (index != -1) {
                int selectedIndex = themeList.selectedIndex;
                if (theme != null && packageName.equals(theme.packageName)) {
                    themeHelper.clearCurrentTheme();
                    recreate = true;
                }
                themeList.removeItem(index);
                assignIndices(themeList.getItems());
                if (selectedIndex > index) {
                    themeList.setSelectedItemIndex(selectedIndex - 1);
                } else {
                    themeList.setSelectedItemIndex(selectedIndex);
                }
            }

            index = findThemeIndex(iconList, packageName, null);
            if (index != -1) {
                if (icon != null && packageName.equals(icon.packageName)) {
                    themeHelper.clearCurrentIconPack();
                    recreate = true;
                }
                iconList.setSelectedItemIndex(-1);
                iconList.removeItem(index);
                assignIndices(iconList.getItems());
            }

            // Wallpaper and drawer entries made from the theme carry its ThemeInfo, so they match
            // by package too; only the first match in each list is removed.
            index = findThemeIndex(customList, packageName, null);
            if (index != -1) {
                customList.setSelectedItemIndex(-1);
                customList.removeItem(index);
                assignIndices(customList.getItems());
            }

            index = findThemeIndex(appScreenList, packageName, null);
            if (index != -1) {
                appScreenList.setSelectedItemIndex(-1);
                appScreenList.removeItem(index);
                assignIndices(appScreenList.getItems());
            }

            // Reloading rebuilds originalSettings and currentSettings so they no longer name the
            // removed package.
            if (recreate) {
                loadResourceManager();
                loadSettingData();
                restoreSelection((Bundle) null);

                Intent changeIntent = new Intent("com.cysanix.launcher.intent.action.THEME_APPLIED");
                sendBroadcast(changeIntent);
            }

            // The preview refresh runs 100 ms later through the same coalescing as a theme tap.
            themePreview.removeCallbacks(refreshRunnable);
            themePreview.postDelayed(refreshRunnable, 100);
        }
    }

    /**
     * Recreates only for packages that are themes, so other installs leave the screen alone.
     */
    private void recreateIfInstalled(String packageName) {
        if (isThemeInstalled(packageName)) {
            recreate();
        }
    }

    /**
     * A package counts as installed only while it still resolves an activity for the
     * "com.cysanix.launcher.THEME" action.
     */
    private boolean isThemeInstalled(String packageName) {
        Intent intent = new Intent("com.cysanix.launcher.THEME");
        intent.setPackage(packageName);
        return (getPackageManager().resolveActivity(intent, 0) != null);
    }

    /**
     * A null list gives false; value must not be null.
     */
    private boolean containsString(String[] list, String value) {
        if (list != null) {
            for (String s : list) {
                if (value.equals(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the rotation panel, hiding both bottom bars. Values come from a saved bundle or, with
     * none, from ResourceManager; rotation counts as enabled only if saved so and the current
     * background is "auto". Entries: the gallery tile, the "current" wallpaper, then a copy of
     * each DIY list entry.
     */
    private void loadAutoChangeState(Bundle state) {
        autoChangeBody.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.GONE);
        mainBottomView.setVisibility(View.GONE);

        autoBackgroundOpened = true;

        int timeCycle;
        boolean bgScrolling;
        boolean enabled;
        String[] selectedList = null;

        if (state != null) {
            timeCycle = state.getInt("acb_timecycle");
            bgScrolling = state.getBoolean("acb_bgscrolling", true);
            enabled = state.getBoolean("acb_enabed", false);
            selectedList = state.getStringArray("acb_selectedlist");
        } else {
            timeCycle = themeHelper.getWallpaperAutoTimeCycle();
            bgScrolling = themeHelper.isWallpaperAutoBgScrolling();
            enabled = (themeHelper.isWallpaperAutoEnabled() && "auto".equals(currentSettings.background));
            if (enabled) {
                selectedList = themeHelper.getWallpaperAutoList();
            }
        }

        autoBackgroundTimeText.setText(getAutoChangeTimeText(timeCycle));
        autoBackgroundTimeText.setTag(timeCycle);
        autoOptionBgScroll.setChecked(bgScrolling);
        autoBackgroundEnableCheck.setChecked(enabled);

        ArrayList<ItemState> list = new ArrayList<ItemState>();
        ItemState state0 = new ItemState();
        ThemeItem item0 = new ThemeItem();
        item0.type = 1;
        state0.item = item0;
        list.add(state0);

        ItemState state1 = new ItemState();
        ThemeItem item1 = new ThemeItem();
        item1.packageName = "current";
        item1.theme = currentSettings.theme;
        state1.item = item1;
        // With no saved list only "current" is checked, so the panel never opens with nothing
        // checked in that case.
        state1.checked = ((selectedList == null) || containsString(selectedList, item1.packageName));
        list.add(state1);

        // Copies keep the DIY list's own objects and indices untouched.
        for (ThemeItem item : customList.getItems()) {
            if (item.type == 1) {
                continue; // the list's gallery tile; state0 is this list's own
            }
            ItemState itemState = new ItemState();
            itemState.item = new ThemeItem(item);
            itemState.checked = containsString(selectedList, itemState.item.packageName);
            list.add(itemState);
        }

        autoChangeItems = list;
        setAutoChangeList(list);
    }

    /**
     * Replaces the grid adapter, stopping the old one's loader first.
     */
    private void setAutoChangeList(ArrayList<ItemState> items) {
        if (autoChangeAdapter != null) {
            autoChangeAdapter.destory();
        }
        autoChangeAdapter = new AutoChangeAdapter(this, R.layout.theme_setting_autochange_bg_item, R.id.image, 3 * 6, items);
        autoChangeGrid.setAdapter(autoChangeAdapter);
    }

    private void hideAutoChangeView() {
        autoChangeBody.setVisibility(View.GONE);
        bottomView.setVisibility(View.VISIBLE);
        mainBottomView.setVisibility(View.VISIBLE);
        autoBackgroundOpened = false;
    }

    /**
     * Saves the rotation panel. Clicks keep at least one entry checked, so "enabled" means two or
     * more: one entry saves as disabled with no list. The DIY selection is cleared and the
     * background becomes "auto" or null; live or theme rotation is switched off as for a picked
     * wallpaper, and the scroll choice is written as the wallpaper mode.
     */
    private void saveAutoChangeSettings() {
        String[] selectedList = autoChangeAdapter.getSelectedList();

        ResourceManager.WallpaperAutoData wallpaperAutoData = new ResourceManager.WallpaperAutoData();
        // The tag holds the time cycle loaded with the panel or picked in the time dialog. A
        // missing tag saves as 0.
        wallpaperAutoData.timeCycle = (autoBackgroundTimeText.getTag() == null) ? 0 : (Integer) autoBackgroundTimeText.getTag();
        wallpaperAutoData.enabled = ((selectedList != null) && (selectedList.length != 1));
        if (!wallpaperAutoData.enabled) {
            selectedList = null;
        }
        wallpaperAutoData.list = selectedList;
        wallpaperAutoList = selectedList;
        wallpaperAutoData.bgScrolling = autoOptionBgScroll.isChecked();
        themeHelper.saveWallpaperAutoData(wallpaperAutoData);

        customList.setSelectedItemIndex(-1);

        currentSettings.background = wallpaperAutoData.enabled ? "auto" : null;

        scrollBgCheck.setChecked(wallpaperAutoData.bgScrolling);

        themePreview.releaseWallpaper();
        themePreview.setWallpaperDrawable(getBackgroundDrawable(currentSettings));

        boolean theme_livewallpaper =
                currentSettings.theme != null && currentSettings.theme.liveback == 1;
        boolean theme_multiwallpaper = ThemeController.isMultiWallpaper(currentSettings.theme);

        if (theme_livewallpaper && currentSettings.liveback != 0) {
            liveBackCheck.setChecked(false);
        } else if (theme_multiwallpaper) {
            if (currentSettings.multiWallpaperType != ThemeWallpaperManager.NEXT_TYPE_NONE) {
                multiWallpaperCheck.setChecked(false);
            }
        }

        applySettings(currentSettings);

        // True here when called from the done button, which saves before hiding the panel.
        if (autoBackgroundOpened == true) {
            SharedPreferences pref = Settings2.getSettingPreferences(this);
            pref.edit()
                    .putInt("workspace.wallpaper_mode",
                            autoOptionBgScroll.isChecked() ? 0 : 2).commit();
            Intent intent = new Intent("com.cysanix.launcher.intent.action.WALLPAPER_CHANGED");
            sendBroadcast(intent);
        }
    }

    /**
     * Label of a time cycle: values not in the table fall to index 4, the last option, shown with
     * its short label. Example: 3600 * 3 is index 1.
     */
    private int getAutoChangeTimeText(int tag) {
        int index = findAutoChangeOptionIndex(tag);
        return index == 4 ? R.string.setting_theme_auto_change_option0_short : AutoChangeTimeDialog.textIds[index];
    }

    private int findAutoChangeOptionIndex(int tag) {
        for (int i = 0; i < AutoChangeTimeDialog.optionValues.length; i++) {
            if (AutoChangeTimeDialog.optionValues[i] == tag) {
                return i;
            }
        }
        return 4;
    }

    /**
     * Opens the icon background page. Positions 0 to 7 are built-in backgrounds, 8 on are themes
     * with an icon background. OK saves the choice as "THEME_ICON_BACKROUND_DEFAULT/<position>" or
     * the theme's flattened key, broadcasts THEME_APPLIED after 100 ms and goes home after 1 s.
     */
    private void showIconBgView() {
        AppEventTracker.logEvent(this, "IconBG page view");

        detailPanel.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.GONE);
        mainBottomView.setVisibility(View.GONE);

        Button btnok = (Button) findViewById(R.id.btnIconBgOk);
        btnok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (iconAdapter == null) {
                    return;
                }

                if (iconAdapter.getSelectedItemPosition() == -1) {
                    return;
                }

                SharedPreferences defaultPrefs = ResourceManager.getSharedPreferences(ThemeSettingActivity.this);
                if (defaultPrefs != null) {
                    SharedPreferences.Editor editor = null;
                    int position = iconAdapter.getSelectedItemPosition();
                    // Built-in positions, 0 included, are saved by number; later ones by the
                    // theme's key.
                    if (position < 8) {
                        editor = defaultPrefs.edit();
                        editor.putString("theme.icon.backround", "THEME_ICON_BACKROUND_DEFAULT/" + position);
                        editor.commit();
                    } else {
                        ThemeItem item = iconAdapter.getItem(iconAdapter.getSelectedItemPosition());
                        if (item == null) {
                            return;
                        }
                        editor = defaultPrefs.edit();
                        editor.putString("theme.icon.backround", item.theme.flattenToStringExceptDesc());
                        editor.commit();
                    }

                    handler.postDelayed(new Runnable() {

                        public void run() {
                            AppEventTracker.logEvent(ThemeSettingActivity.this, "IconBG set");
                            Intent changeIntent = new Intent("com.cysanix.launcher.intent.action.THEME_APPLIED");
                            sendBroadcast(changeIntent);
                        }
                    }, 100);

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setPackage(getPackageName());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT
                                    | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException nfe) {
                                LauncherLog.w("ThemeSettingActivity", "Failed to start activity " + intent, nfe);
                            }
                            finish();
                        }

                    }, 1000);
                }
            }
        });

        // The four sample icons start from their plain images until a selection redraws them.
        for (int i = 0; i < iconBgImages.length; i++) {
            iconBgImages[i].setImageResource(iconBgResIds[i]);
        }

        iconAdapter = new IconBgAdapter(this, R.layout.view_theme_icon_bg_change_row, appScreenBgItems);
        iconBgGrid.setAdapter(iconAdapter);
        iconBgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (iconAdapter.getSelectedItemPosition() != position) {
                    iconAdapter.setSelectItemPosition(position);
                    iconAdapter.notifyDataSetChanged();
                    updateIconBgPreview(position);
                }
            }
        });

        // Initial selection: the saved key, else the applied theme's entry, else 0. Example: the
        // applied theme third in the list gives position 10.
        int itemSelectedPosition = 0;

        String key = ResourceManager.getSharedPreferences(this).getString("theme.icon.backround",
                null);
        if (key == null || key.equals("")) {
            ThemeController themeManager = themeHelper.getThemeManager();
            ThemeInfo icon = themeManager.getAppliedTheme();
            if (icon != null && appScreenBgItems != null && appScreenBgItems.size() > 0) {
                for (int i = 0; i < appScreenBgItems.size(); i++) {
                    ThemeItem item = appScreenBgItems.get(i);
                    String itemKey = item.theme.flattenToStringExceptDesc();
                    if (icon.flattenToStringExceptDesc().equals(itemKey)) {
                        itemSelectedPosition = i + 8;
                        break;
                    }
                }
            }
        } else {
            boolean isDefaultIconBg = false;
            // Only keys naming positions 0 to 7 count as built-in; anything else is matched
            // against the theme entries.
            if (key.contains("THEME_ICON_BACKROUND_DEFAULT/")) {
                int defaultIconBgCount = 8;
                for (int i = 0; i < defaultIconBgCount; i++) {
                    if (key.equals("THEME_ICON_BACKROUND_DEFAULT/" + i)) {
                        isDefaultIconBg = true;
                        itemSelectedPosition = i;
                        break;
                    }
                }
            }

            if (!isDefaultIconBg && appScreenBgItems != null && appScreenBgItems.size() > 0) {
                for (int i = 0; i < appScreenBgItems.size(); i++) {
                    ThemeItem item = appScreenBgItems.get(i);
                    String itemKey = item.theme.flattenToStringExceptDesc();
                    if (key.equals(itemKey)) {
                        itemSelectedPosition = 8 + i;
                        break;
                    }
                }
            }

        }
        iconAdapter.setSelectItemPosition(itemSelectedPosition);
        updateIconBgPreview(itemSelectedPosition);
    }

    private void hideIconBgView() {
        bottomView.setVisibility(View.VISIBLE);
        mainBottomView.setVisibility(View.VISIBLE);
        detailPanel.setVisibility(View.GONE);
    }

    /**
     * Shows the four sample icons with a background: position 0 the plain samples, 1 to 7 the
     * built-in background for each tile, 8 on the theme's first background and mask on every tile.
     */
    private void updateIconBgPreview(int position) {
        if (iconAdapter != null) {
            ThemeController themeManager = themeHelper.getThemeManager();
            if (position == 0) {
                for (int i = 0; i < iconBgImages.length; i++) {
                    iconBgImages[i].setImageResource(iconBgResIds[i]);
                }
            } else if (position < 8) {
                for (int i = 0; i < iconBgImages.length; i++) {
                    int resId = themeManager.getDefaultIconBgId(position, i + 1);
                    if (resId > -1) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                        if (bitmap != null) {
                            Bitmap iconBG = Utilities.createIconBitmap(getResources().getDrawable(
                                    iconBgResIds[i]), this, bitmap, null, themeHelper.getAppIconScale(),
                                    themeHelper.getAppIconGravity());
                            if (iconBG != null) {
                                iconBgImages[i].setImageBitmap(iconBG);
                            }
                            bitmap.recycle();
                        }
                    }
                }
            } else {
                // Uses the adapter's selection rather than position; the callers set both to the
                // same value first.
                ThemeItem item = iconAdapter.getItem(iconAdapter.getSelectedItemPosition());
                if (item == null) {
                    return;
                }
                Bitmap[] icons = themeManager.getIcons(item.theme, "appicon_background",
                        8);
                Bitmap mask = themeManager.getIcon(item.theme, "appicon_mask");
                if (icons != null) {
                    for (int i = 0; i < iconBgImages.length; i++) {
                        Bitmap iconBG = Utilities.createIconBitmap(getResources().getDrawable(
                                iconBgResIds[i]), this, icons[0], mask, themeHelper.getAppIconScale(),
                                themeHelper.getAppIconGravity());
                        if (iconBG != null) {
                            iconBgImages[i].setImageBitmap(iconBG);
                        }
                    }
                }
            }

        }
    }

    /**
     * Grid of icon backgrounds: eight built-in cells come first, then items; position p of 8 or
     * more is items[p - 8].
     */
    public class IconBgAdapter extends ArrayAdapter<ThemeItem> {
        private ArrayList<ThemeItem> items = null;
        private Context context = null;
        private int layoutId;
        private int selectedPosition = -1;
        private com.cysanix.launcher.theme.ThemeController themeManager = null;

        public IconBgAdapter(Context context, int layoutId, ArrayList<ThemeItem> items) {
            super(context, layoutId, items);
            this.context = context;
            this.layoutId = layoutId;
            this.items = items;
            this.themeManager = themeHelper.getThemeManager();
        }

        public int getCount() {
            return items != null ? items.size() + 8 : 8;
        }

        public ThemeItem getItem(int position) {
            ThemeItem ti = null;
            if (position > -1 && items.size() > (position - 8)) {
                ti = items.get(position - 8);
            }
            return ti;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses the holder on recycled views. Built-in cells show the first image of that
         * background; theme cells show the mask if any and the theme's first background, else the
         * plain built-in one. The check mark follows selectedPosition.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            IconBgHolder holder;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(layoutId, null);
            }

            holder = (IconBgHolder) v.getTag();
            if (holder == null) {
                holder = new IconBgHolder();
                holder.position = position;

                holder.iconBgContainer = v.findViewById(R.id.viewIconBg);
                holder.bgImage = (ImageView) v.findViewById(R.id.iviewBg);
                holder.maskImage = (ImageView) v.findViewById(R.id.iviewMask);
                holder.checkImage = (ImageView) v.findViewById(R.id.iviewCheck);
                v.setTag(holder);
            } else {
                holder.position = position;
            }
            if (position < 8) {
                int bgResId = themeManager.getDefaultIconBgId(position, 1);
                if (bgResId > -1) {
                    holder.bgImage.setImageDrawable(context.getResources().getDrawable(bgResId));
                }
                holder.maskImage.setVisibility(View.GONE);
            } else {
                ThemeItem item = getItem(position);
                if (item != null) {
                    Bitmap mask = themeManager.getIcon(item.theme, "appicon_mask");
                    if (mask != null) {
                        holder.maskImage.setVisibility(View.VISIBLE);
                        holder.maskImage.setImageBitmap(mask);
                    } else {
                        holder.maskImage.setVisibility(View.GONE);
                    }

                    Bitmap[] icons = themeManager.getIcons(item.theme, "appicon_background",
                            8);

                    if (icons != null) {
                        holder.bgImage.setImageBitmap(icons[0]);
                    } else {
                        int bgResId = themeManager.getDefaultIconBgId(0, 1);
                        if (bgResId > -1) {
                            holder.bgImage.setImageDrawable(context.getResources().getDrawable(bgResId));
                        }
                    }
                }

            }

            if (selectedPosition > -1 && selectedPosition == position) {
                holder.checkImage.setVisibility(View.VISIBLE);
            } else {
                holder.checkImage.setVisibility(View.GONE);
            }

            return v;
        }

        public void setSelectItemPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedItemPosition() {
            return selectedPosition;
        }

        private class IconBgHolder {
            int position;
            View iconBgContainer;
            ImageView bgImage;
            ImageView maskImage;
            ImageView checkImage;
        }
    }
    private View mainBottomView;

    /**
     * Reset dialog, yes: the retain box is cleared first, so applyChanges drops the icon pack
     * along with the other customisations.
     */
    @Override
    public void doPositiveClick(String id, Bundle args) {
        if ("dialog.retainiconforreset".equals(id)) {
            retainIconCheck.setChecked(false);
            applyChanges();
        }
    }

    /**
     * Reset dialog, no: the retain box stays checked and applyChanges keeps the icon pack.
     */
    @Override
    public void doNegativeClick(String id, Bundle args) {
        if ("dialog.retainiconforreset".equals(id)) {
            applyChanges();
        }
    }

    private View autoChangeHeader;

    /**
     * The time dialog reports the chosen row; the label and the tag (the option's value) change
     * only when it closes with a valid index. saveAutoChangeSettings later reads the tag.
     */
    @Override
    public void onDialogFragmentDestroy(String id, Bundle result, boolean toClose) {
        if ("dialog.autochange.time".equals(id)) {
            int index = result.getInt("index", -1);
            if (index >= 0 && toClose) {
                autoBackgroundTimeText.setText(index == 4 ? R.string.setting_theme_auto_change_option0_short : AutoChangeTimeDialog.textIds[index]);
                autoBackgroundTimeText.setTag(AutoChangeTimeDialog.optionValues[index]);
            }
        }
    }

    /**
     * Built-in variants: type default with a themeType starting "default", excluding DEFAULT_THEME
     * itself.
     */
    private boolean isDefaultTheme(ThemeInfo theme) {
        return theme != null && theme.type == ThemeController.THEME_TYPE_DEFAULT &&
                theme.themeType != null &&
                !theme.themeType.equals(ResourceManager.DEFAULT_THEME) &&
                theme.themeType.startsWith("default");
    }

    private ThemeInfo appliedTheme;

    /**
     * Maps those variants to appliedTheme when it is set; otherwise returns theme unchanged.
     */
    private ThemeInfo resolveAppliedTheme(ThemeInfo theme) {
        return appliedTheme != null && theme != null && isDefaultTheme(theme) ? appliedTheme : theme;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionPageController.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    private int itemWidth;
    private int itemHeight;

    private View titleView;

    /**
     * Package events while the screen is open. Updates (EXTRA_REPLACING) and CHANGED events do
     * nothing; a removal drops the package from the lists, an install recreates the screen if the
     * package is a theme. The package name is the data URI's scheme-specific part.
     */
    private class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                Uri data = intent.getData();
                String packageName = data.getSchemeSpecificPart();
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (packageName == null || packageName.length() == 0) {
                    // they sent us a bad intent
                    return;
                }

                if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    if (!replacing) {
                        removeThemePackage(packageName);
                    }
                } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    if (!replacing) {
                        recreateIfInstalled(packageName);
                    }
                }
            }
        }
    }

    /**
     * Rotation grid adapter. Landscape thumbnails are 82x88 dp; portrait ones are 72x88 dp with 10
     * dp of it left empty. At density 2 these are 164x176, 144x176 and 20 px.
     */
    private class AutoChangeAdapter extends ImageAdapter<ItemState> {
        private int thumbWidth;
        private int thumbHeight;
        private int portraitWidth;
        private int portraitHeight;
        private int gapWidth;


        public AutoChangeAdapter(Context context, int layout, int id, int defaultImg, List<ItemState> initItems) {
            super(context, layout, id, defaultImg, initItems);

            float density = context.getResources().getDisplayMetrics().density;
            thumbWidth = (int)(82 * density);
            thumbHeight = (int)(88 * density);
            portraitWidth = (int)(72 * density);
            portraitHeight = (int)(88 * density);
            gapWidth = (int)(10 * density);
        }

        /**
         * Binds a cell and its click. The gallery tile picks a new image (513); other cells
         * toggle. Unchecking the last checked cell is undone, so at least one stays checked, and
         * the enable box follows "more than one checked". Example: two checked, unchecking one
         * leaves one and clears the box.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemState itemState = getItem(position);
            itemState.position = position;
            View view = super.getView(position, convertView, parent);
            view.setTag(itemState);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int selectedCount = getSelectedCount();
                    ItemState item = (ItemState)view.getTag();

                    if (item.item != null && item.item.type == 1) {
                        pickImage(513);
                    } else {
                        item.checked = !item.checked;
                        if (item.checked) {
                            ++selectedCount;
                        } else {
                            --selectedCount;
                            // keep at least one item checked
                            if (selectedCount == 0) {
                                item.checked = !item.checked;
                                ++selectedCount;
                            }
                        }
                    }
                    onSelect(item, view);
                    autoBackgroundEnableCheck.setChecked(selectedCount > 1);
                }
            });
            onSelect(itemState, view);

            if (itemState.item != null && itemState.item.type == 1) {
                view.findViewById(R.id.more).setVisibility(View.VISIBLE);
                ((ImageView)view.findViewById(R.id.image)).setImageDrawable(null);
            } else {
                view.findViewById(R.id.more).setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Thumbnail for an entry: the theme wallpaper, the current wallpaper for "current" (the
         * device one for built-in variants or no theme), or the user file decoded with
         * subsampling. Orientation picks the thumbnail size and is stored in selected. Example at
         * density 2: a 720x1280 image gives a 144x176 bitmap with the picture 124 px wide.
         */
        @Override
        public Bitmap loadBitmap(ItemState data) {
            Resources res = ThemeSettingActivity.this.getResources();
            Bitmap bitmap = null;

            ThemeItem item = data.item;
            boolean isPortrait = false;
            int itemWidth = thumbWidth;
            int itemHeight = thumbHeight;

            if (item.type == 1) {
                return null;
            }

            Bitmap orgBitmap = null;
            {
                if (item.theme != null && !"current".equals(item.packageName)) {
                    orgBitmap = themeHelper.getThemeManager().getWallpaper(item.theme, "home_wallpaper", itemWidth, itemHeight);
                } else if (item.packageName != null) {
                    if ("current".equals(item.packageName)) {
                        if (isDefaultTheme(item.theme) || item.theme == null) {
                            Drawable systemWallpaper = getSystemWallpaper();
                            if (systemWallpaper instanceof BitmapDrawable) {
                                orgBitmap = ((BitmapDrawable)systemWallpaper).getBitmap();
                            }
                        } else {
                            orgBitmap = themeHelper.getThemeManager().getWallpaper(item.theme, "home_wallpaper", itemWidth, itemHeight);
                        }
                    } else {
                        try {
                            String path = Uri.parse(item.packageName).getPath();
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            opt.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, opt);

                            if (opt.outWidth > 0 && opt.outHeight > 0) {
                                opt.inSampleSize = Utilities.computeSampleSize(opt, itemWidth, itemHeight);
                            }
                            opt.inJustDecodeBounds = false;

                            orgBitmap = BitmapFactory.decodeFile(path, opt);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Nothing to show: a labelled placeholder at the landscape size.
            if (orgBitmap == null) {
                return createLabeledIcon(itemWidth, itemHeight, res.getString(R.string.setting_theme_no_preview_img_msg), res.getDrawable(R.drawable.btn_livewallpaper_nor), null, 0);
            }

            isPortrait = orgBitmap.getWidth() < orgBitmap.getHeight();
            data.selected = isPortrait;
            itemWidth = isPortrait ? portraitWidth : thumbWidth;
            itemHeight = isPortrait ? portraitHeight : thumbHeight;

            bitmap = Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            int drawableWidth = itemWidth;
            if (isPortrait) {
                drawableWidth -= gapWidth;
            }
            // Stretches the source to the cell, so portrait and landscape pictures fill their own
            // thumbnail shape.
            canvas.scale((float)drawableWidth / (float)orgBitmap.getWidth(), (float)itemHeight / (float)orgBitmap.getHeight());
            canvas.drawBitmap(orgBitmap, 0, 0, null);
            orgBitmap.recycle();
            canvas.setBitmap(null);

            return bitmap;
        }

        /**
         * Puts a loaded thumbnail into its cell on the UI thread, only while the grid is visible
         * and the cell on screen; the child is position minus the first visible one. A cell
         * already showing the same bitmap is left alone; otherwise it fades from 0.3 to 1 over 300
         * ms.
         */
        @Override
        public void finish(final ItemState data, Bitmap bitmap) {
            if (bitmap != null) {
                final Bitmap finalBitmap = bitmap;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GridView grid = themeGrid;
                        if (grid.getVisibility() != View.VISIBLE) {
                            return;
                        }
                        int start = grid.getFirstVisiblePosition();
                        int end = grid.getLastVisiblePosition();
                        if (!(start <= data.position && end >= data.position)) {
                            return;
                        }

                        FrameLayout frame = (FrameLayout)grid.getChildAt(data.position - start);
                        ImageView imageView = (ImageView)frame.findViewById(R.id.image);
                        Drawable drawable = imageView.getDrawable();
                        if (drawable instanceof BitmapDrawable) {
                            if (((BitmapDrawable)drawable).getBitmap() == finalBitmap) {
                                return;
                            }
                        }

                        AlphaAnimation alphaAnim = new AlphaAnimation(0.3f, 1.0f);
                        alphaAnim.setDuration(300);
                        imageView.setAnimation(alphaAnim);
                        imageView.setImageBitmap(finalBitmap);
                        onSelect(data, frame);
                    }
                });
            }
        }

        /**
         * Checked entries show a marker: select_h for portrait images, select_w for others;
         * unchecked entries show none.
         */
        public void onSelect(ItemState itemState, View view) {
            if (itemState.checked) {
                if (itemState.selected) {
                    view.findViewById(R.id.select_w).setVisibility(View.GONE);
                    view.findViewById(R.id.select_h).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.select_w).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.select_h).setVisibility(View.GONE);
                }
            } else {
                view.findViewById(R.id.select_w).setVisibility(View.GONE);
                view.findViewById(R.id.select_h).setVisibility(View.GONE);
            }
        }

        /**
         * Counts checked entries over the whole adapter, not just visible cells.
         */
        public int getSelectedCount() {
            int selectedCount = 0;
            int count = getCount();
            for (int i = 0; i < count; i++) {
                ItemState item = getItem(i);
                if (item.checked) {
                    ++selectedCount;
                }
            }
            return selectedCount;
        }

        /**
         * URIs of checked entries in grid order, skipping entries without one (the gallery tile);
         * null when none.
         */
        public String[] getSelectedList() {
            int count = getCount();
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < count; i++) {
                ItemState item = getItem(i);
                if (item.checked && item.item.packageName != null) {
                    list.add(item.item.packageName);
                }
            }
            return list.size() > 0 ? list.toArray(new String[0]) : null;
        }
    }

    /**
     * Time cycle choice. optionValues runs parallel to textIds; the argument index preselects a
     * row, and a click reports the row index to the activity as "dialog.autochange.time".
     */
    public static class AutoChangeTimeDialog extends DialogFragment {
        public static final int[] textIds = {
            R.string.setting_theme_auto_change_option1,
            R.string.setting_theme_auto_change_option3,
            R.string.setting_theme_auto_change_option6,
            R.string.setting_theme_auto_change_option12,
            R.string.setting_theme_auto_change_option0,
        };

        public static final int[] optionValues = {
            3600,
            3600 * 3,
            3600 * 6,
            3600 * 12,
            0
        };

        public static AutoChangeTimeDialog newInstance(int index) {
            AutoChangeTimeDialog adlg = new AutoChangeTimeDialog();
            Bundle arguments = new Bundle();
            arguments.putInt("index", index);
            adlg.setArguments(arguments);
            return adlg;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            ArrayList<ListItem> items = new ArrayList<ListItem>();
            for (int i = 0; i < textIds.length; i++) {
                ListItem item = new ListItem();
                item.title = getString(textIds[i]);
                item.tag = optionValues[i];
                items.add(item);
            }

            final Dialog dialog = new Dialog(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            ViewGroup root = (ViewGroup)inflater.inflate(R.layout.dialog_default_nobackground, null);

            dialog.setContentView(root);

            TextView title = (TextView)root.findViewById(R.id.title);
            title.setText(R.string.setting_theme_auto_change_option);
            FrameLayout content = (FrameLayout)root.findViewById(R.id.content);
            ListView listView = (ListView)inflater.inflate(R.layout.dialog_widget_list_transparent, content, false);
            content.addView(listView);
            listView.setAdapter(new ListItemAdapter(getActivity(), items, R.layout.popup_list_item_with_background, R.layout.preference_widget_radio));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (getActivity() instanceof DialogActionListener) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", i);
                        ((DialogActionListener)getActivity()).onDialogFragmentDestroy("dialog.autochange.time", bundle, true);
                    }
                    dismiss();
                }
            });
            listView.setItemChecked(getArguments().getInt("index"), true);

            root.findViewById(R.id.bottom).setVisibility(View.GONE);

            return dialog;
        }
    }

    /**
     * Vertical background list with a gallery tile and deletable user pictures. Children are added
     * in item order, tile included, so a child's index is its item index.
     */
    private class ThemeIconList extends IconSelectionList {
        public ThemeIconList(ArrayList<ThemeItem> items) {
            super(items);
        }

        @Override
        public void initializeThemeScrollView(ThemeScrollViewV scrollView) {
            this.verticalScrollView = scrollView;
            container = verticalScrollView.getList();
            container.removeAllViews();
            LayoutInflater inflater = getLayoutInflater();
            int moreHeight = 0;
            for (final ThemeItem item : items) {
                if (item.type == 1) {
                    View directoryView = inflater.inflate(R.layout.theme_setting_background_more, container, false);
                    container.addView(directoryView);
                    directoryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every ThemeIconList tile starts a pick with request 512.
                            pickImage(512);
                        }
                    });

                    int viewHeight = directoryView.getLayoutParams().height;
                    if (viewHeight > 0) {
                        moreHeight = viewHeight;
                    }
                    continue;
                }

                View itemView = inflater.inflate(R.layout.theme_setting_icon_item, container, false);
                final ImageView image = (ImageView)itemView.findViewById(R.id.image);
            View delete = itemView.findViewById(R.id.delete);
            final View deleteFinal = delete;

            image.setImageDrawable(addIconDrawable);
            container.addView(itemView);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View parent = (View)image.getParent();
                    int index = container.indexOfChild((View)parent);
                    // Clicking the selected entry again does nothing.
                    if (index < 0 || selectedIndex == index) {
                        return;
                    }
                    hideItemControls(selectedIndex);
                    showItemControls(index);
                    selectedIndex = index;
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(index);
                    }
                }
            });

            deleteFinal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View parent = (View)deleteFinal.getParent();
                    int index = container.indexOfChild((View)parent);
                    // deleteTheme updates the lists and selection first; the view is then removed
                    // from the container.
                    deleteTheme(ThemeIconList.this, item, index);
                    container.removeView((View)deleteFinal.getParent());
                }
            });
            }

            scrollView.initializeItem(themeIconItemHeight, itemHeight);
            // The tile's layout height is the list's header height; no tile means no header.
            scrollView.initializeHeader(moreHeight, moreHeight != 0 ? itemHeight : 0);
            scrollView.setOnItemStateListener(new ThemeScrollViewV.VisibleItemListener() {
                @Override
                public void onVisibleItem(int start, int end) {
                    preloadRange(start, end);
                }
            });
        }

        /**
         * No selection scrolls back to the top.
         */
        @Override
        public void setSelectedScroll() {
            super.setSelectedScroll();
            if (verticalScrollView != null && selectedIndex < 0) {
                verticalScrollView.setScrollY(0);
            }
        }
    }

    /**
     * Uninstall confirmation. For the theme in use the message changes and cancel is hidden; OK
     * starts the system uninstall for the package in either case.
     */
    public static class ThemeDeleteDialog extends DialogFragment {
        public static ThemeDeleteDialog newInstance(String packageName, boolean errorForThemeUsed) {
            ThemeDeleteDialog adlg = new ThemeDeleteDialog();
            Bundle args = new Bundle();
            args.putString("package", packageName);
            args.putBoolean("used", errorForThemeUsed);
            adlg.setArguments(args);
            return adlg;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog dialog = new Dialog(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            ViewGroup root = (ViewGroup)inflater.inflate(R.layout.dialog_default, null);

            dialog.setContentView(root);
            TextView title = (TextView)root.findViewById(R.id.title);
            title.setText(R.string.setting_theme_delete_title);

            FrameLayout content = (FrameLayout)root.findViewById(R.id.content);
            TextView msg = (TextView)inflater.inflate(R.layout.dialog_delete_theme, content, false);
            content.addView(msg);

            boolean isThemeUsed = getArguments().getBoolean("used");
            if (isThemeUsed) {
                msg.setText(R.string.setting_theme_delete_usedtheme);
            }

            FrameLayout cancel = (FrameLayout)root.findViewById(R.id.btn_preference_cancel);
            FrameLayout ok = (FrameLayout)root.findViewById(R.id.btn_preference_ok);
            final String packageName = getArguments().getString("package");

            cancel.setVisibility(isThemeUsed ? View.GONE : View.VISIBLE);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (packageName != null) {
                        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LauncherLog.w("ThemeSettingActivity", "Failed to start activity " + intent, e);
                        }
                    }
                    dismiss();
                }
            });

            return dialog;
        }
    }

    /**
     * Asks whether to keep the icons in use on reset; the answer goes to doPositiveClick or
     * doNegativeClick.
     */
    public static class ThemeRetainIconDialog extends DialogFragment {
        public static ThemeRetainIconDialog newInstance() {
            return new ThemeRetainIconDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog dialog = new Dialog(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            ViewGroup root = (ViewGroup)inflater.inflate(R.layout.dialog_default, null);

            dialog.setContentView(root);

            FrameLayout content = (FrameLayout)root.findViewById(R.id.content);
            TextView msg = (TextView)inflater.inflate(R.layout.dialog_msg, content, false);
            content.addView(msg);

            msg.setText(R.string.setting_theme_retain_used_icon_msg_for_reset);

            FrameLayout cancel = (FrameLayout)root.findViewById(R.id.btn_preference_cancel);
            FrameLayout ok = (FrameLayout)root.findViewById(R.id.btn_preference_ok);

            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof DialogActionListener) {
                        ((DialogActionListener)getActivity()).doNegativeClick("dialog.retainiconforreset", null);
                    }
                    dismiss();
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof DialogActionListener) {
                        ((DialogActionListener)getActivity()).doPositiveClick("dialog.retainiconforreset", null);
                    }
                    dismiss();
                }
            });

            return dialog;
        }
    }
	/**
	 * Set by showItemControls: "user_background" for a user picture, the theme's package for a
	 * theme entry, null otherwise.
	 */
	private String selectedPackage;

	/**
	 * Shared list logic: items and the container's children are parallel, item index equals child
	 * index. Previews load through an ImageLoader2; a loaded bitmap goes into a tile only while it
	 * still shows the spinner, and an evicted one puts the spinner back and is recycled.
	 */
	private abstract class ThemeItemAdapter {
		protected LinearLayout container;
		protected PreviewLoader previewLoader;
		protected ArrayList<ThemeItem> items;
		protected int selectedIndex = -1;
		protected ItemClickListener itemClickListener;
		protected ImageLoader2<ThemeItem> bitmapCache;
		protected void setupBitmapCache() {
			bitmapCache = new ImageLoader2<ThemeItem>(20, new ImageLoader2.LoadListener<ThemeItem>() {
				@Override
				public Bitmap loadBitmap(ThemeItem t) {
					return loadPreview(t);
				}
				@Override
				public void finish(final ThemeItem t, final Bitmap bm) {
					if(bm != null && container != null) {
						// Looked up on the loader's thread; only the image change is posted to the
						// UI thread.
						final ViewGroup item = (ViewGroup) container.getChildAt(t.index);
						if(item != null) {
							final ImageView image = (ImageView) item.findViewById(R.id.image);
							if(image.getDrawable() == addIconDrawable) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Animation ani = new AlphaAnimation(0.3f, 1.0f);
										ani.setDuration(300);

										image.setAnimation(ani);
										image.setImageBitmap(bm);
									}
								});
							}
						}
					}
				}
			});
			
			bitmapCache.getLruCache().setOnRemoveListener(new ImageLoader2.LruMap.OnRemoveListener<Object, Bitmap>() {
				@Override
				public void onRemove(Map.Entry<Object, Bitmap> entry) {
					if(entry != null) {
						final ThemeItem t = (ThemeItem) entry.getKey();
						final Bitmap bm = entry.getValue();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A destroyed list or a removed tile just recycles the evicted
								// bitmap.
								if(container == null) {
									bm.recycle();
								} else {
									ViewGroup item = (ViewGroup) container.getChildAt(t.index);
									if(item == null) {
										bm.recycle();
									} else {
										ImageView image = (ImageView) item.findViewById(R.id.image);
										image.setImageDrawable(addIconDrawable);
										bm.recycle();
									}
								}
							}
						});
					}
				}
			});
		}

		/**
		 * Subclasses choose the source and size of previews; the base class has none.
		 */
		protected Bitmap loadPreview(ThemeItem t) {
			return null;
		}

		public ThemeItemAdapter(ArrayList<ThemeItem> items) {
			this.items = items;
			setupBitmapCache();
		}

		public ThemeItem getItem(int position) {
			return items == null ? null : items.get(position);
		}
		
		/**
		 * First index with the same URI; entries without a URI (themes, tiles) never match, giving
		 * -1.
		 */
		public int getIndexOfItem(ThemeItem t) {
			if(items == null || t == null || t.packageName == null) return -1;
			for(int i=0; i < items.size(); i++) {
				if(t.packageName.equals(items.get(i).packageName)) {
					return i;
				}
			}
			return -1;
		}

		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		public ThemeItem getSelectedItem() {
			if(items != null && selectedIndex >= 0 && items.size() > selectedIndex) {
				return items.get(selectedIndex);
			}

			return null;
		}
		
		/**
		 * Moves the selection marker; -1 clears it. Out-of-range indices show no marker but are
		 * stored, then the list scrolls to the selection.
		 */
		public void setSelectedItemIndex(int index) {
			hideItemControls(selectedIndex);
			showItemControls(index);
			selectedIndex = index;
			setSelectedScroll();
		}

		public void setSelectedScroll() {

		}
		
		/**
		 * themeInfo.equals is called on each entry, so themeInfo must not be null; no match clears
		 * the selection.
		 */
		public void setSelectedTheme(ThemeInfo themeInfo) {
			if(items != null) {
				for(int i=0; i < items.size(); i++) {
					if(themeInfo.equals(items.get(i).theme)) {
						setSelectedItemIndex(i);
						return;
					}
				}
			}
			setSelectedItemIndex(-1);
		}

		public void setOnItemClickListener(ItemClickListener listener) {
			this.itemClickListener = listener;
		}

		protected void hideItemControls(int position) {
			if(container != null) {
				if(position>=0 && position<getItemCount()) {
					View delete = container.getChildAt(position).findViewById(R.id.delete);
					if(delete != null) {
						delete.setVisibility(ViewGroup.GONE);
					}
					container.getChildAt(position).findViewById(R.id.select).setVisibility(ViewGroup.GONE);
				}
			}
		}

		/**
		 * Shows the marker and, for user pictures recognised by their file name parts, the delete
		 * button.
		 */
		protected void showItemControls(int position) {
			selectedPackage = null;
			
			if(container != null) {
				if(position>=0 && position<getItemCount()) {
					container.getChildAt(position).findViewById(R.id.select).setVisibility(ViewGroup.VISIBLE);
					ThemeItem item = items.get(position);
					if(item != null && item.packageName != null && 
						(item.packageName.contains("wallpapercrop")
						|| item.packageName.contains("wallpapercropauto_")
						|| item.packageName.contains("allappsbgcrop")
						|| item.packageName.contains("/imagnet"))
				) {
						// user-chosen backgrounds can be deleted
						View delete = container.getChildAt(position).findViewById(R.id.delete);
						if(delete != null) {
							delete.setVisibility(ViewGroup.VISIBLE);
						}
						selectedPackage = "user_background";
						
					} else if(item != null && item.theme != null && item.theme.packageName != null){						
						selectedPackage = item.theme.packageName;
					}
				}
			}
		}

		/**
		 * Inclusive range of visible entries; button tiles have no preview to load.
		 */
		protected void preloadRange(int firstVisibleItem, int lastVisibleItem) {
			for(int index=firstVisibleItem; index <=lastVisibleItem; index++) {
				ThemeItem item = items.get(index);
				// items of type 1 and 2 are buttons without a preview
				if(item.type != 1 && item.type != 2)
					bitmapCache.getBitmap(item);
			}
		}

		public void setPreviewLoader(PreviewLoader loader) {
			this.previewLoader = loader;
		}

		public PreviewLoader getPreviewLoader() {
			return previewLoader;
		}

		/**
		 * Drops the items and stops the loader; the adapter is not used again after this.
		 */
		public void destory() {
			items = null;
			if(bitmapCache != null) {
				bitmapCache.stopLocked();
				bitmapCache.finish();
			}
		}

		public ArrayList<ThemeItem> getItems() {
			return items;
		}

		/**
		 * Removes the entry, its view and its cached bitmap, recycling the bitmap. Callers
		 * renumber afterwards.
		 */
		public ThemeItem removeItem(int position) {
			ThemeItem removed = items.remove(position);
			container.removeViewAt(position);
			Bitmap bm = bitmapCache.cache.remove(removed);
			if(bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
			return removed;
		}
	}

	/**
	 * Horizontal theme row. A recommendation entry at the front becomes a gift button with a
	 * header, linking to its market URL; other entries select on click, and a type 1 entry opens
	 * the theme shop.
	 */
	private class HorizontalAdapter extends ThemeItemAdapter {
		private ThemeScrollViewH horizontalScrollView;
		public HorizontalAdapter(ArrayList<ThemeItem> items) {
			super(items);
		}

		@Override
		protected Bitmap loadPreview(final ThemeItem t) {
			if(previewLoader != null) {
				return previewLoader.getPreview(t, null, horizontalPreviewWidth, horizontalPreviewHeight, true);
			}
			return null;
		}
		
		public void initializeThemeScrollView(ThemeScrollViewH scrollView) {
			this.horizontalScrollView = scrollView;
			container = scrollView.getList();
			LayoutInflater inflater = getLayoutInflater();
			ArrayList<ThemeItem> items = this.items;
			View btnView = null;
			// an item of type 2 at the start is the gift header button
			boolean hasHeader = items.get(0).type == 2;
			
			int headerWidth = hasHeader ? horizontalPreviewWidth : 0;
			int headerHeight = hasHeader ? headerSize : 0;
			scrollView.initializeItem(horizontalPreviewWidth, itemHeight);
			scrollView.initializeHeader(headerWidth, headerHeight);

			for (final ThemeItem item : items) {
				if(item.type == 2) {
					
					btnView = inflater.inflate(R.layout.theme_setting_item, container, false);
					container.addView(btnView);
					ImageView image = (ImageView)btnView.findViewById(R.id.image);
					image.setImageResource(R.drawable.btn_gift);
					image.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The click is on the image inside the tile, so the tile's position
							// comes from the image's parent.
							int position =  container.indexOfChild((View)v.getParent());
							if(position >= 0) {
								ThemeItem btnItem = HorizontalAdapter.this.items.get(position);
								TickerLoader.goLink(
										ThemeSettingActivity.this, 
										TickerLoader.LINKTYPE_MARKETDETAIL, 
										btnItem.packageName);
							}
						}
					});
				} else {
					View view = inflater.inflate(R.layout.theme_setting_item, container, false);
					((ImageView) view.findViewById(R.id.image)).setImageDrawable(addIconDrawable);
					View shadow = view.findViewById(R.id.shadow);
					shadow.setVisibility(View.VISIBLE);

					container.addView(view);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int position =  container.indexOfChild(v);
							if(position < 0) return;	

							if(selectedIndex != position) {
								// Button entries open the shop and never become the selection.
								if(HorizontalAdapter.this.items.get(position).type == 1) {
									openThemeShop(false);
									return;
								}
								
								hideItemControls(selectedIndex);
								showItemControls(position);
								selectedIndex = position;
								if (itemClickListener != null) {
									itemClickListener.onItemClick(position);
								}
							}  
						}
					});
				}
			}
			
			horizontalScrollView.setOnItemStateListener(new ThemeScrollViewH.VisibleItemListener() {
				
				@Override
				public void onVisibleItem(int firstVisibleItem, int lastVisibleItem) {
					preloadRange(firstVisibleItem, lastVisibleItem);
				}
			});
		}

		public void setNoScrollOnLayout(boolean state) {
			if(horizontalScrollView != null) {
				horizontalScrollView.setNoScrollOnLayout(state);
			}
		}

		@Override
		public void setSelectedScroll() {
			if(horizontalScrollView != null) {
				horizontalScrollView.setSelectionItem(selectedIndex);
			}
		}
	}

	/**
	 * Vertical icon pack list; its type 1 tile opens the store's icon packs and sets the footer
	 * height.
	 */
	private class IconSelectionList extends ThemeItemAdapter {
		protected ThemeScrollViewV verticalScrollView;
		
		public IconSelectionList(ArrayList<ThemeItem> items) {
			super(items);
		}

		@Override
		protected Bitmap loadPreview(final ThemeItem t) {
			if(previewLoader != null) {
				return previewLoader.getPreview(t, null, themeIconItemWidth, themeIconItemHeight, true);
			}
			return null;
		}

		public void initializeThemeScrollView(ThemeScrollViewV scrollView) {
			this.verticalScrollView = scrollView;
			container = scrollView.getList();

			LayoutInflater inflater = getLayoutInflater();

			int moreBtnHeight = 0;
			int footerHeight = 0;
			for (ThemeItem item : items) {
				View view;
				if ( item.type == 1 ) {
					view = inflater.inflate(R.layout.theme_setting_icon_more, container, false);
					container.addView(view);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showMoreIcons();
						}
					});
					
					int h = view.getLayoutParams().height;
					if(h > 0) {
						moreBtnHeight = h;
					}
					
				} else {
					view = inflater.inflate(R.layout.theme_setting_icon_item, container, false);
					((ImageView) view.findViewById(R.id.image)).setImageDrawable(addIconDrawable);
					container.addView(view);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int position =  container.indexOfChild(v);
							if(position < 0 || selectedIndex == position) return;
							
							hideItemControls(selectedIndex);
							showItemControls(position);
							selectedIndex = position;

							if (itemClickListener != null) {
								itemClickListener.onItemClick(position);
							}
						}
					});
				}
			}
			
			// A footer one item tall only when the tile has a fixed height.
			footerHeight = moreBtnHeight == 0 ? 0 : itemHeight;
			scrollView.initializeItem(themeIconItemHeight, itemHeight);
			scrollView.initializeFooter( moreBtnHeight, footerHeight);

			scrollView.setOnItemStateListener(new ThemeScrollViewV.VisibleItemListener() {
				@Override
				public void onVisibleItem(int firstVisibleItem, int lastVisibleItem) {

					preloadRange(firstVisibleItem, lastVisibleItem);
				}
			});
		}

	
		@Override
		public void setSelectedScroll() {
			if(verticalScrollView != null) {
				verticalScrollView.setSelectionItem(selectedIndex);
			}
		}
	}

	/**
	 * Previews a wallpaper from a theme entry or a user file. A null header frames it for a list
	 * tile: a dark wash, then stretched or centre-cropped. Any other header returns the decoded
	 * image as is. Failure gives a labelled placeholder.
	 */
	private class WallpaperPreviewLoader extends PreviewLoader {
		protected String themeKey = null;
		
		public WallpaperPreviewLoader() {
			this.themeKey = "home_wallpaper";
		}

		@Override
		public Bitmap getPreview(ThemeItem item, String headerTitle, int targetQuality_w, int targetQuality_h, boolean fitNearGetSize) {
			Bitmap bm = null;
			if(item.theme != null) {
				bm = themeHelper.getThemeManager().getWallpaper(item.theme, themeKey, targetQuality_w, targetQuality_h);
			} else if(item.packageName != null) {
				try {
					String path = Uri.parse(item.packageName).getPath();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, opts);
					// Bounds are decoded first and subsampling chosen toward the target, so large
					// pictures are not decoded whole.
					if(opts.outWidth > 0 && opts.outHeight > 0) {
						opts.inSampleSize = Utilities.computeSampleSize(opts, targetQuality_w, targetQuality_h);
					}
					opts.inJustDecodeBounds = false;
					bm = BitmapFactory.decodeFile(path, opts);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			if(bm == null) {
				bm = createLabeledIcon(
						targetQuality_w,
						targetQuality_h,
						getResources().getString(R.string.setting_theme_no_preview_img_msg),
						getResources().getDrawable(R.drawable.btn_livewallpaper_nor),
						null, 0
						);
			} else if(headerTitle == null) {
				Bitmap bg = Bitmap.createBitmap(targetQuality_w, targetQuality_h, Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(bg);
				// A black wash of alpha 36 sits under the image.
				cv.drawARGB(36, 0, 0, 0);
				float scaleW = (float)targetQuality_w / bm.getWidth();
				float scaleH = (float)targetQuality_h / bm.getHeight();

				if(fitNearGetSize)  {
					cv.drawBitmap(bm, null, new Rect(0,0, targetQuality_w, targetQuality_h), null);
				} else {
					// Centre crop: the larger scale fills both sides. Example: 1080x1920 into
					// 540x480 gives scale 0.5, an image 540x960 shifted up by 240.
					float scale = scaleW > scaleH ? scaleW : scaleH;

					cv.save();
					cv.translate(
							(targetQuality_w - bm.getWidth() * scale) / 2,
							(targetQuality_h - bm.getHeight() * scale) / 2
							);
					cv.scale(scale, scale);
					cv.drawBitmap(bm, 0, 0, null);
					cv.restore();
				}
				// The decoded source is recycled once drawn; the framed copy is returned.
				bm.recycle();
				cv.setBitmap(null);
				bm = bg; 
			}

			return bm;
		}
	}

	/**
	 * Icon pack tile: up to four icons on a 2x2 grid over a grey background.
	 */
	private class IconGridPreviewLoader extends PreviewLoader {
		private Rect tmpRect = new Rect();

		public IconGridPreviewLoader() {
			super();
		}

		@Override
		public Bitmap getPreview(ThemeItem item, String headerTitle, int targetQuality_w, int targetQuality_h, boolean fitNearGetSize) {
			return drawIconGrid(item, targetQuality_w, targetQuality_h);
		}

		// draws up to four icons of the theme in a 2x2 grid
		private Bitmap drawIconGrid(ThemeItem item, int w, int h) {
			// Example at density 2 with a 200x200 tile: margins 12 and 36, spacing 8, inner size
			// 188x164; the second icon sits at x 104, y 22 in an 86x74 cell.
			float density = getResources().getDisplayMetrics().density;
			int gridMarginW = (int) (6.f * density);
			int gridMarginH = (int) (18.f * density);
			int spacing = (int)(4.f*density);

			Bitmap bg = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
			bg.eraseColor(0xFFE7E7E7);
			Canvas cv = new Canvas(bg);

			Drawable drawable = getResources().getDrawable(R.drawable.thumbnail_bg);
			drawable.setBounds(0,0, bg.getWidth(), bg.getHeight());
			drawable.draw(cv);

			ThemeInfo theme = item.theme;
			ArrayList<String> iconNames = themeHelper.getThemeManager().getIconSetNames( theme );

			w -= gridMarginW;
			h -= gridMarginH;

			if(iconNames.size() != 0) {
				ArrayList<String> names = new ArrayList<String>();
				int iconCounter = 0;
				for(int i=0; i < iconNames.size(); i++) {
					String name = iconNames.get(i);
					// Repeated names are skipped, so four different icons fill the grid when
					// available.
					if(names.contains(name)) {
						continue;
					}

					Bitmap icon = themeHelper.getThemeManager().getIconWithBackground(theme, name);
					if(icon != null) {
						int x = gridMarginW / 2 + (w / 2) * (iconCounter % 2) + spacing/2;
						int y = gridMarginH / 2 + (h / 2) * (iconCounter / 2) + spacing/2;
						int gridW = w / 2 - spacing;
						int gridH = h / 2 - spacing;

						tmpRect.left = x;
						tmpRect.top = y;
						tmpRect.right = x + gridW;
						tmpRect.bottom = y + gridH;
						drawFitted(cv, icon, tmpRect);
						icon.recycle();

						iconCounter++;
						names.add(name);
					}

					if(iconCounter >= 4) {
						break;
					}
				}

				iconNames.clear();
				names.clear();

			} else {
				// No named icons: the device's apps fill the grid, with the theme's icon
				// background when it has one, else plain and with double spacing.
				List<ResolveInfo> appInfos = appResolveInfos;
				if(appInfos != null) {
					boolean hasIconBackground = themeHelper.getThemeManager().existEntry(theme, "appicon_background");
					if(!hasIconBackground) {
						spacing *= 2;
					}
					int iconCounter = 0;
					IconCache iconCache = new IconCache((LauncherApplication) getApplication());
					for(ResolveInfo ri : appInfos) {
						Drawable drawable2 = iconCache.getFullResIcon(ri);
						if(drawable2 == null) {
							continue;
						}
						Bitmap icon = null;
						if(hasIconBackground) {
							icon = themeHelper.getThemeManager().getIconWithBackground(
								theme,
								drawable2,
								ri.activityInfo.packageName + "/" + ri.activityInfo.name
							);
						} else {
							icon = Utilities.createIconBitmap(drawable2, ThemeSettingActivity.this);
						}
						
						if(icon != null) {
							int x = gridMarginW / 2 + (w / 2) * (iconCounter % 2) + spacing/2;
							int y = gridMarginH / 2 + (h / 2) * (iconCounter / 2) + spacing/2;
							int gridW = w / 2 - spacing;
							int gridH = h / 2 - spacing;

							tmpRect.left = x;
							tmpRect.top = y;
							tmpRect.right = x + gridW;
							tmpRect.bottom = y + gridH;

							drawFitted(cv, icon, tmpRect);
							icon.recycle();
							iconCounter++;
						}

						if(iconCounter >= 4) {
							break;
						}
					}

				}
			}

			cv.setBitmap(null);
			return bg;
		}

		// draws the bitmap centered in rect, scaled down to fit but never up
		private void drawFitted(Canvas cv, Bitmap bm, Rect rect) {
			int gridW = rect.width();
			int gridH = rect.height();
			float scaleW = (float)gridW / bm.getWidth();
			float scaleH = (float)gridH / bm.getHeight();
			// Example: a 192x192 icon in an 86x74 cell scales by 74/192, about 0.385.
			float scale = scaleW < scaleH ? scaleW : scaleH;
			scale = scale > 1.f ? 1.f : scale;
			cv.save();
			cv.translate(
					rect.left + (gridW - bm.getWidth() * scale) / 2,
					rect.top + (gridH - bm.getHeight() * scale) / 2
					);
			cv.scale(scale, scale);

			cv.drawBitmap(bm, 0,0, null);
			cv.restore();
		}
	}

    /**
     * Theme tile preview: a specific entry if named, else the theme's general preview, stretched
     * or fitted (letterboxed by the smaller scale). Buttons have none; a failed bitmap allocation
     * gives null, and a missing preview a labelled placeholder.
     */
    private class ThemePreviewLoader extends PreviewLoader {

        @Override
        @Nullable
        public Bitmap getPreview(ThemeItem item, String themeData, int width, int height,
                                 boolean stretch) {
            if (item.type == 2 || item.type == 1) {
                return null;
            }

            Bitmap preview = null;
            if (item.theme != null) {
                // load specific preview of the given item.theme
                Bitmap sourceBitmap = null;
                if (themeData != null) {
                    sourceBitmap = themeHelper.getThemeManager()
                                              .getPreview(item.theme, themeData, width, height);
                }

                if (sourceBitmap == null) {
                    sourceBitmap = themeHelper.getThemeManager()
                                              .getPreview(item.theme, width, height);
                }

                if (sourceBitmap != null) {
                    try {
                        preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        LauncherLog.w("ThemeSettingActivity", "Failed to create bitmap. Returning null", e);
                        return preview;
                    }
                    Canvas c = new Canvas(preview);
                    float w = (float) width / sourceBitmap.getWidth();
                    float h = (float) height / sourceBitmap.getHeight();

                    if (stretch) {
                        c.drawBitmap(sourceBitmap, null, new Rect(0, 0, width, height), null);
                    } else {
                        float s = (w < h) ? w : h;
                        c.save();
                        c.translate((width - sourceBitmap.getWidth() * s) / 2,
                                    (height - sourceBitmap.getHeight() * s) / 2);
                        c.scale(s, s);
                        c.drawBitmap(sourceBitmap, 0, 0, null);
                        c.restore();
                    }

                    sourceBitmap.recycle();
                    c.setBitmap(null);
                }
            }

            if (preview == null) {
                Resources res = getResources();
                preview = createLabeledIcon(width, height,
                                            res.getString(R.string.setting_theme_no_preview_img_msg),
                                            res.getDrawable(R.drawable.btn_livewallpaper_nor), null,
                                            0);
            }

            return preview;
        }
    }

    /**
     * Step strip over the DIY preview driven by vertical drags. Each move event beyond the slop
     * (30 dp) moves one step, down decreasing and up increasing, clamped to the range, and then
     * becomes the new start point.
     */
    private class StepController {
        protected int stepIndex = -1;
        protected int stepCount = 5;

        /**
         * Two images per step: [2k] is step k shown as a neighbour, [2k+1] as the centre.
         */
        protected int[] stepDrawables = new int[]{
                R.drawable.lev_01_02, R.drawable.lev_01_03, // 0
                R.drawable.lev_02_01, R.drawable.lev_02_02, // 1
                R.drawable.lev_03_01, R.drawable.lev_03_02, // 2
                R.drawable.lev_04_01, R.drawable.lev_04_02, // 3
                R.drawable.lev_05_01, R.drawable.lev_05_02, // 4
        };

        public StepController() {
        }

        public void onTouchDown() {
        }

        public void onTouchStepChanged(int index) {
        }

        protected View.OnTouchListener touchListener = new View.OnTouchListener() {

            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();

                        StepController.this.onTouchDown();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = event.getY();
                        int dp = (int) (moveX - downY);
                        if (Math.abs(dp) > touchSlop) {
                            int np;
                            if (dp > 0) {
                                np = stepIndex - 1;
                            } else {
                                np = stepIndex + 1;
                            }
                            if (np < 0) {
                                np = 0;
                            } else if (np >= stepCount) {
                                np = stepCount - 1;
                            }
                            if (stepIndex != np) {
                                setStepView(np);
                                StepController.this.onTouchStepChanged(np);
                            }
                            downY = moveX;
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }

        };

        /**
         * Field initialisers read diyPreview, so controllers can only be built after initViews;
         * initPreviews does that.
         */
        protected LinearLayout stepContainer = (LinearLayout) diyPreview
                .findViewById(R.id.diy_preview_filter_step);
        protected View stepView1 = stepContainer.findViewById(R.id.step1);
        protected View stepView2 = stepContainer.findViewById(R.id.step2);
        protected View stepView3 = stepContainer.findViewById(R.id.step3);
        protected View stepView4 = stepContainer.findViewById(R.id.step4);
        protected View stepView5 = stepContainer.findViewById(R.id.step5);

        /**
         * 90 px at density 3.
         */
        protected int touchSlop = (int) (30 * getResources().getDisplayMetrics().density);

        /**
         * The centre shows the step, the sides its neighbours, and the outer views appear when
         * there is more beyond. Example: with 11 steps at step 0, the left neighbour is empty and
         * view1 hidden.
         */
        public void setStepView(int step) {
            if (step < 0 || step >= stepCount) {
                return;
            }

            stepIndex = step;

            stepView1.setVisibility(step < 2 ? View.INVISIBLE : View.VISIBLE);
            stepView5.setVisibility(step < stepCount - 2 ? View.VISIBLE : View.INVISIBLE);
            stepView2.setBackgroundDrawable(
                    step - 1 < 0 ? null : getResources().getDrawable(stepDrawables[(step - 1) * 2])
                                                    );
            stepView3.setBackgroundResource(stepDrawables[step * 2 + 1]);
            stepView4.setBackgroundDrawable(
                    step + 1 < stepCount ? getResources().getDrawable(stepDrawables[(step + 1) * 2])
                    : null
                                                                          );

        }

        public void setStepControllerEnabled(boolean enabled) {
            stepContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
            // Enabling puts this controller's listener on the preview; disabling removes whatever
            // listener is there.
            diyPreview.setOnTouchListener(enabled ? touchListener : null);
        }
    }

    /**
     * Drawer opacity in 11 steps of 10 %, starting at step 3 (30 %). Example: opacity 50 shows
     * step 5, and dragging to step 5 sets opacity 50 and preview alpha 127.
     */
    private class AllAppsBgOpacityStep extends StepController {
        private float stepRatio = 0.1f;

        private final int[] opacityDrawables = new int[]{
                R.drawable.lev_00_01, R.drawable.lev_00_02, // 0
                R.drawable.lev_01_02, R.drawable.lev_01_03, // 1
                R.drawable.lev_02_01, R.drawable.lev_02_02, // 2
                R.drawable.lev_03_01, R.drawable.lev_03_02, // 3
                R.drawable.lev_04_01, R.drawable.lev_04_02, // 4
                R.drawable.lev_05_01, R.drawable.lev_05_02, // 5
                R.drawable.lev_06_01, R.drawable.lev_06_02, // 6
                R.drawable.lev_07_01, R.drawable.lev_07_02, // 7
                R.drawable.lev_08_01, R.drawable.lev_08_02, // 8
                R.drawable.lev_09_01, R.drawable.lev_09_02, // 9
                R.drawable.lev_10_01, R.drawable.lev_10_02 // 10
        };

        public AllAppsBgOpacityStep() {
            super();
            stepIndex = (int) (0.3f / stepRatio);
            stepCount = 11;
            stepDrawables = opacityDrawables;
        }

        public void setOpacity(int opacity) {
            setStepView((int) ((float) opacity / 100 / stepRatio));
        }

        @Override
        public void onTouchStepChanged(int index) {

            if (index < 0 || index >= stepCount) {
                return;
            }

            if (themePreview != null) {
                themePreview.setAllAppsBgAlpha((int) (255 * stepRatio * index));
            }
            currentSettings.allappsBgOpacity = (int) (100 * stepRatio * index);
            updateApplyButtons(currentSettings);
        }

        public void initAllAppsBgOpacityStepView(boolean enable) {
            if (enable) {
                setStepControllerEnabled(true);
                setStepView(stepIndex);
            } else {
                setStepControllerEnabled(false);
            }
        }

    }

    /**
     * Icon opacity, reversed: step 0 is 100 %, step 10 is 0. Example: setOpacity(50) shows step 5;
     * dragging to step 2 sets opacity 80 and alpha 204.
     */
    private class DiyOpacityStep extends StepController {
        private float stepRatio;

        private final int[] opacityDrawables = new int[]{
                R.drawable.lev_00_01, R.drawable.lev_00_02, // 0
                R.drawable.lev_01_02, R.drawable.lev_01_03, // 1
                R.drawable.lev_02_01, R.drawable.lev_02_02, // 2
                R.drawable.lev_03_01, R.drawable.lev_03_02, // 3
                R.drawable.lev_04_01, R.drawable.lev_04_02, // 4
                R.drawable.lev_05_01, R.drawable.lev_05_02, // 5
                R.drawable.lev_06_01, R.drawable.lev_06_02, // 6
                R.drawable.lev_07_01, R.drawable.lev_07_02, // 7
                R.drawable.lev_08_01, R.drawable.lev_08_02, // 8
                R.drawable.lev_09_01, R.drawable.lev_09_02, // 9
                R.drawable.lev_10_01, R.drawable.lev_10_02 // 10
        };

        public DiyOpacityStep() {
            super();
            stepIndex = 0;
            stepCount = 11;
            stepDrawables = opacityDrawables;
            stepRatio = 0.1f;
        }

        public void setOpacity(int opacity) {
            setStepView((int) ((float) (100 - opacity) / 100 / stepRatio));
        }

        @Override
        public void onTouchStepChanged(int index) {
            if (index < 0 || index >= stepCount) {
                return;
            }

            if (themePreview != null) {
                themePreview.setDrawableAlpha((int) (255 * stepRatio * (stepCount - index - 1)));
            }
            currentSettings.opacity = (int) (100 * stepRatio * (stepCount - index - 1));
            updateApplyButtons(currentSettings);
            EventTracker.sendEvent(ThemeSettingActivity.this, "DIY icon", "transparency");
        }

        public void initOpacityStepView(boolean enable) {
            if (enable) {
                setStepControllerEnabled(true);
                setStepView(stepIndex);
            } else {
                setStepControllerEnabled(false);
            }
        }

    }

    private View previewPage;
    private View header;
    private View appsPanel;
    private TextView titleText;
    private CheckBox optionCheck;
    private ImageView iconImage;
    private View bottomBar;

    private View progressView;

    /**
     * Colour palette of 18 cells (2 by 9): 0 the theme's point colour, 1 on the preset colours, 16
     * the user colour and 17 the picker button. The target (all, home bar, status bar, home
     * titles, apps titles) decides which colour field a pick writes.
     */
    private class ColorSection {
        public static final int COLOR_TARGET_ALL = 0;
        public static final int COLOR_TARGET_HOME = 1;
        public static final int COLOR_TARGET_STATUSBAR = 2;
        public static final int COLOR_TARGET_HOME_TITLE = 3;
        public static final int COLOR_TARGET_APPS_TITLE = 4;

        private int[] colorBoxes = new int[] {
                R.drawable.theme_colorbox_3,
                R.drawable.theme_colorbox_5,
                R.drawable.theme_colorbox_7,
                R.drawable.theme_colorbox_9,
                R.drawable.theme_colorbox_11,
                R.drawable.theme_colorbox_13,
                R.drawable.theme_colorbox_15,
                R.drawable.theme_colorbox_17,
                R.drawable.theme_colorbox_2,
                R.drawable.theme_colorbox_4,
                R.drawable.theme_colorbox_6,
                R.drawable.theme_colorbox_8,
                R.drawable.theme_colorbox_10,
                R.drawable.theme_colorbox_12,
                R.drawable.theme_colorbox_14,
        };
        private int target;
        private View.OnClickListener targetClickListener = new View.OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                int target = (Integer)view.getTag();
                setTarget(target);
                String label = null;
                switch(target)
                {
                    case COLOR_TARGET_HOME: label = "launcherbar&appsmenu"; break;
                    case COLOR_TARGET_HOME_TITLE: label = "home text"; break;
                    case COLOR_TARGET_APPS_TITLE: label = "apps text"; break;
                    case COLOR_TARGET_STATUSBAR: label = "statusbar"; break;
                }
                if(label != null) EventTracker.sendEvent(ThemeSettingActivity.this, "DIY color", label);
            }
        };
        private View colorButtonLayout, colorButton, colorTargetPanel;
        private View topLayout;
        private CheckBox shadowCheck, transparencyCheck;
        
        public ColorSection() {
            target = COLOR_TARGET_ALL;
            Resources res = getResources();
            ColorPalette colorItem = (ColorPalette) colorPalette;
            colorItem.setColumnAndRow(2, 9);
            colorItem.setOrientation(0);
            colorItem.setSelectedDrawable(res.getDrawable(R.drawable.theme_colorbox_selete));
            setPointColor(0);
            
            int[] colors = res.getIntArray(R.array.pointcolor_entryvalues);
            for (int i = 0; i < colors.length; i++) {
                ColorPalette.ColorCell item = new ColorPalette.ColorCell();
                item.color = colors[i];
                item.bgDrawable = res.getDrawable(colorBoxes[i]);
                item.fgDrawable = res.getDrawable(R.drawable.theme_colorbox_fg);
                // Preset i goes into cell i + 1, after the point colour in cell 0.
                colorItem.setColor(i + 1, item);
            }

            setUserColor(userColor);
            // Last slot opens the color picker instead of selecting a color
            ColorPalette.ColorCell item = new ColorPalette.ColorCell();
            item.bgDrawable = res.getDrawable(R.drawable.theme_colorbox_18);
            item.fgDrawable = res.getDrawable(R.drawable.theme_colorbox_fg);
            item.select = false;
            item.color = 0x12345678;
            colorItem.setColor(17, item);
            
            colorItem.setOnColorClickListener(new ColorPalette.OnColorClickListener() {

                @Override
                public void onColorClick(int position, int color) {
                    // Cell 17 opens the colour picker (result 256, handled by applyUserColor).
                    if (position == 17) {
                        Intent i = new Intent(ThemeSettingActivity.this, ColorPickerActivity.class);
                        i.putExtra("color", userColor);
                        try {
                            startActivityForResult(i, 256);
                        } catch (ActivityNotFoundException e) {
                            LauncherLog.w("ThemeSettingActivity", "Failed to start activity " + i, e);
                        }
                    } else {
                        applyColor(target, color);
                        setupStatusbar();
                        updatePreview(diyPreview, currentSettings);
                    }
                }
            });

            colorButtonLayout = diyPreview.findViewById(R.id.diy_preview_color_button_layout);
            colorButton = diyPreview.findViewById(R.id.diy_preview_color_button);
            colorTargetPanel = diyPreview.findViewById(R.id.diy_preview_color_target);
            colorButtonLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0)
                {
                    colorButton.setVisibility(View.VISIBLE);
                    colorTargetPanel.setVisibility(View.GONE);
                    setTarget(COLOR_TARGET_ALL);
                }
            });
            
            colorButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0)
                {
                    colorButton.setVisibility(View.GONE);
                    colorTargetPanel.setVisibility(View.VISIBLE);
                    setTarget(COLOR_TARGET_ALL);
                }
            });
            
            // Consumes clicks so they do not reach the views below
            colorTargetPanel.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0)
                {
                }
            });
            
            View colorTarget1 = colorTargetPanel.findViewById(R.id.diy_preview_color_target1);
            View colorTarget2 = colorTargetPanel.findViewById(R.id.diy_preview_color_target2);
            View colorTarget3 = colorTargetPanel.findViewById(R.id.diy_preview_color_target3);
            View colorTarget4 = colorTargetPanel.findViewById(R.id.diy_preview_color_target4);
            colorTarget1.setTag(COLOR_TARGET_HOME);
            colorTarget2.setTag(COLOR_TARGET_STATUSBAR);
            colorTarget3.setTag(COLOR_TARGET_HOME_TITLE);
            colorTarget4.setTag(COLOR_TARGET_APPS_TITLE);
            colorTarget1.setOnClickListener(targetClickListener);
            colorTarget2.setOnClickListener(targetClickListener);
            colorTarget3.setOnClickListener(targetClickListener);
            colorTarget4.setOnClickListener(targetClickListener);
            // With status bar colouring off the target is hidden and setTarget ignores it.
            if (!Gestures.DefaultValues.STATUSBAR_COLOR_ENABLED) {
                colorTarget2.setVisibility(View.GONE);
            }
            
            topLayout = diyColorPaletteLayout.findViewById(R.id.diy_color_top_layout);
            shadowCheck = (CheckBox) topLayout.findViewById(R.id.diy_color_check_shadow);
            shadowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Shadows exist only for titles; the sample icon is redrawn since
                    // updatePreview does not change it.
                    switch (target) {
                        case COLOR_TARGET_HOME_TITLE:
                            currentSettings.colorData.homeTitleShadow = isChecked ? 1 : 0;
                            updatePreview(diyPreview, currentSettings);
                            diyPreview.setHomeIconDrawable(
                                    res.getDrawable(R.drawable.theme_color_type02_icon),
                                    currentSettings.colorData.homeTitleShadow > 0 ? res
                                            .getDrawable(R.drawable.theme_color_type02_shadow_text)
                                            : res.getDrawable(R.drawable.theme_color_type02_text));
                            break;
                        case COLOR_TARGET_APPS_TITLE:
                            currentSettings.colorData.appsTitleShadow = isChecked ? 1 : 0;
                            updatePreview(diyPreview, currentSettings);
                            diyPreview
                                    .setAppsIconDrawable(
                                            res.getDrawable(R.drawable.theme_color_type03_icon),
                                            currentSettings.colorData.appsTitleShadow > 0 ? res
                                                    .getDrawable(R.drawable.theme_color_type03_shadow_text)
                                                    : res.getDrawable(R.drawable.theme_color_type03_text));
                            break;
                    }
                }
            });
            shadowCheck.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    EventTracker.sendEvent(ThemeSettingActivity.this, "DIY color", "shadow");
                }
            });
            transparencyCheck = (CheckBox) topLayout.findViewById(R.id.diy_color_check_transparency);
            transparencyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking transparency clears the status bar colour to 0.
                    switch (target) {
                        case COLOR_TARGET_STATUSBAR:
                            if (isChecked) setSelection(0);
                            currentSettings.colorData.statusbarTransparency = isChecked ? 1 : 0;
                            updatePreview(diyPreview, currentSettings);
                            break;
                    }
                }
            });
        }
        
        /**
         * 0 shows white.
         */
        public void setPointColor(int color) {
            ColorPalette item = (ColorPalette) colorPalette;
            ColorPalette.ColorCell colorItem = new ColorPalette.ColorCell();
            colorItem.color = (color == 0) ? 0xFFFFFFFF : color;
            colorItem.bgDrawable = new ColorDrawable(colorItem.color);
            colorItem.fgDrawable = getResources().getDrawable(R.drawable.theme_colorbox_fg);
            item.setColor(0, colorItem);
            item.invalidate();
        }

        public void setUserColor(int color) {
            ColorPalette item = (ColorPalette) colorPalette;
            ColorPalette.ColorCell colorItem = new ColorPalette.ColorCell();
            colorItem.color = (color == 0) ? 0xFFFFFFFF : color;
            colorItem.bgDrawable = getResources().getDrawable(R.drawable.theme_colorbox_16);
            colorItem.bgDrawable.setColorFilter(ResourceManager.getColorFilter(colorItem.color));
            colorItem.fgDrawable = getResources().getDrawable(R.drawable.theme_colorbox_fg);
            item.setColor(16, colorItem);
            item.invalidate();
        }

        public void setSelection(int color) {
            ((ColorPalette) colorPalette).setSelectionColor(color);
            applyColor(target, color);
        }
        
        /**
         * Picking a status bar colour ends transparency.
         */
        public void setupStatusbar() {
            if (target == COLOR_TARGET_STATUSBAR && transparencyCheck.isChecked()) {
                transparencyCheck.setChecked(false);
            }
        }
        
        /**
         * A 0 colour is ignored except for the status bar, where it means no colour. The home
         * colour is stored only when already set or different from the base, so picking the base
         * keeps it 0 and it keeps following the base.
         */
        private void applyColor(int target, int color) {
            if (color != 0 || target == COLOR_TARGET_STATUSBAR) {
                switch (target) {
                    case COLOR_TARGET_STATUSBAR:
                        themePreview.setStatusBarColorFilter(ResourceManager
                                .getColorFilter(color));
                        
                        currentSettings.colorData.statusbarColor = color;
                        break;
                    case COLOR_TARGET_HOME:
                        themePreview.setHomeColorFilter(ResourceManager.getColorFilter(color));
                        if (currentSettings.colorData.homeColor != 0
                                || color != currentSettings.colorData.baseColor) 
                        {
                            currentSettings.colorData.homeColor = color;
                        }
                        break;
                    case COLOR_TARGET_HOME_TITLE:
                        themePreview.setHomeTitleColorFilter(ResourceManager.getColorFilter(color));
                        currentSettings.colorData.homeTitleColor = color;
                        break;
                    case COLOR_TARGET_APPS_TITLE:
                        themePreview.setAppsTitleColorFilter(ResourceManager.getColorFilter(color));
                        currentSettings.colorData.appsTitleColor = color;
                        break;
                    case COLOR_TARGET_ALL:
                    default:
                        themePreview.setColorFilter(ResourceManager.getColorFilter(color));
                        currentSettings.colorData.baseColor = color;
                        break;
                }
            }
        }
        
        /**
         * Entering the colour section opens the targets with the home bar selected.
         */
        public void setTargetButtonEnabled(boolean enabled) {
            colorButtonLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
            if (enabled) {
                colorButton.setVisibility(View.GONE);
                colorTargetPanel.setVisibility(View.VISIBLE);
                setTarget(COLOR_TARGET_HOME);
            }
        }

        /**
         * Highlights one target, shows its options, switches the preview layout and selects its
         * colour; the home colour falls back to the base when 0. Setting the checkboxes fires
         * their listeners, which write back the same values.
         */
        public void setTarget(int target) {
            if (!Gestures.DefaultValues.STATUSBAR_COLOR_ENABLED && target == COLOR_TARGET_STATUSBAR)
                return;
            int color;
            View colorTarget1 = colorTargetPanel.findViewById(R.id.diy_preview_color_target1);
            View colorTarget2 = colorTargetPanel.findViewById(R.id.diy_preview_color_target2);
            View colorTarget3 = colorTargetPanel.findViewById(R.id.diy_preview_color_target3);
            View colorTarget4 = colorTargetPanel.findViewById(R.id.diy_preview_color_target4);
            this.target = target;
            switch (target) {
                case COLOR_TARGET_HOME:
                    colorTarget1.setBackgroundResource(R.drawable.theme_color_type_launcherbar_p);
                    colorTarget2.setBackgroundResource(R.drawable.theme_color_type_statusbar_n);
                    colorTarget3.setBackgroundResource(R.drawable.theme_color_type_homescreen_n);
                    colorTarget4.setBackgroundResource(R.drawable.theme_color_type_appscreen_n);
                    color = currentSettings.colorData.homeColor;
                    color = (color == 0) ? currentSettings.colorData.baseColor : color;
                    break;
                case COLOR_TARGET_STATUSBAR:
                    colorTarget1.setBackgroundResource(R.drawable.theme_color_type_launcherbar_n);
                    colorTarget2.setBackgroundResource(R.drawable.theme_color_type_statusbar_p);
                    colorTarget3.setBackgroundResource(R.drawable.theme_color_type_homescreen_n);
                    colorTarget4.setBackgroundResource(R.drawable.theme_color_type_appscreen_n);
                    color = currentSettings.colorData.statusbarColor;
                    transparencyCheck.setChecked(currentSettings.colorData.statusbarTransparency > 0);
                    break;
                case COLOR_TARGET_HOME_TITLE:
                    colorTarget1.setBackgroundResource(R.drawable.theme_color_type_launcherbar_n);
                    colorTarget2.setBackgroundResource(R.drawable.theme_color_type_statusbar_n);
                    colorTarget3.setBackgroundResource(R.drawable.theme_color_type_homescreen_p);
                    colorTarget4.setBackgroundResource(R.drawable.theme_color_type_appscreen_n);
                    color = currentSettings.colorData.homeTitleColor;
                    shadowCheck.setChecked(currentSettings.colorData.homeTitleShadow > 0);
                    break;
                case COLOR_TARGET_APPS_TITLE:
                    colorTarget1.setBackgroundResource(R.drawable.theme_color_type_launcherbar_n);
                    colorTarget2.setBackgroundResource(R.drawable.theme_color_type_statusbar_n);
                    colorTarget3.setBackgroundResource(R.drawable.theme_color_type_homescreen_n);
                    colorTarget4.setBackgroundResource(R.drawable.theme_color_type_appscreen_p);
                    color = currentSettings.colorData.appsTitleColor;
                    shadowCheck.setChecked(currentSettings.colorData.appsTitleShadow > 0);
                    break;
                case COLOR_TARGET_ALL:
                default:
                    colorTarget1.setBackgroundResource(R.drawable.theme_color_type_launcherbar_n);
                    colorTarget2.setBackgroundResource(R.drawable.theme_color_type_statusbar_n);
                    colorTarget3.setBackgroundResource(R.drawable.theme_color_type_homescreen_n);
                    colorTarget4.setBackgroundResource(R.drawable.theme_color_type_appscreen_n);
                    color = currentSettings.colorData.baseColor;
                    break;
            }
            topLayout.setVisibility(
                    ((target == COLOR_TARGET_HOME_TITLE) || (target == COLOR_TARGET_APPS_TITLE) || (target == COLOR_TARGET_STATUSBAR)) ? View.VISIBLE : View.INVISIBLE);
            shadowCheck.setVisibility(
                    ((target == COLOR_TARGET_HOME_TITLE) || (target == COLOR_TARGET_APPS_TITLE)) ? View.VISIBLE : View.INVISIBLE);
            transparencyCheck.setVisibility(
                    (target == COLOR_TARGET_STATUSBAR) ? View.VISIBLE : View.INVISIBLE);
            applyPreviewLayout(diyPreview, target);
            setSelection(color);
        }
    }
    
    /**
     * Parcelable snapshot of a full theme setup. writeToParcel and the Parcel constructor must
     * keep the same field order.
     */
    public static class SettingData implements Parcelable {
        public ThemeInfo theme;
        public ThemeInfo icon;
        public int multiWallpaperType;
        public String[] multiWallpaperUsedList;
        
        public ColorData colorData = new ColorData();
        public int filterStep = -1;
        public int opacity = 100;
        public int liveback = 0;
        public String background = null;
        public String allappsBackground = null;
        /**
         * 30 matches getAllAppsBgOpacity for a theme without its own drawer background.
         */
        public int allappsBgOpacity = 30;
        public int bgScroll = 0;
        
        public static final Parcelable.Creator<SettingData> CREATOR = new Parcelable.Creator<SettingData>() {
            @Override
            public SettingData createFromParcel(Parcel in) {
                return new SettingData(in);
            }

            @Override
            public SettingData[] newArray(int size) {
                return new SettingData[size];
            }
        };

        public SettingData() {
        }

        public SettingData(Parcel in) {
            theme = in.readParcelable(ThemeInfo.class.getClassLoader());
            icon = in.readParcelable(ThemeInfo.class.getClassLoader());
            colorData = in.readParcelable(ColorData.class.getClassLoader());
            filterStep = in.readInt();
            opacity = in.readInt();
            liveback = in.readInt();
            multiWallpaperType = in.readInt();
            multiWallpaperUsedList = in.readStringArray();
            background = in.readString();
            allappsBackground = in.readString();
            allappsBgOpacity = in.readInt();
            bgScroll = in.readInt();
        }

        /**
         * Copies colours through ColorData.set but shares the ThemeInfo objects and the used-list
         * array.
         */
        public SettingData(SettingData source) {
            theme = source.theme;
            icon = source.icon;
            colorData.set(source.colorData);
            filterStep = source.filterStep;
            opacity = source.opacity;
            liveback = source.liveback;
            multiWallpaperType = source.multiWallpaperType;
            multiWallpaperUsedList = source.multiWallpaperUsedList;
            background = source.background;
            allappsBackground = source.allappsBackground;
            allappsBgOpacity = source.allappsBgOpacity;
            bgScroll = source.bgScroll;
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(theme, flags);
            dest.writeParcelable(icon, flags);
            dest.writeParcelable(colorData, flags);
            dest.writeInt(filterStep);
            dest.writeInt(opacity);
            dest.writeInt(liveback);
            dest.writeInt(multiWallpaperType);
            dest.writeStringArray(multiWallpaperUsedList);
            dest.writeString(background);
            dest.writeString(allappsBackground);
            dest.writeInt(allappsBgOpacity);
            dest.writeInt(bgScroll);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Binds the screen's views (theme_setting2). Some views stand under two names in the merged
     * pieces: the DIY icon tab (iconTab, diyIconButton), the My Theme tab (myThemeTab, bgPanel),
     * the rotation grid (autoChangeGrid, themeGrid), the DIY preview (diyPreview, allAppsPreview),
     * the theme name (myThemeTitle, themeNameText), the icon background previews
     * (previewImageViews, iconBgImages).
     */
    private void initViews() {
        myThemeTab = findViewById(R.id.myThemeTab);
        bgPanel = myThemeTab;
        diyTab = findViewById(R.id.diyTab);
        myThemePanel = findViewById(R.id.myThemePanel);
        diyPanel = findViewById(R.id.diyPanel);
        themePreview = (ThemePreview) findViewById(R.id.themePreview);
        diyPreview = (ThemePreview) findViewById(R.id.diyPreview);
        // The DIY preview shows the drawer background picked in the drawer section.
        allAppsPreview = diyPreview;
        myThemeTitle = (TextView) findViewById(R.id.myThemeTitle);
        themeNameText = myThemeTitle;
        myThemeTopList = (ThemeScrollViewH) findViewById(R.id.myThemeTopList);
        liveBackCheck = (CheckBox) findViewById(R.id.liveBackCheck);
        dividerView = findViewById(R.id.dividerView);
        multiWallpaperSetLayout = findViewById(R.id.multiWallpaperSetLayout);
        multiWallpaperCheck = (CheckBox) findViewById(R.id.multiWallpaperCheck);
        autoChangeFooter = findViewById(R.id.autoChangeFooter);
        footerView = findViewById(R.id.footerView);
        scrollBgCheck = (CheckBox) findViewById(R.id.scrollBgCheck);
        previewImage = (ImageView) findViewById(R.id.previewImage);
        gifIconLayout = (ViewGroup) findViewById(R.id.gifIconLayout);
        movingIconLayout = (ViewGroup) findViewById(R.id.movingIconLayout);
        movingIconCheck = (CheckBox) findViewById(R.id.movingIconCheck);
        lockScreenLayout = findViewById(R.id.lockScreenLayout);
        lockScreenApply = findViewById(R.id.lockScreenApply);
        backgroundTab = findViewById(R.id.backgroundTab);
        iconTab = findViewById(R.id.iconTab);
        diyIconButton = iconTab;
        colorTab = findViewById(R.id.colorTab);
        allAppsBgTab = findViewById(R.id.allAppsBgTab);
        diyBackgroundListLayout = findViewById(R.id.diyBackgroundListLayout);
        diyBackgroundList = (ThemeScrollViewV) findViewById(R.id.diyBackgroundList);
        iconListLayout = findViewById(R.id.iconListLayout);
        retainIconCheck = (CheckBox) findViewById(R.id.retainIconCheck);
        diyIconList = (ThemeScrollViewV) findViewById(R.id.diyIconList);
        diyColorPaletteLayout = findViewById(R.id.diyColorPaletteLayout);
        colorPalette = findViewById(R.id.colorPalette);
        allAppsPanel = findViewById(R.id.allAppsPanel);
        appScreenScroll = (ThemeScrollViewV) findViewById(R.id.appScreenScroll);
        bottomView = findViewById(R.id.bottomView);
        mainBottomView = findViewById(R.id.mainBottomView);
        applyButton = findViewById(R.id.applyButton);
        applyButton2 = findViewById(R.id.applyButton2);
        saveButton = findViewById(R.id.saveButton);
        overlayView = findViewById(R.id.overlayView);
        deleteButton = findViewById(R.id.deleteButton);
        shareButton = findViewById(R.id.shareButton);
        autoChangeBody = findViewById(R.id.autoChangeBody);
        autoBackgroundEnableCheck = (CheckBox) findViewById(R.id.autoBackgroundEnableCheck);
        autoBackgroundTimeText = (TextView) findViewById(R.id.autoBackgroundTimeText);
        autoOptionBgScroll = (CheckBox) findViewById(R.id.autoOptionBgScroll);
        autoChangeGrid = (GridView) findViewById(R.id.autoChangeGrid);
        themeGrid = autoChangeGrid;
        detailPanel = findViewById(R.id.detailPanel);
        iconBgGrid = (GridView) findViewById(R.id.iconBgGrid);
        // The four sample icons of the icon background page.
        for (int i = 0; i < previewImageIds.length; i++) {
            previewImageViews[i] = (ImageView) findViewById(previewImageIds[i]);
        }
        iconBgImages = previewImageViews;
        iconBgResIds = iconBgDrawableIds;
    }

    /** The My Theme tab and its buttons: apply, the theme's wallpapers, undo, reset, delete, share. */
    private void initMyThemeTab() {
        myThemeTab.setOnClickListener(tabClickListener);
        diyTab.setOnClickListener(tabClickListener);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyThemeSettings();
            }
        });
        applyButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWallpaperSetting();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreTheme();
            }
        });
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeping the icons in use is asked about first; the dialog's answer runs
                // applyChanges (doPositiveClick / doNegativeClick).
                if (retainIconCheck.isChecked()) {
                    ThemeRetainIconDialog.newInstance().show(getFragmentManager(), "dialog.retainiconforreset");
                } else {
                    applyChanges();
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only installed theme packages can be uninstalled; the dialog is told whether it
                // is the applied one.
                ThemeInfo theme = currentSettings.theme;
                if (theme != null && theme.packageName != null) {
                    ThemeDeleteDialog.newInstance(theme.packageName, isCurrentTheme(theme))
                            .show(getFragmentManager(), "dialog.deletetheme");
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTheme();
            }
        });
        setupLockScreenButton();
        lockScreenLayout.setVisibility(componentName != null ? View.VISIBLE : View.GONE);
    }

    /** The DIY tabs (their sections are made once the settings are loaded, in initPreviews). */
    private void initDiyTab() {
        backgroundTab.setOnClickListener(diyTabClickListener);
        iconTab.setOnClickListener(diyTabClickListener);
        colorTab.setOnClickListener(diyTabClickListener);
        allAppsBgTab.setOnClickListener(diyTabClickListener);
        findViewById(R.id.iconBgButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIconBgView();
            }
        });
    }

    /** The wallpaper rotation panel: its time cycle choice and its OK. */
    private void initAutoChange() {
        // Opens the time dialog on the row of the current tag; no tag counts as 0.
        autoBackgroundTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = autoBackgroundTimeText.getTag() == null ? 0 : (Integer) autoBackgroundTimeText.getTag();
                AutoChangeTimeDialog.newInstance(findAutoChangeOptionIndex(tag))
                        .show(getFragmentManager(), "dialog.autochange.time");
            }
        });
        // Saving first: saveAutoChangeSettings writes the scroll mode only while the panel still
        // counts as open.
        findViewById(R.id.autoChangeDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAutoChangeSettings();
                hideAutoChangeView();
            }
        });
    }

    /** The applied settings, the sizes of the previews, and the edited copy of the settings. */
    private void initPreviews() {
        // ResourceManager must be loaded before the settings read from it; ColorSection needs
        // userColor from loadSettingData and, like the step controllers, diyPreview.
        loadResourceManager();
        loadSettingData();
        loadDimensions();
        appliedSettings = originalSettings;
        // The pieces named the runnables and the apply listener of the constructor differently.
        refreshRunnable = applyThemeRunnable;
        wallpaperApplier = applyWallpaperRunnable;
        allAppsBgApplier = applyAllAppsBgRunnable;
        applyCallback = themeApplyListener;
        // Edits start as a copy of the applied state.
        currentSettings = new SettingData(originalSettings);
        // The DIY sections read the loaded settings (the user colour) and the DIY preview.
        colorPicker = new ColorSection();
        iconPackLoader = new DiyOpacityStep();
        allAppsOpacityView = new AllAppsBgOpacityStep();
    }

    private void initLists() {
        loadThemes();
    }

    /**
     * Once the window is attached the lists loaded in onCreate have their sizes: each shows its
     * selected item (loading them here again would add every item a second time).
     */
    private void loadThemeLists() {
        themeList.setSelectedScroll();
        iconList.setSelectedScroll();
        customList.setSelectedScroll();
        appScreenList.setSelectedScroll();
    }

    /** Shows the My Theme or the DIY panel; the DIY panel opens on its wallpaper section. */
    private void selectTab(View tab) {
        // confirmView is null only before any DIY section was opened, so the first DIY visit opens
        // the wallpaper section and later visits keep the last section.
        currentTab = tab;
        myThemeTab.setSelected(tab == myThemeTab);
        diyTab.setSelected(tab == diyTab);
        myThemePanel.setVisibility(tab == myThemeTab ? View.VISIBLE : View.GONE);
        diyPanel.setVisibility(tab == diyTab ? View.VISIBLE : View.GONE);
        if (tab == diyTab) {
            if (confirmView == null) {
                selectDiyTab(backgroundTab);
            }
            updatePreview(diyPreview, currentSettings);
            applyColorSettings(currentSettings);
        } else {
            updatePreview(themePreview, currentSettings);
            updateOptionViews(currentSettings);
        }
    }

    /** Opens a DIY section by the launch's diyIndex: 0 wallpaper, 1 icons, 2 colours, 3 drawer. */
    private void showDiyMenu(int index) {
        // Example: 2 opens the colour section; out-of-range values open the wallpaper section.
        View[] tabs = { backgroundTab, iconTab, colorTab, allAppsBgTab };
        selectDiyTab(index >= 0 && index < tabs.length ? tabs[index] : backgroundTab);
    }

    private void trackScreen(String screenName) {
        AppEventTracker.logEvent(this, screenName);
    }

    /** Settings of a theme picked in the list: its own wallpaper, colour, opacities and options. */
    private void fillDefaultSettings(SettingData data) {
        // Starting point for a theme that is not applied: no icon pack or user backgrounds, the
        // theme's point colour, full opacity, the theme's drawer opacity and the current scroll
        // choice.
        data.icon = null;
        data.background = null;
        data.allappsBackground = null;
        data.colorData = new ColorData();
        data.colorData.baseColor = resolvePointColor(data.theme, 0);
        data.opacity = 100;
        data.allappsBgOpacity = getAllAppsBgOpacity(data.theme);
        data.bgScroll = originalSettings.bgScroll;
        normalizeSettings(data);
    }

    /** The live background and theme wallpaper options as a theme starts with them. */
    private void normalizeSettings(SettingData data) {
        resetWallpaperOptions(data);
    }

    private void refreshSelections(SettingData data) {
        updateIconSelection(data);
        updateBackgroundSelection(data);
    }

    private void updateIconSelection(SettingData data) {
        if (iconList != null) {
            // No icon pack means the theme's own icons.
            iconList.setSelectedTheme(resolveAppliedTheme(data.icon == null ? data.theme : data.icon));
        }
    }

    /** Marks the picked wallpaper and drawer background in their lists (none when the theme's own). */
    private void updateBackgroundSelection(SettingData data) {
        if (customList != null) {
            customList.setSelectedItemIndex(indexOfPath(customList, data.background));
        }
        if (appScreenList != null) {
            appScreenList.setSelectedItemIndex(indexOfPath(appScreenList, data.allappsBackground));
        }
    }

    /**
     * First entry whose URI equals path; a null path or no match gives -1, which clears the
     * selection.
     */
    private int indexOfPath(ThemeItemAdapter list, String path) {
        if (path != null) {
            ArrayList<ThemeItem> items = list.getItems();
            for (int i = 0; i < items.size(); i++) {
                if (path.equals(items.get(i).packageName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The edited settings shown again: both previews and the options. */
    private void applySettings(SettingData data) {
        updatePreview(themePreview, data);
        updatePreview(diyPreview, data);
        updateOptionViews(data);
    }

    /** The applied theme shows the device's wallpaper (what is on the home screen now). */
    private boolean usesSystemWallpaper(ThemeInfo theme) {
        return theme != null && isCurrentTheme(theme);
    }

    /** Another theme than the applied one brings its own wallpaper and wallpaper options. */
    private void applyThemeWallpaper(SettingData data) {
        data.background = null;
        resetWallpaperOptions(data);
    }

    /** Only the applied theme's wallpaper rotation is saved at once. */
    private boolean hasWallpaperSupport(ThemeInfo theme) {
        return theme != null && isCurrentTheme(theme) && ThemeController.isMultiWallpaper(theme);
    }

    /** Themes with no package of their own or of a "default" type: built in, not deletable. */
    private boolean isBuiltInTheme(ThemeInfo theme) {
        return theme != null && (theme.packageName == null
                || theme.themeType != null && theme.themeType.startsWith("default"));
    }

    /** Icon packs only list themes that are whole: not the liveback-only sskin packages. */
    private boolean isExcludedFromIconList(ThemeInfo theme) {
        return theme == null || !themeHelper.getThemeManager().isValidTheme(theme);
    }

    /** User drawer backgrounds: the cropped pictures saved as "allappsbgcrop" files. */
    private void addCustomAllAppsBackgrounds(ArrayList<ThemeItem> items) {
        // list() is null when the directory is missing, leaving the drawer list with only the
        // gallery tile.
        File dir = new File(Environment.getExternalStorageDirectory(), "/launcherplanet/wallpapers");
        String[] files = dir.list();
        if (files == null) {
            return;
        }
        for (String fn : files) {
            if (fn.startsWith("allappsbgcrop")) {
                File f = new File(dir, fn);
                ThemeItem item = new ThemeItem();
                item.packageName = Uri.fromFile(f).toString();
                item.timestamp = f.lastModified();
                items.add(item);
            }
        }
    }

    /** Starts intent; with showToast a missing activity is told with a toast. */
    private boolean startActivitySafely(Intent intent, boolean showToast) {
        // SecurityException is caught with ActivityNotFoundException; both return false.
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            LauncherLog.w("ThemeSettingActivity", "Failed to start activity " + intent, e);
            if (showToast) {
                Utilities.showToast(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    /** The store's theme pages (the "more" tiles of the theme and icon lists). */
    private void openThemeShop(boolean iconPacks) {
        // Logged under the DIY icon or My Theme category by where it was opened.
        Intent intent = new Intent(this, com.cysanix.store.StoreMainActivity.class);
        EventTracker.sendEvent(this, iconPacks ? "DIY icon" : "My theme menu", "theme shop");
        startActivitySafely(intent, true);
    }

    private void showMoreIcons() {
        openThemeShop(true);
    }
}
