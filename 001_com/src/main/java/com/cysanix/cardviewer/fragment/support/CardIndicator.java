/*
 * Draws a page indicator for a ViewPager: a row of equal-width empty slots, one more than the item
 * count, and a bar one slot wide that slides across them. As the pager's listener it shows the
 * indicator when a drag starts and moves the bar with the scroll offset. On idle it snaps the bar
 * to the selected page's slot and hides the indicator again. setCardIndicator has to run before
 * any scrolling or refreshIndicator, since it sets the slot count that both divide by.
 */
package com.cysanix.cardviewer.fragment.support;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.util.StatusBarUtils;

public class CardIndicator implements OnPageChangeListener {
	private View mMasterView;

	private Context mContext;
	private View mRootView;
	private LinearLayout mIndicatorMapContainer;
	private View mIndicatorBar;
	private int mDisplayWidth;
	private int mItemCount;
	private int mCurrentPosition;

	// viewpager page change event
	private final int SCROLL_TO_LEFT = 0;
	private final int SCROLL_TO_RIGHT = 1;
	/**
	 * Set when the bar's starting bounds must be re-read from the current slot on the next scroll
	 * callback: after setup, after a refresh, or after a page change.
	 */
	private boolean mIsResetBottomLineX;
	/**
	 * Bar edges at the start of the current page's scroll, read from the slot when a reset is
	 * flagged; -1 until the first read.
	 */
	private int mCurrentBottomLineLeft = -1;
	private int mCurrentBottomLineRight = -1;
	private float mPrevScrollX = 0.0f;
	private int mPrevPageProgress;
	private int mPrevPage = -1;

	public CardIndicator( Context context,  View masterView) {
		mContext = context;
		mMasterView = masterView;
		mRootView = mMasterView.findViewById(R.id.fullcard_indicator);
		mIndicatorMapContainer = (LinearLayout) mRootView.findViewById(R.id.fullcard_indicator_map_container);
		mIndicatorBar = mRootView.findViewById(R.id.fullcard_indicator_bar);
		mRootView.setVisibility(View.VISIBLE);

		mDisplayWidth = StatusBarUtils.getDisplayWidth((Activity) context);
	}

	/**
	 * Example: a 1080 px display and itemCount 2 give 3 slots, so each slot and the bar are 360 px
	 * wide; the indicator is hidden until the next drag.
	 */
	public void setCardIndicator(int itemCount) {
		hide();
		mItemCount = itemCount + 1;
		setMapContainer();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.width = mDisplayWidth / mItemCount;
		mIndicatorBar.setLayoutParams(layoutParams);
		mIsResetBottomLineX = true;
	}

	/**
	 * Example: position 2 with 360 px slots puts the bar's left edge at 720; position 0 leaves the
	 * bar where it is.
	 */
	public void refreshIndicator(int position) {
		if (position > 0) {
			int left = (mDisplayWidth / mItemCount) * position;
			mIndicatorBar.layout(left, mIndicatorBar.getTop(), left + mIndicatorBar.getWidth(), mIndicatorBar.getBottom());
		}
		mIsResetBottomLineX = true;
	}

	private void setMapContainer() {
		// Every slot shares one params object with weight 1 and the same width.
		mIndicatorMapContainer.removeAllViews(); // linear layout 내 view 모두 제거.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		params.width = mDisplayWidth / mItemCount;

		for (int i = 0; i < mItemCount; i++) {
			View v = new View(mContext);
			v.setLayoutParams(params);
			mIndicatorMapContainer.addView(v);
		}
	}

	// find and set bottom line 
	public void onScrolled(int position, int positionOffsetPixels) {
		// At the very start of page 0 nothing is done, not even the state updates at the end.
		if (position == 0 && positionOffsetPixels == 0) {
			return;
		}
		// Absolute scroll position, e.g. page 1 with offset 540 on a 1080 px display gives 1620;
		// it is used only to find the direction against the previous call.
		float currentScrollX = (position * mDisplayWidth + positionOffsetPixels);

		int scrollDirection = (currentScrollX - mPrevScrollX) >= 0 ? SCROLL_TO_LEFT : SCROLL_TO_RIGHT;
		// The last slot has no next slot to move toward, so the bar is not moved there.
		if (position < (mIndicatorMapContainer.getChildCount() - 1)) {
			View nextChildView = null;

			if (mIsResetBottomLineX) { // first instance recreate
				nextChildView = mIndicatorMapContainer.getChildAt(position);
				mCurrentBottomLineLeft = nextChildView.getLeft();
				mCurrentBottomLineRight = mCurrentBottomLineLeft + nextChildView.getLayoutParams().width;
				mPrevPageProgress = 0;
				mIsResetBottomLineX = false;
			}

			nextChildView = mIndicatorMapContainer.getChildAt(position + 1);
			View currentChildView = mIndicatorMapContainer.getChildAt(position);

			// Percent of the way to the next page: offset 540 of 1080 gives 50, which moves the
			// bar 180 px over a 360 px slot. Once the previous value reached 99 and the scroll
			// keeps going the same way, it is held at 100 so integer division cannot leave the bar
			// short.
			int progress = positionOffsetPixels * 100 / mDisplayWidth;
			if (scrollDirection == SCROLL_TO_LEFT && mPrevPageProgress >= 99) {
				progress = 100;
			}
			mPrevPageProgress = progress;

			int gap2 = (nextChildView.getWidth() * progress) / 100;
			int gap1 = (progress * currentChildView.getWidth()) / 100;

			// The bar moves only when the previous call was on the same page; a page change only
			// flags a reset, so the first callback on a new page moves nothing.
			if (mPrevPage == position) {
				mIndicatorBar.layout(mCurrentBottomLineLeft + gap1, mIndicatorBar.getTop(), mCurrentBottomLineRight
						+ gap2, mIndicatorBar.getBottom());
			} else {
				mIsResetBottomLineX = true;
			}

		}

		mPrevScrollX = currentScrollX;
		mPrevPage = position;
	}

	private void show() {
		mRootView.setVisibility(View.VISIBLE);
	}

	private void hide() {
		mRootView.setVisibility(View.GONE);
	}

	@Override
	public void onPageScrollStateChanged(int scrollState) {
		if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) { // 스크롤 시작
			show();
		} else if (scrollState == ViewPager.SCROLL_STATE_IDLE) { // 스크롤 종료
			// Snaps the bar to the full bounds of the slot chosen by onPageSelected before hiding
			// the indicator.
			if (mIndicatorMapContainer.getChildCount() > mCurrentPosition) {
				View v = mIndicatorMapContainer.getChildAt(mCurrentPosition);
				if (v != null) {
					mIndicatorBar.layout(v.getLeft(), mIndicatorBar.getTop(), v.getRight(), mIndicatorBar.getBottom());
				}
			}
			hide();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		onScrolled(position, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPosition = position;
	}
}
