/*
 * Robolectric tests that drive the launcher through synthetic touches on its DragLayer and then
 * check both the view tree and the favorites table. setUp starts the launcher once per test and
 * keeps its DragLayer and first page, which every helper reads. touch builds each MotionEvent from
 * the shared clock, cellCenter turns a cell into DragLayer coordinates for touch, and drag strings
 * these into a long press, five moves and a release. row reads an item's saved position back by
 * id, and tests pick its columns by index.
 */
package com.cysanix.launcher;

import static com.cysanix.launcher.LauncherTestSupport.startLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo.FavoritesColumn;
import com.cysanix.launcher.usersettings.WidgetGridAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * From the Launcher start, by touches on the home screen: an icon dragged to another cell
 * or page moves there, dropped on the remove target (or flung up) its row goes, on the info target
 * the app's details open, dropped on another icon the two make a folder that opens, gives an item
 * back to a cell and takes a new name, a widget's resize frame sits over it and saves the new span (and, from the top
 * edge, the new cell), a moved widget takes the free area of its span nearest to where it is let
 * go (or goes back to its cell when there is none), a tap on an empty dock cell puts the app
 * picked for it there, the launcher's own all-apps shortcut opens the drawer, and the
 * INSTALL_SHORTCUT / UNINSTALL_SHORTCUT broadcasts add and remove an icon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeDragAndDropTest {
	private Application app;
	private Launcher launcher;
	private DragLayer dragLayer;
	private CellLayout page;
	/**
	 * Event clock shared by every touch call; each event pushes it on by 16 ms, so successive
	 * events never share a timestamp.
	 */
	private long time;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StartApp.installDeviceApps(app);
		launcher = startLauncher();
		dragLayer = launcher.getDragLayer();
		page = (CellLayout) launcher.getWorkspace().getPageAt(0);
		// Seeded from uptime so synthetic event times sit near the real looper clock rather than
		// at zero.
		time = SystemClock.uptimeMillis();
	}

	private void touch(int action, int[] xy) {
		// The first argument reads the clock before the increment and the second after it, so from
		// time 1000 the event has down time 1000 and event time 1016, and the clock is left at
		// 1016.
		MotionEvent ev = MotionEvent.obtain(time, time += 16, action, xy[0], xy[1], 0);
		dragLayer.dispatchTouchEvent(ev);
		// Recycled only after dispatch returns, since the DragLayer handles the event
		// synchronously.
		ev.recycle();
	}

	/** The centre of the cell (x, y) of the first page, in the DragLayer. */
	private int[] cellCenter(int x, int y) {
		return cellCenter(page, x, y);
	}

	/**
	 * Adding half a cell's width and height to the point cellToPoint writes gives the cell's
	 * centre, which is then mapped from the layout into the DragLayer's coordinates, the space
	 * that touch dispatches in.
	 */
	private int[] cellCenter(CellLayout layout, int x, int y) {
		int[] xy = new int[2];
		layout.cellToPoint(x, y, xy);
		xy[0] += layout.getCellWidth() / 2;
		xy[1] += layout.getCellHeight() / 2;
		dragLayer.getDescendantCoordRelativeToSelf(layout, xy);
		return xy;
	}

	/** Long presses the item at from, moves it to to and lets go. */
	private void drag(View item, int[] from, int[] to) {
		// The DOWN comes before the long click so the DragLayer has seen where the finger went
		// down when the drag starts.
		touch(MotionEvent.ACTION_DOWN, from);
		assertTrue(item.performLongClick());
		// Runs the work the long click posted; the drag must be live before any move is sent, or
		// the moves would go nowhere.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.getDragController().isDragging());
		// Integer interpolation in five steps whose last lands exactly on to: from x 100 to x 400
		// gives 160, 220, 280, 340 and 400.
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, new int[] { from[0] + (to[0] - from[0]) * i / 5,
					from[1] + (to[1] - from[1]) * i / 5 });
		}
		touch(MotionEvent.ACTION_UP, to);
		// Half a second of looper time lets drop animations and database writes finish before the
		// test asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Column order is fixed and tests read by index: 0 container, 1 cellX, 2 cellY, 3 spanX, 4
	 * item type, 5 screen, 6 spanY. A missing row yields null, which the removal tests assert on;
	 * otherwise the cursor sits on the row and the caller must close it.
	 */
	private Cursor row(long id) {
		Cursor c = app.getContentResolver().query(FavoritesDbInfo.CONTENT_URI,
				new String[] { FavoritesColumn.CONTAINER.getFieldName(), FavoritesColumn.CELLX.getFieldName(),
						FavoritesColumn.CELLY.getFieldName(), FavoritesColumn.SPANX.getFieldName(),
						FavoritesColumn.ITEM_TYPE.getFieldName(), FavoritesColumn.SCREEN.getFieldName(),
						FavoritesColumn.SPANY.getFieldName() },
				FavoritesColumn.ID.getFieldName() + "=?", new String[] { String.valueOf(id) }, null);
		if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		return c;
	}

	@Test
	public void dragToAnotherCellMovesTheItem() {
		View settings = page.getChildAt(0, 0);
		ItemInfo info = (ItemInfo) settings.getTag();
		drag(settings, cellCenter(0, 0), cellCenter(2, 2));

		assertSame(settings, page.getChildAt(2, 2));
		assertNull(page.getChildAt(0, 0));
		Cursor c = row(info.id);
		assertEquals(2, c.getInt(1));
		assertEquals(2, c.getInt(2));
		c.close();
	}

	@Test
	public void dragToTheEdgeMovesTheItemToTheNextPage() {
		View settings = page.getChildAt(0, 0);
		ItemInfo info = (ItemInfo) settings.getTag();
		Workspace workspace = launcher.getWorkspace();
		int[] from = cellCenter(0, 0);
		touch(MotionEvent.ACTION_DOWN, from);
		assertTrue(settings.performLongClick());
		shadowOf(Looper.getMainLooper()).idle();
		// Held at the right edge, the pages turn to the next one.
		touch(MotionEvent.ACTION_MOVE, new int[] { dragLayer.getWidth() / 2, from[1] });
		touch(MotionEvent.ACTION_MOVE, new int[] { dragLayer.getWidth() - 2, from[1] });
		View root = launcher.getWindow().getDecorView();
		// Each round advances the looper one frame and draws the whole window into a fresh bitmap,
		// since View.computeScroll runs from draw and a scroller-driven page turn only moves on
		// then; it stops once page 1 is current or after 100 rounds.
		for (int i = 0; i < 100 && workspace.getCurrentPage() != 1; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		CellLayout next = (CellLayout) workspace.getPageAt(1);
		int[] to = cellCenter(next, 1, 1);
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		assertSame(settings, next.getChildAt(1, 1));
		Cursor c = row(info.id);
		// The screen column holds a screen id, not a page index, so it is compared with the id the
		// workspace lists second in its order.
		assertEquals(workspace.getScreenOrder().get(1).longValue(), c.getLong(5));
		assertEquals(1, c.getInt(1));
		assertEquals(1, c.getInt(2));
		c.close();
	}

	/**
	 * Reference identity, so these checks prove the very same View was moved rather than a new one
	 * built for the item.
	 */
	private static void assertSame(View expected, View actual) {
		assertTrue(expected == actual);
	}

	@Test
	public void dropOnTheRemoveTargetDeletesTheRow() {
		View settings = page.getChildAt(0, 0);
		ItemInfo info = (ItemInfo) settings.getTag();
		View remove = launcher.findViewById(R.id.remove_target_text);
		// The centre of the remove target in its own coordinates, mapped into the DragLayer so
		// drag can aim there.
		int[] target = { remove.getWidth() / 2, remove.getHeight() / 2 };
		dragLayer.getDescendantCoordRelativeToSelf(remove, target);

		drag(settings, cellCenter(0, 0), target);

		assertNull(row(info.id));
		assertNull(page.getChildAt(0, 0));
	}

	@Test
	public void dropOnTheInfoTargetOpensTheAppsDetails() {
		View settings = page.getChildAt(0, 0);
		View info = launcher.findViewById(R.id.info_target_text);
		int[] target = { info.getWidth() / 2, info.getHeight() / 2 };
		dragLayer.getDescendantCoordRelativeToSelf(info, target);

		drag(settings, cellCenter(0, 0), target);

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
		// The details intent carries the dragged app's package as a package: URI.
		assertEquals("package:com.android.settings", started.getDataString());
		// The item goes back to its cell.
		assertSame(settings, page.getChildAt(0, 0));
	}

	@Test
	public void aFlingUpDeletesTheItem() {
		View email = page.getChildAt(0, 1);
		ItemInfo info = (ItemInfo) email.getTag();
		int[] from = cellCenter(0, 1);
		touch(MotionEvent.ACTION_DOWN, from);
		assertTrue(email.performLongClick());
		shadowOf(Looper.getMainLooper()).idle();
		// Thrown upwards, let go far below the remove target.
		for (int i = 1; i <= 3; i++) {
			// Three jumps of 150 px, 16 ms apart, give a fast upward velocity; the drop is judged
			// by that speed, not by where the finger stops.
			touch(MotionEvent.ACTION_MOVE, new int[] { from[0], from[1] - 150 * i });
		}
		touch(MotionEvent.ACTION_UP, new int[] { from[0], from[1] - 450 });
		// A longer wait than drag's 500 ms, leaving time for the fling's animation to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

		assertNull(row(info.id));
		assertNull(page.getChildAt(0, 1));
	}

	@Test
	public void iconDroppedOnAnIconMakesAFolder() {
		View email = page.getChildAt(0, 1);
		ShortcutInfo emailInfo = (ShortcutInfo) email.getTag();
		ShortcutInfo settingsInfo = (ShortcutInfo) page.getChildAt(0, 0).getTag();

		drag(email, cellCenter(0, 1), cellCenter(0, 0));

		View folder = page.getChildAt(0, 0);
		assertTrue(folder instanceof FolderIcon);
		FolderInfo folderInfo = (FolderInfo) folder.getTag();
		// The folder holds both icons: the dragged one and the one it was dropped on.
		assertEquals(2, folderInfo.contents.size());
		Cursor c = row(folderInfo.id);
		// Column 4 is the item type; the new folder has its own row.
		assertEquals(2, c.getInt(4));
		c.close();
		c = row(emailInfo.id);
		// Each member's container column now holds the folder's id instead of the page's container
		// value.
		assertEquals(folderInfo.id, c.getLong(0));
		c.close();
		c = row(settingsInfo.id);
		assertEquals(folderInfo.id, c.getLong(0));
		c.close();

		// The folder opens on a tap and shows both items.
		folder.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Folder open = launcher.getOpenFolder();
		assertNotNull(open);
		assertEquals(2, open.getItemCount());
	}

	@Test
	public void anItemDraggedOutOfAFolderGoesToTheCell() {
		drag(page.getChildAt(0, 1), cellCenter(0, 1), cellCenter(0, 0));
		FolderIcon folder = (FolderIcon) page.getChildAt(0, 0);
		FolderInfo folderInfo = (FolderInfo) folder.getTag();
		folder.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Folder open = launcher.getOpenFolder();
		// The first item in reading order, its centre mapped into the DragLayer as the drag's
		// start point.
		View item = open.getItemsInReadingOrder().get(0);
		ShortcutInfo info = (ShortcutInfo) item.getTag();
		int[] from = { item.getWidth() / 2, item.getHeight() / 2 };
		dragLayer.getDescendantCoordRelativeToSelf(item, from);

		drag(item, from, cellCenter(2, 3));

		assertEquals(info, page.getChildAt(2, 3).getTag());
		// Taking one item out leaves the other in the folder's contents.
		assertEquals(1, folderInfo.contents.size());
		Cursor c = row(info.id);
		// -100 is the container value addAppWidget also passes when placing on the home page, so
		// the item is back on the page, at cellX 2 and cellY 3.
		assertEquals(-100L, c.getLong(0));
		assertEquals(2, c.getInt(1));
		assertEquals(3, c.getInt(2));
		c.close();
	}

	@Test
	public void aRenamedFolderKeepsItsName() {
		drag(page.getChildAt(0, 1), cellCenter(0, 1), cellCenter(0, 0));
		FolderIcon folder = (FolderIcon) page.getChildAt(0, 0);
		folder.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The explicit type argument fixes what getOpenFolder returns here; its edit region is
		// cast to a TextView so text and editor actions can be driven.
		TextView name = (TextView) launcher.<Folder>getOpenFolder().getEditTextRegion();

		name.requestFocus();
		name.setText("Work");
		// The IME done action commits the name, which must reach both the in-memory FolderInfo and
		// the title column.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);

		assertEquals("Work", ((FolderInfo) folder.getTag()).title.toString());
		Cursor c = app.getContentResolver().query(FavoritesDbInfo.CONTENT_URI,
				new String[] { FavoritesColumn.TITLE.getFieldName() }, FavoritesColumn.ID.getFieldName() + "=?",
				new String[] { String.valueOf(((FolderInfo) folder.getTag()).id) }, null);
		assertTrue(c.moveToFirst());
		assertEquals("Work", c.getString(0));
		c.close();
	}

	/** An installed app widget, put at (0, 2) of the first page as the widget picker's drop does. */
	private View addAppWidget(int appWidgetId) {
		// The provider is built by hand with the package set on the component, the activity info
		// and the application info, then registered with the shadow AppWidgetManager, which is
		// told binding is allowed.
		AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
		provider.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
		provider.providerInfo = new ActivityInfo();
		provider.providerInfo.packageName = provider.provider.getPackageName();
		provider.providerInfo.name = provider.provider.getClassName();
		provider.providerInfo.applicationInfo = new ApplicationInfo();
		provider.providerInfo.applicationInfo.packageName = provider.provider.getPackageName();
		// Resizable in both directions, so the resize frame offers horizontal and vertical
		// handles.
		provider.resizeMode = AppWidgetProviderInfo.RESIZE_BOTH;
		shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(provider);
		shadowOf(AppWidgetManager.getInstance(app)).setAllowedToBindAppWidgets(true);
		// The host hands out this id next; each widget test passes its own.
		shadowOf(launcher.getAppWidgetHost()).setAppWidgetIdToAllocate(appWidgetId);
		AppWidgetItemInfo widget = new AppWidgetItemInfo(provider, null, null);
		widget.spanX = 2;
		widget.spanY = 1;
		// A 2-by-1 widget on container -100 at the page's screen id, cell (0, 2), so it covers (0,
		// 2) and (1, 2) and getChildAt(0, 2) returns it.
		launcher.addPendingItem(widget, -100L, launcher.getWorkspace().getIdForScreen(page), new int[] { 0, 2 });
		return page.getChildAt(0, 2);
	}

	@Test
	public void resizingAWidgetSavesItsSpan() {
		View widget = addAppWidget(7);
		ItemInfo info = (ItemInfo) widget.getTag();
		// Moved to another row, the widget shows its resize frame.
		drag(widget, cellCenter(0, 2), cellCenter(0, 3));
		assertTrue(dragLayer.hasResizeFrames());

		// The resize frame is taken as the DragLayer's last child.
		View frame = dragLayer.getChildAt(dragLayer.getChildCount() - 1);
		// Grabbed 5 px inside the right border at mid height and pulled right by exactly one cell
		// width plus one gap, one column.
		int[] edge = { frame.getRight() - 5, frame.getTop() + frame.getHeight() / 2 };
		int[] to = { edge[0] + page.getCellWidth() + page.getWidthGap(), edge[1] };
		touch(MotionEvent.ACTION_DOWN, edge);
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
		shadowOf(Looper.getMainLooper()).idle();

		Cursor c = row(info.id);
		// After the move to row 3, one column of pull turns spanX 2 into 3 while cellY stays 3.
		assertEquals(3, c.getInt(2));
		assertEquals(3, c.getInt(3));
		c.close();
	}

	@Test
	public void theResizeFrameSitsOverItsWidget() {
		View widget = addAppWidget(10);
		drag(widget, cellCenter(0, 2), cellCenter(1, 3));
		View frame = dragLayer.getChildAt(dragLayer.getChildCount() - 1);
		int[] center = { widget.getWidth() / 2, widget.getHeight() / 2 };
		dragLayer.getDescendantCoordRelativeToSelf(widget, center);
		// The frame's centre must match the widget's centre in DragLayer coordinates to within one
		// pixel on each axis.
		assertEquals(center[0], (frame.getLeft() + frame.getRight()) / 2f, 1f);
		assertEquals(center[1], (frame.getTop() + frame.getBottom()) / 2f, 1f);
	}

	@Test
	public void resizingFromTheTopEdgeSavesTheNewCell() {
		View widget = addAppWidget(8);
		ItemInfo info = (ItemInfo) widget.getTag();
		drag(widget, cellCenter(0, 2), cellCenter(0, 3));

		// The top handle one row up: 2x2 from (0, 2).
		View frame = dragLayer.getChildAt(dragLayer.getChildCount() - 1);
		int[] edge = { frame.getLeft() + frame.getWidth() / 2, frame.getTop() + 5 };
		// Pulled up by one cell height plus one gap: the 2-by-1 widget at row 3 grows to spanY 2
		// and its top cell moves to row 2.
		int[] to = { edge[0], edge[1] - page.getCellHeight() - page.getHeightGap() };
		touch(MotionEvent.ACTION_DOWN, edge);
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
		shadowOf(Looper.getMainLooper()).idle();

		assertSame(widget, page.getChildAt(0, 2));
		Cursor c = row(info.id);
		assertEquals(2, c.getInt(2));
		assertEquals(2, c.getInt(6));
		c.close();
	}

	@Test
	public void aMovedWidgetGoesToTheNearestFreeArea() {
		// Moves the icon from (0, 0) to (2, 2) so that cell is taken before the widget is dropped
		// nearby.
		drag(page.getChildAt(0, 0), cellCenter(0, 0), cellCenter(2, 2));
		View widget = addAppWidget(9);
		ItemInfo info = (ItemInfo) widget.getTag();
		// Held by its left cell and let go over (3, 2): its second column would be past the page's
		// edge, and (2, 2) holds the icon; (2, 1) to (3, 1) is free and nearest.
		drag(widget, cellCenter(0, 2), cellCenter(3, 2));

		// The widget covers (2, 1) and (3, 1), so a lookup at (3, 1) still finds it while its row
		// stores cellX 2.
		assertSame(widget, page.getChildAt(3, 1));
		Cursor c = row(info.id);
		assertEquals(2, c.getInt(1));
		assertEquals(1, c.getInt(2));
		c.close();
	}

	@Test
	public void aMovedWidgetThatFitsNowhereGoesBack() {
		CellLayout dock = launcher.getHotseat().getLayout();
		View remove = launcher.findViewById(R.id.remove_target_text);
		int[] target = { remove.getWidth() / 2, remove.getHeight() / 2 };
		dragLayer.getDescendantCoordRelativeToSelf(remove, target);
		// Throwing the dock item at (4, 0) onto the remove target leaves that dock cell as the
		// only free one.
		drag(dock.getChildAt(4, 0), cellCenter(dock, 4, 0), target);
		View widget = addAppWidget(10);
		ItemInfo info = (ItemInfo) widget.getTag();
		// The dock's one free cell takes one column of its two.
		drag(widget, cellCenter(0, 2), cellCenter(dock, 4, 0));

		// After the rejected drop the widget is still at (0, 2), visible, with container -100 and
		// cellY 2 unchanged.
		assertSame(widget, page.getChildAt(0, 2));
		assertEquals(View.VISIBLE, widget.getVisibility());
		Cursor c = row(info.id);
		assertEquals(-100L, c.getLong(0));
		assertEquals(2, c.getInt(2));
		c.close();
	}

	@Test
	public void aTapOnAnEmptyDockCellPutsThePickedAppThere() throws Exception {
		CellLayout dock = launcher.getHotseat().getLayout();
		int[] camera = cellCenter(dock, 4, 0);
		View remove = launcher.findViewById(R.id.remove_target_text);
		int[] target = { remove.getWidth() / 2, remove.getHeight() / 2 };
		dragLayer.getDescendantCoordRelativeToSelf(remove, target);
		drag(dock.getChildAt(4, 0), camera, target);
		assertNull(dock.getChildAt(4, 0));

		// A plain DOWN then UP with no long click is a tap on the now-empty dock cell, which
		// starts the picker for a result.
		touch(MotionEvent.ACTION_DOWN, camera);
		touch(MotionEvent.ACTION_UP, camera);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(HotseatAppChooseActivity.class.getName(), pick.intent.getComponent().getClassName());

		// The picker: a tap on Settings.
		Activity chooser = Robolectric.buildActivity(HotseatAppChooseActivity.class, pick.intent).setup().get();
		AbsListView list = null;
		// The list comes from whichever fragment is a HotseatAppChooseFragment.
		for (android.app.Fragment f : chooser.getFragmentManager().getFragments()) {
			list = f instanceof HotseatAppChooseFragment ? ((HotseatAppChooseFragment) f).getListView() : list;
		}
		// The loop does not stop at the first match; each item titled Settings gets a click.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("Settings".equals(((WidgetGridAdapter.WidgetItem) list.getAdapter().getItem(i)).title.toString())) {
				list.performItemClick(null, i, i);
			}
		}
		assertTrue(chooser.isFinishing());
		// Feeding the picker's result code and intent back to the launcher completes the request;
		// the new icon is in place only after this.
		shadowOf(launcher).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		View added = dock.getChildAt(4, 0);
		assertEquals("Settings", ((BubbleTextView) added).getText().toString());
		Cursor c = row(((ItemInfo) added.getTag()).id);
		// -101 is the container the dock's new item is saved with.
		assertEquals(-101L, c.getLong(0));
		c.close();
	}

	@Test
	public void theLaunchersOwnAllAppsShortcutOpensTheDrawer() throws Exception {
		PlanetShortcut planets = new PlanetShortcut(launcher);
		Intent data = planets.makeShortcut(planets.getShortcut(PlanetShortcut.ShortcutConstants.ACTION_SHOW_ALLAPPS));
		ShortcutInfo info = launcher.getModel().createShortcutInfo(launcher, data, null);
		// The all-apps shortcut is written straight into the database at (3, 3) of the first page,
		// and a reload makes the workspace show it.
		LauncherModel.addItemToDatabase(app, info, -100L, launcher.getWorkspace().getIdForScreen(page), 3, 3, false);
		launcher.getModel().forceReload();
		View shortcut = null;
		// Sleeping the test thread gives the reload time to run off the main looper, and idle then
		// runs what it posted; page 0 is fetched anew on each of up to 100 rounds.
		for (int i = 0; i < 100 && shortcut == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			shortcut = ((CellLayout) launcher.getWorkspace().getPageAt(0)).getChildAt(3, 3);
		}

		assertFalse(launcher.isAllAppsVisible());
		shortcut.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(launcher.isAllAppsVisible());
	}

	/**
	 * One intent with an explicit component, used both in the broadcast extras and in the
	 * shortcutExists checks, so both refer to the same shortcut.
	 */
	private static final Intent NEWS_SITE = new Intent(Intent.ACTION_VIEW).setComponent(new ComponentName(
			"com.android.browser", "com.android.browser.BrowserActivity"));

	/** Sends the shortcut broadcast action for "News site" and waits until its icon is there or gone. */
	private View sendShortcutBroadcast(String action, boolean shows) throws Exception {
		// setPackage confines the broadcast to this app's own receivers.
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, NEWS_SITE)
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "News site"));
		View found = null;
		// Polls for up to 100 rounds of 20 ms; each round rescans every item view for a
		// BubbleTextView titled News site, keeps the last match, and stops once presence equals
		// shows. If that never happens it returns whatever the last scan found, and the caller's
		// assertion reports it.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			found = null;
			for (View v : launcher.getWorkspace().getAllItemViews()) {
				if (v instanceof BubbleTextView && "News site".equals(((BubbleTextView) v).getText().toString())) {
					found = v;
				}
			}
			if ((found != null) == shows) {
				break;
			}
		}
		return found;
	}

	@Test
	public void installShortcutBroadcastAddsAnIcon() throws Exception {
		assertNotNull("the shortcut did not show",
				sendShortcutBroadcast(InstallShortcutReceiver.ACTION_INSTALL_SHORTCUT, true));
		assertTrue(LauncherModel.shortcutExists(app, "News site", NEWS_SITE));
	}

	@Test
	public void installShortcutBroadcastWithoutANameAddsTheWebShortcut() throws Exception {
		Intent site = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://news.example/"));
		// Only the shortcut intent is sent, with no name extra; the check then looks the shortcut
		// up by that intent with an empty title.
		app.sendBroadcast(new Intent(InstallShortcutReceiver.ACTION_INSTALL_SHORTCUT).setPackage(app.getPackageName())
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, site));
		LauncherTestSupport.waitFor(() -> LauncherModel.shortcutExists(app, "", site));
	}

	@Test
	public void uninstallShortcutBroadcastRemovesTheIcon() throws Exception {
		// The icon must be installed first so the uninstall broadcast has something to remove.
		sendShortcutBroadcast(InstallShortcutReceiver.ACTION_INSTALL_SHORTCUT, true);
		assertNull("the shortcut stayed",
				sendShortcutBroadcast("com.android.launcher.action.UNINSTALL_SHORTCUT", false));
		assertFalse(LauncherModel.shortcutExists(app, "News site", NEWS_SITE));
	}
}
