/*
 * Tracks which rows of an inner fixed-pitch list are on screen, and scrolls a chosen row into
 * view. The list is found after inflation. The three initialize calls record the header, item and
 * footer sizes and pass the gaps on to the list. The list counts as item-typed only once a
 * positive item size is set. Each scroll change and the first layout recompute the first and last
 * visible indexes and report them to an optional listener. A selection made before the view has a
 * height is kept and applied on the next layout.
 */
package com.cysanix.launcher.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.cysanix.launcher.R;

public class ThemeScrollViewV extends ScrollView {
	
	private ThemeLinearLayout list;
	
	private VisibleItemListener listener;
	
	private int firstVisibleItem;
	private int lastVisibleItem;
	
	private int headerTop;
	private int headerBottom;
	private int itemSize;
	private int itemGap;
	private int footerTop;
	private int footerBottom;
	
	/**
	 * -1 means no row is selected; onLayout applies the value only while it lies inside the list's
	 * child range.
	 */
	private int selectedItem = -1;
	
	/**
	 * Starts true, so the first layout computes the visible rows, or applies a selection, even
	 * before any scroll happens.
	 */
	private boolean pendingSelection = true;
	
	public ThemeScrollViewV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ThemeScrollViewV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ThemeScrollViewV(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		list = (ThemeLinearLayout)findViewById(R.id.theme_list);
	}
	
	public boolean isItemListType() {
		// The visible-row math divides by item size plus gap, so it runs only after initializeItem
		// has set a positive size.
		return list != null && itemSize > 0;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if (pendingSelection) {
			pendingSelection = false;
			// Falls back to a plain visible-row pass when nothing is selected or the stored index
			// is beyond the current child count.
			if (selectedItem >= 0 && selectedItem < list.getChildCount()) {
				setSelectionItem(selectedItem);
			} else {
				computeVisibleItem(getScrollY());
			}
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		computeVisibleItem(t);
	}
	
	public void setOnItemStateListener(VisibleItemListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	public int getFirstVisibleItem() {
		return firstVisibleItem;
	}
	
	public int getLastVisibleItem() {
		return lastVisibleItem;
	}
	
	public void initializeItem(int itemSize, int itemGap) {
		this.itemSize = itemSize;
		this.itemGap = itemGap;
		
		// Each initializer resends all three gaps, so they can be called in any order; only the
		// footer call also requests a layout.
		list.setChildGap(headerBottom, footerBottom, this.itemGap);
	}
	
	public void initializeHeader(int headerTop, int headerBottom) {
		this.headerTop = headerTop;
		this.headerBottom = headerBottom;
		
		list.setChildGap(this.headerBottom, footerBottom, itemGap);
	}
	
	public void initializeFooter(int footerTop, int footerBottom) {
		this.footerTop = footerTop;
		this.footerBottom = footerBottom;
		
		list.setChildGap(headerBottom, this.footerBottom, itemGap);
		
		requestLayout();
	}
	
	public void computeVisibleItem(int scrollY) {
		if (isItemListType()) {
			if (getChildAt(0) != null) {
				final int count = ((ViewGroup)getChildAt(0)).getChildCount();
				final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
				
				// Clamps scrollY to 0..getMaxScrollY(), so overscroll cannot give negative or
				// past-the-end indexes.
				int y = Math.min(getMaxScrollY(), Math.max(0, scrollY));
				
				// Rows begin below the top padding and the header. With padding 0, header 20+10,
				// item 100 and gap 10, y = 250 gives offset 220 and first row 220/110 = 2.
				int offsetHeader = y - (getPaddingTop() + headerTop + headerBottom);
				firstVisibleItem = offsetHeader < 0 ? 0 : offsetHeader / (itemSize + itemGap); 
				
				// The +1 counts a partly shown row at the bottom; the result is then capped at the
				// last child index.
				lastVisibleItem = (y + viewHeight) / (itemSize + itemGap) + 1;
				
				if (firstVisibleItem < 0) {
					firstVisibleItem = 0;
				}
				
				if (lastVisibleItem >= count) {
					lastVisibleItem = count - 1;
				} 
				
				if (listener != null) {
					listener.onVisibleItem(firstVisibleItem, lastVisibleItem);
				}
			}
		}
	}
	
	public int getMaxScrollY() {
		final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// The scroll limit is how much taller the list is than the content area, shifted by the
		// top padding.
		final int maxScrollY = (list.getHeight() - viewHeight) + getPaddingTop();
		
		return maxScrollY;
	}
	
	public void setSelectionItem(int position) {
		if (position >= 0 && position < list.getChildCount()) {
			selectedItem = position;
			
			final int height = getHeight();
			// Without a height the row cannot be positioned; the index is kept, and onLayout calls
			// this method again.
			if (height == 0) {
				// not laid out yet; apply the selection in onLayout
				pendingSelection = true;
				return ;
			}
			
			final int destY = getPaddingTop() + list.getChildAt(position).getTop();
			final int viewHeight = height - getPaddingTop() - getPaddingBottom();
			// Aims to centre the row. destY 500, view 400 and item 100 give 500 - 150 = 350, which
			// is then capped at the scroll limit.
			int tempY = Math.max(0, destY - (viewHeight - itemSize) / 2);
			int desty = Math.min(getMaxScrollY(), tempY);
			
			final int lastY = getScrollY();
			// scroll only when the selected item lies outside the visible area
			if (lastY != desty && (lastY - itemSize > destY || destY > lastY + viewHeight)) {
				setScrollY(desty);
			} else {
				// No scroll means onScrollChanged will not fire, so the visible rows are
				// recomputed and reported here.
				computeVisibleItem(lastY);
			}
		}
	}
	
	public int getSelectedItem() {
		return selectedItem;
	}
	
	public ThemeLinearLayout getList() {
		return list;
	}
	
	public interface VisibleItemListener {
		public void onVisibleItem(int newFirstItem, int newLastItem);
	}

}
