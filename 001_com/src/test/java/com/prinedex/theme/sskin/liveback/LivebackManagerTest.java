package com.prinedex.theme.sskin.liveback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.cysanix.launcher.theme.ThemeTestSupport;
import com.prinedex.theme.sskin.ThemeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The live theme background as the launcher drives it: a theme package (test data: the APK that
 * aapt makes from src/test/theme, a "page" liveback of two backgrounds) opened by ThemeManager and
 * handed to a LivebackManager on a container.
 */
@RunWith(RobolectricTestRunner.class)
public class LivebackManagerTest {
	static final String THEME = ThemeTestSupport.THEME;

	Context ctx;
	FrameLayout container;
	LivebackManager manager;
	final Boolean[] result = new Boolean[2];

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		ThemeTestSupport.installPackage(ctx);

		container = new FrameLayout(ctx);
		manager = new LivebackManager(ctx, container, 100, 200);
		manager.setLivebackChangeListener((success, rolling) -> {
			result[0] = success;
			result[1] = rolling;
		});
	}

	private void load(String pkg) throws InterruptedException {
		ThemeManager themeManager = new ThemeManager(ctx, true);
		themeManager.openTheme(pkg);
		manager.onThemeChanged(themeManager.getThemePackage());
		for (int i = 0; i < 250 && result[0] == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void themeWithLivebackShowsItsPagesOnTheContainer() throws Exception {
		manager.onChangeWorkspaceCount(3);
		manager.enable(true);
		manager.onResume();
		load(THEME);

		assertEquals(Boolean.TRUE, result[0]);
		assertEquals(Boolean.TRUE, result[1]);
		assertEquals(1, container.getChildCount());
		assertTrue(container.getChildAt(0) instanceof SurfaceView);

		// Hidden again: the view leaves the container.
		manager.enable(false);
		assertEquals(0, container.getChildCount());
	}

	@Test
	public void packageWithoutLivebackIsReleased() throws Exception {
		manager.enable(true);
		load(ctx.getPackageName());

		assertEquals(Boolean.FALSE, result[0]);
		assertEquals(Boolean.FALSE, result[1]);
		assertEquals(0, container.getChildCount());
	}

	@Test
	public void scrollingPastTheFirstHomeScreenWrapsToTheLastPage() throws Exception {
		manager.onChangeWorkspaceCount(3);
		manager.onResume();
		load(THEME);
		manager.enableRolling(true);
		assertEquals(0, manager.getCurPageIndex());

		// One home screen of overscroll to the left (3 screens: a step of 0.5), then the launcher
		// lands on the last screen.
		manager.onChangeOffsets(-0.5f);
		manager.setCurrentWorkspace(2);
		assertEquals(1, manager.getCurPageIndex());

		manager.enableRolling(false);
		assertEquals(-1, manager.getCurPageIndex());
	}
}
