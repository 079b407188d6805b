/*
 * Builds a three-item theme box from the shop_view_themebox3 layout and exposes its views as
 * public fields for callers to fill in. The constructor is private, so the static inflate factory
 * is the only way to get an instance. inflate inflates the root, looks up the title and the item
 * group, then wraps each of the three item panes in a holder that caches its thumbnail, badge,
 * caption and overlay views.
 */
package com.cysanix.store.boxview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.R;

public class ThemeBox3View {
	public ViewGroup mRootView;

	public TextView mTitleView;
	public ViewGroup mItemGroupPane;
	public ViewGroup mLeftItemPane, mCenterItemPane, mRightItemPane;

	public ThemeBox3ItemHolder mLeftItemViewHolder, mCenterItemViewHolder, mRightItemViewHolder;

	private ThemeBox3View() {}

	public static ThemeBox3View inflate(Context context) {
		ThemeBox3View themeBox = new ThemeBox3View();
		// Inflated with a null parent, so the root is detached and the caller must add it to a
		// container itself.
		themeBox.mRootView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.shop_view_themebox3, null);
		themeBox.mTitleView = (TextView)themeBox.mRootView.findViewById(R.id.shopContentThemeBox3TitleTextView);
		themeBox.mItemGroupPane = (ViewGroup)themeBox.mRootView.findViewById(R.id.shopContentThemeBox3GroupView);
		// Item panes are searched inside the group pane, not the root, so their ids must sit under
		// that group.
		themeBox.mLeftItemPane = (ViewGroup)themeBox.mItemGroupPane.findViewById(R.id.shopContentThemeBox3Item1View);
		themeBox.mLeftItemViewHolder = new ThemeBox3ItemHolder(themeBox.mLeftItemPane);
		themeBox.mCenterItemPane = (ViewGroup)themeBox.mItemGroupPane.findViewById(R.id.shopContentThemeBox3Item2View);
		themeBox.mCenterItemViewHolder = new ThemeBox3ItemHolder(themeBox.mCenterItemPane);
		themeBox.mRightItemPane = (ViewGroup)themeBox.mItemGroupPane.findViewById(R.id.shopContentThemeBox3Item3View);
		themeBox.mRightItemViewHolder = new ThemeBox3ItemHolder(themeBox.mRightItemPane);

		return themeBox;
	}

	static class ThemeBox3ItemHolder {
		public ImageView mItemThumbImageView;
		public ImageView mItemBadgeImageView;
		public TextView mItemCaptionTextView;
		public ImageView mItemOverImageView;

		public ThemeBox3ItemHolder(ViewGroup itemView) {
			this.mItemThumbImageView = (ImageView)itemView.findViewById(R.id.shopContentThemeBox3ItemThumbImageView);
			this.mItemBadgeImageView = (ImageView)itemView.findViewById(R.id.shopContentThemeBox3ItemBadgeImageView);
			this.mItemCaptionTextView = (TextView)itemView.findViewById(R.id.shopContentThemeBox3ItemCaptionTextView);
			this.mItemOverImageView = (ImageView)itemView.findViewById(R.id.shopContentThemeBox3ItemOverImageView);
		}
	}
}
