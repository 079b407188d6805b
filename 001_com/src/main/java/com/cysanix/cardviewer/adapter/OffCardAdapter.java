/*
 * Shows the switched-off cards as list rows, each row a new frame holding the card's own editor
 * view. add and remove change the held list and then refresh the rows.
 */
package com.cysanix.cardviewer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.data.CardItem2;

import java.util.ArrayList;

/**
 * The cards of the home editor that are switched off, listed under the grid (each row is the
 * card's editor view).
 */
public class OffCardAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * The caller's list is stored as is, so changes made through either the adapter or the caller
	 * show in both.
	 */
	private final ArrayList<CardItem2> mItems;

	public OffCardAdapter(Context context, ArrayList<CardItem2> items) {
		mContext = context;
		mItems = items;
	}

	public void add(CardItem2 item) {
		mItems.add(item);
		notifyDataSetChanged();
	}

	public void remove(CardItem2 item) {
		mItems.remove(item);
		notifyDataSetChanged();
	}

	/** The height of one row, in pixels. */
	public int getItemHeight() {
		return mContext.getResources().getDimensionPixelSize(R.dimen.dp62);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public CardItem2 getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so every id after a removed card shifts down by one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call builds a new frame.
		FrameLayout row = new FrameLayout(mContext);
		View cardView = mItems.get(position).getCardView();
		if (cardView != null) {
			// A view can have only one parent, so the card view is first taken out of the row that
			// held it. Without this, addView throws.
			if (cardView.getParent() != null) {
				((ViewGroup) cardView.getParent()).removeView(cardView);
			}
			row.addView(cardView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight()));
		}
		return row;
	}
}
