/*
 * Builds a widget configuration screen that shows a home screen preview beside up to three tabs.
 * onCreate runs the hooks in a fixed order: helpers and data first, then view lookup, then the
 * previews (wallpaper, icon grid, launcher bar, widget), then tabs. Subclasses fill in the tab
 * count, titles, tab views and the widget preview, while setTab lazily creates each tab view once
 * and caches it. The preview image bitmap and the icon bitmaps are owned by this activity and
 * recycled on destroy or when rebuilt.
 */
package com.cysanix.launcher.widget;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.R;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.theme.ThemeInfo;
import com.cysanix.launcher.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract activity that brings public widget design with preview and tabs.
 */
public abstract class AbsPreviewAndTabConfigureActivity extends LauncherHomeWidgetConfigureActivity {

  protected ResourceManager resourceManager;

  protected FrameLayout subBody;

  protected FrameLayout previewFrameContainer;

  protected ImageView previewImage;

  protected PrevWidgets.IconGrid previewIcons;

  protected FrameLayout useButton;

  protected ImageView previewBar;

  protected ImageView previewWidget;

  protected FrameLayout previewRight;

  protected LinearLayout tabHost;

  protected LinearLayout tabWidget;

  protected Button tabButton1;

  protected Button tabButton2;

  protected Button tabButton3;

  protected FrameLayout tabViewContainer;

  protected View tabView1;

  protected View tabView2;

  protected View defaultTabView;

  /**
   * Bitmaps currently shown by previewIcons, kept so they can be recycled before a rebuild and on
   * destroy.
   */
  protected Bitmap[] iconBitmaps;

  /**
   * -1 means no tab has been selected yet, so the first setTab(0) call always proceeds.
   */
  protected int currentTab = -1;

  public int getContentLayoutId() {
    return R.layout.widget_configure_public_tab;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Subclasses may override getContentLayoutId, but the layout must still contain every id
    // looked up in findViews.
    setContentView(getContentLayoutId());
    resourceManager = LauncherApp.getInstance().getResourceManager();

    // initHelpers and initData run before findViews, so overrides of them must not touch the view
    // fields, which are still null here.
    initHelpers();
    initData();
    findViews();

    setupPreviews();
    // Tabs are set up last because setTab(0) calls createTabView, which may rely on data and views
    // prepared above.
    setupTabs();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    recycleImageDrawable(previewImage);
    recycleIconBitmaps();
  }

  protected void initData() {
  }

  protected void findViews() {
    previewFrameContainer = (FrameLayout)findViewById(R.id.preview_frame_container);
    previewImage = (ImageView)findViewById(R.id.preview_image);
    previewIcons = (PrevWidgets.IconGrid)findViewById(R.id.preview_icons);
    useButton = (FrameLayout)findViewById(R.id.use_button);
    previewBar = (ImageView)findViewById(R.id.preview_bar);
    previewWidget = (ImageView)findViewById(R.id.preview_widget);
    previewRight = (FrameLayout)findViewById(R.id.preview_right);
    tabHost = (LinearLayout)findViewById(R.id.tabhost);
    tabWidget = (LinearLayout)findViewById(R.id.tabwidget);
    tabButton1 = (Button)findViewById(R.id.tab1);
    tabButton2 = (Button)findViewById(R.id.tab2);
    tabButton3 = (Button)findViewById(R.id.tab3);
    tabViewContainer = (FrameLayout)findViewById(R.id.tabview);
    subBody = (FrameLayout)findViewById(R.id.subbody);
  }

  protected void initHelpers() {
  }

  protected void setupPreviews() {
    setPreviewWallpaper();
    setPreviewIcons();
    setPreviewLauncherBar();
    setPreviewWidget();
  }

