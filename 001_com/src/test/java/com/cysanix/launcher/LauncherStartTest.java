package com.cysanix.launcher;

import static com.cysanix.launcher.LauncherTestSupport.startLauncher;
import static com.cysanix.launcher.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.preferences.Gestures.Settings2.TransitionEffect;
import com.cysanix.launcher.util.AirLogReporter;
import com.cysanix.launcher.util.AppEventTracker;
import com.flurry.android.FlurryAgent;
import com.lanritro.hs.airlog.agent.AirLogAgent;
import com.lanritro.hs.airlog.server.AirLogServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the default layout (and the first start's folders by category) is loaded
 * through LauncherProvider and bound, a tap starts the app, a new row shows after a reload, a swipe
 * turns the page with the chosen effect, a long press on empty space opens the home menu, whose
 * "Add item" puts the picked shortcut on the page and whose "Wallpaper" sets a picked picture
 * through the crop screen, the badge broadcast puts the count on the icon, and a start a week
 * after the first sends the daily and weekly reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStartTest {
	private static final ComponentName SETTINGS = new ComponentName("com.android.settings",
			"com.android.settings.Settings");

	private Application app;
	private Launcher launcher;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StartApp.installDeviceApps(app);
		launcher = startLauncher();
	}

	private List<String> labels(CellLayout layout) {
		List<String> labels = new ArrayList<String>();
		ShortcutAndWidgetContainer items = layout.getShortcutsAndWidgets();
		for (int i = 0; i < items.getChildCount(); i++) {
			labels.add(((BubbleTextView) items.getChildAt(i)).getText().toString());
		}
		return labels;
	}

	private BubbleTextView icon(String label) {
		for (View v : launcher.getWorkspace().getAllItemViews()) {
			if (v instanceof BubbleTextView && label.equals(((BubbleTextView) v).getText().toString())) {
				return (BubbleTextView) v;
			}
		}
		return null;
	}

	@Test
	public void startsWithTheDefaultLayout() {
		CellLayout firstPage = (CellLayout) launcher.getWorkspace().getPageAt(0);
		List<String> page = labels(firstPage);
		assertTrue(page.toString(), page.contains("Settings") && page.contains("Email"));
		assertEquals(5, page.size());
		List<String> dock = labels(launcher.getHotseat().getLayout());
		assertEquals("[Dialer, Contacts, Messaging, Browser, Camera]", dock.toString());
		// An app of the layout that the device lacks is left out.
		assertTrue(firstPage.isOccupied(0, 0));
		assertFalse(firstPage.isOccupied(1, 1));
		// The first start also puts the apps' folders by category in the last page's first row.
		View folder = ((CellLayout) launcher.getWorkspace().getPageAt(2)).getChildAt(0, 0);
		assertEquals("Photography", ((FolderInfo) folder.getTag()).title.toString());
	}

	@Test
	public void tapStartsTheApp() {
		icon("Settings").performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(SETTINGS, started.getComponent());
	}

	@Test
	public void newRowShowsAfterReload() throws Exception {
		ShortcutInfo info = new ShortcutInfo();
		info.setActivity(app, SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK);
		info.title = "Settings";
		// Through LauncherProvider, as the program adds a row.
		LauncherModel.addItemToDatabase(app, info, -100L, 0, 3, 3, true);
		assertNull(icon("Settings", 3, 3));

		launcher.getModel().forceReload();
		waitFor(() -> icon("Settings", 3, 3) != null);
	}

	private BubbleTextView icon(String label, int cellX, int cellY) {
		View v = ((CellLayout) launcher.getWorkspace().getPageAt(0)).getChildAt(cellX, cellY);
		return v instanceof BubbleTextView && label.equals(((BubbleTextView) v).getText().toString())
				? (BubbleTextView) v : null;
	}

	@Test
	public void theDockGestureHidesTheDockAndThePagesTakeItsPlace() {
		View dock = launcher.findViewById(R.id.hotseat);
		ViewGroup.MarginLayoutParams pages = (ViewGroup.MarginLayoutParams) launcher.getWorkspace().getLayoutParams();
		// the shake is bound to showing and hiding the dock
		int shake = com.cysanix.launcher.preferences.Gestures.GestureIds.GESTURE_DEVICE_SHAKING;
		Settings2.getSettingPreferences(app).edit().putInt(com.cysanix.launcher.preferences.Gestures.getGesturePreferenceKeyByType(shake),
				com.cysanix.launcher.preferences.Gestures.GestureActions.GESTURE_HIDDEN_DOCK_SHOW_HIDE).commit();
		launcher.runGestureAction(shake);
		assertEquals(View.GONE, dock.getVisibility());
		assertEquals(0, pages.bottomMargin);
		launcher.runGestureAction(shake);
		assertEquals(View.VISIBLE, dock.getVisibility());
		assertEquals(dock.getLayoutParams().height, pages.bottomMargin);
	}

	@Test
	public void longPressOnEmptySpaceOpensTheHomeMenu() {
		assertNull(launcher.getHomeMenuPopup());
		launcher.getWorkspace().getPageAt(0).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(launcher.getHomeMenuPopup());
		assertFalse(launcher.getHomeMenuPopup().isDismissed());
	}

	@Test
	public void theHomeMenusAddItemPutsThePickedShortcutOnThePage() {
		launcher.getWorkspace().getPageAt(0).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		View add = find(shadowOf(app).getLatestPopupWindow().getContentView(), "Add item");
		add.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.intent.getAction());

		// The system picker answers with the name of the home menu's entry that was chosen.
		shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent(Intent.ACTION_CREATE_SHORTCUT).putExtra(Intent.EXTRA_SHORTCUT_NAME, "All apps"));
		assertNotNull(icon("All apps"));
	}

	@Test
	public void aPictureChosenFromTheHomeMenusWallpaperBecomesTheWallpaper() throws Exception {
		launcher.getWorkspace().getPageAt(0).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		find(shadowOf(app).getLatestPopupWindow().getContentView(), launcher.getString(R.string.group_wallpapers)).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(WallpapersActivity.class.getName(), chooser.intent.getComponent().getClassName());

		// The chooser hands on to a gallery's picker, whose picked picture comes back to the launcher
		// (a tall one: the one-screen crop fits it without a zoom).
		File picked = new File(app.getCacheDir(), "picked.png");
		Bitmap picture = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(launcher).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent cropIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(CropWallpaper.class.getName(), cropIntent.getComponent().getClassName());

		// The crop screen, one screen wide, sets it as the wallpaper and keeps that scroll mode.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CropWallpaper crop = Robolectric.buildActivity(CropWallpaper.class, cropIntent).setup().get();
		waitFor(() -> crop.cropImageView.highlights.size() == 1);
		crop.findViewById(R.id.mode_h).performClick();
		crop.findViewById(R.id.save).performClick();
		waitFor(crop::isFinishing);
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertEquals(2, Settings2.getSettingPreferences(app).getInt("workspace.wallpaper_mode", 0));
	}

	@Test
	public void aWeekAfterTheFirstStartTheLauncherSendsItsDailyAndWeeklyReports() throws Exception {
		AirLogServer airLog = new AirLogServer();
		airLog.start();
		try {
			AirLogAgent.setServerUrl(airLog.getUrl());
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			// The smart page's consent to the logs, as AgreementManager keeps it.
			app.getSharedPreferences("preference_smart_page", 0).edit().putBoolean("preference_smart_page_is_agree_41", true).commit();
			FlurryAgent.setLogEnabled(true);
			// The first start noted the time; a week later the launcher starts again.
			long weekAgo = System.currentTimeMillis() - 8 * AirLogReporter.DAILY;
			app.getSharedPreferences("AirLogEventTracker", 0).edit().putLong("LastAirLogDailyReport", weekAgo).commit();
			app.getSharedPreferences("AppEventTracker", 0).edit().putLong("LastFavoritesReport", weekAgo).commit();
			startLauncher();

			List<String> daily = new ArrayList<String>();
			waitFor(() -> {
				daily.clear();
				for (AirLogServer.Event event : airLog.getEvents()) {
					daily.add(event.id);
				}
				return daily.contains("appcategory") && daily.contains("appbattery");
			});
			boolean weekly = false;
			for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("FlurryAgent")) {
				weekly |= line.msg.startsWith("event " + AppEventTracker.EVENT_USER_SETTINGS_STATUS);
			}
			assertTrue(weekly);
		} finally {
			FlurryAgent.setLogEnabled(false);
			airLog.stop();
		}
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void badgeBroadcastShowsTheCount() {
		BubbleTextView settings = icon("Settings");
		Bitmap before = draw(settings);

		Intent badge = new Intent(Launcher.ACTION_BADGE_COUNT_CHANGED);
		badge.putExtra("badge_packageName", SETTINGS.getPackageName());
		badge.putExtra("badge_className", SETTINGS.getClassName());
		badge.putExtra("badge_count", 3);
		app.sendBroadcast(badge);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(3, launcher.getBadgeCountList().getBadgeCount(SETTINGS));
		assertFalse("no badge drawn", before.sameAs(draw(settings)));

		badge.putExtra("badge_count", 0);
		app.sendBroadcast(badge);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the badge stays", before.sameAs(draw(settings)));
	}

	@Test
	public void swipeTurnsThePageWithTheChosenEffect() throws Exception {
		Settings2.setWorkspaceTransitionEffect(launcher, TransitionEffect.CUBE);
		launcher.getWorkspace().setup(launcher);
		Workspace workspace = launcher.getWorkspace();
		assertTrue(workspace.getPageCount() > 1);
		int y = workspace.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, y, 0));
		for (int x = 860; x >= 300; x -= 40) {
			workspace.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// Half way: the next page turns in as a cube face.
		assertTrue(workspace.getPageAt(1).getRotationY() != 0f);
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 300, y, 0));
		// Frames: time passes and the screen is drawn, which runs the snap animation.
		View root = launcher.getWindow().getDecorView();
		for (int i = 0; i < 60 && workspace.getCurrentPage() != 1; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			draw(root);
		}
		assertEquals(1, workspace.getCurrentPage());
	}

	private static Bitmap draw(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}
}
