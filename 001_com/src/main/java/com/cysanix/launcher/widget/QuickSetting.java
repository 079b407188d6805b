/*
 * Shows a row of tappable setting tiles, each a SystemSettings.SettingTile drawn in its own
 * ImageView child. onApplyThemeResource reads this widget's preferences (theme package, style,
 * enabled flags). It then calls rebuildItems, which drops the old tiles and creates one tile per
 * set flag. Each tile gets themed images through loadImages, and a tile whose images are
 * incomplete is discarded. onMeasure and onLayout split the content width evenly and center the
 * row, and onDraw paints a themed background band and dividers behind the tiles. Tile listeners
 * run while the view is attached and, inside the Launcher, are also stopped and started as the
 * Launcher pauses and resumes.
 */
package com.cysanix.launcher.widget;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherApplication;
import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.R;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

public class QuickSetting extends FrameLayout implements ThemeListener {
	
	/**
	 * Each flag is a distinct power of two, so hasFlag can test it independently, and the same
	 * value is the tile's key in items and the switch key in loadImages.
	 */
	public static final int QUICKSETTING_WIFI           = 0x0001;
	public static final int QUICKSETTING_BLUETOOTH      = 0x0002;
	public static final int QUICKSETTING_GPS            = 0x0004;
	public static final int QUICKSETTING_RING           = 0x0008;
	public static final int QUICKSETTING_AUTOROTATION 	= 0x0010;
	public static final int QUICKSETTING_SYNC 			= 0x0020;
	public static final int QUICKSETTING_BRIGHTNESS 	= 0x0040;
	public static final int QUICKSETTING_SCREENTIMEOUT  = 0x0080;
	public static final int QUICKSETTING_FLASH 			= 0x0100;
	public static final int QUICKSETTING_TETHERING 		= 0x0200;
	public static final int QUICKSETTING_AIRPLANEMODE 	= 0x0400;
	public static final int QUICKSETTING_DATA 			= 0x0800;
	/**
	 * Covers the low 16 bits, which includes every tile flag and QUICKSETTING_WIDGETSETTINGS.
	 */
	public static final int QUICKSETTING_MASK           = 0xFFFF;
		
	/**
	 * Highest bit within the mask; this tile opens the configure activity instead of changing a
	 * system setting, and rebuildItems adds it last, so it sits at the right end.
	 */
	public static final int QUICKSETTING_WIDGETSETTINGS = 0x8000;    	

	/**
	 * Used when the preference "ei" is absent: 0x0020|0x0040|0x0080|0x0100|0x0200|0x0400 = 0x07E0,
	 * i.e. sync, brightness, screen timeout, flash, tethering and airplane mode;
	 * onApplyThemeResource strips tethering from it on API 24 and later.
	 */
	public static final int QUICKSETTING_ENABLED_DEFAULT = QUICKSETTING_SYNC | QUICKSETTING_BRIGHTNESS |
			QUICKSETTING_SCREENTIMEOUT | QUICKSETTING_FLASH | QUICKSETTING_TETHERING | QUICKSETTING_AIRPLANEMODE;
	
	/**
	 * Group name passed to every theme resource lookup, so all drawables and colors come from the
	 * quicksetting section of the theme.
	 */
	private static final String TAG_QUICKSETTING = "quicksetting";
	
	/**
	 * Keyed by tile flag and holds only tiles whose images loaded, because addItem removes a tile
	 * when loadImages fails; SparseArray keeps keys sorted, so valueAt order follows flag order.
	 */
	private SparseArray<SystemSettings.SettingTile> items = new SparseArray<SystemSettings.SettingTile>();

	/**
	 * Created on the constructing thread; every tile receives it, and the update receiver's
	 * onReceive is posted to it.
	 */
	private Handler handler = new Handler();
	
	private int maxItemWidth;
	/**
	 * Caps the height of the tile band in onMeasure and of the background drawn in onDraw.
	 */
	private int maxItemHeight;
	
	/**
	 * Filled by onMeasure and read by onLayout to center the row; they keep their old values if a
	 * measure pass returns early with no children.
	 */
	private int contentWidth;
	private int contentHeight;
	
