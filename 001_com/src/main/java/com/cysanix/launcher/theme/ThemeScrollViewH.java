/*
 * Scrolls a ThemeLinearLayout, found by id after inflation, that holds a header, fixed-width items
 * and a footer. Each initialize call stores a width and gap, then pushes all three gaps to the
 * list. On first layout and on every scroll, the first and last visible item indices are
 * recomputed and reported to the listener. setSelectionItem scrolls so that an item is centred;
 * when called before the view has a width, it is deferred until the next onLayout.
 */
package com.cysanix.launcher.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.cysanix.launcher.R;

public class ThemeScrollViewH extends HorizontalScrollView {
	private ThemeLinearLayout list;
	/**
	 * Starts true so the first layout pass either applies a pending selection or computes the
	 * visible items; set again by a deferred setSelectionItem.
	 */
	private boolean needsLayout = true;
	/**
	 * Index of the last selected child, or -1 when none has been selected.
	 */
	private int selectedItem = -1;
	private boolean noScrollOnLayout = false;
	private int headerWidth;
	private int footerWidth;
	private int itemWidth;

	private int headerGap;
	private int footerGap;
	private int itemGap;

	private int firstVisibleItem;
	private int lastVisibleItem;
	private VisibleItemListener listener;

	public ThemeScrollViewH(Context context) {
		super(context);
	}

	public ThemeScrollViewH(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThemeScrollViewH(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		list = (ThemeLinearLayout) findViewById(R.id.theme_list);
	}

	/**
	 * Item-list mode needs the list and a positive itemWidth from initializeItem; until then,
	 * visible-item tracking does nothing.
	 */
	public boolean isItemListType() {
		if (list != null && itemWidth > 0)
			return true;

		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (needsLayout) {
			needsLayout = false;

			// A pending selection is applied only when it is still in range and noScrollOnLayout
			// is false; otherwise only the visible items are recomputed at the current scroll.
			if (selectedItem >= 0 && selectedItem < list.getChildCount() && !noScrollOnLayout) {
				setSelectionItem(selectedItem);
			} else {
				computeVisibleItem(getScrollX());
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		computeVisibleItem(l);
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

	public void initializeItem(int width, int gap) {
		this.itemWidth = width;
		this.itemGap = gap;

		// Every initializer passes all three gaps, so they can be called in any order: the header
		// gap becomes firstGap and the footer gap becomes lastGap.
		list.setChildGap(headerGap, footerGap, itemGap);
	}

	public void initializeHeader(int width, int gap) {
		this.headerWidth = width;
		this.headerGap = gap;

		list.setChildGap(headerGap, footerGap, itemGap);
	}

	public void initializeFooter(int width, int gap) {
		this.footerWidth = width;
		this.footerGap = gap;

		list.setChildGap(headerGap, footerGap, itemGap);
	}

	/**
	 * 보이는 아이템 계산
	 */
	public void computeVisibleItem(int scrollX) {
		if (!isItemListType() || getChildAt(0) == null)
			return;

		final int count = ((ViewGroup) getChildAt(0)).getChildCount();
		final int w = getWidth() - getPaddingLeft() - getPaddingRight();
		// Scroll is clamped to the range 0 to getMaxScrollX before indices are derived.
		final int sx = Math.min(getMaxScrollX(), Math.max(0, scrollX));
		final int x = sx - (getPaddingLeft() + headerWidth + headerGap);

		// x is the scroll position measured from the first item's start. For example, padding 0,
		// header 100 plus gap 20, item 80 plus gap 10 and sx 300 give x = 180, so first = 2. Last
		// uses sx directly: with w = 400 it is 700/90 + 1 = 8, then clamped to count - 1.
		firstVisibleItem = (x < 0) ? 0 : (x / (itemWidth + itemGap));
		lastVisibleItem = ((sx + w) / (itemWidth + itemGap)) + 1;

		if (firstVisibleItem < 0)
			firstVisibleItem = 0;
		if (lastVisibleItem >= count)
			lastVisibleItem = count - 1;

		if (listener != null) {
			listener.onVisibleItem(firstVisibleItem, lastVisibleItem);
		}
	}

	public int getMaxScrollX() {
		final int w = getWidth() - getPaddingLeft() - getPaddingRight();
		// Content width minus viewport width, plus left padding; for example, list 1200, padded
		// viewport 400 and padding 16 give 816.
		return (list.getWidth() - w) + getPaddingLeft();
	}

	/**
	 * 해당 인덱스의 위치로 이동
	 * 측정이 완료되기 전에 호출될 경우는 예약 플래그 설정
	 */
	public void setSelectionItem(int pos) {
		if (pos < 0 || pos >= list.getChildCount())
			return;
		selectedItem = pos;
		
		final int width = getWidth();
		if (width == 0) { // 레이아웃 측정 전
			needsLayout = true;
			return;
		}

		final int left = list.getChildAt(pos).getLeft() + getPaddingLeft();
		final int w = width - getPaddingLeft() - getPaddingRight();
		// Offset that centres the item: w 400 and itemWidth 80 give 160, so an item at left 500
		// targets scroll 340 before clamping.
		final int adjust = (w - itemWidth) / 2;

		final int x = Math.min(getMaxScrollX(), Math.max(0, left - adjust));

		final int x1 = getScrollX();
		// No scroll when already at the target or when the item's left edge lies between scroll
		// minus itemWidth and scroll plus w; setScrollX otherwise triggers onScrollChanged, which
		// recomputes the visible items.
		if (x1 == x || (x1 - itemWidth <= left && left <= x1 + w)) {
			computeVisibleItem(x1);
		} else {
			setScrollX(x);
		}
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public ThemeLinearLayout getList() {
		return list;
	}

	public void setNoScrollOnLayout(boolean noScroll) {
		// When true, a selection pending at layout time is kept but not scrolled to.
		noScrollOnLayout = noScroll;
	}

	public interface VisibleItemListener {
		void onVisibleItem(int first, int last);
	}
}
