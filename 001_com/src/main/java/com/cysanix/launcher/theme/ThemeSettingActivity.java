package com.cysanix.launcher.theme;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.theme.apply.ApplyListener;
import com.cysanix.launcher.theme.apply.ApplyResult;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.EventTracker;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launcher.widget.BadgeTextView;
import com.cysanix.launcher.widget.DialogActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * @class ThemeSettingActivity
 * @brief 테마 설정 전체를 관장하는 activity
 * */
public class ThemeSettingActivity extends TrackedActivity implements DialogActionListener {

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

  private class AllAppsBgPreviewLoader extends ImagePreviewLoader {
    public AllAppsBgPreviewLoader () {
      super();
      cacheName = "allapps_bg";
    }
  }

  private abstract class PreviewLoader {
    public abstract Bitmap getPreview (ThemeItem item, String key, int width, int height, boolean force);
  }

  /**
   * @class ThemeItem
   * @brief 테마화면의 하단에 위치하는 항목을 표시하는데 필요한 각종 데이터를 저장
   * */
  private class ThemeItem {
    int type = -1;
    int index;
    ThemeInfo theme; // 테마 항목일 경우 테마 정보
    String packageName;
    long timestamp;

    ThemeItem () {

    }

    /**
     * Shallow copy: the new item shares the same ThemeInfo object.
     */
    ThemeItem (ThemeItem ti) {
      this.type = ti.type;
      this.index = ti.index;
      this.theme = ti.theme;
      this.packageName = ti.packageName;
      this.timestamp = ti.timestamp;
    }
  }