  public void setPreviewWallpaper() {
    Bitmap d = null;
    int w = previewImage.getMeasuredWidth();
    int h = previewImage.getMeasuredHeight();

    // During onCreate the views are not laid out yet, so their measured size is 0; the decor view
    // is then measured by hand against the visible display frame to get a usable size.
    if (w == 0 || h == 0) {
      Rect r = new Rect();
      getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
      int flags = getWindow().getAttributes().flags;
      if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
        // This replaces the top edge rather than offsetting it, so the measured height becomes the
        // frame bottom minus the status bar height.
        r.top = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
      }
      getWindow().getDecorView().measure(
          View.MeasureSpec.makeMeasureSpec(r.width(), View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(r.height(), View.MeasureSpec.EXACTLY));
      w = previewImage.getMeasuredWidth();
      h = previewImage.getMeasuredHeight();
    }

    recycleImageDrawable(previewImage);
    // If the size is still 0, no bitmap is drawn and the preview falls back to solid black below.
    if (w != 0 && h != 0) {
      Bitmap bg = resourceManager.getThemeManager().getWallpaper(
          resourceManager.getThemeManager().getAppliedTheme(), w, h);
      Drawable bgDrawable = null;
      // The system wallpaper is only used when the applied theme provides no wallpaper bitmap.
      if (bg == null) {
        bgDrawable = WallpaperManager.getInstance(this).getDrawable();
      }

      d = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(d);

      if (bgDrawable != null) {
        // draw the system wallpaper
        float scale = Math.max(((float)w) / bgDrawable.getIntrinsicWidth(), ((float)h)
            / bgDrawable.getIntrinsicHeight());
        int width = (int)(bgDrawable.getIntrinsicWidth() * scale);
        int height = (int)(bgDrawable.getIntrinsicHeight() * scale);
        int x = (w - width) / 2;
        int y = (h - height) / 2;
        bgDrawable.setBounds(x, y, x + width, y + height);
        bgDrawable.draw(canvas);
      } else if (bg != null) {
        // draw the theme wallpaper
        float scale = Math.max(((float)w) / bg.getWidth(), ((float)h) / bg.getHeight());
        // Same cover-and-center rule as above, done by translating and scaling the canvas instead
        // of setting bounds.
        canvas.translate(((float)w - scale * bg.getWidth()) / 2.0f,
            ((float)h - scale * bg.getHeight()) / 2.0f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bg, 0, 0, null);
        // The theme bitmap is only needed for this draw, so it is recycled once copied into d.
        bg.recycle();
      }
      canvas.setBitmap(null);
    }

    if (d != null) {
      previewImage.setImageBitmap(d);
    } else {
      previewImage.setImageDrawable(new ColorDrawable(0xFF000000));
    }
  }

  public void setPreviewIcons() {
    // The grid is cleared before recycling so it never holds bitmaps that were already recycled.
    previewIcons.setIcons(null);
    recycleIconBitmaps();

    ThemeInfo iconPack = resourceManager.getThemeManager().getAppliedIconPack();
    if (iconPack == null) {
      iconPack = resourceManager.getThemeManager().getAppliedTheme();
    }

    boolean useBackground = false;
    ArrayList<String> appIconNames = null;
    ArrayList<Bitmap> icons = new ArrayList<Bitmap>();
    if (iconPack != null) {
      useBackground = resourceManager.getThemeManager().existEntry(iconPack,
          "appicon_background");
      appIconNames = resourceManager.getThemeManager().getIconNames(iconPack);
    }

    // With no icon names from the theme, the icons of installed launcher activities are used,
    // stopping at four.
    if (appIconNames == null || appIconNames.size() == 0) {
      Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
      mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      PackageManager packageManager = getPackageManager();
      List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
      for (ResolveInfo info : apps) {
        Drawable icon = info.loadIcon(packageManager);

        if (icon != null) {
          final Bitmap bitmap;
          if (useBackground) {
            // The component key is packageName/activityName, used to look up a themed icon or
            // background for that activity.
            bitmap = resourceManager.getThemeManager().getIconWithBackground(iconPack, icon,
                info.activityInfo.packageName + "/" + info.activityInfo.name);
          } else {
            bitmap = Utilities.createIconBitmap(icon, this);
          }

          if (bitmap != null) {
            icons.add(bitmap);
          }

          if (icons.size() == 4) {
            break;
          }
        }
      }
    } else {
      ArrayList<String> loadedIconNames = new ArrayList<String>();
      for (int i = 0; i < appIconNames.size(); ++i) {
        final String iconName = appIconNames.get(i);
        // Names that already loaded a bitmap are skipped, so duplicates in the theme list do not
        // repeat an icon; a name whose bitmap is null is not recorded and may be tried again.
        if (!loadedIconNames.contains(iconName)) {
          Bitmap bitmap = resourceManager.getThemeManager().getIconWithBackground(iconPack,
              iconName);
          if (bitmap != null) {
            loadedIconNames.add(iconName);
            icons.add(bitmap);
          }
          if (icons.size() == 4) {
            break;
          }
        }
      }
    }

    // The app list button is always appended after the up to four app icons, so the grid gets at
    // most five bitmaps; the bundled resource is used when the icon pack has none.
    Bitmap appListIcon = resourceManager.getThemeManager().getIcon(iconPack,
        "home_home2apps_button");
    if (appListIcon == null) {
      Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_home2apps_button);
      icons.add(bitmap);
    } else {
      icons.add(appListIcon);
    }

