package com.cysanix.cardviewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.controller.page.AttachedCard;

import java.util.ArrayList;

/**
 * The rows of the card management screen: the full cards attached to the home, in page order,
 * reordered by dragging and removed with their button.
 */
public class CardManagementAdapter extends ArrayAdapter<AttachedCard> {
	private final int mLayoutRes;
	private final ArrayList<AttachedCard> mCards;

	public CardManagementAdapter(Context context, int layoutRes, ArrayList<AttachedCard> cards) {
		super(context, layoutRes, cards);
		mLayoutRes = layoutRes;
		mCards = cards;
	}

	public AttachedCard getCard(int position) {
		return getItem(position);
	}

	/** The cards in their order now. */
	public ArrayList<AttachedCard> getCards() {
		return new ArrayList<AttachedCard>(mCards);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mLayoutRes, parent, false);
		((TextView) view.findViewById(R.id.tviewCardManagementItemTitle)).setText(getItem(position).getName());
		return view;
	}
}
