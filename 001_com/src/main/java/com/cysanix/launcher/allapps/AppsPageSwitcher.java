/*
 * Turns the pages of a horizontal PagedView into a scrollable grid of scaled thumbnails, three per
 * row, and animates pages between their normal strip positions and that grid. open() computes one
 * grid cell per page, picks a vertical scroll that brings the current page's row to the top,
 * snapshots the visible pages' transforms into startStates, fits each page into its cell, and
 * reads the results back as endStates for openAnimator to interpolate. close() does the reverse:
 * it snapshots the grid transforms, resets the pages to identity, and animates the pager's
 * horizontal scroll toward the current page before sending onClosed. The host forwards touches to
 * touch() and calls preDraw to paint backgrounds behind the pages. setPadding must come before
 * initailize or open, because the grid is built from those padding values and from the pager's
 * current size.
 */
package com.cysanix.launcher.allapps;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.PagedView;
import com.cysanix.launcher.R;
import com.cysanix.launcher.util.ResourceManager;

/**
 * onLayout places nothing and invalidate is forwarded to the pager, so all visible output comes
 * from page transforms and from preDraw.
 */
public class AppsPageSwitcher extends ViewGroup {

	/**
	 * All page lookups use this pager's page indices; the grid transforms its pages directly.
	 */
	private final PagedView pagedView;
	
	public AppsPageSwitcher(Context context, PagedView pagedView) {		
		super(context);		
		this.pagedView = pagedView;
		
		initResources();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	}
	
	@Override
	public Resources getResources() {
		return mContext.getResources();
	}
	
	private Drawable selectedIndexDrawable;
	private Drawable pageBackground;
	private Drawable normalIconDrawable;
	/**
	 * Called from the constructor. The listener fields have already been assigned by their
	 * initializers at this point, so adding them here never passes null. All three animators run a
	 * 0-to-1 fraction over 300 ms, which the update listeners use as the interpolation factor.
	 */
	private void initResources() {
        ResourceManager rm = LauncherApp.getInstance().getResourceManager();
        Resources r = getResources();
        
        currentPage = pagedView.getCurrentPage();
        pageBackground = r.getDrawable(R.drawable.semantic_background);
        // The background's padding becomes an inset: fitPageToRect and getPageBitmap shrink each
        // cell by this amount so the frame shows around the page.
        pageBackground.getPadding(backgroundPadding);
        selectedIndexDrawable = rm.getFilteredDrawable(R.drawable.semantic_index_selected);
        pagePadding = r.getDimensionPixelSize(R.dimen.workspace_switcher_page_padding);
        normalIconDrawable = r.getDrawable(R.drawable.workspace_switcher_normal_icon);
        ViewConfiguration viewConfig = ViewConfiguration.get(mContext);
        touchSlop = viewConfig.getScaledTouchSlop();
        openAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        openAnimator.addUpdateListener(openUpdateListener);
        openAnimator.addListener(openAnimatorListener);
        
        closeAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        closeAnimator.addUpdateListener(closeUpdateListener);
        closeAnimator.addListener(closeAnimatorListener);
        
        layoutAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        layoutAnimator.addUpdateListener(layoutUpdateListener);
        
        mScroller = new OverScroller(pagedView.getContext());
        minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
        maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();
	}
	
	private Drawable background;
	private Rect backgroundPadding = new Rect();
	
	public void setViewBackground(Drawable d) {
		background = d;
	}
	
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	/**
	 * Gap kept on every side of a page inside its grid cell.
	 */
	private int pagePadding;
	/**
	 * One cell per grid page. Coordinates are in this view's scrolled content space and already
	 * include the top and left padding.
	 */
	private Rect[] pageRects;
	
	private int touchSlop;
	
	private int contentHeight;
	/**
	 * Largest vertical scroll allowed; 0 when every row fits in the viewport.
	 */
	private int maxScrollY;
	/**
	 * Splits the padded pager area into cells of one third of the width by one third of the
	 * height. Example: width 900, height 1200, pagePadding 10, page 4 (column 1, row 1) gives
	 * 310,410 to 590,790 before the padding offset. At least one page is required, because the
	 * first and last rects are read afterwards.
	 */
	private void computePageRects() {
		int pLeft   = paddingLeft;
		int pTop    = paddingTop;
		int pRight  = paddingRight;
		int pBottom = paddingBottom;
		int pPadding = pagePadding;
		
		// 전체 페이지 값을 나눠보자
		int width  = pagedView.getWidth()  - pLeft - pRight;
		int height = pagedView.getHeight() - pTop - pBottom;
		viewportHeight = height;
		
		int pageCount = getPageCount();
		int widthSpec = 3;
		int heightSpec = 3;
		pageRects = new Rect[pageCount];
		
		for (int i = 0; i < pageCount; ++i) {
			// width / 3
			int lIdx = i % 3;
			int tIdx = i / 3;
			
			Rect pageRect = new Rect();			
			pageRect.set(
				 (width *  lIdx) / widthSpec + pPadding,
				 (height * tIdx) / heightSpec + pPadding,
				(width * lIdx) / widthSpec + width / widthSpec - pPadding, 
				(height * tIdx) / heightSpec + height / heightSpec - pPadding);
					
			pageRect.offset(pLeft, pTop);
			
			if (i < pageCount) {
				pageRects[i] = pageRect;
			}
		}
		
		// Example: 10 pages put the last one in row 3, so its bottom is 1200 + 400 - 10 = 1590,
		// which gives maxScrollY = 1590 - 1200 = 390.
		contentHeight = pageRects[pageCount - 1].bottom - pTop;
		maxScrollY = (contentHeight > height) ? contentHeight - height : 0;
		
		// Four rows of three pages fit the viewport. Vertical padding can expose more, so one
		// extra row is added per full cell height of padding, plus one. For example, 150 px of
		// padding with 380 px cells adds 3 pages, for a total of 15.
		visiblePageCount = 12;
		int addHeight = pTop + pBottom;
		if (addHeight > 0) {
			visiblePageCount += (addHeight / pageRects[0].height() + 1) * 3;
		}
	}

