/*
 * Calls the methods of the script interface named android on the wallpaper page's WebView and
 * checks what each starts or saves. Before each test the store is opened on the wallpaper group
 * and the interface object is taken from the WebView's Robolectric shadow. The activities started
 * so far are then cleared, so each test sees only what its own call starts. Images come from the
 * per-test store server, and the https tests check the address each WebView loads.
 */
package com.cysanix.store;

import static com.cysanix.store.StoreServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;
import android.webkit.WebView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.theme.ThemeInfo;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.store.imagnet.ImagnetFragment2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;

/** The wallpaper page's script bridge "android": share, download, set as wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperBridgeTest {

	@Rule
	public final StoreServerTestSupport.Server store = new StoreServerTestSupport.Server();
	private Object bridge;
	private Application app;
	private StoreMainActivity activity;
	private WebView page;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The download test expects a file under external storage, so write permission is granted
		// first.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity = StoreMainActivityTest.open(new Intent(app, StoreMainActivity.class)
				.putExtra("com.cysanix.store.KEY_INTENT_SELECT_B2SHOP", "b2shop://wallpaper"));
		page = activity.findViewById(R.id.storeImagnetWebView);
		// The object registered under the name "android"; call looks up its methods by name.
		bridge = shadowOf(page).getJavascriptInterface("android");
		shadowOf(app).clearNextStartedActivities();
	}

	/**
	 * Invokes a method that takes one String by name. setAccessible lets invoke work even when the
	 * bridge's class is not public, and idling the main looper runs whatever the method posted
	 * there.
	 */
	private void call(String method, String argument) throws Exception {
		Method m = bridge.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(bridge, argument);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shareSendsTheLink() throws Exception {
		call("doShare", "http://wallpaper/1");
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// The started intent is a chooser, and the SEND intent sits inside it as EXTRA_INTENT with
		// the link as its text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://wallpaper/1", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void downloadSavesTheImageToTheGallery() throws Exception {
		final File folder = new File(Environment.getExternalStorageDirectory(), "imagnet");
		call("doDownload", store.server.getBaseUrl() + "/img/wall_1.png");
		// The file and the scan broadcast come after a background download, so the test waits for
		// a second entry in the imagnet folder and for a media-scan broadcast as the latest one.
		waitFor(() -> folder.list() != null && folder.list().length > 1
				&& !shadowOf(app).getBroadcastIntents().isEmpty()
				&& Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction()));
		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		// The scan broadcast's data is the saved file's path. A name starting with imagnet_ and a
		// non-zero length show that the image was written.
		File saved = new File(scan.getData().getPath());
		assertTrue(saved.getName().startsWith("imagnet_"));
		assertTrue(saved.length() > 0);
	}

	@Test
	public void setAsWallpaperHandsTheImageOn() throws Exception {
		call("settingWallpaper", store.server.getBaseUrl() + "/img/wall_2.png");
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertNotNull(chooser);
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		// The ATTACH_DATA intent inside the chooser points at a local copy of the image, which
		// must already exist.
		assertTrue(new File(attach.getData().getPath()).exists());
	}

	@Test
	public void aLiveWallpaperIsTurnedOffFirst() throws Exception {
		ThemeInfo live = new ThemeInfo();
		live.packageName = "com.cysanix.theme.sample1";
		// liveback = 1 marks the stored theme as having a live wallpaper, so the bridge is
		// expected to start nothing and ask first.
		live.liveback = 1;
		live.fullPath = "/data/app/com.cysanix.theme.sample1.apk";
		ResourceManager.getSharedPreferences(app).edit().putString("theme", live.flattenToString()).commit();

		call("settingWallpaper", store.server.getBaseUrl() + "/img/wall_3.png");
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.setting_theme_wallpaper_off_title), ((TextView) dialog.findViewById(R.id.title)).getText().toString());

		// Confirming writes theme.liveback_on as false and then goes on to the chooser, which
		// arrives later and is waited for.
		dialog.findViewById(R.id.btn_preference_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, ResourceManager.getSharedPreferences(app).getBoolean("theme.liveback_on", true));
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent attach = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
	}

	@Test
	public void thePageWithTheBridgeLoadsOverHttps() {
		assertTrue(page.getUrl().startsWith("https://"));
	}

	@Test
	public void theLockerPageWithTheBridgeLoadsOverHttps() {
		// The locker fragment is built by hand outside the activity, and only its view is created,
		// to read the WebView's address.
		WebView locker = new ImagnetFragment2().onCreateView(activity.getLayoutInflater(), null, null).findViewById(R.id.storeImagnetWebView);
		assertTrue(locker.getUrl().startsWith("https://"));
	}
}
