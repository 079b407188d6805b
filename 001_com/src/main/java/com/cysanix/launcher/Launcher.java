package com.cysanix.launcher;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.os.Handler;
import android.net.Uri;
import android.provider.Settings;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cysanix.launcher.gesture.GestureDetector2;
import com.cysanix.launcher.gesture.ShakeDetector;
import com.cysanix.launcher.gesture.SystemGestureListener;
import com.cysanix.launcher.oneshot.OneShotController;
import com.cysanix.launcher.permission.RequestPermissionReceiver;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.preferences.Gestures.GestureActions;
import com.cysanix.launcher.preferences.Gestures.GestureIds;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.theme.ThemeController;
import com.cysanix.launcher.theme.ThemeGradePopup;
import com.cysanix.launcher.theme.ThemeInfo;
import com.cysanix.launcher.theme.ThemeSettingActivity;
import com.cysanix.launcher.usersettings.PreferenceHomeIconSizeActivity;
import com.cysanix.launcher.usersettings.PreferenceHomeTextSizeActivity;
import com.cysanix.launcher.util.AirLogReporter;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.widget.BluetoothMonitor;
import com.cysanix.launcher.widget.ClockBatteryMonitor;
import com.cysanix.launcher.widget.GpsMonitor;
import com.cysanix.launcher.widget.LauncherStateMonitor;
import com.cysanix.launcher.widget.MemoryMonitor;
import com.cysanix.launcher.widget.NetworkStatusMonitor;
import com.prinedex.theme.sskin.liveback.LivebackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The home activity: the pages of icons (Workspace) over the dock (Hotseat) in the DragLayer.
 * LauncherModel loads the layout and binds it here; a tap on an icon starts its app, the menu key
 * or a long press on empty space opens the home menu, and the badge broadcast puts unread counts
 * on the icons.
 */
