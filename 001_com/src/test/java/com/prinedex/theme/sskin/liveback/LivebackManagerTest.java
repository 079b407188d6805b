package com.prinedex.theme.sskin.liveback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.cysanix.launcher.theme.ThemeTestSupport;
import com.prinedex.theme.sskin.ThemeManager;
import com.prinedex.theme.sskin.ThmThemePackage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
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

	@After
	public void tearDown() {
		// The update loop is shared by all drawers; releasing ends it with this test's context.
		manager.releaseLiveback();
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

	@Test
	public void pageChangingToItselfCanBePausedAndResumed() throws Exception {
		showPages(page("a", CHANGE_TO_B) + page("b", CHANGE_TO_B));

		// Page a changes to b, and b, shown with it, to itself. The home screen is left and
		// entered again meanwhile.
		manager.onPause();
		manager.onResume();
		runTasks();
		manager.onPause();
		manager.onResume();
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void waitForARemainderByAnUnsetVariableLeavesTheBackgroundShown() throws Exception {
		showPages(page("a", "<wait duration=\"MOD(1000,GETLVAR(steps))\"/>"));
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void actionDirectlyUnderTheLivebackLoads() throws Exception {
		final String wait = "<wait duration=\"1000\"/>";
		showPages(page("a", wait) + "<action name=\"idle\"><actionSequence>" + wait + "</actionSequence></action>");
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void touchRegionOfAScaledColorKeepsItsPlaceInTheColor() throws Exception {
		final String[] command = new String[1];
		manager.setCommandListener((action, params) -> command[0] = action);
		// A color of 100 at half scale covers 25..75; its region, the lower right quarter, then
		// covers 50..75.
		showPages("<page name=\"a\" src=\"p.png\"><color left=\"0\" top=\"0\" width=\"100\" height=\"100\" scale=\"50\" color=\"0xFF00FF00\">"
				+ "<touchTrigger left=\"50\" top=\"50\" width=\"50\" height=\"50\"><do action=\"hit\"/></touchTrigger>"
				+ "<action name=\"hit\"><actionSequence><command kind=\"hit\"/></actionSequence></action></color></page>");

		tap(30, 30);
		assertEquals(null, command[0]);
		tap(60, 60);
		assertEquals("hit", command[0]);
	}

	@Test
	public void commandsAreForwardedAfterTheThemeChanges() throws Exception {
		final String[] command = new String[1];
		manager.setCommandListener((action, params) -> command[0] = action);
		load(THEME);
		// The switch reports the old liveback released (false) before the new one loads.
		manager.setLivebackChangeListener((success, rolling) -> result[0] = success ? success : null);
		result[0] = null;
		showPages(page("a", "<command kind=\"hit\"/>"));
		assertEquals("hit", command[0]);
	}

	private void tap(float x, float y) {
		manager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		manager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		runTasks();
	}

	static final String CHANGE_TO_B = "<changePage toPage=\"b\" duration=\"60000\" effect=\"slide\"/>";

	/** A page whose actions run as it starts. */
	private static String page(String name, String actions) {
		return "<page name=\"" + name + "\" src=\"p.png\" state=\"go\"><stateTrigger state=\"go\"><do action=\"start\"/></stateTrigger>"
				+ "<action name=\"start\"><actionSequence>" + actions + "</actionSequence></action></page>";
	}

	/** Shows page a of the given pages from a theme outside an APK, whose scheme and images are files. */
	private void showPages(String pages) throws InterruptedException {
		final String scheme = "<liveback type=\"complex\"><transition type=\"slide\"><background page=\"a\"/></transition>"
				+ pages + "</liveback>";
		manager.onChangeWorkspaceCount(1);
		manager.enable(true);
		manager.onResume();
		manager.onThemeChanged(new ThmThemePackage(ctx) {
			public String getThemedString(String name) {
				return scheme;
			}
			public Drawable getThemedDrawableLiveback(String name, boolean existCheck, boolean defaultCopy) {
				return new BitmapDrawable(ctx.getResources(), Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
			}
		});
		for (int i = 0; i < 250 && result[0] == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Boolean.TRUE, result[0]);
		Shadows.shadowOf((SurfaceView) container.getChildAt(0)).getFakeSurfaceHolder().emitSurfaceChanged(0, 100, 200);
		runTasks();
	}

	/** Steps the looper: a running page change reposts itself at once while the test's clock stands still. */
	private static void runTasks() {
		for (int i = 0; i < 20; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}
}
