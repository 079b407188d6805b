/*
 * Runs the screen where the user picks the style of the launcher bar, or hides it, against a
 * preview of the current wallpaper and a few themed app icons. onCreate reads the stored bar type
 * and its backup from the settings preferences, then builds the views, the pager of bar styles and
 * the preview. Paging and the hide checkbox both redraw the bar preview through getBarDrawable.
 * buttonClick saves the choice, either into preferences with a PREFERENCE_CHANGED broadcast or as
 * a result for a calling activity. The DIY colour screen's result ends the screen the same way.
 * Bitmaps made for the preview are recycled on the next refresh and in onDestroy.
 */
package com.cysanix.launcher;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.theme.ThemeInfo;
import com.cysanix.launcher.theme.ThemeSettingActivity;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.CfwLog;
import com.cysanix.launcher.util.EventTracker;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launcher.widget.PrevWidgets;
import com.cysanix.launcher.widget.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LauncherBarCustomizeActivity extends TrackedActivity {
	/**
	 * Extra key for the chosen bar type; buttonClick and onActivityResult write the same
	 * "bar.type" literal.
	 */
	public static final String EXTRA_BARTYPE = "bar.type";
	private static final int[] barOrderKorea =   { 5, 9, 6, 0, 1, 2, 3, 4, 7 };
	private static final int[] barOrderNoKorea = { 5, 9, 6, 0, 1, 2, 3, 4 };

    private ResourceManager resourceManager;
    private SharedPreferences prefs;
    /**
     * Maps each pager position to a bar type. The pager adapter, the page listener and buttonClick
     * all index it by position, so it must stay fixed once the pager is built.
     */
    private int[] barOrder;

    /**
     * Request code for LauncherBarDiyActivity; onActivityResult only acts on this code.
     */
    public static final int REQUEST_LAUNCHER_BAR_DIY_SET = 100;

    /**
     * Stored bar type; Integer.MAX_VALUE means the bar is hidden.
     */
    private int barType;
	/**
	 * Last bar type shown in the pager, used to reopen on the same page even when the bar is
	 * hidden.
	 */
	private int barTypeBackup;

	private ImageView previewImage;
	private PrevWidgets.IconGrid iconGrid;
	private CheckedTextView checkTextView;
	private FrameLayout useButton;
	private ImageView previewBar;
    private ViewPager barPager;
    private ImageView diyButton;
    private ImageView diyButtonBadge;
    private ImageView diyColorButton;
    private TextView diyColorText;
    private ImageView diyColorBadge;

    /**
     * Indexed by bar type (0 to 9), not by pager position, so the order of entries must match the
     * type numbers.
     */
    private final int[] barIconResIds = { R.drawable.bar_digital_clock_01, R.drawable.bar_digital_clock_02,
    									  R.drawable.bar_device_info, R.drawable.bar_device_set, R.drawable.bar_digital_clock_03,
    									  R.drawable.bar_device_default, R.drawable.bar_device_function, R.drawable.bar_digital_clock_04,
    									  R.drawable.bar_device_set_bold, R.drawable.bar_device_default_bold};

    /**
     * Icons currently given to iconGrid, kept so they can be recycled before a reload and on
     * destroy.
     */
    private Bitmap[] iconBitmaps;

	/**
	 * Bar types in pager order when the locale is Korea; the other list leaves out type 7.
	 */
	public static final int[] sBarOrder21 = { 0, 1, 2, 3, 8, 4, 7 };
	public static final int[] sBarOrder21_NoKorea =	{ 0, 1, 2, 3, 8, 4 };


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.launcherbars_customize_pane);
        resourceManager = LauncherApp.getInstance().getResourceManager();

        prefs = Settings2.getSettingPreferences(this);

		if (Utilities.isLocaleKorea(this)) { barOrder = barOrderKorea; } else { barOrder = barOrderNoKorea; }

		// Defaults to type 5 when nothing has been saved yet.
		barType = Settings2.getSettingPreferences(LauncherBarCustomizeActivity.this).getInt("workspace.snow_widget_type", 5);
		CfwLog.d("mBarType = " + barType);
		barTypeBackup = prefs.getInt("workspace.snow_widget_type_backup", 5);

        int[] order = sBarOrder21;

		if (!Utilities.isLocaleKorea(this)) {
			order = sBarOrder21_NoKorea;
		}

		boolean contained = false;

		for (int i = 0; i < order.length; i++) {
			if (barTypeBackup == order[i]) {
				contained = true;
				break;
			}
		}
		// A backup type that is not in the current list (for example type 7 on a non-Korean
		// locale) falls back to type 3. Type 3 is in both lists, so findBarIndex always gets a
		// type it can find.
		if (!contained) {
			barTypeBackup = 3;
		}

		// From here on the pager positions follow the sBarOrder21 lists.
		barOrder = order;

    	// initViews needs barOrder and barTypeBackup, because setupPager and initCheckBox index
    	// barOrder and pick the page from the backup.
    	initViews();

		setLogEventForStart("Home launcherbar setting");
		EventTracker.sendEvent(this, "Home launcherbar setting");
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The preview wallpaper and the icons are bitmaps this activity created, so it recycles
		// them here.
		recycleViewBitmap(previewImage);
		recycleIcons();
	}


	/**
	 * Integer.MAX_VALUE is the stored value for "bar hidden", as written by buttonClick.
	 */
	private boolean isBarHidden() {
		return barType == Integer.MAX_VALUE;
	}

    private void initViews() {

        previewImage = (ImageView)findViewById(R.id.preview_image);
        iconGrid = (PrevWidgets.IconGrid)findViewById(R.id.preview_icons);
        checkTextView = (CheckedTextView)findViewById(R.id.check_textview);
        useButton = (FrameLayout)findViewById(R.id.use_button);
        previewBar = (ImageView)findViewById(R.id.preview_bar);
        barPager = (ViewPager)findViewById(R.id.select_bar);

        diyButton = (ImageView)findViewById(R.id.bar_diy_btn);
        diyButtonBadge = (ImageView)findViewById(R.id.bar_diy_btn_new_badge);
        diyColorButton = (ImageView)findViewById(R.id.bar_diy_color_btn);
        diyColorText = (TextView)findViewById(R.id.bar_diy_color_text);
        diyColorBadge = (ImageView)findViewById(R.id.bar_diy_color_btn_new_badge);
        // Opening the DIY theme screen clears the "new" badge first, and apply() saves that flag
        // without blocking the click.
        diyButton.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Editor editor = prefs.edit();
					editor.putBoolean("badge.new.launcherbar.diy", false);
					editor.apply();
					diyButtonBadge.setVisibility(View.INVISIBLE);
    				Intent intent = new Intent(LauncherBarCustomizeActivity.this, ThemeSettingActivity.class);
					intent.putExtra("diyIndex", 3);
					startActivity(intent);
    			}
    		});
		// The colour DIY screen is started for a result; onActivityResult finishes this screen
		// only when it returns RESULT_OK.
		diyColorButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppEventTracker.logEvent(LauncherBarCustomizeActivity.this, "Launcherbar DIY page view");
					Editor editor = prefs.edit();
					editor.putBoolean("badge.new.launcherbar.diy.color", false);
					editor.apply();
					diyColorBadge.setVisibility(View.INVISIBLE);
					Intent intent = new Intent(LauncherBarCustomizeActivity.this, LauncherBarDiyActivity.class);
					startActivityForResult(intent, REQUEST_LAUNCHER_BAR_DIY_SET);
				}
			});

        // setupPager must run first: initCheckBox and refreshPreview read
        // barPager.getCurrentItem(), which is set there from the backup type.
        setupPager();
        initCheckBox();
        refreshPreview();
    }

	/**
	 * Handler for the use button, named by name in the layout. A checked box means "hide the bar"
	 * and yields Integer.MAX_VALUE; otherwise the type is the one on the current page. For
	 * example, on the Korean list, page 4 gives type 8.
	 */
	public void buttonClick(View v) {
		int selectedBarType = Integer.MAX_VALUE;
		if (!checkTextView.isChecked()) {
			selectedBarType = barOrder[barPager.getCurrentItem()];
		}

		if (selectedBarType == Integer.MAX_VALUE) {
			Utilities.showToast(this, R.string.launcherbar_enable_notify, 0).show();
		}

		// With no calling activity the choice goes straight to preferences. commit() writes it
		// synchronously before the broadcast tells the launcher to reload. Started for a result,
		// the choice goes back in the "bar.type" extra and preferences stay untouched.
		if (getCallingActivity() == null) {
			SharedPreferences.Editor editor = Settings2.getSettingPreferences(LauncherBarCustomizeActivity.this).edit();

			editor.putInt("workspace.snow_widget_type", selectedBarType);
			editor.commit();

			Intent intent = new Intent("com.cysanix.launcher.intent.action.PREFERENCE_CHANGED");
			sendBroadcast(intent);
		} else {
			Intent selectIntent = new Intent();
			selectIntent.putExtra("bar.type", !checkTextView.isChecked() ? selectedBarType : Integer.MAX_VALUE);
			setResult(RESULT_OK, selectIntent);
		}

		// Backup
		SharedPreferences.Editor editor = Settings2.getSettingPreferences(LauncherBarCustomizeActivity.this).edit();
		editor.putInt("workspace.snow_widget_type_backup", barOrder[barPager.getCurrentItem()]);
		editor.commit();

		finish();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LAUNCHER_BAR_DIY_SET) {
			if (resultCode == RESULT_OK) {
	    		if (getCallingActivity() == null) {
		    		Intent intent = new Intent("com.cysanix.launcher.intent.action.PREFERENCE_CHANGED");
	    			sendBroadcast(intent);
	    		} else {
	    			Intent selectIntent = new Intent();
					// After the DIY colour screen succeeds, the caller gets the value 10, or
					// Integer.MAX_VALUE if the hide box is checked. getBarDrawable has no case for
					// 10.
					selectIntent.putExtra("bar.type", checkTextView.isChecked() ? Integer.MAX_VALUE : 10);
	    			setResult(RESULT_OK, selectIntent);
	    		}
				finish();
			}
		}
	}

	private void initCheckBox() {

		// The checkbox starts from the stored type, not from the backup. A hidden bar shows no bar
		// preview.
		boolean isHidden = isBarHidden();

		checkTextView.setChecked(isHidden);
		previewBar.setImageDrawable(isHidden ? null : getBarDrawable(barOrder[barPager.getCurrentItem()]));

        checkTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is toggled by hand and the bar preview is cleared or redrawn to match
				// it.
				final boolean checked = !checkTextView.isChecked();
				checkTextView.setChecked(checked);
				previewBar.setImageDrawable(checked ? null : getBarDrawable(barOrder[barPager.getCurrentItem()]));
			}
		});
	}

	private void setupPager() {
		barPager.setAdapter(new BarPagerAdapter());
		// Keeps three pages on each side alive, because the negative page margin set below makes
		// neighbouring bar styles visible beside the centred one.
		barPager.setOffscreenPageLimit(3);
		UnderlinePageIndicator indicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(barPager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, final int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// Only page 3 shows the DIY colour button and label. Its badge shows until the
				// colour screen has been opened once (the pref defaults to true).
				if (position == 3) {
					diyColorButton.setVisibility(View.VISIBLE);
					diyColorText.setVisibility(View.VISIBLE);
		            if (prefs.getBoolean("badge.new.launcherbar.diy.color", true)) {
		            	diyColorBadge.setVisibility(View.VISIBLE);
		            } else {
		            	diyColorBadge.setVisibility(View.INVISIBLE);
		            }
				} else {
					diyColorButton.setVisibility(View.INVISIBLE);
					diyColorText.setVisibility(View.INVISIBLE);
					diyColorBadge.setVisibility(View.INVISIBLE);
				}
				previewBar.setImageDrawable(checkTextView.isChecked() ? null : getBarDrawable(barOrder[position]));

                // Marks only the page whose tag (its position, set in instantiateItem) equals the
                // selected position as selected, so the active style is highlighted.
                int child_count = barPager.getChildCount();
                for (int i = 0; i < child_count; i++) {
                    View child = barPager.getChildAt(i);
                    Object tag = child.getTag();
                    if (tag != null) {
                        child.setSelected(((Integer)tag).intValue() == position);
                    }
                }
			}
		});

		// The initial page comes from the backup type. setCurrentItem with no smooth scroll then
		// needs the DIY controls set up by hand below.
		int index = findBarIndex(barTypeBackup);

		barPager.setCurrentItem(index, false);

		if (index == 3) {
			diyColorButton.setVisibility(View.VISIBLE);
			diyColorText.setVisibility(View.VISIBLE);
            if (prefs.getBoolean("badge.new.launcherbar.diy.color", true)) {
            	diyColorBadge.setVisibility(View.VISIBLE);
            } else {
            	diyColorBadge.setVisibility(View.INVISIBLE);
            }
		} else {
			diyColorButton.setVisibility(View.INVISIBLE);
			diyColorText.setVisibility(View.INVISIBLE);
			diyColorBadge.setVisibility(View.INVISIBLE);
		}

		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		int selectedDrawableW = getResources().getDrawable(barIconResIds[barOrder[barPager.getCurrentItem()]]).getIntrinsicWidth();
		int width = point.x;

		// The margin is negative so pages overlap and each takes roughly one bar icon's width. For
		// example, with a 1080 px screen, a 600 px icon and density 3, the margin is
		// -(1080-600)+18 = -462 px.
		int pageMargin = (int) (6f * getResources().getDisplayMetrics().density);
		barPager.setPageMargin(-(width - selectedDrawableW) + pageMargin);
	}

	/**
	 * Returns the position of barType in barOrder, or barOrder.length if it is absent. For
	 * example, type 8 on the Korean list {0,1,2,3,8,4,7} gives 4.
	 */
	private int findBarIndex(int barType) {
		int index = 0;
		int[] order = barOrder;
		for (int i = 0, N = order.length; i < N; i++) {
			if (order[i] == barType) {
				break;
			}
			index++;
		}
		return index;
	}

    private void refreshPreview() {

    	// Loads the icons and draws the wallpaper before setting the bar overlay, so all three
    	// layers of the preview match the current theme.
    	loadIconBitmaps();

    	drawWallpaperPreview();

        previewBar.setImageDrawable(isBarHidden() ? null : getBarDrawable(barOrder[barPager.getCurrentItem()]));
    }

	private void drawWallpaperPreview() {
    	// During onCreate the view has not been laid out yet. In that case the whole decor view is
    	// measured against the visible display frame, with the status bar height taken off the top
    	// unless the window is fullscreen.
    	int width = previewImage.getMeasuredWidth();
    	int height = previewImage.getMeasuredHeight();
    	if (width == 0 || height == 0) {
    		Rect rect = new Rect();
    		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
    		if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
    			rect.top = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
    		}
    		getWindow().getDecorView().measure(MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
    														MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
    		width = previewImage.getMeasuredWidth();
    		height = previewImage.getMeasuredHeight();
    	}

    	// The bitmap from a previous call is recycled before it is replaced.
    	recycleViewBitmap(previewImage);

    	Bitmap originWpBg = null;
    	Bitmap bCanvas = null;
    	Drawable drawable = null;
    	if (width != 0 && height != 0) {
    		// Uses the applied theme's wallpaper at preview size. Only when that is null does it
    		// use the system wallpaper drawable.
    		originWpBg = resourceManager.getThemeManager().getWallpaper(resourceManager.getThemeManager().getAppliedTheme(), width, height);
			if (originWpBg == null) {
		    	WallpaperManager wpm = WallpaperManager.getInstance(this);
		    	drawable = wpm.getDrawable();
			}
			bCanvas =  Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bCanvas);
			if (drawable != null) {
	    		// Centre-crop: the larger scale factor covers the preview and the overflow is
	    		// split evenly. For example, a 2160x1920 wallpaper in a 540x960 preview has scale
	    		// max(0.25, 0.5) = 0.5, giving 1080x960 with left = -270 and top = 0.
	    		float scale = Math.max((float)width / drawable.getIntrinsicWidth(), (float)height / drawable.getIntrinsicHeight());
	    		int scaledWidth = (int)(drawable.getIntrinsicWidth() * scale);
	    		int scaledHeight = (int)(drawable.getIntrinsicHeight() * scale);
	    		int left = (width - scaledWidth) / 2;
	    		int top = (height - scaledHeight) / 2;
		    	drawable.setBounds(left, top, left + scaledWidth, top + scaledHeight);
		    	drawable.draw(canvas);
			} else if (originWpBg != null) {
				float scale = Math.max((float)width / originWpBg.getWidth(), (float)height / originWpBg.getHeight());
				canvas.translate((width - originWpBg.getWidth() * scale)/2.0f,
								 (height - originWpBg.getHeight() * scale)/2.0f);
				canvas.scale(scale, scale);
				canvas.drawBitmap(originWpBg, 0.0f, 0.0f, null);
				// The theme wallpaper is only needed for this draw, so it is recycled as soon as
				// it has been copied.
				originWpBg.recycle();
			}
			canvas.setBitmap(null);
    	}

        if (bCanvas != null) {
        	previewImage.setImageBitmap(bCanvas);
        } else {
        	// If the size is still zero, the preview falls back to plain black.
        	previewImage.setImageDrawable(new ColorDrawable(Color.BLACK));
        }
	}

	private void loadIconBitmaps() {
		// The grid is emptied before the old icons are recycled, so it never draws recycled
		// bitmaps.
		iconGrid.setIcons(null);
		recycleIcons();
    	ThemeInfo iconPack = resourceManager.getThemeManager().getAppliedIconPack();
    	if (iconPack == null) {
    		iconPack = resourceManager.getThemeManager().getAppliedTheme();
    	}
    	ArrayList<Bitmap> icons = new ArrayList<Bitmap>();
		boolean existAppiconBg = false;
		ArrayList<String> iconNames = null;
		if (iconPack != null) {
			existAppiconBg = resourceManager.getThemeManager().existEntry(iconPack, "appicon_background");
			iconNames = resourceManager.getThemeManager().getIconNames(iconPack);
		}
		// With no icon names from the icon pack or theme, the icons come from the first installed
		// launcher activities. They use the theme's background plate when it has an
		// "appicon_background" entry, and stop at four icons.
		if (iconNames == null || iconNames.size() == 0) {
	        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

	        // Get all activities.
	        final PackageManager packageManager = getPackageManager();
	        final List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);

	        IconCache mIconCache = new IconCache((LauncherApplication)getApplication());
			for (int i = 0, total = apps.size(); i < total; i++) {
				ResolveInfo resolveInfo = apps.get(i);
	        	Drawable icon = mIconCache.getFullResIcon(resolveInfo);
				if (icon != null) {
					Bitmap iconBitmap = null;
					if (existAppiconBg && iconPack != null) {
						final String componentName = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;
						iconBitmap = resourceManager.getThemeManager().getIconWithBackground(iconPack, icon, componentName);
					} else {
						iconBitmap = Utilities.createIconBitmap(icon, LauncherBarCustomizeActivity.this);
					}
					if (iconBitmap != null) {
		            	icons.add(iconBitmap);
					}
	            	if (icons.size() == 4) {
	            		break;
	            	}
	            }
	        }

		} else {
			// Otherwise it takes the first four distinct component names from the pack that yield
			// a bitmap. The duplicate check keeps repeated names from filling the grid.
			ArrayList<String> componentNames = new ArrayList<String>();
			for (int i = 0, total = iconNames.size(); i < total; i++) {
				String componentName = iconNames.get(i);
				if (!componentNames.contains(componentName)) {
					Bitmap iconWithBackground = resourceManager.getThemeManager().getIconWithBackground(iconPack, componentName);
					if (iconWithBackground != null) {
						componentNames.add(componentName);
						icons.add(iconWithBackground);
					}
					if (icons.size() == 4) {
						break;
					}
				}
			}
		}
		// The apps-button icon is always appended, falling back to the built-in drawable, so the
		// grid gets up to five icons.
		Bitmap apps_button = resourceManager.getThemeManager().getIcon(iconPack, "home_home2apps_button");
		if (apps_button == null) {
			icons.add(BitmapFactory.decodeResource(getResources(), R.drawable.home_home2apps_button));
		} else {
			icons.add(apps_button);
		}

		Bitmap[] bitmaps = null;
		if (icons.size() > 0) {
			bitmaps = icons.toArray(new Bitmap[icons.size()]);
		}

		iconGrid.setIcons(bitmaps);
		iconBitmaps = bitmaps;
	}

	private void recycleIcons() {
 		if (iconBitmaps != null) {
 			// Entries are set to null after recycle, so a second call (refresh, then destroy) does
 			// not recycle them again.
 			for (int i = 0; i < iconBitmaps.length; i++) {
        		if (iconBitmaps[i] != null) {
        			iconBitmaps[i].recycle();
        			iconBitmaps[i] = null;
        		}
        	}
		}
	}

	private void recycleViewBitmap(ImageView v) {
		Drawable d = v.getDrawable();
		// Only bitmap drawables are recycled; the black ColorDrawable fallback has nothing to
		// free.
		if (d != null && d instanceof BitmapDrawable) {
			((BitmapDrawable)d).getBitmap().recycle();
		}
	}

    /**
     * Maps a bar type to its preview image. Types 8 and 9 use preview_bar_10 and preview_bar_9
     * respectively. Any other value, such as Integer.MAX_VALUE, leaves resId at 0 and returns
     * null, which clears the preview.
     */
    private Drawable getBarDrawable(int barType) {
        int resId = 0;
        switch (barType) {
        case 0:
            resId = R.drawable.preview_bar_1;
            break;
        case 1:
            resId = R.drawable.preview_bar_2;
            break;
        case 2:
            resId = R.drawable.preview_bar_3;
            break;
        case 3:
            resId = R.drawable.preview_bar_4;
            break;
        case 4:
            resId = R.drawable.preview_bar_5;
            break;
        case 5:
            resId = R.drawable.preview_bar_6;
            break;
        case 6:
            resId = R.drawable.preview_bar_7;
            break;
        case 7:
            resId = R.drawable.preview_bar_8;
            break;
		case 8:
			resId = R.drawable.preview_bar_10;
			break;
		case 9:
			resId = R.drawable.preview_bar_9;
			break;
        }

		Drawable d = null;
        if (resId > 0) {
            d = getResources().getDrawable(resId);
            // In layered previews, the layer with id preview1 takes the home colour filter, so the
            // bar preview uses the same tint as the home screen.
            if (d instanceof LayerDrawable) {
            	Drawable d1 = ((LayerDrawable)d).findDrawableByLayerId(R.id.preview1);
            	if (d1 != null) {
            		d1.setColorFilter(resourceManager.getHomeColorFilter());
            	}
            }
        }
		return d;
    }

    private class BarPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// One page per entry in barOrder, so the page count follows the locale's list.
			return barOrder.length;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
            return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = getLayoutInflater().inflate(R.layout.launcherbars_customize_pane_item, container, false);
			container.addView(v);
			int i = barOrder[position];

			ImageView icon = (ImageView) v.findViewById(R.id.image);
			// The page image is looked up by bar type through barOrder, not by position.
			icon.setImageResource(barIconResIds[i]);

			TextView text = (TextView) v.findViewById(R.id.text);
			text.setVisibility(View.GONE);

			// The position tag is what onPageSelected compares to decide which page to mark as
			// selected.
			v.setTag(position);
            v.setSelected( position == barPager.getCurrentItem() );


			return v;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}
	}
}