	/**
	 * Reused Rect that receives the background's padding, which then becomes this view's padding
	 * so tiles sit inside the background's insets.
	 */
	private Rect padding = new Rect();	
	
	/**
	 * Selects the preference set read in onApplyThemeResource and is matched against the id
	 * carried by update broadcasts.
	 */
	private int homeWidgetId;
	private String themePackage;
	private String themeStyle;
	private Context themeContext;
	
	private Drawable background;
	private Drawable divider;
	/**
	 * Built from entries 0 and 1 of the theme's "colors" array; both are null when the theme
	 * supplies fewer than two colors, and setColorFilter(null) then leaves icons unfiltered.
	 */
	private ColorFilter activeFilter;
	private ColorFilter inactiveFilter;
		
	private int enabledFlags;		
	/**
	 * When readOnly is true, tiles get no click listener and no press background; settingsLocked
	 * makes only the widget-settings tile unclickable.
	 */
	private boolean readOnly;
	private boolean settingsLocked;
	
	/**
	 * Guards registration so the receiver and state listener are added at most once and removed
	 * only after being added; Android's unregisterReceiver throws IllegalArgumentException for a
	 * receiver that is not registered.
	 */
	private boolean registered;
	
	/**
	 * Monitor state change
	 */
	private LauncherStateMonitor.StateChangeListener stateListener =new LauncherStateMonitor.StateChangeListener() {
		@Override
		public void onStateChanged(boolean paused) {
			// Only reaches this widget when the context is a Launcher, because registerReceivers
			// adds the listener only in that case.
			if (paused) stopSettings();
			else startSettings();
		}		
	};
	
