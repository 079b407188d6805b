package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots, one per page of the PagedView beside it; the dot of the current page shows its
 * active picture.
 */
public class PageIndicator extends LinearLayout {

	/**
	 * The pictures of one page's dot: active (current page) and inactive.
	 */
	public static class PageIndicatorIcons {
		final int activeId;
		final int inactiveId;

		public PageIndicatorIcons(int activeId, int inactiveId) {
			this.activeId = activeId;
			this.inactiveId = inactiveId;
		}
	}

	private int activeMarkerIndex = -1;

	public PageIndicator(Context context) {
		this(context, null);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Shows one dot per entry of icons, the dot at activeIndex as the active one.
	 */
	void setMarkers(PageIndicatorIcons[] icons, int activeIndex) {
		removeAllViews();
		int margin = Math.round(3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < icons.length; i++) {
			ImageView marker = new ImageView(getContext());
			marker.setTag(icons[i]);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = lp.rightMargin = margin;
			addView(marker, lp);
		}
		activeMarkerIndex = -1;
		setActiveMarker(activeIndex);
	}

	void setActiveMarker(int index) {
		activeMarkerIndex = index;
		for (int i = 0; i < getChildCount(); i++) {
			ImageView marker = (ImageView) getChildAt(i);
			PageIndicatorIcons icons = (PageIndicatorIcons) marker.getTag();
			if (icons != null) {
				marker.setImageResource(i == index ? icons.activeId : icons.inactiveId);
			}
		}
	}

	int getActiveMarkerIndex() {
		return activeMarkerIndex;
	}
}