public class Launcher extends Activity implements View.OnClickListener, View.OnLongClickListener,
		LauncherModel.Callbacks, DialogResultListener {
	private static final String TAG = "Launcher";

	/** The broadcast that carries an app's unread count (extras badge_packageName, badge_className, badge_count). */
	public static final String ACTION_BADGE_COUNT_CHANGED = "SKPLAUNCHER_BADGE_COUNT_CHANGED";

	public static final String[] PERMISSION_LIST = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};

	/** How folder icons show their items: FolderIcon.PREVIEW_STYLE_CARD or PREVIEW_STYLE_GRID. */
	public static int folderPreviewStyle = FolderIcon.PREVIEW_STYLE_CARD;

	public static boolean badgeEnabled = true;
	public static float badgeOffsetX;
	public static float badgeOffsetY;
	public static boolean sPhoneBadgeEnabled = true;
	public static boolean sMessageBadgeEnabled = true;
	public static boolean sEmailBadgeEnabled = true;
	public static boolean sGmailBadgeEnabled = true;
	public static boolean sKakaoBadgeEnabled = true;
	public static boolean sFacebookBadgeEnabled = true;
	public static boolean sWhatsAppBadgeEnabled = true;
	public static boolean sTstoreBadgeEnabled = true;
	public static boolean sOthersBadgeEnabled = true;

	private static int homeScreenCount;

	/** The page shown first, and the number of pages, of a new home screen. */
	public static final int DEFAULT_SCREEN = 0;
	public static final int SCREEN_COUNT = 3;

	/** The app drawer's grid, from the settings. */
	public static int appsCellCountX = 4;
	public static int appsCellCountY = 5;

	/** True once the layout was bound the first time. */
	public static boolean sFinishLoading = false;

	/** True while a folder's app chooser is open (one at a time). */
	public static boolean isChooserOpen = false;

	/** The last place read for the app usage records ("0" when none). */
	public static String mLatitude = "0";
	public static String mLongitude = "0";

	/** Whether a headset is plugged in (from the system's headset broadcast). */
	public static boolean mIsHeadsetPlug = false;

	/** Where an item that is being added will go (container, screen, cell). */
	public final ItemInfo pendingAddInfo = new ItemInfo();

	private static final int APPWIDGET_HOST_ID = 1024;

	/** Request codes: the shortcut an app makes, the shortcut picker of the home menu, the folder app picker, the launcher bar DIY and style screens. */
	static final int REQUEST_CREATE_SHORTCUT = 1;
	static final int REQUEST_PICK_APPLICATION = 6;
	static final int REQUEST_PICK_SHORTCUT = 7;
	static final int REQUEST_PICK_FOLDER_APPS = 15;
	static final int REQUEST_PICK_HOTSEAT_APP = 16;
	static final int REQUEST_LAUNCHER_BAR_DIY = 18;
	static final int REQUEST_PICK_LAUNCHER_BAR = 19;
	/** Request codes of a placeholder widget's pick of a real app widget and of that widget's configure screen. */
	static final int REQUEST_PICK_APPWIDGET = 24;
	static final int REQUEST_CREATE_APPWIDGET = 28;
	/** Request codes of the system's ask to bind an app widget and of a home widget's configure screen. */
	static final int REQUEST_BIND_APPWIDGET = 29;
	static final int REQUEST_CREATE_HOMEWIDGET = 27;
	/** Request codes of the speech recognizer started by the full search view and by its web card. */
	static final int REQUEST_SEARCH_VOICE = 25;
	static final int REQUEST_SEARCH_WEB_VOICE = 26;
	/** Request code of the home menu's wallpaper chooser (HomeMenuPopup.startWallpaperImpl). */
	static final int REQUEST_PICK_WALLPAPER = 10;

	/** The placeholder widget (FakeWidget) that the picked app widget takes the place of. */
	private ItemInfo pendingFakeWidget;
	/** The app widget id allocated for the widget being added (-1 when none). */
	private int pendingAppWidgetId = -1;

	private LauncherModel model;
	private DragController dragController;
	private SearchDropTargetBar searchDropTargetBar;
	private AppWidgetHost2 appWidgetHost;
	/** Makes the app's own home widgets (clocks, calendars, battery ...) by their type. */
	private HomeWidgetManager homeWidgetManager;
	private Folder openFolder;
	private AllAppsHost allAppsHost;
	private LivebackManager livebackManager;
	private RemoteNotifications remoteNotifications;
	private StoreUpdateChecker storeUpdateChecker;
	private ThemeInfo livebackTheme;
	private TrayLayout trayLayout;
	private WidgetsCustomizeTabHost widgetsCustomizeTabHost;
	private Utilities.IconTextStyle allAppsIconSetting;
	private IconCache iconCache;
	private LayoutInflater inflater;
	private DragLayer dragLayer;
	private Workspace workspace;
	private Hotseat hotseat;
	private HomeMenuPopup homeMenuPopup;
	private final BadgeCounts badgeCounts = new BadgeCounts();
	private BadgeDrawer badgeDrawer;
	private final EditPage editPage = new EditPage();
	private Utilities.IconTextStyle workspaceIconSetting;
	private boolean workspaceLoading = true;
	private boolean paused = true;
	private boolean waitingForResult;
	private boolean onSaveInstanceStateCalled;
	private FolderInfo chooseAppFolder;
	private RequestPermissionReceiver requestPermissionReceiver;

	/**
	 * Rows changed by others (a shortcut another app removed): the layout is loaded again.
	 */
	private final ContentObserver favoritesObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			if (model != null && !workspaceLoading) {
				model.forceReload();
			}
		}
	};

	private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mIsHeadsetPlug = intent.getIntExtra("state", 0) == 1;
		}
	};

	private final BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName = intent.getStringExtra("badge_packageName");
			String className = intent.getStringExtra("badge_className");
			if (packageName == null || className == null) {
				return;
			}
			int count = intent.getIntExtra("badge_count", 0);
			badgeCounts.setBadgeCount(new ComponentName(packageName, className), count);
			invalidateIcons();
		}
	};

	/** What the settings screens broadcast once they changed settings. */
	public static final String ACTION_PREFERENCE_CHANGED = "com.cysanix.launcher.intent.action.PREFERENCE_CHANGED";
	/** ... and once the badge settings changed. */
	public static final String ACTION_BADGE_PREFERENCE_CHANGED = "com.cysanix.launcher.intent.action.BADGE_PREFERENCE_CHANGED";
	/** What the backup's result receiver sends once a backup was restored, and once an import failed. */
	public static final String ACTION_LAUNCHER_RESET = "com.cysanix.launcher.intent.action.LAUNCHER_RESET";
	public static final String ACTION_RELOAD_FAIL_LAUNCHER = "com.cysanix.launcher.intent.action.RELOAD_FAIL_LAUNCHER";

	/**
	 * The settings changed: the home screen reads them again and lays itself out. The extra
	 * "finish" ends the launcher (it starts again as home); "reset" (a backup was restored) loads
	 * the layout again, as do the backup's LAUNCHER_RESET and RELOAD_FAIL_LAUNCHER. The badge
	 * settings' broadcast reads just those.
	 */
	private final BroadcastReceiver preferenceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_BADGE_PREFERENCE_CHANGED.equals(intent.getAction())) {
				readBadgeSettings();
				invalidateIcons();
				return;
			}
			if (intent.getBooleanExtra("finish", false)) {
				finish();
				return;
			}
			applySettings();
			if (intent.getBooleanExtra("reset", false) || ACTION_LAUNCHER_RESET.equals(intent.getAction())
					|| ACTION_RELOAD_FAIL_LAUNCHER.equals(intent.getAction())) {
				model.forceReload();
			}
		}
	};

	/**
	 * Tells that the theme being deleted is the one in use; OK goes on to the system's uninstall of
	 * its package.
	 */
	public static class CreateNoticeThemeDeleteDialog extends android.app.DialogFragment {
		public static CreateNoticeThemeDeleteDialog newInstance(String packageName, String className) {
			CreateNoticeThemeDeleteDialog dialog = new CreateNoticeThemeDeleteDialog();
			Bundle args = new Bundle();
			args.putString("packageName", packageName);
			args.putString("className", className);
			dialog.setArguments(args);
			return dialog;
		}

		@Override
		public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
			final String packageName = getArguments().getString("packageName");
			final String className = getArguments().getString("className");
			return new android.app.AlertDialog.Builder(getActivity())
					.setMessage(R.string.theme_delete_in_use_notice)
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							Intent uninstall = new Intent(Intent.ACTION_DELETE,
									Uri.fromParts("package", packageName, className));
							uninstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							startActivity(uninstall);
						}
					}).create();
		}

		@Override
		public void onDismiss(android.content.DialogInterface dialog) {
			super.onDismiss(dialog);
			// The batch uninstall screen waits for this notice and closes with it.
			if (getActivity() instanceof SystemAppUninstallActivity && !getActivity().isChangingConfigurations()) {
				getActivity().finish();
			}
		}
	}

	/**
	 * The page edit state of the workspace: mode 0 is normal use.
	 */
	public static class EditPage {
		public int mode;

		public boolean isPageEditMode() {
			return mode > 0;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LauncherApp.setApplicationContext(getApplicationContext());
		LauncherApp app = LauncherApp.getInstance();
		DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
		LauncherModel.updateWorkspaceLayoutCells((int) grid.numColumns, (int) grid.numRows);
		model = app.setLauncher(this);
		iconCache = app.getIconCache();
		inflater = getLayoutInflater();

		readBadgeSettings();
		appsCellCountX = Settings2.getAllAppsCellCountX(this);
		appsCellCountY = Settings2.getAllAppsCellCountY(this);
		float density = getResources().getDisplayMetrics().density;
		badgeOffsetX = 18 * density;
		badgeOffsetY = -14 * density;
		badgeDrawer = new BadgeDrawer(getResources().getDrawable(R.drawable.badge_bg),
				getResources().getDimensionPixelSize(R.dimen.badge_text_size),
				getResources().getDimensionPixelSize(R.dimen.badge_small_text_size));

		dragController = new DragController(this);
		appWidgetHost = new AppWidgetHost2(this, APPWIDGET_HOST_ID);
		appWidgetHost.startListening();
		homeWidgetManager = new HomeWidgetManager(this);

		setContentView(R.layout.launcher);
		setupViews();
		getSearchWidgetFullView().setLauncher(this);

		registerReceiver(badgeReceiver, new IntentFilter(ACTION_BADGE_COUNT_CHANGED));
		registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		IntentFilter preferenceFilter = new IntentFilter(ACTION_PREFERENCE_CHANGED);
		preferenceFilter.addAction(ACTION_BADGE_PREFERENCE_CHANGED);
		preferenceFilter.addAction(ACTION_LAUNCHER_RESET);
		preferenceFilter.addAction(ACTION_RELOAD_FAIL_LAUNCHER);
		// Only this app sends these; from Android 13 the receiver takes no others.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(preferenceReceiver, preferenceFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(preferenceReceiver, preferenceFilter);
		}
		// The earphone and charging screens ask here for the draw-over-apps permission.
		requestPermissionReceiver = new RequestPermissionReceiver(this);
		requestPermissionReceiver.registerReceiver();
		getContentResolver().registerContentObserver(
				com.cysanix.launcher.datasource.db.FavoritesDbInfo.CONTENT_URI, true, favoritesObserver);

		model.startLoader();
	}

	/**
	 * Hands the live background the applied theme's liveback (none when the theme has none or
	 * it is switched off).
	 */
	private void initLiveback() {
		ThemeController themeController = LauncherApp.getInstance().getResourceManager().getThemeManager();
		livebackTheme = themeController.getAppliedTheme();
		if (themeController.isExistLiveback()) {
			themeController.initLiveback(livebackManager);
		} else {
			livebackManager.onThemeChanged(null);
		}
		livebackManager.enable(themeController.isLivebackEnabled(livebackTheme));
	}

	/**
	 * Back home after the theme settings counted an applied theme (theme.changed, once a day):
	 * the rating popup, until it is answered "don't ask again".
	 */
	private void showThemeGradePopupIfNeeded() {
		final SharedPreferences temp = Settings2.getTempPreferences(this);
		if (temp == null || !temp.getBoolean(ResourceManager.PREF_THEME_CHANGED, false)) {
			return;
		}
		temp.edit().putBoolean(ResourceManager.PREF_THEME_CHANGED, false).commit();
		if (temp.getBoolean(ResourceManager.PREF_THEME_SHOW_GRADE_POPUP, true)) {
			// Shown once the window is attached.
			dragLayer.post(new Runnable() {
				@Override
				public void run() {
					new ThemeGradePopup(Launcher.this).showDefaultLauncherSetupPopup();
				}
			});
		}
	}

	public LivebackManager getLivebackManager() {
		return livebackManager;
	}

	/**
	 * The intro theme popup's "return": 0 the device's own icons, 1 the system's own wallpaper,
	 * 2 both. The icons come back through the device icon pack (all but the wallpaper applied).
	 */
	public void setReturnTheme(int type) {
		if (type == 0 || type == 2) {
			ResourceManager rm = LauncherApp.getInstance().getResourceManager();
			rm.clearCurrentIconPack();
			rm.applyDefaultTheme(ResourceManager.DEVICE_ICONPACK, false);
			iconCache.flush();
			model.forceReload();
		}
		if (type == 1 || type == 2) {
			try {
				android.app.WallpaperManager.getInstance(this).clear();
			} catch (java.io.IOException e) {
				LauncherLog.warn("Launcher", "Failed to return the wallpaper", e);
			}
		}
	}

	/**
	 * The planet shortcut's auto folder: the drawer's auto-folder mode turns on and the apps load
	 * again into their category folders (LauncherModel.toggleAutoFolder, as the drawer's own
	 * switch); with no categorized layout and no network, the network notice shows instead.
	 */
	public void showAutoFolder() {
		if (!Settings2.isAutoFolderMode(this)) {
			if (!com.cysanix.launcher.datasource.db.LauncherDatabaseManager.getInstance().isLauncherCategorizedDbExists()
					&& !Utilities.isConnectedNetwork(this)) {
				new AutoFolderNetworkDialogFragment().show(getFragmentManager(),
						AppsCustomizeTabHost.DIALOG_FRAGMENT_TAG_AutoFolderNetworkDialogFragment);
			} else {
				model.toggleAutoFolder(this, true);
			}
		}
	}

	private void setupViews() {
		dragLayer = (DragLayer) findViewById(R.id.drag_layer);
		workspace = (Workspace) dragLayer.findViewById(R.id.workspace);
		hotseat = (Hotseat) findViewById(R.id.hotseat);

		searchDropTargetBar = (SearchDropTargetBar) dragLayer.findViewById(R.id.qsb_bar);
		allAppsHost = (AllAppsHost) dragLayer.findViewById(R.id.apps_customize_pane);
		if (allAppsHost != null) {
			allAppsHost.setup(this);
			allAppsHost.setVisibility(View.GONE);
		}
		widgetsCustomizeTabHost = (WidgetsCustomizeTabHost) dragLayer.findViewById(R.id.widgets_customize_pane);
		if (widgetsCustomizeTabHost != null) {
			((WidgetsCustomizePagedView) widgetsCustomizeTabHost.findViewById(R.id.widgets_customize_pane_content))
					.setup(this, dragController);
			((WidgetsCustomizeSearchView) widgetsCustomizeTabHost.findViewById(R.id.widgets_customize_search))
					.setup(this, dragController);
			widgetsCustomizeTabHost.setVisibility(View.GONE);
		}

		dragLayer.setup(this, dragController);
		// The memory cleaner's overlay (widget tap, bar, gesture) shows over home.
		OneShotController.getInstance().setLauncherView(dragLayer);
		// The theme's live background plays in a layer behind the pages.
		FrameLayout livebackContainer = new FrameLayout(this);
		dragLayer.addView(livebackContainer, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		livebackManager = new LivebackManager(this, livebackContainer);
		initLiveback();
		workspace.setup(this);
		gestureDetector = new GestureDetector2(this, homeGestures);
		// The pages take what no target above them takes; the drop bar's targets come after.
		dragController.addDropTarget(workspace);
		dragController.setDragScoller(workspace);
		dragController.setScrollView(dragLayer);
		if (searchDropTargetBar != null) {
			searchDropTargetBar.setup(this, dragController);
		}
		if (hotseat != null) {
			hotseat.setup(this);
			for (int i = 0; i < hotseat.getHotSeatCount(); i++) {
				hotseat.getLayoutAt(i).setOnClickListener(this);
			}
		}
		setHotseatArea(isHotseatEnabled(), false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		if (livebackManager != null) {
			if (LauncherApp.getInstance().getResourceManager().getThemeManager().getAppliedTheme() != livebackTheme) {
				// A theme was applied meanwhile: its live background replaces the old one.
				initLiveback();
			}
			livebackManager.onResume();
		}
		showThemeGradePopupIfNeeded();
		// The widget monitors listen to the system only while home is shown.
		ClockBatteryMonitor.getInstance().onResume();
		NetworkStatusMonitor.getInstance().onResume();
		BluetoothMonitor.getInstance().onResume();
		GpsMonitor.getInstance().onResume();
		MemoryMonitor.getInstance().onResume();
		LauncherStateMonitor.getInstance().onResume();
		getSearchWidgetFullView().onLauncherResumed(this);
		// Shake and tilt are bound in the gesture settings: they are read again at each start.
		ShakeDetector.getInstance(getApplicationContext()).addOnShakeListener(homeGestures);
		ShakeDetector.getInstance(getApplicationContext()).start();
		// A new notice of the content server shows as a notification (checked about once a day).
		if (remoteNotifications == null) {
			remoteNotifications = new RemoteNotifications(this, LauncherApplication.getAppStoreTypeId());
		}
		remoteNotifications.onLauncherResume();
		// The store's icon carries a badge while the store has an update not seen yet.
		if (storeUpdateChecker == null) {
			storeUpdateChecker = new StoreUpdateChecker(this, LauncherApplication.getAppStoreTypeId());
		}
		storeUpdateChecker.onLauncherResume();
		// The status reports: the AirLog's once a day, the analytics' once a week (each checks its last time).
		AirLogReporter.reportDailyEventIfNeeded(this);
		AppEventTracker.reportWeeklyEventIfNeeded(this);
		onSaveInstanceStateCalled = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		onSaveInstanceStateCalled = true;
	}

	public boolean isOnSaveInstanceStateCalled() {
		return onSaveInstanceStateCalled;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		if (requestCode >= 0) {
			waitingForResult = true;
		}
		super.startActivityForResult(intent, requestCode, options);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		waitingForResult = false;
		if (requestCode == REQUEST_PICK_FOLDER_APPS) {
			isChooserOpen = false;
		}
		if (resultCode != RESULT_OK || data == null) {
			if (requestCode == REQUEST_PICK_APPWIDGET || requestCode == REQUEST_CREATE_APPWIDGET
					|| requestCode == REQUEST_BIND_APPWIDGET) {
				int appWidgetId = data != null ? data.getIntExtra(
						android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, pendingAppWidgetId) : pendingAppWidgetId;
				if (appWidgetId != -1) {
					appWidgetHost.deleteAppWidgetId(appWidgetId);
				}
				pendingAppWidgetId = -1;
			}
			return;
		}
		switch (requestCode) {
		case REQUEST_PICK_SHORTCUT:
			if (data.hasExtra(Intent.EXTRA_SHORTCUT_INTENT)) {
				// One of the launcher's own shortcuts of the list.
				completeAddShortcut(data);
			} else if (data.getComponent() == null) {
				// An entry that the home menu put in the picker's list: the picker gives its name.
				addMenuShortcut(data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			} else {
				// An app that makes shortcuts: it is asked for one.
				startActivityForResultSafely(data, REQUEST_CREATE_SHORTCUT);
			}
			break;
		case REQUEST_CREATE_SHORTCUT:
			completeAddShortcut(data);
			break;
		case REQUEST_PICK_APPLICATION:
			addShortcutAtPendingPlace(model.getShortcutInfo(getPackageManager(), data, this));
			break;
		case REQUEST_LAUNCHER_BAR_DIY:
		case REQUEST_PICK_LAUNCHER_BAR:
			addSnowWidget(data.getIntExtra(LauncherBarCustomizeActivity.EXTRA_BARTYPE, getSnowWidgetType()), true);
			break;
		case REQUEST_PICK_APPWIDGET:
			configureOrAddAppWidget(data.getIntExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
			break;
		case REQUEST_CREATE_APPWIDGET:
			completeAddAppWidget(data.getIntExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
			break;
		case REQUEST_BIND_APPWIDGET:
			configureOrAddAppWidget(data.getIntExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
			break;
		case REQUEST_CREATE_HOMEWIDGET:
			completeAddHomeWidget(data.getIntExtra(HomeWidgetManager.EXTRA_HOMEWIDGET_ID, -1),
					data.getIntExtra(HomeWidgetManager.EXTRA_HOMEWIDGET_TYPE, -1));
			break;
		case REQUEST_PICK_HOTSEAT_APP: {
			// The dock slot picker: an app (type 6) or one of the launcher's own shortcuts.
			Intent chosen = data.getParcelableExtra("create_hotseat_shortcut_or_application_intent");
			addShortcutAtPendingPlace(data.getIntExtra("create_hotseat_shortcut_or_application_type", 0) == 6
					? model.getShortcutInfo(getPackageManager(), chosen, this)
					: model.createShortcutInfo(this, chosen, null));
			break;
		}
		case REQUEST_PICK_FOLDER_APPS:
			// The picker gives the apps chosen for the folder: the folder gets them, and the layout
			// is loaded again.
			model.setFolderApps(this, data.getLongExtra(FolderAppChooseFragment.EXTRA_FOLDER_ID, -1),
					data.getStringArrayListExtra("chosenAppIntents"));
			chooseAppFolder = null;
			isChooserOpen = false;
			model.forceReload();
			break;
		case REQUEST_SEARCH_VOICE:
		case REQUEST_SEARCH_WEB_VOICE:
			// The words heard, best first: the full search (or its web card) searches the first.
			ArrayList<String> heard = data.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS);
			if (heard != null && !heard.isEmpty() && getSearchWidgetFullView() != null) {
				if (requestCode == REQUEST_SEARCH_VOICE) {
					getSearchWidgetFullView().searchWithText(heard.get(0));
				} else {
					getSearchWidgetFullView().getWebView().setVoiceSearchResult(heard.get(0));
				}
			}
			break;
		case REQUEST_PICK_WALLPAPER:
			// The chooser handed on to a gallery's picker: the crop screen sets the picked picture
			// as the wallpaper (no output file).
			if (data.getData() != null) {
				startActivitySafely(new Intent(this, CropWallpaper.class).setDataAndType(data.getData(), "image/*"));
			}
			break;
		}
	}

	/**
	 * Adds the shortcut that data describes at the place of pendingAddInfo.
	 */
	private void completeAddShortcut(Intent data) {
		addShortcutAtPendingPlace(model.createShortcutInfo(this, data, null));
	}

	/**
	 * The home menu's own entries of the shortcut picker (HomeMenuPopup.pickShortcut): the
	 * applications entry picks an app; the others are the launcher's own shortcuts of that title.
	 */
	private void addMenuShortcut(String name) {
		if (getString(R.string.group_applications).equals(name)) {
			Intent pick = new Intent(Intent.ACTION_PICK_ACTIVITY);
			pick.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
			startActivityForResultSafely(pick, REQUEST_PICK_APPLICATION);
			return;
		}
		PlanetShortcut planets = new PlanetShortcut(this);
		for (String action : new String[] { PlanetShortcut.ShortcutConstants.ACTION_SHOW_ALLAPPS,
				PlanetShortcut.ShortcutConstants.ACTION_SHOW_ONE_SHOT_CLEANING,
				PlanetShortcut.ShortcutConstants.ACTION_SHOW_EARPHONE_MANAGER }) {
			PlanetShortcut.ShortcutInfo shortcut = planets.getShortcut(action);
			if (getString(shortcut.titleResId).equals(name)) {
				completeAddShortcut(planets.makeShortcut(shortcut));
				return;
			}
		}
	}

	private void addShortcutAtPendingPlace(ShortcutInfo info) {
		if (info == null || pendingAddInfo.cellX < 0) {
			return;
		}
		LauncherModel.addItemToDatabase(this, info, pendingAddInfo.container, pendingAddInfo.screenId,
				pendingAddInfo.cellX, pendingAddInfo.cellY, false);
		ArrayList<ItemInfo> added = new ArrayList<ItemInfo>();
		added.add(info);
		bindItems(added, 0, 1);
		pendingAddInfo.cellX = -1;
		pendingAddInfo.cellY = -1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		if (livebackManager != null) {
			livebackManager.onPause();
		}
		ClockBatteryMonitor.getInstance().onPause();
		NetworkStatusMonitor.getInstance().onPause();
		BluetoothMonitor.getInstance().onPause();
		GpsMonitor.getInstance().onPause();
		MemoryMonitor.getInstance().onPause();
		LauncherStateMonitor.getInstance().onPause();
		getSearchWidgetFullView().onLauncherPaused(this);
		ShakeDetector.getInstance(getApplicationContext()).stop();
		ShakeDetector.getInstance(getApplicationContext()).removeOnShakeListener(homeGestures);
		dismissHomeMenu();
		if (storeUpdateChecker != null) {
			storeUpdateChecker.onLauncherPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(badgeReceiver);
			unregisterReceiver(headsetReceiver);
			unregisterReceiver(preferenceReceiver);
			requestPermissionReceiver.unregisterReceiver();
		} catch (IllegalArgumentException e) {
			// not registered
		}
		getContentResolver().unregisterContentObserver(favoritesObserver);
		if (storeUpdateChecker != null) {
			storeUpdateChecker.onLauncherDestory();
		}
		OneShotController.getInstance().release();
		if (livebackManager != null) {
			livebackManager.releaseLiveback();
		}
		try {
			appWidgetHost.stopListening();
		} catch (RuntimeException e) {
			LauncherLog.w(TAG, "problem while stopping AppWidgetHost during Launcher destruction", e);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (Intent.ACTION_MAIN.equals(intent.getAction())) {
			// Home pressed while home shows: back to the default page.
			dismissHomeMenu();
			if (workspace != null && workspace.getChildCount() > 0) {
				workspace.snapToPage(Math.min(workspace.getDefaultPage(), workspace.getChildCount() - 1), 0);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Home stays on screen; back closes what is over it.
		dismissHomeMenu();
		SearchWidgetFullView search = getSearchWidgetFullView();
		if (search != null && search.isSearchActive()) {
			// The full search: its message list, then its web card, then the search itself.
			if (search.isResultListVisible()) {
				search.hideResultList(true);
			} else if (search.isWebViewShowing()) {
				search.hideWebView();
			} else {
				search.closeSearch(true);
			}
		} else if (isAllAppsVisible()) {
			if (allAppsHost.isSearchMode()) {
				// The drawer's search pane goes first (its search mode with it).
				closeSearch();
			} else if (!allAppsHost.handleBackPressed()) {
				closeAllApps();
			}
		} else if (isWidgetsCustomizeOpen()) {
			hideWidgetsCustomize(true);
		} else if (isFolderOpen()) {
			closeFolder();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showHomeMenu();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	// ---- binding (LauncherModel.Callbacks)

	public boolean isWorkspaceLoading() {
		return workspaceLoading;
	}

	@Override
	public void startBinding() {
		workspaceLoading = true;
		workspace.removeAllWorkspaceScreens();
		if (hotseat != null) {
			hotseat.removeAllLayoutViews();
		}
	}

	@Override
	public void bindScreens(ArrayList<Long> orderedScreenIds) {
		for (Long id : orderedScreenIds) {
			workspace.insertNewWorkspaceScreen(id);
		}
		homeScreenCount = orderedScreenIds.size();
	}

	@Override
	public void bindItems(ArrayList<ItemInfo> shortcuts, int start, int end) {
		for (int i = start; i < end; i++) {
			final ItemInfo item = shortcuts.get(i);
			if (item.container == -101L && hotseat == null) {
				continue;
			}
			if (item instanceof ShortcutInfo) {
				View shortcut = createShortcut((ShortcutInfo) item);
				workspace.addInScreen(shortcut, item.container, item.screenId, item.cellX,
						item.cellY, 1, 1);
			} else if (item instanceof FolderInfo) {
				CellLayout layout = item.container == -101L ? hotseat.getLayout()
						: workspace.getScreenWithId(item.screenId);
				FolderIcon newFolder = WorkspaceFolderIcon.fromXml(R.layout.folder_icon, this, layout,
						(FolderInfo) item, iconCache);
				workspace.addInScreen(newFolder, item.container, item.screenId, item.cellX,
						item.cellY, 1, 1);
			} else if (item instanceof AppWidgetItem) {
				bindAppWidget((AppWidgetItem) item);
			} else if (item instanceof HomeWidgetItem) {
				bindHomeWidget((HomeWidgetItem) item);
			}
		}
		workspace.requestLayout();
	}

	@Override
	public void finishBindingItems() {
		workspaceLoading = false;
		sFinishLoading = true;
		if (widgetsCustomizeTabHost != null) {
			// The widget picker lists the home widgets and the installed app widgets anew.
			((WidgetsCustomizePagedView) widgetsCustomizeTabHost.findViewById(R.id.widgets_customize_pane_content))
					.onPackagesUpdated();
		}
		if (workspace.getChildCount() > 0) {
			workspace.setCurrentPage(Math.min(workspace.getDefaultPage(), workspace.getChildCount() - 1));
		}
	}

	/** The drawer's apps: the full search view searches them, the drawer lists them. */
	@Override
	public void bindAllApplications(ArrayList<AppInfo> apps) {
		getSearchWidgetFullView().setAppList(apps);
		if (allAppsHost != null) {
			allAppsHost.setApps(apps);
		}
	}

	/**
	 * An icon with its label for info, tapped through this activity.
	 */
	View createShortcut(ShortcutInfo info) {
		BubbleTextView favorite = (BubbleTextView) inflater.inflate(R.layout.application,
				(ViewGroup) workspace.getChildAt(workspace.getCurrentPage()), false);
		favorite.setIconSetting(getIconTextSetting(info.container));
		favorite.applyFromShortcutInfo(info, iconCache);
		favorite.setOnClickListener(this);
		return favorite;
	}

	private void invalidateIcons() {
		if (workspace == null) {
			return;
		}
		for (View v : workspace.getAllItemViews()) {
			v.invalidate();
		}
	}

	// ---- taps

	@Override
	public void onClick(View v) {
		if (v.getWindowToken() == null) {
			// The view is not attached: ignore the tap.
			return;
		}
		Object tag = v.getTag();
		if (tag instanceof ShortcutInfo && ((ShortcutInfo) tag).intent != null && ((ShortcutInfo) tag).intent
				.hasCategory(PlanetShortcut.ShortcutConstants.CATEGORY_SHORTCUT_PLANET)) {
			// One of the launcher's own shortcuts: it opens its screen.
			new PlanetShortcut(this).startShortcut(v, this, ((ShortcutInfo) tag).intent);
		} else if (tag instanceof ShortcutInfo) {
			final Intent intent = ((ShortcutInfo) tag).intent;
			int[] pos = new int[2];
			v.getLocationOnScreen(pos);
			intent.setSourceBounds(new android.graphics.Rect(pos[0], pos[1], pos[0] + v.getWidth(),
					pos[1] + v.getHeight()));
			startActivitySafely(v, intent, tag);
		} else if (v instanceof CellLayout && ((CellLayout) v).isHotseat()) {
			pickHotseatApp((CellLayout) v);
		} else if (tag instanceof FolderInfo && v instanceof FolderIcon) {
			Folder folder = ((FolderIcon) v).getFolder();
			if (folder == openFolder) {
				closeFolder();
			} else {
				((FolderInfo) tag).opened = true;
				openFolder(folder);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (v instanceof CellLayout && v.getParent() == workspace) {
			// A long press on the empty space of a page opens the home menu.
			showHomeMenu();
			return true;
		}
		if (v.getTag() instanceof ItemInfo && v.getParent() instanceof ShortcutAndWidgetContainer) {
			// A long press on an item of a page or the dock picks it up.
			if (isHomeLocked()) {
				showHomeLocked();
				return true;
			}
			if (!isDraggingEnabled()) {
				return false;
			}
			workspace.startDrag(v);
			return true;
		}
		return false;
	}

	boolean startActivity(View v, Intent intent, Object tag) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
			return true;
		} catch (SecurityException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
			LauncherLog.w(TAG, "Launcher does not have the permission to launch " + intent, e);
		}
		return false;
	}

	/**
	 * Starts intent; a missing activity shows a message instead of ending the launcher.
	 */
	public boolean startActivitySafely(View v, Intent intent, Object tag) {
		boolean success = false;
		try {
			success = startActivity(v, intent, tag);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
			LauncherLog.w(TAG, "Unable to launch. tag=" + tag + " intent=" + intent, e);
		}
		return success;
	}

	public void startActivityForResultSafely(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
			LauncherLog.w(TAG, "Launcher does not have the permission to launch " + intent, e);
		}
	}

	public boolean startActivitySafely(Intent intent) {
		return startActivitySafely(null, intent, null);
	}

	public void startActivityWithTag(Intent intent, String tag) {
		LauncherLog.d(TAG, "start " + intent + " from " + tag);
		startActivitySafely(null, intent, tag);
	}

	public List<ResolveInfo> getLaunchResolveInfo(PackageManager pm, Intent intent) {
		return pm.queryIntentActivities(intent, 0);
	}

	// ---- home menu

	void showHomeMenu() {
		if (homeMenuPopup == null) {
			homeMenuPopup = new HomeMenuPopup(this);
		}
		homeMenuPopup.showHomeMenuPopup(false);
	}

	public void showQuickHomeEditMenu() {
		if (homeMenuPopup == null) {
			homeMenuPopup = new HomeMenuPopup(this);
		}
		homeMenuPopup.showQuickHomeEditMenu();
	}

	public HomeMenuPopup getHomeMenuPopup() {
		return homeMenuPopup;
	}

	private void dismissHomeMenu() {
		if (homeMenuPopup != null) {
			homeMenuPopup.dismissMenuPopupWindow();
		}
	}

	public void dismissHelpContentView() {
	}

	public void dismissWorkspaceItemPopup() {
	}

	// ---- state and settings

	// ---- the app drawer

	public AllAppsHost getAllAppsHost() {
		return allAppsHost;
	}

	public boolean isAllAppsVisible() {
		return allAppsHost != null && (allAppsHost.getVisibility() == View.VISIBLE || allAppsAside);
	}

	/**
	 * Opens the app drawer over the home screen.
	 */
	public void showAllApps(View v, boolean animated, AppsCustomizePagedView.ContentType contentType,
			boolean resetPageToZero) {
		if (allAppsHost == null || isAllAppsVisible()) {
			return;
		}
		closeFolder(false);
		dismissHomeMenu();
		allAppsHost.setVisibility(View.VISIBLE);
		// The drawer's content is transparent until the drawer shows (AllAppsHost.makeContentOpaque).
		allAppsHost.makeContentOpaque();
		allAppsHost.onShowAllApps(this, animated, false);
		allAppsHost.onStartShowAnimation(this, animated, false);
		allAppsHost.onTransitionProgress(this, 1f);
		allAppsHost.onHideAllApps(this, animated, false);
		allAppsHost.onShown();
		workspace.setVisibility(View.INVISIBLE);
		if (hotseat != null) {
			hotseat.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The drawer view of the sort mode shown now, also under the auto-folder pane (each one holds
	 * its edit mode and selection), or null.
	 */
	public EditModeHost getEditModeHost() {
		if (allAppsHost == null) {
			return null;
		}
		final int[] sortModeViews = { R.id.apps_paged_view, R.id.apps_simple_paged_view, R.id.apps_indexed_view,
				R.id.apps_recent_install_paged_view, R.id.apps_first_install_paged_view };
		for (int id : sortModeViews) {
			View v = allAppsHost.findViewById(id);
			if (v instanceof EditModeHost && v.getVisibility() == View.VISIBLE) {
				return (EditModeHost) v;
			}
		}
		// The view that the drawer's auto-folder pane hides while it shows.
		return allAppsHost.getFolderOwner();
	}

	/**
	 * An app view built or dropped while the drawer is in its edit (multi-select) mode shows the
	 * picked mark (activated) when its app is in the selection, and none otherwise.
	 */
	public void prepareEditIcon(View icon) {
		EditModeHost host = getEditModeHost();
		icon.setActivated(host != null && host.isInSelection(icon));
	}

	/**
	 * The more menu of the drawer's auto-folder shown now, under anchor: move or delete its apps
	 * (the folder's edit mode), add apps, rename and delete it, each handed to the container.
	 */
	public void showFolderMenu(final AllAppsAutoFolderContainer container, View anchor, boolean fromAllApps) {
		com.cysanix.launcher.allapps.AppsFullFolderContainerMenuPopup popup = new com.cysanix.launcher.allapps.AppsFullFolderContainerMenuPopup(this);
		popup.setActionListener(new com.cysanix.launcher.allapps.AppsFullFolderContainerMenuPopup.MenuActionListener() {
			@Override
			public void appMoveDelete() {
				container.onActionSelected(AllAppsAutoFolderContainer.CONFIRM_ACTION_EDIT_FOLDER);
			}

			@Override
			public void appAdd() {
				container.onActionSelected(AllAppsAutoFolderContainer.CONFIRM_ACTION_CHOOSE_APP);
			}

			@Override
			public void folderNameChange() {
				container.onActionSelected(AllAppsAutoFolderContainer.CONFIRM_ACTION_MODIFY_TITLE);
			}

			@Override
			public void folderDelete() {
				container.onActionSelected(AllAppsAutoFolderContainer.CONFIRM_ACTION_DELETE_FOLDER);
			}
		});
		popup.showAsDropDown(anchor, 0, -anchor.getHeight());
	}

	/** The bar over the drawer in its edit mode (in the drawer's title bar). */
	public SelectionBar getSelectionBar() {
		return allAppsHost != null ? (SelectionBar) allAppsHost.findViewById(R.id.selection_bar) : null;
	}

	/** The theme (with its icon pack) that the icons and folder art come from. */
	public com.cysanix.launcher.util.ResourceManager getIconTheme() {
		return LauncherApp.getInstance().getResourceManager();
	}

	/** Wide folder icons scroll their preview unless the system's animations are turned off. */
	public boolean isPreviewAnimationEnabled() {
		return Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
	}

	/** Tells the user that no more apps can be picked in the drawer's edit mode. */
	public void showSelectionLimitToast() {
		Toast.makeText(this, R.string.tray_max_sel_count, Toast.LENGTH_SHORT).show();
	}

	/** Shows the drawer at page of the sort mode shown (as edit mode comes back). */
	public void showAppsPage(int page, boolean animated) {
		showAllApps(null, animated, null, false);
		EditModeHost host = getEditModeHost();
		if (host instanceof PagedView) {
			((PagedView) host).setCurrentPage(page);
		}
	}

	/** The drawer's main pages of apps. */
	public AppsCustomizePagedView getAllAppsView() {
		return allAppsHost != null ? (AppsCustomizePagedView) allAppsHost.findViewById(R.id.apps_paged_view) : null;
	}

	/** The tray of apps picked in the drawer's edit mode, as the drawer hands it over. */
	public void setTrayLayout(TrayLayout trayLayout) {
		this.trayLayout = trayLayout;
	}

	public TrayLayout getTrayLayout() {
		return trayLayout;
	}

	/** Shows the tray of picked apps on the drag layer, in rect (the drawer's tray place). */
	public void showTray(TrayLayout tray, android.graphics.Rect rect, boolean animated) {
		DragLayer.DragLayerParams lp = new DragLayer.DragLayerParams(rect.width(), rect.height());
		lp.x = rect.left;
		lp.y = rect.top;
		lp.customPosition = true;
		if (tray.getParent() == null) {
			dragLayer.addView(tray, lp);
		} else {
			tray.setLayoutParams(lp);
		}
		trayLayout = tray;
		tray.setVisibility(View.VISIBLE);
		if (animated) {
			tray.setAlpha(0f);
			tray.animate().alpha(1f).setDuration(200).start();
		}
	}

	/** The drawer's panel over its pages is the tray of picked apps. */
	public void closePanel(boolean animated) {
		closeTray(animated);
	}

	/** The drawer's tab bar, hidden while one of its auto-folders fills the drawer. */
	public class Toolbar {
		public void setVisible(boolean visible) {
			if (allAppsHost != null) {
				allAppsHost.findViewById(R.id.apps_customize_tab_bar).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	private final Toolbar toolbar = new Toolbar();

	public Toolbar getToolbar() {
		return toolbar;
	}

	/** Brings the drawer view that sorts the apps back in front, with the focus. */
	public void showEditModeHost(ViewGroup host) {
		host.setVisibility(View.VISIBLE);
		host.requestFocus();
	}

	/**
	 * 14 while the drawer is open: the state that the one caller (AllAppsHost.isLauncherOnAllApps)
	 * tests. The code names no other state of the launcher, so all else is 0.
	 */
	public int getState() {
		return isAllAppsVisible() ? 14 : 0;
	}

	/** The customize view closes its own zoom; the drawer's tab bar comes back. */
	public void onAppsCustomizeZoomClose() {
		toolbar.setVisible(true);
	}

	/** Takes the tray away; the next showTray brings a new one. */
	public void closeTray(boolean animated) {
		final TrayLayout tray = trayLayout;
		if (tray == null) {
			return;
		}
		trayLayout = null;
		final Runnable remove = new Runnable() {
			@Override
			public void run() {
				if (tray.getParent() != null) {
					((ViewGroup) tray.getParent()).removeView(tray);
				}
			}
		};
		if (animated) {
			tray.animate().alpha(0f).setDuration(200).withEndAction(remove).start();
		} else {
			remove.run();
		}
	}

	/** The look of the drawer's icons: their own size with the default label. */
	public Utilities.IconTextStyle getAllAppsIconSetting() {
		if (allAppsIconSetting == null) {
			allAppsIconSetting = new Utilities.IconTextStyle();
		}
		return allAppsIconSetting;
	}

	public Utilities.IconTextStyle getIconSetting() {
		return getAllAppsIconSetting();
	}

	/**
	 * The full search view over the home screen (the layer's child of that type), or null when
	 * the layout holds none.
	 */
	public SearchWidgetFullView getSearchWidgetFullView() {
		for (int i = 0; i < dragLayer.getChildCount(); i++) {
			if (dragLayer.getChildAt(i) instanceof SearchWidgetFullView) {
				return (SearchWidgetFullView) dragLayer.getChildAt(i);
			}
		}
		return null;
	}

	/** What the full search view last told: a search opened, or closed with its text handed back. */
	private boolean searchRunning;
	private boolean searchReleased;
	private String searchText;

	public void setSearchRunning(boolean running) {
		searchRunning = running;
	}

	public void setSearchReleased(boolean released) {
		searchReleased = released;
	}

	public void setSearchText(String text) {
		searchText = text;
	}

	/** The search key while the drawer shows opens the drawer's search pane (with its history). */
	@Override
	public boolean onSearchRequested() {
		if (isAllAppsVisible()) {
			allAppsHost.setSeachMode(true);
			((AppsSearchView) allAppsHost.findViewById(R.id.apps_search_view)).showSearchResults();
			return true;
		}
		return super.onSearchRequested();
	}

	/** Closes the drawer's search pane: the drawer's apps show again. */
	public void closeSearch() {
		if (allAppsHost != null) {
			allAppsHost.findViewById(R.id.apps_search_view).setVisibility(View.GONE);
			allAppsHost.setSeachMode(false);
		}
	}

	/** The home pages' indicator (faded while the full search view opens), or null without one. */
	public View getPageIndicatorsContainer() {
		return workspace.getPageIndicator();
	}

	// ---- the widget chooser

	public boolean isWidgetsCustomizeOpen() {
		return widgetsCustomizeTabHost != null && widgetsCustomizeTabHost.getVisibility() == View.VISIBLE;
	}

	/**
	 * Opens the widget chooser over the home screen at the home widgets or the system widgets.
	 */
	public void showWidgetsCustomize(boolean animated, WidgetsCustomizePagedView.ContentType contentType) {
		if (widgetsCustomizeTabHost == null || isWidgetsCustomizeOpen()) {
			return;
		}
		closeFolder(false);
		dismissHomeMenu();
		((WidgetsCustomizePagedView) widgetsCustomizeTabHost.findViewById(R.id.widgets_customize_pane_content))
				.setContentType(contentType);
		widgetsCustomizeTabHost.setVisibility(View.VISIBLE);
		widgetsCustomizeTabHost.onLauncherTransitionPrepare(this, animated, false);
		widgetsCustomizeTabHost.onLauncherTransitionStart(this, animated, false);
		widgetsCustomizeTabHost.onLauncherTransitionStep(this, 1f);
		widgetsCustomizeTabHost.onLauncherTransitionEnd(this, animated, false);
		workspace.setVisibility(View.INVISIBLE);
	}

	public void hideWidgetsCustomize(boolean animated) {
		if (!isWidgetsCustomizeOpen()) {
			return;
		}
		widgetsCustomizeTabHost.onLauncherTransitionPrepare(this, animated, true);
		widgetsCustomizeTabHost.onLauncherTransitionStart(this, animated, true);
		widgetsCustomizeTabHost.onLauncherTransitionStep(this, 1f);
		widgetsCustomizeTabHost.onLauncherTransitionEnd(this, animated, true);
		widgetsCustomizeTabHost.setVisibility(View.GONE);
		workspace.setVisibility(View.VISIBLE);
	}

	/** Closes the app drawer: the home screen shows again. */
	public void closeAllApps() {
		hideAllApps(true);
	}

	public void hideAllApps(boolean animated) {
		if (!isAllAppsVisible()) {
			return;
		}
		allAppsHost.onShowAllApps(this, animated, true);
		allAppsHost.onStartShowAnimation(this, animated, true);
		allAppsHost.onTransitionProgress(this, 1f);
		allAppsHost.onHideAllApps(this, animated, true);
		allAppsHost.setVisibility(View.GONE);
		allAppsAside = false;
		workspace.setVisibility(View.VISIBLE);
		if (hotseat != null) {
			hotseat.setVisibility(isHotseatEnabled() ? View.VISIBLE : View.GONE);
		}
	}

	// ---- drag and drop

	public DragController getDragController() {
		return dragController;
	}

	/** The launcher bar at the top, which turns into the drop bar while an item is moved. */
	public SearchDropTargetBar getSearchBar() {
		return searchDropTargetBar;
	}

	public boolean isDraggingEnabled() {
		// Items can't be moved while the layout is being bound.
		return !workspaceLoading;
	}

	/**
	 * An item is being moved: the drop bar shows its targets.
	 */
	public void enterSpringLoadedDragMode() {
		workspace.setState(Workspace.WorkspaceState.SPRING_LOADED);
		if (searchDropTargetBar != null) {
			searchDropTargetBar.startMove();
		}
	}

	public void exitSpringLoadedDragMode() {
		workspace.setState(Workspace.WorkspaceState.NORMAL);
		// A drag from the drawer that did not land on the pages brings the drawer back.
		if (allAppsAside) {
			setAllAppsShown(true);
		}
	}

	/** Set while the open drawer steps aside for a drag (hidden, yet still open). */
	private boolean allAppsAside;

	/**
	 * While an app is carried from the drawer, the drawer steps aside (shown false) so the pages
	 * show under the drag and take the drop; it stays open and comes back with shown true.
	 */
	public void setAllAppsShown(boolean shown) {
		if (allAppsHost == null) {
			return;
		}
		allAppsAside = !shown;
		allAppsHost.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
		workspace.setVisibility(shown ? View.INVISIBLE : View.VISIBLE);
		if (hotseat != null) {
			hotseat.setVisibility(shown ? View.INVISIBLE : isHotseatEnabled() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Leaves the moving state after delay ms (when an item dropped from elsewhere settles), then
	 * runs onCompleteRunnable.
	 */
	public void exitDragModeDelayed(final boolean successfulDrop, int delay, final Runnable onCompleteRunnable) {
		workspace.postDelayed(new Runnable() {
			@Override
			public void run() {
				exitSpringLoadedDragMode();
				if (onCompleteRunnable != null) {
					onCompleteRunnable.run();
				}
			}
		}, delay);
	}

	/** Whether layout is the dock's. */
	public boolean isHotseat(ViewGroup layout) {
		return hotseat != null && layout != null && layout.getParent() == hotseat;
	}

	/** The dock shares the home pages' icon look. */
	public Utilities.IconTextStyle getHotseatIconSetting() {
		return getWorkspaceIconSetting();
	}

	public AppWidgetHost2 getAppWidgetHost() {
		return appWidgetHost;
	}

	/** Takes the view of item off the pages or the dock. */
	private void removeItemView(ItemInfo item) {
		View v = workspace.getViewForInfo(item);
		if (v != null) {
			CellLayout layout = workspace.getParentCellLayoutForView(v);
			if (layout != null) {
				layout.removeView(v);
			}
		}
	}

	public void removeFolder(FolderInfo folder) {
		if (openFolder != null && openFolder.getInfo() == folder) {
			closeFolder();
		}
		removeItemView(folder);
	}

	public void removeAppWidget(AppWidgetItem appWidget) {
		removeItemView(appWidget);
	}

	public void removeHomeWidget(HomeWidgetItem homeWidget) {
		removeItemView(homeWidget);
	}

	/**
	 * Opens the system's details page of the app of componentName.
	 */
	public void showAppDetails(ComponentName componentName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", componentName.getPackageName(), null));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivitySafely(null, intent, "showAppDetails");
	}

	/**
	 * A tap on an empty cell of the dock: the dock slot picker chooses the app or shortcut that
	 * is put there (a dock item's screen is its cell, as in the default layout).
	 */
	private void pickHotseatApp(CellLayout dock) {
		int[] cell = new int[2];
		dock.getTouchDownCell(cell);
		if (dock.isOccupied(cell[0], cell[1])) {
			return;
		}
		pendingAddInfo.container = -101L;
		pendingAddInfo.screenId = cell[0];
		pendingAddInfo.cellX = cell[0];
		pendingAddInfo.cellY = cell[1];
		startActivityForResultSafely(new Intent(this, HotseatAppChooseActivity.class), REQUEST_PICK_HOTSEAT_APP);
	}

	// ---- folders

	/**
	 * Makes a new folder at the cell (cellX, cellY) of layout: its row, and its icon in the cell.
	 */
	FolderIcon addFolder(CellLayout layout, long container, long screenId, int cellX, int cellY) {
		final FolderInfo folderInfo = new FolderInfo();
		folderInfo.title = getText(R.string.folder_name);
		LauncherModel.addItemToDatabase(this, folderInfo, container, screenId, cellX, cellY, false);
		FolderIcon newFolder = WorkspaceFolderIcon.fromXml(R.layout.folder_icon, this, layout, folderInfo,
				iconCache);
		workspace.addInScreen(newFolder, container, screenId, cellX, cellY, 1, 1);
		return newFolder;
	}

	/**
	 * The open folder: the home folder opened through openFolder, else a drawer folder
	 * (AbstractFolder) open on the drag layer, or null. Each caller takes it as the kind of folder
	 * its screen opens.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getOpenFolder() {
		if (openFolder != null) {
			return (T) openFolder;
		}
		return (T) getOpenDrawerFolder();
	}

	/**
	 * A dialog was answered. "FolderDeleteDialog" confirmed: the open drawer folder closes, its
	 * apps go back into the drawer and the folder is removed. "CategoryNotifyDialog" confirmed:
	 * the folder is renamed.
	 */
	@Override
	public void onDialogResult(String tag, Bundle args) {
		if ("FolderDeleteDialog".equals(tag)) {
			AbstractFolder folder = getOpenDrawerFolder();
			EditModeHost host = getEditModeHost();
			if (folder != null && folder.getInfo() instanceof FolderInfo && host != null) {
				FolderInfo info = (FolderInfo) folder.getInfo();
				closeFolder(false);
				host.expandFolder(info, true);
			} else if (allAppsHost != null && allAppsHost.isFolderVisible() && host != null) {
				// The folder shown in the drawer's auto-folder pane (its menu's delete).
				FolderInfo info = allAppsHost.getAutoFolderContainer().getCurrentFolderInfo();
				allAppsHost.closeFolder(false);
				host.expandFolder(info, true);
			}
		} else if ("CategoryNotifyDialog".equals(tag) && args != null) {
			// The rename the notice held back: the drawer folder takes its new name.
			EditModeHost host = getEditModeHost();
			FolderInfo folder = host != null ? host.findFolderById(args.getLong("id")) : null;
			if (folder != null) {
				folder.setTitle(args.getString("title"));
				LauncherModel.updateItemInDatabase(this, folder);
			}
		}
	}

	/**
	 * Shows the dialog fragment of tag with args: "CategoryNotifyDialog", the notice of a drawer
	 * folder's rename that changes its category.
	 */
	public void showDialogFragment(String tag, Bundle args) {
		if ("CategoryNotifyDialog".equals(tag)) {
			android.app.DialogFragment dialog = new CategoryNotifyDialogFragment();
			dialog.setArguments(args);
			dialog.show(getFragmentManager(), tag);
		}
	}

	private AbstractFolder getOpenDrawerFolder() {
		if (dragLayer == null) {
			return null;
		}
		for (int i = 0; i < dragLayer.getChildCount(); i++) {
			View child = dragLayer.getChildAt(i);
			if (child instanceof AbstractFolder && ((AbstractFolder) child).getInfo() != null
					&& ((AbstractFolder) child).getInfo().opened) {
				return (AbstractFolder) child;
			}
		}
		return null;
	}

	public boolean isFolderOpen() {
		return getOpenFolder() != null;
	}

	/**
	 * Opens folder over the home screen.
	 */
	public void openFolder(Folder folder) {
		if (openFolder != null && openFolder != folder) {
			closeFolder();
		}
		if (folder.getParent() == null) {
			dragLayer.addView(folder);
		}
		openFolder = folder;
		dragController.addDropTarget(folder);
		folder.animateOpen();
	}

	public void closeFolder() {
		closeFolder(true);
	}

	public void closeFolder(boolean animate) {
		Folder folder = openFolder;
		if (folder == null) {
			AbstractFolder drawerFolder = getOpenDrawerFolder();
			if (drawerFolder != null) {
				AbstractFolder.FolderAnimationHelper.closeFolder(drawerFolder, this, animate);
			}
			return;
		}
		openFolder = null;
		if (folder.getInfo() != null) {
			folder.getInfo().opened = false;
		}
		dragController.removeDropTarget(folder);
		if (animate) {
			folder.animateClosed();
		} else if (folder.getParent() != null) {
			((ViewGroup) folder.getParent()).removeView(folder);
		}
	}

	public IconCache getIconCache() {
		return iconCache;
	}

	public int getWorkspaceCurrentPage() {
		return getCurrentWorkspaceScreen();
	}

	public int getWorkspaceChildCount() {
		return workspace != null ? workspace.getChildCount() : 0;
	}

	public int getCurrentWorkspaceScreen() {
		return workspace != null ? workspace.getCurrentPage() : 0;
	}

	public void moveWorkspaceToDefaultScreen() {
		if (workspace.getChildCount() > 0) {
			workspace.snapToPage(Math.min(workspace.getDefaultPage(), workspace.getChildCount() - 1), 0);
		}
	}

	/** True once the layout is bound. */
	public boolean isLoaded() {
		return !workspaceLoading;
	}

	/** The home screen takes no changes while it loads or waits for a result. */
	public boolean isWorkspaceLocked() {
		return workspaceLoading || waitingForResult;
	}

	/** Keeps the screen in its present orientation (while a widget is dragged in). */
	public void lockScreenOrientation() {
		setRequestedOrientation(getResources().getConfiguration().orientation
				== android.content.res.Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/** Lets the screen turn again, at once or after the drop has settled. */
	public void unlockScreenOrientation(boolean immediate) {
		if (immediate) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			workspace.postDelayed(new Runnable() {
				@Override
				public void run() {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			}, 500);
		}
	}

	/** Starts the activity again, after the present event. */
	public void recreateLauncherByHandler() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				recreate();
			}
		});
	}

	/** Widgets can be bound by the launcher itself (no system picker needed). */
	public static boolean isAllowedAppWidgetBind() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * Opens the app picker of folder; the apps chosen there are saved as its contents.
	 */
	public void openFolderAppPicker(FolderInfo folder) {
		setChooseAppFolder(folder);
		Intent intent = new Intent(this, FolderAppChooseActivity.class);
		intent.putExtra(FolderAppChooseFragment.EXTRA_FOLDER_ID, folder.id);
		intent.putExtra(FolderAppChooseFragment.EXTRA_FROM_ALLAPPS, LauncherModel.isAllAppsFolder(folder.container));
		startActivityForResultSafely(intent, REQUEST_PICK_FOLDER_APPS);
	}

	/** The folder whose app picker is open. */
	public void setChooseAppFolder(FolderInfo folder) {
		chooseAppFolder = folder;
	}

	/** Cleans the memory with the one-shot cleaner, as the trigger asks. */
	public void doClean(OneShotController.TriggerType type) {
		OneShotController.getInstance().executeOneShot(type);
	}

	/** Opens the theme settings at the DIY page diyIndex. */
	public void startThemeSetting(int diyIndex) {
		Intent intent = new Intent(this, ThemeSettingActivity.class);
		intent.putExtra("diyIndex", diyIndex);
		startActivitySafely(intent);
	}

	/** Opens the launcher bar chooser; the chosen bar shows on return. */
	public void startLauncherBarSettings() {
		startActivityForResultSafely(new Intent(this, LauncherBarCustomizeActivity.class), REQUEST_PICK_LAUNCHER_BAR);
	}

	/** The launcher bar widget's settings are the launcher bar chooser. */
	public void openLauncherBarWidgetSettting() {
		startLauncherBarSettings();
	}

	/** The home menu (settings and the rest). */
	public void showUserSettingsMenuPopup() {
		showHomeMenu();
	}

	/**
	 * Starts the uninstall of the app of componentName: a downloaded app (flags with
	 * AppInfo.DOWNLOADED_FLAG) through the system, a system app through SystemAppUninstallActivity.
	 */
	public void startApplicationUninstallActivity(ComponentName componentName, int flags) {
		Intent intent;
		if ((flags & AppInfo.DOWNLOADED_FLAG) != 0) {
			intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", componentName.getPackageName(),
					componentName.getClassName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		} else {
			intent = new Intent(this, SystemAppUninstallActivity.class);
			intent.setData(Uri.fromParts("package", componentName.getPackageName(), componentName.getClassName()));
		}
		startActivitySafely(intent);
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	// ---- the card page beside home (cardui)

	/** The card UI of the card page left of home, from CardUiSettings.getSmartPageController; null until made. */
	private com.cysanix.launcher.cardui.controller.BaseCardUiController cardUiController;

	public com.cysanix.launcher.cardui.controller.BaseCardUiController getCardUiController() {
		return cardUiController;
	}

	/** Opens the smart page, page 0 of the card layer, when the card UI has one. */
	public void moveToSmartPage(boolean animation) {
		if (cardUiController != null) {
			cardUiController.moveToPageByForce();
		}
	}

	/** Every card type runs the smart page controller, so card home is the same page. */
	public void goCardHome() {
		moveToSmartPage(true);
	}

	/** The card layer scrolled to x: the card UI fades its page in or out with it. */
	public void handleScrollTo(int x, int y) {
		if (cardUiController != null) {
			cardUiController.handleScrollTo(x, y);
		}
	}

	/** Home items have no popup of their own here (dismissWorkspaceItemPopup has none to close). */
	public boolean isWorkspaceItemPopupOpen() {
		return false;
	}

	/**
	 * Back from the card page: the icons of home page page are drawn again, and drawing starts the
	 * moving (GIF) badge of an icon whose count changed meanwhile.
	 */
	public void setUpdateGifIcon(int page) {
		View pageView = workspace != null ? workspace.getPageAt(page) : null;
		if (!(pageView instanceof CellLayout)) {
			return;
		}
		ShortcutAndWidgetContainer container = ((CellLayout) pageView).getShortcutsAndWidgets();
		for (int i = 0; i < container.getChildCount(); i++) {
			container.getChildAt(i).invalidate();
		}
	}

	public Hotseat getHotseat() {
		return hotseat;
	}

	public DragLayer getDragLayer() {
		return dragLayer;
	}

	/** The root view of the home screen (the DragLayer). */
	public DragLayer getRootLayout() {
		return dragLayer;
	}

	public LauncherModel getModel() {
		return model;
	}

	public EditPage getEditPage() {
		return editPage;
	}

	/** The home screen's overview panel, which stays shown under the drawer; this launcher has none. */
	public ViewGroup getOverviewPanel() {
		return null;
	}

	private Stats stats;

	/** The app-usage log that the launches from home and drawer are recorded in. */
	public Stats getStats() {
		if (stats == null) {
			stats = new Stats(this);
		}
		return stats;
	}

	/** The pages of pagedView were drawn anew: their hardware layers are built again now, not at their next draw. */
	public void recreateHardwareLayers(ViewGroup pagedView) {
		for (int i = 0; i < pagedView.getChildCount(); i++) {
			View page = pagedView.getChildAt(i);
			if (page.getLayerType() == View.LAYER_TYPE_HARDWARE && page.isAttachedToWindow()) {
				page.buildLayer();
			}
		}
	}

	public BadgeCounts getBadgeCountList() {
		return badgeCounts;
	}

	public BadgeDrawer getBadgeCountPainter() {
		return badgeDrawer;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isAllAppsOpen() {
		return isAllAppsVisible();
	}

	public void showWorkspace(boolean animated) {
		workspace.setVisibility(View.VISIBLE);
	}

	public static int getHomeScreenCount() {
		return homeScreenCount;
	}

	/** The workspace opacity in percent (0-100) from the settings. */
	public int getWorkspaceOpacity() {
		return Settings2.getSettingPreferences(this).getInt("workspace.opacity", 100);
	}

	public boolean isHotseatEnabled() {
		return Settings2.getSettingPreferences(this).getBoolean("hotseat.enabled", true);
	}

	public boolean isHomeLocked() {
		return Settings2.getSettingPreferences(this).getBoolean("home.locked", false);
	}

	public void setHomeLocked(boolean locked) {
		Settings2.getSettingPreferences(this).edit().putBoolean("home.locked", locked).apply();
	}

	public void showHomeLocked() {
		Toast.makeText(this, R.string.home_locked_message, Toast.LENGTH_SHORT).show();
	}

	public void showOutOfSpaceMessage() {
		Toast.makeText(this, R.string.out_of_space, Toast.LENGTH_SHORT).show();
	}

	public void showOutOfSpaceMessage(boolean isHotseatLayout) {
		showOutOfSpaceMessage();
	}

	/**
	 * The cells that a widget of the given pixel size takes on layout, its padding added; before the
	 * layout is measured, the device grid's cell size counts.
	 */
	static int[] getSpanForSize(Context context, int width, int height, Rect padding, CellLayout layout) {
		int cellWidth = layout != null ? layout.getCellWidth() : 0;
		int cellHeight = layout != null ? layout.getCellHeight() : 0;
		int widthGap = layout != null ? Math.max(0, layout.getWidthGap()) : 0;
		int heightGap = layout != null ? Math.max(0, layout.getHeightGap()) : 0;
		if (cellWidth <= 0 || cellHeight <= 0) {
			DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
			cellWidth = (int) (grid.availableWidthPx / Math.max(1f, grid.numColumns));
			cellHeight = (int) (grid.availableHeightPx / Math.max(1f, grid.numRows));
		}
		if (padding != null) {
			width += padding.left + padding.right;
			height += padding.top + padding.bottom;
		}
		int spanX = Math.max(1, (width + widthGap + cellWidth + widthGap - 1) / Math.max(1, cellWidth + widthGap));
		int spanY = Math.max(1, (height + heightGap + cellHeight + heightGap - 1) / Math.max(1, cellHeight + heightGap));
		return new int[] { spanX, spanY };
	}

	private static Rect widgetPadding(Context context, AppWidgetProviderInfo info, Rect padding) {
		return padding != null ? padding
				: android.appwidget.AppWidgetHostView.getDefaultPaddingForWidget(context, info.provider, null);
	}

	public int[] getSpanForWidget(AppWidgetProviderInfo info, Rect padding, CellLayout layout) {
		return getSpanForSize(this, info.minWidth, info.minHeight, widgetPadding(this, info, padding), layout);
	}

	public int[] getMinSpanForWidget(AppWidgetProviderInfo info, Rect padding, CellLayout layout) {
		return getSpanForSize(this, info.minResizeWidth > 0 ? info.minResizeWidth : info.minWidth,
				info.minResizeHeight > 0 ? info.minResizeHeight : info.minHeight,
				widgetPadding(this, info, padding), layout);
	}

	static int[] getSpanForWidget(Context context, AppWidgetProviderInfo info) {
		return getSpanForSize(context, info.minWidth, info.minHeight, widgetPadding(context, info, null), null);
	}

	static int[] getMinSpanForWidget(Context context, AppWidgetProviderInfo info) {
		return getSpanForSize(context, info.minResizeWidth > 0 ? info.minResizeWidth : info.minWidth,
				info.minResizeHeight > 0 ? info.minResizeHeight : info.minHeight,
				widgetPadding(context, info, null), null);
	}

	/** The cells of one of the app's own home widgets (minWidth x minHeight pixels, HomeWidgetItem's cellX/cellY). */
	public int[] getSpanForHomeWidget(ComponentName provider, int minWidth, int minHeight, Rect padding,
			CellLayout layout) {
		return getSpanForSize(this, minWidth, minHeight, padding, layout);
	}

	/**
	 * A placeholder widget (FakeWidget, types 59 and 61) was tapped: the system's widget picker
	 * chooses the app widget that takes its place.
	 */
	public void pickAppWidgetForFakeWidget(View v) {
		View view = v;
		while (view != null && !(view.getTag() instanceof ItemInfo)) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		if (view == null) {
			return;
		}
		pendingFakeWidget = (ItemInfo) view.getTag();
		int appWidgetId = appWidgetHost.allocateAppWidgetId();
		pendingAppWidgetId = appWidgetId;
		Intent pick = new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_PICK);
		pick.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		startActivityForResultSafely(pick, REQUEST_PICK_APPWIDGET);
	}

	/**
	 * A widget from the picker was dropped at cell: a home widget gets its id and opens its
	 * configure screen first when it has one; an app widget is bound (the system asks the user
	 * when the launcher may not bind it) and configured. Then it is put there.
	 */
	void addPendingItem(PendingItemInfo info, long container, long screenId, int[] cell) {
		pendingFakeWidget = null;
		pendingAddInfo.container = container;
		pendingAddInfo.screenId = screenId;
		pendingAddInfo.cellX = cell[0];
		pendingAddInfo.cellY = cell[1];
		pendingAddInfo.spanX = Math.max(1, info.spanX);
		pendingAddInfo.spanY = Math.max(1, info.spanY);
		if (info instanceof HomeWidgetTag) {
			HomeWidgetTag tag = (HomeWidgetTag) info;
			HomeWidgetItem widget = HomeWidgetManager.getThemedHomeWidget(this, tag.itemType,
					tag.provider != null ? tag.provider.getPackageName() : null);
			int homeWidgetId = homeWidgetManager.allocateHomeWidgetId();
			if (widget != null && widget.configurator != null && isHomeWidgetConfigure(widget.configurator)) {
				Intent configure = new Intent();
				configure.setComponent(widget.configurator);
				configure.putExtra(HomeWidgetManager.EXTRA_HOMEWIDGET_ID, homeWidgetId);
				configure.putExtra(HomeWidgetManager.EXTRA_HOMEWIDGET_TYPE, tag.itemType);
				startActivityForResultSafely(configure, REQUEST_CREATE_HOMEWIDGET);
			} else {
				completeAddHomeWidget(homeWidgetId, tag.itemType);
			}
		} else if (info instanceof AppWidgetItemInfo) {
			AppWidgetItemInfo widget = (AppWidgetItemInfo) info;
			int appWidgetId = appWidgetHost.allocateAppWidgetId();
			pendingAppWidgetId = appWidgetId;
			if (android.appwidget.AppWidgetManager.getInstance(this).bindAppWidgetIdIfAllowed(appWidgetId,
					widget.provider, widget.bindOptions)) {
				configureOrAddAppWidget(appWidgetId);
			} else {
				Intent bind = new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_BIND);
				bind.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				bind.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, widget.provider);
				startActivityForResultSafely(bind, REQUEST_BIND_APPWIDGET);
			}
		}
	}

	/**
	 * Only the home-widget configure screens hand the widget's id and type back; another screen
	 * named for a widget (the cleaner's dashboard) is opened from the widget, not when it is added.
	 */
	private static boolean isHomeWidgetConfigure(ComponentName configurator) {
		try {
			return LauncherHomeWidgetConfigureActivity.class.isAssignableFrom(Class.forName(configurator.getClassName()));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** A home widget (configured, when it has a configure screen) is put at the place of pendingAddInfo. */
	private void completeAddHomeWidget(int homeWidgetId, int itemType) {
		if (homeWidgetId < 0 || !HomeWidgetManager.isThemeItemType(itemType) || pendingAddInfo.cellX < 0) {
			return;
		}
		HomeWidgetItem item = new HomeWidgetItem(homeWidgetId);
		item.itemType = itemType;
		item.spanX = pendingAddInfo.spanX;
		item.spanY = pendingAddInfo.spanY;
		LauncherModel.addItemToDatabase(this, item, pendingAddInfo.container, pendingAddInfo.screenId,
				pendingAddInfo.cellX, pendingAddInfo.cellY, false);
		pendingAddInfo.cellX = -1;
		pendingAddInfo.cellY = -1;
		bindHomeWidget(item);
	}

	/** The picked widget opens its configure screen first when it has one. */
	private void configureOrAddAppWidget(int appWidgetId) {
		AppWidgetProviderInfo info = android.appwidget.AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
		if (info != null && info.configure != null) {
			Intent configure = new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			configure.setComponent(info.configure);
			configure.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			startActivityForResultSafely(configure, REQUEST_CREATE_APPWIDGET);
		} else {
			completeAddAppWidget(appWidgetId);
		}
	}

	/**
	 * The bound app widget is put in the placeholder's place, or at the place of pendingAddInfo
	 * (a drop from the picker), in the database and on the page.
	 */
	private void completeAddAppWidget(int appWidgetId) {
		AppWidgetProviderInfo info = android.appwidget.AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
		ItemInfo fake = pendingFakeWidget;
		pendingFakeWidget = null;
		ItemInfo place = fake != null ? fake : pendingAddInfo;
		if (info == null || place.cellX < 0) {
			return;
		}
		AppWidgetItem item = new AppWidgetItem(appWidgetId, info.provider);
		item.spanX = place.spanX;
		item.spanY = place.spanY;
		if (fake != null) {
			removeItemView(fake);
			LauncherModel.deleteItemFromDatabase(this, fake);
		}
		LauncherModel.addItemToDatabase(this, item, place.container, place.screenId, place.cellX, place.cellY, false);
		pendingAddInfo.cellX = -1;
		pendingAddInfo.cellY = -1;
		bindAppWidget(item);
	}

	/** Puts one of the app's own home widgets, made by HomeWidgetManager by its type, on its page. */
	void bindHomeWidget(HomeWidgetItem item) {
		View view = homeWidgetManager.createView(this, item.appWidgetId, item);
		if (view instanceof android.appwidget.AppWidgetHostView) {
			item.hostView = (android.appwidget.AppWidgetHostView) view;
		}
		view.setTag(item);
		ItemInfo cell = item;
		workspace.addInScreen(view, item.container, item.screenId, cell.cellX, cell.cellY, item.spanX, item.spanY);
	}

	public HomeWidgetManager getHomeWidgetManager() {
		return homeWidgetManager;
	}

	/** Puts an app widget's view, made by the widget host, on its page. */
	void bindAppWidget(AppWidgetItem item) {
		AppWidgetProviderInfo info = android.appwidget.AppWidgetManager.getInstance(this).getAppWidgetInfo(item.appWidgetId);
		if (info != null) {
			item.provider = info.provider;
		}
		item.hostView = appWidgetHost.createView(this, item.appWidgetId, info);
		item.hostView.setTag(item);
		// AppWidgetItem's own cellX/cellY are other fields; the cell is ItemInfo's.
		ItemInfo cell = item;
		workspace.addInScreen(item.hostView, item.container, item.screenId, cell.cellX, cell.cellY,
				item.spanX, item.spanY);
	}

	/** Whether labels draw a bubble behind them (the applied theme asks for it). */
	public boolean isBubbleEnabled() {
		return LauncherApp.getInstance().getResourceManager().hasFlag(
				com.cysanix.launcher.theme.ThemeInfo.FLAG_SHORTCUT_BUBBLE_ENABLE);
	}

	public boolean isStatusbarExisted() {
		return !Settings2.getSettingPreferences(this).getBoolean("statusbar.invisible", false);
	}

	public void updateStatusbar(boolean visible) {
		Settings2.getSettingPreferences(this).edit().putBoolean("statusbar.invisible", !visible).apply();
		if (visible) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Saves a new grid size and lays the home screen out again.
	 */
	public void setWorkspaceCells(int countX, int countY) {
		if (countX < 1 || countY < 1) {
			return;
		}
		Settings2.getSettingPreferences(this).edit().putInt("workspace.cellcount_x", countX)
				.putInt("workspace.cellcount_y", countY).apply();
		LauncherModel.updateWorkspaceLayoutCells(countX, countY);
		LauncherApp.getInstance().getDynamicGrid().updateProfile();
		for (int i = 0; i < workspace.getChildCount(); i++) {
			((CellLayout) workspace.getChildAt(i)).setGridSize(countX, countY);
		}
	}

	public void setHotseatCells(int countX) {
		if (countX < 1) {
			return;
		}
		Settings2.getSettingPreferences(this).edit().putInt("hotseat.cellcount_x", countX).apply();
		LauncherApp.getInstance().getDynamicGrid().updateProfile();
		if (hotseat != null) {
			hotseat.setCellCount(countX);
		}
	}

	public void setHotseatArea(boolean enabled, boolean animate) {
		Settings2.getSettingPreferences(this).edit().putBoolean("hotseat.enabled", enabled).apply();
		if (hotseat != null) {
			hotseat.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
		// The pages reach down to the dock, or to the bottom while the dock is off.
		((ViewGroup.MarginLayoutParams) workspace.getLayoutParams()).bottomMargin =
				enabled ? getResources().getDimensionPixelSize(R.dimen.hotseat_height) : 0;
		workspace.requestLayout();
	}

	/** The page indicator is the workspace's own: it moves with the pages (setHotseatArea). */
	public void setIndicatorArea() {
	}

	/** Whether unread counts show, for all apps and for each kind of app, from the settings. */
	private void readBadgeSettings() {
		SharedPreferences prefs = Settings2.getSettingPreferences(this);
		badgeEnabled = prefs.getBoolean(Settings2.PREF_BADGE_COUNT_ENABLED, true);
		sPhoneBadgeEnabled = prefs.getBoolean(Settings2.PREF_BADGE_PHONE_ENABLED, true);
		sMessageBadgeEnabled = prefs.getBoolean(Settings2.PREF_BADGE_MESSAGE_ENABLED, true);
		sEmailBadgeEnabled = prefs.getBoolean(Settings2.PREF_BADGE_EMAIL_ENABLED, true);
		sGmailBadgeEnabled = prefs.getBoolean(Settings2.PREF_BADGE_GMAIL_ENABLED, true);
		sKakaoBadgeEnabled = prefs.getBoolean(Settings2.PREF_BADGE_KAKAO_ENABLED, true);
		sFacebookBadgeEnabled = prefs.getBoolean(Settings2.PREF_BADGE_FACEBOOK_ENABLED, true);
		sWhatsAppBadgeEnabled = prefs.getBoolean(Settings2.PREF_BADGE_WHATSAPP_ENABLED, true);
		sTstoreBadgeEnabled = prefs.getBoolean(Settings2.PREF_BADGE_TSTORE_ENABLED, true);
		sOthersBadgeEnabled = prefs.getBoolean(Settings2.PREF_BADGE_OTHERS_ENABLED, true);
	}

	/**
	 * Reads the settings again, as onCreate and the views read them: the home grid, the dock,
	 * the status bar, the page transition, the icon look, the launcher bar, the drawer's grid and
	 * the badges.
	 */
	private void applySettings() {
		LauncherApp.getInstance().getDynamicGrid().updateProfile();
		DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
		int countX = (int) grid.numColumns;
		int countY = (int) grid.numRows;
		if (countX != LauncherModel.getCellCountX() || countY != LauncherModel.getCellCountY()) {
			LauncherModel.updateWorkspaceLayoutCells(countX, countY);
			for (int i = 0; i < workspace.getChildCount(); i++) {
				((CellLayout) workspace.getChildAt(i)).setGridSize(countX, countY);
			}
		}
		if (hotseat != null) {
			hotseat.setCellCount((int) grid.numHotseatIcons);
			hotseat.setVisibility(isHotseatEnabled() ? View.VISIBLE : View.GONE);
		}
		if (isStatusbarExisted()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		workspace.getPageEffectController().setEffect(Settings2.getWorkspaceTransitionEffect(this));
		reapplyIconSetting();
		addSnowWidget(getSnowWidgetType(), false);
		appsCellCountX = Settings2.getAllAppsCellCountX(this);
		appsCellCountY = Settings2.getAllAppsCellCountY(this);
		readBadgeSettings();
		invalidateIcons();
		workspace.requestLayout();
	}

	public void updateWorkspaceLayout() {
		dragLayer.requestLayout();
	}

	// ---- icon and label look

	/**
	 * The look of the home icons: the size ("workspace.icon.size", one of ICON_SIZES), the label size ("home.appname.sizei", an index into TEXT_SIZES) and whether
	 * labels show ("home.hide.appnames").
	 */
	public Utilities.IconTextStyle getWorkspaceIconSetting() {
		if (workspaceIconSetting == null) {
			SharedPreferences prefs = Settings2.getSettingPreferences(this);
			Utilities.IconTextStyle style = new Utilities.IconTextStyle();
			// The default size draws icons at their own size.
			int defaultSize = PreferenceHomeIconSizeActivity.ICON_SIZES[PreferenceHomeIconSizeActivity.DEFAULT_ICON_SIZE_INDEX];
			style.setIconScale(prefs.getInt("workspace.icon.size", defaultSize) / (float) defaultSize);
			style.setTextSizeDP(PreferenceHomeTextSizeActivity.getTextSizeDP(prefs.getInt("home.appname.sizei",
					PreferenceHomeTextSizeActivity.DEFAULT_TEXT_SIZE_INDEX)));
			style.setDrawText(!prefs.getBoolean("home.hide.appnames", false));
			workspaceIconSetting = style;
		}
		return workspaceIconSetting;
	}

	/**
	 * The icon look for items of container (the home pages and the dock share one).
	 */
	public Utilities.IconTextStyle getIconTextSetting(long container) {
		return getWorkspaceIconSetting();
	}

	/** The position of the icon size in ICON_SIZES. */
	public int getIconStep() {
		int size = Settings2.getSettingPreferences(this).getInt("workspace.icon.size",
				PreferenceHomeIconSizeActivity.ICON_SIZES[PreferenceHomeIconSizeActivity.DEFAULT_ICON_SIZE_INDEX]);
		int[] sizes = PreferenceHomeIconSizeActivity.ICON_SIZES;
		for (int i = 0; i < sizes.length; i++) {
			if (sizes[i] == size) {
				return i;
			}
		}
		return PreferenceHomeIconSizeActivity.DEFAULT_ICON_SIZE_INDEX;
	}

	/** Sets the icon size to step (a position in ICON_SIZES); a step outside it is ignored. */
	public void setIconSize(int step) {
		int[] sizes = PreferenceHomeIconSizeActivity.ICON_SIZES;
		if (step < 0 || step >= sizes.length) {
			return;
		}
		Settings2.getSettingPreferences(this).edit().putInt("workspace.icon.size", sizes[step]).apply();
		reapplyIconSetting();
	}

	/** Sets the label size to index (a position in TEXT_SIZES); an index outside it is ignored. */
	public void setWorkspaceTextSize(int index) {
		if (index < 0 || index >= PreferenceHomeTextSizeActivity.TEXT_SIZES.length) {
			return;
		}
		Settings2.getSettingPreferences(this).edit().putInt("home.appname.sizei", index).apply();
		reapplyIconSetting();
	}

	public void setWorkspaceTextVisibility(boolean show) {
		Settings2.getSettingPreferences(this).edit().putBoolean("home.hide.appnames", !show).apply();
		reapplyIconSetting();
	}

	private void reapplyIconSetting() {
		workspaceIconSetting = null;
		for (View v : workspace.getAllItemViews()) {
			if (v instanceof BubbleTextView && v.getTag() instanceof ShortcutInfo) {
				ShortcutInfo info = (ShortcutInfo) v.getTag();
				BubbleTextView icon = (BubbleTextView) v;
				icon.setIconSetting(getIconTextSetting(info.container));
				icon.applyFromShortcutInfo(info, iconCache);
				icon.requestLayout();
			}
		}
	}

	// ---- launcher bar

	/** The launcher bar type ("workspace.snow_widget_type"); Integer.MAX_VALUE means no bar. */
	public int getSnowWidgetType() {
		return Settings2.getSettingPreferences(this).getInt("workspace.snow_widget_type", 5);
	}

	public void setSnowWidgetType(int type) {
		Settings2.getSettingPreferences(this).edit().putInt("workspace.snow_widget_type", type).apply();
	}

	/**
	 * Shows the launcher bar of type; putPrefs also keeps the type as the chosen one.
	 */
	public void addSnowWidget(int type, boolean putPrefs) {
		if (searchDropTargetBar != null) {
			searchDropTargetBar.addSnowWidget(type, putPrefs);
		} else if (putPrefs) {
			setSnowWidgetType(type);
		}
	}

	/**
	 * Makes room for the launcher bar above the pages (enabled), or gives the pages its room.
	 */
	public void setLauncherBarArea(boolean enabled) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) workspace.getLayoutParams();
		int top = enabled ? getResources().getDimensionPixelSize(R.dimen.launcher_bar_height) : 0;
		if (lp.topMargin != top) {
			lp.topMargin = top;
			workspace.setLayoutParams(lp);
		}
		if (searchDropTargetBar != null) {
			searchDropTargetBar.setVisibility(View.VISIBLE);
		}
	}

	// ---- gestures on the home screen

	private GestureDetector2 gestureDetector;
	private final HomeGestures homeGestures = new HomeGestures();

	/** The home pages' touches: they make the gestures, unless an item is being moved. */
	void onWorkspaceTouchEvent(MotionEvent ev) {
		if (gestureDetector != null && !dragController.isDragging()) {
			gestureDetector.onTouchEvent(ev);
		}
	}

	/**
	 * The gestures on the home pages (swipes and double taps with one to three fingers, from
	 * GestureDetector2) and of the device (shake and tilt, from ShakeDetector): each runs the
	 * action that the gesture settings bound to it. Sideways swipes are left to the pages.
	 */
	private class HomeGestures implements GestureDetector2.OnGestureListener, GestureDetector2.OnDoubleTapListener,
			GestureDetector2.OnTwoFingerGestureListener, GestureDetector2.OnThreeFingerGestureListener,
			SystemGestureListener, ShakeDetector.OnShakeListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (Math.abs(velocityY) <= Math.abs(velocityX)) {
				return false;
			}
			if (velocityY < 0) {
				onSwipeUp();
			} else {
				onSwipeDown();
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			onDoubleTap1Finger();
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onTwoFingerDoubleTap(MotionEvent e) {
			onDoubleTap2Finger();
			return true;
		}

		@Override
		public boolean onTwoFingerDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onTwoFingerFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (Math.abs(velocityY) <= Math.abs(velocityX)) {
				return false;
			}
			if (velocityY < 0) {
				onSwipeUpTwoFinger();
			} else {
				onSwipeDownTwoFinger();
			}
			return true;
		}

		@Override
		public boolean onTwoFingerSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onThreeFingerDoubleTap(MotionEvent e) {
			onDoubleTap3Finger();
			return true;
		}

		@Override
		public boolean onThreeFingerDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onThreeFingerFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// No gesture of the settings is a three-finger swipe.
			return false;
		}

		@Override
		public boolean onThreeFingerSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public void onSwipeUp() {
			runGestureAction(GestureIds.GESTURE_SWIPE_UP);
		}

		@Override
		public void onSwipeDown() {
			runGestureAction(GestureIds.GESTURE_SWIPE_DOWN);
		}

		@Override
		public void onSwipeUpTwoFinger() {
			runGestureAction(GestureIds.GESTURE_2FINGER_SWIPE_UP);
		}

		@Override
		public void onSwipeDownTwoFinger() {
			runGestureAction(GestureIds.GESTURE_2FINGER_SWIPE_DOWN);
		}

		@Override
		public void onDoubleTap1Finger() {
			runGestureAction(GestureIds.GESTURE_DOUBLE_TAP);
		}

		@Override
		public void onDoubleTap2Finger() {
			runGestureAction(GestureIds.GESTURE_2FINGER_DOUBLE_TAP);
		}

		@Override
		public void onDoubleTap3Finger() {
			runGestureAction(GestureIds.GESTURE_3FINGER_DOUBLE_TAP);
		}

		@Override
		public void onShake() {
			runGestureAction(GestureIds.GESTURE_DEVICE_SHAKING);
		}

		@Override
		public void onTitled() {
			runGestureAction(GestureIds.GESTURE_DEVICE_SCREEN_ORIENTATION);
		}
	}

	/**
	 * Runs the action (GestureActions) that the gesture settings stored for gesture (GestureIds)
	 * under Gestures.getGesturePreferenceKeyByType, or the gesture's default. The app, shortcut,
	 * call and message actions start the intent stored beside it.
	 */
	void runGestureAction(int gesture) {
		SharedPreferences prefs = Settings2.getSettingPreferences(this);
		String key = Gestures.getGesturePreferenceKeyByType(gesture);
		switch (prefs.getInt(key, Gestures.getGesturePreferenceDefaultByType(gesture))) {
		case GestureActions.GESTURE_SHOW_ALLAPPS:
			showAllApps(null, true, null, false);
			break;
		case GestureActions.GESTURE_SHOW_ALLKILLSEARCH:
			getSearchWidgetFullView().moveToHomeWidgetSearch("", true);
			break;
		case GestureActions.GESTURE_MEMORY_CLEAN:
			doClean(OneShotController.TriggerType.GESTURE);
			break;
		case GestureActions.GESTURE_THEME_SETTING:
			startThemeSetting(0);
			break;
		case GestureActions.GESTURE_LAUNCHER_SETTING:
			startActivitySafely(new Intent(this, com.cysanix.launcher.usersettings.UserSettingsMainActivity.class));
			break;
		case GestureActions.GESTURE_SHOW_HOME_MENU:
			showHomeMenu();
			break;
		case GestureActions.GESTURE_STATUSBAR_SHOW_HIDE:
			updateStatusbar(!isStatusbarExisted());
			break;
		case GestureActions.GESTURE_STATUSBAR_SHOW:
			updateStatusbar(true);
			break;
		case GestureActions.GESTURE_STATUSBAR_HIDE:
			updateStatusbar(false);
			break;
		case GestureActions.GESTURE_HIDDEN_DOCK_OPEN:
			setHotseatArea(true, true);
			break;
		case GestureActions.GESTURE_HIDDEN_DOCK_SHOW_HIDE:
			setHotseatArea(!isHotseatEnabled(), true);
			break;
		case GestureActions.GESTURE_SHOW_HIDE_WORKSPACE:
			workspace.setVisibility(workspace.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
			break;
		case GestureActions.GESTURE_APP_EXECUTION:
			startGestureIntent(prefs.getString(key + ".gesture.app.intent", null));
			break;
		case GestureActions.GESTURE_SHORTCUT_EXECUTION:
			startGestureIntent(prefs.getString(key + ".gesture.shortcut.intent", null));
			break;
		case GestureActions.GESTURE_EXECUTE_CALL:
			startGestureIntent(prefs.getString(key + ".gesture.execute_call.intent", null));
			break;
		case GestureActions.GESTURE_EXECUTE_MESSAGE:
			startGestureIntent(prefs.getString(key + ".gesture.execute_message.intent", null));
			break;
		case GestureActions.GESTURE_SYRUP_CARD_EXECUTION:
			// The wallet app opens the card that the gesture settings' card chooser saved.
			com.cysanix.launcher.syrup.SyrupHelperActivity.moveToSyrupCard(this, prefs.getString(key + ".gesture.syrup.id", null));
			break;
		case GestureActions.GESTURE_RECENT_CALL:
			startActivitySafely(new Intent(Intent.ACTION_VIEW, android.provider.CallLog.Calls.CONTENT_URI));
			break;
		case GestureActions.GESTURE_VOICE_SEARCH:
			startActivitySafely(new Intent(android.speech.RecognizerIntent.ACTION_WEB_SEARCH));
			break;
		case GestureActions.GESTURE_CAMERA:
			startActivitySafely(new Intent(android.provider.MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
			break;
		case GestureActions.GESTURE_CARD_HOME:
		case GestureActions.GESTURE_CARD_GO_TO:
			goCardHome();
			break;
		case GestureActions.GESTURE_SMARTPAGE_GO_TO:
			moveToSmartPage(true);
			break;
		case GestureActions.GESTURE_SHOW_NOTIFICATION:
			expandNotifications();
			break;
		case GestureActions.GESTURE_LOCK_SCREEN:
			lockScreen();
			break;
		case GestureActions.GESTURE_SMARTVOICE:
			// The voice assistant starts on its broadcast; type2 tells it a gesture called it.
			sendBroadcast(new Intent("android.action.AICLOUD_START").setPackage(getPackageName())
					.putExtra(com.skt.prod.voice.ui.launch.CallType.EXTRA, com.skt.prod.voice.ui.launch.CallType.TYPE2.tag));
			break;
		}
	}

	private void startGestureIntent(String uri) {
		if (uri == null) {
			return;
		}
		try {
			startActivitySafely(Intent.parseUri(uri, 0));
		} catch (java.net.URISyntaxException e) {
			LauncherLog.w(TAG, "bad gesture intent " + uri, e);
		}
	}

	/** Locks the screen through the launcher's device admin; without it the user is asked to allow it. */
	private void lockScreen() {
		android.app.admin.DevicePolicyManager dpm = (android.app.admin.DevicePolicyManager) getSystemService(
				Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(this, LauncherDeviceAdminReceiver.class);
		if (dpm.isAdminActive(admin)) {
			dpm.lockNow();
		} else {
			startActivitySafely(new Intent(android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
					.putExtra(android.app.admin.DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin));
		}
	}

	/** Pulls the notification panel down (the status bar service's own call). */
	private void expandNotifications() {
		try {
			Object statusBar = getSystemService("statusbar");
			statusBar.getClass().getMethod("expandNotificationsPanel").invoke(statusBar);
		} catch (Exception e) {
			LauncherLog.w(TAG, "cannot open the notifications", e);
		}
	}

	public static void addDumpLog(String tag, String log, boolean debugLog) {
		if (debugLog) {
			Log.d(tag, log);
		}
	}

	/**
	 * Removes the "new version" notification that the home menu posts.
	 */
	public static void cancelLauncherUpdateAvailableNotification(Context context) {
		((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(HomeMenuPopup.NOTIFICATION_ID_LAUNCHER_UPDATE_AVAILABLE);
	}
}