	// update settings
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter registers only this action; a broadcast without the extra yields -1,
			// which matches only a widget whose stored id is also -1.
			if ("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE".equals(action)) {	
				int homeWidgetId = intent.getIntExtra(
		                "homeWidgetId",
		                -1);
		        if (homeWidgetId == QuickSetting.this.homeWidgetId) {
		        	// Re-reading the preferences rebuilds every tile, so a change made in the
		        	// configure screen shows up without recreating the view.
		        	onApplyThemeResource(getContext(), QuickSetting.this.homeWidgetId);
		        }
			}	
		}
	};
			
	public QuickSetting(Context context) {
		this(context, null);
	}

	public QuickSetting(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Constructor
	 */
	public QuickSetting(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initDimensions();
	}
	
	/**
	 * Get resources
	 */
	private void initDimensions() {
    	Resources res = getResources();
    	
        maxItemWidth = res.getDimensionPixelSize(R.dimen.widget_quicksetting_item_maxwidth);
        maxItemHeight = res.getDimensionPixelSize(R.dimen.widget_quicksetting_item_maxheight);
        
    	// FrameLayout skips onDraw by default; without this call the background and dividers would
    	// never be painted.
    	setWillNotDraw(false);
	}
	
	//-----------------------------------------------------------------------------------
	// Measuring and layout
	//-----------------------------------------------------------------------------------
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super sets this view's own measured size, and the children are then measured again below
		// with exact specs that replace FrameLayout's measurements.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int numChildren = getChildCount();		
		// With no children there is nothing to size, and onLayout returns early in the same case.
		if (numChildren == 0) return;
        
        final int WP = MeasureSpec.EXACTLY;
        
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        
        if (maxItemHeight < height) {
        	height = maxItemHeight;
        }
        
        // save content size
        contentWidth = width;
        contentHeight = height;
        
        // Integer division: a content width of 503 with 4 tiles gives 125 px each, and the 3
        // leftover pixels stay empty at the right end of the row.
        int itemWidth = contentWidth / numChildren;
        
        // measure items
        for (int i = 0 ; i < numChildren ; i++) {
            final View child = getChildAt(i);
            
            // EXACTLY forces every ImageView to fill its slot; CENTER_INSIDE, set in addItem, then
            // scales the icon inside that slot.
            child.measure(
                MeasureSpec.makeMeasureSpec(itemWidth, WP),
                MeasureSpec.makeMeasureSpec(contentHeight, WP));
        }
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int numChildren = getChildCount();
        
        if (numChildren == 0) return;
        
        int width = right - left;
        int height = bottom - top;
		
        // Offsets come from the full view size, not the padding: with a width of 520, padding
        // 10/10 and content 500, x = 10; with a height of 200 and content capped at 120, y = 40.
        int x = (width - contentWidth) / 2;        
        int y = (height - contentHeight) / 2;

        int cx = x;
        
        for (int i = 0 ; i < numChildren ; i++) {
            final View child = getChildAt(i);
            
            int right_ = cx + child.getMeasuredWidth();
            int bottom_ = y + child.getMeasuredHeight();
            
            child.layout(cx, y, right_, bottom_);
            // Tiles are placed edge to edge from left to right in child index order, which is the
            // order rebuildItems added them.
            cx = right_;
        }
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Registering before starting lets the update receiver and the Launcher pause listener see
		// every started tile.
		registerReceivers();
		
		startSettings();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Mirrors onAttachedToWindow, so a detached widget leaves no receiver, state listener or
		// running tile behind.
		unregisterReceivers();
		
		stopSettings();		
	}
	
	/**
	 * Register receivers
	 */
	protected void registerReceivers() {
		// update receiver
		if (!registered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE");
			// Passing the handler runs onReceive on the handler's thread, which is where the view
			// may be rebuilt.
			getContext().registerReceiver(updateReceiver, filter, null, handler);
			registered = true;
			
			// Outside a Launcher context, tiles run for as long as the view is attached, with no
			// pause handling.
			if (getContext() instanceof Launcher) {
				LauncherStateMonitor.getInstance().addStateChangeListener(stateListener);
			}
		}
	}
	
	/**
	 * Unregister receivers
	 */
	protected void unregisterReceivers() {
		// update receiver
		if (registered) {
			getContext().unregisterReceiver(updateReceiver);
			registered = false;
			
			if (getContext() instanceof Launcher) {
				LauncherStateMonitor.getInstance().removeStateChangeListener(stateListener);
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// With no background, nothing is painted at all, dividers included.
		if (background == null) return;		
		
        int numChildren = getChildCount();
        
        // The band matches the content height cap: a view height of 200 with a maximum of 120
        // gives offsetY 40, so the band spans 40 to 160.
        int height = Math.min(maxItemHeight, getHeight());        
        int offsetY = (getHeight() - height) / 2;
		
		background.setBounds(0, offsetY, getWidth(), offsetY+height);
		background.draw(canvas);
		
		// draw lines between items			
		if (divider == null) return;
        // Draws count-1 dividers, one centered on each shared edge; an intrinsic width of 2 puts
        // it from right-1 to right+1 of the left tile.
        for (int i = 0 ; i < numChildren-1 ; i++) {
            final View child = getChildAt(i);
            
            int left = child.getRight() - divider.getIntrinsicWidth() / 2;
            int right = left + divider.getIntrinsicWidth();
            int bottom = offsetY + height;
            int top = offsetY;
            
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }				
	}
	
	
	@Override
	public boolean onApplyThemeResource(Context context, int homeWidgetId) {
		// Stored first so the update receiver and the widget-settings tile use this id.
		this.homeWidgetId = homeWidgetId;
		
		SharedPreferences prefs = QuickSettingConfigureActivity.getSharedPreferences(context, homeWidgetId);
	        
    	// theme type and style
    	themePackage = prefs.getString("tp", null);
    	themeStyle = prefs.getString("st", null);

		// A missing package or the launcher's own package resolves to the launcher itself, with
		// style "type1" only when no style was stored.
		if (themePackage == null || themePackage.equals(context.getPackageName())) {
    		themePackage = context.getPackageName();
			if (themeStyle == null) themeStyle = "type1";
    	}
		// When the theme package yields no context, the code falls back to the launcher's own
		// resources with style "theme2".
		themeContext = LauncherHomeWidgetConfigureActivity.getThemeContext(getContext(), themePackage);
		if (themeContext == null) {
			themeContext = getContext();
			themePackage = context.getPackageName();
			themeStyle = "theme2";
		}
		
		int enabledFlags = prefs.getInt("ei", QUICKSETTING_ENABLED_DEFAULT);
		
		// tethering is not offered from API 24 on
		if (hasFlag(enabledFlags, QuickSetting.QUICKSETTING_TETHERING) && Build.VERSION.SDK_INT >= 24) {
			enabledFlags &= (~QuickSetting.QUICKSETTING_TETHERING);
			
			SharedPreferences.Editor editor = prefs.edit();
	    	editor.putInt("ei", enabledFlags);
	    	editor.commit();
		}
		
		this.enabledFlags = enabledFlags;
		
		// Live widgets are always built editable, with the settings tile active.
		rebuildItems(enabledFlags, false, false);	
		
		// False when no tile survived, for example when the flags are 0 or the theme lacks the
		// drawables for every enabled tile.
		return items.size() > 0;
	}
	/**
	 * Runs at the end of rebuildItems, after the children exist. It fetches "bg" and "bg_line",
	 * looks up the "press" drawable once for each child, and turns the background's padding into
	 * view padding, which triggers a relayout.
	 */
	protected void applyThemeDrawables() {
		// create background and divider images
		String themePackage = this.themePackage;
		String themeStyle = this.themeStyle;
		Context themeContext = this.themeContext;
		
		Drawable background = null;
		Drawable divider = null;
		
		if (themePackage != null && themeContext != null) {	
			// background
			background = LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, themePackage, 
					themeStyle, TAG_QUICKSETTING, "bg", true);
			divider = LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, themePackage, 
					themeStyle, TAG_QUICKSETTING, "bg_line", true);
			
			// press
			int numChildren = getChildCount();
	        for (int i = 0 ; i < numChildren ; i++) {
	            View child = getChildAt(i);
	            Drawable pressDrawable = LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, themePackage, 
	    				themeStyle, TAG_QUICKSETTING, "press", true);
	            child.setBackgroundDrawable(pressDrawable);
	        }				
		}
		
		this.background = background;		
		this.divider = divider;
		
		
		// Clearing first keeps the old theme's insets from lingering when the new background is
		// null or has no padding.
		padding.setEmpty();
		if (background != null) background.getPadding(padding);
		setPadding(padding.left, padding.top, padding.right, padding.bottom);	
	}
	
	/**
	 * Initialize settings 
	 * 
	 * @param themePackage
	 * @param themeStyle
	 * @param flags
	 * @param readOnly
	 * @param settingsLocked
	 */
	public void initialize(String themePackage, String themeStyle, int flags, boolean readOnly, boolean settingsLocked) {
		// Unlike onApplyThemeResource, this reads no preferences and takes the flags and modes
		// from the caller. If the theme context is missing, it returns before rebuilding, so the
		// existing tiles stay as they were.
		this.themePackage = themePackage;
		this.themeStyle = themeStyle;
		this.themeContext = LauncherHomeWidgetConfigureActivity.getThemeContext(getContext(), this.themePackage);
		if (this.themeContext == null) return;
		
		rebuildItems(flags, readOnly, settingsLocked);
	}	

	/**
	 * Rebuild child items
	 * 
	 * @param flags	enabled items
	 * @param readOnly uneditable
	 * @param settingsLocked widget settings item disabled
	 */
	private void rebuildItems(int flags, boolean readOnly, boolean settingsLocked) {
		// remove current items
		removeAllViews();
		// Old tiles are stopped before items is cleared; afterward they could no longer be reached
		// to stop their listeners.
		stopSettings();
		
		items.clear();
		
		// Must be set before the addItem calls below, which read both fields.
		this.readOnly = readOnly;
		this.settingsLocked = settingsLocked;
		// theme colors
		int[] colors = LauncherHomeWidgetConfigureActivity.getThemeResIntArray(themeContext, themePackage, themeStyle, TAG_QUICKSETTING, "colors");
		// Filters are resolved before any tile is added, because loadImages applies them while
		// each tile is being added.
		if (colors != null && colors.length >= 2) {
			activeFilter = ResourceManager.getColorFilter(colors[0]);		
			inactiveFilter = ResourceManager.getColorFilter(colors[1]);
		}
		else {
			activeFilter = null;
			inactiveFilter = null;
		}
		
		// The order of these checks sets the left-to-right order of the tiles, from Wi-Fi through
		// data to the settings tile.
		if (hasFlag(flags, QUICKSETTING_WIFI)) {
			// wifi
			addItem(QUICKSETTING_WIFI, new SystemSettings.WifiSetting(getContext(), handler));
		}
		if (hasFlag(flags, QUICKSETTING_BLUETOOTH)) {
			// bluetooth
			addItem(QUICKSETTING_BLUETOOTH, new SystemSettings.BluetoothSetting(getContext(), handler));
		}		
		if (hasFlag(flags, QUICKSETTING_GPS)) {
			// gps
			addItem(QUICKSETTING_GPS, new SystemSettings.LocationSetting(getContext(), handler));
		}
		if (hasFlag(flags, QUICKSETTING_RING)) {
			// ring mode
			addItem(QUICKSETTING_RING, new SystemSettings.RingerModeSetting(getContext(), handler));
		}
		if (hasFlag(flags, QUICKSETTING_AUTOROTATION)) {
			// autorotation
			addItem(QUICKSETTING_AUTOROTATION, new SystemSettings.AutoRotateSetting(getContext(), handler));
		}	
		if (hasFlag(flags, QUICKSETTING_SYNC)) {
			// sync
			addItem(QUICKSETTING_SYNC, new SystemSettings.SyncSetting(getContext(), handler));
		}	
		if (hasFlag(flags, QUICKSETTING_BRIGHTNESS)) {
			// brightness
			addItem(QUICKSETTING_BRIGHTNESS, new SystemSettings.BrightnessSetting(getContext(), handler));
		}
		if (hasFlag(flags, QUICKSETTING_SCREENTIMEOUT)) {
			// screen timeout
			addItem(QUICKSETTING_SCREENTIMEOUT, new SystemSettings.ScreenTimeoutSetting(getContext(), handler));
		}
		if (hasFlag(flags, QUICKSETTING_FLASH)) {
			// flash
			addItem(QUICKSETTING_FLASH, new FlashSetting(getContext(), handler));
		}
		
		// Tethering is offered only below API 24 and mobile data only below API 21, so those flags
		// produce no tile on newer releases.
		if (hasFlag(flags, QUICKSETTING_TETHERING) && Build.VERSION.SDK_INT < 24) {
			// tethering
			addItem(QUICKSETTING_TETHERING, new SystemSettings.TetheringSetting(getContext(), handler));
		}
		if (hasFlag(flags, QUICKSETTING_AIRPLANEMODE)) {
			// airplane mode
			addItem(QUICKSETTING_AIRPLANEMODE, new SystemSettings.AirplaneModeSetting(getContext(), handler));
		}		
		if (hasFlag(flags, QUICKSETTING_DATA) && Build.VERSION.SDK_INT < 21) {
			// data
			addItem(QUICKSETTING_DATA, new SystemSettings.MobileDataSetting(getContext(), handler));
		}
		if (hasFlag(flags, QUICKSETTING_WIDGETSETTINGS)) {
			// widget settings
			addItem(QUICKSETTING_WIDGETSETTINGS, new WidgetSettings(getContext(), handler));
		}
		
		// restart receivers
		unregisterReceivers();
		registerReceivers();
		startSettings();
		
		// Done after the children exist so that each one receives a press background.
		applyThemeDrawables();
	}

	/**
	 * Start listeners
	 */
	public void startSettings() {
		// Starts each surviving tile; null entries are skipped.
		final int count = items.size();
		for (int i = 0; i < count; i++) {
			SystemSettings.SettingTile item = items.valueAt(i);
			if (item != null) item.onStart();
		}
	}
	
	/**
	 * Stop settings
	 */
	public void stopSettings() {
		final int count = items.size();
		for (int i = 0; i < count; i++) {
			SystemSettings.SettingTile item = items.valueAt(i);
			if (item != null) item.onStop();
		}
	}
	
	/**
	 * Load item images
	 * 
	 * @param key
	 * @return true if drawables are created
	 */
	private boolean loadImages(int key) {
		// Without theme data, no tile can load, and addItem then removes the tile.
		if (themePackage == null || themeContext == null) return false;
		if (themeContext == null) return false;
		boolean loaded = false;
		
		String themeStyle = this.themeStyle;
		String p = this.themePackage;
		Drawable[] drawables = null;
		// The array position is the index a tile uses for its state, e.g. FlashSetting shows
		// images[getState()]; ring has three entries when a vibrate icon exists and two otherwise,
		// brightness has four, screen timeout five and widget settings one.
		switch (key) {
		case QUICKSETTING_WIFI:
			drawables = new Drawable[] {
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "wifi_off", true),
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "wifi_off", true),
			};  
			break;
		case QUICKSETTING_BLUETOOTH:
			drawables = new Drawable[] {
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "bluetooth_off", true),
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "bluetooth_off", true),
			}; 
			break;
		case QUICKSETTING_GPS:
			drawables = new Drawable[] {
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "gps_off", true),
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "gps_off", true),
			}; 
			break;
		case QUICKSETTING_RING:
			Drawable vibrateIcon = LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "ring_vibrate", true);
			if (vibrateIcon != null) {
				drawables = new Drawable[] {
						LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "ring_off", true),
						vibrateIcon,
						LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "ring_on", true),
				};				
			}
			else {
				// theme without a vibrate icon
				drawables = new Drawable[] {
						LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "ring_off", true),
						LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "ring_on", true),
				};
			}
			break;
		case QUICKSETTING_AUTOROTATION:
			drawables = new Drawable[] {
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "autorotation_off", true),
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "autorotation_off", true),
			}; 
			break;
		case QUICKSETTING_SYNC:
			drawables = new Drawable[] {
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "sync_off", true),
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "sync_off", true),
			}; 
			break;
		case QUICKSETTING_BRIGHTNESS:
			drawables = new Drawable[] {
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "brightness_auto", true),
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "brightness_minimum", true),
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "brightness_default", true),
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "brightness_default", true),
			}; 
			break;
		case QUICKSETTING_SCREENTIMEOUT:
			drawables = new Drawable[] {
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "screentimeout_15s", true),
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "screentimeout_30s", true),
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "screentimeout_1m", true),
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "screentimeout_5m", true),
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "screentimeout_10m", true),
			}; 
			break;
		case QUICKSETTING_FLASH:
			drawables = new Drawable[] {
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "flash", true),
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "flash", true),
			}; 
			break;
		case QUICKSETTING_TETHERING:
			drawables = new Drawable[] {
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "tethering", true),
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "tethering", true),
			}; 
			break;
		case QUICKSETTING_AIRPLANEMODE:
			drawables = new Drawable[] {
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "airplane", true),
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "airplane", true),
			}; 
			break;
		case QUICKSETTING_DATA:
			drawables = new Drawable[] {
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "data", true),
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "data", true),
			}; 
			break;
		case QUICKSETTING_WIDGETSETTINGS:
			drawables = new Drawable[] {
					LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, p, themeStyle, TAG_QUICKSETTING, "setting", true),
			};  
			break;
		}
		if (drawables != null) {
			for (int i = 0 ; i < drawables.length; i++) {
				// A single missing drawable rejects the whole tile by returning false, so a tile
				// is never shown with some of its images absent.
				if (drawables[i] == null) return loaded;
			}
			
			// apply color filters
			switch (key) {
			case QUICKSETTING_WIFI:
				drawables[0].setColorFilter(inactiveFilter);
				drawables[1].setColorFilter(activeFilter);				
				break;
			case QUICKSETTING_BLUETOOTH:
				drawables[0].setColorFilter(inactiveFilter);
				drawables[1].setColorFilter(activeFilter);				
				break;
			case QUICKSETTING_GPS:
				drawables[0].setColorFilter(inactiveFilter);
				drawables[1].setColorFilter(activeFilter);				
				break;
			case QUICKSETTING_RING: {
					// apply to all
					for (int i = 0 ; i < drawables.length; i++) {
						drawables[i].setColorFilter(inactiveFilter);
					}
					break;
				}
			case QUICKSETTING_AUTOROTATION:
				drawables[0].setColorFilter(inactiveFilter);
				drawables[1].setColorFilter(activeFilter);				
				break;
			case QUICKSETTING_SYNC:
				drawables[0].setColorFilter(inactiveFilter);
				drawables[1].setColorFilter(activeFilter);				
				break;
			case QUICKSETTING_FLASH:
				drawables[0].setColorFilter(inactiveFilter);
				drawables[1].setColorFilter(activeFilter);				
				break;
			case QUICKSETTING_BRIGHTNESS:
				drawables[0].setColorFilter(inactiveFilter);
				drawables[1].setColorFilter(inactiveFilter);
				drawables[2].setColorFilter(activeFilter);
				drawables[3].setColorFilter(inactiveFilter);
				break;
			case QUICKSETTING_SCREENTIMEOUT:
				drawables[0].setColorFilter(inactiveFilter);
				drawables[1].setColorFilter(inactiveFilter);
				drawables[2].setColorFilter(inactiveFilter);
				drawables[3].setColorFilter(inactiveFilter);
				drawables[4].setColorFilter(inactiveFilter);
				break;
			case QUICKSETTING_TETHERING:
				drawables[0].setColorFilter(inactiveFilter);
				drawables[1].setColorFilter(activeFilter);				
				break;
			case QUICKSETTING_AIRPLANEMODE:
				drawables[0].setColorFilter(inactiveFilter);
				drawables[1].setColorFilter(activeFilter);				
				break;
			case QUICKSETTING_DATA:
				drawables[0].setColorFilter(inactiveFilter);
				drawables[1].setColorFilter(activeFilter);				
				break;
			case QUICKSETTING_WIDGETSETTINGS:
				drawables[0].setColorFilter(inactiveFilter);		
				break;
			}

			// items.get(key) is non-null here because addItem puts the tile into items before
			// calling loadImages.
			items.get(key).setImages(drawables);
			loaded = true;
		}
		
		return loaded;
	}
	
	/**
	 * Create and add item view
	 * 
	 * @param key item type
	 * @param item tile instance
	 */
	private void addItem(int key, SystemSettings.SettingTile item) {
		// add item
		items.put(key, item);
		
		// create ImageView
		ImageView imageView = new ImageView(getContext());
		// The tile needs its view before loadImages and update run, since its image updates draw
		// into this ImageView.
		item.setImageView(imageView);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		// The tag lets the click listener find its tile from the clicked view alone.
		imageView.setTag(item);
		if (!readOnly) {
			// set click listener
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final SystemSettings.SettingTile tile = (SystemSettings.SettingTile)v.getTag();
					// Tapping delegates to the tile, so what a tap does depends entirely on the
					// tile type.
					tile.setState();					
				}				
			});
			
			// set press drawable
			if (themeContext != null && themePackage != null && themeStyle != null) {
				Drawable pressDrawable = LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, themePackage, 
	    				themeStyle, TAG_QUICKSETTING, "press", true);
	            imageView.setBackgroundDrawable(pressDrawable);
			}
		}	
		
		// Runs after the readOnly block so it overrides any listener or press background set
		// there, making the locked settings tile inert.
		if (key == QUICKSETTING_WIDGETSETTINGS && settingsLocked) {
			// disable widget settings
			imageView.setOnClickListener(null);
			imageView.setClickable(false);
			imageView.setBackgroundDrawable(null);
		}
		
		// load image
		if (loadImages(key)) {			
			// update tile state view
			item.update();
			
			// add to list
			addView(imageView);
		}	
		else {
			// remove registered item
			items.remove(key);
		}
	}
	
	/**
	 * @param flags
	 * @param flag
	 * @return true if flags contain specified flag
	 */
	private boolean hasFlag(int flags, int flag) {
		// With flags 0x07E0, flag 0x0100 gives 0x0100, so true; flag 0x0001 gives 0, so false.
		return (flags & flag) != 0;
	}
	
	/**
	 * Get index corresponding to the style
	 *  
	 * @param styleName
	 * @return style index, or -1 if unknown
	 */
	public int getStyleIndex(String styleName) {
		// Maps "type1" through "type5" to 0 through 4 and any other name to -1; a null styleName
		// throws NullPointerException because equals is called on it.
		int style = -1;
		if (styleName.equals("type1")) {
			style = 0;
		}
		else if (styleName.equals("type2")) {
			style = 1; 
		}
		else
		if (styleName.equals("type3")) {
			style = 2; 
		}
		else
		if (styleName.equals("type4")) {
			style = 3; 
		}
		else
		if (styleName.equals("type5")) {
			style = 4; 
		}
    	return style;
	}
	
	/**
	 * Flash settings
	 */
	private class FlashSetting extends SystemSettings.SettingTile {
		/**
		 * Shared controller taken from the application; its listener below keeps the icon in sync
		 * with on/off changes reported by the controller.
		 */
		private FlashlightController flashManager;
		private FlashlightController.FlashListener flashListener = new FlashlightController.FlashListener() {
			@Override
			public void onFlashChanged(boolean enabled) {
				if (images == null) return;
				// Index 1 is the lit image and index 0 the unlit one, matching getState and the
				// filters applied in loadImages.
				imageView.setImageDrawable(images[enabled ? 1 : 0]);				
			}			
		};
		
		FlashSetting(Context context, Handler handler) {
			super(context, handler);
			
			// Requires the application context to be a LauncherApplication, or the cast throws
			// ClassCastException.
			flashManager = FlashlightController.getInstance((LauncherApplication)context.getApplicationContext());
		}

		@Override
		public int getState() {
			return flashManager.isFlashOn() ? 1 : 0;
		}

		@Override
		public void setState() {
			// The tile's context must be a Launcher for this cast to succeed.
			Launcher launcher = (Launcher) context;
			
			if (!CompatibilitySupport.checkPermission(launcher, Manifest.permission.CAMERA)) {
				// Without camera permission it shows the permission page and returns without
				// toggling, so the user has to tap again after granting it.
				PermissionPageController.getInstance().showPermissionPage(launcher, new String[] {Manifest.permission.CAMERA}, true);
				return;
			}
			// The image is not set here; it changes when the controller reports the new state
			// through flashListener or when update runs.
			flashManager.toggle();
		}
		
		@Override
		public void update() {
			if (images == null) return;
			int state = getState();
			imageView.setImageDrawable(images[state]);
		}
		
		@Override
		protected void register() {
			// Adds the listener that keeps the icon in step with the flashlight; unregister
			// removes it again.
			flashManager.addOnFlashChangeListener(flashListener);			
		}
		
		@Override
		protected void unregister() {
			flashManager.removeOnFlashChangeListener(flashListener);			
		}
	}
	
	/**
	 * Widget settings
	 */
	private class WidgetSettings extends SystemSettings.SettingTile {

		public WidgetSettings(Context context, Handler handler) {
			super(context, handler);
		}

		@Override
		public int getState() {
			// Always 0, so update shows only images[0], the single settings icon loaded for this
			// tile.
			return 0;
		}

		@Override
		public void setState() {
			// Opens the configure screen for this widget's id along with a fixed widget type
			// value; saved changes return through the update broadcast.
			Intent configIntent = new Intent(QuickSetting.this.getContext(), QuickSettingConfigureActivity.class);
			configIntent.putExtra("homeWidgetId", QuickSetting.this.homeWidgetId);
			configIntent.putExtra("homeWidgetType", 57);
			QuickSetting.this.getContext().startActivity(configIntent);			
		}
		
		@Override
		public void update() {
			if (images == null) return;
			imageView.setImageDrawable(images[0]);	
		}
	}	
	
}
