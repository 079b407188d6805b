/*
 * Lists dream search results: each row inflates the row layout or reuses the recycled one, then
 * fills three text fields from one item. setItems swaps the list and keyword, and callers refresh
 * the view themselves afterwards.
 */
package com.cysanix.card.fortuneint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.card.fortuneint.network.model.DreamItem;

import java.util.ArrayList;

/**
 * Results of a dream search: the dream, its lucky number and the interpretation.
 */
public class DreamListAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Never null after construction, because setItems puts an empty list in place of null, so
	 * getCount gives 0.
	 */
	private ArrayList<DreamItem> mItems;
	private String mKeyword;

	public DreamListAdapter(Context context, ArrayList<DreamItem> items, String keyword) {
		mContext = context;
		setItems(items, keyword);
	}

	public void setItems(ArrayList<DreamItem> items, String keyword) {
		mItems = items != null ? items : new ArrayList<DreamItem>();
		mKeyword = keyword;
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
		// Reuses the recycled row when given; every text field is overwritten below, so no text
		// from an earlier item stays.
		View row = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.cv10_card_fortune_dream_row, parent, false);
		DreamItem item = mItems.get(position);
		((TextView) row.findViewById(R.id.dream_row_title)).setText(item.title);
		((TextView) row.findViewById(R.id.dream_row_number)).setText(item.number);
		((TextView) row.findViewById(R.id.dream_row_comment)).setText(item.comment);
		return row;
	}
}