	private int visiblePageCount = 0;
	/**
	 * Index of the first page in the topmost covered row. The state arrays are indexed relative to
	 * it.
	 */
	private int firstVisiblePage = 0;
	
	/**
	 * Example: 14 pages, firstVisiblePage 6 and visiblePageCount 12 give 8 pages, so the range
	 * never runs past the last grid page.
	 */
	private int getAnimatingPageCount() {
		int pageCnt = getPageCount();
		int vCount = Math.min(visiblePageCount, pageCnt);
		
		if (firstVisiblePage + vCount > pageCnt) {
			vCount = pageCnt - firstVisiblePage;
		}
		
		return vCount;
	}
	
    private ValueAnimator openAnimator;
    private ValueAnimator closeAnimator;
    private ValueAnimator layoutAnimator;
    private OnUserActionListener userActionListener;
    private OnStateChangeListener stateChangeListener;
    
    /**
     * startScrollX and targetScrollX are the pager's horizontal scroll; the Y pair is this view's
     * vertical scroll.
     */
    private int startScrollX;
    private int startScrollY;
    private int targetScrollX;
    private int targetScrollY;
    private int viewportHeight;
	
	/**
	 * The listener object is reused for every run, so cancelled is reset at each start. onOpened
	 * fires only after a run that ends without being cancelled.
	 */
	private AnimatorListener openAnimatorListener = new AnimatorListener() {
		private boolean cancelled = false;
		@Override
		public void onAnimationStart(Animator animation) { cancelled = false; }
		@Override
		public void onAnimationRepeat(Animator animation) { }
		@Override
		public void onAnimationEnd(Animator animation) {
			if (!cancelled && stateChangeListener != null) {
				stateChangeListener.onOpened();
			}
		}
		@Override
		public void onAnimationCancel(Animator animation) { cancelled = true; }
	};

