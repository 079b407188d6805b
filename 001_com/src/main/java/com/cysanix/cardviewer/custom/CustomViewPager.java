/*
 * A ViewPager that applies an OffsetPagerAdapter's offset to page numbers, lets a
 * PageMotionController take part in touch handling, and can turn page scrolling off. Positions
 * given to the two-argument setCurrentItem are shifted by the adapter's offset, so callers use
 * page numbers counted from it. A touch passes, in order, the controller's release check, the
 * operator's global block, the scrollingEnabled flag and the controller's motion handling before
 * ViewPager sees it.
 */
package com.cysanix.cardviewer.custom;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.adapter.OffsetPagerAdapter;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.PageMotionController;

/**
 * Custom {@link ViewPager}
 * 
 */
public class CustomViewPager extends ViewPager {

	private boolean scrollingEnabled;
	private PageMotionController motionController;

	/**
	 * Instantiates a new custom view pager.
	 * 
	 * @param context
	 *            the context
	 */
	public CustomViewPager(Context context) {
		super(context);
		scrollingEnabled = true;
		initialize();
	}

	/**
	 * Instantiates a new custom view pager.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollingEnabled = true;
		initialize();
	}

	private void initialize() {
	}

	/**
	 * set Page Motion controller.
	 */
	public void setPageMotionController(PageMotionController motionController) {
		this.motionController = motionController;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		try {
			super.setAdapter(adapter);
		} catch (Exception err) {
			// A failure in the base setAdapter is not rethrown; the shared operator is flagged to
			// reload, and the offset step below still runs.
			PageController pageController = PageController.getInstance();
			pageController.getCardViewerOperator().setNeedReload(true);
		}
		// 다른 OffsetPagerAdapter를 setAapter할 때 오프셋을 재지정 해주기 위함
		if (adapter instanceof OffsetPagerAdapter) {
			setCurrentItem(((OffsetPagerAdapter) adapter).getOffset());
		}
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		PagerAdapter adapter = getAdapter();
		if (adapter instanceof OffsetPagerAdapter) {
			// Example: with an offset of 500, setCurrentItem(2, true) scrolls to adapter position
			// 502.
			item = item + ((OffsetPagerAdapter) adapter).getOffset();
		}
		super.setCurrentItem(item, smoothScroll);
	}

	public void setCurrentItemDirectly(int item) {
		if (motionController != null) {
			// changePagerScroller is called with 0 before the jump and without it afterwards,
			// bracketing a non-smooth move that still goes through the offset shift.
			motionController.changePagerScroller(this, 0);
		}
		setCurrentItem(item, false);
		if (motionController != null) {
			motionController.changePagerScroller(this);
		}
	}

	public void reloadAdapter() {
		PagerAdapter adapter = getAdapter();
		if(adapter != null) {
			// After notifyDataSetChanged, detaching and reattaching the adapter makes the pager
			// rebuild its pages, and reattaching an OffsetPagerAdapter moves back to its offset.
			adapter.notifyDataSetChanged();
			setAdapter(null);
			setAdapter(adapter);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false reports the event unhandled, so it reaches neither the pager nor its
		// pages.
		if (motionController != null && motionController.isReleaseScrollingTouchEvent(this, ev)) {
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		CardViewerOperator operator = PageController.getInstance().getCardViewerOperator();
		// A global block wins over everything: intercepting takes the events from the pages, and
		// onTouchEvent then handles them only if scrolling is enabled.
		if (operator != null && operator.isTouchBlocked()) {
			return true;
		}
		if (scrollingEnabled) {
			// When the controller handles the event itself, the pager does not intercept, so the
			// pages keep receiving it.
			if (motionController == null || !motionController.doPageMotionControl(this, event))
				return super.onInterceptTouchEvent(event);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Check scrolling enabled or not
		if (scrollingEnabled)
			return super.onTouchEvent(event);

		// With scrolling off the event stays unhandled, so swipes do not change the page.
		return false;
	}

	/**
	 * Sets the enable scrolling.
	 * 
	 * @param enabled
	 *            the new enable scrolling
	 */
	public void setEnableScrolling(boolean enabled) {
		// Affects only later touches; setCurrentItem still changes pages.
		scrollingEnabled = enabled;
	}

	/**
	 * Checks if is scrolling enabled.
	 * 
	 * @return true, if is scrolling enabled
	 */
	public boolean isScrollingEnabled() {
		return scrollingEnabled;
	}
}
