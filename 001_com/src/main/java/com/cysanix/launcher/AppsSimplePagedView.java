/*
 * Shows the all-apps list as a horizontally paged grid of app and folder icons, and keeps the
 * edit-mode selection, tray, selection bar and folder marks in step with it. Items arrive through
 * setApps, addApplications, removeApplications and the model callbacks. These edit the flat items
 * list (kept as folders first, then apps, by sortItems), recompute pageCount and then invalidate
 * page data or request a layout; syncPages then builds one empty PagedViewCellLayout per page and
 * syncPageItems fills each page from its slice of items. The first build happens in onMeasure once
 * apps are loaded, through layoutPages, which also replays components handed in by
 * setPendingComponents into edit mode and the selection. In edit mode taps toggle apps in the
 * SelectionSet; outside it taps launch apps and long presses start drags toward the workspace.
 */
package com.cysanix.launcher;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.LauncherLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppsSimplePagedView extends PagedViewWithDraggableItems implements
		View.OnClickListener, View.OnKeyListener, AppsCallbacks,
		DropCallbacks, EditModeHost, AppSelection {

	private final LayoutInflater inflater;
	private Launcher launcher;

	/**
	 * -1 means no page captured yet. getSaveInstanceStateIndex fills it lazily from the current
	 * page, onReset sets it back to -1, and layoutPages resets it to 0 when the grid size changes.
	 */
	private int savedPage = -1;

	/**
	 * Optional caps read from the AppsCustomizePagedView styleable; -1, the default, means no cap
	 * on the cell count passed to calculateCellCount.
	 */
	private int maxCellCountX;
	private int maxCellCountY;

	/**
	 * Pages needed to hold items at cellCountX by cellCountY cells per page; recomputed by
	 * updatePageCount after changes to items or to the grid size.
	 */
	private int pageCount;

	/**
	 * Set by setPendingComponents and consumed once by the next layoutPages, which then opens
	 * initialPage in edit mode with pendingComponents selected.
	 */
	private boolean hasPending = false;
	private int initialPage;

	private EditModeListener editModeListener;
	private boolean editMode;

	private PageAnimations pageLayoutListener;

	/**
	 * When set, layoutPages asks the host to close the launcher panel after the pages are built.
	 */
	private boolean commitOnHost = false;
	private ArrayList<ComponentName> pendingComponents = new ArrayList<ComponentName>();

	/**
	 * Item to animate when its view next appears in populatePage; it is cleared as soon as it is
	 * found, so the animation plays once.
	 */
	private ItemInfo pendingItem;
	/**
	 * Tray view and its rect in drag-layer coordinates for an app dropped back from the tray; an
	 * empty dropBounds makes populatePage use the generic drop animator instead.
	 */
	private View dropSourceView;
	/**
	 * Top-level items in display order, folders first and then apps, as rebuilt by sortItems. Slot
	 * n on page p shows items[p * cellsPerPage + n].
	 */
	private ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
	/**
	 * Scratch layout used only by layoutPages to work out cell count and content width; it is
	 * never added as a child.
	 */
	private PagedViewCellLayout measureLayout;
	private int pageContentWidth;
	/**
	 * Becomes true on the first setApps call; onMeasure builds pages only after that.
	 */
	private boolean appsLoaded = false;
	private boolean appsPending;
	private CardTransitionHelper cardTransition;

	/**
	 * Apps selected in edit mode; the tray, the selection bar count and folder marks mirror it.
	 */
	private SelectionSet selection = new SelectionSet();
	private Rect dropBounds = new Rect();
	private DragController dragController;

	/**
	 * Left empty, so touch moves do not start an item drag through this hook; drags here begin
	 * from onLongClick.
	 */
	@Override
	protected void determineDraggingStart(MotionEvent ev) {
		// Nop
	}

	@Override
	protected void onTouchDrag(MotionEvent ev) {
		// Nop
	}

	public AppsSimplePagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);

		// Reads the two optional caps by styleable index 0 and 1; absent values stay -1.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AppsCustomizePagedView, 0, 0);
		maxCellCountX = a.getInt(0, -1);
		maxCellCountY = a.getInt(1, -1);
		a.recycle();

		measureLayout = new PagedViewCellLayout(getContext());

		// Adjacent pages are not faded in, and setWillNotDraw(true) skips this view's own onDraw
		// while children still draw through dispatchDraw.
		fadeInAdjacentScreens = false;
		setWillNotDraw(true);
	}

	public void setOnEditModeChangeListener(EditModeListener listener) {
		editModeListener = listener;
	}

	@Override
	protected void init() {
		super.init();
		centerPagesVertically = false;
		// The integer resource is a percentage: a value of 25 gives a drag slope threshold of
		// 0.25.
		setDragSlopeThreshold(getContext().getResources().getInteger(
				R.integer.config_appsCustomizeDragSlopeThreshold) / 100f);
	}

	@Override
	public void clearApps() {
		// Empties the list and invalidates page data, so the existing pages are refilled from an
		// empty list.
		items.clear();
		invalidatePageData();
	}

	/**
	 * Captures the current page the first time it is asked and keeps returning that value until
	 * onReset sets savedPage back to -1.
	 */
	int getSaveInstanceStateIndex() {
		if (savedPage == -1) {
			savedPage = getCurrentPage();
		}
		return savedPage;
	}

	private boolean isAppsLoaded() {
		return appsLoaded;
	}

	/**
	 * Negative pages are ignored, so -1 can never be stored as a real page here.
	 */
	void setSavedPage(int page) {
		if (page >= 0) {
			savedPage = page;
		}
	}

	/**
	 * Ceiling division of the item count by cells per page: a 4 by 5 grid with 45 items gives (45
	 * + 19) / 20 = 3 pages, while exactly 40 items give 2. A grid with no cells yields 0 pages
	 * rather than dividing by zero.
	 */
	private void updatePageCount() {
		int count = cellCountX * cellCountY;
		if (count > 0) {
			pageCount = (items.size() + count - 1) / count;
		} else {
			pageCount = 0;
		}
	}

	/**
	 * Builds pages from scratch: takes the grid size from Launcher, measures the scratch layout
	 * for the content width, drops savedPage if the stored grid differs, recomputes pageCount and
	 * invalidates page data at savedPage, then replays any pending components.
	 */
	protected void layoutPages(int widthSpec, int heightSpec) {
		cellCountX = Launcher.appsCellCountX;
		cellCountY = Launcher.appsCellCountY;
		// A cap of -1 means none, so Integer.MAX_VALUE is passed instead.
		final int capX = maxCellCountX > -1 ? Math.min(Integer.MAX_VALUE,
				maxCellCountX) : Integer.MAX_VALUE;
		final int capY = maxCellCountY > -1 ? Math.min(Integer.MAX_VALUE,
				maxCellCountY) : Integer.MAX_VALUE;

		measureLayout.setGap(pageLayoutWidthGap, pageLayoutHeightGap);
		measureLayout.setPadding(pageLayoutPaddingLeft, pageLayoutPaddingTop, pageLayoutPaddingRight, pageLayoutPaddingBottom);
		measureLayout.calculateCellCount(widthSpec, heightSpec, capX, capY);

		// AT_MOST specs bound the scratch layout by this view's measured size, which onMeasure
		// sets just before calling here.
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
				getMeasuredWidth(), MeasureSpec.AT_MOST);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
				getMeasuredHeight(), MeasureSpec.AT_MOST);
		measureLayout.measure(childWidthMeasureSpec, childHeightMeasureSpec);

		pageContentWidth = measureLayout.getContentWidth();

		// The last grid size is stored independent of orientation: in landscape the x key holds
		// cellCountY, in portrait it holds cellCountX. Missing keys fall back to the default cell
		// count resources.
		SharedPreferences prefs = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(getContext());
		int prevCountX = prefs.getInt(
				"allapps.simplepagedview.cellcount_x.previous",
				getResources()
						.getInteger(R.integer.config_appsDefaultCellCountX));
		int prevCountY = prefs.getInt(
				"allapps.simplepagedview.cellcount_y.previous",
				getResources()
						.getInteger(R.integer.config_appsDefaultCellCountY));

		boolean isLandscape = LauncherApplication.isLandscape(getContext());
		// Swapping in portrait lines the values up with what was written. Example: portrait 4x5
		// stores x=4, y=5; read back and swapped, prevCountY=4 and prevCountX=5, which match
		// cellCountX=4 and cellCountY=5, so the saved page is kept.
		if (!isLandscape) {
			int tmp = prevCountX;
			prevCountX = prevCountY;
			prevCountY = tmp;
		}

		// A different grid means saved page numbers no longer point at the same items, so the
		// saved page goes back to 0 and the new size is recorded.
		if (prevCountY != cellCountX || prevCountX != cellCountY) {
			savedPage = 0;

			// Save the current data
			SharedPreferences.Editor editor = prefs.edit();
			if (isLandscape) {
				editor.putInt(
						"allapps.simplepagedview.cellcount_x.previous",
						cellCountY);
				editor.putInt(
						"allapps.simplepagedview.cellcount_y.previous",
						cellCountX);
			} else {
				editor.putInt(
						"allapps.simplepagedview.cellcount_x.previous",
						cellCountX);
				editor.putInt(
						"allapps.simplepagedview.cellcount_y.previous",
						cellCountY);
			}
			// commit writes synchronously, so the next layoutPages reads the size stored here.
			editor.commit();
		}

		updatePageCount();

		AllAppsHost host = getAllAppsHost();
		// Without a host the rebuild is treated as not transitioning.
		boolean trans = host != null ? host.isTransitioning() : false;

		final int page = savedPage;
		// savedPage may still be -1 here; Math.max keeps the target page at 0 or above.
		invalidatePageData(Math.max(0, page), trans);
		// Pending replay: edit mode is entered with refreshPages false, the selection is rebuilt
		// from the components found in items, and pages are invalidated again so populatePage sees
		// the new selection.
		if (hasPending) {
			hasPending = false;
			launcher.getSelectionBar().show(true);
			launcher.showAppsPage(initialPage, false);
			setEditModeInternal(true, false, false, false);

			// Set-up selection
			selection.clear();
			final TrayLayout tray = launcher.getTrayLayout();
			// Components with no matching app are skipped. Tray additions are posted so they run
			// after the current layout pass.
			for (ComponentName app : pendingComponents) {
				final AppInfo ai = AppUtils.findAppByComponent(app, items);
				if (ai != null) {
					selection.add(ai);
					post(new Runnable() {
						@Override public void run() { tray.addItem(ai, true); }
					});
				}
			}
			pendingComponents.clear();

			invalidatePageData(Math.max(0, page), trans);
			// Moves the selection bar count from 0 to the size of the rebuilt selection.
			ItemMover.updateSelectionCount(
					launcher.getSelectionBar(), 0, selection.size(), false);
		}

		// With no host there is no panel to open.
		if (commitOnHost && host != null) {
			host.closeLauncherPanel(true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Lay out the pages once the apps are loaded.
		if (!isDataReady() && isAppsLoaded()) {
			// setDataIsReady comes first so this block runs only once; the measured size is set
			// before layoutPages because that method builds its child specs from getMeasuredWidth
			// and getMeasuredHeight.
			setDataIsReady();
			setMeasuredDimension(widthSize, heightSize);
			layoutPages(widthSize, heightSize);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void scheduleRefresh() {
		// Runs the refresh 500 ms later on the UI thread; each call posts its own refresh, so
		// several calls within that time refresh several times.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshApps();
			}
		}, 500);
	}
	
	/**
	 * With no items, a loaded view only requests a layout; otherwise the existing pages are
	 * refilled with the current items.
	 */
	public void refreshApps() {
		boolean empty = items.isEmpty();
		updatePageCount();

		if (empty) {
			if (isAppsLoaded()) {
				requestLayout();
			}
		} else {
			invalidatePageData();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Taps are ignored while all apps is hidden or the workspace is switching state.
		if (!launcher.isAllAppsVisible()
				|| launcher.getWorkspace().isSwitchingState()) {
			return;
		}

		// Edit mode is read at tap time, before the feedback animation, so the deferred action
		// uses the mode the tap was made in.
		final boolean editing = isEditMode();
		if (v instanceof PagedViewIcon) {
			final View runView = v;
			final AppInfo app = (AppInfo) v.getTag();
			animateClickFeedback(v, new Runnable() {
				@Override
				public void run() {
					if (editing) {
						// In edit mode a selected app is toggled off through selectItem, and an
						// unselected one is added only while fewer than 30 apps are selected,
						// otherwise the limit toast is shown. Outside edit mode the app is
						// launched and all apps is closed.
						if (isInSelection(runView)) {
							selectItem(runView, app);
						} else {
							if (getSelectedCount() < 30) {
								addItemToFolder(runView, app);
							} else {
								launcher.showSelectionLimitToast();
							}
						}
					} else {
						launcher.startActivitySafely(null, app.intent, app);
						launcher.closeAllApps();
					}
				}
			});
		} else if (v instanceof PagedViewCellLayout && isEditMode()) {
			// Nothing to do for a page tapped in edit mode.
		} else if (v instanceof AllAppsFolderIcon) {
			FolderInfo info = (FolderInfo) v.getTag();
			// In edit mode folders do not open: an auto folder shows a notice and a folder icon
			// without a tag is ignored silently.
			if (isEditMode() && (info == null || info.isAutoFolder)) {
				if (info != null) {
					Toast.makeText(getContext(),
							R.string.category_autofolder_notify,
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			openFolder((AllAppsFolderIcon) v);
			
			// Opening an auto folder is logged as an analytics event.
			if (info != null && info.isAutoFolder) {
				AppEventTracker.logEvent(getContext(), "Recent App Folder Click");
				LauncherLog.d("EventLogger", "Recent App Folder Click");
			}
		}
	}

	/**
	 * With categories enabled and a host that opens folders in its own container, the host shows
	 * the folder with a copy of items; otherwise the folder animates open over the drag layer and
	 * the selection bar actions are enabled only when something is selected.
	 */
	public void openFolder(AllAppsFolderIcon folderIcon) {
		boolean openFolder = true;
		if (CategoryHelper.isCategoryEnabled(launcher)) {
			AllAppsHost host = getAllAppsHost();
			if (host != null) {
				if (host.opensFoldersInContainer()) {
					host.openFolder(launcher, folderIcon.mInfo, getItems(), dragController);
					launcher.getSelectionBar().setActionsEnabled(true);
					openFolder = false;
				}
			}
		}

		if (openFolder) {
			AbstractFolder.FolderAnimationHelper.openFolder(folderIcon,
					launcher, launcher.getDragLayer(), dragController);

			if (selection.size() > 0) {
				launcher.getSelectionBar().setActionsEnabled(true);
			} else {
				launcher.getSelectionBar().setActionsEnabled(false);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Long presses outside touch mode are not handled.
		if (!v.isInTouchMode()) {
			return false;
		}
		if (!launcher.isAllAppsVisible()
				|| launcher.getWorkspace().isSwitchingState()) {
			return false;
		}

		if (v.getTag() instanceof FolderInfo) {
			FolderInfo folder = (FolderInfo) v.getTag();
			// Auto folders consume the long press without starting a drag, so they cannot be
			// dragged.
			if (folder.isAutoFolder) {
				return true;
			}
		}

		return startDrag(v);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Consumes every key event on the icons and folder icons it is attached to, so none
		// reaches default key handling.
		return true;
	}

	/**
	 * Shared drag setup: the selection bar is closed, and the cell size of the workspace's first
	 * page sets the size of the dragged view.
	 */
	private void prepareDragView(View v) {
		if (launcher.getSelectionBar().isOpen()) {
			launcher.getSelectionBar().close();
		}

		CellLayout layout = (CellLayout) launcher.getWorkspace().getChildAt(0);

		// A folder is dragged as a DummyFolderIcon built from the same FolderInfo, measured and
		// laid out at exactly one workspace cell.
		if (v instanceof AllAppsFolderIcon) {
			FolderInfo info = (FolderInfo) v.getTag();
			DummyFolderIcon tv = DummyFolderIcon.create(
					R.layout.dummy_folder_icon, launcher, null, info);

			tv.measure(MeasureSpec.makeMeasureSpec(layout.getCellWidth(),
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					layout.getCellHeight(), MeasureSpec.EXACTLY));
			tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());

			launcher.getWorkspace().onDragStartedWithItem(tv, layout.getCellWidth(),
					layout.getCellHeight());
			launcher.getWorkspace().beginDragFolder((AllAppsFolderIcon) v, tv,
					this, dragController);
		} else {
			launcher.getWorkspace().onDragStartedWithItem(v, layout.getCellWidth(),
					layout.getCellHeight());
			launcher.getWorkspace().beginDragShared(v, this, dragController);
		}
	}

	/**
	 * Fails when the base class refuses or edit mode is on; otherwise spring-loaded mode is
	 * entered before the drag view is prepared. Returns true even for view types it does not
	 * prepare.
	 */
	@Override
	protected boolean beginDragging(View v) {
		if (super.beginDragging(v) && !isEditMode()) {
			launcher.enterSpringLoadedDragMode();
		} else {
			return false;
		}

		if (v instanceof PagedViewIcon || v instanceof BubbleTextView
				|| v instanceof AllAppsFolderIcon) {
			prepareDragView(v);
		}
		return true;
	}

	/**
	 * Drags start only outside edit mode; all apps is then marked hidden and true is returned
	 * whatever beginDragging reported.
	 */
	@Override
	public boolean startDrag(View v) {
		if (!isEditMode()) {
			beginDragging(v);
			launcher.setAllAppsShown(false);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public View getContent() {
		return null;
	}

	@Override
	public void onLauncherShow(Launcher launcher, boolean animated,
			boolean isHostOfAllApps) {
	}

	@Override
	public void onLauncherHide(Launcher launcher, boolean animated,
			boolean switchingApps) {
	}

	@Override
	public void onLauncherScroll(Launcher launcher, float progress) {
	}

	@Override
	public void onLauncherStateChanged(Launcher launcher, boolean show,
			boolean colorBg) {
		// Children are force-drawn on the next frame only when the background is not coloured.
		forceDrawAllChildrenNextFrame = !colorBg;
	}

	/**
	 * Always tells the workspace the drag stopped; spring-loaded mode is left on a reset, on a
	 * failed drop, or on a drop onto anything other than the workspace or the delete target.
	 */
	private void updateDropState(View target, boolean resetCurrentLayout,
			boolean success) {
		launcher.getWorkspace().onDragStopped(success);

		if (resetCurrentLayout
				|| !success
				|| (target != launcher.getWorkspace() && !(target instanceof DeleteDropTarget))) {
			launcher.exitSpringLoadedDragMode();
		}
	}

	@Override
	public void onDropCompleted(View target, DropTarget2.DragObject d, boolean success,
			boolean isRemoval) {
		Log.d("AppsSimplePagedView", "onDropCompleted(" + target + ", " + d
				+ ", " + success + ")");

		// startDrag never begins a drag in edit mode, so a drop completing in edit mode throws.
		if (isEditMode()) {
			throw new RuntimeException(
					"There's no internal dragging in AppsSimplePagedView");
		}

		// "success" means the drop is effective
		updateDropState(target, false, success);

		// Marks the drag incomplete so the drag object records that the item did not land.
		if (!success) {
			d.dragComplete = false;
		}
	}

	@Override
	public boolean isLocked() {
		return true;
	}

	@Override
	public void cancelDrag() {
		// Passing reset true means spring-loaded mode is always left, whatever the target.
		updateDropState(null, true, true);
	}

	private void setChildrenVisibility(ViewGroup parent, int visibility) {
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			parent.getChildAt(i).setVisibility(visibility);
		}
	}

	/**
	 * Configures a new empty page, measures it within this view's size, then centres it by growing
	 * its padding.
	 */
	private void setupPage(PagedViewCellLayout layout) {
		layout.setCellCount(cellCountX, cellCountY);
		layout.setGap(pageLayoutWidthGap, pageLayoutHeightGap);
		layout.setPadding(pageLayoutPaddingLeft, pageLayoutPaddingTop, pageLayoutPaddingRight, pageLayoutPaddingBottom);

		// Hide the children while the page is force-measured.
		setChildrenVisibility(layout, View.GONE);

		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
				getMeasuredWidth(), MeasureSpec.AT_MOST);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
				getMeasuredHeight(), MeasureSpec.AT_MOST);

		layout.setMinimumWidth(getPageContentWidth());
		layout.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		
		int l = pageLayoutPaddingLeft;
		int t = pageLayoutPaddingTop;
		int r = pageLayoutPaddingRight;
		int b = pageLayoutPaddingBottom;

		// The page is centred only when it is smaller than this view by more than 8 dp. Example:
		// view 1080 px, page 1000 px, density 3 gives dw 24; 1000 < 1056, so dx = 56 and 28 px go
		// to each side. An odd leftover pixel goes to the right or bottom.
		float gap = 8 * getContext().getResources().getDisplayMetrics().density;
		int dw = (int) gap;
		if (layout.getMeasuredWidth() < getMeasuredWidth()-dw) {
			int dx = getMeasuredWidth() - layout.getMeasuredWidth() - dw;
			l += dx / 2;
			r += dx - dx /2;
		}
		
		if (layout.getMeasuredHeight() < getMeasuredHeight()-dw) {
			int dy = getMeasuredHeight() - layout.getMeasuredHeight() - dw;
			t += dy / 2;
			b += dy - dy /2;
		}

		// The page is measured again only if centring changed its padding.
		if (l != pageLayoutPaddingLeft || t != pageLayoutPaddingTop || r != pageLayoutPaddingRight || b != pageLayoutPaddingBottom) {
			layout.setPadding(l, t, r, b);
			layout.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		}
		
		setChildrenVisibility(layout, View.VISIBLE);

		// Page taps reach onClick, which takes no action for them.
		layout.setOnClickListener(this);
	}

	/**
	 * Inflates an icon without attaching it (addViewToCellLayout attaches it), tags it with its
	 * AppInfo, which onClick, isInSelection and findViewByTag read, and routes click, long-click,
	 * touch and key events to this view.
	 */
	private PagedViewIcon createAppIcon(AppInfo info, ViewGroup parent) {
		PagedViewIcon view = (PagedViewIcon) inflater.inflate(
				R.layout.apps_customize_application, parent, false);
		view.applyFromApplicationInfo(info, true, null);

		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
		view.setOnTouchListener(this);
		view.setOnKeyListener(this);
		view.setTag(info);
		if (isEditMode()) {
			initEditIcon();
		}
		view.setIconSetting(launcher.getIconSetting());

		return view;
	}

	private void initEditIcon() {
	}

	private void initFolderEditIcon() {
	}

	/**
	 * Refills one page from its slice of items. Views are recreated every time, so selection
	 * marks, dimming and animations are reapplied here from selection, pendingItem and
	 * pageLayoutListener.
	 */
	public void populatePage(int page, boolean allowDelay) {
		PagedViewCellLayout layout = (PagedViewCellLayout) getPageAt(page);

		layout.removeAllViewsOnPage();
		layout.clearSelection();
		layout.deactivateCells();

		// Every page but the last is full. For the last, (size - 1) % cells + 1 gives a value from
		// 1 to cells: with 20 cells, 45 items give 5 and 40 items give 20.
		int pageLen = cellCountX * cellCountY;
		if (page == getPageCount() - 1) {
			pageLen = (items.size() - 1) % pageLen + 1;
		}

		// Entry animations apply only to the page being shown.
		if (pageLayoutListener != null && page == getCurrentPage()) {
			pageLayoutListener.prepare(pageLen, cellCountX, cellCountY);
		}

		boolean editMode = isEditMode();
		int maxDelay = 0;
		l1: for (int j = 0; j < cellCountY; j++) {
            for (int i = 0; i < cellCountX; i++) {
            	// Row-major offset into items. Example: 4 columns, 5 rows, page 1, column 2, row 1
            	// gives (1*4+2) + 20 = 26. The labelled break ends both loops at the first slot
            	// past the end of items.
            	int itemOffset = (j*cellCountX + i) + (cellCountX*cellCountY*page);
            	if (itemOffset >= items.size()) {
            		break l1;
            	}
            	ItemInfo item = items.get(itemOffset);
            	if (item == null) continue;
            	View view = null;
            	
                if (item instanceof AppInfo) {
                	AppInfo info = (AppInfo) item;
                	view = createAppIcon(info, layout);

					// Apps get a child id from LauncherModel for container -200L with page and
					// cell; folders below use the plain cell index i + cellCountX * j.
					layout.addViewToCellLayout(view, -1, LauncherModel.getCellLayoutChildId(-200L,
							page, i, j, 1, 1),
                			new PagedViewCellLayout.LayoutParams(i, j, 1, 1), true);

					// There's one in the tray
					if (selection.indexOf(info) != -1){
						// A selected app's new view is passed to addItemToFolder after its first
						// layout, once it has a size; the listener removes itself so this runs
						// once per view.
						view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
							@Override
							public void onLayoutChange(View v, int l, int t, int r, int b, int o, int s, int w, int h) {
								if (isInSelection(v)) {
									addItemToFolder(v, (AppInfo) v.getTag());
								}
								v.removeOnLayoutChangeListener(this);
							}
						});
					}
					if (editMode) {
						launcher.prepareEditIcon(view);
					}
                } else {
					FolderInfo folderInfo = (FolderInfo) item;
					AllAppsFolderIcon icon = createFolderIcon(folderInfo, layout);

					view = icon;
					layout.addViewToCellLayout(view, -1, i + cellCountX * j,
							new PagedViewCellLayout.LayoutParams(i, j, 1, 1), true);

					// In edit mode auto folders are drawn dimmed, matching onClick, which refuses
					// to open them there.
					if (editMode && folderInfo.isAutoFolder) {
						icon.setAlpha(AllAppsHost.dimRatio);
					}
					// There's one in the tray
					if (0 < ItemMover.countSelected((ArrayList<ItemInfo>) folderInfo.contents.clone(), selection)) {
						// A folder holding any selected app is marked once it has been laid out;
						// its contents are cloned before counting.
						icon.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
							@Override
							public void onLayoutChange(View v, int l, int t, int r, int b, int o, int s, int w, int h) {
								v.removeOnLayoutChangeListener(this);
								ItemMover.markFolder(launcher, v, folderInfo);
							}
						});
					}
                }
                // The new folder or the app dropped back from the tray is animated: from its tray
                // position when dropFromTray captured bounds, otherwise with the generic drop
                // animator posted to start after layout.
                if (pendingItem != null && pendingItem == item && view != null) {
					// Animate the item after it appears
					pendingItem = null;
					if (!dropBounds.isEmpty() && dropSourceView != null) {
						TrayLayout.setupDropAnimationFromTray(view, dropSourceView, dropBounds,
								launcher.getDragLayer(),
								getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
					} else {
						final Animator anim = AppUtils.createDropAnimator(view, getResources());
						view.post(new Runnable() {
							@Override public void run() { anim.start(); }
						});
					}
				}
                // animateIcon returns each icon's start delay; the largest one decides when the
                // page reports it is populated.
                if (pageLayoutListener != null && page == getCurrentPage() && view != null) {
                    int animDuration = getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime);
                    int childDelay = pageLayoutListener.animateIcon(view, cellCountX*j + i, animDuration);
                    maxDelay = Math.max(maxDelay, childDelay);
                }
            }
        }

		// onPopulated waits for the last icon animation to start; with no animations it runs at
		// once.
		if (maxDelay <= 0) {
			layout.onPopulated();
		} else {
			layout.postDelayed(new Runnable() {
				@Override public void run() { layout.onPopulated(); }
			}, maxDelay);
		}

		// The page animations are one-shot: they are dropped once the current page has used them.
		if (pageLayoutListener != null && page == getCurrentPage()) {
			pageLayoutListener = null;
		}

		AllAppsHost host = getAllAppsHost();
		if (host != null && host.isLauncherOnAllApps()) {
			layout.refreshFocus();
		}
	}

	/**
	 * If the open folder is an AllAppsFolder for this same FolderInfo, the new icon is given that
	 * open folder instead of none. The last createIcon argument is 2 for auto folders and 1
	 * otherwise.
	 */
	private AllAppsFolderIcon createFolderIcon(FolderInfo info, ViewGroup parent) {
		AbstractFolder folder = launcher.getOpenFolder();
		AllAppsFolder allAppsFolder = null;
		if (folder instanceof AllAppsFolder) {
			AllAppsFolder allApps = (AllAppsFolder) folder;
			if (allApps.getInfo() == info) {
				allAppsFolder = allApps;
			}
		}

		// Use AllAppsFolderIcon.
		AllAppsFolderIcon icon = AllAppsFolderIcon.createIcon(R.layout.allapps_folder_icon,
				launcher, parent, info, null, allAppsFolder,
				dragController, info.isAutoFolder ? 2 : 1);
		icon.setOnClickListener(this);
		icon.setOnLongClickListener(this);
		icon.setOnTouchListener(this);
		icon.setOnKeyListener(this);
		icon.setTag(info);

		// Register folder with the model
		info.removeListener(appListListener);
		// Removing before adding keeps a single registration of appListListener per folder, even
		// though icons are recreated on every populatePage.
		info.addListener(appListListener);
		if (isEditMode()) {
			initFolderEditIcon();
		}
		icon.setIconSetting(launcher.getIconSetting());
		return icon;
	}

	@Override
	public void syncPages() {
        // Rebuilds only the empty page containers; syncPageItems fills them afterwards.
        removeAllViews();

		setupDefaults();

		final Context context = getContext();
		for (int j = 0; j < pageCount; ) {
			PagedViewCellLayout layout = new PagedViewCellLayout(context);
			setupPage(layout);
			addView(layout);
			++j;
			// After the first page is measured, half the spare height becomes the pager's top
			// padding. Example: view 1920 px tall, page 1800 px gives a top padding of 60 and a
			// bottom of 0. A page at least as tall as the view leaves padding unchanged.
			if (j == 1) {
				int gap = getMeasuredHeight() - layout.getMeasuredHeight();
				if (gap > 0) {
					setPadding(getPaddingLeft(), gap/2, getPaddingRight(), 0);
				}
			}
		}
	}

	@Override
	public void syncPageItems(int page, boolean allowDelay) {
		// Page indexes at or beyond pageCount are ignored.
		if (page < pageCount) {
			populatePage(page, allowDelay);
		}
	}
	
	@Override
	public View getPageAt(int index) {
		// Pages are stored in reverse child order: with 3 children, page 0 is child 2 and page 2
		// is child 0. indexToPage applies the same mirror.
		return getChildAt(getChildCount() - index - 1);
	}

	@Override
	protected int indexToPage(int index) {
		return getChildCount() - index - 1;
	}

	@Override
	protected void onScrollProgress(float scrollOffset) {
		applyScrollProgress(scrollOffset);
	}

    public int getPageContentWidth() {
	    return pageContentWidth;
    }

    @Override
	protected void onReset() {
		super.onReset();
		// Forces a full redraw and forgets the saved page, so the next getSaveInstanceStateIndex
		// captures whatever page is current then.
		forceDrawAllChildrenNextFrame = true;
		savedPage = -1;
	}

	@Override
	public boolean hasPendingComponents() {
		return hasPending;
	}

	@Override
	public boolean isEditMode() {
		return editMode;
	}

	@Override
	public void setEditMode(boolean edit) {
		setEditModeInternal(edit, true, true, true);
	}

	/**
	 * Does nothing when the mode is unchanged. The listener runs before editMode flips, so
	 * isEditMode still returns the old value inside it. Any drag in progress is cancelled, which
	 * needs the drag controller supplied by setup.
	 */
	private void setEditModeInternal(boolean edit, boolean enablePageView,
			boolean updateTray, boolean refreshPages) {
		if (isEditMode() == edit) {
			return;
		}

		if (editModeListener != null) {
			editModeListener.onEditModeChanged(edit, updateTray);
		}

		editMode = edit;
		dragController.cancelDrag();
		if (edit) {
			enterEditMode();
		} else {
			exitEditMode();
		}
		// layoutPages passes false here and invalidates on its own after rebuilding the selection.
		if (refreshPages) {
			invalidatePageData();
		}
	}

	private void enterEditMode() {
		updatePageCount();
	}

	/**
	 * Leaving edit mode clears the selection marks and cell activation on every page and in any
	 * open folder.
	 */
	private void exitEditMode() {
		updatePageCount();
		
		clearSelection();
		deactivateCells();
	}

	/**
	 * Must run before the view is measured or tapped: launcher and dragController are used without
	 * null checks by layoutPages, onClick, setEditModeInternal and other methods.
	 */
	public void setup(Launcher launcher, DragController dragController) {
		this.launcher = launcher;
		this.dragController = dragController;

		cellCountX = Launcher.appsCellCountX;
		cellCountY = Launcher.appsCellCountY;

        // Create card transition helper
        cardTransition = new CardTransitionHelper(launcher, this);
	}

	@Override
	public void setApps(ArrayList<ItemInfo> list) {
		// Once the pages are built, this replaces the content and refreshes the existing pages.
		// Otherwise it is the first load: it marks apps as loaded and requests layout so onMeasure
		// builds the pages.
		if (isDataReady()) {
			items.clear();
			sortItems(list);
			updatePageCount();
			invalidatePageData();
		} else {
			// First load: pages are not built here but by onMeasure after requestLayout, because
			// data is not ready yet.
			sortItems(list);
			updatePageCount();
			appsPending = false;
			appsLoaded = true;
			// The tray placeholder shows only when pending components will be replayed; the
			// selection bar is shown now only if no replay will show it, the launcher has finished
			// loading and search mode is off.
			launcher.getAllAppsHost().setTrayPlaceHolderVisible(hasPending);
			if (!hasPending && launcher.isLoaded() && !launcher.getAllAppsHost().isSearchMode()) {
				launcher.getSelectionBar().show(true);
			}
			requestLayout();
        }
	}

	/**
	 * Rebuilds items from a copy of list: folders sorted by the locale comparator and then by
	 * LauncherModel.sortOrder, followed by apps sorted by the locale comparator. Entries that are
	 * neither AppInfo nor FolderInfo are dropped. Callers may pass items itself.
	 */
	private void sortItems(ArrayList<ItemInfo> list) {
		// sort with name.
		list = (ArrayList<ItemInfo>) list.clone();

		ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
		ArrayList<FolderInfo> folderList = new ArrayList<FolderInfo>();

		for (ItemInfo i : list) {
			if (i instanceof AppInfo) {
				appList.add((AppInfo) i);
			}
			if (i instanceof FolderInfo) {
				folderList.add((FolderInfo) i);
			}
		}
		Comparator c = AppSectionHelper.getComparator(Locale
				.getDefault().getLanguage());
		// A failing sort is printed and the list keeps whatever order it reached; the rebuild
		// still goes ahead.
		try {
			Collections.sort(appList, c);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Comparator cf = ComparatorChain.wrap(c);
		ComparatorChain cc = new ComparatorChain();
		cc.add(cf);
		cc.add(LauncherModel.sortOrder, true);
		try {
			Collections.sort(folderList, cc);
		} catch (Exception e) {
			e.printStackTrace();
		}

		items.clear();
		items.addAll(folderList);
		items.addAll(appList);
	}

	@Override
	public void addApplications(ArrayList<AppInfo> list) {
		// Adds first and then re-sorts, so new apps land in name order among the rest; duplicates
		// are not filtered out.
		items.addAll(list);
		sortItems(items);
		updatePageCount();
		invalidatePageData();
	}

	@Override
	public void removeApplications(ArrayList<AppInfo> list) {
		// Remove the selected items
		int oldSelectionCount = getSelectedCount();
		// Only apps actually selected leave the selection and the tray; the bar count then moves
		// from the old to the new size.
		if (oldSelectionCount > 0) {
			for (AppInfo info : list) {
				int index = selection.indexOf(info);
				if (-1 != index) {
					selection.remove(index);
					launcher.getTrayLayout().removeItem(info);
				}
			}
			ItemMover.updateSelectionCount(launcher.getSelectionBar(),
					oldSelectionCount, getSelectedCount(), true);
		}
		
		int i = getCurrentPage();
		ArrayList<ItemInfo> needRemoved = new ArrayList<ItemInfo>(list);

		// Apps found inside a non-auto folder are removed from that folder and not from the top
		// level; everything else in the list is removed from the top level.
		Map<FolderInfo, ArrayList<ItemInfo>> removedFolderMap = new HashMap<FolderInfo, ArrayList<ItemInfo>>();
		for (ItemInfo item2 : items) {
			if (item2 instanceof FolderInfo) {
				FolderInfo itemInfo = (FolderInfo) item2;
				if (itemInfo.isAutoFolder)
					continue;
				for (ItemInfo item22 : needRemoved) {
					if (item22 instanceof ItemInfo) {
						ItemInfo itemInfo1 = item22;
						if (itemInfo.contains(itemInfo1)) {
							ArrayList<ItemInfo> itemInfos = removedFolderMap.get(itemInfo);
							if (itemInfos == null) {
								itemInfos = new ArrayList<ItemInfo>();
							}
							itemInfos.add(itemInfo1);
							removedFolderMap.put(itemInfo, itemInfos);
						}
					}
				}
			}
		}
		for (FolderInfo folderInfo: removedFolderMap.keySet()) {
			ArrayList<ItemInfo> removedItems = removedFolderMap.get(folderInfo);
			folderInfo.removeItems(removedItems);
			needRemoved.removeAll(removedItems);
		}
		items.removeAll(needRemoved);
		updatePageCount();
		
		// If the current page still exists it is refreshed in place; otherwise the pages are
		// rebuilt and the pager snaps to the new last page.
		if (i < pageCount) {
			invalidatePageData();	// If current page is kept as its position, notify now.
		} else {
			invalidatePageData();
			// Example: viewing page index 3 when the count drops to 3 pages snaps to page 2.
			snapToPage(pageCount-1);
		}
	}
	@Override
	public void updateItems(ArrayList<AppInfo> list) {
		// Re-sorts and refreshes from the current items; the passed list is not read, so changed
		// items must already be in items.
		sortItems(items);
		updatePageCount();
		invalidatePageData();
	}

	/**
	 * Snaps only when not already on page 0, then leaves edit mode, which also clears the
	 * selection.
	 */
	public void exitToFirstPage() {
		if (currentPage != 0) {
			snapToPage(0);
		}
		setEditMode(false);
	}

    /**
     * Falls back to looking up the pane by id in the drag layer when the launcher has no host; the
     * result can still be null.
     */
    private AllAppsHost getAllAppsHost() {
		AllAppsHost host =  launcher.getAllAppsHost();
		if (host == null) {
			return (AllAppsHost) launcher.getDragLayer().findViewById(R.id.apps_customize_pane);
		} else {
			return host;
		}
	}

	@Override
	protected int getAssociatedLowerPageBound(int index) {
		// Pages within two of index stay loaded: for index 5 with 10 children, pages 3 to 7.
		return Math.max(index-2, 0);
	}

	@Override
	protected int getAssociatedUpperPageBound(int index) {
		return Math.min(index+2, getChildCount()-1);
	}

	@Override
	protected String getCurrentPageDescription() {
		// Uses the page being scrolled to, if any. A valid page formats its number from 1 with the
		// total; otherwise the default format gets the page number and 0.
		int page = (nextPage != -1) ? nextPage : currentPage;
	    int stringId;
	    int pageNum;
	    if (page < pageCount) {
		    stringId = R.string.apps_customize_apps_scroll_format;
			pageNum = pageCount;
	    } else {
		    stringId = R.string.default_scroll_format;
		    pageNum = 0;
	    }

		return String.format(mContext.getString(stringId), page+1, pageNum);
	}

	@Override
	void setFadeForOverScroll(float f) {
		// The overscroll fraction fades the scroll indicator: f 0.25 gives alpha 0.75. Running
		// indicator animations are cancelled first so they do not overwrite this alpha.
		if (isScrollingIndicatorEnabled() && !isScrollingIndicatorHidden()) {
			View indicator = getScrollingIndicator();
			cancelScrollingIndicatorAnimations();
			if (indicator != null) {
				indicator.setAlpha(1-f);
			}
		}
	}

	private void setupDefaults() {
	}

	/**
	 * Collects each page's children container in child order, which is the reverse of page order.
	 */
	ArrayList<PagedViewCellLayoutChildren> getPagedViewCellLayoutChildren() {
		ArrayList<PagedViewCellLayoutChildren> list = new ArrayList<PagedViewCellLayoutChildren>();
		int childCount = getChildCount();
		for (int i=0; i<childCount; ++i) {
			PagedViewCellLayout layout = (PagedViewCellLayout) getChildAt(i);
			list.add(layout.getChildrenLayout());
		}
		return list;
	}

	/**
	 * Scans every icon on every page and keeps the last match. A folder icon matches a FolderInfo
	 * by identity and any other item it contains, so an app inside a folder returns the folder
	 * icon.
	 */
	public View findViewByTag(Object info) {
		View view = null;
		ArrayList<PagedViewCellLayoutChildren> list = getPagedViewCellLayoutChildren();
		for (PagedViewCellLayoutChildren clc: list) {
			int childCount = clc.getChildCount();
			for (int i=0; i<childCount; ++i) {
				View candidate = clc.getChildAt(i);
				if (candidate instanceof AllAppsFolderIcon) {
					if (info instanceof FolderInfo) {
						if (((AbstractFolderIcon) candidate).getTag() == info) {
							view = candidate;
						}
					} else if (((AbstractFolderIcon) candidate).containsItem(info)) {
						view = candidate;
					}
				} else if (candidate.getTag() == info) {
					view = candidate;
				}
			}
		}
		return view;
	}

	/**
	 * Same scan as findViewByTag, but an item inside a folder returns that item's own view from
	 * the folder icon, which can be null.
	 */
	@Override
	public View getViewForItem(Object info) {
		View view = null;
		ArrayList<PagedViewCellLayoutChildren> list = getPagedViewCellLayoutChildren();
		for (PagedViewCellLayoutChildren clc: list) {
			int childCount = clc.getChildCount();
			for (int i=0; i<childCount; ++i) {
				View candidate = clc.getChildAt(i);
				if (candidate instanceof AllAppsFolderIcon) {
					if (info instanceof FolderInfo) {
						if (((AbstractFolderIcon) candidate).getTag() == info) {
							view = candidate;
						}
					} else if (((AbstractFolderIcon) candidate).containsItem(info)) {
						view = ((AbstractFolderIcon) candidate).getItemView(info);
					}
				} else if (candidate.getTag() == info) {
					view = candidate;
				}
			}
		}
		return view;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// While overscrolled past either end and not moving, the grandparent is invalidated after
		// each draw so it is redrawn as well.
		if (!isPageMoving() && (unboundedScrollX < 0 || unboundedScrollX > maxScrollX)) {
			((ViewGroup) ((ViewGroup) getParent()).getParent()).invalidate();
		}
	}

	@Override
	public boolean isDropEnabled() {
		return false;
	}

	/**
	 * Returns the page index of the item, not its position. Apps match by component name at the
	 * top level or inside a folder, where the folder's page is returned; folders match by id.
	 * Example: with 20 cells, position 23 is on page 1. Returns -1 when not found or when the grid
	 * has no cells.
	 */
	private int indexOfItem(ItemInfo item) {
		int cols = cellCountY * cellCountX;
		if (cols == 0) return -1;

		if (item instanceof AppInfo) {
			AppInfo app = (AppInfo) item;
			for (int i = 0; i < items.size(); ++i) {
				ItemInfo item2 = items.get(i);
				if (item2 instanceof AppInfo) {
					if (((AppInfo) item2).matches(app.componentName)) {
						return i / cols;
					}
				} else if (item2 instanceof FolderInfo) {
					FolderInfo info = (FolderInfo) item2;
					for (ItemInfo item3 : (ArrayList<ItemInfo>) info.contents.clone()) {
						if (item3 instanceof AppInfo) {
							AppInfo app2 = (AppInfo) item3;
							if (app2.matches(app.componentName)) {
								return i / cols;
							}
						}
					}
				}
			}
		} else if (item instanceof FolderInfo) {
			FolderInfo info = (FolderInfo) item;
			for (int i = 0; i < items.size(); ++i) {
				ItemInfo item2 = items.get(i);
				if (item2 instanceof FolderInfo) {
					FolderInfo info1 = (FolderInfo) item2;
					if (info1.id == info.id) {
						return i / cols;
					}
				}
			}
		}

		return -1;
	}

	@Override
	public void scrollToItem(ItemInfo referIcon) {
		int page = indexOfItem(referIcon);
		if (page != -1) {
			// Loads the target page and its neighbours before switching to it.
			loadAssociatedPages(page, true);
			setCurrentPage(page);
		}
	}

	/**
	 * Convert the selected items to simple flatten names.
	 */
	@Override
	public String[] getSelectedFlattenAppInfos() {
		// Outside edit mode there is no selection to report, so an empty array comes back.
		if (!isEditMode()) {
			return new String[] {};
		}
		return selection.toFlattenedStrings();
	}

	@Override
	public List<AppInfo> getSelectedAppInfos() {
		if (!isEditMode()) {
			return new ArrayList<AppInfo>();
		}
		// Returns a new list, so callers can change it without touching the selection.
		return new ArrayList<AppInfo>(selection.getSelectedApps());
	}

	@Override
	public void setPendingComponents(boolean hasPending,
			String[] componentNames, int page) {
		this.hasPending = hasPending;
		// The list is cleared even when hasPending is false, so only the latest call's components
		// are kept.
		pendingComponents.clear();
		if (hasPending && componentNames != null && componentNames.length > 0) {
			for (String componentName: componentNames) {
				pendingComponents.add(ComponentName.unflattenFromString(componentName));
			}
		}
		initialPage = page;
	}

	@Override
	public void setCommitOnHost(boolean commitOnHostOpen) {
		this.commitOnHost = commitOnHostOpen;
	}

	/**
	 * Applies the effect and resets each page's camera distance, centre pivot (once measured),
	 * translation, alpha, scale, rotation and visibility, so the new effect starts from an
	 * untransformed page.
	 */
	public void setTransitionEffect(int effect) {
		cardTransition.setTransitionEffect(effect);

		for (int i=0; i<getChildCount(); ++i) {
			View cv = getPageAt(i);

			cv.setCameraDistance(density * Workspace.CAMERA_DISTANCE);
			if (cv.getMeasuredWidth() != 0) {
				cv.setPivotX(cv.getMeasuredWidth() / 2);
			}
			if (cv.getMeasuredHeight() != 0) {
				cv.setPivotY(cv.getMeasuredHeight() / 2);
			}
			cv.setTranslationX(0);
			cv.setTranslationY(0);
			cv.setAlpha(1);
			cv.setScaleX(1);
			cv.setScaleY(1);
			cv.setRotationX(0);
			cv.setRotationY(0);
			if (cv.getVisibility() != VISIBLE) {
				cv.setVisibility(VISIBLE);
			}
		}
	}

	@Override
	public ArrayList<AppInfo> getApplications() {
		// Flattens one level: top-level apps plus apps directly inside folders, in items order.
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		for (ItemInfo item : items) {
			if (item instanceof AppInfo) {
				list.add((AppInfo) item);
			}
			if (item instanceof FolderInfo) {
				for (ItemInfo i : ((FolderInfo) item).contents) {
					if (i instanceof AppInfo) {
						list.add((AppInfo) i);
					}
				}
			}
		}
		return list;
	}

	@Override
	public ArrayList<ItemInfo> getItems() {
		return new ArrayList<ItemInfo>(items);
	}

	@Override
	public int getAppsZoomScrollHint() {
    	// Takes the first item on the current page and returns the index of the section holding
    	// it. Example: page 2 of a 20-cell grid starts at position 40. Returns -1 when that
    	// position is past the end or no section holds the item.
    	AppSectionHelper.AppSection[] sections = AppSectionHelper.buildSections(launcher, getItems());
    	int i = getCurrentPage() * cellCountX * cellCountY;
		if (i < 0 || i >= items.size()) {
			return -1;
		}
		ItemInfo item = items.get(i);
		for (int j = 0; j < sections.length; ++j) {
			if (sections[j].items.indexOf(item) != -1) {
				return j;
			}
		}
		return -1;
	}

	/**
	 * When the tag resolves to a folder icon the app sits in a folder: a closed folder is opened
	 * first and the app is selected only when opening finishes, through a listener that clears
	 * itself. The folder is marked either way. Apps on the page are selected directly.
	 */
	@Override
	public void addItemToFolder(final View view, AppInfo app) {
		if (view == null) return;
		View gotView = findViewByTag(view.getTag());
		if (gotView instanceof AllAppsFolderIcon) {
			AllAppsFolderIcon folderIcon = (AllAppsFolderIcon) gotView;
			AllAppsHost host = getAllAppsHost();
			if (!AbstractFolder.FolderAnimationHelper
					.isFolderOpen(folderIcon) && (host == null || !host.isFolderVisible())) {
				folderIcon.mFolder.setOnFinishFolderOpenListener(
						new AbstractFolder.OnFinishFolderOpenListener() {
					@Override
					public void onFinishFolderOpen() {
						if (view != null) {
							ItemMover.select(launcher, view,
									(AppInfo) view.getTag(), selection);
							folderIcon.mFolder.setOnFinishFolderOpenListener(null);
						}
					}
				});
				openFolder(folderIcon);
			} else {
				ItemMover.select(launcher, view, (AppInfo) view.getTag(), selection);
			}
			ItemMover.markFolder(launcher, folderIcon,
					(FolderInfo) folderIcon.mInfo);
		} else {
			ItemMover.select(launcher, view, (AppInfo) view.getTag(), selection);
		}
	}

	@Override
	public boolean isInSelection(View v) {
		// Only views tagged with an AppInfo can be in the selection.
		if (v != null && v.getTag() instanceof AppInfo) {
			return -1 != selection.indexOf((AppInfo) v.getTag());
		}
		return false;
	}

	/**
	 * Refreshes the folder container and any open folder, clears each page's selection marks, then
	 * empties selection.
	 */
	public void clearSelection() {
		AllAppsHost host = getAllAppsHost();
		if (host != null && host.isFolderVisible()) {
			host.getAutoFolderContainer().refreshCells();
		}
		AbstractFolder folder = launcher.getOpenFolder();
		if (folder != null) {
			folder.pagedContent.refreshApps();
		}
		for (int i = 0; i < getPageCount(); ++i) {
			AbstractCellLayout bv = (AbstractCellLayout) getPageAt(i);
			bv.clearSelection();
		}

		selection.clear();
		
		// The selection is empty at this point, so this runs whenever the open folder is an
		// AllAppsFolder.
		if (selection.size() == 0 && folder != null
				&& folder instanceof AllAppsFolder) {
			folder.setVisibilityDimTopView(View.VISIBLE);
		}
		
	}
	
	/**
	 * Updates the folder container's cells when it is visible, then deactivates cells on every
	 * page.
	 */
	@Override
	public void deactivateCells() {
		AllAppsHost host = getAllAppsHost();
		if (host != null && host.isFolderVisible()) {
			host.getAutoFolderContainer().updateCells();
		}
		AbstractFolder folder = launcher.getOpenFolder();
		if (folder != null) {
			folder.pagedContent.isEditMode();
		}
		for (int i = 0; i < getPageCount(); ++i) {
			AbstractCellLayout bv = (AbstractCellLayout) getPageAt(i);
			bv.deactivateCells();
		}
	}

    /**
     * Uses the page being scrolled to, if any.
     */
    public PagedViewCellLayout getCurrentDropLayout() {
        return (PagedViewCellLayout) getPageAt(nextPage == -1 ? currentPage : nextPage);
    }

    /**
     * Only top-level items are searched; returns null when none has the id.
     */
    @Override
	public FolderInfo findFolderById(long id) {
		for (ItemInfo info : items) {
			if (info.id == id && info instanceof FolderInfo) {
				return (FolderInfo) info;
			}
		}
		return null;
	}

	/**
	 * Compares component names, checking top-level apps and apps directly inside each folder, in
	 * items order; returns null when none matches.
	 */
	@Override
	public AppInfo findAppByIntent(Intent intent) {
		for (ItemInfo item : items) {
			if (item instanceof AppInfo) {
				AppInfo info = (AppInfo) item;
				if (info.intent.getComponent().equals(
						intent.getComponent())) {
					return info;
				}
			} else if (item instanceof FolderInfo) {
				FolderInfo folderInfo = (FolderInfo) item;
				for (ItemInfo item2 : folderInfo.contents) {
                    if (item2 instanceof AppInfo) {
                        AppInfo info = (AppInfo) item2;
                        if (info.intent.getComponent().equals(
                                intent.getComponent())) {
                            return info;
                        }
                    }
				}
			}
		}
		return null;
	}

	// Re-sorts the items when a folder title changes.
	private AppListModel.AppListListener appListListener = new AppListModel.AppListListener() {
		@Override
		public void onAdd(AppListModel model, List<? extends ItemInfo> items) {
			// NOP
		}

		@Override
		public void onRemove(AppListModel model, List<? extends ItemInfo> items) {
			// NOP
		}

		@Override
		public void onAddAndRemove(AppListModel model,
								   List<? extends ItemInfo> old,
								   List<? extends ItemInfo> added) {
			// NOP
		}

		@Override public void onItemUpdated(AppListModel model, ItemInfo info) {
			// NOP
		}

		@Override public void onTitleChanged(AppListModel model,
				CharSequence title) {
			// The order will be changed.
			AppsSimplePagedView.this.sortItems(items);
			// Page data is rebuilt without recomputing pageCount, since a rename does not change
			// the number of items.
			AppsSimplePagedView.this.invalidatePageData();
		}

		@Override
		public void onItemsChanged(AppListModel model) {
			// Nop
		}

		@Override
		public void onContentsChanged(AppListModel model) {
			// Nop
		}
	};

	/**
	 * Replaces old items with added ones: old items are taken out of any folder holding them, auto
	 * folders included, and out of the top level; the model swaps them, the added items go in at
	 * the top level, items are re-sorted and saved, and pages refresh.
	 */
	@Override
	public void onItemsChanged(AppListModel model,
			ArrayList<? extends ItemInfo> added,
			ArrayList<? extends ItemInfo> old) {
		// 1. Remove from AppsSimplePagedView.items
		ArrayList<ItemInfo> needRemoved = new ArrayList<ItemInfo>(old);
		Map<FolderInfo, ArrayList<ItemInfo>> removedFolderMap = new HashMap<FolderInfo, ArrayList<ItemInfo>>();

		for (ItemInfo item2 : items) {
			if (item2 instanceof FolderInfo) {
				FolderInfo itemInfo = (FolderInfo) item2;
				for (ItemInfo item22 : needRemoved) {
					if (item22 instanceof ItemInfo) {
						ItemInfo itemInfo1 = item22;
						if (itemInfo.contains(itemInfo1)) {
							ArrayList<ItemInfo> itemInfos = removedFolderMap.get(itemInfo);
							if (itemInfos == null) {
								itemInfos = new ArrayList<ItemInfo>();
							}
							itemInfos.add(itemInfo1);
							removedFolderMap.put(itemInfo, itemInfos);
						}
					}
				}
			}
		}

		for (FolderInfo folderInfo: removedFolderMap.keySet()) {
			ArrayList<ItemInfo> removedItems = removedFolderMap.get(folderInfo);
			folderInfo.removeItems(removedItems);
			needRemoved.removeAll(removedItems);
		}
		items.removeAll(needRemoved);

		// 2. Replace in the model
		model.replaceItems(old, added);
		items.addAll(added);
		sortItems(items);
		LauncherModel.updateItemsInDatabase(getContext(), items);
		updatePageCount();
		invalidatePageData();
	}

	/**
	 * Replaces a folder with its contents at the top level, re-sorts, and sets each former
	 * content's screen and cell to Integer.MAX_VALUE. The database is updated and pages refreshed
	 * only when updateView is set; the folder row is deleted whenever its id is not -1.
	 */
	@Override public void expandFolder(FolderInfo info, boolean updateView) {
		int i = items.indexOf(info);
		if (-1 != i) {
			// Remove the folder
			items.remove(info);

			// Put into parent space
			items.addAll(i, info.contents);
			sortItems(items);

			// Clear the positions of the former folder contents.
			for (ItemInfo item : info.contents) {
				item.screenId = Integer.MAX_VALUE;
				item.cellX = Integer.MAX_VALUE;
				item.cellY = Integer.MAX_VALUE;
			}

			if (updateView) {
				LauncherModel.updateItemsInDatabase(getContext(), items);
				updatePageCount();
				invalidatePageData();
			}
			if (info.id != -1L) {
				LauncherModel.deleteItemFromDatabase(getContext(), info);
			}
		}
	}

	/**
	 * Brings an app into view and flashes it. If it is in a folder, either the host container
	 * flashes it, when it shows folders itself, or the folder opens and the flash waits until
	 * opening finishes.
	 */
	@Override
	public void openFolderItem(final View view, AppInfo info) {
		if (view != null && info == null) {
			info = (AppInfo) view.getTag();
		}
		if (info != null) {
			View gotView = findViewByTag(info);
			if (gotView instanceof AllAppsFolderIcon) {
				final AllAppsFolderIcon folderIcon = (AllAppsFolderIcon) gotView;
				final AppInfo fInfo = info;
				AllAppsHost host = getAllAppsHost();
				
				boolean openFolder = true;
				if (CategoryHelper.isCategoryEnabled(launcher)) {
					if (host != null) {
						if (host.opensFoldersInContainer()) {
							host.getAutoFolderContainer().setFlashIcon(info);
							openFolder = false;
						}
					}
				}

				if (openFolder) {
					folderIcon.mFolder.setFocusIcon(info);
					folderIcon.mFolder
							.setOnFinishFolderOpenListener(new AbstractFolder.OnFinishFolderOpenListener() {
								@Override
								public void onFinishFolderOpen() {
									if (fInfo != null) {
										View theItem = view;
										if (theItem == null) {
											theItem = folderIcon.getItemView(fInfo);
										}
										if (theItem != null) {
											ItemMover.flashItem(launcher, theItem, null);
											folderIcon.mFolder.setOnFinishFolderOpenListener(null);
										}
									}
								}
							});
				}
				openFolder(folderIcon);
			} else {
				ItemMover.flashItem(launcher, view, null);
			}
		}
	}

	@Override
	public int getSelectedCount() {
		return selection.size();
	}

	/**
	 * Toggles the app in selection. For an app inside a folder, meaning a container other than
	 * -200L, the folder's mark is removed once none of its contents remain selected.
	 */
	@Override
	public void selectItem(View v, AppInfo theLastAddedInfo) {
		if (v != null && theLastAddedInfo == null) {
			theLastAddedInfo = (AppInfo) v.getTag();
		}
		ItemMover.toggleApp(launcher, v, theLastAddedInfo, selection);
		if (theLastAddedInfo.container != -200L) {
			FolderInfo folderInfo = findFolderById(theLastAddedInfo.container);
			View folderIcon = findViewByTag(folderInfo);
			if (folderInfo != null && folderIcon != null) {
				if (0 == ItemMover.countSelected(folderInfo.contents, selection)) {
					ItemMover.unmarkFolder(folderIcon, folderInfo);
				}
			}
		}
	}

    @Override
	public void dropFromTray(TrayLayout trayLayout, AppInfo info) {
        dropSourceView = null;
        dropBounds.setEmpty();

        // The tray view's rect in drag-layer coordinates is captured for the return animation; a
        // failed lookup leaves it empty.
        dropSourceView = trayLayout.findViewWithTag(info);
		if (dropSourceView != null) {
			if (!launcher.getDragLayer().getViewRect(dropSourceView, dropBounds)) {
				dropBounds.setEmpty();
			}
		}

		AllAppsHost host = getAllAppsHost();
		AllAppsAutoFolderContainer container = null;
		if (host != null && host.isFolderVisible()) {
			container = host.getAutoFolderContainer();
		}
		View iv = null;
		iv = findViewByTag(info);
        // Unselects the app by clicking its visible view, which goes through onClick's edit-mode
        // toggle. An app in a folder whose item view is unavailable is unselected through
        // selectItem; with no view at all it is removed from the selection and the tray directly.
        if (iv instanceof AllAppsFolderIcon) {
			View view = null;
			if (container != null) {
				view = container.findViewForItem(info);
			} else {
				view = ((AllAppsFolderIcon) iv).getItemView(info);
			}
			if (view != null) {
				view.performClick();
			} else if (selection.indexOf(info) != -1) {
				selectItem(iv, info);
			}
		} else if (iv instanceof PagedViewIcon) {
			iv.performClick();
		} else {
			int j = selection.indexOf(info);
			if (j != -1) {
				selection.remove(j);
				trayLayout.removeItem(info);
			}
		}

	}

	/**
	 * Takes the selected apps off the list and adds them to the home screen through removeItems,
	 * then empties the tray and moves the bar count down to 0.
	 */
	@Override
	public void removeSelectedItems() {
		int oldSelectionCount = getSelectedCount();
		List<AppInfo> temp = selection.getSelectedApps();
		selection.clear();
		removeItems(temp);
		launcher.getTrayLayout().removeAllItems();
		ItemMover.updateSelectionCount(launcher.getSelectionBar(), oldSelectionCount, selection.size(), true);
	}

	/**
	 * removeApplications already refreshes the pages; the re-sort, save and refresh then run again
	 * on the reduced list before the apps go to the home screen.
	 */
	private void removeItems(List<AppInfo> list) {
		removeApplications(new ArrayList<AppInfo>(list));
		sortItems(items);
		LauncherModel.updateItemsInDatabase(getContext(), items);
		AppUtils.addAppsToHome(list, launcher);
		updatePageCount();
		invalidatePageData();
	}

	/**
	 * Moves the given apps out of the list into a new top-level folder titled name, or the default
	 * folder name when name is null. Contents get cellX 0, 1, 2 and so on in the given order. The
	 * folder becomes pendingItem with empty drop bounds, so populatePage plays the generic drop
	 * animation when it appears.
	 */
	@Override
	public void createFolder(List<AppInfo> infos, CharSequence name) {
		removeApplications(new ArrayList<AppInfo>(infos));

		FolderInfo folderInfo = new FolderInfo();
		folderInfo.title = name == null ? getContext().getText(R.string.folder_name) : name;

		folderInfo.screenId = -1;
		folderInfo.cellX = 0;
		folderInfo.cellY = 0;
		folderInfo.container = -200L;
		folderInfo.ctime = System.currentTimeMillis();
		items.add(folderInfo);
		int i = 0;
		for (AppInfo info : infos) {
			info.screenId = 0;
			info.cellX = i;
			info.cellY = 0;
			folderInfo.contents.add(info);
			++i;
		}
		sortItems(items);
		pendingItem = folderInfo;
        dropBounds.setEmpty();
        dropSourceView = null;

		updatePageCount();
		// Page data is rebuilt with page 0 as the target page.
		invalidatePageData(0, false);

		LauncherModel.updateItemsInDatabase(getContext(), items);
	}

	/**
	 * Resets the folder's position and container to top-level all-apps values before adding it,
	 * then re-sorts, refreshes from page 0 and saves.
	 */
	@Override
	public void addFolder(FolderInfo folder) {
		folder.screenId = -1;
		folder.cellX = 0;
		folder.cellY = 0;
		folder.itemType = 101;
		folder.container = -200L;
		items.add(folder);
		sortItems(items);
		updatePageCount();
		invalidatePageData(0, false);
		LauncherModel.updateItemsInDatabase(getContext(), items);
	}

	@Override
	public void setPageLayoutListener(PageAnimations pageAnimations) {
		// Used once: populatePage clears it after animating the current page.
		pageLayoutListener = pageAnimations;
	}

	@Override
	public void setupDefaultsDummy() {
	}
}
