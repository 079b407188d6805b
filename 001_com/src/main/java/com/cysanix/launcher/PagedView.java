package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.cysanix.launcher.widget.TFPositionMarker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A row of full-width pages scrolled sideways: a drag moves the pages, a fling or a drag past half
 * a page snaps to the next one. Subclasses get the scroll position through onScrollProgress and
 * screenScrolled, where page effects are applied.
 */
public abstract class PagedView extends ViewGroup {
	protected static final int INVALID_PAGE = -1;
	protected static final int TOUCH_STATE_REST = 0;
	protected static final int TOUCH_STATE_SCROLLING = 1;

	private static final int PAGE_SNAP_ANIMATION_DURATION = 550;
	private static final int MIN_FLING_VELOCITY = 250;

	protected int currentPage;
	protected int nextPage = INVALID_PAGE;
	protected PageScroller scroller;
	protected int unboundedScrollX;
	protected int touchState = TOUCH_STATE_REST;
	protected float touchX;
	protected float smoothingTime;
	protected int cellCountX = 0;
	protected int cellCountY = 0;
	protected boolean usePagingTouchSlop = true;
	protected boolean deferScrollUpdate = false;
	protected boolean pagingFeatureEnabled = true;
	/** False where a touch never turns the pages (they turn only when told to). */
	protected boolean scrollingEnabled = true;
	/** Set when the pages were laid out anew; the next layout snaps back to the current page. */
	protected boolean pendingSnap = false;
	protected int pageSpacing = 0;
	private PageIndicator pageIndicator;
	private boolean allowPageScroll = true;

	protected Interpolator defaultInterpolator;
	/** Set while the pages must not turn: a snap then only ends the touch and any running scroll. */
	protected boolean skipScroll;
	/** The pointer that moves the pages, -1 when none. */
	protected int activePointerId = -1;
	private VelocityTracker velocityTracker;
	private float downMotionX;
	private float lastMotionX;
	private float downMotionY;
	private int touchSlop;
	private int maximumVelocity;
	protected int maxScrollX;
	/** The unbounded scroll position, below 0 or past maxScrollX while the pages are over-scrolled. */
	protected int overScrollX;
	/** Pages other than the one shown fade with their distance from the screen. */
	protected boolean fadeInAdjacentScreens = false;
	/** A page shorter than the view sits at its vertical centre. */
	protected boolean centerPagesVertically = true;
	/** Padding and cell gaps of the pages' grids (PagedView attributes). */
	protected int pageLayoutPaddingTop;
	protected int pageLayoutPaddingBottom;
	protected int pageLayoutPaddingLeft;
	protected int pageLayoutPaddingRight;
	protected int pageLayoutWidthGap;
	protected int pageLayoutHeightGap;
	protected final float density;
	/** Asks that every child is drawn in the next frame (ViewGroup draws them all each frame). */
	protected boolean forceDrawAllChildrenNextFrame;
	private boolean isDataReady;
	private boolean overscrollSuppressed;
	/** The cells of a page's grid, as the page's layout measured them. */
	protected int pageCellCountX;
	protected int pageCellCountY;
	/** Whether invalidatePageData builds and fills the pages (syncPages, syncPageItems). */
	protected boolean contentRefreshable = true;

	/** Per page: its items must be filled again (syncPageItems) before it is shown. */
	protected ArrayList<Boolean> dirtyPageContent = new ArrayList<Boolean>();
	/** Set when the pages should go back to their first state the next time they are shown. */
	protected boolean pendingReset;

	public PagedView(Context context) {
		this(context, null);
	}

