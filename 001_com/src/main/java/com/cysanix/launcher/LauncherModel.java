package com.cysanix.launcher;

import android.content.BroadcastReceiver;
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

import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo.FavoritesColumn;
import com.cysanix.launcher.datasource.db.WorkspaceScreen;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.LauncherLog;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeSet;

/**
 * Loads the home layout (the favorites and workspaceScreens rows of LauncherProvider) on a worker
 * thread and hands it to the Launcher on the main thread; writes item changes back. Package
 * changes make it reload.
 */
public class LauncherModel extends BroadcastReceiver {
	private static final String TAG = "Launcher.Model";

	public static final Object sBgLock = new Object();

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
		double angle = Math.atan(((float) deltaY) / deltaX);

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

	public boolean isWorkspaceLoaded() {
		return workspaceLoaded;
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
		workspaceLoaded = true;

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
			}
		});
	}

	private ArrayList<Long> loadWorkspaceScreens(Context context) {
		TreeSet<Long> ids = new TreeSet<Long>();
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
		if (ordered.isEmpty()) {
			int count = Settings2.getWorkspaceScreenCount(context);
			for (long i = 0; i < count; i++) {
				ids.add(i);
			}
			ordered.addAll(ids);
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
				FavoritesColumn.ICON_RESOURCE.getFieldName(), FavoritesColumn.ICON.getFieldName() };
		Cursor c = context.getContentResolver().query(FavoritesDbInfo.CONTENT_URI, columns,
				FavoritesColumn.CONTAINER.getFieldName() + "=? OR "
						+ FavoritesColumn.CONTAINER.getFieldName() + "=?",
				new String[] { "-100", "-101" }, null);
		if (c == null) {
			return items;
		}
		try {
			while (c.moveToNext()) {
				int itemType = c.getInt(9);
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
				if (info.container == -100L && !screens.contains(info.screenId)) {
					screens.add(info.screenId);
				}
				items.add(info);
			}
		} finally {
			c.close();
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
