/*
 * Robolectric tests of launcher activities, services and receivers. One drives the folder app
 * picker from the launcher's request, through its checkboxes and result, back into the model's
 * drawer folder. One checks that two screens resolve as declared activities. One creates the usage
 * service with yesterday's stored visible time and expects it reported, cleared and rescheduled.
 * One plugs in earphones with overlay drawing denied and follows the permission dialog to the
 * settings intent.
 */
package com.cysanix.launcher;

import static com.cysanix.launcher.LauncherTestSupport.startLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cysanix.launcher.batteryheadset.BatteryUsageManageService;
import com.cysanix.launcher.batteryheadset.HeadsetConnectionReceiver;
import com.cysanix.launcher.datasource.db.AppRow;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.usersettings.WidgetGridAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The launcher's own screens and receivers that its jobs start: the folder app picker adds and
 * removes a drawer folder's apps, the dock picker and the system-app notice resolve, the usage
 * service's start reaches the visible-time recorder, and earphones plugged in without the
 * draw-over-apps permission ask for it on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CoreComponentsTest {

	/**
	 * Installs the device apps before the launcher starts, so its first load sees them.
	 */
	private Launcher startLauncher(Application app) throws Exception {
		StartApp.installDeviceApps(app);
		return LauncherTestSupport.startLauncher();
	}

	/** The titles in the drawer folder of category 3, as the rows hold them. */
	private static List<String> categoryFolder(LauncherModel model, FolderInfo[] found) {
		List<String> titles = new ArrayList<String>();
		// found is an out parameter: slot 0 gets the last folder of category 3 seen, or keeps its
		// old value if there is none, while titles from every such folder go into one list.
		for (FolderInfo folder : model.getAllAppsFolders()) {
			if (folder.categoryId == 3) {
				found[0] = folder;
				for (ItemInfo item : folder.contents) {
					titles.add(String.valueOf(item.title));
				}
			}
		}
		return titles;
	}

	@Test
	public void folderAppPickerPutsTheChosenAppsInTheDrawerFolder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartApp.installApp(app.getPackageManager(), new ComponentName("com.test.zebra", "com.test.zebra.Main"), "Zebra");
		StartApp.installApp(app.getPackageManager(), new ComponentName("com.test.apple", "com.test.apple.Main"), "Apple");
		StartApp.installApp(app.getPackageManager(), new ComponentName("com.test.mango", "com.test.mango.Main"), "Mango");
		// Zebra and Apple go into category 3, and Mango is installed but left out so the picker
		// can add it.
		for (String pkg : new String[] { "com.test.zebra", "com.test.apple" }) {
			AppRow row = new AppRow();
			row.packageName = pkg;
			row.categoryId = 3;
			CategoryDatabase.getInstance().addCategoryApp(row);
		}
		Launcher launcher = startLauncher(app);
		LauncherModel model = LauncherApp.getInstance().getModel();
		// Turning auto folders on is expected to make a drawer folder for category 3;
		// waitForBinding lets the worker reload and the bind reach the main thread.
		model.toggleAutoFolder(launcher, true);
		DrawerTest.waitForBinding();
		FolderInfo[] found = new FolderInfo[1];
		assertTrue(categoryFolder(model, found).contains("Apple"));
		FolderInfo folder = found[0];

		// The drawer folder's "Add apps" (its folder listener) starts the picker for it.
		launcher.openFolderAppPicker(folder);
		// The launcher starts the picker for a result, and the request is kept so the result can
		// be fed back later; it must also resolve to a declared activity.
		ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
		assertNotNull(app.getPackageManager().resolveActivity(pick.intent, 0));
		FolderAppChooseActivity chooser = Robolectric.buildActivity(FolderAppChooseActivity.class, pick.intent).setup().get();
		FolderAppChooseFragment fragment = (FolderAppChooseFragment) chooser.getFragmentManager().findFragmentByTag("folderfragment");
		AbsListView list = fragment.getListView();
		// The counter reads the folder's app count, a slash, then the list size, for example "2/9"
		// for two apps in the folder and nine apps listed.
		assertEquals(folder.contents.size() + "/" + list.getAdapter().getCount(), ((TextView) chooser.findViewById(R.id.counter)).getText().toString());
		// Mango is ticked, Apple unticked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String title = String.valueOf(((WidgetGridAdapter.WidgetItem) list.getAdapter().getItem(i)).title);
			if (title.equals("Mango") || title.equals("Apple")) {
				// A click toggles the item, so one click each flips Mango in and Apple out, and
				// Zebra stays as it was.
				list.performItemClick(null, i, i);
			}
		}
		chooser.findViewById(R.id.btn_preference_ok).performClick();
		assertTrue(chooser.isFinishing());
		// Robolectric does not deliver the chooser's result on its own, so receiveResult hands its
		// code and intent to the launcher, which then updates the folder.
		shadowOf(launcher).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		DrawerTest.waitForBinding();

		List<String> inFolder = categoryFolder(model, found);
		assertTrue(inFolder.toString(), inFolder.contains("Mango") && inFolder.contains("Zebra"));
		assertFalse(inFolder.contains("Apple"));
		// The launcher's picker-open flag must be clear once the result has come back.
		assertFalse(Launcher.isChooserOpen);
	}

	@Test
	public void theDockPickerAndTheSystemAppNoticeAreRegistered() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		for (Class<?> screen : new Class<?>[] { HotseatAppChooseActivity.class, SystemAppUninstallActivity.class }) {
			// An explicit intent per class resolves only if that activity is declared in the
			// manifest.
			assertNotNull(screen.getName(), context.getPackageManager().resolveActivity(new Intent(context, screen), 0));
		}
	}

	@Test
	public void theUsageServiceStartReportsTheVisibleTimeOnceADay() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences pref = app.getSharedPreferences(LauncherVisibleTimeRecorder.PREF_USED_TIME, Context.MODE_PRIVATE);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Calendar.MONTH counts from zero, hence the + 1; yesterday's date is stored with 2 hours
		// (7 200 000 ms) of visible time, so the service start finds a finished day.
		pref.edit().putInt("MONTH", yesterday.get(Calendar.MONTH) + 1).putInt("DAY", yesterday.get(Calendar.DAY_OF_MONTH))
				.putLong(LauncherVisibleTimeRecorder.PREF_KEY_USED_TIME, 2 * 3600 * 1000L).commit();

		Robolectric.buildService(BatteryUsageManageService.class).create();
		// Idling runs what the service posted; afterwards the date must be today and the stored
		// time removed.
		shadowOf(Looper.getMainLooper()).idle();

		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.MONTH) + 1, pref.getInt("MONTH", 0));
		assertEquals(today.get(Calendar.DAY_OF_MONTH), pref.getInt("DAY", 0));
		assertFalse(pref.contains(LauncherVisibleTimeRecorder.PREF_KEY_USED_TIME));
		// The next report is a day later, to the recorder itself.
		boolean again = false;
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Any scheduled alarm whose PendingIntent targets LauncherVisibleTimeRecorder counts; the
		// service's other alarms are ignored.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent target = shadowOf(alarm.operation).getSavedIntent();
			again |= LauncherVisibleTimeRecorder.class.getName().equals(target.getComponent().getClassName());
		}
		assertTrue(again);
	}

	@Test
	public void anEarphonesRequestForTheOverlayPermissionAsksOnTheHomeScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Launcher launcher = startLauncher(app);
		// Earphones plugged in while the launcher may not draw over other apps.
		ShadowSettings.setCanDrawOverlays(false);
		Robolectric.buildService(BatteryUsageManageService.class).create();
		// The receiver's static last connection time is set 7 000 ms in the past before the plug
		// broadcast is sent.
		ReflectionHelpers.setStaticField(HeadsetConnectionReceiver.class, "lastConnectionTime", System.currentTimeMillis() - 7000L);
		// State 1 in ACTION_HEADSET_PLUG means a headset was plugged in.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals(launcher.getString(R.string.headset_connection_permission_request_drawoverlays),
				((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
		dialog.findViewById(R.id.btn_preference_ok).performClick();
		Intent settings = shadowOf(launcher).getNextStartedActivity();
		// Other activities may have been started first; the loop skips them until one carries the
		// overlay-permission action, or ends at null.
		while (settings != null && !Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(settings.getAction())) {
			settings = shadowOf(launcher).getNextStartedActivity();
		}
		assertNotNull(settings);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
		// The settings screen is aimed at this app through a package: URI.
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
	}
}