    Bitmap[] array = null;
    if (icons.size() > 0) {
      array = icons.toArray(new Bitmap[icons.size()]);
    }
    previewIcons.setIcons(array);
    iconBitmaps = array;
  }

  public void setPreviewLauncherBar() {
    SharedPreferences preferences = Settings2.getSettingPreferences(this);
    int drawableRes = 0;

    // Stored values 0 to 4 select preview_bar_1 to preview_bar_5; the default 5 or any other value
    // leaves drawableRes at 0, so the bar image is cleared.
    switch (preferences.getInt("workspace.snow_widget_type", 5)) {
    case 0:
      drawableRes = R.drawable.preview_bar_1;
      break;
    case 1:
      drawableRes = R.drawable.preview_bar_2;
      break;
    case 2:
      drawableRes = R.drawable.preview_bar_3;
      break;
    case 3:
      drawableRes = R.drawable.preview_bar_4;
      break;
    case 4:
      drawableRes = R.drawable.preview_bar_5;
      break;
    default:
      break;
    }

    Drawable drawable = null;
    if (drawableRes > 0) {
      drawable = getResources().getDrawable(drawableRes);
      if (drawable instanceof LayerDrawable) {
        LayerDrawable pointLPlayerDrawable = (LayerDrawable)drawable;
        // Only the layer with id preview1 is tinted with the point color filter; the other layers
        // keep their colors.
        Drawable pointDrawable = pointLPlayerDrawable.findDrawableByLayerId(R.id.preview1);
        if (pointDrawable != null) {
          pointDrawable.setColorFilter(resourceManager.getPointColorFilter());
        }
      }
    }

    previewBar.setImageDrawable(drawable);
  }

  /**
   * Hook for subclasses to draw their widget into previewWidget; it does nothing here.
   */
  public void setPreviewWidget() {
  }

  private void recycleIconBitmaps() {
    if (iconBitmaps != null) {
      for (int i = 0; i < iconBitmaps.length; ++i) {
        if (iconBitmaps[i] != null) {
          iconBitmaps[i].recycle();
          iconBitmaps[i] = null;
        }
      }
    }
  }

  /**
   * Only a BitmapDrawable's bitmap is recycled; other drawables, such as the black ColorDrawable
   * fallback, are left alone.
   */
  private void recycleImageDrawable(ImageView view) {
    if (view != null) {
      Drawable drawable = view.getDrawable();
      if (drawable != null) {
        if (drawable instanceof BitmapDrawable) {
          ((BitmapDrawable)drawable).getBitmap().recycle();
        }
      }
    }
  }

  protected void setupTabs() {
    int tabCount = getTabCount();
    for (int i = 0; i < tabWidget.getChildCount(); ++i) {
      // Buttons at positions below getTabCount are shown and the rest are hidden; titles come from
      // getTabTitleId.
      getTab(i).setVisibility(i < tabCount ? View.VISIBLE : View.GONE);
      ((Button)getTab(i)).setText(getTabTitleId(i));
    }
    setTab(0);
  }

  public int getTabCount() {
    return 0;
  }

  public int getTabTitleId(int index) {
    return 0;
  }

  public void setTab(int index) {
    setTab(index, false);
  }

  /**
   * force rebuilds the tab view even when it is cached or already selected. The org != index test
   * uses the requested index before it is clamped, so an out-of-range index while tab 0 is
   * selected still reloads tab 0.
   */
  public void setTab(int index, boolean force) {
    final int org = currentTab;
    if (force || org != index) {
      // Indexes at or past getTabCount fall back to 0; with the base getTabCount of 0, every index
      // becomes 0.
      if (index >= getTabCount()) {
        index = 0;
      }
      currentTab = index;

      // On the first call org is -1, which getTab maps to tabButton1, so tab 1 is deselected and
      // then reselected.
      getTab(org).setSelected(false);
      getTab(index).setSelected(true);

      tabViewContainer.removeAllViews();

      View view = getTabView(index);

      // Each tab view is created once and cached in its field; onTabViewCreated runs only after a
      // new view is added to the container.
      if (force || view == null) {
        switch (index) {
        case 1:
          tabView1 = createTabView(index);
          break;
        case 2:
          tabView2 = createTabView(index);
          break;
        default:
          defaultTabView = createTabView(index);
          break;
        }

        tabViewContainer.addView(getTabView(index));
        onTabViewCreated(index);
      } else {
        tabViewContainer.addView(getTabView(index));
      }

      // Called on every actual switch, whether the view was newly created or reused.
      onTabSelected(index);
    }
  }

  public int getCurrentTab() {
    return currentTab;
  }

  /**
   * Indexes 1 and 2 map to the second and third buttons; any other index, including -1, maps to
   * tabButton1.
   */
  public View getTab(int index) {
    View view = tabButton1;

    switch (index) {
    case 1:
      view = tabButton2;
      break;
    case 2:
      view = tabButton3;
      break;
    default:
      break;
    }

    return view;
  }

  /**
   * Indexes 1 and 2 use tabView1 and tabView2; every other index shares defaultTabView.
   */
  public View getTabView(int index) {
    View view = defaultTabView;

    switch (index) {
    case 1:
      view = tabView1;
      break;
    case 2:
      view = tabView2;
      break;
    default:
      break;
    }

    return view;
  }

  /**
   * Subclasses return the content view for a tab; a null result leaves getTabView null, so the tab
   * is rebuilt on each visit.
   */
  protected View createTabView(int index) {
    return null;
  }

  protected void onTabViewCreated(int index) {
  }

  protected void onTabSelected(int index) {
  }

  public void buttonClick(View v) {
  }

  /**
   * A view that is none of the three tab buttons selects tab 0.
   */
  public void tabClick(View v) {
    int index = 0;
    if (v == tabButton1) {
      index = 0;
    } else if (v == tabButton2) {
      index = 1;
    } else if (v == tabButton3) {
      index = 2;
    }

    setTab(index);
  }
}
