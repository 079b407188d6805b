/*
 * Lets the user pick a replacement icon for one launcher entry by browsing every theme that has
 * icons, plus the user's own saved icons, and returns the choice to the caller. LoadThemesTask
 * fills `themes` off the main thread, then bindThemes gives the ViewPager one grid page per theme,
 * and the picker dialog offers the same themes as a jump list. Each grid or list cell is an
 * IconItem whose bitmap the ImageAdapter subclasses load through loadItemIcon and then fade in on
 * the UI thread. Tapping a cell shows its icon in the preview. The OK button captures that preview
 * at app-icon size and reports it through setResult. A synthetic theme of type -100 stands for the
 * user's own icons and is the only page where delete mode works.
 */
package com.cysanix.launcher.theme;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinedex.gallery.Util;
import com.cysanix.launcher.R;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.theme.ImageLoader2.ImageAdapter;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.widget.TFPositionMarker;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ThemeIconSelectActivity extends TrackedActivity {

    /**
     * Input extras read in onCreate: the title shown above the preview, the current icon as
     * encoded image bytes, and a Uri to which a theme icon's PNG is written.
     */
    public static final String EXTRA_ICON_NAME = "icon.name";
    public static final String EXTRA_PREVIEW_ICON = "icon.preview";
    public static final String EXTRA_OUTPUT = "icon.output";

    /**
     * Input extra holding the ThemeInfo whose page bindThemes opens first.
     */
    public static final String EXTRA_CURRENT_THEME  = "theme.current";
    /**
     * Key under which saveResult returns the chosen icon's location as a Uri string.
     */
    public static final String EXTRA_RESULT_URI     = "result.uri";
    public static final String EXTRA_RESULT_ICON    = "result.icon";

    /**
     * One cell in a page grid or in the picker list; the adapters load its bitmap from theme,
     * component and iconName.
     */
    private class IconItem {
        ThemeInfo theme;
        ComponentName component;
        String iconName;
        /**
         * Adapter position recorded on each getView, so an async load can locate the row that is
         * still showing this item.
         */
        int index;
        /**
         * The GridView or ListView that displays the item; the finish callbacks cast it back to
         * find the on-screen child.
         */
        ViewGroup container;
        boolean checked;
    }

    /**
     * Cell last tapped outside delete mode; saveResult needs it, and it is cleared if that icon is
     * deleted.
     */
    private IconItem selectedItem;

    /**
     * Adapter for one pager page, showing a check box on the user's own icons while delete mode is
     * on.
     */
    private class IconGridAdapter extends ImageAdapter<IconItem> {

        public IconGridAdapter(Context context, int resource, int textViewResourceId, int size,
                List<IconItem> objects) {
            super(context, resource, textViewResourceId, size, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IconItem item = getItem(position);
            item.index = position;
            View view = super.getView(position, convertView, parent);
            CheckBox check = (CheckBox) view.findViewById(R.id.check);
            // Only items of the user-icon theme (type -100) can be deleted, so other themes always
            // hide the check box.
            if (item.theme.type == -100) {
                check.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
                check.setChecked(item.checked);
            } else {
                check.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public Bitmap loadBitmap(IconItem item) {
            return loadItemIcon(item);
        }

        @Override
        public void finish(final IconItem item, final Bitmap bitmap) {
            if (bitmap != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GridView grid = (GridView) item.container;
                        // A hidden grid, for example during loading, has no reliable visible
                        // positions, so the update is skipped.
                        if (grid.getVisibility() != View.VISIBLE) {
                            return;
                        }
                        int start = grid.getFirstVisiblePosition();
                        int end = grid.getLastVisiblePosition();
                        // Rows scrolled off screen were recycled for other items; only a visible
                        // row maps to grid child item.index - start, e.g. index 14 with first
                        // visible 12 is child 2.
                        if (start <= item.index && end >= item.index) {
                            View view = grid.getChildAt(item.index - start);
                            ImageView image = (ImageView) view.findViewById(R.id.image);
                            Drawable drawable = image.getDrawable();
                            if (drawable instanceof BitmapDrawable) {
                                // The same bitmap already shown means a repeat load, so the fade
                                // is not replayed.
                                if (((BitmapDrawable) drawable).getBitmap() == bitmap) {
                                    return;
                                }
                            }
                            AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
                            anim.setDuration(300);
                            image.setAnimation(anim);
                            image.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
    }

    /**
     * Theme of the selected cell; saveResult uses its type to decide between a file Uri and
     * writing to outputUri.
     */
    private ThemeInfo selectedTheme;
    private TextView titleView;
    private ImageView previewView;
    private Button selectButton;
    private ViewPager iconPager;
    private ProgressBar progressBar;
    private FrameLayout okButton;
    private View deleteButton;
    private TFPositionMarker positionMarker;

    /**
     * Pager pages in order, rebuilt by loadThemeList on the loader thread and read by the pager
     * and picker on the UI thread.
     */
    private ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
    /**
     * Placeholder given to every adapter: the spinning drawable of a small progress bar inflated
     * only to obtain it.
     */
    private Drawable defaultIcon;

    /**
     * While true, taps on user icons delete them instead of selecting them, and the OK button is
     * disabled.
     */
    private boolean deleteMode;

    private Uri outputUri = null;
    /**
     * Icon passed in by the caller; shown again when the selected icon is deleted and freed only
     * in onDestroy.
     */
    private Bitmap originalPreview;
    /**
     * Bitmap now in previewView; setPreviewBitmap recycles it when it is replaced, unless it is
     * originalPreview.
     */
    private Bitmap displayedBitmap;

    private ResourceManager resourceManager;

    private ThemeInfo currentTheme;

    /**
     * Adapter for the theme picker dialog, one row per theme with its title and one representative
     * icon.
     */
    private class ThemeListAdapter extends ImageAdapter<IconItem> {

        public ThemeListAdapter(Context context, int resource, int textViewResourceId, int size,
                List<IconItem> objects) {
            super(context, resource, textViewResourceId, size, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IconItem item = getItem(position);
            item.index = position;
            View view = super.getView(position, convertView, parent);
            ((TextView) view.findViewById(R.id.title)).setText(getThemeTitle(item.theme));
            return view;
        }

        @Override
        public Bitmap loadBitmap(IconItem item) {
            // The user-icon row uses a fixed drawable, so nothing is loaded for it.
            if (item.theme.type == -100) {
                return null;
            }
            return loadItemIcon(item);
        }

        @Override
        public void finish(final IconItem item, final Bitmap bitmap) {
            // The user-icon row arrives with a null bitmap but must still be painted with its
            // fixed drawable.
            if (bitmap != null || item.theme.type == -100) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ListView list = (ListView) item.container;
                        if (list.getVisibility() != View.VISIBLE) {
                            return;
                        }
                        int start = list.getFirstVisiblePosition();
                        int end = list.getLastVisiblePosition();
                        if (start <= item.index && end >= item.index) {
                            View view = list.getChildAt(item.index - start);
                            ImageView image = (ImageView) view.findViewById(R.id.icon);
                            Drawable drawable = image.getDrawable();
                            if (drawable instanceof BitmapDrawable) {
                                if (((BitmapDrawable) drawable).getBitmap() == bitmap) {
                                    return;
                                }
                            }
                            AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
                            anim.setDuration(300);
                            image.setAnimation(anim);
                            // Fixed drawable for the user-icon row; other rows take the loaded
                            // bitmap.
                            if (item.theme.type == -100) {
                                image.setImageResource(R.drawable.ic_myicon);
                            } else {
                                image.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        }
    }

    private LoadThemesTask loadTask;
    private Dialog dialog;
    private ThemeListAdapter listAdapter;

    /**
     * Sorts newest first: a larger time comes earlier, e.g. times 5 and 9 give the order 9, 5.
     */
    private Comparator<ThemeInfo> timeComparator = new Comparator<ThemeInfo>() {
        @Override
        public int compare(ThemeInfo object1, ThemeInfo object2) {
            if (object1.time < object2.time) return 1;
            if (object1.time > object2.time) return -1;
            return 0;
        }
    };

    /**
     * Reads the caller's extras, shows the incoming icon as the preview, wires the buttons and
     * starts the theme loader.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.theme_icon_select_main);

        LauncherApp app = LauncherApp.getInstance();
        resourceManager = app.getResourceManager();

        titleView = (TextView) findViewById(R.id.preview_title);
        previewView = (ImageView) findViewById(R.id.preview);
        selectButton = (Button) findViewById(R.id.select_theme);
        iconPager = (ViewPager) findViewById(R.id.icon_area);
        deleteButton = findViewById(R.id.btn_del);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        okButton = (FrameLayout) findViewById(R.id.btn_preference_ok);
        positionMarker = (TFPositionMarker) findViewById(R.id.position_marker);

        LayoutInflater inflater = getLayoutInflater();
        // The inflated progress bar is used only for its indeterminate drawable as a loading
        // placeholder.
        defaultIcon = ((ProgressBar) inflater.inflate(R.layout.progressbar_small, iconPager, false)).getIndeterminateDrawable();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Both extras may be missing; currentTheme then stays null and bindThemes opens
                // page 0, and outputUri stays null so saveResult returns no Uri for theme icons.
                currentTheme = extras.getParcelable(EXTRA_CURRENT_THEME);
                outputUri = extras.getParcelable(EXTRA_OUTPUT);
            }
            byte[] buf = intent.getByteArrayExtra(EXTRA_PREVIEW_ICON);
            if (buf != null) {
                // Kept as originalPreview so it can be restored and is never recycled by
                // setPreviewBitmap.
                originalPreview = BitmapFactory.decodeByteArray(buf, 0, buf.length);
                setPreviewBitmap(originalPreview);
            }
            String name = intent.getStringExtra(EXTRA_ICON_NAME);
            if (name != null) {
                titleView.setText(name);
            } else {
                titleView.setText("");
            }
        }

        setupViews();
    }

    /**
     * Stops the loader, frees both preview bitmaps, closes the picker and releases the adapter of
     * every page still attached to the pager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // Passing null recycles the displayed bitmap unless it is originalPreview, which is
        // recycled on its own just after.
        setPreviewBitmap(null);
        if (originalPreview != null) {
            originalPreview.recycle();
            originalPreview = null;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (listAdapter != null) {
            listAdapter.destory();
            listAdapter = null;
        }
        // Pages already removed by destroyItem were released there; only those still attached
        // remain as children.
        if (iconPager != null) {
            int count = iconPager.getChildCount();
            for (int i = 0; i < count; i++) {
                GridView grid = (GridView) iconPager.getChildAt(i);
                IconGridAdapter adapter = (IconGridAdapter) grid.getAdapter();
                adapter.destory();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (deleteMode) {
            setDeleteMode(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Resets the theme title, which setPrimaryItem fills once pages exist, then attaches the click
     * handlers and starts loading.
     */
    private void setupViews() {
        selectButton.setText("");
        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showThemePicker();
            }
        });
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResult();
                finish();
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (themes == null || themes.size() == 0) return;
                ThemeInfo theme = themes.get(0);
                // the first page is the user's own icons (type -100) when it exists
                if (theme.type != -100) return;
                if (deleteMode) {
                    setDeleteMode(false);
                } else {
                    setDeleteMode(true);
                }
            }
        });
        startLoading();
    }

    /**
     * Switches delete mode and dims and disables OK so nothing can be returned mid-deletion.
     */
    private void setDeleteMode(boolean mode) {
        deleteMode = mode;
        okButton.setClickable(!mode);
        if (mode) {
            okButton.setBackground(getResources().getDrawable(R.drawable.setting_bott_btn_dim));
        } else {
            okButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_preference));
        }
        // The first page is redrawn so its check boxes appear or disappear; it is null if that
        // page is not attached.
        GridView selectedMainGrid = findMainGrid();
        if (selectedMainGrid != null) {
            IconGridAdapter adapter = (IconGridAdapter)selectedMainGrid.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Finds the attached page tagged with position 0, or null when the pager has destroyed it as
     * off screen.
     */
    private GridView findMainGrid() {
        GridView targetView = null;
        int count = iconPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = iconPager.getChildAt(i);
            Object tag = view.getTag();
            // Every page gets its position as a tag in instantiateItem, so an untagged child is
            // not a page.
            if (tag == null) continue;
            int pos = (Integer) tag;
            // page position is zero == 'My icons'page
            if (pos == 0) {
                targetView = (GridView) iconPager.getChildAt(i);
                break;
            }
        }
        
        return targetView;
    }

    /**
     * One GridView page per entry of themes; pages are built lazily and released in destroyItem.
     */
    private class ThemePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return themes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Builds the grid for one theme: the items to show are chosen, an adapter is attached, and
         * taps either select or delete.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = getLayoutInflater();
            GridView grid = (GridView) inflater.inflate(R.layout.theme_icon_select_grid, container, false);
            container.addView(grid);

            grid.setTag(position);

            ThemeInfo theme = themes.get(position);
            List<String> names;
            boolean useAppIcon;

            ArrayList<IconItem> objects = new ArrayList<IconItem>();
            // The user-icon theme lists saved icon names and never composites app icons.
            if (theme.type == -100) {
                names = resourceManager.getUserMyIconNames();
                useAppIcon = false;
            } else {
                names = resourceManager.getThemeManager().getIconNames(theme);
                useAppIcon = resourceManager.getThemeManager().existEntry(theme, "appicon_background");
                // When the theme has this entry, a cell for it goes first, ahead of the regular
                // icon names.
                if (resourceManager.getThemeManager().existEntry(theme, "home_home2apps_button")) {
                    IconItem iconScreenHome = new IconItem();
                    iconScreenHome.iconName = "home_home2apps_button";
                    iconScreenHome.container = grid;
                    iconScreenHome.theme = theme;
                    objects.add(iconScreenHome);
                }
            }

            // A theme with a background image but no icon names gets one cell per launcher
            // activity, each app icon composited onto that background.
            if (names.size() == 0 && useAppIcon) {
                PackageManager pm = getPackageManager();
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> allApps = pm.queryIntentActivities(intent, 0);
                for (ResolveInfo info : allApps) {
                    IconItem item = new IconItem();
                    item.iconName = null;
                    item.container = grid;
                    item.theme = theme;
                    item.component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                    objects.add(item);
                }
            } else {
                for (String name : names) {
                    IconItem item = new IconItem();
                    item.iconName = name;
                    item.container = grid;
                    item.theme = theme;
                    objects.add(item);
                }
            }

            // 70 is the tile size handed to ImageAdapter for these cells.
            IconGridAdapter adapter = new IconGridAdapter(ThemeIconSelectActivity.this,
                    R.layout.theme_icon_select_grid_item, R.id.image,
                    70, objects);
            adapter.setDefaultImage(defaultIcon);

            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    IconGridAdapter adapter = (IconGridAdapter) parent.getAdapter();
                    IconItem item = adapter.getItem(position);
                    // Delete applies only to user icons while delete mode is on; every other tap
                    // selects the icon.
                    if (deleteMode && item.theme.type == -100) {
                        // Deletion goes ahead only while the first page, which holds the user
                        // icons, is attached.
                        if (findMainGrid() != null) {
                            resourceManager.deleteMyIcon(item.iconName);
                            adapter.remove(item);
                            // Deleting the selected icon also drops the selection and puts the
                            // caller's icon back in the preview.
                            if (item == selectedItem) {
                                selectedItem = null;
                                selectedTheme = null;
                                setPreviewBitmap(originalPreview);
                            }
                            // When the last user icon is gone, every page adapter is released and
                            // the user-icon theme is removed from the front, so a new pager
                            // adapter rebuilds the pages.
                            if (adapter.getCount() == 0) {
                                int childCount = iconPager.getChildCount();
                                for (int i =0; i < childCount; i++) {
                                    GridView grid = (GridView) iconPager.getChildAt(i);
                                    IconGridAdapter gridAdapater = (IconGridAdapter) grid.getAdapter();
                                    gridAdapater.destory();
                                }
                                themes.remove(0);

                                iconPager.setAdapter(new ThemePagerAdapter());
                            }
                        }
                    } else {
                        // Loaded on the UI thread, since the preview must change at once.
                        Bitmap b = loadItemIcon(item);
                        setPreviewBitmap(b);
                        selectedTheme = item.theme;
                        selectedItem = item;
                    }
                }
            });

            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            GridView grid = (GridView) object;
            container.removeView(grid);

            IconGridAdapter adapter = (IconGridAdapter) grid.getAdapter();
            adapter.destory();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            ThemeInfo theme = themes.get(position);
            selectButton.setText(getThemeTitle(theme));
            positionMarker.setPositionCount(themes.size());
            positionMarker.setMarkerOffset(position);
            // The delete button shows only on the user-icon page; moving off that page while
            // deleting ends delete mode.
            if (!deleteMode) {
                deleteButton.setVisibility(theme.type == -100 ? View.VISIBLE : View.INVISIBLE);
            } else {
                if (theme.type != -100) {
                    setDeleteMode(false);
                    deleteButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Fills themes on a worker thread and binds the pager on the UI thread once done.
     */
    private class LoadThemesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            loadThemeList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            bindThemes();
        }
    }

    private void startLoading() {
        // A newer load replaces any running one, so only the last task's results are bound.
        if (loadTask != null) loadTask.cancel(true);

        LoadThemesTask task = new LoadThemesTask();
        task.execute();
        loadTask = task;

        // The progress bar stays visible until bindThemes; showThemePicker reads its visibility as
        // a sign that loading is still running.
        showLoading();
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        iconPager.setVisibility(View.INVISIBLE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        iconPager.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the pages and opens the one matching currentTheme, then sets up the position marker.
     */
    private void bindThemes() {
        iconPager.setAdapter(new ThemePagerAdapter());
        iconPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.app_icon_size));
        int pos = 0;
        // Any default theme matches a default currentTheme even if it is not equal; e.g. themes
        // [user icons, default, A, B] with current B give pos 3.
        if (currentTheme != null) {
            for (ThemeInfo theme : themes) {
                if ((currentTheme.type == ThemeController.THEME_TYPE_DEFAULT
                        && theme.type == ThemeController.THEME_TYPE_DEFAULT)
                        || theme.equals(currentTheme)) {
                    break;
                }
                pos += 1;
            }
            // No match leaves pos equal to the size, so the first page is used.
            if (pos >= themes.size()) {
                pos = 0;
            }
        }
        iconPager.setCurrentItem(pos, false);
        positionMarker.setMarker(getResources().getDrawable(R.drawable.i_navi_on),
                getResources().getDrawable(R.drawable.i_navi_off));
        positionMarker.setMarkerMore(getResources().getDrawable(R.drawable.navi_off));
        positionMarker.setMarkerPadding(getResources().getDimensionPixelSize(R.dimen.position_marker_gap));
        // The marker shows at most 13 positions; what it does past that belongs to
        // TFPositionMarker.
        positionMarker.setPositionMaxCount(13);
        positionMarker.setPositionCount(themes.size());
        positionMarker.setMarkerOffset(pos);
        hideLoading();
    }

    /**
     * Renders view centred into a new width by height bitmap; returns null when memory runs out.
     */
    private Bitmap captureView(int width, int height, View view) {
        Bitmap b = null;
        try {
            b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            // Offsets centre the view in the bitmap. A 200 px wide view captured at 96 px gives x
            // = (96 - 200) * 0.5 = -52 px, shifting the view 52 px left.
            float x = (width - view.getWidth()) * 0.5f;
            float y = (height - view.getHeight()) * 0.5f;
            c.translate(x, y);
            view.draw(c);
            // Detaches the bitmap from the canvas once drawing is done.
            c.setBitmap(null);
        } catch (OutOfMemoryError ex) {
            System.gc();
            LauncherLog.w("ThemeIconSelectActivity", "Failed to create bitmap", ex);
        }
        return b;
    }

    /**
     * Sets RESULT_OK with the chosen icon's Uri; without a selection and a displayed preview it
     * returns early and sets no result.
     */
    private void saveResult() {
        ThemeInfo theme = selectedTheme;
        IconItem item = selectedItem;
        // All three come from a tap on a cell, so OK before any tap returns nothing.
        if (theme == null || item == null || displayedBitmap == null) return;
        int size = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        Bitmap bmp = captureView(size, size, previewView);
        if (bmp == null) return;
        Intent result = new Intent();
        // User icons already exist as files, so their file Uri is returned and the captured bitmap
        // is not written.
        if (theme.type == -100) {
            File file = new File(getFilesDir(), "/custom_res/user/my_icons/" + item.iconName);
            result.putExtra(EXTRA_RESULT_URI, Uri.fromFile(file).toString());
        } else if (outputUri != null) {
            OutputStream out = null;
            try {
                out = getContentResolver().openOutputStream(outputUri);
                if (out != null) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 75, out);
                }
            } catch (IOException e) {
                LauncherLog.e("ThemeIconSelectActivity", "Cannot open file: " + outputUri, e);
            } finally {
                Util.closeSilently(out);
            }
            result.putExtra(EXTRA_RESULT_URI, outputUri.toString());
        }

        // With neither a user icon nor an outputUri, the result carries no Uri extra but is still
        // RESULT_OK.
        setResult(Activity.RESULT_OK, result);
    }

    /**
     * Builds the page order on the loader thread: the first default theme, then the other
     * installed themes newest first, then the user-icon theme at the front when saved icons exist.
     */
    private void loadThemeList() {
        if (themes != null) {
            themes.clear();
        }
        ThemeController tm = resourceManager.getThemeManager();
        ArrayList<ThemeInfo> belowZeroThemes = new ArrayList<ThemeInfo>();
        ArrayList<ThemeInfo> sortedDownloadedThemes = new ArrayList<ThemeInfo>();
        // Only the first theme reported for the default type is kept.
        tm.getTheme(ThemeController.THEME_TYPE_DEFAULT, belowZeroThemes);
        if (belowZeroThemes.size() > 0) {
            sortedDownloadedThemes.add(belowZeroThemes.get(0));
        }
        belowZeroThemes.clear();
        // The list now holds the themes of this type; themes of the next type are added after them
        // unless already present in the sorted list, which so far holds only the default.
        tm.getTheme(ThemeController.THEME_TYPE_SKP, belowZeroThemes);
        ArrayList<ThemeInfo> aboveZeroThemes = new ArrayList<ThemeInfo>();
        tm.getTheme(ThemeController.THEME_TYPE_APEX, aboveZeroThemes);
        for (ThemeInfo info : aboveZeroThemes) {
            if (!sortedDownloadedThemes.contains(info)) {
                belowZeroThemes.add(info);
            }
        }
        // The default stays first; the collected themes are appended after it in descending time
        // order.
        sortByTime(belowZeroThemes, sortedDownloadedThemes);
        belowZeroThemes.clear();
        // Themes with no icon set names and no icon background have nothing to show and are left
        // out.
        for (ThemeInfo theme : sortedDownloadedThemes) {
            boolean hasBackground = resourceManager.getThemeManager().existEntry(theme, "appicon_background");
            List<String> names = resourceManager.getThemeManager().getIconSetNames(theme);
            if (names.size() != 0 || hasBackground) {
                themes.add(theme);
            }
        }
        // A ThemeInfo of type -100 is made here to stand for the saved user icons; other code
        // checks this type to switch behaviour.
        if (resourceManager.isExistUserMyIcons()) {
            ThemeInfo info = new ThemeInfo();
            info.type = -100;
            info.name = getResources().getString(R.string.setting_theme_select_my_customize_icon);
            themes.add(0, info);
        }
    }

    /**
     * Inserts each theme at the point binarySearch gives in a list kept newest first, then appends
     * the result to sorted.
     */
    private void sortByTime(ArrayList<ThemeInfo> themes, ArrayList<ThemeInfo> sorted) {
        ArrayList<ThemeInfo> s = new ArrayList<ThemeInfo>();
        for (ThemeInfo theme : themes) {
            // A negative result is -(insertion point) - 1, so -3 means insert at 2; on a time tie
            // the new theme goes in front of the match found.
            int pos = Collections.binarySearch(s, theme, timeComparator);
            if (pos < 0) pos = -(pos + 1);
            s.add(pos, theme);
        }
        sorted.addAll(s);
    }

    /**
     * Shows bitmap in the preview and recycles the bitmap it replaces.
     */
    private void setPreviewBitmap(Bitmap bitmap) {
        previewView.setImageBitmap(bitmap);
        // The caller's original icon must survive, since it is shown again after a deletion.
        if (displayedBitmap != null) {
            if (displayedBitmap != originalPreview) {
                displayedBitmap.recycle();
            }
        }
        displayedBitmap = bitmap;
    }

    /**
     * Gets the bitmap for a cell from one of three sources, falling back to the generic app icon
     * when the source gives none.
     */
    private Bitmap loadItemIcon(IconItem item) {
        Bitmap bitmap = null;
        if (item.theme.type == -100) {
            bitmap = resourceManager.getMyIcon(item.iconName);
        } else if (item.iconName == null && item.component != null) {
            try {
                PackageManager pm = getPackageManager();
                Drawable icon = pm.getActivityIcon(item.component);
                bitmap = resourceManager.getThemeManager().getIconWithBackground(item.theme, icon, item.component.flattenToString());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            bitmap = resourceManager.getThemeManager().getIconWithBackground(item.theme, item.iconName);
        }
        // Icons that are missing or fail to load show the standard application icon.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_application);
        }
        return bitmap;
    }

    /**
     * Shows a dialog listing the themes; picking one turns the pager to that theme's page.
     */
    private void showThemePicker() {
        // An open dialog is left alone; a closed one is discarded with its listener removed so it
        // cannot clear the new list adapter.
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        if (listAdapter != null) {
            listAdapter.destory();
        }
        // While the theme list is still loading, no dialog is built.
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        View view = View.inflate(this, R.layout.dialog_default, null);
        final Dialog dlg = new Dialog(this);
        dlg.setContentView(view);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.setting_theme_select_theme);
        List<IconItem> objects = new ArrayList<IconItem>();
        ThemeController tm = resourceManager.getThemeManager();
        // One row per theme, showing its first icon name, or the first launcher activity for a
        // theme with only a background; a row's list position is used directly as the pager page
        // index.
        for (ThemeInfo info : themes) {
            IconItem item = new IconItem();
            item.theme = info;
            if (info.type == -100) {
                objects.add(item);
            } else {
                List<String> names = tm.getIconSetNames(info);
                boolean hasBackground = tm.existEntry(info, "appicon_background");
                // Only the first launcher activity is used, as a sample of the composited look.
                if (names.size() == 0 && hasBackground) {
                    PackageManager pm = getPackageManager();
                    Intent intent = new Intent(Intent.ACTION_MAIN, null);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    List<ResolveInfo> allApps = pm.queryIntentActivities(intent, 0);
                    ResolveInfo info2 = null;
                    for (ResolveInfo ri : allApps) {
                        item.component = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                        info2 = ri;
                        break;
                    }
                    if (info2 != null) objects.add(item);
                } else {
                    // Takes only the first name as the row's sample icon.
                    for (String name : names) {
                        item.iconName = name;
                        objects.add(item);
                        break;
                    }
                }
            }
        }
        // 54 is the tile size for picker rows.
        listAdapter = new ThemeListAdapter(this, R.layout.theme_icon_select_theme_item, R.id.icon,
                54, objects);
        listAdapter.setDefaultImage(defaultIcon);

        FrameLayout content = (FrameLayout) view.findViewById(R.id.content);
        View pickerView = View.inflate(this, R.layout.dialog_widget_list, null);
        content.addView(pickerView);

        final ListView list = (ListView) pickerView;
        list.setAdapter(listAdapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The current page's row is scrolled to and checked.
        list.setSelection(iconPager.getCurrentItem());
        list.setItemChecked(iconPager.getCurrentItem(), true);
        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turning the pager makes setPrimaryItem update the title and marker.
                iconPager.setCurrentItem(position);
                dlg.dismiss();
            }
        });

        view.findViewById(R.id.btn_preference_padding_left).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btn_preference_padding_right).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btn_preference_ok).setVisibility(View.GONE);

        FrameLayout cancelButton = (FrameLayout) view.findViewById(R.id.btn_preference_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        
        // Releases the row adapter whenever the dialog closes, whether by cancel or by a pick.
        dlg.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listAdapter != null) {
                    listAdapter.destory();
                    listAdapter = null;
                }
            }
        });

        // Containers are set only now, once the ListView exists, so the finish callback can find
        // the rows.
        for (IconItem item : objects) {
            item.container = list;
        }

        dlg.show();

        dialog = dlg;
    }

    /**
     * Title for a theme; for the default theme, text from the first '(' on is dropped.
     */
    private String getThemeTitle(ThemeInfo theme) {
        if (theme.type == ThemeController.THEME_TYPE_DEFAULT && theme.name != null) {
            int index = theme.name.indexOf("(");
            // The cut is made only when '(' is not the first character, e.g. "Classic (Blue)"
            // gives "Classic " with its trailing space.
            if (index > 0) {
                return theme.name.substring(0, index);
            }
        }
        return theme.name;
    }
}
