/*
 * Shows each edition's locale array as a single-line text row in the platform's simple list item
 * layout, with element 3 as the text.
 */
package com.cysanix.card.huffpostcard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the edition list; each edition is its locale array (name at 3, code at 4).
 */
public class LocaleAdapter extends ArrayAdapter<String[]> {
	public LocaleAdapter(Context context, List<String[]> locales) {
		super(context, android.R.layout.simple_list_item_1, locales);
	}

	public String[] getLocale(int position) {
		// Out-of-range positions, such as -1 when nothing is selected, give null instead of
		// throwing.
		return position >= 0 && position < getCount() ? getItem(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
		TextView text = (TextView) row.findViewById(android.R.id.text1);
		// Each array needs at least four elements, or this throws.
		text.setText(getItem(position)[3]);
		text.setTextColor(0xFF212121);
		return row;
	}
}
