/*
 * Keeps the launcher's catalogue of built-in home widgets, keyed by integer item types, and builds
 * their descriptors, views and selectable styles. Static methods turn an item type into a
 * HomeWidgetItem with size, preview, title, configure activity and provider package, optionally
 * overlaid with resources from an installed theme package. Theme packages are found by resolving
 * per-type theme intent actions through the PackageManager, and their styles are read from a
 * "<prefix>_styles" XML resource and filtered for calendar drawables. The only instance state is
 * an id counter, seeded from the favorites database so new ids do not collide with stored ones.
 * applyWidgetThemeFromDatabase ties these together by picking and saving a style for every stored
 * home widget when a theme package is applied.
 */
package com.cysanix.launcher;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;

import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo.FavoritesColumn;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.widget.AnalogClock;
import com.cysanix.launcher.widget.BatteryWidget;
import com.cysanix.launcher.widget.CalendarWidget;
import com.cysanix.launcher.widget.ContactsWidget;
import com.cysanix.launcher.widget.DigitalClock;
import com.cysanix.launcher.widget.FakeWidget;
import com.cysanix.launcher.widget.IconCalendarWidget;
import com.cysanix.launcher.widget.IconClockWidget;
import com.cysanix.launcher.widget.OneShotClearWidget;
import com.cysanix.launcher.widget.QuickSetting;
import com.cysanix.launcher.widget.SearchWidget;
import com.cysanix.launcher.widget.ThemeListener;
import com.cysanix.launcher.widget.TShuffleWidget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Instances hold only the id counter, so a manager must be constructed (which seeds the counter)
 * before ids are allocated; all catalogue, style and theme lookups are static and need only a
 * Context.
 */
public class HomeWidgetManager {
	/**
	 * Same value that createThemeHomeWidget passes as the id of the descriptors it builds.
	 */
	public static final int INVALID_HOMEWIDGET_ID = -1;

	/**
	 * Provider package for every built-in widget; isDefaultPackage compares against it to tell
	 * built-in entries from theme packages.
	 */
	public static final String DEFAULT_PACKAGE_HOME_WIDGET = "com.cysanix.launcher";
	public static final String EXTRA_HOMEWIDGET_ID = "homeWidgetId";
	public static final String EXTRA_HOMEWIDGET_TYPE = "homeWidgetType";
	public static final String EXTRA_HOMEWIDGET_INITIAL_TAB = "homeWidgetTab";
	public static final int EXTRA_HOMEWIDGET_TAB_INVALID = -1;

	/**
	 * Every home widget type below lies strictly between 50 and 98, the range that loadState,
	 * toBaseItemType, isThemeItemType and applyWidgetThemeFromDatabase use to pick home widget
	 * rows out of the favorites table.
	 */
	public static final int ITEM_TYPE_HOME_WIDGET_ANALOGCLOCK = 52;
	public static final int ITEM_TYPE_HOME_WIDGET_DIGITALCLOCK = 51;
	public static final int ITEM_TYPE_HOME_WIDGET_CALENDAR_DAY = 53;
	public static final int ITEM_TYPE_HOME_WIDGET_CALENDAR = 54;

	public static final int ITEM_TYPE_HOME_WIDGET_CONTACT = 56;

	public static final int ITEM_TYPE_HOME_WIDGET_SEARCH = 60;
	public static final int ITEM_TYPE_HOME_WIDGET_BATTERY = 58;
	/**
	 * This type and the import type below share one descriptor and one style prefix, and differ
	 * only in the value handed to FakeWidget.
	 */
	public static final int ITEM_TYPE_HOME_WIDGET_BACKUP_FAKEWIDGE = 61;
	public static final int ITEM_TYPE_HOME_WIDGET_IMPORT_OTHER_LAUNCHER_FAKEWIDGET = 59;
	public static final int ITEM_TYPE_HOME_WIDGET_ICON_CLOCK = 62;
	public static final int ITEM_TYPE_HOME_WIDGET_ICON_CALENDAR = 63;
	public static final int ITEM_TYPE_HOME_WIDGET_QUICKSETTING = 57;
	public static final int ITEM_TYPE_HOME_WIDGET_T_SHUFFLE = 64;
	public static final int ITEM_TYPE_HOME_WIDGET_ONESHOT = 65;
	/**
	 * Equal to the highest type defined here, the oneshot type.
	 */
	public static final int ITEM_TYPE_HOME_WIDGET_LAST = 65;
	
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_TSHUFFLE = "com.cysanix.launcher.WIDGET.TSHUFFLE";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_FAKEWIDGET = "com.cysanix.launcher.WIDGET.FAKEWIDGET";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_CALENDAR = "com.cysanix.launcher.WIDGET.CALENDAR";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_CALENDARDAY = "com.cysanix.launcher.WIDGET.CALENDARDAY";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_CONTACT = "com.cysanix.launcher.WIDGET.CONTACT";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_BATTERY = "com.cysanix.launcher.WIDGET.BATTERY";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_DIGITALCLOCK = "com.cysanix.launcher.WIDGET.DIGITALCLOCK";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_ANALOGCLOCK = "com.cysanix.launcher.WIDGET.ANALOGCLOCK";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_QUICKSETTING = "com.cysanix.launcher.WIDGET.QUICKSETTING";
	/**
	 * The THEME actions are the ones resolved against installed activities in
	 * getAvailableHomeWidgets and getAllHomeWidgets to find theme packages for a widget type.
	 */
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_THEME_BACKUP_FAKEWIDGET = "com.cysanix.launcher.THEME.WIDGET.BACKUP.FAKEWIDGET";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_THEME_IMPORT_OTHER_LAUNCHER_FAKEWIDGET = "com.cysanix.launcher.THEME.WIDGET.IMPORT.OTHER.LAUNCHER.FAKEWIDGET";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_THEME_CALENDAR = "com.cysanix.launcher.THEME.WIDGET.CALENDAR";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_THEME_CALENDARDAY = "com.cysanix.launcher.THEME.WIDGET.CALENDARDAY";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_THEME_CONTACT = "com.cysanix.launcher.THEME.WIDGET.CONTACT";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_THEME_SEARCH = "com.cysanix.launcher.THEME.WIDGET.SEARCH";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_THEME_BATTERY = "com.cysanix.launcher.THEME.WIDGET.BATTERY";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_THEME_DIGITALCLOCK = "com.cysanix.launcher.THEME.WIDGET.DIGITALCLOCK";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_THEME_ANALOGCLOCK = "com.cysanix.launcher.THEME.WIDGET.ANALOGCLOCK";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_THEME_QUICKSETTING = "com.cysanix.launcher.THEME.WIDGET.QUICKSETTING";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_THEME_ICONCLOCK = "com.cysanix.launcher.THEME.WIDGET.ICONCLOCK";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_THEME_ICONCALENDAR = "com.cysanix.launcher.THEME.WIDGET.ICONCALENDAR";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_THEME_TSHUFFLE = "com.cysanix.launcher.THEME.WIDGET.TSHUFFLE";
	public final static String INTENT_FILTER_ACTION_HOME_WIDGET_THEME_ONESHOT = "com.cysanix.launcher.THEME.WIDGET.ONESHOT";

