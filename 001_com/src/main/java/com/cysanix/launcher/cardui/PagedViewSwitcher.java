/*
 * Shows a CardPagedView's pages as a scrollable overview grid and turns touches on it into page
 * actions. Each page view is scaled and translated into a rect laid out three per row, or taken
 * from XML presets. preDraw and postDraw paint panel backgrounds, an add slot, delete buttons and
 * marker icons around the page views on a canvas the caller supplies. open and close animate pages
 * between their pager placement and their grid rects, using three ValueAnimators that interpolate
 * PageTransform snapshots for the window of pages starting at firstVisiblePage;
 * readyLayoutAnimation followed by startLayoutAnimation animates a relayout. The view is never
 * laid out itself: it keeps its own scrollY for vertical grid scrolling, forwards invalidate to
 * the pager, and needs layoutPages (through initailize or open) before touch or drawing, since
 * pageRects starts null.
 */
package com.cysanix.launcher.cardui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.cysanix.launcher.R;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.util.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PagedViewSwitcher extends ViewGroup {

	/**
	 * Receives taps resolved by handleClick and long presses from handleLongClick; pageIndex is
	 * the pager index of the page under the finger at ACTION_DOWN.
	 */
	interface ActionListener {
		void onSwitcherClick(PagedViewSwitcher viewSwitcher, View pageView, int pageIndex);
		void onSwitcherLongClick(PagedViewSwitcher viewSwitcher, View pageView, int pageIndex);
		void onDelClick(PagedViewSwitcher viewSwitcher, int pageIndex);
		void onSetDefaultClick(PagedViewSwitcher viewSwitcher, int pageIndex);
		void onAddClick(PagedViewSwitcher viewSwitcher);
	}
	/**
	 * onOpened fires after open without animation or when the open animator ends uncancelled;
	 * onClosed fires from onCloseDone, after close without animation or when the close animator
	 * ends uncancelled.
	 */
	interface StateListener {
		void onOpened();
		void onClosed();
	}
	/**
	 * onScrollChanged gets the old and new scrollY of drags and scroller steps;
	 * onVisiblePageChanged comes from open and from preDraw when the first visible row changes;
	 * onScrollEnd comes when a slow release ends a drag or a fling or step scroll runs out.
	 */
	interface ScrollListener {
		void onScrollChanged(int lastScrollY, int newScrollY);
		void onVisiblePageChanged(int firstVisiblePage, int lastVisiblePage);
		void onScrollEnd();
	}
	
	// 0: normal edit mode, 2: minimal mode (no marker icons)
	int mode = 0;
	
	/**
	 * The state stays REST until vertical movement passes touchSlop with vertical scrolling
	 * enabled, then stays DRAG until handleRelease resets it.
	 */
	protected static final int TOUCH_STATE_REST = 0;
	protected static final int TOUCH_STATE_DRAG = 1;
	/**
	 * Scratch rect reused by placePageInRect, the add-slot drawing, touch hit tests and
	 * getPageBitmap; its contents are only meaningful within one of those calls.
	 */
	private Rect tmpRect = new Rect();
	
	private int touchState = TOUCH_STATE_REST;
	/**
	 * Press position in view coordinates without scroll; hit tests add mScrollY to the y value to
	 * reach the content coordinates of pageRects.
	 */
	private float downX, downY;
	protected float lastX, lastY;
	private boolean tracking;
	protected boolean clickable = true;
	/**
	 * Index of the page under ACTION_DOWN, or -1 when none; cleared on release and as soon as
	 * movement passes the touch slop.
	 */
	private int pressedPage = -1;
	/**
	 * Page drawn with the selected panel state and used as the scroll target of open and the pager
	 * target of close; -1 until set.
	 */
	private int currentPage = -1;
	/**
	 * Set on ACTION_DOWN when the press lands in the delete area of the pressed page; handleClick
	 * then reports a delete instead of a page tap.
	 */
	private boolean pressedOnDelete = false;
	private boolean pressedOnAdd = false;
	private boolean pressedOnDefault = false;
	
	/**
	 * The pager owns the page views; this class only moves them through X, Y, translation and
	 * scale, and draws decorations around them.
	 */
	private final CardPagedView pager;
	private Drawable addButton;
	private Drawable deleteButton;
	private Drawable defaultIcon;
	private Drawable markerDrawable;
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	/**
	 * Inset applied on every side of each cell in the three-column grid; preset layouts do not use
	 * it.
	 */
	private int pagePadding;
	/**
	 * buttonOffset insets the delete icon from the panel's top-right content corner and the marker
	 * icons from the top; leftButtonOffset insets the marker icons from the left.
	 */
	private int buttonOffset;
	private int leftButtonOffset;
	/**
	 * Alpha 0 to 255 shared by the view background, panels and icons; the open animation ramps it
	 * from 0 to 255 and the close animation back to 0.
	 */
	private int pageAlpha = 255;
	
	/**
	 * Gap between a grid rect's edges and the scaled page inside it, written by each
	 * placePageInRect call; since every page overwrites it, drawing assumes all pages share the
	 * same gap, which holds when pages share size and rect size.
	 */
	private int dragOffsetLeft;
	private int dragOffsetTop;
	private int dragOffsetRight;
	private int dragOffsetBottom;
	
	/**
	 * Padding of the panel background drawable, refreshed whenever that drawable is set, so page
	 * placement leaves room for the panel border.
	 */
	private Rect panelPadding = new Rect();
	private Drawable panelBackground;
	private Drawable panelSelectBackground;
	private Drawable viewBackground;
	private LongPressRunnable longPressRunnable;
	private ActionListener actionListener;
	private StateListener stateListener;
	private ScrollListener scrollListener;
	/**
	 * firstVisiblePage seen at the previous preDraw; the starting -1 suppresses a change
	 * notification on the first draw.
	 */
	private int lastNotifiedPage = -1;
	
	/**
	 * While true, initResources loads no presets, so layoutPages uses the three-column grid.
	 */
	private boolean defaultLayout = true;
	private LayoutPresets layoutPresets;
	/**
	 * A value of zero or less means no limit and no add slot; a positive value caps the grid and
	 * enables the add slot in mode 0.
	 */
	private int maxPageCount = -1;
	/**
	 * When set, getPageCount reports one page fewer, so the pager's last page gets no rect, no
	 * decorations and no hits.
	 */
	private boolean disableLastPage = false;

	/**
	 * The pager must already report its current page, because initResources copies it into
	 * currentPage.
	 */
	public PagedViewSwitcher(Context context, CardPagedView pager) {
		super(context);
		this.pager = pager;
		initResources();
	}

	/**
	 * The switcher hosts no children, so there is nothing to place.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// NOP
	}

	@Override
	public Resources getResources() {
		return mContext.getResources();
	}
	
	/**
	 * Loads drawables and dimensions and builds the three animators and the scroller; it runs from
	 * the constructor, so every later call may assume the animators exist, which cancelAnimators
	 * and touch rely on.
	 */
	private void initResources() {
		ResourceManager rm = LauncherApp.getInstance().getResourceManager();
		Resources res = getResources();
		
		if(!defaultLayout) {
			layoutPresets = LayoutPresets.loadFromXml(mContext, R.xml.pagedviewswitcher_layoutpreset);
		}
		
		currentPage = pager.getCurrentPage();
		
		panelBackground = res.getDrawable(R.drawable.workspace_switcher_panel_background);
		// getPadding fills panelPadding from the drawable's own padding.
		panelBackground.getPadding(panelPadding);
		panelSelectBackground = rm.getFilteredDrawable(R.drawable.workspace_switcher_panel_background_select);
		
		pagePadding = res.getDimensionPixelSize(R.dimen.workspace_switcher_page_padding);
		
		buttonOffset = res.getDimensionPixelSize(R.dimen.workspace_switcher_btn_offset);
		leftButtonOffset = res.getDimensionPixelSize(R.dimen.workspace_switcher_btn_left_offset);
		
		addButton = res.getDrawable(R.drawable.workspace_switcher_add_btn_normal);
		deleteButton = rm.getFilteredDrawable(R.drawable.workspace_switcher_delete_btn);
		defaultIcon = res.getDrawable(R.drawable.workspace_switcher_normal_icon);
		
		ViewConfiguration configuration = ViewConfiguration.get(mContext);
		touchSlop = configuration.getScaledTouchSlop();
		
		// All three animators run a fraction from 0 to 1 over DURATION milliseconds; their update
		// listeners turn that fraction into positions, scales, scroll and alpha.
		openAnimator = ValueAnimator.ofFloat(0, 1.0f).setDuration(DURATION);
		openAnimator.addUpdateListener(scrollUpdateListener);
		openAnimator.addListener(openListener);
		closeAnimator = ValueAnimator.ofFloat(0, 1.0f).setDuration(DURATION);
		closeAnimator.addUpdateListener(closeUpdateListener);
		closeAnimator.addListener(closeListener);
		layoutAnimator = ValueAnimator.ofFloat(0, 1.0f).setDuration(DURATION);
		layoutAnimator.addUpdateListener(layoutUpdateListener);
		
		scroller = new OverScroller(pager.getContext());
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}
	
	/**
	 * Padding is re-read so page placement matches the new drawable's border; the new insets only
	 * reach page positions at the next adjustPages.
	 */
	public void setPanelBackground(Drawable normalDrawable, Drawable selectDrawable) {
		panelBackground = normalDrawable;
		panelBackground.getPadding(panelPadding);
		panelSelectBackground = selectDrawable;
	}
	
	public void setViewBackground(Drawable drawable) {
		viewBackground = drawable;
	}

	/**
	 * Grid rect for each counted page, in content coordinates offset by the switcher padding;
	 * extraPageRect holds the add slot's rect, or null when there is no slot.
	 */
	private Rect[] pageRects;
	private Rect extraPageRect;
	
	/**
	 * Computes pageRects, extraPageRect and the scroll limits from the pager size. In the grid, a
	 * cell is a third of the content width and height, inset by pagePadding: with width 900,
	 * height 1500 and pagePadding 10, page 4 sits at cx=1, cy=1 and gets (310, 510, 590, 990)
	 * before the padding offset.
	 */
	private void layoutPages() {
		int spaceLeft = paddingLeft;
		int spaceTop = paddingTop;
		int spaceRight = paddingRight;
		int spaceBottom = paddingBottom;
		int padding = pagePadding;
		int width = pager.getWidth() - spaceLeft - spaceRight;
		int height = pager.getHeight() - spaceTop - spaceBottom;
		// Content size is kept for scroll math: pageIndexForScroll, open and the step scrolls
		// treat a row as viewportHeight / 3.
		contentWidth = width;
		viewportHeight = height;
		int pageCount = getPageCount();
		
		// In mode 0 with a limit, one more slot is reserved for the add slot, and the cap then
		// drops it when pages already fill the limit: with a limit of 9, five pages lay out six
		// slots with slot 5 as the add slot, while nine pages lay out nine slots and no add slot.
		if(mode == 0 && maxPageCount > 0) {
			pageCount++;
		}
		
		if(maxPageCount > 0 && pageCount > maxPageCount) {
			pageCount = maxPageCount;
		}

		// Sized to the real page count, so a slot index at or past it can only be the add slot.
		pageRects = new Rect[getPageCount()];
		extraPageRect = null;
		
		if(layoutPresets == null) {
			int layoutWidth = width / 3;
			int layoutHeight = height / 3;
			for(int i = 0 ; i < pageCount ; i++) {
				int cx = i % 3;
				int cy = i / 3;
				Rect rt = new Rect();
				int x0 = cx * width / 3 + padding;
				int y0 = cy * height / 3 + padding;
				int x1 = cx * width / 3 + layoutWidth - padding;
				int y1 = cy * height / 3 + layoutHeight - padding;
				rt.set(x0, y0, x1, y1);
				rt.offset(spaceLeft, spaceTop);
				if(i < getPageCount()) {
					pageRects[i] = rt;
				} else {
					extraPageRect = rt;
				}
			}
		} else {
			// findPreset returns the smallest preset with enough rects; preset rects are fractions
			// of the content area, so 0.5 of a width of 900 is 450.
			LayoutPresets.PageSet pageSet = layoutPresets.findPreset(pageCount);
			for(int i = 0 ; i < pageCount ; i++) {
				Rect rt = new Rect();
				RectF ratio = pageSet.rects.get(i);
				int x0 = (int)(ratio.left*width);
				int y0 = (int)(ratio.top*height);
				int x1 = (int)(ratio.right*width);
				int y1 = (int)(ratio.bottom*height);
				rt.set(x0, y0, x1, y1);
				rt.offset(spaceLeft, spaceTop);
				if(i < getPageCount()) {
					pageRects[i] = rt;
				} else {
					extraPageRect = rt;
				}
			}
		}
		// Needs at least one counted page; content height runs from the top padding to the bottom
		// of the last page rect.
		contentHeight = pageRects[pageRects.length-1].bottom - spaceTop;
		// Example: a content height of 2000 in a viewport of 1500 allows scrolling to 500; shorter
		// content allows no scrolling.
		maxScrollY = contentHeight > height ? contentHeight-height : 0;
		
		// visiblePageCount sets how many pages from firstVisiblePage are drawn and animated. With
		// a limit it is the limit, at most 9. Without one it is 12 plus three per row the padding
		// can expose: padding totalling 400 with page rects 480 tall adds (0+1)*3, giving 15.
		if(maxPageCount > 0) {
			visiblePageCount = Math.min(maxPageCount, 9);
		} else {
			visiblePageCount = 12;
			if(spaceTop + spaceBottom > 0) {
				visiblePageCount += ((paddingTop + paddingBottom)/pageRects[0].height()+1) * 3;
			}
		}
	}
	
	/**
	 * True under the same conditions that make layoutPages create extraPageRect, as long as mode,
	 * limit and page count have not changed since the last layout.
	 */
	private boolean hasExtraPage() {
		return mode == 0 && maxPageCount > 0 && getPageCount() < maxPageCount;
	}
	
	/**
	 * Count of pages from firstVisiblePage that take part in animations, cut off at the end of the
	 * list: with 20 pages, a window of 12 and first page 15, it is 5.
	 */
	private int getAnimatingPageCount() {
		int cc = getPageCount();
		int count = Math.min(visiblePageCount, cc);
		return firstVisiblePage + count > cc ? cc-firstVisiblePage : count;
	}
	
	/**
	 * Allocates the start and end snapshot arrays plus the add-slot snapshots; every animation
	 * start overwrites the snapshots it uses, so reusing old buffers is harmless.
	 */
	private void ensureAnimationBuffers() {
		int animCount = getAnimatingPageCount();
		// Buffers are only rebuilt when the count or the add slot changes. Their slots hold pages
		// relative to firstVisiblePage.
		if(startStates == null || startStates.length != animCount || hasExtraPage() != (extraStart != null)) {
			startStates = new PageTransform[animCount];
			endStates = new PageTransform[animCount];
			for(int i = 0 ; i < animCount ; i++) {
				startStates[i] = new PageTransform();
				endStates[i] = new PageTransform();
			}
			if(hasExtraPage()) {
				extraStart = new PageTransform();
				extraEnd = new PageTransform();
				extraCurrent = new PageTransform();
			} else {
				extraStart = extraEnd = extraCurrent = null;
			}
		}
	}

	/**
	 * Page that postDraw and getPageBitmap mark with markerDrawable instead of the default icon;
	 * -1 marks none.
	 */
	public void setMarkPosition(int i) {
		markPosition = i;
	}
	
	private int markPosition = -1;

	public void setMarker(int resId) {
		ResourceManager rm = LauncherApp.getInstance().getResourceManager();
		markerDrawable = rm.getFilteredDrawable(resId);
	}

	/**
	 * Stores the values for the next layoutPages without calling the base class, so View padding
	 * and layout stay untouched.
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}

	/**
	 * Recomputes the grid, adopts the pager's current page and records the pager's scroll X;
	 * readyLayoutAnimation relies on that recorded value changing across this call.
	 */
	public void initailize() {
		layoutPages();
		setCurrentPosition(pager.getCurrentPage());
		saveScrollX();
	}
	
	public int getMode() {
		return mode;
	}

	public void open(boolean anim) {
		open(anim, 0);
	}
	
	/**
	 * Order matters: the grid is laid out for the new mode before the scroll target is taken, and
	 * cancelling running animators makes their listeners treat them as cancelled, so no stale
	 * onOpened or onClosed fires.
	 */
	public void open(boolean anim, int mode) {
		this.mode = mode;
		layoutPages();
		cancelAnimators();
		startScrollY = mScrollY;
		// Scrolls to the row holding the current page: currentPage 7 with a viewport height of
		// 1500 gives row 2 times 500, so 1000, clamped to maxScrollY.
		endScrollY = Math.min(maxScrollY, (currentPage / 3) * (viewportHeight/3));

		// The window is taken at the end scroll position, so the animation buffers cover the pages
		// visible once opening finishes.
		firstVisiblePage = pageIndexForScroll(endScrollY);
		if(scrollListener != null) {
			scrollListener.onVisiblePageChanged(firstVisiblePage, getLastVisiblePage());
		}
		if(anim) {
			// If currentPage is negative, startOpenAnimation does nothing, so pages stay unmoved
			// and onOpened does not fire.
			startOpenAnimation();
		} else {
			// Without animation, pages jump straight into their grid rects at full alpha.
			adjustPages();
			pageAlpha = 255;
			scrollTo(0, endScrollY);
			if(stateListener != null) {
				stateListener.onOpened();
			}
		}

		// Each pager child is redrawn so it shows at its new scale.
		for(int i = 0 ; i < pager.getChildCount() ; i++) {
			pager.getPageAt(i).invalidate();
		}
	}
	
	public void close(boolean anim) {
		close(anim, -1);
	}

	/**
	 * A non-negative selected replaces currentPage as the close target. Only pages in the visible
	 * window have animation buffers, so the close animates only when the current page lies in that
	 * window; otherwise onCloseDone runs at once and pages are not moved here.
	 */
	public void close(boolean anim, int selected) {
		if(selected >= 0) {
			currentPage = selected;
		}
		cancelAnimators();
		boolean doAnim = false;
		
		if(currentPage >= getFirstVisiblePage() && currentPage <= getLastVisiblePage()) {
			doAnim = anim;
		}
		
		if(doAnim) {
			startCloseAnimation();
		} else {
			onCloseDone();
		}
	}
	
	/**
	 * Notifies the listener, then stops any animator still running.
	 */
	private void onCloseDone() {
		if(stateListener != null) {
			stateListener.onClosed();
		}
		cancelAnimators();
	}
	
	/**
	 * Set by readyLayoutAnimation so startLayoutAnimation does its work once per preparation and
	 * does nothing otherwise.
	 */
	private boolean layoutPending = false;
	ValueAnimator layoutAnimator;
	
	/**
	 * Cancelling an animator calls its onAnimationCancel, which the open and close listeners use
	 * to skip their state callbacks.
	 */
	private void cancelAnimators() {
		if(openAnimator.isRunning()) {
			openAnimator.cancel();
		}
		if(closeAnimator.isRunning()) {
			closeAnimator.cancel();
		}
		if(layoutAnimator.isRunning()) {
			layoutAnimator.cancel();
		}
	}

	public void setOnSwitcherActionListener(ActionListener l) {
		this.actionListener = l;
	}

	public void setOnSwitcherStateListener(StateListener l) {
		stateListener = l;
	}
	
	public void setOnSwitcherScrollListener(ScrollListener l) {
		scrollListener = l;
	}
	
	/**
	 * Pager scroll X recorded by initailize and by startCloseAnimation; the close animation
	 * scrolls the pager from it to targetScrollX.
	 */
	private int savedScrollX;
	
	/**
	 * First half of a relayout animation: snapshots each visible page as it stands now, after the
	 * grid is recomputed. startLayoutAnimation, called after the pages move, takes the end
	 * snapshots and runs the animator. extraCurrent is read before initailize because
	 * ensureAnimationBuffers may replace it.
	 */
	public void readyLayoutAnimation() {
		layoutPending = true;
		int scrollxBackup = savedScrollX;
		cancelAnimators();
		PageTransform currentExtra = extraCurrent;
		initailize();
		
		ensureAnimationBuffers();
		int animCount = getAnimatingPageCount();
		for(int i = 0 ; i < animCount ; i++) {
			View v = pager.getPageAt(firstVisiblePage+i);
			// A page's screen position is X minus the pager scroll, so adding the scroll change
			// keeps it on screen where it was: a scroll that grew by 1080 moves each page's X
			// right by 1080.
			v.setX(v.getX() + (savedScrollX - scrollxBackup));
			startStates[i].setValues(v);
			// A width of 0 means the page has never been laid out. Scale -1 marks it as new:
			// startLayoutAnimation starts it at its end position, the layout animation skips
			// scaling it, and preDraw and postDraw fade its panel and icons in with the fraction.
			if(v.getWidth() == 0) {
				// indicates this page is new.
				// it hasn't been initailzed
				startStates[i].setValues(v);
				startStates[i].scaleX = -1;
				startStates[i].scaleY = -1;
			}
		}
		// The add slot continues from its last interpolated state if one existed; otherwise it is
		// marked new at its grid rect.
		if(hasExtraPage()) {
			if(currentExtra != null) {
				extraStart.scaleX = currentExtra.scaleX;
				extraStart.scaleY = currentExtra.scaleY;
				extraStart.x = currentExtra.x;
				extraStart.y = currentExtra.y;
			} else {
				extraStart.scaleX = -1;
				extraStart.scaleY = -1;
				extraStart.x = extraPageRect.left;
				extraStart.y = extraPageRect.top;
			}
		}
	}
	
	@Override
	public void startLayoutAnimation() {
		if(layoutPending) {
			layoutPending = false;
			int animCount = getAnimatingPageCount();
			
			for(int i = 0 ; i < animCount ; i++) {
				View v = pager.getPageAt(firstVisiblePage+i);
				endStates[i].setValues(v);
				if(startStates[i].scaleX == -1.0f) {
					startStates[i].x = endStates[i].x;
					startStates[i].y = endStates[i].y;
				}
			}
			if(hasExtraPage()) {
				extraEnd.scaleX = 1.0f;
				extraEnd.scaleY = 1.0f;
				extraEnd.x = extraPageRect.left;
				extraEnd.y = extraPageRect.top;
			}
			layoutAnimator.start();
		}
	}
	
	/**
	 * Snapshots the pages where the pager has them, moves them into their grid rects with
	 * adjustPages, snapshots again as end states, then starts the animator; the first update frame
	 * returns each page to its start state. Returns false only when currentPage is negative.
	 */
	private boolean startOpenAnimation() {
		boolean ret = false;
		int cc = 0;
		int from = currentPage;
		
		if(from >= 0) {
			cc = getPageCount();
			int animCount = getAnimatingPageCount();
			if(from >= cc) from = cc-1;
			int width = 0;
			int height = 0;
			
			ensureAnimationBuffers();
			for(int i = 0 ; i < animCount ; i++) {
				View v = pager.getPageAt(firstVisiblePage+i);
				startStates[i].setValues(v);
				width = v.getWidth();
				height = v.getHeight();
			}
			if(hasExtraPage()) {
				// The add slot starts just right of the last animated page at that page's full
				// size: a 280-pixel rect and a 1080-pixel page give scale 1080/280, about 3.86, so
				// its drawn width is 1080; width and height come from the last view in the loop.
				extraStart.scaleX = 1.0f / ((float)pageRects[animCount-1].width() / width);
				extraStart.scaleY = 1.0f / ((float)pageRects[animCount-1].height() / height);
				extraStart.x = startStates[animCount-1].x + width;
				extraStart.y = startStates[animCount-1].y;
			}
			adjustPages();
			for(int i = 0 ; i < animCount ; i++) {
				View v = pager.getPageAt(firstVisiblePage+i);
				endStates[i].setValues(v);
			}
			if(hasExtraPage()) {
				extraEnd.scaleX = 1.0f;
				extraEnd.scaleY = 1.0f;
				extraEnd.x = extraPageRect.left;
				extraEnd.y = extraPageRect.top;
			}
			openAnimator.start();
			ret = true;
		}
		
		return ret;
	}
	
	private void saveScrollX() {
		savedScrollX = pager.getScrollX();
	}
	
	private int targetScrollX;
	private int startScrollY;
	private int endScrollY;
	
	/**
	 * Mirror of the open path: snapshots the grid transforms, restorePages returns pages to their
	 * pager placement, that placement becomes the end state, and the pager's horizontal scroll is
	 * aimed at the current page.
	 */
	private boolean startCloseAnimation() {
		boolean ret = false;
		int cc = 0;
		int to = currentPage;
		
		if(to >= 0) {
			cc = getPageCount();
			int animCount = getAnimatingPageCount();
			if(to >= cc) to = cc-1;
			int width = 0;
			int height = 0;
			
			ensureAnimationBuffers();
			savedScrollX = pager.getScrollX();
			startScrollY = mScrollY;
			for(int i = 0 ; i < animCount ; i++) {
				View v = pager.getPageAt(firstVisiblePage+i);
				startStates[i].setValues(v);
			}
			if(hasExtraPage()) {
				// PageTransform fields start at 0, so a zero scale means the add slot has never
				// been interpolated since its buffers were made, and it starts from its grid rect
				// instead.
				if(extraCurrent.scaleX != 0) {
					extraStart.scaleX = extraCurrent.scaleX;
					extraStart.scaleY = extraCurrent.scaleY;
					extraStart.x = extraCurrent.x;
					extraStart.y = extraCurrent.y;
				} else {
					extraStart.scaleX = 1.0f;
					extraStart.scaleY = 1.0f;
					extraStart.x = extraPageRect.left;
					extraStart.y = extraPageRect.top;
				}
			}
			restorePages();
			// Pager scroll X that shows currentPage: the page's offset minus the pager's relative
			// offset for it, both from CardPagedView.
			targetScrollX = pager.getChildOffset(currentPage) - pager.getRelativeChildOffset(currentPage);
			for(int i = 0 ; i < animCount ; i++) {
				View v = pager.getPageAt(firstVisiblePage+i);
				endStates[i].setValues(v);
				width = v.getWidth();
				height = v.getHeight();
			}
			if(hasExtraPage()) {
				// The add slot ends just right of the last page at that page's size, the reverse
				// of its start in startOpenAnimation.
				extraEnd.scaleX = 1.0f / ((float)pageRects[animCount-1].width() / width);
				extraEnd.scaleY = 1.0f / ((float)pageRects[animCount-1].height() / height);
				extraEnd.x = endStates[animCount-1].x + width;
				extraEnd.y = endStates[animCount-1].y;
			}
			closeAnimator.start();
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Places each counted page into its rect; pager pages past pageRects, such as a disabled last
	 * page, keep their transforms.
	 */
	public void adjustPages() {
		if(pageRects != null) {
			int childCount = pageRects.length;
	
			final CardPagedView spm = pager;
			for(int i = 0 ; i < childCount ; i++){
				View v = spm.getPageAt(i);
				placePageInRect(v, pageRects[i]);
			}
		}
	}
	
	/**
	 * Clears translation and scale, so each counted page sits where the pager's own layout put it.
	 */
	public void restorePages() {
		if(pageRects != null) {
			int childCount = pageRects.length;
			final CardPagedView spm = pager;
			for(int i = 0 ; i < childCount ; i++){
				View v = spm.getPageAt(i);
				v.setTranslationX(0);
				v.setTranslationY(0);
				v.setScaleX(1.0f);
				v.setScaleY(1.0f);
			}
		}
	}

	/**
	 * Fits the page into its rect minus panel padding, keeping the aspect ratio with the smaller
	 * of the two ratios, and centres it: a 1000x2000 page in a 300x500 area gives sx 0.3, sy 0.25,
	 * scale 0.25, so 250x500 with 25 pixels free on each side. The view needs a nonzero width and
	 * height, or the ratios divide by zero.
	 */
	private void placePageInRect(View pageView, Rect r) {
		tmpRect.set(r);
		tmpRect.left += panelPadding.left;
		tmpRect.top += panelPadding.top;
		tmpRect.right -= panelPadding.right;
		tmpRect.bottom -= panelPadding.bottom;
		
		float scale;
		float sx = (float)tmpRect.width() / pageView.getWidth();
		float sy = (float)tmpRect.height() / pageView.getHeight();

		if(sx < sy) {
			scale = sx;
		} else {
			scale = sy;
		}
		
		int scaledWidth = (int)(pageView.getWidth()*scale);
		int scaledHeight = (int)(pageView.getHeight()*scale);
		Gravity.apply(Gravity.CENTER, scaledWidth, scaledHeight, tmpRect, tmpRect);

		// Scaling pivots on the view centre by default, so translation moves that centre onto the
		// target centre; adding the pager scroll places rects relative to the pager's visible
		// area.
		float dx = pager.getScrollX() - pageView.getLeft() - pageView.getWidth()/2 + (tmpRect.left + tmpRect.width()/2);
		float dy = pager.getScrollY() - pageView.getTop() - pageView.getHeight()/2 + (tmpRect.top + tmpRect.height()/2);
		
		pageView.setTranslationX(dx);
		pageView.setTranslationY(dy);
		pageView.setScaleX(scale);
		pageView.setScaleY(scale);
		
		// The gap covers both the panel padding and the centring slack, 25 plus the left padding
		// in the example above.
		dragOffsetLeft = tmpRect.left - r.left;
		dragOffsetTop = tmpRect.top - r.top;
		dragOffsetRight = r.right - tmpRect.right;
		dragOffsetBottom = r.bottom - tmpRect.bottom;
	}

	public void setCurrentPosition(int position) {
		currentPage = position;
	}

	/**
	 * Indexes for which the pager returns no page are ignored.
	 */
	public void setVisibilityPage(int page, int visibility) {
		if(pager != null && pager.getPageAt(page) != null) pager.getPageAt(page).setVisibility(visibility);
	}

	public int getPageCount() {
		return disableLastPage ? pager.getPageCount()-1 : pager.getPageCount();
	}
	
	/**
	 * Delete buttons appear only in mode 0 while more than one page is counted, so the last page
	 * can't be offered for deletion; handleClick checks the count again.
	 */
	public boolean isPossibleDeletePage() {
		return mode == 0 && getPageCount() > 1;
	}
	
	public boolean isPossibleDefaultPage() {
		return mode == 0 && getPageCount() > 1;
	}

	/**
	 * First page of the drawn and animated window, always a multiple of three; preDraw follows it
	 * to the scroll position except during open and close animations.
	 */
	private int firstVisiblePage = 0;
	
	/**
	 * Row index times three: scrollY 1200, paddingTop 100 and viewport 1500 give 1100 / 500 = 2,
	 * so page 6; results below zero clamp to 0. The viewport must be at least 3 pixels tall, or
	 * the row height is 0.
	 */
	private int pageIndexForScroll(int scrollY) {
		return Math.max(0, ((scrollY-paddingTop)/(viewportHeight/3)) * 3);
	}
	
	public int getFirstVisiblePage() {
		return firstVisiblePage;
	}
	
	/**
	 * Clamped to the last counted page; with no counted pages it returns -1, so drawing loops run
	 * zero times.
	 */
	public int getLastVisiblePage() {
		int last = firstVisiblePage + visiblePageCount - 1;
		return last >= getPageCount() ? getPageCount()-1 : last;
	}
	
	/**
	 * Paints the view background, the panel behind each visible page and the add slot, and updates
	 * firstVisiblePage from the scroll when no open or close animation is running.
	 */
	public void preDraw(Canvas canvas) {
		int lastVisibleIndex = 0;
		
		// The background spans the pager's visible area at its current scroll and fades with
		// pageAlpha.
		if(viewBackground != null) {
			viewBackground.setBounds(pager.getScrollX(), pager.getScrollY(), pager.getScrollX()+pager.getWidth(), pager.getScrollY()+pager.getHeight());
			viewBackground.setAlpha(pageAlpha);
			viewBackground.draw(canvas);
		}
		
		// While opening or closing, the window is kept fixed so buffer slot i keeps matching page
		// firstVisiblePage+i.
		if(openAnimator.isRunning() || closeAnimator.isRunning()) {
			lastVisibleIndex = getLastVisiblePage();
		} else {
			firstVisiblePage = pageIndexForScroll(mScrollY);
			lastVisibleIndex = getLastVisiblePage();
			if(lastNotifiedPage != -1 && lastNotifiedPage != firstVisiblePage) {
				if(scrollListener != null) {
					scrollListener.onVisiblePageChanged(firstVisiblePage, lastVisibleIndex);
				}
			}
			lastNotifiedPage = firstVisiblePage;
		}
		
		for(int i = firstVisiblePage ; i <= lastVisibleIndex ; i++) {
			View pageView = pager.getPageAt(i);
			
			if(pageView.getVisibility() == View.VISIBLE) {
				// Pressed is shown only for presses on the page body; delete and default-button
				// presses leave the panel unpressed.
				if(i == pressedPage && !pressedOnDelete && !pressedOnDefault) {
					panelBackground.setState(View.PRESSED_ENABLED_STATE_SET);
				} else if(i == currentPage) {
					panelBackground.setState(View.SELECTED_STATE_SET);
				} else {
					panelBackground.setState(View.ENABLED_STATE_SET);
				}

				// Visual bounds of a view scaled around its centre: width 1000 at scale 0.25 draws
				// 250 wide, and with X at 100 its left is 100 + 375 = 475.
				int width = (int)(pageView.getWidth()*pageView.getScaleX()+0.5f);
				int height = (int)(pageView.getHeight()*pageView.getScaleY()+0.5f);
				int left = (int)(pageView.getX() + (pageView.getWidth() - width)/2 + 0.5f);
				int top = (int)(pageView.getY() + (pageView.getHeight() - height)/2 + 0.5f);
				
				// Pages marked new by readyLayoutAnimation fade in with the layout fraction; the
				// buffer index is relative to the window start.
				if(mode == 0 && layoutAnimator.isRunning() && startStates[i-firstVisiblePage] != null && startStates[i-firstVisiblePage].scaleX == -1) {
					panelBackground.setAlpha((int)((Float)layoutAnimator.getAnimatedValue()*255));
				} else {
					panelBackground.setAlpha(pageAlpha);
				}
				// The panel grows by the stored gaps so it fills the grid rect around the scaled
				// page.
				panelBackground.setBounds(left-dragOffsetLeft, top-dragOffsetTop, left+width+dragOffsetRight, top+height+dragOffsetBottom);
				panelBackground.draw(canvas);
				// This depends on getState returning the same array passed to setState above, so
				// the reference check matches only the selected branch.
				if(panelBackground.getState() == View.SELECTED_STATE_SET) {
					panelSelectBackground.setBounds(left-dragOffsetLeft, top-dragOffsetTop, left+width+dragOffsetRight, top+height+dragOffsetBottom);
					panelSelectBackground.draw(canvas);
				}
			}
		}
		
		canvas.save();
		// The add slot rect is relative to the pager's visible area, so drawing shifts by the
		// pager scroll.
		canvas.translate(pager.getScrollX(), pager.getScrollY());
		// Draw add button
		if(hasExtraPage() && pageAlpha >= 128) {
			if(pressedPage == -1 && pressedOnAdd) {
				panelBackground.setState(View.PRESSED_ENABLED_STATE_SET);
			} else {
				panelBackground.setState(View.ENABLED_STATE_SET);
			}
			int alpha = pageAlpha;
			if(layoutAnimator.isRunning() && extraStart != null && extraStart.scaleX == -1) {
				alpha = (int)((Float)layoutAnimator.getAnimatedValue()*255);
			}
			Rect pageRect = tmpRect;
			pageRect.set(extraPageRect);
			// When snapshot buffers exist, extraCurrent supplies the interpolated position, and
			// its scale multiplies the rect size.
			if(extraCurrent != null) {
				int width = pageRect.width();
				int height = pageRect.height();
				pageRect.left = (int)extraCurrent.x;
				pageRect.top = (int)extraCurrent.y;
				pageRect.right = pageRect.left + (int)(width*extraCurrent.scaleX);
				pageRect.bottom = pageRect.top + (int)(height*extraCurrent.scaleY);
			}
			panelBackground.setAlpha(alpha);
			panelBackground.setBounds(pageRect);
			panelBackground.draw(canvas);

			addButton.setAlpha(alpha);
			// The add icon is centred at its intrinsic size, whatever the slot's size.
			int x = pageRect.left + (pageRect.width() - addButton.getIntrinsicWidth()) / 2;
			int y = pageRect.top + (pageRect.height() - addButton.getIntrinsicHeight())/2;
			addButton.setBounds(x, y, x+addButton.getIntrinsicWidth(), y+addButton.getIntrinsicHeight());
			addButton.draw(canvas);
		}
		canvas.restore();
	}
	
	/**
	 * Draws the icons over each visible page: the delete button at the top-right inside the panel
	 * and, unless in mode 2, a marker or default icon at the top-left. It uses the window that
	 * preDraw last set.
	 */
	public void postDraw(Canvas canvas) {
		int lastVisibleIndex = getLastVisiblePage();

		for(int i = firstVisiblePage ; i <= lastVisibleIndex ; i++) {
			View pageView = pager.getPageAt(i);
			
			if(pageView.getVisibility() == View.VISIBLE) {
				int width = (int)(pageView.getWidth()*pageView.getScaleX()+0.5f);
				int height = (int)(pageView.getHeight()*pageView.getScaleY()+0.5f);
				int left = (int)(pageView.getX() + (pageView.getWidth() - width)/2 + 0.5f);
				int top = (int)(pageView.getY() + (pageView.getHeight() - height)/2 + 0.5f);
				int alpha = pageAlpha;
				
				if(mode == 0 && layoutAnimator.isRunning() && startStates[i-firstVisiblePage] != null && startStates[i-firstVisiblePage].scaleX == -1) {
					alpha = (int)((Float)layoutAnimator.getAnimatedValue()*255);
				}
				
				tmpRect.set(pageRects[i]);
				if(isPossibleDeletePage()) {
					deleteButton.setAlpha(alpha);
					// Right edge of the panel minus its padding and buttonOffset; the icon is
					// right-aligned on this x.
					int x = left + width + dragOffsetRight - panelPadding.right - buttonOffset;
					int y = top - dragOffsetTop + panelPadding.top + buttonOffset;
					deleteButton.setBounds(x-deleteButton.getIntrinsicWidth(), y, x, y+deleteButton.getIntrinsicHeight());
					deleteButton.draw(canvas);
				}

				if(mode != 2) {
					// 마커를 표시할 것
					if(markerDrawable != null && markPosition == i) {
						markerDrawable.setAlpha(alpha);
						int x = left - dragOffsetLeft + panelPadding.left + leftButtonOffset;
						int y = top - dragOffsetTop + panelPadding.top + buttonOffset;
						markerDrawable.setBounds(x, y, x+markerDrawable.getIntrinsicWidth(), y+markerDrawable.getIntrinsicHeight());
						markerDrawable.draw(canvas);
					} else if(defaultIcon != null) {
						defaultIcon.setAlpha(alpha);
						int x = left - dragOffsetLeft + panelPadding.left + leftButtonOffset;
						int y = top - dragOffsetTop + panelPadding.top + buttonOffset;
						defaultIcon.setBounds(x, y, x+defaultIcon.getIntrinsicWidth(), y+defaultIcon.getIntrinsicHeight());
						defaultIcon.draw(canvas);
					}
				}
			}
		}		
	}
	
	/**
	 * Snapshot of a view's X, Y and scale. scaleX -1 marks a page new to a layout animation, and
	 * all-zero fields mean the snapshot has never been written.
	 */
	static class PageTransform {
		float scaleX;
		float scaleY;
		float x;
		float y;
		
		public void setValues(View v) {
			scaleX = v.getScaleX();
			scaleY = v.getScaleY();
			x = v.getX();
			y = v.getY();
		}
	}

	// 패널 애니메이션 관련 상태값 =========================================
	protected static final int DURATION = 300;
	/**
	 * Slot i in these arrays describes page firstVisiblePage+i; the add slot has its own start,
	 * end and current snapshots.
	 */
	private PageTransform[] startStates;
	private PageTransform[] endStates;
	private PageTransform extraStart;
	private PageTransform extraEnd;
	private PageTransform extraCurrent;
	private ValueAnimator openAnimator;
	private ValueAnimator closeAnimator;
	// ====================================================================
	
	private ValueAnimator.AnimatorUpdateListener scrollUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float fraction = (Float)animation.getAnimatedValue();
			int animCount = startStates.length;
			
			for(int i = 0 ; i < animCount ; i++) {
				View v = pager.getPageAt(firstVisiblePage+i);
				float x = startStates[i].x + ((endStates[i].x - startStates[i].x) * fraction);
				float y = startStates[i].y + ((endStates[i].y - startStates[i].y) * fraction);
				float scaleX = startStates[i].scaleX + ((endStates[i].scaleX - startStates[i].scaleX) * fraction);
				float scaleY = startStates[i].scaleY + ((endStates[i].scaleY - startStates[i].scaleY) * fraction);
				
				v.setX(x);
				v.setY(y);
				v.setScaleX(scaleX);
				v.setScaleY(scaleY);
				
				int tempy = (int)(startScrollY + ((endScrollY - startScrollY) * fraction));
				scrollTo(0, tempy);
				pageAlpha = (int)(255*fraction);	
				invalidate();
			}
			
			if(hasExtraPage() && extraStart != null) {
				extraCurrent.x = extraStart.x + ((extraEnd.x - extraStart.x) * fraction);
				extraCurrent.y = extraStart.y + ((extraEnd.y - extraStart.y) * fraction);
				extraCurrent.scaleX = extraStart.scaleX + ((extraEnd.scaleX - extraStart.scaleX) * fraction);
				extraCurrent.scaleY = extraStart.scaleY + ((extraEnd.scaleY - extraStart.scaleY) * fraction);
			}
		}
	};
	
	/**
	 * Android animators call onAnimationEnd after onAnimationCancel as well, so the flag keeps a
	 * cancelled open from reporting onOpened.
	 */
	private Animator.AnimatorListener openListener = new Animator.AnimatorListener() {
		
		private boolean cancelled = false;
		
		@Override
		public void onAnimationStart(Animator animation) {
			cancelled = false;
		}
		
		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animator animation) {
			if(!cancelled) {
				if(stateListener != null) {
					stateListener.onOpened();
				}
			}
		}
		
		@Override
		public void onAnimationCancel(Animator animation) {
			cancelled = true;
		}
	};
	
	/**
	 * Close frame: pages move back to their pager placement, the pager scrolls horizontally from
	 * savedScrollX to targetScrollX, this view scrolls back to 0 and alpha falls from 255 to 0.
	 * Missing pages are skipped.
	 */
	private ValueAnimator.AnimatorUpdateListener closeUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float fraction = (Float)animation.getAnimatedValue();
			int animCount = startStates.length;

			for(int i = 0 ; i < animCount ; i++) {
				View v = pager.getPageAt(firstVisiblePage+i);
				
				if(v != null) {
					float x = startStates[i].x + ((endStates[i].x - startStates[i].x) * fraction);
					float y = startStates[i].y + ((endStates[i].y - startStates[i].y) * fraction);
					float scaleX = startStates[i].scaleX + ((endStates[i].scaleX - startStates[i].scaleX) * fraction);
					float scaleY = startStates[i].scaleY + ((endStates[i].scaleY - startStates[i].scaleY) * fraction);
					
					v.setX(x);
					v.setY(y);
					v.setScaleX(scaleX);
					v.setScaleY(scaleY);

					int scrollx = (int)(savedScrollX + ((targetScrollX - savedScrollX) * fraction));
					pager.scrollTo(scrollx, 0);
					
					int tempy = (int)(startScrollY + ((0 - startScrollY) * fraction));
					scrollTo(0, tempy);
					pageAlpha = (int)(255 - (255*fraction));	
					
					invalidate();
				}
			}
			
			if(hasExtraPage() && extraStart != null) {
				extraCurrent.x = extraStart.x + ((extraEnd.x - extraStart.x) * fraction);
				extraCurrent.y = extraStart.y + ((extraEnd.y - extraStart.y) * fraction);
				extraCurrent.scaleX = extraStart.scaleX + ((extraEnd.scaleX - extraStart.scaleX) * fraction);
				extraCurrent.scaleY = extraStart.scaleY + ((extraEnd.scaleY - extraStart.scaleY) * fraction);
			}
		}
	};
	
	/**
	 * Same cancel guard as the open listener, so only a close that finishes runs onCloseDone.
	 */
	private Animator.AnimatorListener closeListener = new Animator.AnimatorListener() {
		
		private boolean cancelled;
		
		@Override
		public void onAnimationStart(Animator animation) {
			cancelled = false;
		}
		
		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animator animation) {
			if(!cancelled) {
				onCloseDone();
			}
		}
		
		@Override
		public void onAnimationCancel(Animator animation) {
			cancelled = true;
		}
	};
	
	/**
	 * Relayout frame. Pages that aren't visible take their end state at once, because their start
	 * is folded into their end. New pages get a start position equal to their end and keep their
	 * end scale throughout. A new add slot scales from 1 toward its end scale.
	 */
	private ValueAnimator.AnimatorUpdateListener layoutUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float fraction = (Float)animation.getAnimatedValue();
			int animCount = startStates.length;
			
			for(int i = 0 ; i < animCount ; i++) {
				View v = pager.getPageAt(firstVisiblePage+i);
				
				if(v.getVisibility() != View.VISIBLE) {
					startStates[i].x = endStates[i].x;
					startStates[i].y = endStates[i].y;
					startStates[i].scaleX = endStates[i].scaleX;
					startStates[i].scaleY = endStates[i].scaleY;
				}
				
				float x = startStates[i].x + ((endStates[i].x - startStates[i].x) * fraction);
				float y = startStates[i].y + ((endStates[i].y - startStates[i].y) * fraction);
				float scaleX;
				float scaleY;
				
				if(startStates[i].scaleX == -1) {
					// new child states
					scaleX = endStates[i].scaleX;
					scaleY = endStates[i].scaleY;
				} else {
					scaleX = startStates[i].scaleX + ((endStates[i].scaleX - startStates[i].scaleX) * fraction);
					scaleY = startStates[i].scaleY + ((endStates[i].scaleY - startStates[i].scaleY) * fraction);
				}
				v.setX(x);
				v.setY(y);
				v.setScaleX(scaleX);
				v.setScaleY(scaleY);
				
				pager.invalidate();
			}
			
			if(hasExtraPage() && extraStart != null) {
				if(extraStart.scaleX == -1) {
					// new child states
					extraCurrent.scaleX = 1 + (extraEnd.scaleX-1) * fraction;
					extraCurrent.scaleY = 1 + (extraEnd.scaleY-1) * fraction;
				} else {
					extraCurrent.scaleX = extraStart.scaleX + ((extraEnd.scaleX - extraStart.scaleX) * fraction);
					extraCurrent.scaleY = extraStart.scaleY + ((extraEnd.scaleY - extraStart.scaleY) * fraction);
				}
				extraCurrent.x = extraStart.x + ((extraEnd.x - extraStart.x) * fraction);
				extraCurrent.y = extraStart.y + ((extraEnd.y - extraStart.y) * fraction);
			}
		}
	};
	
	/**
	 * Largest scrollY that scrollTo allows; it stays 0 until layoutPages runs, which pins this
	 * view's scroll at 0.
	 */
	private int maxScrollY;
	private int contentWidth = 0;
	private int viewportHeight;
	/**
	 * Gates drag scrolling and whether the scroll range exceeds the viewport.
	 */
	private boolean verticalScrollEnabled;
	private int contentHeight;
	private int visiblePageCount = 0;
	
	public void setVerticalScrollEnabled(boolean b) {
		verticalScrollEnabled = b;
	}
	
	/**
	 * The scrollbar shows a range beyond the viewport only when scrolling is enabled, no open
	 * animation runs and content is taller than the viewport.
	 */
	@Override
	protected int computeVerticalScrollExtent() {
		return viewportHeight;
	}
	
	@Override
	protected int computeVerticalScrollOffset() {
		return mScrollY;
	}
	
	@Override
	protected int computeVerticalScrollRange() {
		return verticalScrollEnabled && !openAnimator.isRunning() && contentHeight > viewportHeight ? contentHeight : viewportHeight;
	}

	private OverScroller scroller;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	
	private boolean isFlinging;
	
	/**
	 * Advances the scroller one step and reports the change. When it has finished, a pending fling
	 * or step scroll sends onScrollEnd once, since isFlinging is then cleared.
	 */
	@Override
	public void computeScroll() {
		if(scroller.computeScrollOffset()) {
			int tempy = mScrollY;
			scrollTo(0, scroller.getCurrY());
			if(scrollListener != null) {
				scrollListener.onScrollChanged(tempy, mScrollY);
			}
			pager.postInvalidate();
		} else {
			if(isFlinging && scrollListener != null) {
				scrollListener.onScrollEnd();
			}
			isFlinging = false;
		}
	}
	
	private VelocityTracker velocityTracker;
	
	/**
	 * The tracker is obtained on the first event of a gesture and recycled on up or cancel.
	 */
	private void trackVelocity(MotionEvent e) {
        if(velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);
	}
	
	private void releaseVelocityTracker() {
		if(velocityTracker != null) {
	        velocityTracker.recycle();
	        velocityTracker = null;
		}
	}
	
        private int touchSlop;
	/**
	 * In REST, lastX and lastY are not updated, so the slop test measures total movement from the
	 * press. Passing the slop on either axis cancels the click and long press, but only vertical
	 * movement with scrolling enabled starts a drag. In DRAG, a finger moving up gives a positive
	 * dy and scrolls content down, clamped by scrollTo.
	 */
	private void handleDrag(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		int dx = (int)(lastX-x);
		int dy = (int)(lastY-y);
		
		if(touchState == TOUCH_STATE_REST) {
			boolean exceedX = Math.abs(dx) > touchSlop;
			boolean exceedY = Math.abs(dy) > touchSlop;
			if(exceedX || exceedY) {
				clickable = false;
				cancelLongPressCheck();
				pressedPage = -1;
				invalidate();
			}
			if(verticalScrollEnabled) {
				if(exceedY) {
					touchState = TOUCH_STATE_DRAG;
				}
			}
		}
		
		if(touchState == TOUCH_STATE_DRAG) {
			int myScrollY = mScrollY;
			scrollBy(0, dy);
			if(scrollListener != null) {
				scrollListener.onScrollChanged(myScrollY, mScrollY);
			}
			lastX = x;
			lastY = y;
			invalidate();
		}
	}
	
	/**
	 * Clamps y to 0..maxScrollY and ignores x, so the switcher scrolls only vertically.
	 */
	@Override
	public void scrollTo(int x, int y) {
		if(y < 0) {
			y = 0;
		} else if(y > maxScrollY) {
			y = maxScrollY;
		}
		super.scrollTo(0, y);
	}
	
	/**
	 * Ends a drag with a fling when the vertical speed passes the system minimum, in pixels per
	 * second capped at the maximum; velocity is negated because scroll moves opposite to the
	 * finger. A tap that never left the slop is dispatched as a click. In every case, press state
	 * is reset afterwards.
	 */
	private void handleRelease(MotionEvent event) {
		if(touchState == TOUCH_STATE_DRAG) {
			VelocityTracker velocityTracker = this.velocityTracker;
	        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
	        int velY = (int)velocityTracker.getYVelocity();
			
	        if(Math.abs(velY) > minFlingVelocity) {
	        	scroller.fling(0, mScrollY, 0, -velY, 
	        			0, 0, 0, maxScrollY);
	        	isFlinging = true;
			} else {
				if(!scroller.isFinished()){
					scroller.abortAnimation();
				}
				touchState = TOUCH_STATE_REST;
				if(scrollListener != null) {
					scrollListener.onScrollEnd();
				}
			}
			
			invalidate();
		} else if(clickable) {
			cancelLongPressCheck();
			handleClick();
		}
		touchState = TOUCH_STATE_REST;
		pressedPage = -1;
		pressedOnAdd = false;
		pressedOnDelete = false;
		pressedOnDefault = false;
		invalidate();
	}
	
	/**
	 * Touch entry point, fed by the owner. ACTION_CANCEL falls through to ACTION_UP with clickable
	 * cleared, so the release cleanup runs without dispatching a click.
	 */
	public void touch(MotionEvent event) {
		final int action = event.getAction();
		// 애니메이션 중엔 터치 막는다.
		if(openAnimator.isRunning() || closeAnimator.isRunning()) {
			return;
		}
		trackVelocity(event);
		switch(action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			tracking = false;	// ignore multiple touch
			break;
		case MotionEvent.ACTION_DOWN :
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			pressedOnAdd = false;
			pressedOnDelete = false;
			pressedOnDefault = false;
			isFlinging = false;
			tracking = true;
			
			if(!scroller.isFinished()){
				scroller.abortAnimation();
			}
			
			if(touchState == TOUCH_STATE_REST) {
				clickable = true;
				// With no delay subtracted, the long press fires after the full system timeout.
				int delayed = 0;
				
				postLongPress(delayed);
				pressedPage = pageIndexAt((int)downX, (int)downY);
				if(mode == 0) {
					if(pressedPage == -1) {
						// The add slot is tested only when the press missed every page.
						if(extraPageRect != null && extraPageRect.contains((int)downX, mScrollY + (int)downY)) {
							pressedOnAdd = true;
						}
					} else {
						if(isPossibleDeletePage()) {
							Rect rt = tmpRect;
							// Delete and default areas are tested separately and both flags may be
							// set; handleClick checks delete first.
							getPageDeleteRect(pressedPage, rt);
							if(rt.contains((int)downX, mScrollY + (int)downY)) {
								pressedOnDelete = true;
							}
						}
						
						if(isPossibleDefaultPage()) {
							Rect rt = tmpRect;
							getPageSetDefaultRect(pressedPage, rt);
							if(rt.contains((int)downX, mScrollY + (int)downY)) {
								pressedOnDefault = true;
							}
						}
					}
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE :
			if(tracking) {
				handleDrag(event);
			}
			break;
		case MotionEvent.ACTION_CANCEL :
			clickable = false;
			cancelLongPressCheck();
		case MotionEvent.ACTION_UP :
			handleRelease(event);
			releaseVelocityTracker();
			tracking = false;
			break;
		}
	}
	
	/**
	 * The switcher draws nothing itself, so every redraw request goes to the pager, whose drawing
	 * calls preDraw and postDraw.
	 */
	@Override
	public void invalidate() {
		pager.invalidate();
	}

	//----------------------------------------------------------------------------------------------------
	// 클릭 및 롱클릭 처리
	//----------------------------------------------------------------------------------------------------
	
	protected int pageIndexAt(int x, int y) {
		// Returns the first page rect containing the point in content coordinates, or -1; only y
		// is shifted by scroll, and pageRects must already exist.
		int pageCount = getPageCount();
		int result = -1;
		
		for(int i = 0 ; i < pageCount ; i++) {
			if(pageRects[i].contains(x, mScrollY + y)) {
				result = i;
				break;
			}
		}
			
		return result;
	}
	
	public void cancelLongClick() {
		cancelLongPressCheck();
	}
	
	/**
	 * One runnable is reused, so cancelLongPressCheck removes any pending check; it is posted on
	 * the pager and runs after the system long-press timeout minus delayed.
	 */
	private void postLongPress(int delayed) {
		if(longPressRunnable == null) {
			longPressRunnable = new LongPressRunnable();
		}
		pager.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout()-delayed);
	}

	private void cancelLongPressCheck() {
		if (longPressRunnable != null) {
			pager.removeCallbacks(longPressRunnable);
		}
	}
	
	/**
	 * Dispatches the press recorded at ACTION_DOWN: delete needs more than one page, a default
	 * press moves the marker locally before reporting, a body press reports the page view, and add
	 * is reported only while below the limit.
	 */
	protected void handleClick() {
		if(pressedPage != -1) {
			if(pressedOnDelete) {
				if(actionListener != null && getPageCount()>1) {
					actionListener.onDelClick(this, pressedPage);
				}
			} else if(pressedOnDefault) {
				setMarkPosition(pressedPage);
				if(actionListener != null && getPageCount() > pressedPage) {
					actionListener.onSetDefaultClick(this, pressedPage);
				}
			} else {
				if(actionListener != null) {
					actionListener.onSwitcherClick(this, pager.getPageAt(pressedPage), pressedPage);
				}
			}
		} else if(pressedOnAdd) {
			if(actionListener != null && getPageCount() < maxPageCount) {
				actionListener.onAddClick(this);
			}
		}
	}
	
	/**
	 * Delete-button presses give no long click, but default-button presses do; LongPressRunnable
	 * clears clickable first, so the release that follows does not also click.
	 */
	protected void handleLongClick() {
		if(pressedPage != -1 && !pressedOnDelete && actionListener != null) {
			actionListener.onSwitcherLongClick(this, pager.getPageAt(pressedPage), pressedPage);
		}
	}

	class LongPressRunnable implements Runnable {
		@Override
		public void run() {
			clickable = false;
			handleLongClick();
		}
	}
//	----------------------------------------------------------------------------------------------------
	
	public void getPageDeleteRect(int pageIndex, Rect rt) {
		// Hit area in content coordinates at the rect's top-right corner: the icon plus four times
		// the right padding wide and four times the top padding tall, larger than the drawn icon.
		Rect r = pageRects[pageIndex];
		
		rt.set(r.right-panelPadding.right*2 - deleteButton.getIntrinsicWidth() - panelPadding.right*2, r.top, r.right,
				r.top + panelPadding.top*2 + deleteButton.getIntrinsicHeight() + panelPadding.top*2);
	}

	public void getPageSetDefaultRect(int pageIndex, Rect rt) {
		// Hit area at the rect's top-left corner, sized like the delete area from the left and top
		// padding and the default icon.
		Rect r = pageRects[pageIndex];
		
		rt.set(r.left, r.top, r.left + panelPadding.left*2 + defaultIcon.getIntrinsicWidth() + panelPadding.left*2,
				r.top + panelPadding.top*2 + defaultIcon.getIntrinsicHeight() + panelPadding.top*2);
	}
	
	public void getPageInfo(int index, Rect rt) {
		rt.set(pageRects[index]);
	}

	/**
	 * Renders one page as it appears in the grid: the enabled panel, the view at its current scale
	 * centred inside the padding, and the icons. A new bitmap of the rect's size is returned, and
	 * detaching the canvas leaves the caller the only user.
	 */
	public Bitmap getPageBitmap(int pageIndex) {
		View v = pager.getPageAt(pageIndex);
		Rect rt = tmpRect;
		rt.set(pageRects[pageIndex]);
		rt.offsetTo(0, 0);
		Bitmap bitmap = Bitmap.createBitmap(rt.width(), rt.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		int scaledWidth = (int)(v.getWidth()*v.getScaleX());
		int scaledHeight = (int)(v.getHeight()*v.getScaleY());
		
		panelBackground.setState(View.ENABLED_STATE_SET);
		panelBackground.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		panelBackground.draw(canvas);
		
		rt.left += panelPadding.left;
		rt.top += panelPadding.top;
		rt.right -= panelPadding.right;
		rt.bottom -= panelPadding.bottom;
		Gravity.apply(Gravity.CENTER, scaledWidth, scaledHeight, rt, rt);
		canvas.save();
		canvas.translate(rt.left, rt.top);
		canvas.scale(v.getScaleX(), v.getScaleY(), 0, 0);
		v.draw(canvas);
		canvas.restore();
		
		if(isPossibleDeletePage()) {
			deleteButton.setBounds(bitmap.getWidth() - panelPadding.right -
					deleteButton.getIntrinsicWidth() - buttonOffset,
					panelPadding.top + buttonOffset,
					bitmap.getWidth() - panelPadding.right - buttonOffset, 
					panelPadding.top + deleteButton.getIntrinsicHeight() + buttonOffset);
			deleteButton.draw(canvas);
		}

		if(isPossibleDefaultPage()) {
			if(pageIndex == markPosition) {
				markerDrawable.setBounds(panelPadding.left + leftButtonOffset, panelPadding.top + buttonOffset,
						panelPadding.left + markerDrawable.getIntrinsicWidth() + leftButtonOffset, panelPadding.top + markerDrawable.getIntrinsicHeight() + buttonOffset);
				markerDrawable.draw(canvas);
			} else {
				defaultIcon.setBounds(panelPadding.left + leftButtonOffset, panelPadding.top + buttonOffset,
						panelPadding.left + defaultIcon.getIntrinsicWidth() + leftButtonOffset, panelPadding.top + defaultIcon.getIntrinsicHeight() + buttonOffset);
				defaultIcon.draw(canvas);
			}
		}

		canvas.setBitmap(null);
		return bitmap;
	}
	
	/**
	 * Takes effect at the next layoutPages.
	 */
	public void setMaxPageCount(int maxPageCount) {
		this.maxPageCount = maxPageCount;
	}
	
	public boolean isScrolling() {
		return isFlinging;
	}

	/**
	 * Scrolls one row up, but only when no scroll is running; a row is viewportHeight / 3, so a
	 * first page of 6 moves to row 1 at 500 for a viewport of 1500. Setting isFlinging lets
	 * computeScroll send onScrollEnd when it finishes.
	 */
	public void scrollPrev() {
		if(scroller.isFinished()) {
			int first = Math.max(0, firstVisiblePage - 3);
			
			int newScrollY = Math.min(maxScrollY, (first/3)*(viewportHeight/3));
			scroller.startScroll(0, mScrollY, 0, newScrollY-mScrollY);
			isFlinging = true;
			invalidate();
		}
	}
	
	/**
	 * Scrolls one row down under the same rule, clamped to maxScrollY.
	 */
	public void scrollNext() {
		if(scroller.isFinished()) {
			int first = firstVisiblePage + 3;
			
			int newScrollY = Math.min(maxScrollY, (first/3)*(viewportHeight/3));
			scroller.startScroll(0, mScrollY, 0, newScrollY-mScrollY);
			isFlinging = true;
			invalidate();
		}
	}

	public int getMaxScrollY() {
		return maxScrollY;
	}
	
	public void setDisableLastPage(boolean disable) {
		disableLastPage = disable;
	}
	
	/**
	 * Presets loaded from XML; parsePresets sorts the page sets by rect count, smallest first.
	 */
	private static class LayoutPresets {
		ArrayList<PageSet> pageSets = new ArrayList<PageSet>();
		
		/**
		 * With sets of 4, 6 and 9 rects, 5 pages pick the 6-rect set; if no set has enough rects,
		 * an IllegalStateException is thrown.
		 */
		PageSet findPreset(int pageCount) {
			for(PageSet pageSet : pageSets) {
				if(pageSet.rects.size() >= pageCount) {
					return pageSet;
				}
			}
			
			throw new IllegalStateException("workspace switcher layout preset. you need specify more presets. at least "+pageCount);
		}
		
	    /**
	     * Parser errors are rethrown as Resources.NotFoundException with the cause attached, and
	     * the parser is closed in every case.
	     */
	    public static LayoutPresets loadFromXml(Context context, int resId) {
	        XmlResourceParser parser = null;
	        try {
	            parser = context.getResources().getXml(resId);
	            return parsePresets(context, parser);
	        } catch (XmlPullParserException e) {
	        		Resources.NotFoundException nf =  new Resources.NotFoundException("Can't load workspace switcher layout preset xml resource ID #0x" +
	                    Integer.toHexString(resId));
	        		nf.initCause(e);
	        		throw nf;
	        } catch (IOException ioe) {
        			Resources.NotFoundException nf =  new Resources.NotFoundException("Can't load workspace switcher layout preset xml resource ID #0x" +
	                    Integer.toHexString(resId));
        			nf.initCause(ioe);
        			throw nf;
	        } finally {
	            if(parser != null) {
	            		parser.close();
	            }
	        }
	    }
	    
	    /**
	     * Walks the elements below the starting depth. Each pageset element supplies a declared
	     * count, and its page children become fractional RectFs. A set whose page count differs
	     * from the declared count, an empty set, or a document with no sets throws
	     * IllegalStateException.
	     */
	    private static LayoutPresets parsePresets(Context context,
	            XmlPullParser parser) throws XmlPullParserException, IOException {
	        LayoutPresets presets = new LayoutPresets();
	        AttributeSet attrs = Xml.asAttributeSet(parser);
	        int depth = parser.getDepth();
	        int type;

	        while (((type = parser.next()) != XmlPullParser.END_TAG ||
	                parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

	            if(type == XmlPullParser.START_TAG && parser.getName().equals("pageset")) {
	            		PageSet pageSet = new PageSet();
	                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagedViewSwitcherLayoutPresetPageSet);
	                int pageCount = a.getInt(0, 0);
	                a.recycle();

	                int depth2 = parser.getDepth();
	                
	                while(((type = parser.next()) != XmlPullParser.END_TAG ||
	                		parser.getDepth() > depth2) && type != XmlPullParser.END_DOCUMENT) {
	                		if(type == XmlPullParser.START_TAG) {
		                		if(parser.getName().equals("page")) {
		            				TypedArray array = context.obtainStyledAttributes(attrs, 
		            						R.styleable.PagedViewSwitcherLayoutPresetPage);
		            				// With base and parent base both 1, a fraction such as 50% or
		            				// 50%p reads as 0.5; a missing attribute reads as 0.
		            				float left_ratio = array.getFraction(0, 1, 1, 0);
		            				float top_ratio = array.getFraction(1, 1, 1, 0);
		            				float right_ratio = array.getFraction(2, 1, 1, 0);
		            				float bottom_ratio = array.getFraction(3, 1, 1, 0);
		            				array.recycle();
		            				pageSet.rects.add(new RectF(left_ratio, top_ratio, right_ratio, bottom_ratio));
		                		}
	                		} else if(parser.getName().equals("pageset")) break;
	            		}
	                if(pageCount != pageSet.rects.size()) {
	                		throw new IllegalStateException("workspace switcher layout preset page count mismatch. pageCount : "+pageCount+", "+"<page> count "+pageSet.rects.size());
	                }
	                if(pageSet.rects.size() == 0) {
	                		throw new IllegalStateException("workspace switcher layout preset rect count 0. at least 1 required");
	                }
	                presets.pageSets.add(pageSet);
	            }
	        }
	        
	        if(presets.pageSets.size() == 0) {
	        		throw new IllegalStateException("workspace switcher layout preset count 0. at least 1 required");
	        }
	        // Ascending order lets findPreset return the first fitting set as the smallest.
	        Collections.sort(presets.pageSets, new Comparator<PageSet>() {
				@Override
				public int compare(PageSet lhs, PageSet rhs) {
					return lhs.rects.size() - rhs.rects.size();
				}
			});
	        return presets;
	    }
	    
	    /**
	     * Rects in fractions of the content area; list position is the page slot.
	     */
	    static class PageSet {
	    		ArrayList<RectF> rects = new ArrayList<RectF>();
	    }
	}
}
