package com.cysanix.cardviewer.activity;

import android.os.Bundle;

import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.controller.PageController;

/**
 * The card viewer's host: it shows the current card home and its attached full cards in the card
 * pager, with the side menu and the screens run over the pages. It makes the operator that the
 * viewer's pages talk to and hands it to the page controller; when it goes, the viewer ends.
 */
public class MainActivity extends BaseActivity {
	public static final String ACTION_VIEW_CARD_STORE = "com.cysanix.card.VIEW_CARD_STORE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		setContentView(R.layout.cardviewer_main_activity);
		mOperator = new CardViewerOperator(this);
		PageController.getInstance().initialize(this, mOperator);
		// the launcher's home menu opens the card store through the viewer
		if (ACTION_VIEW_CARD_STORE.equals(getIntent().getAction())) {
			mOperator.showCardStore();
		}
	}

	/** The host starts afresh, without its old fragments, so it restores none of its old views' state either. */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	/** The host shows no intro picture over the home, so there is none to hide. */
	public void hideIntroSkin() {
	}

	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (PageController.getInstance().getCardViewerOperator() == mOperator) {
			PageController.getInstance().clear();
		}
	}
}