	public PagedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagedView, defStyle, 0);
		pageLayoutPaddingTop = a.getDimensionPixelSize(R.styleable.PagedView_pageLayoutPaddingTop, 0);
		pageLayoutPaddingBottom = a.getDimensionPixelSize(R.styleable.PagedView_pageLayoutPaddingBottom, 0);
		pageLayoutPaddingLeft = a.getDimensionPixelSize(R.styleable.PagedView_pageLayoutPaddingLeft, 0);
		pageLayoutPaddingRight = a.getDimensionPixelSize(R.styleable.PagedView_pageLayoutPaddingRight, 0);
		pageLayoutWidthGap = a.getDimensionPixelSize(R.styleable.PagedView_pageLayoutWidthGap, 0);
		pageLayoutHeightGap = a.getDimensionPixelSize(R.styleable.PagedView_pageLayoutHeightGap, 0);
		a.recycle();
		initScroller();
		init();
	}

	/** Sets up the subclass's paging state; runs once at the end of the constructor. */
	protected void init() {
	}

	/** The page shown past either end while over-scrolled (-1: none). */
	protected int overScrollPage = -1;

	/** Whether the content is loaded, so the pages can be built (setDataIsReady). */
	protected boolean isDataReady() {
		return isDataReady;
	}

	protected void setDataIsReady() {
		isDataReady = true;
	}

	/** Builds the pages anew and fills the current one and its neighbours. */
	protected void invalidatePageData() {
		invalidatePageData(-1, false);
	}

	protected void invalidatePageData(int currentPage) {
		invalidatePageData(currentPage, false);
	}

	/**
	 * Builds the pages anew (syncPages), moves to currentPage when it is not -1 and fills the pages
	 * around it, only that page and at once when immediateAndOnly.
	 */
	protected void invalidatePageData(int currentPage, boolean immediateAndOnly) {
		if (!contentRefreshable) {
			return;
		}
		scroller.forceFinished(true);
		nextPage = INVALID_PAGE;
		clearPageData();
		syncPages();
		dirtyPageContent.clear();
		for (int i = 0; i < getPageCount(); i++) {
			dirtyPageContent.add(true);
		}
		if (currentPage > -1) {
			setCurrentPage(Math.min(getPageCount() - 1, currentPage));
		}
		loadAssociatedPages(this.currentPage, immediateAndOnly);
		requestLayout();
	}

	protected void loadAssociatedPages(int page) {
		loadAssociatedPages(page, false);
	}

	/**
	 * Fills the items of page and the pages beside it, or of page alone (at once) when
	 * immediateAndOnly; a page that dirtyPageContent marks filled is left as it is.
	 */
	protected void loadAssociatedPages(int page, boolean immediateAndOnly) {
		int count = getPageCount();
		if (page < 0 || page >= count) {
			return;
		}
		int lower = immediateAndOnly ? page : getAssociatedLowerPageBound(page);
		int upper = immediateAndOnly ? page : getAssociatedUpperPageBound(page);
		for (int i = lower; i <= upper; i++) {
			if (i < dirtyPageContent.size() && !dirtyPageContent.get(i)) {
				continue;
			}
			syncPageItems(i, i == page && immediateAndOnly);
			if (i < dirtyPageContent.size()) {
				dirtyPageContent.set(i, false);
			}
		}
	}

	/** The first and last page that are filled along with page. */
	protected int getAssociatedLowerPageBound(int page) {
		return Math.max(0, page - 1);
	}

	protected int getAssociatedUpperPageBound(int page) {
		return Math.min(getPageCount() - 1, page + 1);
	}

	/** The pages' own layout animation while they are rebuilt (disablePageAnimations). */
	private LayoutTransition pausedLayoutTransition;

	/** Pages removed and added until enablePageAnimations come and go at once. */
	protected void disablePageAnimations() {
		if (getLayoutTransition() != null) {
			pausedLayoutTransition = getLayoutTransition();
			setLayoutTransition(null);
		}
	}

	protected void enablePageAnimations() {
		if (pausedLayoutTransition != null) {
			setLayoutTransition(pausedLayoutTransition);
			pausedLayoutTransition = null;
		}
	}

	/** Fills page's items again at once. */
	public void invalidatePage(int page) {
		if (page >= 0 && page < getPageCount()) {
			syncPageItems(page, true);
			invalidate();
		}
	}

	/** The drawer starts showing or hiding: the pages stop where they are for the transition. */
	public void beginTransition(boolean toWorkspace) {
		if (!scroller.isFinished() || nextPage != INVALID_PAGE) {
			scroller.forceFinished(true);
			setCurrentPage(getNextPage());
		}
	}

	/** The transition is over: the pages are drawn anew. */
	public void endTransition(boolean toWorkspace) {
		forceDrawAllChildrenNextFrame = !toWorkspace;
		invalidate();
	}

	/** Dims v for a moment as it is pressed, then runs r. */
	protected void animateClickFeedback(final View v, final Runnable r) {
		v.animate().cancel();
		v.animate().alpha(0.5f).setDuration(100).withEndAction(new Runnable() {
			@Override
			public void run() {
				v.setAlpha(1f);
				r.run();
			}
		}).start();
	}

	protected void initScroller() {
		defaultInterpolator = new DecelerateInterpolator(2.5f);
		scroller = new PageScroller(getContext(), defaultInterpolator);
	}

	/**
	 * Starts the paging state over: the first page is current, no page is being scrolled to.
	 */
	protected void initLayouts() {
		currentPage = 0;
		nextPage = INVALID_PAGE;
	}

	protected void setDefaultInterpolator(Interpolator interpolator) {
		defaultInterpolator = interpolator;
		scroller = new PageScroller(getContext(), interpolator);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getNextPage() {
		return nextPage != INVALID_PAGE ? nextPage : currentPage;
	}

	public int getPageCount() {
		return getChildCount();
	}

	public View getPageAt(int index) {
		return getChildAt(indexToPage(index));
	}

	/** The child that holds page index (a view may keep its pages in another order). */
	protected int indexToPage(int index) {
		return index;
	}

	public int indexOfPage(View page) {
		return indexOfChild(page);
	}

	public boolean isOverscrollSuppressed() {
		return overscrollSuppressed;
	}

	public void setOverscrollSuppressed(boolean suppressed) {
		overscrollSuppressed = suppressed;
	}

	protected boolean isLoopable() {
		return false;
	}

	public abstract void syncPages();

	public abstract void syncPageItems(int page, boolean immediate);

	protected int getScrollForPage(int index) {
		return index * (getViewportWidth() + pageSpacing);
	}

	/** The pages are about to be built anew: what was kept for the old ones is dropped. */
	protected void clearPageData() {
	}

	/**
	 * Where page index sits in the viewport when it is shown, from the viewport's left; 0, as
	 * getChildOffset already gives the scroll that shows the page.
	 */
	protected int getRelativeChildOffset(int index) {
		return 0;
	}

	/** The left of page index's slot in the scrolled content. */
	public int getChildOffset(int index) {
		return getScrollForPage(index);
	}

	/**
	 * The first and the last page that show in the viewport at the current scroll, into range;
	 * -1 and -1 when there are no pages.
	 */
	public void getVisiblePages(int[] range) {
		final int pageCount = getPageCount();
		if (pageCount == 0) {
			range[0] = -1;
			range[1] = -1;
			return;
		}
		int slot = Math.max(1, getViewportWidth() + pageSpacing);
		int scrollX = getScrollX();
		range[0] = Math.max(0, Math.min(pageCount - 1, scrollX / slot));
		range[1] = Math.max(0, Math.min(pageCount - 1, (scrollX + getViewportWidth() - 1) / slot));
	}

	/** Whether the page shows at all (visible and not fully transparent). */
	protected boolean shouldDrawChild(View child) {
		return child.getVisibility() == VISIBLE && child.getAlpha() > 0;
	}

	/** The gap between two pages. */
	public void setPageSpacing(int spacing) {
		pageSpacing = spacing;
		updatePageLayout();
	}

	/** Lays the pages out again and lands on the current page afterwards. */
	protected void updatePageLayout() {
		pendingSnap = true;
		requestLayout();
	}

	protected void snapToCurrentPage() {
		pendingSnap = false;
		snapToPage(currentPage, 0);
	}

	/** True while the pages move (dragged or snapping). */
	public boolean isPageMoving() {
		return nextPage != INVALID_PAGE || touchState == TOUCH_STATE_SCROLLING;
	}

	protected boolean hasMultiplePages() {
		return getChildCount() > 1;
	}

	/**
	 * Stops (true) or lets (false) a touch turn the pages, as while a child takes the touches.
	 */
	public void disallowPageScroll(boolean disallowed) {
		allowPageScroll = !disallowed;
	}

	/** The pictures of page index's dot in the page indicator. */
	protected PageIndicator.PageIndicatorIcons createPageIndicatorIcons(int index) {
		return new PageIndicator.PageIndicatorIcons(R.drawable.i_navi_on, R.drawable.i_navi_off);
	}

	/** The page indicator beside these pages in their parent, or null. */
	public PageIndicator getPageIndicator() {
		if (pageIndicator == null && getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) getParent();
			for (int i = 0; i < parent.getChildCount(); i++) {
				if (parent.getChildAt(i) instanceof PageIndicator) {
					pageIndicator = (PageIndicator) parent.getChildAt(i);
					break;
				}
			}
		}
		return pageIndicator;
	}

	private void updatePageIndicator() {
		PageIndicator indicator = getPageIndicator();
		if (indicator == null) {
			return;
		}
		if (indicator.getChildCount() != getPageCount()) {
			PageIndicator.PageIndicatorIcons[] icons = new PageIndicator.PageIndicatorIcons[getPageCount()];
			for (int i = 0; i < icons.length; i++) {
				icons[i] = createPageIndicatorIcons(i);
			}
			indicator.setMarkers(icons, getNextPage());
		} else if (indicator.getActiveMarkerIndex() != getNextPage()) {
			indicator.setActiveMarker(getNextPage());
		}
	}

	protected int getViewportWidth() {
		return getMeasuredWidth();
	}

	public void setCurrentPage(int page) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		if (getChildCount() == 0) {
			return;
		}
		int oldPage = currentPage;
		currentPage = Math.max(0, Math.min(page, getPageCount() - 1));
		nextPage = INVALID_PAGE;
		scrollTo(getScrollForPage(currentPage), 0);
		notifyPageSwitched();
		onPageSnapped(oldPage, true);
		invalidate();
	}

	/** Told when another page becomes the current one. */
	public interface PageSwitchListener {
		void onPageSwitch(View page, int newPage, int oldPage);
	}

	private PageSwitchListener pageSwitchListener;
	private int lastSwitchedPage = INVALID_PAGE;

	public void setPageSwitchListener(PageSwitchListener listener) {
		pageSwitchListener = listener;
	}

	protected void notifyPageSwitched() {
		updatePageIndicator();
		if (currentPage != lastSwitchedPage) {
			int oldPage = lastSwitchedPage;
			lastSwitchedPage = currentPage;
			onPageChanged(currentPage);
			announceForAccessibility(getCurrentPageDescription());
			if (pageSwitchListener != null) {
				pageSwitchListener.onPageSwitch(getPageAt(currentPage), currentPage, oldPage);
			}
		}
	}

	/** Another page became the current one. */
	protected void onPageChanged(int page) {
	}

	/** The page shown, or the one being scrolled to, as read out to the user ("Page 2 of 5"). */
	protected String getCurrentPageDescription() {
		int page = (nextPage != INVALID_PAGE) ? nextPage : currentPage;
		return getContext().getString(R.string.default_scroll_format, page + 1, getChildCount());
	}

	/** The pages came to rest on the current page, moved from oldPage (at once when immediate). */
	protected void onPageSnapped(int oldPage, boolean immediate) {
	}

	protected void pageBeginMoving() {
		showScrollingIndicator(false);
	}

	protected void pageEndMoving() {
		hideScrollingIndicator(false);
		onPageEndMoving();
	}

	/** The scroll indicator (a position marker) shown while the pages move, or null. */
	private View scrollIndicator;
	private boolean scrollIndicatorHidden = true;
	private boolean scrollIndicatorAlwaysVisible;
	private ValueAnimator scrollIndicatorAnimator;
	private float overScrollFade;
	private final Runnable hideScrollingIndicatorRunnable = new Runnable() {
		public void run() {
			hideScrollingIndicator(false);
		}
	};

	public void setScrollingIndicator(View indicator) {
		scrollIndicator = indicator;
		updateScrollingIndicator(scrollIndicatorHidden);
	}

	public View getScrollingIndicator() {
		return scrollIndicator;
	}

	protected boolean isScrollingIndicatorEnabled() {
		return scrollIndicator != null;
	}

	protected boolean isScrollingIndicatorHidden() {
		return scrollIndicatorHidden;
	}

	public void setScrollingIndicatorAlwaysVisible(boolean alwaysVisible) {
		scrollIndicatorAlwaysVisible = alwaysVisible;
	}

	protected void cancelScrollingIndicatorAnimations() {
		if (scrollIndicatorAnimator != null) {
			scrollIndicatorAnimator.cancel();
			scrollIndicatorAnimator = null;
		}
	}

	/** Shows the indicator at the current position (fading in unless immediately); one page has none. */
	public void showScrollingIndicator(boolean immediately) {
		if (scrollIndicator == null || getPageCount() <= 1) {
			return;
		}
		scrollIndicatorHidden = false;
		updateScrollingIndicatorPosition();
		scrollIndicator.setVisibility(View.VISIBLE);
		animateScrollingIndicator(1f, immediately ? 0 : 150);
	}

	/** Hides the indicator (fading out unless immediately), unless it is to stay visible. */
	public void hideScrollingIndicator(boolean immediately) {
		if (scrollIndicator == null || scrollIndicatorAlwaysVisible) {
			return;
		}
		scrollIndicatorHidden = true;
		animateScrollingIndicator(0f, immediately ? 0 : 650);
	}

	/** Shows the indicator for a moment, then fades it out. */
	protected void flashScrollingIndicator(boolean animated) {
		removeCallbacks(hideScrollingIndicatorRunnable);
		showScrollingIndicator(!animated);
		postDelayed(hideScrollingIndicatorRunnable, 650);
	}

	/** Marks the indicator's page count and position again, shown or hidden at once. */
	public void updateScrollingIndicator(boolean hidden) {
		if (scrollIndicator == null) {
			return;
		}
		updateScrollingIndicatorPosition();
		if (hidden) {
			hideScrollingIndicator(true);
		} else {
			showScrollingIndicator(true);
		}
	}

	private void animateScrollingIndicator(final float alpha, int duration) {
		cancelScrollingIndicatorAnimations();
		if (duration == 0) {
			scrollIndicator.setAlpha(alpha);
			if (alpha == 0f) {
				scrollIndicator.setVisibility(View.INVISIBLE);
			}
			return;
		}
		final View indicator = scrollIndicator;
		scrollIndicatorAnimator = ObjectAnimator.ofFloat(indicator, "alpha", alpha);
		scrollIndicatorAnimator.setDuration(duration);
		scrollIndicatorAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled && alpha == 0f) {
					indicator.setVisibility(View.INVISIBLE);
				}
			}
		});
		scrollIndicatorAnimator.start();
	}

	private void updateScrollingIndicatorPosition() {
		// The marker counts one position or more: with no pages yet (a folder just inflated) it waits.
		if (scrollIndicator instanceof TFPositionMarker && getPageCount() > 0) {
			TFPositionMarker marker = (TFPositionMarker) scrollIndicator;
			marker.setPositionCount(getPageCount());
			int width = getViewportWidth();
			marker.setMarkerOffset(width > 0 ? getScrollX() / (float) width : currentPage);
		}
	}

	/** The pages are over-scrolled by amount (0..1 of a page); the drawer pages fade their indicator. */
	void setFadeForOverScroll(float amount) {
	}

	/** The pages stopped moving. */
	protected void onPageEndMoving() {
	}

	@Override
	public void scrollTo(int x, int y) {
		unboundedScrollX = x;
		overScrollX = x;
		super.scrollTo(Math.max(0, Math.min(x, maxScrollX)), y);
		int width = getViewportWidth();
		if (width > 0 && (x < 0 || x > maxScrollX)) {
			float amount = (x < 0 ? x : x - maxScrollX) / (float) width;
			overScroll(amount);
			overScrollFade = Math.min(1f, Math.abs(amount));
			setFadeForOverScroll(overScrollFade);
		} else if (overScrollFade != 0f) {
			overScrollFade = 0f;
			setFadeForOverScroll(0f);
		}
		updateScrollingIndicatorPosition();
		touchX = x;
		smoothingTime = System.nanoTime() / 1000000000f;
		screenScrolled(x);
	}

	/**
	 * Called on every scroll change; progress is the scroll position in pages, 0 at the first page.
	 */
	protected void screenScrolled(int screenCenter) {
		if (fadeInAdjacentScreens) {
			for (int i = 0; i < getPageCount(); i++) {
				View page = getPageAt(i);
				if (page != null) {
					page.setAlpha(1f - Math.abs(getScrollProgress(screenCenter, page, i)));
				}
			}
		}
		int width = getViewportWidth();
		if (width > 0) {
			onScrollProgress(unboundedScrollX / (float) width);
		}
	}

	protected void onScrollProgress(float progress) {
	}

	/** The pages were scrolled past their first or last page by amount (in page widths, below 0 at the start). */
	protected void overScroll(float amount) {
	}

	/** An over-scroll that grows twice as fast as the finger, up to a whole page (overScrollX). */
	protected void acceleratedOverScroll(float amount) {
		int width = getViewportWidth();
		float f = Math.max(-1f, Math.min(1f, 2f * amount));
		overScrollX = (int) (f < 0 ? f * width : maxScrollX + f * width);
	}

	protected void applyScrollProgress(float progress) {
	}

	/**
	 * The position of page relative to the screen: 0 when it is shown, -1 a page to the left and
	 * 1 a page to the right (bounded to -1..1).
	 */
	public float getScrollProgress(int overScrollMode, View v, int page) {
		int width = getViewportWidth();
		if (width == 0) {
			return 0f;
		}
		float delta = unboundedScrollX - getScrollForPage(page);
		float progress = delta / width;
		return Math.max(-1f, Math.min(1f, progress));
	}

	@Override
	public void computeScroll() {
		computeScrollHelper();
	}

	protected boolean computeScrollHelper() {
		if (scroller.computeScrollOffset()) {
			if (getScrollX() != scroller.getCurrX() || unboundedScrollX != scroller.getCurrX()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
			}
			invalidate();
			return true;
		} else if (nextPage != INVALID_PAGE) {
			int oldPage = currentPage;
			currentPage = Math.max(0, Math.min(nextPage, getPageCount() - 1));
			nextPage = INVALID_PAGE;
			notifyPageSwitched();
			// The pages that the snap brought in are filled.
			loadAssociatedPages(currentPage);
			onPageSnapped(oldPage, false);
			if (touchState == TOUCH_STATE_REST) {
				pageEndMoving();
			}
			return true;
		}
		return false;
	}

	protected int getPageNearestToCenterOfScreen() {
		int width = getViewportWidth();
		if (width == 0) {
			return currentPage;
		}
		int page = Math.round(unboundedScrollX / (float) width);
		return Math.max(0, Math.min(page, getPageCount() - 1));
	}

	protected void snapToNearestPage() {
		snapToPage(getPageNearestToCenterOfScreen(), 0);
	}

	protected void snapToPage(int whichPage) {
		snapToPage(whichPage, 0);
	}

	protected void snapToPage(int whichPage, int velocity) {
		if (getChildCount() == 0) {
			return;
		}
		whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
		int delta = getScrollForPage(whichPage) - unboundedScrollX;
		snapToPageWithDuration(whichPage, delta, PAGE_SNAP_ANIMATION_DURATION);
	}

	/** A fling ended the touch: the pages turn to whichPage. */
	protected void snapToPageWithVelocity(int whichPage, int velocity) {
		snapToPage(whichPage, velocity);
	}

	protected void snapToPage(int whichPage, int duration, TimeInterpolator interpolator) {
		snapToPage(whichPage, duration, false, interpolator);
	}

	/** Moves to whichPage in duration milliseconds along interpolator (the default one when null). */
	protected void snapToPage(int whichPage, int duration, boolean immediate, TimeInterpolator interpolator) {
		if (getChildCount() == 0) {
			return;
		}
		whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
		snapToPage(whichPage, getScrollForPage(whichPage) - unboundedScrollX, duration, immediate, interpolator);
	}

	protected void snapToPageWithDuration(int whichPage, int delta, int duration) {
		snapToPage(whichPage, delta, duration);
	}

	/** Moves to whichPage, delta pixels away, in duration milliseconds. */
	protected void snapToPage(int whichPage, int delta, int duration) {
		snapToPage(whichPage, delta, duration, false, null);
	}

	/**
	 * Moves to whichPage, delta pixels away, in duration milliseconds along interpolator (the
	 * default one when null); an immediate snap lands at once.
	 */
	protected void snapToPage(int whichPage, int delta, int duration, boolean immediate, TimeInterpolator interpolator) {
		if (skipScroll) {
			touchState = TOUCH_STATE_REST;
			activePointerId = -1;
			cancelScroll();
			return;
		}
		nextPage = whichPage;
		pageBeginMoving();
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		scroller.setInterpolator(interpolator != null ? interpolator : defaultInterpolator);
		scroller.startScroll(unboundedScrollX, 0, delta, 0, immediate ? 0 : duration);
		onPageAnimation(currentPage, whichPage, getPageCount());
		if (immediate) {
			computeScroll();
		}
		invalidate();
	}

	/** The pages started to move from page from to page to, of pageCount pages. */
	protected void onPageAnimation(int from, int to, int pageCount) {
	}

	/** Stops a running scroll where it is and ends the page move; the current page stays. */
	protected void cancelScroll() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		if (nextPage != INVALID_PAGE) {
			nextPage = INVALID_PAGE;
			pageEndMoving();
		}
	}

	/** Ends the touch that moves the pages, so a snap starts from rest. */
	protected void clearScrollState() {
		touchState = TOUCH_STATE_REST;
		releaseVelocityTracker();
	}

	private final HashMap<View, float[]> savedTransforms = new HashMap<View, float[]>();

	/**
	 * Takes the page effect's transform off layout while its items are measured on the screen;
	 * resetTransitionTransform puts it back.
	 */
	public void setFinalTransitionTransform(View layout) {
		if (savedTransforms.containsKey(layout)) {
			return;
		}
		savedTransforms.put(layout, new float[] { layout.getScaleX(), layout.getScaleY(),
				layout.getTranslationX(), layout.getTranslationY(), layout.getRotationY(), layout.getAlpha() });
		layout.setScaleX(1f);
		layout.setScaleY(1f);
		layout.setTranslationX(0f);
		layout.setTranslationY(0f);
		layout.setRotationY(0f);
		layout.setAlpha(1f);
	}

	public void resetTransitionTransform(View layout) {
		float[] t = savedTransforms.remove(layout);
		if (t != null) {
			layout.setScaleX(t[0]);
			layout.setScaleY(t[1]);
			layout.setTranslationX(t[2]);
			layout.setTranslationY(t[3]);
			layout.setRotationY(t[4]);
			layout.setAlpha(t[5]);
		}
	}

	/** Moves to whichPage with no animation. */
	void snapToPageImmediately(int whichPage) {
		if (getChildCount() == 0) {
			return;
		}
		whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
		snapToPage(whichPage, getScrollForPage(whichPage) - unboundedScrollX, 0);
	}

	protected void scrollToPage(int whichPage) {
		snapToPage(whichPage, 0);
	}

	public void scrollLeft() {
		moveInDirection(-1, getNextPage());
	}

	public void scrollRight() {
		moveInDirection(1, getNextPage());
	}

	/** Turns from page one page in direction (-1 left, 1 right). */
	protected void moveInDirection(int direction, int page) {
		snapToPage(page + direction, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidth = width - getPaddingLeft() - getPaddingRight();
		int childHeight = height - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getPageAt(i);
			int left = i * (width + pageSpacing) + getPaddingLeft();
			int top = getPaddingTop();
			if (centerPagesVertically) {
				top += Math.max(0, (b - t - getPaddingTop() - getPaddingBottom() - child.getMeasuredHeight()) / 2);
			}
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		maxScrollX = Math.max(0, getScrollForPage(getChildCount() - 1));
		if (scroller.isFinished() && nextPage == INVALID_PAGE && touchState == TOUCH_STATE_REST
				&& getChildCount() > 0) {
			currentPage = Math.max(0, Math.min(currentPage, getChildCount() - 1));
			scrollTo(getScrollForPage(currentPage), 0);
		}
		updatePageIndicator();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		forceDrawAllChildrenNextFrame = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() <= 0 || !pagingFeatureEnabled || !scrollingEnabled || !allowPageScroll) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downMotionX = lastMotionX = ev.getX();
				downMotionY = ev.getY();
				touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchState == TOUCH_STATE_REST) {
					determineScrollingStart(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touchState = TOUCH_STATE_REST;
				break;
		}
		return touchState != TOUCH_STATE_REST;
	}

	/** A move of the touch turns the pages once it is wider than the touch slop and more sideways than up or down. */
	protected void determineScrollingStart(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downMotionX);
		float dy = Math.abs(ev.getY() - downMotionY);
		if (dx > touchSlop && dx > dy) {
			touchState = TOUCH_STATE_SCROLLING;
			lastMotionX = ev.getX();
			pageBeginMoving();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() <= 0 || !pagingFeatureEnabled || !scrollingEnabled || !allowPageScroll) {
			return super.onTouchEvent(ev);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				downMotionX = lastMotionX = ev.getX();
				activePointerId = ev.getPointerId(0);
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchState == TOUCH_STATE_REST
						&& Math.abs(ev.getX() - downMotionX) > touchSlop) {
					touchState = TOUCH_STATE_SCROLLING;
					pageBeginMoving();
				}
				if (touchState == TOUCH_STATE_SCROLLING) {
					float deltaX = lastMotionX - ev.getX();
					lastMotionX = ev.getX();
					scrollTo(unboundedScrollX + (int) deltaX, getScrollY());
				}
				break;
			case MotionEvent.ACTION_UP:
				if (touchState == TOUCH_STATE_SCROLLING) {
					velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
					int velocityX = (int) velocityTracker.getXVelocity();
					int deltaX = (int) (ev.getX() - downMotionX);
					boolean halfPage = Math.abs(deltaX) > getViewportWidth() * 0.5f;
					if ((halfPage || Math.abs(velocityX) > MIN_FLING_VELOCITY) && deltaX != 0) {
						snapToPageWithVelocity(currentPage + (deltaX > 0 ? -1 : 1), velocityX);
					} else {
						snapToNearestPage();
					}
				}
				touchState = TOUCH_STATE_REST;
				releaseVelocityTracker();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (touchState == TOUCH_STATE_SCROLLING) {
					snapToNearestPage();
				}
				touchState = TOUCH_STATE_REST;
				releaseVelocityTracker();
				break;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/** A Scroller whose interpolator can be changed between scrolls. */
	protected static class PageScroller extends Scroller {
		private final SwitchInterpolator switchInterpolator;

		public PageScroller(Context context, Interpolator interpolator) {
			this(context, new SwitchInterpolator(interpolator));
		}

		private PageScroller(Context context, SwitchInterpolator interpolator) {
			super(context, interpolator);
			switchInterpolator = interpolator;
		}

		public void setInterpolator(TimeInterpolator interpolator) {
			switchInterpolator.interpolator = interpolator;
		}
	}

	private static class SwitchInterpolator implements Interpolator {
		TimeInterpolator interpolator;

		SwitchInterpolator(TimeInterpolator interpolator) {
			this.interpolator = interpolator;
		}

		@Override
		public float getInterpolation(float input) {
			return interpolator != null ? interpolator.getInterpolation(input) : input;
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
