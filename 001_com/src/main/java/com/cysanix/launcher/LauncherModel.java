package com.cysanix.launcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.cysanix.launcher.datasource.db.AppRow;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo.FavoritesColumn;
import com.cysanix.launcher.datasource.db.WorkspaceScreen;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.theme.Theme;
import com.cysanix.launcher.util.LauncherLog;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;
import java.util.TreeMap;

/**
 * Loads the home layout (the favorites and workspaceScreens rows of LauncherProvider) on a worker
 * thread and hands it to the Launcher on the main thread; writes item changes back. Package
 * changes make it reload.
 */
public class LauncherModel extends BroadcastReceiver {
	private static final String TAG = "Launcher.Model";

	public static final Object sBgLock = new Object();
	/** The items placed while the launcher runs, by id (the drawer's folders put their new items here). */
	static final HashMap<Long, ItemInfo> sBgItemsIdMap = new HashMap<Long, ItemInfo>();

	/** Registers an item that is about to be stored. */
	public static void putItemIntoMap(ItemInfo item) {
		synchronized (sBgLock) {
			sBgItemsIdMap.put(item.id, item);
		}
	}

	/**
	 * Keeps the registry in step with an item that moved: the item stands under itemId. stackTrace,
	 * when given, is logged as where the move came from.
	 */
	public static void updateItemArrays(ItemInfo item, long itemId, StackTraceElement[] stackTrace) {
		synchronized (sBgLock) {
			ItemInfo known = sBgItemsIdMap.get(itemId);
			if (known != null && known != item && stackTrace != null) {
				LauncherLog.w(TAG, "item " + itemId + " stands for another item; moved from " + stackTrace[0]);
			}
			sBgItemsIdMap.put(itemId, item);
		}
	}

	private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");
	static {
		sWorkerThread.start();
	}
	private static final Handler sWorker = new Handler(sWorkerThread.getLooper());

	/** Orders items by title, ignoring case. */
	public static final Comparator<ItemInfo> ITEM_NAME_COMPARATOR = new Comparator<ItemInfo>() {
		@Override
		public int compare(ItemInfo a, ItemInfo b) {
			String titleA = a.title != null ? a.title.toString() : "";
			String titleB = b.title != null ? b.title.toString() : "";
			return titleA.compareToIgnoreCase(titleB);
		}
	};

	/** Orders apps by when they were first installed, earliest first. */
	public static final Comparator<AppInfo> FIRST_INSTALL_COMPARATOR = new Comparator<AppInfo>() {
		@Override
		public int compare(AppInfo a, AppInfo b) {
			return Long.compare(a.firstInstallTime, b.firstInstallTime);
		}
	};

	/** Orders apps by when they were installed, the latest first. */
	public static final Comparator<AppInfo> RECENT_INSTALL_COMPARATOR = new Comparator<AppInfo>() {
		@Override
		public int compare(AppInfo a, AppInfo b) {
			return Long.compare(b.firstInstallTime, a.firstInstallTime);
		}
	};

	/** Orders apps by when they were last launched (rtime), the latest first. */
	public static final Comparator<AppInfo> RECENT_LAUNCH_COMPARATOR = new Comparator<AppInfo>() {
		@Override
		public int compare(AppInfo a, AppInfo b) {
			return Long.compare(b.rtime, a.rtime);
		}
	};

	/** Orders items by title in the device language's order (its own script first). */
	public static Comparator<ItemInfo> getTitleComparator() {
		return AppSectionHelper.getComparator(Locale.getDefault().getLanguage());
	}

	/** Orders texts (index titles) by the device language's collator. */
	public static Comparator<Object> getStringComparator() {
		return AppSectionHelper.getCollator(Locale.getDefault().getLanguage());
	}

	/**
	 * The apps filed under their index (AppSectionHelper: Hangul initial consonant, Latin letter or
	 * "#"), each list in the order of apps.
	 */
	public static HashMap<String, ArrayList<AppInfo>> getSectionMap(ArrayList<AppInfo> apps) {
		HashMap<String, ArrayList<AppInfo>> sections = new HashMap<String, ArrayList<AppInfo>>();
		for (AppInfo app : apps) {
			String index = AppSectionHelper.getIndex(app.title != null ? app.title.toString() : null);
			ArrayList<AppInfo> section = sections.get(index);
			if (section == null) {
				section = new ArrayList<AppInfo>();
				sections.put(index, section);
			}
			section.add(app);
		}
		return sections;
	}

	private static int sCellCountX;
	private static int sCellCountY;

	private final LauncherApp app;
	private final IconCache iconCache;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private WeakReference<Callbacks> callbacks;
	private boolean workspaceLoaded;
	private int loadGeneration;

	public interface Callbacks {
		void startBinding();

		void bindScreens(ArrayList<Long> orderedScreenIds);

		void bindItems(ArrayList<ItemInfo> shortcuts, int start, int end);

		void finishBindingItems();

		/** The drawer's apps, loaded after the layout (again after each reload). */
		void bindAllApplications(ArrayList<AppInfo> apps);
	}

	LauncherModel(LauncherApp app, IconCache iconCache) {
		this.app = app;
		this.iconCache = iconCache;
	}

	public void initialize(Callbacks callbacks) {
		synchronized (sBgLock) {
			this.callbacks = new WeakReference<Callbacks>(callbacks);
		}
	}

	static void updateWorkspaceLayoutCells(int shortAxisCellCount, int longAxisCellCount) {
		sCellCountX = shortAxisCellCount;
		sCellCountY = longAxisCellCount;
	}

	public static int getCellCountX() {
		return sCellCountX;
	}

	public static int getCellCountY() {
		return sCellCountY;
	}

	/**
	 * The fewest cells either axis of the home grid may have (the settings' grid picker).
	 */
	public static int getMinAxisCellCount() {
		return 3;
	}

	/**
	 * The most cells either axis of the home grid may have.
	 */
	public static int getMaxAxisCellCount() {
		return LauncherApp.getInstance().getContext().getResources().getInteger(R.integer.config_workspaceMaxCellCount);
	}

	/**
	 * Folder containers of the app drawer have ids of -200 and below.
	 */
	public static boolean isAllAppsFolder(long container) {
		return container <= -200L;
	}

	/**
	 * The unit direction from the origin to (deltaX, deltaY), each part -1, 0 or 1; a direction
	 * within 22.5 degrees of an axis counts as that axis.
	 */
	public static void computeDirectionVector(float deltaX, float deltaY, int[] result) {
		double angle = Math.atan(deltaY / deltaX);

		result[0] = 0;
		result[1] = 0;
		if (Math.abs(Math.cos(angle)) > 0.5f) {
			result[0] = (int) Math.signum(deltaX);
		}
		if (Math.abs(Math.sin(angle)) > 0.5f) {
			result[1] = (int) Math.signum(deltaY);
		}
	}

