package com.cysanix.cardviewer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cysanix.cardviewer.controller.page.CardItem;

import java.util.ArrayList;

/**
 * The cards of one list-type box of the catalogue: each row shows the card's title, category and
 * install state; a tap runs the card's click action (install, update or open).
 */
public class CardItemList extends ArrayAdapter<CardItem> {

	public CardItemList(Context context, ArrayList<CardItem> items) {
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
		CardItem item = getItem(position);
		StringBuilder text = new StringBuilder(item.getTitle() == null ? "" : item.getTitle());
		if (item.getCategory() != null) {
			text.append(" - ").append(item.getCategory());
		}
		if (item.getStatus() != null) {
			text.append(" (").append(item.getStatus().name()).append(")");
		}
		row.setText(text);
		row.setTag(item);
		row.setOnClickListener(item.getClickListener());
		return row;
	}
}
