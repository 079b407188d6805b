package com.cysanix.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.cysanix.launcher.preferences.Gestures.Settings2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screen pages: one CellLayout per workspaceScreens row, in rank order. Swiping turns
 * pages with the page effect chosen in the settings.
 */
public class Workspace extends SmoothPagedView implements DropTarget2, DragSource, DragScroller {
	public static final float CAMERA_DISTANCE = 6500;

	public enum WorkspaceState {
		NORMAL, SMALL, SPRING_LOADED, OVERVIEW
	}

	private Launcher launcher;
	private final HashMap<Long, CellLayout> workspaceScreens = new HashMap<Long, CellLayout>();
	private final ArrayList<Long> screenOrder = new ArrayList<Long>();
	private WorkspaceState state = WorkspaceState.NORMAL;
	private boolean isSwitchingState = false;
	private PageEffectController pageEffectController;
	private int defaultPage;

	/** The item being dragged off a page or the dock, with its view; null when none is. */
	private View dragView;
	private ItemInfo dragItem;
	private final int[] targetCell = new int[2];
	private final Rect tempRect = new Rect();

	public Workspace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Workspace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHapticFeedbackEnabled(false);
		defaultPage = Settings2.getSettingPreferences(context).getInt("workspace.screen_default", 0);
	}

	/** The card layer beside home that holds these pages, or null without one (set by the card UI). */
	private com.cysanix.launcher.cardui.MultiSpaceLayer multiSpaceLayer;

	public void setMultiSpaceLayerController(com.cysanix.launcher.cardui.MultiSpaceLayer layer) {
		multiSpaceLayer = layer;
	}

	void setup(Launcher launcher) {
		this.launcher = launcher;
		pageEffectController = new PageEffectController(launcher, this);
		pageEffectController.setEffect(Settings2.getWorkspaceTransitionEffect(launcher));
	}

	public PageEffectController getPageEffectController() {
		return pageEffectController;
	}

	public int getDefaultPage() {
		return defaultPage;
	}

	public WorkspaceState getState() {
		return state;
	}

	public boolean isSmall() {
		return state == WorkspaceState.SMALL || state == WorkspaceState.SPRING_LOADED;
	}

	public boolean isSwitchingState() {
		return isSwitchingState;
	}

	/**
	 * Removes every page, before the model binds the layout again.
	 */
	void removeAllWorkspaceScreens() {
		removeAllViews();
		workspaceScreens.clear();
		screenOrder.clear();
		if (launcher != null && launcher.getLivebackManager() != null) {
			launcher.getLivebackManager().onChangeWorkspaceCount(0);
		}
	}

	public CellLayout insertNewWorkspaceScreen(long screenId) {
		CellLayout newScreen = (CellLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.workspace_screen, this, false);
		newScreen.setOnLongClickListener(launcher);
		workspaceScreens.put(screenId, newScreen);
		screenOrder.add(screenId);
		addView(newScreen, new PagedView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (launcher.getLivebackManager() != null) {
			launcher.getLivebackManager().onChangeWorkspaceCount(getChildCount());
		}
		return newScreen;
	}

	public CellLayout getScreenWithId(long screenId) {
		return workspaceScreens.get(screenId);
	}

	public long getIdForScreen(CellLayout layout) {
		for (Long id : workspaceScreens.keySet()) {
			if (workspaceScreens.get(id) == layout) {
				return id;
			}
		}
		return -1;
	}

	public ArrayList<Long> getScreenOrder() {
		return screenOrder;
	}

	public CellLayout getCurrentDropLayout() {
		return (CellLayout) getChildAt(getNextPage());
	}

	/**
	 * Places child at its cell on the page screenId (container -100) or in the dock (-101).
	 */
	void addInScreen(View child, long container, long screenId, int x, int y, int spanX, int spanY) {
		final CellLayout layout;
		if (container == -101L) {
			layout = launcher.getHotseat().getLayout();
		} else {
			layout = getScreenWithId(screenId);
		}
		if (layout == null) {
			return;
		}
		ViewGroup.LayoutParams genericLp = child.getLayoutParams();
		CellLayout.LayoutParams lp;
		if (genericLp instanceof CellLayout.LayoutParams) {
			lp = (CellLayout.LayoutParams) genericLp;
			lp.cellX = x;
			lp.cellY = y;
			lp.cellHSpan = spanX;
			lp.cellVSpan = spanY;
		} else {
			lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
		}
		ItemInfo info = (ItemInfo) child.getTag();
		int childId = (int) info.id;
		if (!layout.addViewToCellLayout(child, -1, childId, lp, true)) {
			com.cysanix.launcher.util.LauncherLog.w("Launcher.Workspace",
					"Failed to add to item at (" + lp.cellX + "," + lp.cellY + ") to CellLayout");
		}
		child.setHapticFeedbackEnabled(false);
		child.setOnLongClickListener(launcher);
	}

	public View getViewForInfo(ItemInfo info) {
		ArrayList<CellLayout> layouts = new ArrayList<CellLayout>(workspaceScreens.values());
		if (launcher.getHotseat() != null) {
			layouts.add(launcher.getHotseat().getLayout());
		}
		for (CellLayout layout : layouts) {
			ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
			for (int i = 0; i < container.getChildCount(); i++) {
				View v = container.getChildAt(i);
				if (v.getTag() == info) {
					return v;
				}
			}
		}
		return null;
	}

	public CellLayout getParentCellLayoutForView(View v) {
		if (v.getParent() instanceof ShortcutAndWidgetContainer) {
			return (CellLayout) v.getParent().getParent();
		}
		return null;
	}

	/**
	 * All icons on the pages and in the dock.
	 */
	ArrayList<View> getAllItemViews() {
		ArrayList<View> views = new ArrayList<View>();
		ArrayList<CellLayout> layouts = new ArrayList<CellLayout>();
		for (int i = 0; i < getChildCount(); i++) {
			layouts.add((CellLayout) getChildAt(i));
		}
		if (launcher.getHotseat() != null) {
			for (int i = 0; i < launcher.getHotseat().getChildCount(); i++) {
				layouts.add((CellLayout) launcher.getHotseat().getChildAt(i));
			}
		}
		for (CellLayout layout : layouts) {
			ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
			for (int i = 0; i < container.getChildCount(); i++) {
				views.add(container.getChildAt(i));
			}
		}
		return views;
	}

	@Override
	protected void screenScrolled(int screenCenter) {
		super.screenScrolled(screenCenter);
		if (pageEffectController != null) {
			pageEffectController.adjustEffect(getOverScrollMode());
		}
		if (launcher != null && launcher.getLivebackManager() != null && getChildCount() > 1 && getMeasuredWidth() > 0) {
			// The live background scrolls from 0 at the first page to 1 at the last.
			float offset = screenCenter / (float) (getMeasuredWidth() * (getChildCount() - 1));
			launcher.getLivebackManager().onChangeOffsets(Math.max(0f, Math.min(1f, offset)));
		}
	}

	@Override
	protected void notifyPageSwitched() {
		super.notifyPageSwitched();
		if (launcher != null && launcher.getLivebackManager() != null) {
			launcher.getLivebackManager().setCurrentWorkspace(getCurrentPage());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (launcher != null && launcher.getLivebackManager() != null) {
			launcher.getLivebackManager().onTouchEvent(ev);
		}
		if (launcher != null) {
			launcher.onWorkspaceTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected boolean isLoopable() {
		return false;
	}

	@Override
	public void syncPages() {
	}

	@Override
	public void syncPageItems(int page, boolean immediate) {
	}

	/**
	 * The cell size and gaps of the home pages: left = cell width, top = cell height, right = width
	 * gap, bottom = height gap. Both orientations (0 landscape, 1 portrait) read the pages as laid
	 * out now.
	 */
	public static Rect getCellLayoutMetrics(Launcher launcher, int orientation) {
		Rect metrics = new Rect();
		Workspace workspace = launcher.getWorkspace();
		if (workspace != null && workspace.getChildCount() > 0) {
			CellLayout layout = (CellLayout) workspace.getChildAt(0);
			metrics.set(layout.getCellWidth(), layout.getCellHeight(), layout.getWidthGap(), layout.getHeightGap());
		}
		return metrics;
	}

	/** How far the pages sit below the workspace's top when they are centred in it. */
	public int getTopForCenter() {
		View page = getChildAt(getCurrentPage());
		if (page == null) {
			return 0;
		}
		return Math.max(0, (getHeight() - getPaddingTop() - getPaddingBottom() - page.getHeight()) / 2);
	}

	/** The page or dock layout that holds child, or null. */
	public CellLayout getCellLayoutFor(View child) {
		return getParentCellLayoutForView(child);
	}

	/** Sets the state of the pages (normal use, or an item being moved). */
	void setState(WorkspaceState state) {
		this.state = state;
	}

	// ---- drag and drop

	/**
	 * A long press on an item of a page or the dock: the item follows the finger until it is
	 * dropped on a cell, a page, the remove target or a folder.
	 */
	public void startDrag(View child) {
		if (!(child.getTag() instanceof ItemInfo) || launcher.getDragController().isDragging()) {
			return;
		}
		dragView = child;
		dragItem = (ItemInfo) child.getTag();
		child.clearFocus();
		child.setPressed(false);
		onDragStartedWithItem(child);
		beginDragShared(child, this, launcher.getDragController());
		// The item's cell shows empty while it is carried.
		child.setVisibility(INVISIBLE);
		launcher.enterSpringLoadedDragMode();
	}

	/**
	 * Starts dragging child's picture for source, which is told how the drop went.
	 */
	public void beginDragShared(View child, DropTarget source, DragController dragController) {
		beginDrag(child, child, source, dragController);
	}

	/**
	 * Starts dragging a drawer folder: the picture is the home folder icon made for it (picture,
	 * laid out at a cell's size), carried from where the drawer's folderIcon is.
	 */
	public void beginDragFolder(View folderIcon, View picture, DropTarget source, DragController dragController) {
		beginDrag(folderIcon, picture, source, dragController);
	}

	private void beginDrag(View child, View picture, DropTarget source, DragController dragController) {
		Bitmap b = Bitmap.createBitmap(Math.max(1, picture.getWidth()), Math.max(1, picture.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.translate(-picture.getScrollX(), -picture.getScrollY());
		picture.draw(c);
		// The picture is of the whole view: it starts at the view's top-left.
		int[] loc = new int[2];
		launcher.getDragLayer().getLocationInDragLayer(child, loc);
		dragController.startDrag(b, loc[0], loc[1], source, child.getTag(), DragController.DRAG_ACTION_MOVE,
				null, null, 1f);
	}

	/** A drag starts with child: the pages stop turning on their own. */
	public void onDragStartedWithItem(View child) {
		cancelLongPress();
		externalDropDone = false;
	}

	/** A drag of an item from the drawer starts (it takes a cellWidth x cellHeight cell on a page). */
	public void onDragStartedWithItem(View child, int cellWidth, int cellHeight) {
		onDragStartedWithItem(child);
	}

	/**
	 * A drag of an item from the widget picker starts (its outline has the item's size): the
	 * picker gives way to the pages, so the item can be dropped on them.
	 */
	public void onDragStartedWithItem(ItemInfo info, Bitmap outline, boolean scale) {
		cancelLongPress();
		externalDropDone = false;
		launcher.hideWidgetsCustomize(false);
	}

	/**
	 * The pixel size of spanX x spanY cells of the current page (the device grid's cells before the
	 * page is measured).
	 */
	public int[] estimateItemSize(int spanX, int spanY, ItemInfo info, boolean springLoaded) {
		CellLayout layout = getChildAt(getCurrentPage()) instanceof CellLayout ? (CellLayout) getChildAt(getCurrentPage()) : null;
		int cellWidth = layout != null ? layout.getCellWidth() : 0;
		int cellHeight = layout != null ? layout.getCellHeight() : 0;
		int widthGap = layout != null ? Math.max(0, layout.getWidthGap()) : 0;
		int heightGap = layout != null ? Math.max(0, layout.getHeightGap()) : 0;
		if (cellWidth <= 0 || cellHeight <= 0) {
			DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
			cellWidth = (int) (grid.availableWidthPx / Math.max(1f, grid.numColumns));
			cellHeight = (int) (grid.availableHeightPx / Math.max(1f, grid.numRows));
		}
		return new int[] { Math.max(1, spanX * cellWidth + (spanX - 1) * widthGap),
				Math.max(1, spanY * cellHeight + (spanY - 1) * heightGap) };
	}

	/** The page or dock layout under the point (x, y) of the DragLayer. */
	private CellLayout getDropLayout(int x, int y) {
		Hotseat hotseat = launcher.getHotseat();
		if (hotseat != null && hotseat.getVisibility() == VISIBLE) {
			launcher.getDragLayer().getDescendantRectRelativeToSelf(hotseat, tempRect);
			if (tempRect.contains(x, y)) {
				return hotseat.getLayout();
			}
		}
		return getCurrentDropLayout();
	}

	/** The cell of layout under the point (x, y) of the DragLayer. */
	private void getCellUnder(CellLayout layout, int x, int y, int[] cell) {
		int[] xy = { x, y };
		launcher.getDragLayer().mapCoordInSelfToDescendent(layout, xy);
		layout.pointToCellExact(xy[0], xy[1], cell);
	}

	@Override
	public boolean isDropEnabled() {
		return true;
	}

	@Override
	public boolean acceptDrop(DragObject d) {
		if (!(d.dragInfo instanceof ItemInfo)) {
			return false;
		}
		trackDrag(d);
		CellLayout layout = getDropLayout(lastDragX, lastDragY);
		if (layout == null) {
			return false;
		}
		getCellUnder(layout, lastDragX, lastDragY, targetCell);
		View occupant = layout.getChildAt(targetCell[0], targetCell[1]);
		if (occupant == null || occupant == dragView) {
			return true;
		}
		boolean shortcut = d.dragInfo instanceof ShortcutInfo || d.dragInfo instanceof AppInfo;
		if (occupant.getTag() instanceof FolderInfo && shortcut) {
			return true;
		}
		if (occupant.getTag() instanceof ShortcutInfo && shortcut) {
			return true;
		}
		launcher.showOutOfSpaceMessage();
		return false;
	}

	/** The last touch point of the drag in DragLayer coordinates. */
	private int lastDragX;
	private int lastDragY;

	private void trackDrag(DragObject d) {
		// DragObject carries the point in this view's (scrolled) coordinates; the layouts are
		// found by the DragLayer's.
		lastDragX = d.x - getScrollX() + getLeft();
		lastDragY = d.y - getScrollY() + getTop();
	}

	@Override
	public void onDragEnter(DragObject d) {
		trackDrag(d);
	}

	@Override
	public void onDragOver(DragObject d) {
		trackDrag(d);
	}

	@Override
	public void onDragExit(DragObject d) {
		trackDrag(d);
	}

	@Override
	public void onDrop(DragObject d) {
		trackDrag(d);
		CellLayout layout = getDropLayout(lastDragX, lastDragY);
		getCellUnder(layout, lastDragX, lastDragY, targetCell);
		final long container = layout.isHotseat() ? -101L : -100L;
		long screenId = layout.isHotseat() ? targetCell[0] : getIdForScreen(layout);
		// An app carried from the drawer lands as a shortcut to it.
		final ItemInfo info = d.dragInfo instanceof AppInfo ? ((AppInfo) d.dragInfo).makeShortcut()
				: (ItemInfo) d.dragInfo;
		externalDropDone = dragView == null;
		View occupant = layout.getChildAt(targetCell[0], targetCell[1]);

		if (occupant != null && occupant != dragView && info instanceof ShortcutInfo) {
			if (occupant.getTag() instanceof FolderInfo) {
				// Onto a folder: the item joins it.
				removeDraggedView();
				((FolderInfo) occupant.getTag()).add((ShortcutInfo) info);
				// A folder's items are on its pages, which count from 1.
				LauncherModel.addOrMoveItemInDatabase(launcher, info, ((FolderInfo) occupant.getTag()).id,
						1, info.cellX, info.cellY);
				d.deferDragViewCleanupPostAnimation = false;
				return;
			}
			if (occupant.getTag() instanceof ShortcutInfo) {
				// Onto an icon: the two make a folder in its place.
				removeDraggedView();
				ShortcutInfo target = (ShortcutInfo) occupant.getTag();
				layout.removeView(occupant);
				FolderIcon folderIcon = launcher.addFolder(layout, container, screenId, targetCell[0],
						targetCell[1]);
				FolderInfo folderInfo = (FolderInfo) folderIcon.getTag();
				// A folder's items are on its pages, which count from 1.
				LauncherModel.addOrMoveItemInDatabase(launcher, target, folderInfo.id, 1, 0, 0);
				folderInfo.add(target);
				LauncherModel.addOrMoveItemInDatabase(launcher, info, folderInfo.id, 1, 1, 0);
				folderInfo.add((ShortcutInfo) info);
				d.deferDragViewCleanupPostAnimation = false;
				return;
			}
		}

		if (info instanceof PendingItemInfo) {
			// A widget from the picker: it takes a free area of its spans at the drop point (or
			// another of the page), and the Launcher binds it before it is put there.
			d.deferDragViewCleanupPostAnimation = false;
			int spanX = Math.max(1, info.spanX);
			int spanY = Math.max(1, info.spanY);
			targetCell[0] = Math.max(0, Math.min(targetCell[0], layout.getCountX() - spanX));
			targetCell[1] = Math.max(0, Math.min(targetCell[1], layout.getCountY() - spanY));
			if (!isAreaVacant(layout, targetCell[0], targetCell[1], spanX, spanY, null)
					&& !layout.findCellForSpan(targetCell, spanX, spanY)) {
				launcher.showOutOfSpaceMessage();
				return;
			}
			screenId = layout.isHotseat() ? targetCell[0] : screenId;
			launcher.addPendingItem((PendingItemInfo) info, container, screenId, targetCell);
			return;
		}

		View view;
		if (dragView != null && dragView.getTag() == info) {
			// Moved within the home screen: its whole span goes to the free area (but for its own
			// cells) nearest to the drop point, or it goes back to its cell when there is none.
			if (!findNearestVacantArea(layout, targetCell, Math.max(1, info.spanX), Math.max(1, info.spanY), dragView)) {
				d.deferDragViewCleanupPostAnimation = false;
				launcher.showOutOfSpaceMessage();
				return;
			}
			CellLayout from = getParentCellLayoutForView(dragView);
			if (from != null) {
				from.removeView(dragView);
			}
			view = dragView;
		} else if (info instanceof ShortcutInfo) {
			view = launcher.createShortcut((ShortcutInfo) info);
		} else {
			d.deferDragViewCleanupPostAnimation = false;
			return;
		}
		screenId = layout.isHotseat() ? targetCell[0] : screenId;
		LauncherModel.addOrMoveItemInDatabase(launcher, info, container, screenId, targetCell[0],
				targetCell[1]);
		addInScreen(view, container, screenId, targetCell[0], targetCell[1], Math.max(1, info.spanX),
				Math.max(1, info.spanY));
		view.setVisibility(VISIBLE);
		final View dropped = view;
		final CellLayout dropLayout = layout;
		// An item that can be resized (a widget, a folder) shows its resize frame once it is in place.
		Runnable showResizeFrame = info.resizeMode == ItemInfo.RESIZE_NONE ? null : new Runnable() {
			@Override
			public void run() {
				launcher.getDragLayer().addResizeFrame(info, dropped, dropLayout);
			}
		};
		if (d.dragView != null && d.dragView.getParent() != null) {
			launcher.getDragLayer().animateViewIntoPosition(d.dragView, view, showResizeFrame, null);
		} else {
			d.deferDragViewCleanupPostAnimation = false;
			if (showResizeFrame != null) {
				post(showResizeFrame);
			}
		}
	}

	private static boolean isAreaVacant(CellLayout layout, int cellX, int cellY, int spanX, int spanY, View ignore) {
		if (cellX + spanX > layout.getCountX() || cellY + spanY > layout.getCountY()) {
			return false;
		}
		for (int x = cellX; x < cellX + spanX; x++) {
			for (int y = cellY; y < cellY + spanY; y++) {
				if (layout.isOccupied(x, y) && (ignore == null || layout.getChildAt(x, y) != ignore)) {
					return false;
				}
			}
		}
		return true;
	}

	/** Sets cell to the free area of spanX x spanY cells nearest to it; false when there is none. */
	private static boolean findNearestVacantArea(CellLayout layout, int[] cell, int spanX, int spanY, View ignore) {
		int[] nearest = null;
		for (int y = 0; y + spanY <= layout.getCountY(); y++) {
			for (int x = 0; x + spanX <= layout.getCountX(); x++) {
				if (isAreaVacant(layout, x, y, spanX, spanY, ignore) && (nearest == null || Math.hypot(x - cell[0],
						y - cell[1]) < Math.hypot(nearest[0] - cell[0], nearest[1] - cell[1]))) {
					nearest = new int[] { x, y };
				}
			}
		}
		if (nearest != null) {
			cell[0] = nearest[0];
			cell[1] = nearest[1];
		}
		return nearest != null;
	}

	private void removeDraggedView() {
		if (dragView != null) {
			CellLayout from = getParentCellLayoutForView(dragView);
			if (from != null) {
				from.removeView(dragView);
			}
			dragView = null;
		}
	}

	/** Set when an item carried from off the pages (the drawer, its search) was dropped on them. */
	private boolean externalDropDone;

	/**
	 * A drag that began off the pages ended. Dropped on them, the pages leave the moving state and
	 * show in place of the drawer (its source leaves that to them).
	 */
	public void onDragStopped(boolean success) {
		if (success && externalDropDone) {
			launcher.hideAllApps(false);
			launcher.exitSpringLoadedDragMode();
		}
		externalDropDone = false;
	}

	@Override
	public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
	}

	@Override
	public void getHitRectRelativeToDragLayer(Rect outRect) {
		// The pages and the dock: all of the layer that no target above them takes.
		outRect.set(0, 0, launcher.getDragLayer().getWidth(), launcher.getDragLayer().getHeight());
	}

	@Override
	public void getLocationInDragLayer(int[] loc) {
		launcher.getDragLayer().getLocationInDragLayer(this, loc);
	}

	/**
	 * The drag of a home item ended: dropped elsewhere (remove target, folder) the view goes;
	 * not dropped, it shows again in its cell.
	 */
	@Override
	public void onDropCompleted(View target, DragObject d, boolean isFlingToDelete, boolean success) {
		if (dragView != null) {
			// Dropped on the delete target the app is being uninstalled: its icon stays until the
			// app is gone (the model reloads then).
			if ((success || isFlingToDelete) && target != this && !(target instanceof DeleteDropTarget)) {
				CellLayout from = getParentCellLayoutForView(dragView);
				if (from != null) {
					from.removeView(dragView);
				}
			} else {
				dragView.setVisibility(VISIBLE);
			}
		}
		dragView = null;
		dragItem = null;
		launcher.exitSpringLoadedDragMode();
	}

	@Override
	public void onFlingToDeleteCompleted() {
	}

	@Override
	public boolean supportsFlingToDelete() {
		return true;
	}

	@Override
	public boolean supportsDeleteDropTarget() {
		return true;
	}

	@Override
	public boolean supportsAppInfoDropTarget() {
		return true;
	}

	@Override
	public float getIntrinsicIconScaleFactor() {
		return 1f;
	}

	@Override
	public boolean onEnterScrollArea(int x, int y, int direction) {
		return getChildCount() > 1;
	}

	@Override
	public boolean onExitScrollArea() {
		return true;
	}

	/**
	 * Eases out: fast at first, slowing towards the end; a larger factor eases more.
	 */
	public static class PageScaleInterpolator implements Interpolator {
		private final float factor;

		public PageScaleInterpolator(float factor) {
			this.factor = factor;
		}

		@Override
		public float getInterpolation(float input) {
			return (float) (1.0 - Math.pow(1.0 - input, 1.0 + 2.0 * factor));
		}
	}
}