	/**
	 * Starts at 0 and is raised by loadState to one past the highest stored id; it lives only in
	 * memory and is rebuilt on each construction.
	 */
	private int nextHomeWidgetId = 0;

	/**
	 * Seeds the counter right away so the first allocateHomeWidgetId call already skips ids that
	 * are stored in the database.
	 */
	HomeWidgetManager(Context context) {
		loadState(context);
	}

	/**
	 * Returns the next home widget ID and advances the counter.
	 * 
	 * @return A home widget ID that can be bound to a home widget.
	 */
	public int allocateHomeWidgetId() {
		// Hands out the current value and then advances it, so after loadState finds a highest
		// stored id of 7 the first call returns 8 and the next returns 9.
		int homeWidgetId = nextHomeWidgetId;
		nextHomeWidgetId++;
		LauncherLog.d("LauncherHomeWidgetManager", "allocateHomeWidgetId=" + homeWidgetId);
		return homeWidgetId;
	}

	void loadState(Context context) {
		// Make sure we start with a widget ID that is not already taken.
		int maxWidgetId = -1;
		// Only the widget id column is needed; the rows are sorted by it in descending order so
		// the first row carries the highest id.
		String[] proj = { FavoritesColumn.APP_WIDGET_ID.getFieldName() };
		// The selection keeps rows whose item type is greater than 50 and less than 98, matching
		// the home widget types defined above.
		Cursor c = context.getContentResolver().query(FavoritesDbInfo.CONTENT_URI, proj,
				FavoritesColumn.ITEM_TYPE.getFieldName() + ">? and " + FavoritesColumn.ITEM_TYPE.getFieldName() + "<?",
				new String[] { "50", "98" }, FavoritesColumn.APP_WIDGET_ID.getFieldName() + " DESC");

		// A null cursor or an empty result leaves maxWidgetId at -1, which below keeps the counter
		// at its current value.
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				maxWidgetId = c.getInt(0);
			}

