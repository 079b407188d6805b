/*
 * Lays out search history words as text chips that wrap across ROW_COUNT rows. historyItems holds
 * no duplicates (contains uses equals), and every change re-runs layoutItems. Layout needs a
 * measured width; before measurement it sets needsRecalculation and returns -1, and the next
 * onMeasure lays out and reports the chip count to the reserved listener. Rows the second pass of
 * layoutItems discards also have their items deleted from historyItems, so the list can shrink
 * after a layout.
 */
package com.cysanix.launcher.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TextHistoryView extends LinearLayout {
	/**
	 * Number of visible rows; layoutItems uses one extra bucket as the overflow row.
	 */
	private static final int ROW_COUNT = 2;
	private int itemGap;
	private int lineGap;

	private LayoutInflater inflater;

	private LinkedList<SearchItem> historyItems = new LinkedList<SearchItem>();
	private OnTextClickListener itemClickListener;
	private OnCalculateReservedListener reservedListener;
	private boolean needsRecalculation = false;

	public TextHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCalculateReservedListener(
			OnCalculateReservedListener listener) {
		this.reservedListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOrientation(VERTICAL);
		itemGap = getContext().getResources().getDimensionPixelSize(
				R.dimen.searchwidget_history_gap_between_items);
		lineGap = getContext().getResources().getDimensionPixelSize(
				R.dimen.searchwidget_history_gap_between_lines);
		// The row children are created once here, and layoutItems fills them by index, so layout
		// needs inflation to be finished.
		for (int i = 0; i < ROW_COUNT; i++) {
			LinearLayout row = new LinearLayout(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.bottomMargin = lineGap;
			addView(row, params);
		}
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns the number of chips placed, or -1 when the view has not been measured yet.
	 */
	public int addAll(ArrayList<SearchItem> list) {
		for (SearchItem item : list) {
			if (!historyItems.contains(item))
				historyItems.add(item);
		}
		return layoutItems();
	}
	
	public void addAll(SearchItem[] lists) {
		for(SearchItem list : lists) {
			if(!historyItems.contains(list)) {
				historyItems.add(list);
			}
		}
		
		layoutItems();
	}

	/**
	 * An item added at the front is laid out first, so it lands in the first row whenever it fits.
	 */
	public void addItemFirst(SearchItem item) {
		if (!historyItems.contains(item)) {
			historyItems.addFirst(item);
			layoutItems();
		}
	}

	public void addItem(SearchItem item) {
		if (!historyItems.contains(item)) {
			historyItems.add(item);
			layoutItems();
		}
	}

	public void removeItem(SearchItem item) {
		if (historyItems.contains(item)) {
			historyItems.remove(item);
			layoutItems();
		}
	}

	public void removeAll() {
		historyItems.clear();
		layoutItems();
	}

	@SuppressWarnings("unchecked")
	private int layoutItems() {
		int count = 0;
		// Width is 0 until the first measure pass.
		if (getMeasuredWidth() != 0) {
			for (int i = 0; i < getChildCount(); i++) {
				((LinearLayout) getChildAt(i)).removeAllViews();
			}
			ArrayList<ArrayList<TextView>> rows = new ArrayList<ArrayList<TextView>>();
			for (int i = 0; i < ROW_COUNT + 1; i++) {
				rows.add(new ArrayList<TextView>());
			}
			int maxWidth = getMeasuredWidth();
			int pos = 0;
			int cursor = maxWidth;
			LinkedList<SearchItem> list = (LinkedList<SearchItem>) historyItems.clone();
			for(SearchItem item : list) {
				TextView v = (TextView)inflater.inflate(R.layout.homewidget_search_fullview_searchword_item, null, false);
				v.setText(item.getTitle());
				v.setTag(item);
				int gap = itemGap;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.rightMargin = gap;
				v.setLayoutParams(params);
				// The chip is measured at natural width first; one wider than the view is measured
				// again at exactly the view width, so it fills a whole row.
				v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				if (v.getMeasuredWidth() > maxWidth) {
					v.measure(
							MeasureSpec.makeMeasureSpec(maxWidth,
									MeasureSpec.EXACTLY),
							MeasureSpec.UNSPECIFIED);
				}
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SearchItem item = (SearchItem)v.getTag();
						if (itemClickListener != null)
							itemClickListener.onTextClick(item);
					}
				});
				v.setTag(item);
				// Greedy fill: a chip fits when the remaining width covers its width plus the gap.
				// Example with width 300, gap 10 and chips 120, 150, 50: 120 leaves 170, 150
				// leaves 10, and 50 starts row 1 with 300-50-10=240 left.
				if (cursor >= v.getMeasuredWidth() + gap) {
					rows.get(pos).add(v);
					cursor -= v.getMeasuredWidth() + gap;
				} else {
					// Everything past the visible rows goes to the overflow row.
					if (pos < ROW_COUNT)
						pos++;
					rows.get(pos).add(v);
					cursor = getMeasuredWidth() - v.getMeasuredWidth() - gap;
				}
			}

			// Counts non-empty rows up to ROW_COUNT; empty rows and rows after that are dropped,
			// and their chips' items are removed from historyItems.
			int realPos = 0;
			for (int i = 0; i < rows.size(); i++) {
				ArrayList<TextView> icons = rows.get(i);
				if (realPos < ROW_COUNT) {
					if (icons.size() > 0) {
						realPos++;
					} else {
						for(TextView tv : icons) {
							historyItems.remove(tv.getTag());
						}
						rows.remove(icons);
					}
				} else {
					for(TextView tv : icons) {
						historyItems.remove(tv.getTag());
					}
					rows.remove(icons);
				}
			}
			// Surviving buckets fill the row children in order, and count tallies the chips added.
			for (int i = 0; i < rows.size(); i++) {
				ArrayList<TextView> icons = rows.get(i);
				LinearLayout row = (LinearLayout) getChildAt(i);
				row.removeAllViews();
				for (TextView v : icons) {
					row.addView(v);
					count++;
				}
			}
		} else {
			needsRecalculation = true;
			count = -1;
		}
		return count;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super.onMeasure has just set the width, so the deferred layout can run; clearing the
		// flag makes it run once for each deferred request.
		if (needsRecalculation) {
			int count = layoutItems();
			if (reservedListener != null) {
				reservedListener.onCalculateReserved(count);
			}
			needsRecalculation = false;
		}
	}

	public void setOnItemClickListener(OnTextClickListener listener) {
		this.itemClickListener = listener;
	}

	public static interface OnTextClickListener {
		public void onTextClick(SearchItem item);
	}

	public static interface OnCalculateReservedListener {
		public void onCalculateReserved(int count);
	}

	/**
	 * Returns the live list, so changes through it skip the layout step.
	 */
	public List<SearchItem> getHistoryArray(){
		return this.historyItems;
	}
	
}
