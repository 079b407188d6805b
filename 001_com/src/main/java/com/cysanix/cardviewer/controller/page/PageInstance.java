package com.cysanix.cardviewer.controller.page;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cysanix.cardviewer.fragment.support.CardDataHelper;
import com.cysanix.cfw.Card;
import com.cysanix.cfw.CardContext;

import java.util.ArrayList;

/**
 * One page of the card pager (the home page or a full card): it makes the page's fragment and
 * passes the fragment's lifecycle on to the cards the page shows.
 */
public abstract class PageInstance {

	/** The page's fragment, made on first use. */
	public abstract Fragment getFragment();

	/** The card context of a full card page; null for the home page. */
	public CardContext getCardContext() {
		return null;
	}

	/** The cards whose lifecycle follows the page's fragment. */
	protected abstract ArrayList<Card> getCards();

	public void onAttach(Activity activity) {
		for (Card card : getCards()) {
			card.setCardViewer(new CardDataHelper(activity).getICardViewerInterface());
			card.onAttach(activity);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		for (Card card : getCards()) {
			card.onCreate(savedInstanceState);
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		for (Card card : getCards()) {
			card.onActivityCreated(savedInstanceState);
		}
	}

	public void onStart() {
		for (Card card : getCards()) {
			card.onStart();
		}
	}

	public void onResume() {
		for (Card card : getCards()) {
			card.onResume();
		}
	}

	public void onPause() {
		for (Card card : getCards()) {
			card.onPause();
		}
	}

	public void onStop() {
		for (Card card : getCards()) {
			card.onStop();
		}
	}

	public void onDestroyView() {
		for (Card card : getCards()) {
			card.onDestroyView();
		}
	}

	public void onDestroy() {
		for (Card card : getCards()) {
			card.onDestroy();
		}
	}

	public void onDetach() {
		for (Card card : getCards()) {
			card.onDetach();
		}
	}

	/** Asks the page's cards to update their data. */
	public void update() {
		for (Card card : getCards()) {
			card.update();
		}
	}

	/** The viewer comes back to the front. */
	public void activate() {
		onResume();
	}

	/** The viewer goes to the back. */
	public void deactivate() {
		onPause();
	}
}
