/*
 * Builds a titled theme grid with a "more" area and a variable number of items laid out three per
 * row. inflate creates the root from shop_view_thememore and finds the title, the more pane and
 * the items container. addItemViews then inflates one three-item row layout per needed row, wraps
 * each slot in a holder and appends the row to the container. Holders are stored row by row, so
 * slot i is in row i / 3, column i % 3.
 */
package com.cysanix.store.boxview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.R;

public class ThemeMoreView {
	public ViewGroup mRootView;

	public TextView mTitleTextView;
	public ViewGroup mMorePane;
	public ViewGroup mItemsRootPane;

	public ViewGroup[] mItemGroupPanes;
	public ThemeMoreItemHolder[] mItemViews;	
	public static final int SIZE_ITEM_PER_ROW = 3;

	private ThemeMoreView() {}

	public static ThemeMoreView inflate(Context context, int itemCount) {
		ThemeMoreView themeMoreView = new ThemeMoreView();
		themeMoreView.mRootView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.shop_view_thememore, null);
		themeMoreView.mTitleTextView = (TextView)themeMoreView.mRootView.findViewById(R.id.shopContentThemeMoreTitleTextView);
		themeMoreView.mMorePane = (ViewGroup)themeMoreView.mRootView.findViewById(R.id.shopContentThemeMoreTitleMoreLayout);
		themeMoreView.mItemsRootPane = (ViewGroup)themeMoreView.mRootView.findViewById(R.id.shopContentThemeMoreItemsPane);
		themeMoreView.addItemViews(context, itemCount);

		return themeMoreView;
	}

	static class ThemeMoreItemHolder {
		public ViewGroup mItemRootView;
		public ImageView mItemThumbImageView;
		public ImageView mItemBadgeImageView;
		public TextView mItemCaptionTextView;
		public ImageView mItemOverImageView;

		public ThemeMoreItemHolder(ViewGroup itemView) {
			this.mItemRootView = itemView;
			this.mItemThumbImageView = (ImageView)itemView.findViewById(R.id.shopContentThemeMoreItemThumbImageView);
			this.mItemBadgeImageView = (ImageView)itemView.findViewById(R.id.shopContentThemeMoreItemBadgeImageView);
			this.mItemCaptionTextView = (TextView)itemView.findViewById(R.id.shopContentThemeMoreItemCaptionTextView);
			this.mItemOverImageView = (ImageView)itemView.findViewById(R.id.shopContentThemeMoreItemOverImageView);
		}
	}

	private void addItemViews(Context context, int itemNumber) {
		// Rounds up to whole rows: 7 items give 7 / 3 = 2, plus 1 for the remainder, so 3 rows;
		// zero items give no rows.
		int rowNum = itemNumber / SIZE_ITEM_PER_ROW + (itemNumber % SIZE_ITEM_PER_ROW == 0 ? 0 : 1);
		LayoutInflater inflater = LayoutInflater.from(context);
		
		mItemGroupPanes = new ViewGroup[rowNum];
		// The holder array is sized past itemNumber to the end of the last row: for 7 items, 7 +
		// (3 - 1) = 9 slots, which the three rows fill.
		mItemViews = new ThemeMoreItemHolder[itemNumber + (SIZE_ITEM_PER_ROW - itemNumber % SIZE_ITEM_PER_ROW)];
		for (int i = 0; i < rowNum; i++) {
			mItemGroupPanes[i] = (ViewGroup)inflater.inflate(R.layout.shop_view_thememore_items_3x1, null);
			mItemViews[i * SIZE_ITEM_PER_ROW + 0] = new ThemeMoreItemHolder((ViewGroup)mItemGroupPanes[i].findViewById(R.id.shopContentThemeMoreItem1View));
			mItemViews[i * SIZE_ITEM_PER_ROW + 1] = new ThemeMoreItemHolder((ViewGroup)mItemGroupPanes[i].findViewById(R.id.shopContentThemeMoreItem2View));
			mItemViews[i * SIZE_ITEM_PER_ROW + 2] = new ThemeMoreItemHolder((ViewGroup)mItemGroupPanes[i].findViewById(R.id.shopContentThemeMoreItem3View));
			// The second argument is true for every row after the first, so the layout params can
			// differ for the top row.
			mItemsRootPane.addView(mItemGroupPanes[i], BoxViewInflater.createItemLayoutParams(context, i != 0));
		}
	}
}