			c.close();
		}

		LauncherLog.d("LauncherHomeWidgetManager", "loadState id=" + maxWidgetId);
		// For example, stored ids 3, 7 and 5 come back as 7, 5, 3, so the counter becomes 8.
		if (maxWidgetId != -1) {
			maxWidgetId += 1;
			nextHomeWidgetId = maxWidgetId;
		}
	}

	/**
	 * Builds the widget picker's default list in a fixed order; every type listed has a case in
	 * getHomeWidget, so no entry is null.
	 */
	static ArrayList<HomeWidgetItem> getDefaultHomeWidgets(Context context) {
		ArrayList<HomeWidgetItem> homeWidgetList = new ArrayList<HomeWidgetItem>();

		homeWidgetList.add(getHomeWidget(context, ITEM_TYPE_HOME_WIDGET_ANALOGCLOCK));
		homeWidgetList.add(getHomeWidget(context, ITEM_TYPE_HOME_WIDGET_DIGITALCLOCK));
		homeWidgetList.add(getHomeWidget(context, ITEM_TYPE_HOME_WIDGET_CALENDAR_DAY));
		homeWidgetList.add(getHomeWidget(context, ITEM_TYPE_HOME_WIDGET_CALENDAR));
		homeWidgetList.add(getHomeWidget(context, ITEM_TYPE_HOME_WIDGET_ICON_CLOCK));
		homeWidgetList.add(getHomeWidget(context, ITEM_TYPE_HOME_WIDGET_ICON_CALENDAR));
		homeWidgetList.add(getHomeWidget(context, ITEM_TYPE_HOME_WIDGET_SEARCH));
		homeWidgetList.add(getHomeWidget(context, ITEM_TYPE_HOME_WIDGET_BATTERY));

		// The quick setting widget is offered only on non-tablet UIs running below API level 24
		// (Android 7.0); on other devices it is left out of the list.
		if (!LauncherApp.getInstance().isTabletUIDevice() && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			homeWidgetList.add(getHomeWidget(context, ITEM_TYPE_HOME_WIDGET_QUICKSETTING));			
		}		
		homeWidgetList.add(getHomeWidget(context, ITEM_TYPE_HOME_WIDGET_CONTACT));

		homeWidgetList.add(getHomeWidget(context, ITEM_TYPE_HOME_WIDGET_T_SHUFFLE));
		homeWidgetList.add(getHomeWidget(context, ITEM_TYPE_HOME_WIDGET_ONESHOT));

		return homeWidgetList;
	}

	/**
	 * Returns the built-in descriptor, when it has theme styles, followed by one descriptor per
	 * activity in another package that answers the type's theme action, with the provider changed
	 * to that package.
	 */
	static ArrayList<HomeWidgetItem> getAvailableHomeWidgets(Context context, int homeWidgetType) {
		ArrayList<HomeWidgetItem> homeWidgetList = new ArrayList<HomeWidgetItem>();
		HomeWidgetItem item = getHomeWidget(context, homeWidgetType);

		if (item != null) {
			// The built-in widget is listed only if it offers at least one theme style
			for (HomeWidgetManager.HomeWidgetStyle style : getHomeWidgetsList(context, homeWidgetType, item.provider.getPackageName())) {
				if (style.theme) {
					homeWidgetList.add(item);
					break;
				}
			}
		}

		// A null action means the type has no theme action, so only the built-in entry (if any)
		// can be returned.
		String action = getThemeActionForType(homeWidgetType);
		if (action != null) {
			Intent intent = new Intent(action);
			List<ResolveInfo> homeWidgets = context.getPackageManager().queryIntentActivities(intent, 0);

			for (ResolveInfo app : homeWidgets) {
				// The launcher's own package is skipped here because the built-in entry was
				// already decided above.
				if (!isDefaultPackage(app.activityInfo.packageName)) {
					// A new descriptor is built for each match so that changing its provider does
					// not alter entries already in the list.
					item = getHomeWidget(context, homeWidgetType);
					if (item != null) {
						// Only the package part of the provider is used; the class name is left
						// empty.
						item.provider = new ComponentName(app.activityInfo.packageName, "");
						homeWidgetList.add(item);
					}
				}
			}
		}

		return homeWidgetList;
	}

	/**
	 * Same as getAvailableHomeWidgets, except that the built-in descriptor is always included,
	 * whether or not it has theme styles.
	 */
	static ArrayList<HomeWidgetItem> getAllHomeWidgets(Context context, int homeWidgetType) {
		ArrayList<HomeWidgetItem> list = new ArrayList<HomeWidgetItem>();

		HomeWidgetItem item = getHomeWidget(context, homeWidgetType);

		if (item != null) {
			list.add(item);
		}

		String action = getThemeActionForType(homeWidgetType);
		if (action != null) {
			Intent intent = new Intent(action);
			List<ResolveInfo> homeWidgets = context.getPackageManager().queryIntentActivities(intent, 0);

			for (ResolveInfo app : homeWidgets) {
				if (!isDefaultPackage(app.activityInfo.packageName)) {
					item = getHomeWidget(context, homeWidgetType);
					if (item != null) {
						item.provider = new ComponentName(app.activityInfo.packageName, "");
						list.add(item);
					}
				}
			}
		}

		return list;
	}

	/**
	 * Returns false for a null package name, since equals is called on the constant.
	 */
	static boolean isDefaultPackage(String pkg) {
		if (HomeWidgetManager.DEFAULT_PACKAGE_HOME_WIDGET.equals(pkg))
			return true;
		return false;
	}

	/**
	 * Builds a descriptor only from resources found by name in the theme package; returns null
	 * when no Context can be obtained for that package.
	 */
	private static HomeWidgetItem createThemeHomeWidget(Context context, int homeWidgetType, String pkg) {
		Context themeContext = LauncherHomeWidgetConfigureActivity.getThemeContext(context, pkg);
		if (themeContext == null)
			return null;

		Resources myResources = themeContext.getResources();

		// Uses -1 as the id, the same value as INVALID_HOMEWIDGET_ID.
		HomeWidgetItem item = new HomeWidgetItem(-1);
		item.itemType = homeWidgetType;

		// Resource names are derived from the prefix, e.g. the search type gives
		// "searchbar_minwidth", "searchbar_minheight", "searchbar_name" and "searchbar_preview".
		String prefix = getHomeWidgetPrefix(homeWidgetType);
		if (prefix != null) {
			int minWidth = themeContext.getResources().getIdentifier(prefix + "_minwidth", "dimen", pkg);
			// getIdentifier returns 0 when no resource has that name, so each missing resource
			// leaves its field as the constructor set it.
			if (minWidth > 0)
				item.cellX = myResources.getDimensionPixelSize(minWidth);
			int minHeight = themeContext.getResources().getIdentifier(prefix + "_minheight", "dimen", pkg);
			if (minHeight > 0)
				item.cellY = myResources.getDimensionPixelSize(minHeight);

			int nameId = themeContext.getResources().getIdentifier(prefix + "_name", "string", pkg);
			if (nameId > 0)
				item.title = myResources.getString(nameId);

			int imageId = themeContext.getResources().getIdentifier(prefix + "_preview", "drawable", pkg);
			// The stored drawable id belongs to the theme package and has meaning only against
			// that package's Resources.
			if (imageId > 0)
				item.page = imageId;
		}

		return item;
	}

	/**
	 * Returns the built-in descriptor for a null or default package, or when the theme package
	 * cannot be loaded; otherwise returns the theme descriptor with missing size and title filled
	 * from the built-in one.
	 */
	static HomeWidgetItem getThemedHomeWidget(Context context, int homeWidgetType, String pkg) {
		HomeWidgetItem originalWidget = getHomeWidget(context, homeWidgetType);
		if (originalWidget == null)
			return null;

		if (pkg == null || isDefaultPackage(pkg))
			return originalWidget;

		// Falls back to the built-in descriptor when no theme Context is available.
		HomeWidgetItem item = createThemeHomeWidget(context, homeWidgetType, pkg);
		if (item == null)
			return originalWidget;

		// Width and height are replaced together, so a theme giving a width of 200 but no height
		// still gets both values from the built-in widget.
		if (item.cellX <= 0 || item.cellY <= 0) {
			item.cellX = originalWidget.cellX;
			item.cellY = originalWidget.cellY;
		}
		if (item.title == null) {
			item.title = originalWidget.title;
		}

		// The configure activity always stays the launcher's own, while the provider names the
		// theme package and configuration is always marked as pending.
		item.configurator = originalWidget.configurator;
		item.provider = new ComponentName(pkg, "");
		item.configPending = true;

		return item;
	}

	/**
	 * Maps an item type to the built-in descriptor, or returns null for unknown types; cellX and
	 * cellY are filled with pixel sizes read from dimension resources, and page holds a preview
	 * drawable id.
	 */
	public static HomeWidgetItem getHomeWidget(Context context, int homeWidgetType) {
		// Starts from the platform's invalid app widget id, since no real id is assigned yet.
		HomeWidgetItem item = new HomeWidgetItem(AppWidgetManager.INVALID_APPWIDGET_ID);

		item.itemType = homeWidgetType;
		Resources myResources = context.getResources();
		switch (item.itemType) {
		case ITEM_TYPE_HOME_WIDGET_ANALOGCLOCK:
			item.cellX = myResources.getDimensionPixelSize(R.dimen.widget_analogclock_minwidth);
			item.cellY = myResources.getDimensionPixelSize(R.dimen.widget_analogclock_minheight);
			item.page = R.drawable.widget_list_watch1;
			item.title = context.getString(R.string.widget_name_analogclock);
			item.configurator = new ComponentName(context.getPackageName(),
					"com.cysanix.launcher.widget.AnalogClockConfigureActivity");
			item.provider = new ComponentName(DEFAULT_PACKAGE_HOME_WIDGET, "");
			break;
		case ITEM_TYPE_HOME_WIDGET_DIGITALCLOCK:
			item.cellX = myResources.getDimensionPixelSize(R.dimen.widget_digitalclock_minwidth);
			item.cellY = myResources.getDimensionPixelSize(R.dimen.widget_digitalclock_minheight);
			item.page = R.drawable.widget_list_watch2;
			item.title = context.getString(R.string.widget_name_digitalclock);
			item.configurator = new ComponentName(context.getPackageName(),
					"com.cysanix.launcher.widget.DigitalClockConfigureActivity");
			item.provider = new ComponentName(DEFAULT_PACKAGE_HOME_WIDGET, "");
			break;
		case ITEM_TYPE_HOME_WIDGET_CALENDAR_DAY:
			item.cellX = myResources.getDimensionPixelSize(R.dimen.widget_calendar_day_minwidth);
			item.cellY = myResources.getDimensionPixelSize(R.dimen.widget_calendar_day_minheight);
			item.page = R.drawable.widget_list_calendar1;
			item.title = context.getString(R.string.widget_name_calendarday);
			item.configurator = new ComponentName(context.getPackageName(), "com.cysanix.launcher.widget.CalendarConfigureActivity");
			item.provider = new ComponentName(DEFAULT_PACKAGE_HOME_WIDGET, "");
			break;
		case ITEM_TYPE_HOME_WIDGET_CALENDAR:
			item.cellX = myResources.getDimensionPixelSize(R.dimen.widget_calendar_minwidth);
			item.cellY = myResources.getDimensionPixelSize(R.dimen.widget_calendar_minheight);
			item.page = R.drawable.widget_list_calendar2;
			item.title = context.getString(R.string.widget_name_calendar);
			item.configurator = new ComponentName(context.getPackageName(), "com.cysanix.launcher.widget.CalendarConfigureActivity");
			item.provider = new ComponentName(DEFAULT_PACKAGE_HOME_WIDGET, "");
			break;
		case ITEM_TYPE_HOME_WIDGET_CONTACT:
			item.cellX = myResources.getDimensionPixelSize(R.dimen.widget_contacts_minwidth);
			item.cellY = myResources.getDimensionPixelSize(R.dimen.widget_contacts_minheight);
			item.page = R.drawable.widget_list_contact;
			item.title = context.getString(R.string.widget_name_contacts);
			item.configurator = null;
			item.provider = new ComponentName(DEFAULT_PACKAGE_HOME_WIDGET, "");
			break;
		case ITEM_TYPE_HOME_WIDGET_SEARCH:
			item.cellX = myResources.getDimensionPixelSize(R.dimen.widget_search_minwidth);
			item.cellY = myResources.getDimensionPixelSize(R.dimen.widget_search_minheight);
			item.page = R.drawable.widget_list_search;
			item.title = context.getString(R.string.widget_name_search);
			item.configurator = new ComponentName(context.getPackageName(), "com.cysanix.launcher.widget.SearchConfigureActivity");
			item.provider = new ComponentName(DEFAULT_PACKAGE_HOME_WIDGET, "");
			break;
		case ITEM_TYPE_HOME_WIDGET_BATTERY:
			item.cellX = myResources.getDimensionPixelSize(R.dimen.widget_battery_minwidth);
			item.cellY = myResources.getDimensionPixelSize(R.dimen.widget_battery_minheight);
			item.page = R.drawable.widget_list_battery;
			item.title = context.getString(R.string.widget_name_battery);
			item.configurator = new ComponentName(context.getPackageName(), "com.cysanix.launcher.widget.BatteryConfigureActivity");
			item.provider = new ComponentName(DEFAULT_PACKAGE_HOME_WIDGET, "");
			break;

		// Both fake widget types share one descriptor that borrows the calendar day size, with no
		// preview, an empty title and no configure activity.
		case ITEM_TYPE_HOME_WIDGET_BACKUP_FAKEWIDGE:
		case ITEM_TYPE_HOME_WIDGET_IMPORT_OTHER_LAUNCHER_FAKEWIDGET:
			item.cellX = myResources.getDimensionPixelSize(R.dimen.widget_calendar_day_minwidth);
			item.cellY = myResources.getDimensionPixelSize(R.dimen.widget_calendar_day_minheight);
			item.page = 0;
			item.title = "";
			item.configurator = null;
			item.provider = new ComponentName(DEFAULT_PACKAGE_HOME_WIDGET, "");
			break;

		// The icon clock and icon calendar also reuse the calendar day dimensions and share a
		// single configure activity.
		case ITEM_TYPE_HOME_WIDGET_ICON_CLOCK:
			item.cellX = myResources.getDimensionPixelSize(R.dimen.widget_calendar_day_minwidth);
			item.cellY = myResources.getDimensionPixelSize(R.dimen.widget_calendar_day_minheight);
			item.page = R.drawable.widget_list_clock;
			item.title = context.getString(R.string.widget_name_iconclock);
			item.configurator = new ComponentName(context.getPackageName(),
					"com.cysanix.launcher.widget.IconWidgetConfigureActivity");
			item.provider = new ComponentName(DEFAULT_PACKAGE_HOME_WIDGET, "");
			break;
		case ITEM_TYPE_HOME_WIDGET_ICON_CALENDAR:
			item.cellX = myResources.getDimensionPixelSize(R.dimen.widget_calendar_day_minwidth);
			item.cellY = myResources.getDimensionPixelSize(R.dimen.widget_calendar_day_minheight);
			item.page = R.drawable.widget_list_calender;
			item.title = context.getString(R.string.widget_name_iconcalendar);
			item.configurator = new ComponentName(context.getPackageName(),
					"com.cysanix.launcher.widget.IconWidgetConfigureActivity");
			item.provider = new ComponentName(DEFAULT_PACKAGE_HOME_WIDGET, "");
			break;
		case ITEM_TYPE_HOME_WIDGET_QUICKSETTING:
			item.cellX = myResources.getDimensionPixelSize(R.dimen.widget_quicksetting_minwidth);
			item.cellY = myResources.getDimensionPixelSize(R.dimen.widget_quicksetting_minheight);
			item.page = R.drawable.widget_list_set;
			item.title = context.getString(R.string.widget_name_quicksetting);
			item.configurator = new ComponentName(context.getPackageName(),
					"com.cysanix.launcher.widget.QuickSettingConfigureActivity");
			item.provider = new ComponentName(DEFAULT_PACKAGE_HOME_WIDGET, "");
			break;
		case ITEM_TYPE_HOME_WIDGET_T_SHUFFLE:
			item.cellX = myResources.getDimensionPixelSize(R.dimen.widget_tshuffle_minwidth);
			item.cellY = myResources.getDimensionPixelSize(R.dimen.widget_tshuffle_minheight);
			item.page = R.drawable.widget_tshuffle;
			item.title = context.getString(R.string.widget_name_background_shuffle);
			item.configurator = new ComponentName(context.getPackageName(),
					"com.cysanix.launcher.widget.TShuffleConfigureActivity");
			item.provider = new ComponentName(DEFAULT_PACKAGE_HOME_WIDGET, "");
			break;
		case ITEM_TYPE_HOME_WIDGET_ONESHOT:
			item.cellX = myResources.getDimensionPixelSize(R.dimen.widget_oneshot_minwidth);
			item.cellY = myResources.getDimensionPixelSize(R.dimen.widget_oneshot_minheight);
			item.page = R.drawable.widget_oneshot;
			item.title = context.getString(R.string.widget_name_oneshot);
			// The oneshot widget's configurator is a full activity in another launcher package
			// path rather than a widget configure activity.
			item.configurator = new ComponentName(context.getPackageName(), "com.cysanix.launcher.oneshot.activity.OneShotMainActivity");
			item.provider = new ComponentName(DEFAULT_PACKAGE_HOME_WIDGET, "");
			break;
		// Unknown types are logged and yield null, which every caller here checks for.
		default:
			/* Not Found Widget */
			LauncherLog.w("LauncherHomeWidgetManager", "Widget not found (itemType=" + item.itemType + ")");
			return null;
		}

		// Every case above sets a provider, so each descriptor returned here has configPending set
		// to true.
		item.configPending = item.provider != null ? true : false;

		return item;
	}

	/**
	 * Creates the bare view for a widget type, or null for an unknown type; createView wraps the
	 * result.
	 */
	private View createWidgetView(Context context, int widgetType) {

		View v = null;

		switch (widgetType) {
		case ITEM_TYPE_HOME_WIDGET_ANALOGCLOCK:
			v = new AnalogClock(context);
			// Setting even an empty listener makes the view clickable, so taps are consumed by the
			// widget rather than passed to its parent.
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					/* Nothing to do */
				}

			});
			break;
		case ITEM_TYPE_HOME_WIDGET_DIGITALCLOCK:
			v = new DigitalClock(context);
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					/* Nothing to do */
				}

			});
			break;
		// The day variant turns on the alternate style; the month variant below keeps the default
		// style.
		case ITEM_TYPE_HOME_WIDGET_CALENDAR_DAY:
			CalendarWidget calendarDay = new CalendarWidget(context);
			calendarDay.setStyle(true);
			v = calendarDay;
			break;
		case ITEM_TYPE_HOME_WIDGET_CALENDAR:
			CalendarWidget calendarMonth = new CalendarWidget(context);
			v = calendarMonth;
			break;
		case ITEM_TYPE_HOME_WIDGET_CONTACT:
			v = new ContactsWidget(context);
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					/* Nothing to do */
				}

			});
			break;
		case ITEM_TYPE_HOME_WIDGET_SEARCH:
			v = new SearchWidget(context);
			break;
		case ITEM_TYPE_HOME_WIDGET_BATTERY:
			v = new BatteryWidget(context);
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					/* Nothing to do */

				}

			});
			break;
		// FakeWidget receives its own type so one class can draw both fake variants.
		case ITEM_TYPE_HOME_WIDGET_BACKUP_FAKEWIDGE:
			v = new FakeWidget(context, ITEM_TYPE_HOME_WIDGET_BACKUP_FAKEWIDGE);
			break;
		case ITEM_TYPE_HOME_WIDGET_IMPORT_OTHER_LAUNCHER_FAKEWIDGET:
			v = new FakeWidget(context, ITEM_TYPE_HOME_WIDGET_IMPORT_OTHER_LAUNCHER_FAKEWIDGET);
			break;
		case ITEM_TYPE_HOME_WIDGET_ICON_CLOCK:
			v = new IconClockWidget(context);
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					/* Nothing to do */
				}

			});
			break;
		case ITEM_TYPE_HOME_WIDGET_ICON_CALENDAR:
			v = new IconCalendarWidget(context);
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					/* Nothing to do */
				}

			});
			break;
		case ITEM_TYPE_HOME_WIDGET_QUICKSETTING:
			v = new QuickSetting(context);
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					/* Nothing to do */
				}

			});
			break;
		case ITEM_TYPE_HOME_WIDGET_T_SHUFFLE:
			v = new TShuffleWidget(context);
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					/* Nothing to do */
				}

			});
			break;
		case ITEM_TYPE_HOME_WIDGET_ONESHOT:
			v = new OneShotClearWidget(context);
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					/* Nothing to do */
				}

			});
			break;
		// A null view here makes createView show the host's error view.
		default:
			/* Not Found Widget */
			break;
		}
		return v;
	}

	/**
	 * 
	 * @param context
	 * @param widgetId
	 *            : widget id that identifies the widget view
	 * @param item
	 *            : HomeWidgetItem whose itemType selects the widget view
	 * @return reference to widget view created
	 */
	public View createView(Context context, int widgetId, HomeWidgetItem item) {
		// Always returns the host view, never null; the host holds either the widget view or the
		// host's error view.
		LauncherHomeWidgetHostView hostView = new LauncherHomeWidgetHostView(context);
		View view = createWidgetView(context, item.itemType);

		// Widgets that implement ThemeListener apply their theme for this widget id first, and a
		// false result discards the view.
		if (view instanceof ThemeListener) {
			if (!((ThemeListener) view).onApplyThemeResource(context, widgetId))
				view = null;
		}

		// The error view fills the whole host frame.
		if (view == null) {
			hostView.addView(hostView.getErrorView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		} else {
			hostView.addView(view);
		}

		return hostView;
	}

	/**
	 * Collapses every home widget type to 50, e.g. 54 returns 50, while a type outside 51..97 such
	 * as 20 is returned unchanged.
	 */
	static int toBaseItemType(int itemType) {
		if (itemType > 50 && itemType < 98) {
			return 50;
		}
		return itemType;
	}

	/**
	 * Uses the same 51..97 range as toBaseItemType and the database queries.
	 */
	static boolean isThemeItemType(int itemType) {
		return itemType > 50 && itemType < 98;
	}

	/**
	 * Every type defined above maps to its THEME action; any other value returns null.
	 */
	static String getThemeActionForType(int homeWidgetType) {
		String action = null;

		switch (homeWidgetType) {
		case ITEM_TYPE_HOME_WIDGET_T_SHUFFLE:
			action = INTENT_FILTER_ACTION_HOME_WIDGET_THEME_TSHUFFLE;
			break;
		case ITEM_TYPE_HOME_WIDGET_CALENDAR:
			action = INTENT_FILTER_ACTION_HOME_WIDGET_THEME_CALENDAR;
			break;
		case ITEM_TYPE_HOME_WIDGET_CALENDAR_DAY:
			action = INTENT_FILTER_ACTION_HOME_WIDGET_THEME_CALENDARDAY;
			break;
		case ITEM_TYPE_HOME_WIDGET_CONTACT:
			action = INTENT_FILTER_ACTION_HOME_WIDGET_THEME_CONTACT;
			break;
		case ITEM_TYPE_HOME_WIDGET_SEARCH:
			action = INTENT_FILTER_ACTION_HOME_WIDGET_THEME_SEARCH;
			break;
		case ITEM_TYPE_HOME_WIDGET_BATTERY:
			action = INTENT_FILTER_ACTION_HOME_WIDGET_THEME_BATTERY;
			break;
		case ITEM_TYPE_HOME_WIDGET_DIGITALCLOCK:
			action = INTENT_FILTER_ACTION_HOME_WIDGET_THEME_DIGITALCLOCK;
			break;
		case ITEM_TYPE_HOME_WIDGET_BACKUP_FAKEWIDGE:
			action = INTENT_FILTER_ACTION_HOME_WIDGET_THEME_BACKUP_FAKEWIDGET;
			break;
		case ITEM_TYPE_HOME_WIDGET_IMPORT_OTHER_LAUNCHER_FAKEWIDGET:
			action = INTENT_FILTER_ACTION_HOME_WIDGET_THEME_IMPORT_OTHER_LAUNCHER_FAKEWIDGET;
			break;
		case ITEM_TYPE_HOME_WIDGET_ANALOGCLOCK:
			action = INTENT_FILTER_ACTION_HOME_WIDGET_THEME_ANALOGCLOCK;
			break;
		case ITEM_TYPE_HOME_WIDGET_ICON_CLOCK:
			action = INTENT_FILTER_ACTION_HOME_WIDGET_THEME_ICONCLOCK;
			break;
		case ITEM_TYPE_HOME_WIDGET_ICON_CALENDAR:
			action = INTENT_FILTER_ACTION_HOME_WIDGET_THEME_ICONCALENDAR;
			break;
		case ITEM_TYPE_HOME_WIDGET_QUICKSETTING:
			action = INTENT_FILTER_ACTION_HOME_WIDGET_THEME_QUICKSETTING;
			break;
		case ITEM_TYPE_HOME_WIDGET_ONESHOT:
			action = INTENT_FILTER_ACTION_HOME_WIDGET_THEME_ONESHOT;
			break;
		default:
			action = null;
			break;
		}

		return action;
	}

	/**
	 * The prefix names the theme resources "<prefix>_minwidth", "_minheight", "_name", "_preview",
	 * "_thumb" and "_styles"; null for unknown types.
	 */
	public static String getHomeWidgetPrefix(int homeWidgetType) {
		String prefix = null;

		switch (homeWidgetType) {
		case ITEM_TYPE_HOME_WIDGET_T_SHUFFLE:
			prefix = "tshuffle";
			break;
		case ITEM_TYPE_HOME_WIDGET_CALENDAR:
			prefix = "calendar";
			break;
		case ITEM_TYPE_HOME_WIDGET_CALENDAR_DAY:
			prefix = "calendarday";
			break;
		case ITEM_TYPE_HOME_WIDGET_CONTACT:
			prefix = "contact";
			break;
		case ITEM_TYPE_HOME_WIDGET_SEARCH:
			// The search widget's resources use "searchbar", not "search".
			prefix = "searchbar";
			break;
		case ITEM_TYPE_HOME_WIDGET_BATTERY:
			prefix = "battery";
			break;
		case ITEM_TYPE_HOME_WIDGET_DIGITALCLOCK:
			prefix = "digitalclock";
			break;
		case ITEM_TYPE_HOME_WIDGET_BACKUP_FAKEWIDGE:
		// Both fake widget types read the same "fakewidget" resources.
		case ITEM_TYPE_HOME_WIDGET_IMPORT_OTHER_LAUNCHER_FAKEWIDGET:
			prefix = "fakewidget";
			break;
		case ITEM_TYPE_HOME_WIDGET_ANALOGCLOCK:
			prefix = "analogclock";
			break;
		case ITEM_TYPE_HOME_WIDGET_ICON_CLOCK:
			prefix = "iconclock";
			break;
		case ITEM_TYPE_HOME_WIDGET_ICON_CALENDAR:
			prefix = "iconcalendar";
			break;
		case ITEM_TYPE_HOME_WIDGET_QUICKSETTING:
			prefix = "quicksetting";
			break;
		case ITEM_TYPE_HOME_WIDGET_ONESHOT:
			prefix = "oneshot";
			break;
		default:
			prefix = null;
			break;
		}

		return prefix;
	}

	/**
	 * Reports whether the package has any activity the PackageManager resolves for an intent
	 * restricted to that package.
	 */
	public static boolean isInstalledHomeWidget(Context context, String pkgName) {
		Intent i = new Intent();

		i.setPackage(pkgName);
		PackageManager pm = context.getPackageManager();

		List<ResolveInfo> launcherApps = pm.queryIntentActivities(i, 0);

		return launcherApps.size() > 0 ? true : false;

	}

	/**
	 * Returns only the non-theme styles declared by the built-in widget's own package.
	 */
	public static ArrayList<HomeWidgetStyle> getHomeWidgetsList(Context context, int homeWidgetType) {
		ArrayList<HomeWidgetStyle> styles = new ArrayList<HomeWidgetStyle>();

		HomeWidgetItem item = getHomeWidget(context, homeWidgetType);

		if (item != null) {
			// For every known type the provider is the launcher package.
			String pkg = item.provider.getPackageName();

			for (HomeWidgetStyle style : getHomeWidgetsList(context, homeWidgetType, pkg)) {
				if (!style.theme)
					styles.add(style);
			}
		}

		return styles;
	}

	/**
	 * Collects the theme styles of the built-in widget plus every style of each other package that
	 * getAvailableHomeWidgets returns.
	 */
	public static ArrayList<HomeWidgetStyle> getHomeWidgetsListInThemes(Context context, int homeWidgetType) {
		ArrayList<HomeWidgetStyle> list = new ArrayList<HomeWidgetManager.HomeWidgetStyle>();
		ArrayList<HomeWidgetItem> items = HomeWidgetManager.getAvailableHomeWidgets(context, homeWidgetType);
		for (HomeWidgetItem hitem : items) {
			ArrayList<HomeWidgetStyle> styles = HomeWidgetManager.getHomeWidgetsList(context, homeWidgetType,
					hitem.provider.getPackageName());
			if (HomeWidgetManager.isDefaultPackage(hitem.provider.getPackageName())) {
				for (HomeWidgetStyle style : styles) {
					// add default style for default theme
					if (style.theme)
						list.add(style);
				}
			} else {
				list.addAll(styles);
			}
		}

		return list;
	}

	/**
	 * Collects every style, theme or not, from the built-in widget and from each theme package
	 * that answers the type's theme action.
	 */
	public static ArrayList<HomeWidgetStyle> getHomeWidgetsListWithThemes(Context context, int homeWidgetType) {
		ArrayList<HomeWidgetItem> items = HomeWidgetManager.getAllHomeWidgets(context, homeWidgetType);
		ArrayList<HomeWidgetStyle> ret = new ArrayList<HomeWidgetManager.HomeWidgetStyle>();

		for (HomeWidgetItem hitem : items) {
			ret.addAll(HomeWidgetManager.getHomeWidgetsList(context, homeWidgetType, hitem.provider.getPackageName()));
		}

		return ret;
	}

	/**
	 * Lists the styles a single package offers for a widget type, filled with the package name,
	 * install time and index; returns an empty list when the package has no resolvable activity.
	 */
	public static ArrayList<HomeWidgetStyle> getHomeWidgetsList(Context context, int homeWidgetType, String pkg) {
		ArrayList<HomeWidgetStyle> styles = new ArrayList<HomeWidgetManager.HomeWidgetStyle>();
		Intent i = new Intent();

		i.setPackage(pkg);
		PackageManager pm = context.getPackageManager();

		// The intent is limited to pkg, so each resolved activity belongs to pkg and
		// app.activityInfo.packageName equals it.
		List<ResolveInfo> launcherApps = context.getPackageManager().queryIntentActivities(i, 0);

		// The break at the end of the body means this loop runs at most once.
		for (ResolveInfo app : launcherApps) {

			// Returns null when the package cannot be loaded, has no prefix for this type or has
			// no styles XML; an empty list is also possible.
			ArrayList<HomeWidgetStyle> widgetStyles = parseHomeWidgetStyles(context, homeWidgetType, pkg);

			long installTime = 0;
			// The launcher package keeps an install time of 0.
			if(!HomeWidgetManager.DEFAULT_PACKAGE_HOME_WIDGET.equals(app.activityInfo.packageName)) {
				try {
					PackageInfo appInfo = pm.getPackageInfo(app.activityInfo.packageName, 0);
					installTime = appInfo.firstInstallTime;
				} catch (PackageManager.NameNotFoundException e) {
					// A lookup failure is printed and the install time stays 0.
					e.printStackTrace();
				}
			}

			if (widgetStyles != null && widgetStyles.size() != 0)
			{
				// num counts styles in XML order before the calendar filter, so calendar styles
				// that are dropped leave gaps, e.g. kept styles numbered 0 and 2.
				int k = 0;
				for (HomeWidgetStyle style : widgetStyles) {
					style.packageName = app.activityInfo.packageName;
					style.downloaded = true;
					style.time = installTime;
					style.num = k++;
					
					// Calendar styles are kept only when all their numbered drawables exist; other
					// types keep every parsed style.
					if (homeWidgetType == HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_CALENDAR) {
						if(isCalendarMonthAvailable(context, style)) {
							styles.add(style);
						}
					} else if (homeWidgetType == HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_CALENDAR_DAY) {
						if(isCalendarDayAvailable(context, style)) {
							styles.add(style);
						}
					} else {
						styles.add(style);
					}
				}
			}
			else
			{
				// With no declared styles, the package is offered as one style with a null style
				// name and theme false.
				HomeWidgetStyle style = new HomeWidgetStyle();
				style.packageName = app.activityInfo.packageName;
				style.downloaded = true;
				style.time = installTime;
				
				Context themeContext = LauncherHomeWidgetConfigureActivity.getThemeContext(context,
						style.packageName);
				
				String prefix = getHomeWidgetPrefix(homeWidgetType);
				int imageId = 0;
				// A "_thumb" drawable is preferred, and "_preview" is tried only when it is
				// absent.
				if(themeContext != null && prefix != null) {
					imageId = themeContext.getResources().getIdentifier(prefix + "_thumb", "drawable",
							style.packageName);
					
					if(imageId <= 0) {
						imageId = themeContext.getResources().getIdentifier(prefix + "_preview", "drawable",
								style.packageName);
					}
				}
			
				// A package with neither image contributes no style.
				if(imageId > 0) {
					styles.add(style);
				}
			}

			// Only the first resolved activity of the package is used.
			break;
		}

		return styles;
	}

	/**
	 * Returns true only when the theme provides all ten "month_0".."month_9" and all ten
	 * "year_0".."year_9" calendar drawables for the style.
	 */
	public static boolean isCalendarMonthAvailable(Context context, HomeWidgetStyle style) {
		boolean isAvailable = true;

		String packageName = style.packageName;
		String styleStr = style.styleName;

		Context themeContext = LauncherHomeWidgetConfigureActivity.getThemeContext(context, style.packageName);

		// The drawables are loaded only to prove they exist; the arrays are dropped once the
		// method returns.
		Drawable[] dayMonth = new Drawable[10];

		for (int i = 0; i < dayMonth.length; i++) {

			Drawable drawable = LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, packageName,
					styleStr, "calendar", "month_" + i, true);

			// The first missing drawable ends the check for that set.
			if (drawable == null) {
				dayMonth = null;
				break;
			} else {
				dayMonth[i] = drawable;
			}
		}

		Drawable[] dayYear = new Drawable[10];

		for (int i = 0; i < dayYear.length; i++) {
			Drawable drawable = LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, packageName,
					styleStr, "calendar", "year_" + i, true);

			if (drawable == null) {
				dayYear = null;
				break;
			} else {
				dayYear[i] = drawable;
			}
		}

		// Either incomplete set makes the style unavailable.
		if (dayMonth == null || dayYear == null) {
			isAvailable = false;

		}

		return isAvailable;
	}

	/**
	 * Like isCalendarMonthAvailable, but looks up "month_0".."month_9" and "day_0".."day_9"
	 * through the overload that also takes "calendarday".
	 */
	public static boolean isCalendarDayAvailable(Context context, HomeWidgetStyle style) {
		boolean isAvailable = true;

		String packageName = style.packageName;
		String styleStr = style.styleName;

		Context themeContext = LauncherHomeWidgetConfigureActivity.getThemeContext(context, style.packageName);

		Drawable[] dayMonth = new Drawable[10];

		for (int i = 0; i < dayMonth.length; i++) {

			Drawable drawable = LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, packageName,
					styleStr, "calendarday", "calendar", "month_" + i, true);

			if (drawable == null) {
				dayMonth = null;
				break;
			} else {
				dayMonth[i] = drawable;
			}
		}

		Drawable[] dayYear = new Drawable[10];

		for (int i = 0; i < dayYear.length; i++) {
			Drawable drawable = LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, packageName,
					styleStr, "calendarday", "calendar", "day_" + i, true);

			if (drawable == null) {
				dayYear = null;
				break;
			} else {
				dayYear[i] = drawable;
			}
		}

		if (dayMonth == null || dayYear == null) {
			isAvailable = false;

		}

		return isAvailable;
	}

	/**
	 * Reads the "<prefix>_styles" XML of pkg into style entries; returns null when no resource can
	 * be read, and a possibly empty list once the resource exists.
	 */
	private static ArrayList<HomeWidgetStyle> parseHomeWidgetStyles(Context context, int homeWidgetType, String pkg) {
		ArrayList<HomeWidgetStyle> styles = null;
		Context themeContext = LauncherHomeWidgetConfigureActivity.getThemeContext(context, pkg);
		if (themeContext == null)
			return null;

		String prefix = getHomeWidgetPrefix(homeWidgetType);
		if (prefix != null) {
			// For example, the battery type looks for an xml resource named "battery_styles".
			int styleId = themeContext.getResources().getIdentifier(prefix + "_styles", "xml", pkg);

			if (styleId > 0) {
				styles = new ArrayList<HomeWidgetStyle>();

				XmlResourceParser parser = null;
				try {
					parser = themeContext.getResources().getXml(styleId);
					// The expected root tag name is "styles".
					Utilities.beginDocument(parser, "styles");

					// Reading stops at the end tag back at the root's depth or at the end of the
					// document, so nested elements are walked through.
					final int depth = parser.getDepth();
					int type = 0;

					while (((type = parser.next()) != parser.END_TAG || parser.getDepth() > depth)
							&& type != parser.END_DOCUMENT) {

						if (type != parser.START_TAG) {
							continue;
						}

						String tag = parser.getName();

						int flag = 0;

						// Only "style" and "theme" elements become entries; other tags are
						// ignored.
						if ("style" .equals(tag) || "theme" .equals(tag)) {

							int count = parser.getAttributeCount();

							if (count > 0) {
								// The last attribute named "flag" wins; a missing or unparsable
								// value gives 0.
								for (int i = 0; i < count; i++) {
									if ("flag".equals(parser.getAttributeName(i))) {
										flag = parser.getAttributeIntValue(i, 0);
									}
								}
							}

							// Advances to the element's text; an empty element returns END_TAG at
							// once and is skipped.
							if (parser.next() != parser.END_TAG) {
								String style = parser.getText();

								// Blank text is skipped, but the stored name keeps its original
								// spacing. For example, <theme flag="2">Blue</theme> gives style
								// name "Blue", flag 2, theme true.
								if (style != null && style.trim().length() > 0) {
									HomeWidgetStyle s = new HomeWidgetStyle();
									s.styleName = style;
									// Always equal to flag.
									s.flag = (flag == 0 ? 0 : flag);
									s.theme = "theme" .equals(tag);

									styles.add(s);
								}
							}
						}
					}
				} catch (XmlPullParserException e) {
					LauncherLog.w("LauncherHomeWidgetManager", "Got exception parsing widget_style.", e);
				} catch (IOException e) {
					LauncherLog.w("LauncherHomeWidgetManager", "Got exception parsing widget_style.", e);
				} catch (RuntimeException e) {
					LauncherLog.w("LauncherHomeWidgetManager", "Got exception parsing widget_style.", e);
				} finally {
					// The parser is closed on both the success and the error path.
					if (parser != null)
						parser.close();
				}
			}
		}

		return styles;
	}

	/**
	 * Returns the configure activity of the built-in descriptor, or null for unknown types and for
	 * widgets without one.
	 */
	public static ComponentName getHomeWidgetConfigure(Context context, int homeWidgetType) {
		HomeWidgetItem item = getHomeWidget(context, homeWidgetType);

		return item == null ? null : item.configurator;
	}

	/**
	 * For every known type this is the launcher package; null for unknown types.
	 */
	public static String getHomeWidgetPackage(Context context, int homeWidgetType) {
		HomeWidgetItem item = getHomeWidget(context, homeWidgetType);

		return item == null || item.provider == null ? null : item.provider.getPackageName();
	}
	
	/**
	 * True when pkg is among the providers that getAvailableHomeWidgets returns for the type; the
	 * launcher package matches only when the built-in widget has theme styles.
	 */
	public static boolean hasWidgetTheme(Context context, String pkg, int widgetType) {
		boolean ret = false;
		
		ArrayList<HomeWidgetItem> items = getAvailableHomeWidgets(context, widgetType);
		
		// A null package never matches.
		if(pkg == null || items == null)
			return false;
		
		for(HomeWidgetItem item : items ) {
			if(pkg.equals(item.provider.getPackageName())) {
				ret = true;
				break;
			}
		}
		
		return ret;
	}

	/**
	 * Runs over every stored home widget and, where pkg offers a theme for its type, saves a style
	 * from pkg into that widget's preferences.
	 */
	public static void applyWidgetThemeFromDatabase(Context context, String pkg) {
		Cursor c = context.getContentResolver().query(
				FavoritesDbInfo.CONTENT_URI,
				new String[] { FavoritesColumn.APP_WIDGET_ID.getFieldName() + "", FavoritesColumn.ITEM_TYPE.getFieldName() + "" },
				FavoritesColumn.ITEM_TYPE.getFieldName() + ">? and " + FavoritesColumn.ITEM_TYPE.getFieldName() + "<?",
				new String[] { "50", "98" }, null);

		if (c != null) {
			// Each row gives the widget id in column 0 and the item type in column 1, as ordered
			// in the projection.
			while (c.moveToNext()) {
				int itemType = c.getInt(1);
				
				// Widgets whose type pkg does not offer are left unchanged.
				if(!hasWidgetTheme(context, pkg, itemType))
					continue;
				
				int appWidgetId = c.getInt(0);
				// The widget's currently saved style name is what the candidates are matched
				// against.
				String styleName = LauncherHomeWidgetConfigureActivity.getThemeStyleName(context, appWidgetId);
				
				// Theme styles of the built-in widget are included here, so the package filter
				// below is needed to keep only pkg's styles.
				ArrayList<HomeWidgetStyle> homeWidgetsListInTheme = getHomeWidgetsListInThemes(context, itemType);
				if(homeWidgetsListInTheme == null)
					continue;
				
				ArrayList<HomeWidgetStyle> list = new ArrayList<HomeWidgetManager.HomeWidgetStyle>();
				for(HomeWidgetStyle style : homeWidgetsListInTheme) {
					// Only styles from the package being applied are candidates.
					if(!style.packageName.equals(pkg))
						continue;
					
					// battery styles need a non-zero flag
					if(itemType == HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_BATTERY && style.flag == 0)
						continue;
					
					list.add(style);
				}
				
				// the last style matching the saved style name wins
				HomeWidgetStyle selectStyle = null;
				for(HomeWidgetStyle style : list) {
					if((style.styleName != null && style.styleName.equals(styleName)) || (style.styleName == null && styleName == null)) {
						selectStyle = style;
					}
				}
				
				// With no name match, the first candidate is used; a widget with no candidates is
				// left unchanged.
				if(selectStyle == null && list.size() > 0) {
					selectStyle = list.get(0); 
				}
				
				// The choice is written to the preferences of that widget's id, with the style's
				// package, name and flag.
				if(selectStyle != null){
					LauncherHomeWidgetConfigureActivity.savePref(LauncherHomeWidgetConfigureActivity.getSharedPreferences(context, appWidgetId),
							selectStyle.packageName, selectStyle.styleName, 0, selectStyle.flag);
				}
			}
			// The cursor is closed only after every row has been handled.
			c.close();
		}
	}

	/**
	 * One selectable look for a widget type, from one package: a named XML style or theme, or an
	 * unnamed package-wide style.
	 */
	public static class HomeWidgetStyle {
		public String packageName;
		public String styleName;
		/**
		 * True for entries read from a "theme" element, false for "style" elements and for the
		 * unnamed fallback.
		 */
		public boolean theme;
		/**
		 * Integer "flag" attribute from the styles XML, 0 when absent.
		 */
		public int flag;
		public boolean downloaded;
		/**
		 * First install time of the providing package, 0 for the launcher package or when it
		 * cannot be read.
		 */
		public long time;
		public int preview;
		public String title;
		/**
		 * Position of the style in its package's XML, counted before calendar filtering.
		 */
		public int num;
		
		public HomeWidgetStyle() {
			
		}
		
		public HomeWidgetStyle(String packageName, String styleName) {
			this(packageName, styleName, 0);
		}
		
		public HomeWidgetStyle(String packageName, String styleName, int flag) {
			this.packageName = packageName;
			this.styleName = styleName;
			this.flag = flag;
		}

		/**
		 * Two styles are equal when they have the same non-null package and the same style name,
		 * with two null names counting as equal; a null package never equals anything.
		 */
		@Override
		public boolean equals(Object o) {
			if(o != null && getClass() == o.getClass()) {
				HomeWidgetStyle s = (HomeWidgetStyle)o;
				return packageName != null && packageName.equals(s.packageName) && ((styleName == null && s.styleName == null) || (styleName != null && styleName.equals(s.styleName)));
			}
			
			return false;
		}

		/**
		 * A constant hash stays consistent with equals, since equal styles always share it.
		 */
		@Override
		public int hashCode() {
			return 0;
		}
	}

}