	private static void runOnWorkerThread(Runnable r) {
		if (sWorkerThread.getThreadId() == Process.myTid()) {
			r.run();
		} else {
			sWorker.post(r);
		}
	}

	/**
	 * Runs r on the model's worker thread (at once when called there).
	 */
	public static void runHelper(Runnable r) {
		runOnWorkerThread(r);
	}

	/** Drops r from the worker thread's queue if it has not started yet. */
	public static void cancelJob(Runnable r) {
		sWorker.removeCallbacks(r);
	}

	/** Orders activities by their labels, in the device language's order. */
	public static class ResolveInfoComparator implements Comparator<ResolveInfo> {
		private final PackageManager packageManager;
		private final HashMap<Object, CharSequence> labels = new HashMap<Object, CharSequence>();
		private final Collator collator = Collator.getInstance();

		public ResolveInfoComparator(PackageManager pm) {
			packageManager = pm;
		}

		private String labelOf(ResolveInfo info) {
			CharSequence label = labels.get(info);
			if (label == null) {
				label = info.loadLabel(packageManager);
				labels.put(info, label != null ? label : "");
			}
			return label != null ? label.toString() : "";
		}

		@Override
		public int compare(ResolveInfo a, ResolveInfo b) {
			return collator.compare(labelOf(a), labelOf(b));
		}
	}

	/** Orders the picker's widgets (provider infos or activities) by the label of their package. */
	public static class PackageComparator implements Comparator<Object> {
		private final PackageManager packageManager;
		private final HashMap<String, String> labels = new HashMap<String, String>();
		private final Collator collator = Collator.getInstance();

		public PackageComparator(PackageManager pm) {
			packageManager = pm;
		}

