/*
 * Shows each ColorItem as a swatch: an ImageView with the item's icon over the item's colour as
 * its background. The item's selected flag becomes the view's selected state.
 */
package com.cysanix.cardviewer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cysanix.cardviewer.data.ColorItem;

import java.util.ArrayList;

/**
 * The colours a home can take, as a grid of swatches; the home's colour is shown selected.
 */
public class ColorGridAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<ColorItem> mItems;

	public ColorGridAdapter(Context context, ArrayList<ColorItem> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		ColorItem item = mItems.get(position);
		view.setImageResource(item.getIconRes());
		// getColorId is a colour resource id, resolved through the context's resources.
		view.setBackgroundColor(mContext.getResources().getColor(item.getColorId()));
		// The selected state is read from the item on each bind, so the grid must be redrawn after
		// the selection changes.
		view.setSelected(item.isSelected());
		return view;
	}
}
