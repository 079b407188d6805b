/*
 * Robolectric tests check what the launcher does in response to settings and outside events. setUp
 * installs the device's apps, starts a visible launcher and waits until both the workspace and the
 * all-apps list are loaded, then each test uses the fresh app and launcher fields. The tests bind
 * a gesture preference and tap the workspace, hide and reshow an app through the model, send the
 * preference-changed broadcast, inspect the registered receiver's flags, and rewrite a database
 * row before a reset broadcast.
 */
package com.cysanix.launcher;

import static com.cysanix.launcher.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo.FavoritesColumn;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.preferences.Gestures.GestureActions;
import com.cysanix.launcher.preferences.Gestures.GestureIds;
import com.cysanix.launcher.preferences.Gestures.Settings2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;

/**
 * What the launcher runs for its settings: a gesture bound to the voice assistant starts it with
 * the gesture's call type, an app hidden in the settings leaves the drawer's apps, and the
 * settings' "finish" ends the launcher, whose settings receiver takes only this app's broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LauncherJoinsTest {
	/**
	 * The hide test first asserts this component is in the drawer, so the installed device apps
	 * must include it.
	 */
	private static final ComponentName SETTINGS = new ComponentName("com.android.settings",
			"com.android.settings.Settings");

	private Application app;
	private Launcher launcher;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Runs before the launcher is built so the model's first load lists these apps.
		StartApp.installDeviceApps(app);
		launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
		// Loading finishes after setup returns, so tests wait until pages and the app list are
		// complete before reading them.
		waitFor(() -> !launcher.isWorkspaceLoading() && launcher.getModel().isAllAppsLoaded());
	}

	/**
	 * Linear scan comparing component names; an empty list gives false.
	 */
	private boolean drawerHas(ComponentName component) {
		for (AppInfo app : launcher.getModel().getAllAppsAppInfos()) {
			if (component.equals(app.componentName)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aDoubleTapBoundToSmartVoiceStartsTheAssistantAsAGesture() {
		// commit() writes synchronously, so the binding is in place before the taps are
		// dispatched.
		Settings2.getSettingPreferences(app).edit()
				.putInt(Gestures.getGesturePreferenceKeyByType(GestureIds.GESTURE_DOUBLE_TAP), GestureActions.GESTURE_SMARTVOICE)
				.commit();
		View workspace = launcher.getWorkspace();
		// Two 40 ms taps at the screen's centre column (360dp at xxhdpi is 1080 px wide), the
		// second down 80 ms after the first up and 2 px away, inside the platform's double-tap
		// window.
		long t = SystemClock.uptimeMillis();
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 1000, 0));
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 540, 1000, 0));
		workspace.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 120, MotionEvent.ACTION_DOWN, 542, 1002, 0));
		workspace.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 160, MotionEvent.ACTION_UP, 542, 1002, 0));

		// The loop keeps the last matching broadcast; if none was sent, sent stays null and the
		// next line throws, failing the test.
		Intent sent = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("android.action.AICLOUD_START".equals(intent.getAction())) {
				sent = intent;
			}
		}
		assertEquals("type2", sent.getStringExtra("SmartVoiceCallType"));
		assertEquals(app.getPackageName(), sent.getPackage());
	}

	@Test
	public void anAppHiddenInTheSettingsLeavesTheDrawerAndComesBack() throws Exception {
		assertTrue(drawerHas(SETTINGS));
		ArrayList<String> settings = new ArrayList<String>();
		// Entries are intent URIs of the component built with AppInfo's helper and launch flags
		// rather than a bare component name.
		settings.add(AppInfo.makeIntentFromComponentName(SETTINGS,
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).toUri(0));

		// The second list names apps to show again and is empty here; the next call swaps the
		// lists.
		launcher.getModel().hideAppsFromAllApps(launcher, settings, new ArrayList<String>());
		waitFor(() -> !drawerHas(SETTINGS));

		launcher.getModel().hideAppsFromAllApps(launcher, new ArrayList<String>(), settings);
		waitFor(() -> drawerHas(SETTINGS));
	}

	@Test
	public void theSettingsFinishExtraEndsTheLauncher() {
		assertFalse(launcher.isFinishing());
		app.sendBroadcast(new Intent(Launcher.ACTION_PREFERENCE_CHANGED).putExtra("finish", true));
		// Idling the main looper delivers the queued broadcast to the launcher's receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void theSettingsReceiverTakesOnlyThisAppsBroadcasts() {
		// Stays -1 when no receiver is registered for the action, so the assertion then fails.
		int flags = -1;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.getIntentFilter().hasAction(Launcher.ACTION_PREFERENCE_CHANGED)) {
				flags = wrapper.flags;
			}
		}
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching the receiver.
		assertEquals(Context.RECEIVER_NOT_EXPORTED, flags);
	}

	@Test
	public void aRestoredBackupsResetLoadsTheLayoutAgain() throws Exception {
		CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(0);
		// The default layout fills cell (0,0) of the first page, so this view exists and its tag
		// holds the row id.
		ItemInfo info = (ItemInfo) page.getChildAt(0, 0).getTag();
		// The restore writes the rows itself; the launcher is told only by the reset broadcast.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("launcher.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues values = new ContentValues();
		values.put(FavoritesColumn.CELLX.getFieldName(), 2);
		values.put(FavoritesColumn.CELLY.getFieldName(), 2);
		// Only the row with this item's id moves to cell (2,2).
		db.update(FavoritesDbInfo.TABLE_NAME, values, FavoritesColumn.ID.getFieldName() + "=?",
				new String[] { String.valueOf(info.id) });
		// Closed before the broadcast so the launcher reloads from the finished write.
		db.close();

		app.sendBroadcast(new Intent(Launcher.ACTION_LAUNCHER_RESET));
		// Passes only after the reload rebinds: the old cell is empty and cell (2,2) holds the
		// item.
		waitFor(() -> {
			CellLayout first = (CellLayout) launcher.getWorkspace().getPageAt(0);
			return first.getChildAt(0, 0) == null && first.getChildAt(2, 2) != null;
		});
	}
}
