package com.cysanix.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.usersettings.UserSettingsMainActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the launcher's screen tests share: waiting on the main looper, the settings pages, the toasts. */
public final class LauncherTestSupport {

	/** Runs the main looper until the condition holds; fails after about 5 s. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.call());
	}

	/** Starts the launcher as the home screen does and waits until it has bound its layout. */
	public static Launcher startLauncher() throws Exception {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
		waitFor(() -> !launcher.isWorkspaceLoading());
		return launcher;
	}

	/** Opens the settings on the page that the fragment shows, as the launcher's menus do; null if it is not shown. */
	public static <T extends Fragment> T openSettings(Class<T> page) {
		PreferenceActivity settings = Robolectric.buildActivity(UserSettingsMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserSettingsMainActivity.class)
						.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, page.getName())).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : settings.getFragmentManager().getFragments()) {
			if (page.isInstance(f)) {
				return page.cast(f);
			}
		}
		return null;
	}

	/** The message of the launcher's icon toast: its title line. */
	public static String toastTitle() {
		Toast toast = ShadowToast.getLatestToast();
		View view = toast == null ? null : toast.getView();
		TextView title = view == null ? null : (TextView) view.findViewById(R.id.toast_with_icon_msg1);
		return title == null ? "" : title.getText().toString();
	}

	private LauncherTestSupport() {
	}
}
