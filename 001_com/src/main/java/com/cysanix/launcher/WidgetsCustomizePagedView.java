/*
 * Shows home widgets and installed app widgets as a horizontally paged grid, renders a preview
 * bitmap for each item, and lets a long-press drag a copy of an item onto the workspace.
 * updatePackages reloads both lists and derives page counts from the per-page grid; syncPages
 * creates empty grid pages, and the two sync*PageItems methods fill one page with item views whose
 * previews are produced once that page lays out. Preview work runs as WidgetPreviewLoadTask
 * instances on AsyncTask.THREAD_POOL_EXECUTOR, tracked in previewTasks, and results are applied to
 * the page's children by index. While a launcher transition runs, results and preview runnables
 * wait in pendingPreviews and pendingRunnables. launcher and dragController come from setup; until
 * then updatePackages only sets needsUpdate.
 */
package com.cysanix.launcher;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.LauncherLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WidgetsCustomizePagedView extends PagedViewWithDraggableItems implements View.OnClickListener,
		View.OnKeyListener, DragSource, TabHostCallbacks {
	private static final String TAG = "WidgetsCustomizePagedView";

	/**
	 * Multiplied by the view's density in screenScrolled to give each page its camera distance.
	 */
	private static float CAMERA_DISTANCE = 6500;
	/**
	 * Scale a page reaches once it has scrolled fully off to the left; screenScrolled blends
	 * between this and 1.
	 */
	private static float INACTIVE_SCALE = 0.74f;
	private static float SCALE_FACTOR_LOW = 0.65f;
	private static float SCALE_FACTOR_HIGH = 22;

	public static enum ContentType {
		HomeWidgets, AppWidgets;
	}

	private final LayoutInflater inflater;
	private final PackageManager packageManager;

	private Launcher launcher;
	private DragController dragController;

	/**
	 * HomeWidgetItem entries with positive cell sizes, in the order HomeWidgetManager returns
	 * them; home pages show them cellCountX*cellCountY per page.
	 */
	private ArrayList<Object> homeWidgets;
	/**
	 * AppWidgetProviderInfo entries, sorted by package in updatePackages; they fill the page
	 * indices after the home widget pages.
	 */
	private ArrayList<Object> appWidgets;

	private Toast toast;

	/**
	 * Derived by updatePageCounts; home pages take indices 0 to homeWidgetPageCount-1, app widget
	 * pages the indices after them.
	 */
	private int homeWidgetPageCount;
	private int appWidgetPageCount;

	/**
	 * -1 means unset; getSaveInstanceStateIndex fills it lazily, and onPageEndMoving and reset
	 * clear it again.
	 */
	private int cachedCurrentPage = -1;

	private final float dragSlopeRatio = 0.25f;
	/**
	 * True from onLauncherTransitionPrepare to onLauncherTransitionEnd; while set, finished
	 * previews and preview-generation runnables are queued instead of applied.
	 */
	private boolean inLauncherTransition;

	Workspace.PageScaleInterpolator pageScaleInterpolator = new Workspace.PageScaleInterpolator(0.5f);
	private AccelerateInterpolator accelerateInterpolator;
	private DecelerateInterpolator decelerateInterpolator;

	private IconCache iconCache;
	
	private int defaultIconSize;

	/**
	 * Items per page per axis, read from attributes with a default of 2, so by default each page
	 * holds four items.
	 */
	private int cellCountX;
	private int cellCountY;
	/**
	 * Upper bounds handed to cellLayout.calculateCellCount; a value of -1 leaves that axis
	 * unbounded.
	 */
	private int maxCellsX;
	private int maxCellsY;
	private int pageContentWidth;
	/**
	 * Pixel gaps between cells, applied as left and top margins on every item that is not in the
	 * first column or row.
	 */
	private int gapX;
	private int gapY;

	/**
	 * Measuring helper that is not added as a page here; its content size sets item cell sizes and
	 * its estimateCellWidth/Height cap preview sizes.
	 */
	private PagedViewCellLayout cellLayout;

	/**
	 * Preview results that finished during a launcher transition; applied and cleared in
	 * onLauncherTransitionEnd.
	 */
	private ArrayList<PreviewRequest> pendingPreviews = new ArrayList<PreviewRequest>();
	/**
	 * Preview-generation runnables that fired during a launcher transition; run and cleared in
	 * onLauncherTransitionEnd.
	 */
	private ArrayList<Runnable> pendingRunnables = new ArrayList<Runnable>();

	/**
	 * Preview tasks still running; a task removes itself when its result reaches the main
	 * callback, and cancelPendingPreviews or queuePreviewLoad cancel and drop the rest.
	 */
	ArrayList<WidgetPreviewLoadTask> previewTasks;

	private boolean appWidgetsEnabled = true;
	/**
	 * Set when updatePackages finds no measured workspace layout; onMeasure then retries the
	 * update.
	 */
	private boolean needsUpdate = false;

	/**
	 * Per-thread drawing objects used by renderPreview, so preview renders on different pool
	 * threads each use their own Canvas, Rect pair and Paint.
	 */
	ThreadLocalCanvas threadLocalCanvas = new ThreadLocalCanvas();
	ThreadLocalRect threadLocalSrcRect = new ThreadLocalRect();
	ThreadLocalRect threadLocalDstRect = new ThreadLocalRect();
	ThreadLocalPaint threadLocalPaint = new ThreadLocalPaint();

	public WidgetsCustomizePagedView(Context context, AttributeSet attrs) {
		super(context, attrs);

		accelerateInterpolator = new AccelerateInterpolator(0.9f);
		decelerateInterpolator = new DecelerateInterpolator(4f);

		inflater = LayoutInflater.from(context);
		packageManager = context.getPackageManager();
		homeWidgets = new ArrayList<Object>();
		appWidgets = new ArrayList<Object>();
		iconCache = LauncherApp.getInstance().getIconCache();
		previewTasks = new ArrayList<WidgetPreviewLoadTask>();

		defaultIconSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);

		// Reads the grid limits, gaps and per-page item counts from the AppsCustomizePagedView
		// styleable; the array must be recycled once read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppsCustomizePagedView, 0, 0);
		maxCellsX = a.getInt(R.styleable.AppsCustomizePagedView_maxAppCellCountX, -1);
		maxCellsY = a.getInt(R.styleable.AppsCustomizePagedView_maxAppCellCountY, -1);
		gapX = a.getDimensionPixelSize(R.styleable.AppsCustomizePagedView_widgetCellGapX, 0);
		gapY = a.getDimensionPixelSize(R.styleable.AppsCustomizePagedView_widgetCellGapY, 0);
		cellCountX = a.getInt(R.styleable.AppsCustomizePagedView_widgetCountX, 2);
		cellCountY = a.getInt(R.styleable.AppsCustomizePagedView_widgetCountY, 2);

		a.recycle();

		cellLayout = new PagedViewCellLayout(getContext());

		// Neighbouring pages are faded by screenScrolled instead of the base class fade.
		fadeInAdjacentScreens = false;
	}

	@Override
	protected void init() {
		super.init();
		centerPagesVertically = false;
		// The integer resource is a percentage, so a value of 45 becomes a threshold of 0.45.
		setDragSlopeThreshold(getContext().getResources().getInteger(R.integer.config_appsCustomizeDragSlopeThreshold)
				/ 100f);
	}

	@Override
	protected void determineScrollingStart(MotionEvent ev) {
		// Do nothing
	}

	/**
	 * Returns the page to restore after a state save, capturing the current page on first call so
	 * later calls during the same move return the same value.
	 */
	int getSaveInstanceStateIndex() {
		if (cachedCurrentPage == -1) {
			cachedCurrentPage = getCurrentPage();
		}

		return cachedCurrentPage;
	}

	private void updatePageCounts() {
		// Rounds up so a partly filled last page still counts; for example 9 items on a 2 by 2
		// grid give ceil(2.25) = 3 pages, and an empty list gives 0.
		homeWidgetPageCount = (int) Math.ceil((float) homeWidgets.size() / (cellCountX * cellCountY));
		appWidgetPageCount = (int) Math.ceil((float) appWidgets.size() / (cellCountX * cellCountY));
	}

	/**
	 * One-time setup after both widget lists are loaded: sizes the measuring cell layout,
	 * recomputes page counts, then rebuilds page data starting at the restored page or the first
	 * page of the active tab.
	 */
	protected void onDataReady(int widthMeasureSpec, int heightMeasureSpec) {
		int maxCellCountX = Integer.MAX_VALUE;
		int maxCellCountY = Integer.MAX_VALUE;
		if (maxCellsX > -1) {
			maxCellCountX = Math.min(maxCellCountX, maxCellsX);
		}
		if (maxCellsY > -1) {
			maxCellCountY = Math.min(maxCellCountY, maxCellsY);
		}
		cellLayout.setGap(pageLayoutWidthGap, pageLayoutHeightGap);
		cellLayout.setPadding(pageLayoutPaddingLeft, pageLayoutPaddingTop, pageLayoutPaddingRight, pageLayoutPaddingBottom);
		cellLayout.calculateCellCount(widthMeasureSpec, heightMeasureSpec, maxCellCountX, maxCellCountY);
		pageCellCountX = cellLayout.getCellCountX();
		pageCellCountY = cellLayout.getCellCountY();
		updatePageCounts();

		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
		
		cellLayout.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		pageContentWidth = cellLayout.getContentWidth();

		WidgetsCustomizeTabHost ttv = getTabHost();
		boolean isMfm = ttv.isTransitioning();
		// Starts at the first app widget page when that tab is active, unless a cached page lies
		// further on; for example with 3 home pages and the app tab shown, a cache of -1 gives
		// page 3.
		int currPage = Math.max(cachedCurrentPage, ttv.getContentTypeForTabTag(ttv.getCurrentTabTag()) == ContentType.AppWidgets ? homeWidgetPageCount
				: 0);
		invalidatePageData(currPage, isMfm);
		ttv.getSearchView().onDataReady();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// A deferred updatePackages from an earlier pass is retried now, and another layout is
		// posted so the new lists are measured.
		if (needsUpdate) {
			needsUpdate = false;
			updatePackages();

			post(new Runnable() {
				public void run() {
					requestLayout();
				}
			});
		}

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Data becomes ready only once home widgets exist and, when app widgets are enabled, app
		// widgets too; with an empty app list and app widgets enabled, setup waits for a later
		// pass.
		if (!isDataReady() && !homeWidgets.isEmpty()
				&& ((appWidgetsEnabled && !appWidgets.isEmpty()) || !appWidgetsEnabled)) {
			setDataIsReady();
			
			// The measured size is set before onDataReady, which reads getMeasuredWidth and
			// getMeasuredHeight to measure the helper layout.
			setMeasuredDimension(widthSize, heightSize);
			onDataReady(widthSize, heightSize);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void onPackagesUpdated() {
		// The reload runs 1.5 seconds after the change notice rather than at once.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				updatePackages();
			}
		}, 1500);
	}

	private void loadHomeWidgets() {
		// Load home widgets
		homeWidgets.clear();
		for (HomeWidgetItem info : HomeWidgetManager.getDefaultHomeWidgets(getContext())) {
			// Entries without a positive cell size on both axes are logged and skipped.
			if (info.cellX > 0 && info.cellY > 0) {
				homeWidgets.add(info);
			} else {
				LauncherLog.e(TAG, "HomeWidget " + info.title + " has invalid dimensions (" + info.cellX + ", " + info.cellY
						+ ")");
			}
		}
	}

	private void loadAppWidgets() {
		// Load app widgets
		appWidgets.clear();
		List<AppWidgetProviderInfo> widgets = AppWidgetManager.getInstance(launcher).getInstalledProviders();
		for (AppWidgetProviderInfo info : widgets) {
			// Providers without a positive minimum size are logged and skipped; of the others,
			// those with a null provider, or whose component string contains a fixed substring,
			// are skipped as well.
			if (info.minWidth > 0 && info.minHeight > 0) {
				if (info.provider != null && !info.provider.toString().contains("huawei")) {
					appWidgets.add(info);
				}
			} else {
				LauncherLog.e(TAG, "AppWidget " + info.provider + " has invalid dimensions (" + info.minWidth + ", "
						+ info.minHeight + ")");
			}
		}
	}

	private CellLayout getWorkspaceLayout() {
		if (launcher == null || launcher.getWorkspace() == null) {
			return null;
		}
		// The workspace's current drop layout is the grid that spans are measured against.
		return launcher.getWorkspace().getCurrentDropLayout();
	}

	public void updatePackages() {
		// Ensure that we have a current page available
		CellLayout currLayout = getWorkspaceLayout();
		// Spans are computed against the workspace layout, so the reload waits until that layout
		// exists and has a size; onMeasure retries it.
		if (currLayout == null || currLayout.getWidth() == 0 || currLayout.getHeight() == 0) {
			needsUpdate = true;
			return;
		}

		needsUpdate = false;

		loadHomeWidgets();

		if (appWidgetsEnabled) {
			loadAppWidgets();
		}

		// Sort app widgets
		Collections.sort(appWidgets, new LauncherModel.PackageComparator(packageManager));

		// Page counts must match the reloaded lists before refreshPages rebuilds the pages from
		// them.
		updatePageCounts();
		refreshPages();
	}

	@Override
	public void onClick(View v) {
		// Let the user click on the image but perform a dummy animation
		if (!launcher.isWidgetsCustomizeOpen() || launcher.getWorkspace().isSwitchingState()) {
			return;
		}

		if (!(v instanceof PagedViewWidget)) {
			return;
		}

		// A tapped home widget that is not installed opens its package's store page instead of the
		// hint and bounce.
		if (v.getTag() instanceof HomeWidgetTag) {
			HomeWidgetTag info = (HomeWidgetTag) v.getTag();
			if (!info.installed) {
				if (info.provider != null)
					openMarket(info.provider.getPackageName());
				return;
			}
		}

		Utilities.showToast(getContext(), R.string.long_press_widget_to_add, Toast.LENGTH_SHORT).show();
		// A tap only shows the long-press hint and bounces the preview: up by dragViewOffsetY over
		// 125 ms, then back to 0 over 100 ms.
		float finalTranslation = getResources().getDimensionPixelSize(R.dimen.dragViewOffsetY);

		PagedViewWidget widget = (PagedViewWidget) v;
		ImageView image = (ImageView) widget.findViewById(R.id.widget_preview);
		AnimatorSet bounce = new AnimatorSet();
		ValueAnimator tyu = ObjectAnimator.ofFloat(image, "translationY", finalTranslation);
		tyu.setDuration(125);
		ValueAnimator tyd = ObjectAnimator.ofFloat(image, "translationY", 0f);
		tyd.setDuration(100);

		bounce.play(tyu).before(tyd);
		bounce.setInterpolator(new AccelerateInterpolator());
		bounce.start();
	}

	@Override
	protected void determineDraggingStart(MotionEvent ev) {
	}

	private void startDragForView(View v) {
		launcher.getWorkspace().onDragStartedWithItem(v);
	}

	/**
	 * Ends any short-press state on widget items; success is not used.
	 */
	private void onDragEnded(boolean success) {
		PagedViewWidget.resetShortPressTarget();
	}

	/**
	 * Starts dragging the widget shown by the given view; returns false if no
	 * drag was started.
	 */
	private boolean startWidgetDrag(View v) {
		// Get the widget image
		PagedViewWidget widget = (PagedViewWidget) v;
		ImageView image = (ImageView) widget.findViewById(R.id.widget_preview);
		ItemInfo createItemInfo = (ItemInfo) v.getTag();

		// No preview applied yet means there is no image to drag, so no drag starts.
		if ((image.getDrawable() == null))
			return false;

		int[] size = null;
		int spanX = 0;
		int spanY = 0;
		Bitmap b = null;
		if (createItemInfo instanceof AppWidgetItemInfo) {
			AppWidgetItemInfo createWidgetInfo = (AppWidgetItemInfo) createItemInfo;
			spanX = createItemInfo.spanX;
			spanY = createItemInfo.spanY;
			size = launcher.getWorkspace().estimateItemSize(spanX, spanY, createWidgetInfo, true);
			IconBitmapDrawable drawable = (IconBitmapDrawable) image.getDrawable();

			final int imgx = (drawable != null) ? drawable.getIntrinsicWidth() : 0;
			final int imgy = (drawable != null) ? drawable.getIntrinsicHeight() : 0;
			// Drag image size is the preview enlarged by a quarter but capped at the estimated
			// workspace size; for example a 200 px wide preview with a 300 px estimate gives 250.
			int width = Math.min((int) (imgx * 1.25f), size[0]);
			int height = Math.min((int) (imgy * 1.25f), size[1]);

			b = getAppWidgetPreview(createWidgetInfo.provider, createWidgetInfo.previewImage, createWidgetInfo.icon, spanX, spanY, width, height);
		} else if (createItemInfo instanceof HomeWidgetTag) {
			HomeWidgetTag createWidgetInfo = (HomeWidgetTag) v.getTag();
			if (!createWidgetInfo.installed) {
				if (createWidgetInfo.provider != null)
					openMarket(createWidgetInfo.provider.getPackageName());
				return false;
			}

			spanX = createItemInfo.spanX;
			spanY = createItemInfo.spanY;
			size = launcher.getWorkspace().estimateItemSize(spanX, spanY, createItemInfo, true);

			final IconBitmapDrawable drawable = (IconBitmapDrawable) image.getDrawable();

			int width = Math.min((int) (drawable.getIntrinsicWidth() * 1.25f), size[0]);
			int height = Math.min((int) (drawable.getIntrinsicHeight() * 1.25f), size[1]);

			// Passing a null component for default-package widgets makes renderPreview load the
			// preview from the launcher's own resources.
			ComponentName cn = (createWidgetInfo.provider == null || HomeWidgetManager.isDefaultPackage(createWidgetInfo.provider
					.getPackageName())) ? null : createWidgetInfo.provider;
			b = getHomeWidgetPreview(cn, ((HomeWidgetTag) createItemInfo).previewId, 0, spanX, spanY, width, height);
			
			// Dragging the calendar or clock icon widget clears its new-item flag, which
			// syncHomeWidgetPageItems reads to show the badge.
			if (createWidgetInfo.itemType == HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_ICON_CALENDAR) {
	    		if (Gestures.Settings2.getSettingPreferences(getContext()).getBoolean(
	    				"badge.new.widget.iconcalendar", true)) {
	    			SharedPreferences.Editor editor = Gestures.Settings2.getSettingPreferences(getContext()).edit();
	    			editor.putBoolean("badge.new.widget.iconcalendar", false);
	    			editor.apply();
	    		}
			}
			if (createWidgetInfo.itemType == HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_ICON_CLOCK) {
	    		if (Gestures.Settings2.getSettingPreferences(getContext()).getBoolean(
	    				"badge.new.widget.iconclock", true)) {
	    			SharedPreferences.Editor editor = Gestures.Settings2.getSettingPreferences(getContext()).edit();
	    			editor.putBoolean("badge.new.widget.iconclock", false);
	    			editor.apply();
	    		}
			}
		} else {
			return false;
		}

		// Compose the drag image
		float scale = 1f;
		// Scale maps the generated bitmap onto the shown drawable with ScaleToFit.START, so it is
		// the smaller axis ratio; a 250x200 bitmap shown as 200x160 gives 0.8.
		if (image.getDrawable() != null) {
			float[] mv = new float[9];
			Matrix scaleMatrix = new Matrix();
			scaleMatrix.setRectToRect(new RectF(0f,0f,b.getWidth(),b.getHeight()), new RectF(0f,0f,image.getDrawable().getIntrinsicWidth(), image.getDrawable().getIntrinsicHeight()),  Matrix.ScaleToFit.START);
			scaleMatrix.getValues(mv);
			scale = mv[Matrix.MSCALE_X];
		}
		Bitmap bitmap = b;

		// Home widgets and app widgets with their own preview image ask the workspace to scale the
		// drag view; app widgets drawn from tiles do not.
		final boolean scaleDragView = !(createItemInfo instanceof AppWidgetItemInfo)
				|| ((AppWidgetItemInfo) createItemInfo).previewImage != 0;

		// The outline is the tile drawable stretched to the estimated size; it and the preview
		// bitmap are recycled only after startDrag returns.
		Bitmap outline = createDragBitmap(size[0], size[1]);

		launcher.lockScreenOrientation();
		launcher.getWorkspace().onDragStartedWithItem(createItemInfo, outline, scaleDragView);
		dragController.startDrag(image, bitmap, this, createItemInfo, DragController.DRAG_ACTION_COPY, null, scale);
		outline.recycle();
		b.recycle();

		return true;
	}

	/**
	 * Stretches the preview tile drawable over a new ARGB bitmap of the given size; the canvas is
	 * detached before returning.
	 */
	private Bitmap createDragBitmap(int width, int height) {

		BitmapDrawable tileSource = (BitmapDrawable) getResources().getDrawable(R.drawable.widget_preview_tile);

		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);

		tileSource.setBounds(0, 0, width, height);
		tileSource.draw(c);

		c.setBitmap(null);

		return b;
	}

	/**
	 * Starts the drag for an icon or widget item once the base class accepts the drag, then leaves
	 * spring-loaded mode; returns false when the base or the widget drag refuses.
	 */
	@Override
	protected boolean beginDragging(View v) {

		boolean success = false;
		if (super.beginDragging(v)) {
			if (v instanceof PagedViewIcon) {
				startDragForView(v);
				success = true;
			} else if (v instanceof PagedViewWidget) {
				if (startWidgetDrag(v)) {
					success = true;
				} else {
					return false;
				}
			}
		} else {
			return success;
		}

		// Exit the spring-loaded mode once the drag has started
		postDelayed(new Runnable() {
			@Override
			public void run() {
		        // Posted with no delay, so this runs after the current drag start has finished.
		        launcher.exitSpringLoadedDragMode();
			}
		}, 0);

		return true;
	}

	/**
	 * Only restores screen orientation, which startWidgetDrag locked; the other arguments are not
	 * used.
	 */
	private void unlockOrientation(View target, boolean success, boolean animationComplete) {
		launcher.unlockScreenOrientation(true);
	}

	@Override
	public View getContent() {
		return null;
	}

	@Override
	public void onLauncherTransitionPrepare(Launcher l, boolean animated, boolean toWorkspace) {
		// Leaving for the workspace drops all queued preview work, since these pages will not be
		// seen.
		inLauncherTransition = true;
		if (toWorkspace) {
			cancelPendingPreviews();
		}
	}

	@Override
	public void onLauncherTransitionStart(Launcher l, boolean animated, boolean toWorkspace) {
	}

	@Override
	public void onLauncherTransitionStep(Launcher l, float t) {

	}

	@Override
	public void onLauncherTransitionEnd(Launcher l, boolean animated, boolean toWorkspace) {
		// Clearing the flag first lets applyPreviewRequest apply the queued results instead of
		// queueing them again.
		inLauncherTransition = false;
		// Load any pending previews now
		for (PreviewRequest request : pendingPreviews) {
			applyPreviewRequest(request);
		}
		pendingPreviews.clear();
		for (Runnable r : pendingRunnables) {
			r.run();
		}
		pendingRunnables.clear();

		// pendingReset is set only when the transition did not go to the workspace.
		pendingReset = !toWorkspace;
	}

	@Override
	public void onDropCompleted(View target, DropTarget2.DragObject d, boolean isFlingToDelete, boolean success) {
		// Orientation is unlocked for every drop outcome.
		unlockOrientation(target, success, isFlingToDelete);

		boolean disallowReturnToWindow = false;

		if (!success) {
			if (target instanceof Workspace) {
				Workspace workspace = (Workspace) target;
				int currentPage = launcher.getCurrentWorkspaceScreen();
				CellLayout dropTargetLayout = (CellLayout) workspace.getChildAt(currentPage);

				ItemInfo itemInfo = (ItemInfo) d.dragInfo;

				if (dropTargetLayout != null) {
					dropTargetLayout.calculateSpans(itemInfo);

					// On a failed drop onto the workspace, the item's spans are recomputed for the
					// current screen; if no free area of that size exists, the out-of-space
					// message is shown.
					disallowReturnToWindow = !dropTargetLayout
							.findCellForSpan(null, itemInfo.spanX, itemInfo.spanY);
				}
			}
		}

		if (disallowReturnToWindow) {
			// disallowReturnToWindow is only set inside the Workspace branch, so the argument here
			// is false whenever the message shows.
			launcher.showOutOfSpaceMessage(!(target instanceof Workspace));
		}

		if (!success) {
			// A failed drop cleans up the drag view at once rather than after an animation.
			d.deferDragViewCleanupPostAnimation = false;
		}

		onDragEnded(success);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cancelPendingPreviews();
	}

	/**
	 * Empties every grid page and marks it dirty so its items are rebuilt the next time page data
	 * is synced.
	 */
	public void clearAllWidgetPages() {
		cancelPendingPreviews();
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View v = getPageAt(i);
			if (v instanceof PagedViewGridLayout) {
				((PagedViewGridLayout) v).removeAllViewsOnPage();
				dirtyPageContent.set(i, true);
			}
		}
	}

	/**
	 * Cancels every running preview task and empties its page, since the page's item views were
	 * created before the previews and would stay blank.
	 */
	private void cancelPendingPreviews() {
		Iterator<WidgetPreviewLoadTask> iter = previewTasks.iterator();
		while (iter.hasNext()) {
			WidgetPreviewLoadTask task = iter.next();
			// cancel(false) does not interrupt a running render; renderPreviewPage checks
			// isCancelled between items and the task's background callback cleans up.
			task.cancel(false);
			iter.remove();

			// The page is marked dirty so its items are rebuilt later.
			dirtyPageContent.set(task.page, true);

			// We've already preallocated the views for the data to load into, so clear them as well
			View v = getPageAt(task.page);
			if (v instanceof PagedViewGridLayout) {
				((PagedViewGridLayout) v).removeAllViewsOnPage();
			}
		}
		pendingPreviews.clear();
		pendingRunnables.clear();
		// A deferred updatePackages is dropped as well.
		needsUpdate = false;
	}

	/**
	 * Shows the tab's page range, keeping the current page when it already lies in that range;
	 * with 3 home and 2 app pages, switching to app widgets from page 4 stays on 4, from page 1
	 * jumps to 3.
	 */
	public void setContentType(ContentType type) {
		if (type == ContentType.AppWidgets) {
			if (homeWidgetPageCount <= currentPage && currentPage < (homeWidgetPageCount + appWidgetPageCount)) {
				invalidatePageData(currentPage, true);
			} else {
				invalidatePageData(homeWidgetPageCount, true);
			}
		} else if (type == ContentType.HomeWidgets) {
			if (currentPage >= 0 && currentPage < homeWidgetPageCount) {
				invalidatePageData(currentPage, true);
			} else {
				invalidatePageData(0, true);
			}
		}
	}

	/**
	 * After the base snap, the tab is updated and tasks for pages on the side being moved towards,
	 * the current page included, get their computed priority; all others get 19.
	 */
	@Override
	protected void snapToPage(int oldX, int oldY, int direction) {
		super.snapToPage(oldX, oldY, direction);
		updateCurrentTab(oldX);
		for (WidgetPreviewLoadTask task : previewTasks) {
			int page = task.page;
			// Only pages ahead of or at the current page when moving forward, or behind or at it
			// when moving back, keep their computed priority.
			if ((nextPage > currentPage && page >= currentPage) || (nextPage < currentPage && page <= currentPage)) {
				task.setThreadPriority(previewPriority(page));
			} else {
				task.setThreadPriority(19);
			}
		}
	}

	@Override
	void snapToPageImmediately(int beginPage) {
		super.snapToPageImmediately(beginPage);
		updateCurrentTab(beginPage);
		for (WidgetPreviewLoadTask task : previewTasks) {
			int page = task.page;
			if ((nextPage > currentPage && page >= currentPage) || (nextPage < currentPage && page <= currentPage)) {
				task.setThreadPriority(previewPriority(page));
			} else {
				task.setThreadPriority(19);
			}
		}
	}

	/**
	 * Switches the tab only when it differs, so a page at or past homeWidgetPageCount selects the
	 * app widgets tab and any lower page the home widgets tab.
	 */
	private void updateCurrentTab(int page) {
		// Select the tab that matches the given page
		WidgetsCustomizeTabHost wcth = getTabHost();
		if (wcth == null) {
			return;
		}
		String lastTag = wcth.getCurrentTabTag();
		if (lastTag == null) {
			return;
		}

		if (page >= homeWidgetPageCount) {
			if (!lastTag.equals(wcth.getTabTagForContentType(ContentType.AppWidgets))) {
				wcth.setCurrentTabFromContent(ContentType.AppWidgets);
			}
		} else if (page < homeWidgetPageCount) {
			if (!lastTag.equals(wcth.getTabTagForContentType(ContentType.HomeWidgets))) {
				wcth.setCurrentTabFromContent(ContentType.HomeWidgets);
			}
		}
	}

	/**
	 * Centre is nextPage when a snap is under way, else currentPage; minDistance ends as the last
	 * listed task's distance from the centre, or MAX_VALUE with no tasks. Result is the page's
	 * distance minus that, floored at 0: centre 2, last task on page 3 and page 5 gives 3 - 1 = 2;
	 * with no tasks every page gives 0.
	 */
	private int pageDistance(int page) {
		int centerPage = currentPage;
		if (nextPage > -1) {
			centerPage = nextPage;
		}
		int minDistance = Integer.MAX_VALUE;
		for (WidgetPreviewLoadTask task : previewTasks) {
			minDistance = Math.abs(task.page - centerPage);
		}
		int distanceToPage = Math.abs(page - centerPage);
		distanceToPage -= Math.min(distanceToPage, minDistance);
		return distanceToPage;
	}

	/**
	 * Pages at distance 0 get priority 1 and all others 19.
	 */
	private int previewPriority(int page) {
		int distance = pageDistance(page);
		if (distance > 0) {
			if (distance > 1) {
				return 19;
			} else {
				return 19;
			}
		} else {
			return 1;
		}
	}

	/**
	 * Loads wait 200 ms per page of distance, so a distance of 2 gives 400 ms; distance 0 means no
	 * wait.
	 */
	private int delayForPage(int page) {
		int pageDistance = pageDistance(page);
		int delayByDistance = pageDistance * 200;
		final int maxDelay = Math.max(0, delayByDistance);
		return maxDelay;
	}

	/**
	 * Starts an async preview render for one page after cancelling tasks for pages more than one
	 * away from the current page and re-prioritising the rest.
	 */
	private void queuePreviewLoad(final int page, ArrayList<Object> items, int previewWidth, int previewHeight, int cellSpan) {
		Iterator<WidgetPreviewLoadTask> iter = previewTasks.iterator();
		// clear old tasks
		while (iter.hasNext()) {
			WidgetPreviewLoadTask task = iter.next();
			int taskPage = task.page;
			// The kept range is currentPage-1 to currentPage+1, clamped to the existing pages by
			// the bound overrides below.
			if (taskPage < getAssociatedLowerPageBound(currentPage) || taskPage > getAssociatedUpperPageBound(currentPage)) {
				task.cancel(false);
				iter.remove();
			} else {
				task.setThreadPriority(previewPriority(taskPage));
			}
		}
		final int delay = delayForPage(page);
		// The first callback sleeps for the page's delay and renders; the second runs with the
		// result, drops the task from previewTasks and applies the previews unless the task was
		// cancelled.
		PreviewRequest previewLoadRequestData = new PreviewRequest(page, items, previewWidth,
				previewHeight, new PreviewCallback() {
					@Override
					public void run(WidgetPreviewLoadTask task, PreviewRequest previewRequest) {
						try {
							try {
								Thread.sleep(delay);
							} catch (Exception e) {
								e.printStackTrace();
							}
							renderPreviewPage(task, previewRequest);
						} finally {
							// A cancelled task releases its request's resources here, since
							// applyPreviewRequest never sees it.
							if (task.isCancelled()) {
								previewRequest.cleanup(true);
							}
						}
					}
				}, new PreviewCallback() {
					@Override
					public void run(WidgetPreviewLoadTask task, PreviewRequest previewRequest) {
						previewTasks.remove(task);
						if (!task.isCancelled()) {
							applyPreviewRequest(previewRequest);
						}
					}
				}, null);

		// The task is tracked only after it starts, so cancelPendingPreviews and the snap methods
		// can find it.
		WidgetPreviewLoadTask task = new WidgetPreviewLoadTask(page, PreviewRequest.Type.LoadWidgetPreviewData);
		task.setThreadPriority(previewPriority(page));
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, previewLoadRequestData);
		previewTasks.add(task);
	}

	/**
	 * Applies the page padding and measures the new grid page at most the pager's size, with the
	 * shared content width as minimum.
	 */
	private void setupPage(PagedViewGridLayout layout) {
	    layout.setPadding(pageLayoutPaddingLeft, pageLayoutPaddingTop, pageLayoutPaddingRight, pageLayoutPaddingBottom);
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
		
		layout.setMinimumWidth(getPageContentWidth());
		layout.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	private void drawScaledDrawable(Drawable d, Bitmap b, int x, int y, int w, int h) {
		drawScaledDrawable(d, b, x, y, w, h, 1f);
	}

	/**
	 * Draws the drawable into the bitmap at the given rectangle, scaled, then restores its
	 * original bounds so other users of the drawable are not affected.
	 */
	private void drawScaledDrawable(Drawable d, Bitmap b, int x, int y, int w, int h, float scale) {
		if (b != null) {
			Canvas c = new Canvas(b);
			c.scale(scale, scale);
			Rect oldBounds = d.copyBounds();
			d.setBounds(x, y, x + w, y + h);
			d.draw(c);
			d.setBounds(oldBounds); // Restore the bounds
			c.setBitmap(null);
		}
	}

	private Bitmap getHomeWidgetPreview(ComponentName cn, int previewId, int iconId, int cellHSpan, int cellVSpan, int maxWidth,
			int maxHeight) {
		return renderPreview(cn, previewId, iconId, cellHSpan, cellVSpan, maxWidth, maxHeight, false);
	}

	private Bitmap getAppWidgetPreview(ComponentName cn, int previewId, int iconId, int cellHSpan, int cellVSpan, int maxWidth,
			int maxHeight) {
		return renderPreview(cn, previewId, iconId, cellHSpan, cellVSpan, maxWidth, maxHeight, true);
	}

	/**
	 * Builds a preview bitmap for one widget: the provider's preview resource if it decodes, else
	 * a grid of preview tiles, one per cell of span, with the app icon in the first tile. The
	 * result is scaled to fit maxWidth, and maxHeight too unless allowDieOnError is set.
	 */
	private Bitmap renderPreview(ComponentName cn, int previewId, int iconId, int cellHSpan, int cellVSpan,
			int maxWidth, int maxHeight, boolean allowDieOnError) {
		// Load the preview image if possible
		Drawable drawable = null;
		// Negative limits fall back to the launcher icon size.
		if (maxWidth < 0)
			maxWidth = defaultIconSize;
		if (maxHeight < 0)
			maxHeight = defaultIconSize;

		String packageName = cn != null ? cn.getPackageName() : null;

		if (previewId != 0) {
			// Try and load the image from the package
			Resources packageResources = null;
			// A named package supplies its own resources; a null component means the preview id is
			// a launcher resource.
			if (packageName != null) {
				try {
					packageResources = packageManager.getResourcesForApplication(packageName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				packageResources = getResources();
			}
			if (packageResources != null) {
				// Decode the bounds first to pick a sample size
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only the image bounds so computeSampleSize can pick a
				// downsampling factor before pixels are allocated.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(packageResources, previewId, options);
				options.inSampleSize = Utilities.computeSampleSize(options, maxWidth, maxHeight);
				options.inJustDecodeBounds = false;

				// Load the drawable
				boolean secondTry = false;
				Bitmap bitmap = null;
				try {
					// An OutOfMemoryError gets one more attempt after a gc; if that also fails the
					// tile fallback is used.
					bitmap = BitmapFactory.decodeResource(packageResources, previewId, options);
				} catch (java.lang.OutOfMemoryError e) {
					System.gc();
					LauncherLog.w(TAG, "Failed to decode resource", e);
					secondTry = true;
				}

				if (secondTry && bitmap == null) {
					try {
						bitmap = BitmapFactory.decodeResource(packageResources, previewId, options);
					} catch (java.lang.OutOfMemoryError e) {
						LauncherLog.w(TAG, "Failed to decode resource ", e);
						System.gc();
					}
				}

				if (bitmap != null) {
					drawable = new BitmapDrawable(getResources(), bitmap);
				}
			}
			if (drawable == null) {
				LauncherLog.w(TAG, "Can't load widget preview drawable 0x" + Integer.toHexString(previewId)
						+ " for provider: " + cn);
			}
		}

		// A drawable exists only if a preview id was given and its bitmap decoded.
		final boolean widgetPreviewExists = (drawable != null);
		final int previewWidth;
		final int previewHeight;
		Bitmap tileBitmap = null;

		if (widgetPreviewExists) {
			// Use the specified preview image
			previewWidth = drawable.getIntrinsicWidth();
			previewHeight = drawable.getIntrinsicHeight();

		} else {
			// Generate a preview image if we couldn't load one
			if (cellHSpan < 1)
				cellHSpan = 1;
			if (cellVSpan < 1)
				cellVSpan = 1;
			if (cellHSpan > 10)
				cellHSpan = 10;
			if (cellVSpan > 10)
				cellVSpan = 10;

			// Spans were clamped to 1..10 above, so a span of 12 draws 10 tiles and a span of 0
			// draws one; the preview size is the tile size times the clamped span.
			BitmapDrawable previewDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.widget_preview_tile);
			final int tileWidth = previewDrawable.getIntrinsicWidth();
			final int tileHeight = previewDrawable.getIntrinsicHeight();

			previewWidth = tileWidth * cellHSpan;
			previewHeight = tileHeight * cellVSpan;

			// Tile the background into the preview bitmap
			tileBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas();
			c.setBitmap(tileBitmap);
			for (int y = 0; y < cellVSpan; y++) {
				for (int x = 0; x < cellHSpan; x++) {
					previewDrawable.setBounds(x * tileWidth, y * tileHeight, (x * tileWidth) + tileWidth, (y
							* tileHeight)
							+ tileHeight);
					previewDrawable.draw(c);
				}
			}
			c.setBitmap(null);

			// Draw the icon in the center of the first tile
			int iconPaddingH = (int) (defaultIconSize * 0.25f);
			// Icon scale fits the icon plus a quarter-size padding on each side into the smaller
			// preview side, never above 1; with a 48 px icon the padded size is 72, so a 60 px
			// preview gives 0.83 and a 40 px icon.
			float iconScale = Math.min((float) Math.min(previewWidth, previewHeight)
					/ (defaultIconSize + (2 * iconPaddingH)), 1f);
			try {
				Drawable icon = null;
				// Offsets centre the scaled icon within the first tile, not the whole preview.
				int hoffset = (int) ((tileWidth - (defaultIconSize * iconScale)) / 2f);
				int yoffset = (int) ((tileHeight - (defaultIconSize * iconScale)) / 2f);
				if (packageName != null) {
					if (iconId > 0) {
						icon = iconCache.getFullResIcon(packageName, iconId);
					} else {
						try {
							icon = packageManager.getApplicationIcon(packageName);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				// Without a package name, or when no icon is found, the preview shows tiles only.
				if (icon != null) {
					drawScaledDrawable(icon, tileBitmap, hoffset, yoffset, (int) (defaultIconSize * iconScale),
							(int) (defaultIconSize * iconScale));
				}
			} catch (Resources.NotFoundException e) {
			}
		}

		// Scale to fit the max width, and also the max height unless allowDieOnError is set
		float scale = 1f;
		// Only overflow shrinks the preview; it is never enlarged. With maxWidth 200 a 400x300
		// preview scales by 0.5 to 200x150.
		if (previewWidth > maxWidth) {
			scale = (maxWidth) / (float) previewWidth;
		}
		// The height limit is checked only for previews built with allowDieOnError false, which
		// getHomeWidgetPreview passes; app widget previews fit by width only.
		if ((!allowDieOnError) && previewHeight > maxHeight) {
			scale = Math.min(scale, maxHeight / (float) previewHeight);
		}
		int scaledWidth = previewWidth;
		int scaledHeight = previewHeight;
		if (scale != 1f) {
			scaledWidth = (int) (scale * previewWidth);
			scaledHeight = (int) (scale * previewHeight);
		}

		// Draw the final scaled preview image
		scaledWidth = Math.max(scaledWidth, 1);
		scaledHeight = Math.max(scaledHeight, 1);
		// Each side is floored at 1 px so createBitmap never gets a zero size.
		Bitmap preview = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
		if (widgetPreviewExists) {
			drawScaledDrawable(drawable, preview, 0, 0, scaledWidth, scaledHeight);
		} else {
			// The tile bitmap is scaled with a filtering paint that is created once per thread on
			// first use.
			Canvas c = threadLocalCanvas.get();
			Rect src = threadLocalSrcRect.get();
			Rect dst = threadLocalDstRect.get();
			c.setBitmap(preview);
			src.set(0, 0, tileBitmap.getWidth(), tileBitmap.getHeight());
			dst.set(0, 0, preview.getWidth(), preview.getHeight());
			Paint p = threadLocalPaint.get();
			if (p == null) {
				p = new Paint();
				p.setFilterBitmap(true);
				threadLocalPaint.set(p);
			}
			c.drawBitmap(tileBitmap, src, dst, p);
			c.setBitmap(null);
		}

		// The intermediate bitmaps, the tile grid and the decoded preview, were created here and
		// are recycled once drawn into the result.
		if (tileBitmap != null) {
			tileBitmap.recycle();
		}
		if (drawable != null && drawable instanceof BitmapDrawable) {
			((BitmapDrawable) drawable).getBitmap().recycle();
		}

		return preview;
	}

	/**
	 * Fills one home widget page with item views for its slice of homeWidgets and sets a layout
	 * listener that generates their previews once the page lays out.
	 */
	public void syncHomeWidgetPageItems(final int page, final boolean immediate) {
		final int numCells = cellCountX * cellCountY;
		final int startIndex = page * numCells;
		// The slice is page*numCells up to the list end; with 4 cells per page and 9 items, page 2
		// holds only item 8.
		final int endIndex = Math.min(startIndex + numCells, homeWidgets.size());

		final ArrayList<Object> items = new ArrayList<Object>();

		// Cell size splits the content area, less padding and the gaps between cells, evenly; 1000
		// px wide with 20 px padding per side, 2 columns and a 16 px gap gives (1000 - 40 - 16) /
		// 2 = 472.
		final int cellWidth = ((cellLayout.getContentWidth() - pageLayoutPaddingLeft - pageLayoutPaddingRight - ((cellCountX-1) * gapX)) / cellCountX);
		final int cellHeight = ((cellLayout.getContentHeight() - pageLayoutPaddingTop - pageLayoutPaddingBottom - ((cellCountY-1) * gapY)) / cellCountY);

		for (int i = startIndex; i < endIndex; ++i) {
			items.add(homeWidgets.get(i));
		}

		// getPageAt maps the index through indexToPage, so this is the reversed child.
		final PagedViewGridLayout layout = (PagedViewGridLayout) getPageAt(page);

		layout.setColumnCount(layout.getCellCountX());

		CellLayout currLayout = getWorkspaceLayout();

		for (int i = 0; i < items.size(); ++i) {
			Object rawInfo = items.get(i);

			PagedViewWidget widget = (PagedViewWidget) inflater.inflate(R.layout.widgets_customize_widget, layout,
					false);

			if (rawInfo instanceof HomeWidgetItem) {
				final HomeWidgetItem createWidgetInfo = (HomeWidgetItem) rawInfo;
				final HomeWidgetTag createItemInfo = new HomeWidgetTag(createWidgetInfo);
				// The span comes from the home widget's cell size measured against the workspace
				// layout, capped at the workspace grid size.
				int[] spanxy = clampSpan(launcher.getSpanForHomeWidget(null,
						createWidgetInfo.cellX, createWidgetInfo.cellY, null, currLayout));

				createItemInfo.spanX = spanxy[0];
				createItemInfo.spanY = spanxy[1];
				createItemInfo.minSpanX = spanxy[0];
				createItemInfo.minSpanY = spanxy[1];

				widget.applyFromHomeWidgetInfo(createWidgetInfo, -1, spanxy);
				widget.setTag(createItemInfo);

				// Calendar and clock icon widgets show the new-item badge until their flag is
				// cleared by a first drag.
				if (createWidgetInfo.itemType == HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_ICON_CALENDAR) {
					if (Gestures.Settings2.getSettingPreferences(getContext()).getBoolean(
							"badge.new.widget.iconcalendar", true)) {
						View newBadge = widget.findViewById(R.id.widget_newitem);
						newBadge.setVisibility(View.VISIBLE);
					}
				}
				if (createWidgetInfo.itemType == HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_ICON_CLOCK) {
					if (Gestures.Settings2.getSettingPreferences(getContext()).getBoolean(
							"badge.new.widget.iconclock", true)) {
						View newBadge = widget.findViewById(R.id.widget_newitem);
						newBadge.setVisibility(View.VISIBLE);
					}
				}

				// Items with configPending false get the download_bg overlay.
				if (!createWidgetInfo.configPending) {
					Drawable icon = launcher.getResources().getDrawable(R.drawable.download_bg);
					widget.setOverlayDrawable(null, icon);
				}
			}

			widget.setOnClickListener(this);
			widget.setOnLongClickListener(this);
			widget.setOnTouchListener(this);
			widget.setOnKeyListener(this);

			// Layout each widget
			int x = i % cellCountX;
			int y = (i / cellCountX);

			// Items fill row by row: slot i sits in column i % cellCountX and row i / cellCountX,
			// so with 2 columns item 3 is at column 1, row 1.
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(y, GridLayout.LEFT), 
					 	GridLayout.spec(x, GridLayout.TOP));
			lp.width = cellWidth;
			lp.height = cellHeight;
			lp.setGravity(Gravity.TOP|Gravity.START);
			// Gaps go only before cells that are not first in their column or row, so no gap
			// appears at the page edges.
			if(x > 0) {
				lp.leftMargin = gapX;
			}
			if (y > 0) {
				lp.topMargin = gapY;
			}

			layout.addView(widget, lp);
		}

		// Preview size starts as the cell size and is replaced by the first item's own preview
		// size when the page has items.
		final Runnable generatePreviewsRunnable = new Runnable() {
			@Override
			public void run() {
				int previewWidth = cellWidth;
				int previewHeight = cellHeight;

				if (layout.getChildCount() > 0) {
					int[] size = ((PagedViewWidget) layout.getChildAt(0)).getPreviewSize();
					previewWidth = size[0];
					previewHeight = size[1];
				}

				// Immediate mode renders and applies on the calling thread; otherwise rendering is
				// queued, or deferred until the launcher transition ends.
				if (immediate) {
					PreviewRequest request = new PreviewRequest(page, items, previewWidth, previewHeight, null, null, null);
					renderPreviewPage(null, request);
					applyPreviewRequest(request);
				} else {
					if (inLauncherTransition) {
						pendingRunnables.add(this);
					} else {
						queuePreviewLoad(page, items, previewWidth, previewHeight, cellCountX);
					}
				}
			}
		};

		// Previews are generated from the layout listener because item sizes are only known after
		// layout.
		layout.setOnLayoutListener(new Runnable() {
			@Override
			public void run() {
				generatePreviewsRunnable.run();
			}
		});
	}

	/**
	 * Same as syncHomeWidgetPageItems for an app widget page; the slice is offset because app
	 * widget pages follow the home widget pages.
	 */
	public void syncAppWidgetPageItems(final int page, final boolean immediate) {
		int numItemsPerPage = cellCountX * cellCountY;

		// With 3 home pages and 4 items per page, page 4 covers appWidgets items 4 to 7.
		int startIndex = (page - homeWidgetPageCount) * numItemsPerPage;
		int endIndex = Math.min(startIndex + numItemsPerPage, appWidgets.size());

		final ArrayList<Object> items = new ArrayList<Object>();

		final int cellWidth = ((cellLayout.getContentWidth() - pageLayoutPaddingLeft - pageLayoutPaddingRight - ((cellCountX-1) * gapX)) / cellCountX);
		final int cellHeight = ((cellLayout.getContentHeight() - pageLayoutPaddingTop - pageLayoutPaddingBottom - ((cellCountY-1) * gapY)) / cellCountY);

		for (int i = startIndex; i < endIndex; i++) {
			items.add(appWidgets.get(i));
		}

		final PagedViewGridLayout layout = (PagedViewGridLayout) getPageAt(page);

		layout.setColumnCount(layout.getCellCountX());

		CellLayout currLayout = getWorkspaceLayout();

		for (int i = 0; i < items.size(); ++i) {
			Object rawInfo = items.get(i);

			PagedViewWidget widget = (PagedViewWidget) inflater.inflate(R.layout.widgets_customize_widget, layout,
					false);

			if (rawInfo instanceof AppWidgetProviderInfo) {
				// Fill in the widget information
				AppWidgetProviderInfo createWidgetInfo = (AppWidgetProviderInfo) rawInfo;
				AppWidgetItemInfo createItemInfo = new AppWidgetItemInfo(createWidgetInfo, null, null);
				int[] spanxy = clampSpan(launcher.getSpanForWidget(createWidgetInfo, null, currLayout));

				createItemInfo.spanX = spanxy[0];
				createItemInfo.spanY = spanxy[1];

				// The minimum span comes from the launcher unclamped, while the shown span is
				// clamped to the workspace grid.
				int[] minSpanxy = launcher.getMinSpanForWidget(createWidgetInfo, null, currLayout);
				int[] spanXY = clampSpan(spanxy);

				createItemInfo.minSpanX = minSpanxy[0];
				createItemInfo.minSpanY = minSpanxy[1];

				widget.applyFromAppWidgetProviderInfo(createWidgetInfo, -1, spanXY);
				widget.setTag(createItemInfo);
			}

			widget.setOnClickListener(this);
			widget.setOnLongClickListener(this);
			widget.setOnTouchListener(this);
			widget.setOnKeyListener(this);

			// Layout each widget
			int x = i % cellCountX;
			int y = (i / cellCountX);

			GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(y, GridLayout.LEFT), 
					 	GridLayout.spec(x, GridLayout.TOP));
			lp.width = cellWidth;
			lp.height = cellHeight;
			lp.setGravity(Gravity.TOP|Gravity.START);
			if(x > 0) {
				lp.leftMargin = gapX;
			}
			if (y > 0) {
				lp.topMargin = gapY;
			}

			layout.addView(widget, lp);
		}

		final Runnable generatePreviewsRunnable = new Runnable() {
			@Override
			public void run() {
				int previewWidth = cellWidth;
				int previewHeight = cellHeight;

				if (layout.getChildCount() > 0) {
					int[] size = ((PagedViewWidget) layout.getChildAt(0)).getPreviewSize();
					previewWidth = size[0];
					previewHeight = size[1];
				}

				if (immediate) {
					PreviewRequest request = new PreviewRequest(page, items, previewWidth, previewHeight, null, null, null);
					renderPreviewPage(null, request);
					applyPreviewRequest(request);
				} else {
					if (inLauncherTransition) {
						pendingRunnables.add(this);
					} else {
						queuePreviewLoad(page, items, previewWidth, previewHeight, cellCountX);
					}
				}
			}
		};

		layout.setOnLayoutListener(new Runnable() {
			@Override
			public void run() {
				generatePreviewsRunnable.run();
			}
		});
	}

	/**
	 * Renders a bitmap for each item of the request in item order, so image i belongs to child i
	 * of the page; stops early once the task is cancelled. Runs with a null task for immediate
	 * mode.
	 */
	private void renderPreviewPage(WidgetPreviewLoadTask task, PreviewRequest previewRequest) {
		if (task != null)
			task.syncThreadPriority();
		ArrayList<Object> items = previewRequest.items;
		ArrayList<Bitmap> images = previewRequest.generatedImages;
		int count = items.size();
		CellLayout currLayout = getWorkspaceLayout();
		for (int j = 0; j < count; ++j) {
			// Each item re-syncs the task's priority, so priority changes made by the snap methods
			// apply during a render.
			if (task != null) {
				if (task.isCancelled()) {
					break;
				} else {
					task.syncThreadPriority();
				}
			}

			Object rawInfo = items.get(j);
			if (rawInfo instanceof AppWidgetProviderInfo) {
				AppWidgetProviderInfo info = (AppWidgetProviderInfo) rawInfo;
				int[] cellSpans = clampSpan(launcher
						.getSpanForWidget(info, null, currLayout));
				// Each preview is capped both by the request's maximum and by the estimated width
				// of the item's span.
				int previewWidth = Math.min(previewRequest.maxImageWidth, cellLayout.estimateCellWidth(cellSpans[0]));
				int previewHeight = Math.min(previewRequest.maxImageHeight, cellLayout.estimateCellHeight(cellSpans[1]));
				Bitmap preview = getAppWidgetPreview(info.provider, info.previewImage, info.icon, cellSpans[0],
						cellSpans[1], previewWidth, previewHeight);
				images.add(preview);
			} else if (rawInfo instanceof HomeWidgetItem) {
				HomeWidgetItem info = (HomeWidgetItem) rawInfo;
				int[] cellSpans = clampSpan(launcher.getSpanForHomeWidget(null,
						info.cellX, info.cellY, null, currLayout));
				int previewWidth = Math.min(previewRequest.maxImageWidth, cellLayout.estimateCellWidth(cellSpans[0]));
				int previewHeight = Math.min(previewRequest.maxImageHeight, cellLayout.estimateCellHeight(cellSpans[1]));
				ComponentName cn = (info.provider == null || HomeWidgetManager.isDefaultPackage(info.provider.getPackageName())) ? null
						: info.provider;
				// For home widgets the item's page field is passed as the preview resource id, and
				// no icon id.
				Bitmap preview = getHomeWidgetPreview(cn, ((HomeWidgetItem) rawInfo).page, 0, cellSpans[0],
						cellSpans[1], previewWidth, previewHeight);
				images.add(preview);
			}
		}
	}

	/**
	 * Puts rendered bitmaps onto the page's item views, or queues the whole request while a
	 * launcher transition runs.
	 */
	@SuppressWarnings("deprecation")
	private void applyPreviewRequest(PreviewRequest previewRequest) {
		if (inLauncherTransition) {
			pendingPreviews.add(previewRequest);
		} else {
			try {
				PagedViewGridLayout layout = (PagedViewGridLayout) getPageAt(previewRequest.page);
				int count = previewRequest.items.size();
				for (int i = 0; i < count; ++i) {
					// Children missing from the page and null bitmaps are skipped.
					PagedViewWidget widget = (PagedViewWidget) layout.getChildAt(i);
					if (widget != null) {
						Bitmap img = previewRequest.generatedImages.get(i);
						if(img != null) {
							IconBitmapDrawable drawable = new IconBitmapDrawable(img);
							widget.applyPreview(drawable, i);
						}
					}
				}
				// After the page's previews are in, remaining tasks are re-prioritised against the
				// current centre page.
				layout.onPreviewsApplied();

				invalidate();
				for (WidgetPreviewLoadTask task : previewTasks) {
					int taskPage = task.page;
					task.setThreadPriority(previewPriority(taskPage));
				}
			} finally {
				// The request is cleaned up even if applying a preview throws.
				previewRequest.cleanup(false);
			}
		}
	}

	/**
	 * Rebuilds the page views: empties and removes every page, cancels previews, then adds app
	 * widget pages followed by home widget pages as empty grids.
	 */
	public void syncPages() {
		// Remove all existing pages.
		int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View v = getPageAt(i);
			if (v instanceof PagedViewGridLayout) {
				((PagedViewGridLayout) v).removeAllViewsOnPage();
			}
		}
		removeAllViews();
		cancelPendingPreviews();

		Context context = getContext();
		// App pages are added first because indexToPage reverses child order: with 2 app and 3
		// home pages, index 0 is child 4, a home page, and index 3 is child 1, an app page.
		for (int j = 0; j < appWidgetPageCount; ++j) {
			PagedViewGridLayout layout = new PagedViewGridLayout(context, cellCountX, cellCountY);
			setupPage(layout);
			PagedView.LayoutParams lp = new PagedView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(layout, lp);
		}

		for (int i = 0; i < homeWidgetPageCount; ++i) {
			PagedViewGridLayout layout = new PagedViewGridLayout(context, cellCountX, cellCountY);
			setupPage(layout);
			PagedView.LayoutParams lp = new PagedView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(layout, lp);
		}
	}

	/**
	 * Indices below homeWidgetPageCount are home widget pages, the rest app widget pages; both are
	 * synced with immediate set to false.
	 */
	public void syncPageItems(int page, boolean immediate) {
		if (page < homeWidgetPageCount) {
			syncHomeWidgetPageItems(page, false);
		} else {
			syncAppWidgetPageItems(page, false);
		}
	}

	@Override
	public View getPageAt(int index) {
		return getChildAt(indexToPage(index));
	}

	/**
	 * Index 0 is the last child and the last index the first child.
	 */
	@Override
	protected int indexToPage(int index) {
		// We reverse the order of widgets pages
		return getChildCount() - index - 1;
	}

	/**
	 * Pages scrolled to the left shrink towards INACTIVE_SCALE and are shifted by their scroll
	 * progress times their width; alpha fades with distance on both sides.
	 */
	@Override
	protected void screenScrolled(int i) {
		super.screenScrolled(i);
		for (int j = 0; j < getChildCount(); j++) {
			View page = getPageAt(j);
			if (page != null) {
				float currentScrollProgress = getScrollProgress(i, page, j);
				float scale = pageScaleInterpolator.getInterpolation(Math.abs(Math.min(currentScrollProgress, 0)));
				// Blends linearly from full size to INACTIVE_SCALE; an interpolated value of 0.5
				// gives 0.74*0.5 + 0.5 = 0.87.
				scale = (INACTIVE_SCALE * scale) + ((1-scale) * 1);
				float alpha;
				float translationX = Math.min(0, currentScrollProgress) * page.getMeasuredWidth();
				// Progress to the left fades with the accelerate curve of 1-|progress|, to the
				// right with the decelerate curve of 1-progress.
				if (currentScrollProgress < 0) {
					if (currentScrollProgress < 0) {
						alpha = accelerateInterpolator.getInterpolation(1-Math.abs(currentScrollProgress));
					} else {
						alpha = 1.0f;
					}
				} else {
					alpha = decelerateInterpolator.getInterpolation(1-currentScrollProgress);
				}
				page.setCameraDistance(density * CAMERA_DISTANCE);
				page.setTranslationX(translationX);
				page.setScaleX(scale);
				page.setScaleY(scale);
				page.setAlpha(alpha);
				// A fully transparent page is made invisible, and shown again once its alpha
				// rises.
				if(alpha == 0.0f) {
					page.setVisibility(View.INVISIBLE);
				} else if(page.getVisibility() != VISIBLE) {
					page.setVisibility(VISIBLE);
				}
			}
		}
	}

	@Override
	protected void overScroll(float r) {
		acceleratedOverScroll(r);
	}

	public int getPageContentWidth() {
		return pageContentWidth;
	}

	@Override
	protected void onPageEndMoving() {
		super.onPageEndMoving();
		// Once a page move ends the cached restore page is cleared so the next save captures the
		// new page.
		pendingReset = true;
		cachedCurrentPage = -1;
	}

	/**
	 * Must be called before updatePackages can load data, since the workspace layout is found
	 * through launcher.
	 */
	public void setup(Launcher launcher, DragController dragController) {
		this.launcher = launcher;
		this.dragController = dragController;
	}

	/**
	 * Before data is ready a layout is requested so onMeasure can run the first-time setup;
	 * afterwards previews are cancelled and page data rebuilt.
	 */
	private void refreshPages() {
		if (isDataReady()) {
			cancelPendingPreviews();
			invalidatePageData();
		} else {
			requestLayout();
		}
	}

	/**
	 * Returns to the home widgets tab and page 0, and clears the cached restore page.
	 */
	public void reset() {
		cachedCurrentPage = -1;

		// Set the contentType to HomeWidgets (if it is not already)
		WidgetsCustomizeTabHost wcth = getTabHost();
		String lastTag = wcth.getCurrentTabTag();
		if (lastTag != null) {
			if (!lastTag.equals(wcth.getTabTagForContentType(ContentType.HomeWidgets))) {
				wcth.setCurrentTabFromContent(ContentType.HomeWidgets);
			}
		}

		if (currentPage != 0) {
			setCurrentPage(0);
		}
	}

	/**
	 * The tab host is found through the launcher's drag layer by id, so launcher must be set.
	 */
	private WidgetsCustomizeTabHost getTabHost() {
		return (WidgetsCustomizeTabHost)launcher.getDragLayer().findViewById(R.id.widgets_customize_pane);
	}

	/**
	 * Only the current page and its direct neighbours keep preview tasks and page data, clamped to
	 * existing pages.
	 */
	@Override
	protected int getAssociatedLowerPageBound(int i) {
		return Math.max(i - 1, 0);
	}

	@Override
	protected int getAssociatedUpperPageBound(int i) {
		return Math.min(i + 1, getChildCount() - 1);
	}

	@Override
	public boolean onKey(View v, int keycode, KeyEvent event) {
		return false;
	}

	public void setAppWidgetEnabled(boolean isEnabled) {
		appWidgetsEnabled = isEnabled;
	}

	/**
	 * Long-press drags only in touch mode, when no snap is under way, and when the widget pane is
	 * open and the workspace is not changing state.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (!v.isInTouchMode()) {
			return false;
		} else if (nextPage != -1) {
			return false;
		} else if (!launcher.isWidgetsCustomizeOpen() || launcher.getWorkspace().isSwitchingState()) {
			return false;
		}
		return beginDragging(v);
	}

	@Override
	public boolean supportsAppInfoDropTarget() {
		return false;
	}

	@Override
	public boolean supportsDeleteDropTarget() {
		return false;
	}

	@Override
	public float getIntrinsicIconScaleFactor() {
		return 0f;
	}

	@Override
	public boolean supportsFlingToDelete() {
		return true;
	}

	@Override
	public void onFlingToDeleteCompleted() {
	}

	/**
	 * Opens the package's details page in the app store; when no activity handles the link, a
	 * toast replaces any earlier one. Other exceptions are ignored.
	 */
	private void openMarket(String pkg) {
		LauncherLog.d(TAG, "go market : package=" + pkg);
		Uri uri;
		Intent intent;
		String url = "market://details?id=" + pkg;

		try {
			uri = Uri.parse(url);
			intent = new Intent(Intent.ACTION_VIEW, uri);
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			if (toast != null) {
				toast.cancel();
			}
			toast = Utilities.showToast(getContext(), "Can't launch Google play store", Toast.LENGTH_SHORT);
			toast.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Caps each span at the launcher model's grid size in place and returns the same array; with 4
	 * columns a span of 5 becomes 4.
	 */
	private int[] clampSpan(int[] spanXY) { // when target size is larger than max cell count in layout
		spanXY[0] = spanXY[0] <= LauncherModel.getCellCountX() ? spanXY[0] : LauncherModel.getCellCountX();
		spanXY[1] = spanXY[1] <= LauncherModel.getCellCountY() ? spanXY[1] : LauncherModel.getCellCountY();
		return spanXY;
	}
	
	/**
	 * Returns the live list, not a copy, so changes show in later page syncs.
	 */
	public ArrayList<Object> getHomeWidgets() {
		return homeWidgets;
	}
	
	public ArrayList<Object> getAppWidgets() {
		return appWidgets;
	}
	
	public PagedViewCellLayout getWidgetSpacingLayou() {
		return cellLayout;
	}
	
	/**
	 * True only with at least two pages.
	 */
	@Override
	protected boolean hasMultiplePages() {
        return 1 < getPageCount();
    }
}
