package com.cysanix.cardviewer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cardviewer.model.CardBox;

import java.util.ArrayList;

/**
 * The boxes of the card catalogue: each box is a titled group of cards. In list type there is one
 * box whose cards are a CardItemList that grows page by page.
 */
public class CardContentAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<CardBox> mBoxes;
	private final boolean mListType;
	private CardItemList mCardItemList;

	public CardContentAdapter(Context context, ArrayList<CardBox> boxes, boolean listType) {
		mContext = context;
		mBoxes = boxes;
		mListType = listType;
		if (listType && !boxes.isEmpty()) {
			ArrayList<CardItem> items = boxes.get(0).getCardItems();
			mCardItemList = new CardItemList(context, items == null ? new ArrayList<CardItem>() : new ArrayList<CardItem>(items));
		}
	}

	/** The cards of the list-type box, null in composite type. */
	public CardItemList getCardItemList() {
		return mCardItemList;
	}

	@Override
	public int getCount() {
		return mBoxes.size();
	}

	@Override
	public CardBox getItem(int position) {
		return mBoxes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardBox box = mBoxes.get(position);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (box.getTitle() != null) {
			TextView title = new TextView(mContext);
			title.setText(box.getTitle());
			layout.addView(title);
		}
		if (mListType && position == 0 && mCardItemList != null) {
			for (int i = 0; i < mCardItemList.getCount(); i++) {
				layout.addView(mCardItemList.getView(i, null, layout));
			}
		} else if (box.getCardItems() != null) {
			CardItemList items = new CardItemList(mContext, box.getCardItems());
			for (int i = 0; i < items.getCount(); i++) {
				layout.addView(items.getView(i, null, layout));
			}
		}
		return layout;
	}
}
