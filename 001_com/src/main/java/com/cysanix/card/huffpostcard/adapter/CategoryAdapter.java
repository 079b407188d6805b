/*
 * Adapts a list of CategoryInfo entries to rows that show each name and an on/off toggle image.
 * Tapping the toggle flips the entry's enabled flag in place, so getCategories returns the edited
 * entries in adapter order.
 */
package com.cysanix.card.huffpostcard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.card.huffpostcard.model.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the category setting: the name and a switch that shows or hides the category.
 */
public class CategoryAdapter extends ArrayAdapter<CategoryInfo> {
	/**
	 * Row layout to inflate; it must contain the title view and the toggle view looked up in
	 * getView.
	 */
	private final int mResource;

	public CategoryAdapter(Context context, int resource, List<CategoryInfo> categories) {
		super(context, resource, categories);
		mResource = resource;
	}

	public CategoryInfo getCategory(int position) {
		return getItem(position);
	}

	/** The categories in their current order. */
	public ArrayList<CategoryInfo> getCategories() {
		ArrayList<CategoryInfo> list = new ArrayList<CategoryInfo>();
		for (int i = 0; i < getCount(); i++) list.add(getItem(i));
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is rebound rather than inflated again, so every view it holds must be
		// reset below.
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		final CategoryInfo info = getItem(position);
		((TextView) row.findViewById(R.id.tviewCategoryItemTitle)).setText(info.getName());
		final ImageView toggle = (ImageView) row.findViewById(R.id.tbtnCategoryItemEnable);
		toggle.setImageResource(info.isEnabled() ? R.drawable.huffpost_toggle_on : R.drawable.huffpost_toggle_off);
		// The listener is replaced on each bind, so a recycled row toggles the entry it now shows,
		// not the one it was first built for.
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The change lives only in the shared CategoryInfo object, and the image is
				// swapped directly instead of redrawing the list.
				info.setEnabled(!info.isEnabled());
				toggle.setImageResource(info.isEnabled() ? R.drawable.huffpost_toggle_on : R.drawable.huffpost_toggle_off);
			}
		});
		return row;
	}
}