		private String labelOf(Object o) {
			String pkg = o instanceof android.appwidget.AppWidgetProviderInfo
					? ((android.appwidget.AppWidgetProviderInfo) o).provider.getPackageName()
					: ((ResolveInfo) o).activityInfo.packageName;
			String label = labels.get(pkg);
			if (label == null) {
				try {
					label = String.valueOf(packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkg, 0)));
				} catch (PackageManager.NameNotFoundException e) {
					label = pkg;
				}
				labels.put(pkg, label);
			}
			return label;
		}

		@Override
		public int compare(Object a, Object b) {
			return collator.compare(labelOf(a), labelOf(b));
		}
	}

	public static void addItemToDatabase(Context context, final ItemInfo item, final long container,
			final long screenId, final int cellX, final int cellY, final boolean notify) {
		item.container = container;
		item.cellX = cellX;
		item.cellY = cellY;
		item.screenId = screenId;

		final ContentValues values = new ContentValues();
		final ContentResolver cr = context.getContentResolver();
		item.onAddToDatabase(values);

		LauncherProvider provider = LauncherApp.getLauncherProvider();
		if (provider == null) {
			// The provider starts on the first query; it registers itself then.
			cr.query(FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION, new String[] { "_id" }, "0", null, null).close();
			provider = LauncherApp.getLauncherProvider();
		}
		item.id = provider.getDatabaseHelper().generateNewItemId();
		values.put(FavoritesColumn.ID.getFieldName(), item.id);
		item.updateValuesWithCoordinates(values, item.cellX, item.cellY);

		cr.insert(notify ? FavoritesDbInfo.CONTENT_URI : FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION, values);
	}

	public static void moveItemInDatabase(Context context, final ItemInfo item, final long container,
			final long screenId, final int cellX, final int cellY) {
		item.container = container;
		item.cellX = cellX;
		item.cellY = cellY;
		item.screenId = screenId;

		final ContentValues values = new ContentValues();
		values.put(FavoritesColumn.CONTAINER.getFieldName(), item.container);
		values.put(FavoritesColumn.CELLX.getFieldName(), item.cellX);
		values.put(FavoritesColumn.CELLY.getFieldName(), item.cellY);
		values.put(FavoritesColumn.SCREEN.getFieldName(), item.screenId);
		updateItemInDatabaseHelper(context, values, item);
	}

	/**
	 * Moves an item that has a row, adds one that has none.
	 */
	public static void addOrMoveItemInDatabase(Context context, ItemInfo item, long container,
			long screenId, int cellX, int cellY) {
		if (item.container == ItemInfo.NO_ID || item.id == ItemInfo.NO_ID) {
			addItemToDatabase(context, item, container, screenId, cellX, cellY, false);
		} else {
			moveItemInDatabase(context, item, container, screenId, cellX, cellY);
		}
	}

	public static void updateItemInDatabase(Context context, final ItemInfo item) {
		final ContentValues values = new ContentValues();
		item.onAddToDatabase(values);
		item.updateValuesWithCoordinates(values, item.cellX, item.cellY);
		updateItemInDatabaseHelper(context, values, item);
	}

	private static void updateItemInDatabaseHelper(Context context, final ContentValues values,
			final ItemInfo item) {
		final Uri uri = FavoritesDbInfo.getContentUri(item.id, false);
		context.getContentResolver().update(uri, values, null, null);
	}

	public static void deleteItemFromDatabase(Context context, final ItemInfo item) {
		final Uri uri = FavoritesDbInfo.getContentUri(item.id, false);
		context.getContentResolver().delete(uri, null, null);
	}

	public static void deleteItemsFromDatabase(Context context, final ArrayList<? extends ItemInfo> items) {
		for (ItemInfo item : items) {
			deleteItemFromDatabase(context, item);
		}
	}

	/** Saves each of items (all its columns). */
	public static void updateItemsInDatabase(Context context, final ArrayList<? extends ItemInfo> items) {
		for (ItemInfo item : items) {
			updateItemInDatabase(context, item);
		}
	}

	/** Saves the place (container, screen, cell) of each of items. */
	public static void moveItemsInDatabase(Context context, final ArrayList<? extends ItemInfo> items) {
		for (ItemInfo item : items) {
			moveItemInDatabase(context, item, item.container, item.screenId, item.cellX, item.cellY);
		}
	}

	/** The largest row id of the favorites, or -1 when there is none. */
	public static long getMaxIdInDatabase(Context context) {
		Cursor c = context.getContentResolver().query(FavoritesDbInfo.CONTENT_URI,
				new String[] { "MAX(" + FavoritesColumn.ID.getFieldName() + ")" }, null, null, null);
		long id = -1;
		if (c != null) {
			try {
				if (c.moveToFirst() && !c.isNull(0)) {
					id = c.getLong(0);
				}
			} finally {
				c.close();
			}
		}
		return id;
	}

	/** The home pages' ids (workspaceScreens rows) by their rank. */
	public static TreeMap<Integer, Long> getLoadWorkspaceScreensDb(Context context) {
		TreeMap<Integer, Long> screens = new TreeMap<Integer, Long>();
		Cursor c = context.getContentResolver().query(WorkspaceScreen.CONTENT_URI,
				new String[] { WorkspaceScreen.WorkspaceScreenColumn.ID.getFieldName(),
						WorkspaceScreen.WorkspaceScreenColumn.SCREEN_RANK.getFieldName() }, null, null, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					screens.put(c.getInt(1), c.getLong(0));
				}
			} finally {
				c.close();
			}
		}
		return screens;
	}

	/** The id of the folder titled as a theme's folder, or -1 when there is none. */
	public static long findItemFromDatabase(Context context, Theme.Favorites.Folder folder) {
		Cursor c = context.getContentResolver().query(FavoritesDbInfo.CONTENT_URI,
				new String[] { FavoritesColumn.ID.getFieldName() },
				FavoritesColumn.ITEM_TYPE.getFieldName() + "=? and " + FavoritesColumn.TITLE.getFieldName() + "=?",
				new String[] { "2", String.valueOf(folder.titleName) }, null);
		if (c == null) {
			return -1;
		}
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	/** Whether the home pages hold an item that starts one of a theme shortcut's apps. */
	public static boolean findItemFromDatabase(Context context, Theme.Favorites.Shortcut shortcut) {
		return findItemFromDatabase(context, shortcut, -100L);
	}

	/** Whether container holds an item that starts one of a theme shortcut's apps. */
	public static boolean findItemFromDatabase(Context context, Theme.Favorites.Shortcut shortcut, long container) {
		Cursor c = context.getContentResolver().query(FavoritesDbInfo.CONTENT_URI,
				new String[] { FavoritesColumn.INTENT.getFieldName() },
				FavoritesColumn.CONTAINER.getFieldName() + "=?", new String[] { String.valueOf(container) }, null);
		if (c == null) {
			return false;
		}
		try {
			while (c.moveToNext()) {
				ComponentName cn = extractComponentNameFromIntentDescription(c.getString(0));
				if (cn != null && shortcut.components.contains(cn)) {
					return true;
				}
			}
		} finally {
			c.close();
		}
		return false;
	}

	/**
	 * Whether a home page has room for a spanX x spanY item: cell gets the wanted cell when it is
	 * free, else the page's first free one.
	 */
	public static boolean findEmptyCell(Context context, int[] cell, int spanX, int spanY, int cellX, int cellY,
			int screen) {
		if (sCellCountX <= 0 || sCellCountY <= 0) {
			// Before the home screen has set them: the device's grid, as the home screen will.
			DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
			updateWorkspaceLayoutCells((int) grid.numColumns, (int) grid.numRows);
		}
		ArrayList<Long> screens = new ArrayList<Long>();
		screens.add((long) screen);
		boolean[][] occupied = loadOccupancy(context, screens).get((long) screen);
		boolean free = cellX >= 0 && cellY >= 0 && cellX + spanX <= occupied.length
				&& cellY + spanY <= occupied[0].length;
		for (int x = cellX; free && x < cellX + spanX; x++) {
			for (int y = cellY; y < cellY + spanY; y++) {
				free &= !occupied[x][y];
			}
		}
		if (free) {
			cell[0] = cellX;
			cell[1] = cellY;
			return true;
		}
		return findVacantCell(occupied, cell, spanX, spanY);
	}

	/**
	 * Saves a theme's shortcut as an app item with row id id: the first of its apps that is
	 * installed (else its first app, shown once that is installed).
	 */
	public static void addItemToDatabase(Context context, Theme.Favorites.Shortcut shortcut, long container,
			int screen, int cellX, int cellY, long id) {
		if (shortcut.components.isEmpty()) {
			return;
		}
		ComponentName component = shortcut.components.get(0);
		for (ComponentName cn : shortcut.components) {
			Intent probe = new Intent(Intent.ACTION_MAIN).setComponent(cn);
			if (context.getPackageManager().resolveActivity(probe, 0) != null) {
				component = cn;
				break;
			}
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ContentValues values = themeItemValues(shortcut, 0, container, screen, cellX, cellY, id);
		values.put(FavoritesColumn.INTENT.getFieldName(), intent.toUri(0));
		context.getContentResolver().insert(FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION, values);
	}

	/** Saves a theme's folder with row id id, and its shortcuts inside it (ids counted on from id). */
	public static void addItemToDatabase(Context context, Theme.Favorites.Folder folder, long container, int screen,
			int cellX, int cellY, long id) {
		ContentValues values = themeItemValues(folder, 2, container, screen, cellX, cellY, id);
		context.getContentResolver().insert(FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION, values);
		long itemId = Math.max(id, getMaxIdInDatabase(context));
		for (Theme.Favorites.Shortcut shortcut : folder.shortcuts) {
			addItemToDatabase(context, shortcut, id, screen, Integer.MAX_VALUE, Integer.MAX_VALUE, ++itemId);
		}
	}

	private static ContentValues themeItemValues(Theme.Favorites.FavoriteItem item, int itemType, long container,
			int screen, int cellX, int cellY, long id) {
		ContentValues values = new ContentValues();
		values.put(FavoritesColumn.ID.getFieldName(), id);
		values.put(FavoritesColumn.TITLE.getFieldName(), item.titleName);
		values.put(FavoritesColumn.ITEM_TYPE.getFieldName(), itemType);
		values.put(FavoritesColumn.CONTAINER.getFieldName(), container);
		values.put(FavoritesColumn.SCREEN.getFieldName(), screen);
		values.put(FavoritesColumn.CELLX.getFieldName(), cellX);
		values.put(FavoritesColumn.CELLY.getFieldName(), cellY);
		values.put(FavoritesColumn.SPANX.getFieldName(), 1);
		values.put(FavoritesColumn.SPANY.getFieldName(), 1);
		return values;
	}

	/** An insert of a row with values. */
	public static ContentProviderOperation getContentOperatorInsert(ContentValues values) {
		return ContentProviderOperation.newInsert(FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION).withValues(values).build();
	}

	/**
	 * The view id of the item at a cell: container, screen, column and row each in a byte, so two
	 * items in different places never share one.
	 */
	public static int getCellLayoutChildId(long container, int screen, int localCellX, int localCellY, int spanX,
			int spanY) {
		return (((int) container) & 0xFF) << 24 | (screen & 0xFF) << 16 | (localCellX & 0xFF) << 8
				| (localCellY & 0xFF);
	}

	/**
	 * Deletes the folder's row and the rows of the items in it.
	 */
	public static void deleteFolderContentsFromDatabase(Context context, final FolderInfo info) {
		final ContentResolver cr = context.getContentResolver();
		cr.delete(FavoritesDbInfo.getContentUri(info.id, false), null, null);
		cr.delete(FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION,
				FavoritesColumn.CONTAINER.getFieldName() + "=?", new String[] { String.valueOf(info.id) });
	}

	/** Saves a new place and span of item (a resized widget). */
	public static void resizeItemInDatabase(Context context, final ItemInfo item, final int cellX,
			final int cellY, final int spanX, final int spanY) {
		item.cellX = cellX;
		item.cellY = cellY;
		item.spanX = spanX;
		item.spanY = spanY;
		final ContentValues values = new ContentValues();
		values.put(FavoritesColumn.CONTAINER.getFieldName(), item.container);
		values.put(FavoritesColumn.CELLX.getFieldName(), cellX);
		values.put(FavoritesColumn.CELLY.getFieldName(), cellY);
		values.put(FavoritesColumn.SPANX.getFieldName(), spanX);
		values.put(FavoritesColumn.SPANY.getFieldName(), spanY);
		values.put(FavoritesColumn.SCREEN.getFieldName(), item.screenId);
		updateItemInDatabaseHelper(context, values, item);
	}

	/**
	 * Hides from the drawer the apps whose launch intents (their descriptions) are in hide, and
	 * shows those in show again: the hidden flag of their drawer rows (item type 100). An app to
	 * hide that has no row yet gets one in the drawer (-200), hidden.
	 */
	public void hideAppsFromAllApps(Activity activity, final ArrayList<String> hide, final ArrayList<String> show) {
		final ContentResolver cr = activity.getContentResolver();
		runOnWorkerThread(new Runnable() {
			@Override
			public void run() {
				setAppsHidden(cr, hide, true);
				setAppsHidden(cr, show, false);
			}
		});
	}

	private static void setAppsHidden(ContentResolver cr, ArrayList<String> descriptions, boolean hidden) {
		if (descriptions == null || descriptions.isEmpty()) {
			return;
		}
		HashMap<ComponentName, String> wanted = new HashMap<ComponentName, String>();
		for (String description : descriptions) {
			ComponentName cn = extractComponentNameFromIntentDescription(description);
			if (cn != null) {
				wanted.put(cn, description);
			}
		}
		ContentValues values = new ContentValues();
		values.put(FavoritesColumn.HIDDEN.getFieldName(), hidden ? 1 : 0);
		Cursor c = cr.query(FavoritesDbInfo.CONTENT_URI,
				new String[] { FavoritesColumn.ID.getFieldName(), FavoritesColumn.INTENT.getFieldName() },
				FavoritesColumn.ITEM_TYPE.getFieldName() + "=?", new String[] { "100" }, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					ComponentName cn = extractComponentNameFromIntentDescription(c.getString(1));
					if (cn != null && wanted.containsKey(cn)) {
						cr.update(FavoritesDbInfo.CONTENT_URI, values, FavoritesColumn.ID.getFieldName() + "=?",
								new String[] { String.valueOf(c.getLong(0)) });
						wanted.remove(cn);
					}
				}
			} finally {
				c.close();
			}
		}
		if (!hidden) {
			return;
		}
		for (String description : wanted.values()) {
			ContentValues row = new ContentValues(values);
			// The query above started the provider.
			row.put(FavoritesColumn.ID.getFieldName(),
					LauncherApp.getLauncherProvider().getDatabaseHelper().generateNewItemId());
			row.put(FavoritesColumn.INTENT.getFieldName(), description);
			row.put(FavoritesColumn.ITEM_TYPE.getFieldName(), 100);
			row.put(FavoritesColumn.CONTAINER.getFieldName(), -200);
			cr.insert(FavoritesDbInfo.CONTENT_URI, row);
		}
	}

	/**
	 * Gives the folder the apps that its app picker chose (their intent descriptions): the folder's
	 * rows that were not chosen are deleted, and each chosen app not in it yet gets a row after
	 * the others.
	 */
	public void setFolderApps(Context context, long folderId, ArrayList<String> chosen) {
		if (chosen == null) {
			return;
		}
		final ContentResolver cr = context.getContentResolver();
		final LinkedHashMap<String, String> wanted = new LinkedHashMap<String, String>();
		for (String description : chosen) {
			wanted.put(folderAppKey(description), description);
		}
		int count = 0;
		Cursor c = cr.query(FavoritesDbInfo.CONTENT_URI,
				new String[] { FavoritesColumn.ID.getFieldName(), FavoritesColumn.INTENT.getFieldName() },
				FavoritesColumn.CONTAINER.getFieldName() + "=?", new String[] { String.valueOf(folderId) }, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					if (wanted.remove(folderAppKey(c.getString(1))) != null) {
						count++;
					} else {
						cr.delete(FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION, FavoritesColumn.ID.getFieldName() + "=?",
								new String[] { String.valueOf(c.getLong(0)) });
					}
				}
			} finally {
				c.close();
			}
		}
		final int countX = Math.max(1, sCellCountX);
		for (String description : wanted.values()) {
			Intent intent;
			try {
				intent = Intent.parseUri(description, 0);
			} catch (URISyntaxException e) {
				continue;
			}
			ShortcutInfo info = null;
			if (intent.getComponent() != null) {
				info = getShortcutInfo(context.getPackageManager(), intent, context);
			} else {
				// One of the launcher's own shortcuts, made again from its action.
				PlanetShortcut planets = new PlanetShortcut(context);
				Intent data = planets.makeShortcut(planets.getShortcut(intent.getAction()));
				info = data != null ? createShortcutInfo(context, data, null) : null;
			}
			if (info != null) {
				addItemToDatabase(context, info, folderId, 1, count % countX, count / countX, false);
				count++;
			}
		}
	}

	/** An app's component, or the whole description of an intent that names none. */
	private static String folderAppKey(String description) {
		ComponentName cn = extractComponentNameFromIntentDescription(description);
		return cn != null ? cn.flattenToString() : description;
	}

	/**
	 * The component of the intent that a row's intent column describes, or null.
	 */
	public static ComponentName extractComponentNameFromIntentDescription(String intentDescription) {
		if (intentDescription == null) {
			return null;
		}
		try {
			return Intent.parseUri(intentDescription, 0).getComponent();
		} catch (URISyntaxException e) {
			return null;
		}
	}

	/**
	 * Gives item its new place (container, screen, cell) and queues it in batch, whose places
	 * moveItemsInDatabase saves.
	 */
	public static void addItemMoveToBatch(Context context, ItemInfo item, long container, long screenId,
			int cellX, int cellY, ArrayList<ItemInfo> batch) {
		item.container = container;
		item.screenId = screenId;
		item.cellX = cellX;
		item.cellY = cellY;
		batch.add(item);
	}

	/** The drawer's own order (page, then row, then column): the tie-break of equally titled folders. */
	public static final Comparator<ItemInfo> sortOrder = getScreenComparator();

	/** Orders items by screen, then row, then column (reading order). */
	public static Comparator<ItemInfo> getScreenComparator() {
		return new Comparator<ItemInfo>() {
			@Override
			public int compare(ItemInfo a, ItemInfo b) {
				if (a.screenId != b.screenId) {
					return a.screenId < b.screenId ? -1 : 1;
				}
				if (a.cellY != b.cellY) {
					return a.cellY - b.cellY;
				}
				return a.cellX - b.cellX;
			}
		};
	}

	/**
	 * The values that move item (its id included) to container, screen and cell; the item takes
	 * the new place.
	 */
	public static ContentValues getContentValueToMoveItem(Context context, ItemInfo item, long container,
			long screenId, int cellX, int cellY) {
		item.container = container;
		item.screenId = screenId;
		item.cellX = cellX;
		item.cellY = cellY;
		ContentValues values = new ContentValues();
		values.put(FavoritesColumn.ID.getFieldName(), item.id);
		values.put(FavoritesColumn.CONTAINER.getFieldName(), container);
		values.put(FavoritesColumn.SCREEN.getFieldName(), screenId);
		values.put(FavoritesColumn.CELLX.getFieldName(), cellX);
		values.put(FavoritesColumn.CELLY.getFieldName(), cellY);
		return values;
	}

	/** An update of the row whose id values carries, with the other values. */
	public static ContentProviderOperation getContentOperatorUpdate(ContentValues values) {
		ContentValues copy = new ContentValues(values);
		long id = copy.getAsLong(FavoritesColumn.ID.getFieldName());
		copy.remove(FavoritesColumn.ID.getFieldName());
		return ContentProviderOperation.newUpdate(FavoritesDbInfo.getContentUri(id, false)).withValues(copy)
				.build();
	}

	/** Runs the operations on LauncherProvider; a failure is logged. */
	public static void applyBatchSafely(Context context, ArrayList<ContentProviderOperation> operations) {
		try {
			context.getContentResolver().applyBatch(FavoritesDbInfo.CONTENT_URI.getAuthority(), operations);
		} catch (Exception e) {
			LauncherLog.w(TAG, "applyBatch failed", e);
		}
	}

	/**
	 * Whether the home screen has a shortcut titled title that starts intent.
	 */
	public static boolean shortcutExists(Context context, String title, Intent intent) {
		final ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(FavoritesDbInfo.CONTENT_URI,
				new String[] { FavoritesColumn.TITLE.getFieldName(), FavoritesColumn.INTENT.getFieldName() },
				FavoritesColumn.TITLE.getFieldName() + "=? and " + FavoritesColumn.INTENT.getFieldName() + "=?",
				new String[] { title, intent.toUri(0) }, null);
		if (c == null) {
			return false;
		}
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/**
	 * The shortcut that an INSTALL_SHORTCUT broadcast's data describes: its intent, name and icon
	 * (a bitmap, an icon resource, else fallbackIcon or the icon of the app it starts).
	 */
	public ShortcutInfo createShortcutInfo(Context context, Intent data, Bitmap fallbackIcon) {
		Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		Object bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		if (intent == null) {
			return null;
		}
		ShortcutInfo info = new ShortcutInfo();
		info.itemType = 1;
		info.intent = intent;
		info.title = name;
		Bitmap icon = null;
		if (bitmap instanceof Bitmap) {
			icon = iconCache.createIconBitmap(new BitmapDrawable(context.getResources(), (Bitmap) bitmap));
			info.customIcon = true;
		} else {
			Object extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			if (extra instanceof Intent.ShortcutIconResource) {
				info.iconResource = (Intent.ShortcutIconResource) extra;
				try {
					Resources resources = context.getPackageManager()
							.getResourcesForApplication(info.iconResource.packageName);
					int id = resources.getIdentifier(info.iconResource.resourceName, null, null);
					if (id != 0) {
						icon = iconCache.createIconBitmap(iconCache.getFullResIcon(resources, id));
					}
				} catch (PackageManager.NameNotFoundException e) {
					// the icon's package is gone
				}
			}
		}
		if (icon == null) {
			icon = fallbackIcon != null ? fallbackIcon : iconCache.getIcon(intent);
			info.usingFallbackIcon = true;
		}
		info.setIcon(icon);
		return info;
	}

	/**
	 * The app shortcut that starts intent (its label and icon), or null when no app handles it.
	 */
	public ShortcutInfo getShortcutInfo(PackageManager manager, Intent intent, Context context) {
		ResolveInfo resolveInfo = manager.resolveActivity(intent, 0);
		if (resolveInfo == null || intent.getComponent() == null) {
			return null;
		}
		ShortcutInfo info = new ShortcutInfo();
		info.itemType = 0;
		info.intent = intent;
		info.title = iconCache.getTitle(intent.getComponent(), resolveInfo);
		info.setIcon(iconCache.getIcon(intent));
		return info;
	}

	/**
	 * Puts items (shortcuts other apps asked for) in the first free cells of the home pages,
	 * saves them, and shows them on the home screen.
	 */
	public void addAndBindAddedWorkspaceApps(final Context context, final ArrayList<ItemInfo> workspaceApps) {
		runOnWorkerThread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<Long> screens = loadWorkspaceScreens(context);
				final HashMap<Long, boolean[][]> occupied = loadOccupancy(context, screens);
				final ArrayList<ItemInfo> added = new ArrayList<ItemInfo>();
				for (ItemInfo item : workspaceApps) {
					int[] cell = new int[2];
					long screenId = -1;
					for (Long id : screens) {
						if (findVacantCell(occupied.get(id), cell, item.spanX, item.spanY)) {
							screenId = id;
							break;
						}
					}
					if (screenId < 0) {
						LauncherLog.w(TAG, "No room on the home screen for " + item.title);
						continue;
					}
					for (int x = cell[0]; x < cell[0] + item.spanX; x++) {
						for (int y = cell[1]; y < cell[1] + item.spanY; y++) {
							occupied.get(screenId)[x][y] = true;
						}
					}
					addItemToDatabase(context, item, -100L, screenId, cell[0], cell[1], false);
					added.add(item);
				}
				if (added.isEmpty()) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						Callbacks cb = callbacks != null ? callbacks.get() : null;
						if (cb != null) {
							cb.bindItems(added, 0, added.size());
						}
					}
				});
			}
		});
	}

	/**
	 * The app drawer's folders (their container is -200 or below) with the items in them, from
	 * the rows.
	 */
	public ArrayList<FolderInfo> getAllAppsFolders() {
		final Context context = app.getContext();
		final ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
		final HashMap<Long, FolderInfo> byId = new HashMap<Long, FolderInfo>();
		Cursor c = context.getContentResolver().query(FavoritesDbInfo.CONTENT_URI,
				new String[] { FavoritesColumn.ID.getFieldName(), FavoritesColumn.TITLE.getFieldName(),
						FavoritesColumn.CONTAINER.getFieldName(), FavoritesColumn.SCREEN.getFieldName(),
						FavoritesColumn.CELLX.getFieldName(), FavoritesColumn.CELLY.getFieldName(),
						FavoritesColumn.CATEGORY.getFieldName() },
				FavoritesColumn.ITEM_TYPE.getFieldName() + "=? AND " + FavoritesColumn.CONTAINER.getFieldName() + "<=?",
				new String[] { "2", "-200" }, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					FolderInfo folder = new FolderInfo();
					folder.id = c.getLong(0);
					folder.title = c.getString(1) != null ? c.getString(1) : "";
					folder.container = c.getLong(2);
					folder.screenId = c.getLong(3);
					folder.cellX = c.getInt(4);
					folder.cellY = c.getInt(5);
					folder.categoryId = c.isNull(6) ? -1 : c.getInt(6);
					folders.add(folder);
					byId.put(folder.id, folder);
				}
			} finally {
				c.close();
			}
		}
		if (folders.isEmpty()) {
			return folders;
		}
		final PackageManager pm = context.getPackageManager();
		c = context.getContentResolver().query(FavoritesDbInfo.CONTENT_URI,
				new String[] { FavoritesColumn.ID.getFieldName(), FavoritesColumn.TITLE.getFieldName(),
						FavoritesColumn.INTENT.getFieldName(), FavoritesColumn.CONTAINER.getFieldName(),
						FavoritesColumn.SCREEN.getFieldName(), FavoritesColumn.CELLX.getFieldName(),
						FavoritesColumn.CELLY.getFieldName() },
				FavoritesColumn.CONTAINER.getFieldName() + ">=?", new String[] { "0" }, null);
		if (c != null) {
			ArrayList<ShortcutInfo> items = new ArrayList<ShortcutInfo>();
			try {
				while (c.moveToNext()) {
					if (!byId.containsKey(c.getLong(3))) {
						continue;
					}
					Intent intent;
					try {
						intent = Intent.parseUri(c.getString(2), 0);
					} catch (URISyntaxException | NullPointerException e) {
						continue;
					}
					ShortcutInfo info = new ShortcutInfo();
					info.id = c.getLong(0);
					info.title = c.getString(1) != null ? c.getString(1) : "";
					info.intent = intent;
					info.container = c.getLong(3);
					info.screenId = c.getLong(4);
					info.cellX = c.getInt(5);
					info.cellY = c.getInt(6);
					if (intent.getComponent() != null && pm.resolveActivity(intent, 0) == null) {
						// The app is gone.
						continue;
					}
					items.add(info);
				}
			} finally {
				c.close();
			}
			Collections.sort(items, getScreenComparator());
			for (ShortcutInfo info : items) {
				byId.get(info.container).contents.add(info);
			}
		}
		return folders;
	}

	/**
	 * The items of the home pages (container -100) with their places, from the rows.
	 */
	public static ArrayList<ItemInfo> getItemsInLocalCoordinates(Context context) {
		ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
		Cursor c = context.getContentResolver().query(FavoritesDbInfo.CONTENT_URI,
				new String[] { FavoritesColumn.ITEM_TYPE.getFieldName(), FavoritesColumn.CONTAINER.getFieldName(),
						FavoritesColumn.SCREEN.getFieldName(), FavoritesColumn.CELLX.getFieldName(),
						FavoritesColumn.CELLY.getFieldName(), FavoritesColumn.SPANX.getFieldName(),
						FavoritesColumn.SPANY.getFieldName() },
				FavoritesColumn.CONTAINER.getFieldName() + "=?", new String[] { "-100" }, null);
		if (c == null) {
			return items;
		}
		try {
			while (c.moveToNext()) {
				ItemInfo item = new ItemInfo();
				item.itemType = c.getInt(0);
				item.container = c.getLong(1);
				item.screenId = c.getLong(2);
				item.cellX = c.getInt(3);
				item.cellY = c.getInt(4);
				item.spanX = Math.max(1, c.getInt(5));
				item.spanY = Math.max(1, c.getInt(6));
				items.add(item);
			}
		} finally {
			c.close();
		}
		return items;
	}

	/** The taken cells of each home page, from the rows of the pages' items. */
	private static HashMap<Long, boolean[][]> loadOccupancy(Context context, ArrayList<Long> screens) {
		HashMap<Long, boolean[][]> occupied = new HashMap<Long, boolean[][]>();
		int countX = Math.max(1, sCellCountX);
		int countY = Math.max(1, sCellCountY);
		for (Long id : screens) {
			occupied.put(id, new boolean[countX][countY]);
		}
		Cursor c = context.getContentResolver().query(FavoritesDbInfo.CONTENT_URI,
				new String[] { FavoritesColumn.SCREEN.getFieldName(), FavoritesColumn.CELLX.getFieldName(),
						FavoritesColumn.CELLY.getFieldName(), FavoritesColumn.SPANX.getFieldName(),
						FavoritesColumn.SPANY.getFieldName() },
				FavoritesColumn.CONTAINER.getFieldName() + "=?", new String[] { "-100" }, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					boolean[][] grid = occupied.get(c.getLong(0));
					if (grid == null) {
						continue;
					}
					int cellX = c.getInt(1);
					int cellY = c.getInt(2);
					for (int x = cellX; x < cellX + Math.max(1, c.getInt(3)) && x < countX; x++) {
						for (int y = cellY; y < cellY + Math.max(1, c.getInt(4)) && y < countY; y++) {
							if (x >= 0 && y >= 0) {
								grid[x][y] = true;
							}
						}
					}
				}
			} finally {
				c.close();
			}
		}
		return occupied;
	}

	static boolean findVacantCell(boolean[][] occupied, int[] cell, int spanX, int spanY) {
		int countX = occupied.length;
		int countY = countX > 0 ? occupied[0].length : 0;
		for (int y = 0; y + spanY <= countY; y++) {
			for (int x = 0; x + spanX <= countX; x++) {
				boolean free = true;
				for (int i = x; i < x + spanX && free; i++) {
					for (int j = y; j < y + spanY; j++) {
						if (occupied[i][j]) {
							free = false;
							break;
						}
					}
				}
				if (free) {
					cell[0] = x;
					cell[1] = y;
					return true;
				}
			}
		}
		return false;
	}

	public boolean isWorkspaceLoaded() {
		return workspaceLoaded;
	}

	/**
	 * The rows were wiped (the settings' reset): the loaded layout no longer holds, and a load
	 * still running is not bound. The next load reads the rows afresh.
	 */
	public void resetLoader() {
		synchronized (sBgLock) {
			loadGeneration++;
		}
		workspaceLoaded = false;
	}

	/**
	 * Loads the layout again and rebinds it.
	 */
	public void forceReload() {
		workspaceLoaded = false;
		startLoader();
	}

	public void startLoader() {
		final int generation;
		synchronized (sBgLock) {
			generation = ++loadGeneration;
		}
		runOnWorkerThread(new Runnable() {
			@Override
			public void run() {
				loadAndBindWorkspace(generation);
			}
		});
	}

	private void loadAndBindWorkspace(final int generation) {
		final Context context = app.getContext();
		LauncherProvider provider = LauncherApp.getLauncherProvider();
		if (provider == null) {
			context.getContentResolver().query(FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION,
					new String[] { "_id" }, "0", null, null).close();
			provider = LauncherApp.getLauncherProvider();
		}
		if (provider != null) {
			provider.loadDefaultFavoritesIfNecessary(0);
		}

		final ArrayList<Long> screens = loadWorkspaceScreens(context);
		final ArrayList<ItemInfo> items = loadItems(context, screens);
		final ArrayList<AppInfo> apps = loadAllApps(context);
		synchronized (sBgLock) {
			if (generation == loadGeneration) {
				workspaceLoaded = true;
			}
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				Callbacks cb = callbacks != null ? callbacks.get() : null;
				if (cb == null || generation != loadGeneration) {
					return;
				}
				cb.startBinding();
				cb.bindScreens(screens);
				cb.bindItems(items, 0, items.size());
				cb.finishBindingItems();
				synchronized (allAppsList) {
					allAppsList.clear();
					allAppsList.addAll(apps);
				}
				allAppsLoaded = true;
				cb.bindAllApplications(apps);
			}
		});
	}

	/** The drawer's apps: every activity that the launcher lists, but those hidden from it. */
	public final ArrayList<AppInfo> allAppsList = new ArrayList<AppInfo>();
	private boolean allAppsLoaded;

	public boolean isAllAppsLoaded() {
		return allAppsLoaded;
	}

	/**
	 * Turns the drawer's folders by category on or off (the auto-folder setting): on, the drawer's
	 * apps of each category (CategoryDatabase) with two apps or more go into a folder named for it;
	 * off, those folders go and their apps stand alone again. The layout is bound anew after.
	 */
	public void toggleAutoFolder(final Context context, final boolean on) {
		Settings2.setAutoFolderMode(context, on);
		runOnWorkerThread(new Runnable() {
			@Override
			public void run() {
				for (FolderInfo folder : getAllAppsFolders()) {
					if (CategoryDatabase.isValidCategory(folder.categoryId)) {
						deleteFolderContentsFromDatabase(context, folder);
					}
				}
				if (on) {
					addAutoFolders(context);
				}
				forceReload();
			}
		});
	}

	/** The category data changed: the drawer's folders by category are made anew from it. */
	public void setAutoFolderWhenCategoryUpdated(Context context) {
		toggleAutoFolder(context, true);
	}

	private void addAutoFolders(Context context) {
		CategoryDatabase categories = CategoryDatabase.getInstance();
		ArrayList<AppInfo> apps = getAllAppsAppInfos();
		HashSet<String> packages = new HashSet<String>();
		for (AppInfo info : apps) {
			packages.add(info.componentName.getPackageName());
		}
		ArrayList<AppRow> rows = categories != null ? categories.getCategoryApps(packages) : null;
		if (rows == null) {
			return;
		}
		HashMap<String, Integer> categoryOfPackage = new HashMap<String, Integer>();
		for (AppRow row : rows) {
			categoryOfPackage.put(row.packageName, row.categoryId);
		}
		TreeMap<Integer, ArrayList<AppInfo>> byCategory = new TreeMap<Integer, ArrayList<AppInfo>>();
		for (AppInfo info : apps) {
			Integer categoryId = categoryOfPackage.get(info.componentName.getPackageName());
			if (categoryId == null || !CategoryDatabase.isValidCategory(categoryId)) {
				continue;
			}
			if (!byCategory.containsKey(categoryId)) {
				byCategory.put(categoryId, new ArrayList<AppInfo>());
			}
			byCategory.get(categoryId).add(info);
		}
		for (Map.Entry<Integer, ArrayList<AppInfo>> entry : byCategory.entrySet()) {
			if (entry.getValue().size() < 2) {
				continue;
			}
			FolderInfo folder = new FolderInfo();
			folder.title = categories.getCategoryName(entry.getKey());
			folder.categoryId = entry.getKey();
			addItemToDatabase(context, folder, -200L, 0, 0, 0, false);
			int cell = 0;
			int countX = Math.max(1, sCellCountX);
			for (AppInfo info : entry.getValue()) {
				ShortcutInfo shortcut = info.makeShortcut();
				shortcut.categoryId = entry.getKey();
				addItemToDatabase(context, shortcut, folder.id, 1, cell % countX, cell / countX, false);
				cell++;
			}
		}
	}

	/** Loads the drawer's apps again from the package manager and the rows, in place. */
	public void refreshBGAllAppsList() {
		final ArrayList<AppInfo> apps = loadAllApps(app.getContext());
		synchronized (allAppsList) {
			allAppsList.clear();
			allAppsList.addAll(apps);
		}
	}

	/** A copy of the drawer's apps. */
	public ArrayList<AppInfo> getAllAppsAppInfos() {
		synchronized (allAppsList) {
			return new ArrayList<AppInfo>(allAppsList);
		}
	}

	/**
	 * The launchable activities, less the apps whose drawer row (item type 100) is hidden; an
	 * app's row gives it its last launch time.
	 */
	private ArrayList<AppInfo> loadAllApps(Context context) {
		final HashMap<ComponentName, Long> launchTimes = new HashMap<ComponentName, Long>();
		final ArrayList<ComponentName> hidden = new ArrayList<ComponentName>();
		Cursor c = context.getContentResolver().query(FavoritesDbInfo.CONTENT_URI,
				new String[] { FavoritesColumn.INTENT.getFieldName(), FavoritesColumn.HIDDEN.getFieldName(),
						FavoritesColumn.RTIME.getFieldName() },
				FavoritesColumn.ITEM_TYPE.getFieldName() + "=?", new String[] { "100" }, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					ComponentName cn = extractComponentNameFromIntentDescription(c.getString(0));
					if (cn == null) {
						continue;
					}
					if (c.getInt(1) == 1) {
						hidden.add(cn);
					}
					launchTimes.put(cn, c.getLong(2));
				}
			} finally {
				c.close();
			}
		}
		final PackageManager pm = context.getPackageManager();
		final Intent main = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
		final HashMap<Object, CharSequence> labelCache = new HashMap<Object, CharSequence>();
		final ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		final HashSet<String> packages = new HashSet<String>();
		for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
			AppInfo app = new AppInfo(pm, info, iconCache, labelCache);
			if (hidden.contains(app.componentName)) {
				continue;
			}
			Long rtime = launchTimes.get(app.componentName);
			if (rtime != null) {
				app.rtime = rtime;
			}
			apps.add(app);
			packages.add(app.componentName.getPackageName());
		}
		// Each app takes its package's alias (CategoryDatabase, from the category server), as the choosers do.
		HashMap<String, String> aliases = CategoryDatabase.getInstance().getTitleAliases(packages);
		if (aliases != null) {
			for (AppInfo app : apps) {
				app.titleAlias = aliases.get(app.componentName.getPackageName());
			}
		}
		return apps;
	}

	private ArrayList<Long> loadWorkspaceScreens(Context context) {
		ArrayList<Long> ordered = new ArrayList<Long>();
		Cursor c = context.getContentResolver().query(WorkspaceScreen.CONTENT_URI,
				new String[] { WorkspaceScreen.WorkspaceScreenColumn.ID.getFieldName() }, null, null,
				WorkspaceScreen.WorkspaceScreenColumn.SCREEN_RANK.getFieldName());
		if (c != null) {
			try {
				while (c.moveToNext()) {
					ordered.add(c.getLong(0));
				}
			} finally {
				c.close();
			}
		}
		// A fresh install's pages get their rows, which the backup and import read.
		if (ordered.isEmpty()) {
			int count = Settings2.getWorkspaceScreenCount(context);
			for (long i = 0; i < count; i++) {
				ContentValues values = new ContentValues();
				values.put(WorkspaceScreen.WorkspaceScreenColumn.ID.getFieldName(), i);
				values.put(WorkspaceScreen.WorkspaceScreenColumn.SCREEN_RANK.getFieldName(), (int) i);
				context.getContentResolver().insert(WorkspaceScreen.CONTENT_URI, values);
				ordered.add(i);
			}
		}
		return ordered;
	}

	private ArrayList<ItemInfo> loadItems(Context context, ArrayList<Long> screens) {
		final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
		final PackageManager pm = context.getPackageManager();
		final String[] columns = {
				FavoritesColumn.ID.getFieldName(), FavoritesColumn.TITLE.getFieldName(),
				FavoritesColumn.INTENT.getFieldName(), FavoritesColumn.CONTAINER.getFieldName(),
				FavoritesColumn.SCREEN.getFieldName(), FavoritesColumn.CELLX.getFieldName(),
				FavoritesColumn.CELLY.getFieldName(), FavoritesColumn.SPANX.getFieldName(),
				FavoritesColumn.SPANY.getFieldName(), FavoritesColumn.ITEM_TYPE.getFieldName(),
				FavoritesColumn.ICON_TYPE.getFieldName(), FavoritesColumn.ICON_PACKAGE.getFieldName(),
				FavoritesColumn.ICON_RESOURCE.getFieldName(), FavoritesColumn.ICON.getFieldName(),
				FavoritesColumn.APP_WIDGET_ID.getFieldName() };
		// Rows of the pages and the dock, and of the folders' items (their container is the
		// folder's id); the app drawer's folders (-200 and below) are not the home screen's.
		Cursor c = context.getContentResolver().query(FavoritesDbInfo.CONTENT_URI, columns,
				FavoritesColumn.CONTAINER.getFieldName() + ">=?",
				new String[] { "-101" }, null);
		if (c == null) {
			return items;
		}
		final HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
		final ArrayList<ShortcutInfo> folderItems = new ArrayList<ShortcutInfo>();
		try {
			while (c.moveToNext()) {
				int itemType = c.getInt(9);
				if (itemType == 2) {
					FolderInfo folder = new FolderInfo();
					folder.id = c.getLong(0);
					folder.title = c.getString(1) != null ? c.getString(1) : "";
					folder.container = c.getLong(3);
					folder.screenId = c.getLong(4);
					folder.cellX = c.getInt(5);
					folder.cellY = c.getInt(6);
					folders.put(folder.id, folder);
					if (folder.container == -100L && !screens.contains(folder.screenId)) {
						screens.add(folder.screenId);
					}
					items.add(folder);
					continue;
				}
				if (itemType == 4 || HomeWidgetManager.isThemeItemType(itemType)) {
					// An app widget (bound through the widget host) or one of the app's own home
					// widgets (made by HomeWidgetManager by its type), both under their widget id.
					ItemInfo widget;
					if (itemType == 4) {
						widget = new AppWidgetItem(c.getInt(14), null);
					} else {
						widget = new HomeWidgetItem(c.getInt(14));
						widget.itemType = itemType;
					}
					widget.id = c.getLong(0);
					widget.container = c.getLong(3);
					widget.screenId = c.getLong(4);
					widget.cellX = c.getInt(5);
					widget.cellY = c.getInt(6);
					widget.spanX = Math.max(1, c.getInt(7));
					widget.spanY = Math.max(1, c.getInt(8));
					if (widget.container == -100L && !screens.contains(widget.screenId)) {
						screens.add(widget.screenId);
					}
					items.add(widget);
					continue;
				}
				if (itemType != 0 && itemType != 1) {
					continue;
				}
				Intent intent;
				try {
					intent = Intent.parseUri(c.getString(2), 0);
				} catch (URISyntaxException | NullPointerException e) {
					LauncherLog.w(TAG, "Skipping an item with a bad intent: " + c.getLong(0));
					continue;
				}
				ShortcutInfo info = new ShortcutInfo();
				info.id = c.getLong(0);
				info.intent = intent;
				info.itemType = itemType;
				info.container = c.getLong(3);
				info.screenId = c.getLong(4);
				info.cellX = c.getInt(5);
				info.cellY = c.getInt(6);
				info.spanX = Math.max(1, c.getInt(7));
				info.spanY = Math.max(1, c.getInt(8));
				info.title = c.getString(1);
				ResolveInfo resolveInfo = intent.getComponent() != null ? pm.resolveActivity(intent, 0) : null;
				if (itemType == 0) {
					if (resolveInfo == null) {
						// The app is gone.
						continue;
					}
					info.title = iconCache.getTitle(intent.getComponent(), resolveInfo);
				}
				if (info.title == null) {
					info.title = "";
				}
				if (itemType == 1) {
					info.setIcon(getShortcutIcon(context, c, intent));
				} else {
					info.setIcon(iconCache.getIcon(intent));
				}
				if (info.container >= 0) {
					folderItems.add(info);
					continue;
				}
				if (info.container == -100L && !screens.contains(info.screenId)) {
					screens.add(info.screenId);
				}
				items.add(info);
			}
		} finally {
			c.close();
		}
		Collections.sort(folderItems, getScreenComparator());
		for (ShortcutInfo info : folderItems) {
			FolderInfo folder = folders.get(info.container);
			if (folder != null) {
				folder.add(info);
			}
		}
		return items;
	}

	/**
	 * A shortcut's own icon: a resource of a package (icon type 0) or a stored bitmap (type 1);
	 * else the icon of the activity it starts.
	 */
	private Bitmap getShortcutIcon(Context context, Cursor c, Intent intent) {
		int iconType = c.getInt(10);
		if (iconType == 0) {
			String packageName = c.getString(11);
			String resourceName = c.getString(12);
			if (packageName != null && resourceName != null) {
				try {
					Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
					int id = resources.getIdentifier(resourceName, null, null);
					if (id != 0) {
						return iconCache.createIconBitmap(iconCache.getFullResIcon(resources, id));
					}
				} catch (PackageManager.NameNotFoundException e) {
					// the icon's package is gone: fall back to the activity's icon
				}
			}
		} else if (iconType == 1) {
			byte[] data = c.getBlob(13);
			if (data != null) {
				Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (b != null) {
					return iconCache.createIconBitmap(new BitmapDrawable(context.getResources(), b));
				}
			}
		}
		return iconCache.getIcon(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)
				|| Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
			if (intent.getData() != null) {
				String packageName = intent.getData().getSchemeSpecificPart();
				LauncherLog.d(TAG, "package changed: " + packageName);
			}
			iconCache.flush();
			forceReload();
		}
	}
}
