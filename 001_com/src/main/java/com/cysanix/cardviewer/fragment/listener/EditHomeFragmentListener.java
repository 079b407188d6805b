/*
 * Callbacks to get a card view by id and color, remove a card, and add a CardItem2.
 */
package com.cysanix.cardviewer.fragment.listener;

import android.view.View;

import com.cysanix.cardviewer.data.CardItem2;

public interface EditHomeFragmentListener {
	View getCardView(String cardId, int thumnailColor);
	void removeCard(View view, String cardId);
	void addOffCardToAdapter(CardItem2 cardItem2);
}
