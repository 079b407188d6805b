package com.cysanix.cardviewer.controller.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.activity.FullCardActivity;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.custom.effect.HomePageController;
import com.cysanix.cardviewer.fragment.HomeFragment;
import com.cysanix.cardviewer.fragment.support.CardDataHelper;
import com.cysanix.cfw.Card;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.MiniCard;
import com.cysanix.cfw.internal.CardManagerProxy;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home page of the pager: a card home (HomeInfo), its cards and its HomeFragment. A tap on a
 * mini card opens its full card: the full page when the card is attached to the home, else
 * FullCardActivity.
 */
public class HomeInfoProvider extends PageInstance {
	private final FragmentActivity mActivity;
	private HomeInfo mHomeInfo;
	private HomeFragment mFragment;
	private ArrayList<CardItem> mCardList = new ArrayList<CardItem>();
	private Bundle mSavedState;
	private boolean mEditMode;

	private final MiniCard.Callback mMiniCardCallback = new MiniCard.Callback() {
		@Override
		public void onShowFullCard(CardContext cardContext) {
			showFullCard(cardContext);
		}
	};

	public HomeInfoProvider(FragmentActivity activity, HomeInfo homeInfo) {
		mActivity = activity;
		mHomeInfo = homeInfo;
	}

	@Override
	public Fragment getFragment() {
		if (mFragment == null) {
			mFragment = new HomeFragment(this);
		}
		return mFragment;
	}

	private boolean isFragmentShown() {
		return mFragment != null && mFragment.isAdded() && mFragment.getView() != null;
	}

	public HomeInfo getHomeInfo() {
		return mHomeInfo;
	}

	/** Another home gets a fragment of its own: a HomeFragment draws the home it was made for. */
	public void setHomeInfo(HomeInfo homeInfo) {
		if (homeInfo.getId() != mHomeInfo.getId()) {
			mFragment = null;
		}
		mHomeInfo = homeInfo;
	}

	/**
	 * Reads the home's cards from the card store; while the viewer asks for it (the operator's
	 * refresh flag), the installed cards are first brought into the home.
	 */
	public void load() {
		CardViewerOperator operator = PageController.getInstance().getCardViewerOperator();
		if (operator != null && operator.isRefreshExternalCard()) {
			new CardDataHelper(mActivity).refreshExternalCardInHome(true, true);
		}
		mCardList = CardContractManager.getInstance().getCardList(mHomeInfo.getId(), null);
	}

	/** The cards read by the last load. */
	public ArrayList<CardItem> getCardList() {
		return mCardList;
	}

	public void restoreState(Bundle state) {
		mSavedState = state;
	}

	public Bundle getSavedState() {
		return mSavedState;
	}

	public MiniCard.Callback getMiniCardCallback() {
		return mMiniCardCallback;
	}

	/** Opens a card's full view: its page when it is attached to the home, else FullCardActivity. */
	public void showFullCard(CardContext cardContext) {
		PageController pageController = PageController.getInstance();
		String cardId = cardContext.getId();
		if (pageController.isAttached(cardId)) {
			pageController.moveToPage(pageController.getIndexByCardId(cardId));
			return;
		}
		Intent intent = new Intent(mActivity, FullCardActivity.class);
		intent.putExtra("CardContextId", cardId);
		intent.putExtra("homeId", mHomeInfo.getId());
		mActivity.startActivity(intent);
	}

	/**
	 * The mini cards the home shows: of each enabled card, the one form its tile takes (the
	 * rectangle for tile type 0, else the square, as CardViewMapper picks it).
	 */
	@Override
	protected ArrayList<Card> getCards() {
		ArrayList<Card> cards = new ArrayList<Card>();
		HashMap<String, CardContext> cardContexts = CardManagerProxy.getInstance().getCardContexts(".*_" + mHomeInfo.getId() + "$");
		for (CardItem item : mCardList) {
			CardContext cardContext = cardContexts.get(item.getCardId());
			MiniCard miniCard = cardContext == null || !item.isEnabled() ? null : cardContext.getMiniCard(item.getType() == 0 ? 2 : 1);
			if (miniCard != null) {
				cards.add(miniCard);
			}
		}
		return cards;
	}

	/** The home's mini cards are attached with the callback that opens their full cards. */
	@Override
	public void onAttach(android.app.Activity activity) {
		for (Card card : getCards()) {
			card.setCallback(mMiniCardCallback);
		}
		super.onAttach(activity);
	}

	/** Draws the home's tiles again from the card store. */
	public void refreshCards() {
		load();
		if (isFragmentShown()) {
			mFragment.refreshTile();
		}
	}

	/** Shows the home's name again. */
	public void refreshView() {
		if (isFragmentShown()) {
			mFragment.updateHomeName();
		}
	}

	/** Reads the home again (its name may have changed in the menu) and shows it. */
	public void reloadHomeList() {
		HomeInfo home = CardContractManager.getInstance().getHome(mHomeInfo.getId());
		if (home != null) {
			home.setDefault(mHomeInfo.isDefault());
			mHomeInfo = home;
		}
		refreshView();
	}

	/** Shows the home that is current now. */
	public void moveToCurrentHome() {
		PageController.getInstance().refresh();
	}

	public void addCard(CardContext cardContext, CardItem cardItem) {
		mCardList.add(cardItem);
		if (isFragmentShown()) {
			mFragment.addCardToTile(cardContext, cardItem);
		}
	}

	public void onPageSelected() {
		if (isFragmentShown()) {
			mFragment.setStatusBarColor();
			mFragment.adjustBackPress();
		}
	}

	public void dismissDialog() {
		if (mFragment != null) {
			mFragment.dismissDialog();
		}
	}

	public boolean isEditMode() {
		return mEditMode;
	}

	public void setEditMode(boolean editMode) {
		mEditMode = editMode;
	}

	/** An action that runs when the home comes back from the side menu. */
	public void setPendingAction(HomePageController.OnHomePageActionListener action) {
		if (mFragment != null) {
			mFragment.setShrinkNExpandCallBack(action);
		}
	}

	/** Touches above this y (the title bar) are not page swipes. */
	public int getTouchTopBoundary() {
		return isFragmentShown() ? mFragment.getTitleBarBottom() : 0;
	}
}