	/**
	 * Moves each covered page linearly from its start to its end state. Example: at f = 0.5, a
	 * start posX of 0 and an end posX of 300 give 150. The vertical scroll and the overlay alpha,
	 * which goes from 0 to 255, depend only on f.
	 */
	private ValueAnimator.AnimatorUpdateListener openUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float f = (Float) animation.getAnimatedValue();			
			int cnt = startStates.length;
			for (int i = 0; i < cnt; ++i) {
				View pageView = pagedView.getPageAt(firstVisiblePage + i);				
				float posX = startStates[i].posX + (endStates[i].posX - startStates[i].posX) * f;
				float posY = startStates[i].posY + (endStates[i].posY - startStates[i].posY) * f;
				float scaleX = startStates[i].scaleX + (endStates[i].scaleX - startStates[i].scaleX) * f;
				float scaleY = startStates[i].scaleY + (endStates[i].scaleY - startStates[i].scaleY) * f;
				
				pageView.setX(posX);
				pageView.setY(posY);
				pageView.setScaleX(scaleX);
				pageView.setScaleY(scaleY);
								
				int scrollY = (int) (startScrollY + (targetScrollY - startScrollY) * f);				
				AppsPageSwitcher.this.scrollTo(0, scrollY);
				
				overlayAlpha = (int) (f * 255f);
				invalidate();
			}			
		}
	};

	/**
	 * Interpolates the pages as on open. It also scrolls the pager from startScrollX to
	 * targetScrollX, returns this view's vertical scroll to 0, and fades the overlay from 255 down
	 * to 0.
	 */
	private ValueAnimator.AnimatorUpdateListener closeUpdateListener = new ValueAnimator.AnimatorUpdateListener() {	
		@Override		
		public void onAnimationUpdate(ValueAnimator animation) {
			float f = (Float) animation.getAnimatedValue();
			
			int cnt = startStates.length;
			for (int i = 0; i < cnt; ++i) {
				View pageView = pagedView.getPageAt(firstVisiblePage + i);
				if (pageView == null)
					continue;

				float posX = startStates[i].posX + (endStates[i].posX - startStates[i].posX) * f;
				float posY = startStates[i].posY + (endStates[i].posY - startStates[i].posY) * f;
				float scaleX = startStates[i].scaleX + (endStates[i].scaleX - startStates[i].scaleX) * f;
				float scaleY = startStates[i].scaleY + (endStates[i].scaleY - startStates[i].scaleY) * f;
				
				pageView.setX(posX);
				pageView.setY(posY);
				pageView.setScaleX(scaleX);
				pageView.setScaleY(scaleY);
				
                pagedView.scrollTo((int)(startScrollX + (targetScrollX - startScrollX) * f), 0);                
                int scrollY = (int)(startScrollY + (0 - startScrollY) * f);
				AppsPageSwitcher.this.scrollTo(0, scrollY);

				overlayAlpha = (int) (255 - (f * 255f));			
				invalidate();
			}
		}
	};
	
	/**
	 * finishClose runs only when the close animation finishes on its own; a cancel from
	 * cancelAnimations suppresses it.
	 */
	private AnimatorListener closeAnimatorListener = new AnimatorListener() {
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
			if (!cancelled)
				finishClose();
		}		
		@Override
		public void onAnimationCancel(Animator animation) {
			cancelled = true;
		}
	};
	
	/**
	 * Pages that are not VISIBLE have their start copied from their end, so they jump straight to
	 * the final layout. A start scale of -1 means the scale is unknown: the end scale is used at
	 * once while the position still interpolates. Scroll and alpha are left unchanged.
	 */
	private ValueAnimator.AnimatorUpdateListener layoutUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {			
			float f = (Float) animation.getAnimatedValue();
			
			int cnt = startStates.length;			
			for (int i = 0; i < cnt; ++i) {
				View pageView = pagedView.getPageAt(firstVisiblePage + i);
				if (pageView.getVisibility() != View.VISIBLE) {
					startStates[i].posX = endStates[i].posX;
					startStates[i].posY = endStates[i].posY;
					startStates[i].scaleX = endStates[i].scaleX;
					startStates[i].scaleY = endStates[i].scaleY;
				}
				float posX = startStates[i].posX + (endStates[i].posX - startStates[i].posX) * f;
				float posY = startStates[i].posY + (endStates[i].posY - startStates[i].posY) * f;
				float scaleX, scaleY;
				
				if (startStates[i].scaleX == -1f) {
					scaleX = endStates[i].scaleX;
					scaleY = endStates[i].scaleY;
				} else {
					scaleX = startStates[i].scaleX + (endStates[i].scaleX - startStates[i].scaleX) * f;
					scaleY = startStates[i].scaleY + (endStates[i].scaleY - startStates[i].scaleY) * f;
				}			
				
				pageView.setX(posX);
				pageView.setY(posY);
				pageView.setScaleX(scaleX);
				pageView.setScaleY(scaleY);
				
				pagedView.invalidate();
			}
		}
	};
	
    /**
     * Snapshot of one page's transform. posX and posY come from getX and getY, so they include
     * translation.
     */
    private static class PageState {
        float scaleX;
        float scaleY;
        float posX;
        float posY;

        public void setValues(View page) {
            this.scaleX = page.getScaleX();
            this.scaleY = page.getScaleY();
            this.posX = page.getX();
            this.posY = page.getY();
        }
    }
	
	/**
	 * Parallel arrays: entry i belongs to page firstVisiblePage + i.
	 */
	private PageState[] startStates;
	private PageState[] endStates;
	
	/**
	 * Reallocates only when the count changes. Otherwise the existing objects are reused and
	 * callers overwrite their values.
	 */
	private void ensureAnimationStates() {
		int pageCnt = getAnimatingPageCount();
		
		if (startStates == null || startStates.length != pageCnt) {
			startStates = new PageState[pageCnt];
			endStates = new PageState[pageCnt];
			
			for (int i = 0; i < pageCnt; ++i) {
				startStates[i] = new PageState();
				endStates[i] = new PageState();
			}
		}
	}
	
	public static interface OnUserActionListener {
		public void onSwitcherClick(AppsPageSwitcher pageSwitcher, View pageView, int pageIndex);
		public void onSwitcherLongClick(AppsPageSwitcher pageSwitcher, View pageView, int pageIndex);
	}
	
	public static interface OnStateChangeListener {
		public void onOpened();
		public void onClosed();
	}
	
	/**
	 * Padding is kept only for the grid and is not passed to super, so the View's own padding
	 * stays unchanged. It takes effect at the next computePageRects.
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}
	
	/**
	 * Rebuilds the grid, adopts the pager's current page, and records the pager's horizontal
	 * scroll as startScrollX.
	 */
	public void initailize() {
		computePageRects();
		
		setCurrentPosition(pagedView.getCurrentPage());
        recordStartScrollX();
	}
	
	/**
	 * -1 means no page. With a negative value, both startOpenAnimation and startCloseAnimation
	 * return without starting anything.
	 */
	private int currentPage = -1;
	
	/**
	 * Page under the finger at ACTION_DOWN. It is reset to -1 once the finger moves past the slop
	 * or the gesture ends.
	 */
	private int pressedPage = -1;
	
	/**
	 * Scrolls so the current page's row comes to the top. Example: page 7 and a viewport of 1200
	 * give row 2 × 400 = 800, clamped to a maxScrollY of 390. With paddingTop 0,
	 * getFirstPageForScroll(390) gives page 0. The non-animated path applies the grid at once and
	 * reports onOpened directly.
	 */
	public void open(boolean animate) {
		computePageRects();
		cancelAnimations();
		
		startScrollY = mScrollY;
		targetScrollY = Math.min(maxScrollY, (currentPage / 3) * (viewportHeight / 3));
		
		firstVisiblePage = getFirstPageForScroll(targetScrollY);
		if (animate) {
			startOpenAnimation();
        } else {
            adjustPages();
            scrollTo(0, targetScrollY);
            if (stateChangeListener != null) {
                stateChangeListener.onOpened();
            }
        }
        
		// Every child of the pager is invalidated, not only the covered pages.
		int lastPage = pagedView.getChildCount();
		for (int i = 0; i < lastPage; ++i) {
			pagedView.getPageAt(i).invalidate();
		}
	}	
	
	public void close(boolean animate) {
		close(animate, -1);
	}
		
	/**
	 * A non-negative page replaces currentPage first. The animation runs only when that page lies
	 * in the covered range. Otherwise finishClose runs at once; it only notifies and cancels
	 * animators and leaves page transforms as they are.
	 */
	public void close(boolean animate, int page) {
		if (page >= 0)
			currentPage = page;
		
		cancelAnimations();
		
		if (currentPage >= getFirstVisiblePage() &&
			currentPage <= getLastVisiblePage()) {
			boolean started = animate;
			if (started) {
				startCloseAnimation();
			} else {
				finishClose();
			}
		} else {
			finishClose();
		}
	}
	
	/**
	 * With disableLastPage set, the pager's final page gets no cell, so hit testing, drawing and
	 * fitting all cover one page fewer.
	 */
	public int getPageCount() {
		return disableLastPage ? pagedView.getPageCount() - 1 : pagedView.getPageCount();
	}
	
	private void finishClose() {
		if (stateChangeListener != null) {
			stateChangeListener.onClosed();
		}
		cancelAnimations();
	}

	/**
	 * cancel() triggers each listener's onAnimationCancel, which sets its cancelled flag, so no
	 * onOpened or finishClose follows the cancel.
	 */
	private void cancelAnimations() {
		if (openAnimator.isRunning()) 
			openAnimator.cancel();
		if (closeAnimator.isRunning()) 
			closeAnimator.cancel();
		if (layoutAnimator.isRunning())
			layoutAnimator.cancel();
	}
	
	public void setUserActionListener(OnUserActionListener listener) {
		userActionListener = listener;
	}
	
	public void setOnStateChangeListener(OnStateChangeListener listener) {
		stateChangeListener = listener;
	}

	private boolean layoutAnimationReady = false;
	/**
	 * First half of a two-step layout animation; startLayoutAnimation must follow once the pager
	 * has repositioned its pages. Rebuilding the grid can change the pager's scroll, so each
	 * page's X is shifted by the scroll difference to keep its on-screen position before it is
	 * recorded as the start.
	 */
	public void readyLayoutAnimation() {		
		layoutAnimationReady = true;
		
		// save scrollXs
		int orgX = startScrollX;
		
		cancelAnimations();		
	
		initailize();
		
		ensureAnimationStates();
		
		int pageCount = getAnimatingPageCount();
		for (int i = 0; i < pageCount; ++i) {
			int pageIndex = firstVisiblePage + i;
			View pageView = pagedView.getPageAt(pageIndex);
			pageView.setX(pageView.getX() + (startScrollX - orgX));
			startStates[i].setValues(pageView);
			if (pageView.getWidth() == 0) {
				// page not laid out yet: mark its start scale as unknown
				startStates[i].setValues(pageView);
				startStates[i].scaleX = -1f;
				startStates[i].scaleY = -1f;
			}
		}
	}
	
	/**
	 * Acts only once after each readyLayoutAnimation. It relies on firstVisiblePage and the
	 * animating count being unchanged since then, because the state arrays were sized at that
	 * point. Pages marked with the -1 scale start at their end position, so they appear in place
	 * without moving.
	 */
	@Override
	public void startLayoutAnimation() {		
		if (layoutAnimationReady) {
			layoutAnimationReady = false;		
			int pageCount = getAnimatingPageCount();
	    	for(int i=0; i<pageCount; i++) {
	    		View pageView = pagedView.getPageAt(firstVisiblePage+i);
	    		endStates[i].setValues(pageView);
	    		if (startStates[i].scaleX == -1f) {
	    			startStates[i].posX = endStates[i].posX; 
	    			startStates[i].posY = endStates[i].posY; 
	    		}
	    	}
	    	layoutAnimator.start();
		}
	}
	
    /**
     * Start positions are replaced with each page's offset in the pager strip plus page 0's X,
     * which lines the covered pages up side by side. adjustPages then applies the grid transforms,
     * and reading them back gives the end states. The animator's first frame at f = 0 restores the
     * start states.
     */
    private boolean startOpenAnimation() {
        if (currentPage < 0)
            return false;
        int pageCount = getPageCount();
        int animatingPageCount = getAnimatingPageCount();        
        
        int focusedPageIndex = Math.min(pageCount - 1, currentPage);
        ensureAnimationStates();
        
        for (int i = 0; i < animatingPageCount; i++) {
            View page = pagedView.getPageAt(firstVisiblePage+i);
            startStates[i].setValues(page);
           
            startStates[i].posX = pagedView.getChildOffset(firstVisiblePage+i) + pagedView.getPageAt(0).getX();
        }
        adjustPages();
        for (int i = 0; i < animatingPageCount; i++) {
            View newPage = pagedView.getPageAt(firstVisiblePage+i);
            endStates[i].setValues(newPage);
        }
        
        openAnimator.start();
        return true;
    }

    private void recordStartScrollX() {
        startScrollX = pagedView.getScrollX();
    }
	
    /**
     * Snapshots the grid transforms, then resets the pages to identity so that reading them again
     * yields the end states. The cast requires pagedView to be an AppsDefaultPagedView.
     * targetScrollX is the current page's child offset minus the value returned by
     * distanceToNearestComponent for that page.
     */
    private boolean startCloseAnimation() {
        if (currentPage < 0)
            return false;
        int pageCount = getPageCount();
        int animatingPageCount = getAnimatingPageCount();
        
        int focusedPageIndex = Math.min(pageCount - 1, currentPage);
        ensureAnimationStates();
        startScrollX = pagedView.getScrollX();
        startScrollY = mScrollY;
        
        for (int i = 0; i < animatingPageCount; i++) {
            View page = pagedView.getPageAt(firstVisiblePage+i);
            startStates[i].setValues(page);
        }
        restorePages();
        targetScrollX = pagedView.getChildOffset(currentPage) - ((AppsDefaultPagedView)pagedView).distanceToNearestComponent(currentPage);
        for (int i = 0; i < animatingPageCount; i++) {
            View page = pagedView.getPageAt(firstVisiblePage+i);
            endStates[i].setValues(page);
        }
        closeAnimator.start();
        return true;
    }
	
	/**
	 * Fits every page that has a cell, not only the covered range.
	 */
	public void adjustPages() {
		if (pageRects != null) {
			int pageCount = pageRects.length;
			PagedView scrollView = pagedView;
			for (int i = 0; i < pageCount; ++i) {
				View page = scrollView.getPageAt(i);
				Rect rect = pageRects[i];
				fitPageToRect(page, rect);
			}
		}
	}

	/**
	 * Resets translation and scale to identity for every page that has a cell.
	 */
	public void restorePages() {
		if (pageRects != null) {
			int pageCount = pageRects.length;
			PagedView scrollView = pagedView;

			for (int i = 0; i < pageCount; ++i) {
				View page = scrollView.getPageAt(i);
				page.setTranslationX(0f);
				page.setTranslationY(0f);
				page.setScaleX(1f);
				page.setScaleY(1f);
			}
		}
	}

	/**
	 * Shared scratch rect used by fitPageToRect, postDraw and getPageBitmap; its contents do not
	 * survive across those calls.
	 */
	private Rect scratchRect = new Rect();
	protected boolean tapPending = true;
	protected float lastTouchX;
	protected float lastTouchY;
	/**
	 * Inset values from the latest fitPageToRect call, measuring the space between the cell and
	 * the centred scaled page. preDraw applies them to every page.
	 */
	private int insetLeft, insetTop, insetRight, insetBottom;

	/**
	 * Uses the smaller of the two ratios so the whole page fits. Example: an inner cell of 280x380
	 * and a 1080x1920 page give ratios 0.259 and 0.198, so scale 0.198 and a 213x380 page centred
	 * in the cell. The translation moves the page's centre, which is the default pivot, to the
	 * cell's centre. The pager's scroll is added because cells are in visible coordinates. Pages
	 * with zero width or height give a non-finite scale.
	 */
	private void fitPageToRect(View child, Rect rect) {
		Rect tmpRect = scratchRect;
		tmpRect.set(rect);
		tmpRect.left += backgroundPadding.left;
		tmpRect.top += backgroundPadding.top;
		tmpRect.right -= backgroundPadding.right;
		tmpRect.bottom -= backgroundPadding.bottom;

		float sX = (float) tmpRect.width() / (float) child.getWidth();
		float sY = (float) tmpRect.height() / (float) child.getHeight();
		float scale = sX < sY ? sX : sY;

		Gravity.apply(Gravity.CENTER,
				(int) (child.getWidth() * scale),
				(int) (child.getHeight() * scale), 
				tmpRect, tmpRect);

		float x = pagedView.getScrollX() - child.getLeft()
				- (child.getWidth() / 2) + tmpRect.left + tmpRect.width() / 2;
		float y = pagedView.getScrollY() - child.getTop()
				- (child.getHeight() / 2) + tmpRect.top + tmpRect.height() / 2;

		child.setTranslationX(x);
		child.setTranslationY(y);
		child.setScaleX(scale);
		child.setScaleY(scale);
		
		insetLeft = tmpRect.left - rect.left;
		insetTop = tmpRect.top - rect.top;
		insetRight = rect.right - tmpRect.right;
		insetBottom = rect.bottom - tmpRect.bottom;
	}	

	public void setCurrentPosition(int position) {
		currentPage = position;
	}

	/**
	 * Pages that are not VISIBLE are skipped by preDraw and snap to their end state in the layout
	 * animation.
	 */
	public void setVisibilityPage(int pageIndex, int visibility) {
		if (pagedView != null && pagedView.getPageAt(pageIndex) != null) {			
			pagedView.getPageAt(pageIndex).setVisibility(visibility);
		}									
	}
		
	/**
	 * Example: scrollY 850, paddingTop 50 and a viewport of 1200 give (800 / 400) × 3 = 6. A
	 * scroll above the padding clamps to 0. viewportHeight must be at least 3 to avoid division by
	 * zero.
	 */
	private int getFirstPageForScroll(int scrollY) {
		return Math.max(0, ((scrollY - paddingTop) / (viewportHeight / 3)) * 3);
	}
	
	public int getFirstVisiblePage() {
		return firstVisiblePage;
	}

	private boolean disableLastPage = false; 
	/**
	 * Example: first page 6, visiblePageCount 12 and 14 pages give 17, clamped to 13.
	 */
	public int getLastVisiblePage() {
		int last = firstVisiblePage + visiblePageCount - 1;
		if (last >= getPageCount()) {
			last = getPageCount() - 1;
		}
		return last;
	}

	/**
	 * Shared 0..255 alpha for the overlay background and the page frames; open raises it and close
	 * lowers it.
	 */
	private int overlayAlpha = 255;
	/**
	 * Paints the overlay across the pager's visible area in its scroll coordinates, then a frame
	 * behind each visible page at its current scaled bounds. While open or close runs, the covered
	 * range stays fixed so it matches the state arrays. Otherwise the first covered page is
	 * recomputed from the scroll.
	 */
	public void preDraw(Canvas canvas) {
		// draw background
		if (background != null) {
			int left = pagedView.getScrollX();
			int top = pagedView.getScrollY();
			int right = left + pagedView.getWidth();
			int bottom = top + pagedView.getHeight();
			background.setBounds(left, top, right, bottom);
			background.setAlpha(overlayAlpha);
			background.draw(canvas);
		}
		
		int firstIdx;
		int lastIdx;
		
		if (openAnimator.isRunning() || closeAnimator.isRunning()) {
			firstIdx = getFirstVisiblePage();
			lastIdx = getLastVisiblePage();
		} else {
			firstVisiblePage = getFirstPageForScroll(mScrollY);
			firstIdx = firstVisiblePage;
			lastIdx = getLastVisiblePage();
		}
		
		for (int i = firstIdx; i <= lastIdx; ++i) {
			View pageView = pagedView.getPageAt(i);
			
            if (pageView.getVisibility() != View.VISIBLE)
            	continue;
            
			if (i == currentPage) {
				pageBackground.setState(View.SELECTED_STATE_SET);
			} else {
				pageBackground.setState(View.ENABLED_STATE_SET);
			}

			// Scaling pivots about the centre, so the visual left edge is getX + (width - w) / 2.
			// Example: width 1080 at scale 0.2 gives w = 216, and x = getX + 432.
			int w = (int) ((pageView.getWidth() * pageView.getScaleX()) + .5f);
			int h = (int) ((pageView.getHeight() * pageView.getScaleY()) + .5f);
	        int x = (int) (pageView.getX() + (pageView.getWidth() - w) / 2 + .5f);
	        int y = (int) (pageView.getY() + ((pageView.getHeight() - h) / 2) + .5f);	     
	        pageBackground.setAlpha(overlayAlpha);
	        pageBackground.setBounds(x - insetLeft, y - insetTop, x + w + insetRight, y + h + insetBottom);
	        pageBackground.draw(canvas);
	        
	        // Only the current page gets the selection overlay on top of its frame.
	        if (pageBackground.getState() == View.SELECTED_STATE_SET) {
	        	selectedIndexDrawable.setBounds(x - insetLeft, y - insetTop, x + w + insetRight, y + h + insetBottom);
	        	selectedIndexDrawable.draw(canvas);
	        }
		}
		
		canvas.save();
		canvas.translate(pagedView.getScrollX(), pagedView.getScrollY());
		canvas.restore();
	}
	
	/**
	 * Walks the visible pages, loading each page's cell into scratchRect.
	 */
	public void postDraw(Canvas canvas) {		
		int lastIdx = getLastVisiblePage();
		for (int i = firstVisiblePage; i <= lastIdx; ++i) {
			View pageView = pagedView.getPageAt(i);
            if (pageView.getVisibility() != View.VISIBLE)
            	continue;

			scratchRect.set(pageRects[i]);			
		}
	}
		
	/**
	 * Ignored entirely while open or close is animating. Every event feeds the velocity tracker,
	 * which is released at UP or CANCEL. DOWN stops any fling, starts the full long-press timer,
	 * and hit-tests the pressed page.
	 */
	public void touch(MotionEvent ev) {
		final int action = ev.getAction();
		
		if (openAnimator.isRunning() || closeAnimator.isRunning())
			return;
		
		trackVelocity(ev);
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
            final float x = lastTouchX = ev.getX();
            final float y = lastTouchY = ev.getY();
            downX = x;
            downY = y;
            scrolling = false;
            isTracking = true;
            
            if (!mScroller.isFinished()) {
            	mScroller.abortAnimation();
            }
            
            if (dragMode == DRAG_NONE) {
            	tapPending = true;
            	scheduleLongPress(0);
            	pressedPage = getPageIndexAt((int) downX, (int) downY);
            	invalidate();
            }
            break;
            
        case MotionEvent.ACTION_MOVE:
            if (isTracking) {
                onTouchMove(ev);
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A cancel clears the pending tap, so onTouchUp sends no click.
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
                tapPending = false;
                cancelLongPress();
            }
            onTouchUp(ev);
            recycleVelocityTracker();
            isTracking = false;
            break;

        // A second finger stops tracking; moves are ignored until the next DOWN.
        case MotionEvent.ACTION_POINTER_DOWN:                  
            isTracking = false;
            break;
		}
	}
	
	private static final int DRAG_NONE = 0;
	private static final int DRAG_VERTICAL = 1;
	private boolean isTracking;
	
	private float downX;
	private float downY;
	
	private int dragMode;
	/**
	 * While undecided, lastTouch is not updated, so the delta builds from the DOWN point. Example:
	 * with a slop of 16, a 20 px upward move exceeds the slop, and if vertical scroll is enabled
	 * the first scrollBy applies all 20 px. Horizontal movement past the slop only cancels the
	 * tap.
	 */
	private void onTouchMove(MotionEvent ev) {
		final float xd = ev.getX();
		final float yd = ev.getY();
		int deltaX = (int)(lastTouchX - xd);
		int deltaY = (int)(lastTouchY - yd);
		
		if (dragMode == DRAG_NONE) {
			boolean xMoved = Math.abs(deltaX) > touchSlop;
			boolean yMoved = Math.abs(deltaY) > touchSlop;
			if (xMoved || yMoved) {
				tapPending = false;
				cancelLongPress();
				pressedPage = -1;
				invalidate();
			}		
			if (verticalScrollEnabled && yMoved) {
				dragMode = DRAG_VERTICAL;
			}
		}

		if (dragMode == DRAG_VERTICAL) {
			scrollBy(0, deltaY);
			lastTouchX = xd;
			lastTouchY = yd;
			invalidate();
		}
	}

	private boolean verticalScrollEnabled = false;
	
	/**
	 * Scrolling is vertical only and clamped to 0..maxScrollY. Drags, flings and scrollBy all pass
	 * through here.
	 */
	@Override
	public void scrollTo(int x, int y) {
		if (y < 0)
			y = 0;
		else if (y > maxScrollY)
			y = maxScrollY;
		super.scrollTo(0, y);
	}
	
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity;
    private int minFlingVelocity;
	/**
	 * Velocity is in px/s, capped at the maximum. It is negated because a downward finger motion
	 * must lower scrollY. The tracker is non-null here because touch() fed this event first. A
	 * release below the minimum velocity stops all motion. A fling keeps running through
	 * computeScroll after dragMode resets.
	 */
	private void onTouchUp(MotionEvent ev) {
		if (dragMode == DRAG_VERTICAL) {
			final VelocityTracker velocityTracker = this.velocityTracker;
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocityY = (int) velocityTracker.getYVelocity();
			
			if (Math.abs(velocityY) > minFlingVelocity) {
				mScroller.fling(0, mScrollY, 0, -velocityY, 0, 0, 0, maxScrollY);
				scrolling = true;
			} else {
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				dragMode = DRAG_NONE;
			}
			invalidate();
		} else {
			if (tapPending) {
				cancelLongPress();
				performPageClick();
			}
		}
		dragMode = DRAG_NONE;
		pressedPage = -1;
		invalidate();
	}
	
	/**
	 * Redraws go through the pager, which hosts the pages and calls preDraw.
	 */
	@Override
	public void invalidate() {
		pagedView.invalidate();
	}	
	
	/**
	 * Converts the touch Y to content space with this view's scroll. X needs no offset because
	 * there is no horizontal scroll. Returns -1 for points in the gaps between cells.
	 */
	protected int getPageIndexAt(int x, int y) {
		int pageCount = getPageCount();
		for (int i = 0; i < pageCount; ++i) {
			if (pageRects[i].contains(x, mScrollY + y)) {
				return i;
			}
		}

		return -1;
	}	
	
	private LongPressRunnable longPressRunnable;
	/**
	 * Clears tapPending so the later UP does not also click.
	 */
	class LongPressRunnable implements Runnable {
		@Override
		public void run() {
			tapPending = false;
			performPageLongClick();
		}
	}
	
    public void cancelLongClick() {
        cancelLongPress();
    }
	
	/**
	 * Posted on the pager and reused; the delay is subtracted from the system long-press timeout.
	 */
	private void scheduleLongPress(int delay) {
		if (longPressRunnable == null) {
			longPressRunnable = new LongPressRunnable();
		}

		pagedView.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout() - delay);
	}
	/**
	 * The runnable is posted on the pager, so it must be removed from the pager's queue too.
	 */
	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		if (longPressRunnable != null) {
			pagedView.removeCallbacks(longPressRunnable);
		}
	}	
	
	protected void performPageClick() {
		if (pressedPage != -1 && userActionListener != null) {
			userActionListener.onSwitcherClick(this, pagedView.getPageAt(pressedPage), pressedPage);
		}
	}
	
	protected void performPageLongClick() {
		if (pressedPage != -1 && userActionListener != null) {
			userActionListener.onSwitcherLongClick(this, pagedView.getPageAt(pressedPage), pressedPage);
		}
	}	
	
	/**
	 * Example: a left padding of 8 and a 48 px icon give a width of 48 + 4 × 8 = 80 from the
	 * cell's top-left corner.
	 */
	public void getPageSetDefaultRect(int pageIndex, Rect rect) {
		Rect baseRect = pageRects[pageIndex]; 
		rect.set(baseRect.left, baseRect.top,
				baseRect.left + (backgroundPadding.left * 2) + normalIconDrawable.getIntrinsicWidth() + (backgroundPadding.left * 2),
				baseRect.top + (backgroundPadding.top * 2) + normalIconDrawable.getIntrinsicHeight() + (backgroundPadding.top * 2));
	}	
	
	/**
	 * Copies the cell in content coordinates, padding offset included.
	 */
	public void getPageInfo(int pageIndex, Rect rect) {		
		rect.set(pageRects[pageIndex]);
	}
	
	/**
	 * The bitmap matches the cell size and belongs to the caller. The frame fills the bitmap, and
	 * the page is drawn at its current scale, centred inside the padded area, so it matches the
	 * grid only while the pages are fitted.
	 */
	public Bitmap getPageBitmap(int pageIndex) {
		View pageView = pagedView.getPageAt(pageIndex);			
		Rect pageRect = scratchRect;
		pageRect.set(pageRects[pageIndex]);
		pageRect.offsetTo(0, 0);
		
		Bitmap bm = Bitmap.createBitmap(pageRect.width(), pageRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		
		int width  = (int) (pageView.getWidth() * pageView.getScaleX());
		int height = (int) (pageView.getHeight() * pageView.getScaleY());
		pageBackground.setState(View.ENABLED_STATE_SET);
		
		pageBackground.setBounds(0,0,bm.getWidth(),bm.getHeight());
		pageBackground.draw(canvas);
		
        pageRect.left += backgroundPadding.left;
        pageRect.top += backgroundPadding.top;
        pageRect.right -= backgroundPadding.right;
        pageRect.bottom -= backgroundPadding.bottom;
     
        Gravity.apply(Gravity.CENTER, width, height, pageRect, pageRect);
        
        canvas.save();
        canvas.translate(pageRect.left, pageRect.top);
        canvas.scale(pageView.getScaleX(), pageView.getScaleY(), 0, 0);
        pageView.draw(canvas);
        canvas.restore();
        canvas.setBitmap(null);
		
		return bm;
	}
	
	public void setVerticalScrollEnabled(boolean enabled) {
		verticalScrollEnabled = enabled;
	}

	@Override
	protected int computeVerticalScrollExtent() {
		return viewportHeight;
	}
	@Override
	protected int computeVerticalScrollOffset() {
		return mScrollY;
	}
	/**
	 * The range equals the extent, so no scrollbar appears, when scrolling is disabled, during
	 * opening, or when every row fits.
	 */
	@Override
	protected int computeVerticalScrollRange() {
		if (!verticalScrollEnabled || openAnimator.isRunning() || contentHeight <= viewportHeight) {
			return viewportHeight;
		}
		return contentHeight;
	}
	
	private OverScroller mScroller;
	private boolean scrolling;
	
	/**
	 * Called while drawing. Each step is clamped by scrollTo, and the pager is asked to redraw
	 * because this view's own invalidation is forwarded there.
	 */
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			pagedView.postInvalidate();
		} else {
			scrolling = false;
		}
	}
	
	private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
	}
	
	private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
	}
    
	public boolean isScrolling() {
		return scrolling;
	}
	
	/**
	 * Moves up one row only when no scroll is active. Example: first page 6 and a viewport of 1200
	 * give page 3 and destY 400.
	 */
	public void scrollPrev() {
		if (mScroller.isFinished()) {
			int newPageIndex = Math.max(0, firstVisiblePage - 3);
			int destY = Math.min(maxScrollY, (newPageIndex / 3) * (viewportHeight / 3));
			mScroller.startScroll(0, mScrollY, 0, destY - mScrollY);
			scrolling = true;
			invalidate();
		}
	}
	
	/**
	 * Moves down one row, clamped to maxScrollY, and only when no scroll is active.
	 */
	public void scrollNext() {
		if (mScroller.isFinished()) {
			int newPageIndex = firstVisiblePage + 3;
			int destY = Math.min(maxScrollY, (newPageIndex / 3) * (viewportHeight / 3));
			mScroller.startScroll(0, mScrollY, 0, destY - mScrollY);
			scrolling = true;
			invalidate();
		}
	}
	
	public int getMaxScrollY() {
		return maxScrollY;
	}
	
    /**
     * Takes effect when computePageRects next runs.
     */
    public void setDisableLastPage(boolean disable) {
        this.disableLastPage = disable;
    }
}