  public static final String ACTION_SKP = "com.cysanix.launcher.intent.action.ACTION_VIEW_THEME_SETTINGS";
  public static final String EXTRA_THEME_INFO = "theme.info";
  public static final String EXTRA_THEME_WALLPAPER_CHANGE_TYPE = "theme.wallpaper.change_type";
  public static final String EXTRA_THEME_WALLPAPER_USED = "theme.wallpaper.used";
  public static final int FLAG_BACKGROUND_AUTO_CHANGE = 16;
  private static final String[] LOCK_SCREEN_WALLPAPER_ACTIVITIES =
      { "com.sec.android.wallpapercropper2/com.sec.android.wallpapercropper2.KeyguardCropActivity",
          "com.sec.android.gallery3d/com.sec.android.gallery3d.app.LockScreen",
          "com.lge.lockscreensettings/com.lge.lockscreensettings.SetPictureAs",
          "com.pantech.app.wallpaperpopup/com.pantech.app.wallpaperpopup.WallpaperSettingLock",
          "com.pantech.app.skyhold/com.pantech.app.skyhold.WallpaperSettingLock",
          "com.pantech.app.displaypicker/com.pantech.app.wallpaperpopup.WallpaperSettingLock",
          "com.lge.lockscreensettings/com.lge.lockscreensettings.wallpaper.SetPictureAs" };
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
  private ColorPickerHolder colorPickerHolder;
  private IconOptionHolder iconOption;
  private ThemeSettingHelper settingHelper;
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
  private ThemeListHandler themeListHandler;
  private IconListHandler iconListHandler;
  private ImageListHandler wallpaperListHandler;
  private ImageListHandler allAppsBgListHandler;
  private AutoChangeAdapter autoChangeAdapter; // changeable image adapter
  private ArrayList<AutoBackgroundItem> autoChangeItems;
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
  private ApplyListener themeApplyListener;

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
    // itemLimit and requestCodeBase are fixed per instance: 8 and 515.
    itemLimit = 8;
    previewImageIds = new int[] { com.cysanix.launcher.R.id.iviewPreview1, com.cysanix.launcher.R.id.iviewPreview2,
        com.cysanix.launcher.R.id.iviewPreview3, com.cysanix.launcher.R.id.iviewPreview4 };
    iconBgDrawableIds = new int[] { com.cysanix.launcher.R.drawable.iconbg_icon_img_01,
        com.cysanix.launcher.R.drawable.iconbg_icon_img_02, com.cysanix.launcher.R.drawable.iconbg_icon_img_03,
        com.cysanix.launcher.R.drawable.iconbg_icon_img_04 };
    // One ImageView slot per preview id, so both arrays always have the same length (4).
    previewImageViews = new ImageView[previewImageIds.length];
    tabClickListener = new View.OnClickListener() {
      @Override
      public void onClick (View view) {
        ThemeSettingActivity.this.selectTab(view);
        AppEventTracker.logEvent(ThemeSettingActivity.this,
            view == ThemeSettingActivity.this.diyTab ? "Themes.Tab.DIY.Clicked" : "Themes.Tab.MyTheme.Clicked");
      }
    };
    diyTabClickListener = new View.OnClickListener() {
      @Override
      public void onClick (View view) {
        ThemeSettingActivity.this.selectDiyTab(view);
        String label;
        if (view == ThemeSettingActivity.this.backgroundTab) {
          label = "Background";
        } else if (view == ThemeSettingActivity.this.iconTab) {
          label = "Icon";
          // Each "new" badge defaults to shown. On the first visit to the tab the badge is removed
          // and the flag is stored as false, so it never comes back. commit() writes
          // synchronously.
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
        // Only the four known DIY tabs are logged. A click from any other view is not tracked.
        if (label != null) {
          HashMap<String, String> map = new HashMap<>();
          map.put("label", label);
          AppEventTracker.logEvent(ThemeSettingActivity.this, "Themes.DIY.Tab.Clicked", map);
          EventTracker.sendEvent(ThemeSettingActivity.this, "DIY menu", label);
        }
      }
    };
    applyAllAppsBgRunnable = new Runnable() {
      @Override
      public void run () {
        ThemeItem selectedItem = ThemeSettingActivity.this.allAppsBgListHandler.getSelectedItem();
        if (selectedItem != null) {
          // A null packageName stores null as the all apps background.
          ThemeSettingActivity.this.currentSettings.allappsBackground = selectedItem.packageName != null
              ? selectedItem.packageName.toString() : null;
          ThemeSettingActivity.this.updateApplyState(ThemeSettingActivity.this.currentSettings);
          Point point = new Point();
          ThemeSettingActivity.this.getWindowManager().getDefaultDisplay().getSize(point);
          int min = Math.min(point.x, point.y);
          int max = Math.max(point.x, point.y);
          try {
            // The preview is half the display on each side, for example 540x960 on a 1080x1920
            // screen. If loading throws, the current preview is kept.
            Bitmap preview = ThemeSettingActivity.this.allAppsBgListHandler.getPreviewLoader()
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
    applyWallpaperRunnable = new Runnable() {
      @Override
      public void run () {
        boolean scrollable = true;
        ThemeItem selectedItem = ThemeSettingActivity.this.wallpaperListHandler.getSelectedItem();
        if (selectedItem != null) {
          ThemeSettingActivity.this.currentSettings.background = selectedItem.packageName != null
              ? selectedItem.packageName.toString() : null;
          int liveBackTheme = ThemeSettingActivity.this.currentSettings.theme != null
              && ThemeSettingActivity.this.currentSettings.theme.liveback == 1 ? 1 : 0;
          boolean multiWallpaper = WallpaperUtils.isMultiWallpaper(ThemeSettingActivity.this.currentSettings.theme);
          // A chosen wallpaper overrides the theme's live background if it is on. Otherwise it
          // overrides the theme's multi wallpaper unless multiWallpaperType is 2.
          if (liveBackTheme != 0 && ThemeSettingActivity.this.currentSettings.liveback != 0) {
            ThemeSettingActivity.this.liveBackCheck.setChecked(false);
          } else if (multiWallpaper && ThemeSettingActivity.this.currentSettings.multiWallpaperType != 2) {
            ThemeSettingActivity.this.multiWallpaperCheck.setChecked(false);
          }
          int portrait = ThemeSettingActivity.this.currentSettings.background != null
              && ThemeSettingActivity.this.themeHelper
                  .isWallpaperPortrait(ThemeSettingActivity.this.currentSettings.background)
              ? 1 : 0;
          // A portrait wallpaper always turns scrolling off. Any other wallpaper turns it on.
          ThemeSettingActivity.this.scrollBgCheck.setChecked(portrait != 0 ? false : scrollable);
          ThemeSettingActivity.this.updateApplyState(ThemeSettingActivity.this.currentSettings);
          Point point = new Point();
          ThemeSettingActivity.this.getWindowManager().getDefaultDisplay().getSize(point);
          int min = Math.min(point.x, point.y);
          int max = Math.max(point.x, point.y);
          try {
            // The preview is half the short side by a quarter of the long side of the display. On
            // a 1080x1920 screen that is 540x480. If loading fails, the old preview stays.
            Bitmap preview = ThemeSettingActivity.this.wallpaperListHandler.getPreviewLoader()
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
    applyThemeRunnable = new Runnable() {
      @Override
      public void run () {
        ThemeItem selectedItem = ThemeSettingActivity.this.themeListHandler.getSelectedItem();
        ThemeInfo theme;
        // With nothing selected in the theme list, the applied theme is previewed again.
        if (selectedItem != null) {
          theme = selectedItem.theme;
        } else {
          theme = ThemeSettingActivity.this.originalSettings.theme;
        }
        if (theme != null) {
          SettingData data;
          // Re-selecting the theme already applied restores its saved settings. Any other theme
          // starts from defaults plus the colors, shadows, scroll and opacity taken from that
          // theme's resources.
          if (ThemeSettingActivity.this.isAppliedTheme(theme)) {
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
            // A portrait wallpaper cannot scroll, so bgScroll is 0 for it and 1 otherwise.
            data.bgScroll = ThemeSettingActivity.this.themeHelper.isWallpaperPortrait(theme) ? 0 : 1;
            data.allappsBgOpacity = ThemeSettingActivity.this.getAllAppsBgOpacity(theme);
          }
          // Keeps the icon the user is currently previewing. When no separate icon was chosen,
          // that icon comes from the current theme itself.
          if (ThemeSettingActivity.this.retainIconCheck.isChecked()) {
            data.icon = ThemeSettingActivity.this.currentSettings.icon == null
                ? ThemeSettingActivity.this.currentSettings.theme
                : ThemeSettingActivity.this.currentSettings.icon;
          }
          ThemeSettingActivity.this.themeNameText.setText(theme.name);
          // currentSettings must be replaced before the list handlers and previews below are
          // refreshed, because they read the new data. Wallpaper and all apps background
          // selections are reset to -1 so the theme's own ones apply.
          ThemeSettingActivity.this.currentSettings = data;
          ThemeSettingActivity.this.wallpaperListHandler.setSelectedItemIndex(-1);
          ThemeSettingActivity.this.iconListHandler.setSelectedTheme(ThemeSettingActivity.this.resolveIconTheme(
              data.icon == null ? data.theme : data.icon));
          ThemeSettingActivity.this.allAppsBgListHandler.setSelectedItemIndex(-1);
          ThemeSettingActivity.this.refreshSelections(data);
          ThemeSettingActivity.this.applyToPreview(ThemeSettingActivity.this.diyPreview, data);
          ThemeSettingActivity.this.updateOptionViews(data);
          ThemeSettingActivity.this.selectDiyTab(ThemeSettingActivity.this.currentDiyTab);
        }
      }
    };
    themeTimeComparator = new Comparator<ThemeInfo>() {
      @Override
      public int compare (ThemeInfo lhs, ThemeInfo rhs) {
        // Sorts newest first. Comparing instead of subtracting avoids long-to-int overflow, and
        // equal times give 0.
        return lhs.time < rhs.time ? 1 : lhs.time > rhs.time ? -1 : 0;
      }
    };
    itemTimeComparator = new Comparator<ThemeItem>() {
      @Override
      public int compare (ThemeItem lhs, ThemeItem rhs) {
        // Same newest-first order as themeTimeComparator, using the item timestamp.
        return lhs.timestamp < rhs.timestamp ? 1 : lhs.timestamp > rhs.timestamp ? -1 : 0;
      }
    };
    themeApplyListener = new ApplyListener() {
      @Override
      public void onComplete (boolean success, ApplyResult result) {
        if (success) {
          // The THEME_APPLIED broadcast goes out 100 ms after success, separately from the
          // navigation below.
          ThemeSettingActivity.this.handler.postDelayed(new Runnable() {
            @Override
            public void run () {
              Intent intent = new Intent("com.cysanix.launcher.intent.action.THEME_APPLIED");
              ThemeSettingActivity.this.sendBroadcast(intent);
            }
          }, 100L);
          // Only the parts flagged in result.enabled are copied into originalSettings: bit 1
          // theme, bit 2 icon pack, bit 4 colors, bit 8 background. Opacity is copied on every
          // success, whatever the flags.
          SettingData data = ThemeSettingActivity.this.originalSettings;
          int enabled = result.enabled;
          if ((enabled & 1) != 0) {
            data.theme = result.theme;
          }
          if ((enabled & 2) != 0) {
            data.icon = result.iconPack;
          }
          if ((enabled & 4) != 0) {
            data.colorData.set(result.colorData);
          }
          if ((enabled & 8) != 0) {
            data.background = result.backgroundUri;
          }
          data.opacity = result.opacity;
          ThemeSettingActivity.this.themeHelper.update(false);
          ThemeSettingActivity.this.handler.postDelayed(new Runnable() {
            @Override
            public void run () {
              // A launch with diyIndex 2 just closes after applying. Any other launch runs
              // onThemeApplied and then, 1 second later, goes to this package's home screen and
              // finishes. A failed apply does none of this.
              if ((ThemeSettingActivity.this.getIntent() != null
                  ? ThemeSettingActivity.this.getIntent().getIntExtra("diyIndex", -1) : -1) == 2) {
                ThemeSettingActivity.this.finish();
              } else {
                ThemeSettingActivity.this.onThemeApplied();
                ThemeSettingActivity.this.handler.postDelayed(new Runnable() {
                  @Override
                  public void run () {
                    // 적용 후 홈 화면으로 이동
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.HOME");
                    intent.setPackage(ThemeSettingActivity.this.getPackageName());
                    intent.setFlags(320864256);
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

  @Override
  protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
    // -1 is Activity.RESULT_OK. Cancelled results and results without data are ignored.
    if (requestCode == 256) {
      if (resultCode == -1 && intent != null) {
        handleImagePicked(intent);
      }
    } else if (requestCode == 257) {
      if (resultCode == -1 && intent != null) {
        handleImageCropped(intent);
      }
    } else if (requestCode == 258) {
      if (resultCode == -1 && intent != null) {
        handleAllAppsImagePicked(intent);
      }
    } else if (requestCode == 259) {
      if (resultCode == -1 && intent != null) {
        handleLockScreenResult(intent);
      }
      // The lock screen request is considered finished whatever its result, so requestFrom is
      // cleared.
      requestFrom = -1;
    }
  }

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
    restoreState(bundle);
    int diyIndex;
    // Without a launch intent, or without diyIndex, the My Theme tab opens.
    if (getIntent() != null) {
      diyIndex = getIntent().getIntExtra("diyIndex", -1);
    } else {
      diyIndex = -1;
    }
    if (diyIndex == -1) {
      selectTab(myThemeTab);
    } else {
      if ((diyIndex & 0x10) != 0) {
        // Clears only the auto-change bit (FLAG_BACKGROUND_AUTO_CHANGE, 0x10) and keeps the rest
        // as the DIY menu index. For example, 0x12 (18) opens the auto background panel and then
        // shows DIY menu 2.
        diyIndex &= ~(diyIndex & 0x10);
        openAutoBackground((Bundle) null);
      }
      selectTab(diyTab);
      showDiyMenu(diyIndex);
    }
    trackScreen("Themes settings");
    EventTracker.sendEvent(this, "Themes settings");
    IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
    filter.addAction("android.intent.action.PACKAGE_REMOVED");
    filter.addAction("android.intent.action.PACKAGE_CHANGED");
    filter.addDataScheme("package");
    // Unregisters first so the receiver is never registered twice. If it was not registered yet,
    // Android throws IllegalArgumentException, which is only logged here.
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

  @Override
  public void onAttachedToWindow () {
    super.onAttachedToWindow();
    // Posted so the theme lists load after the window attach finishes, not during it.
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

  @Override
  protected void onDestroy () {
    super.onDestroy();
    // Unregistering throws IllegalArgumentException if registration in onCreate did not succeed.
    // That case is logged so the list handlers below are still released.
    try {
      unregisterReceiver(packageChangeReceiver);
    } catch (IllegalArgumentException e) {
      LauncherLog.d("ThemeSettingActivity", "Failed to unregister receiver for package change", e);
    }
    if (themeListHandler != null) {
      themeListHandler.destory();
    }
    if (iconListHandler != null) {
      iconListHandler.destory();
    }
    if (wallpaperListHandler != null) {
      wallpaperListHandler.destory();
    }
    if (allAppsBgListHandler != null) {
      allAppsBgListHandler.destory();
    }
    if (autoChangeAdapter != null) {
      autoChangeAdapter.destory();
    }
    if (diyPreview != null) {
      diyPreview.release();
    }
  }

  @Override
  protected void onSaveInstanceState (Bundle bundle) {
    super.onSaveInstanceState(bundle);
    // requestFrom is saved only while a sub activity request is pending, i.e. when it is not -1.
    if (requestFrom != -1) {
      bundle.putInt("requestFrom", requestFrom);
    }
    // The auto background state is saved only while its panel is open. The time cycle tag falls
    // back to 0 when it was never set.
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

  @Override
  protected void onNewIntent (Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes the recreated activity read the new diyIndex in onCreate. Clearing the theme
    // drops the old preview before recreate() builds the screen again.
    setIntent(intent);
    currentSettings.theme = null;
    recreate();
  }
}
