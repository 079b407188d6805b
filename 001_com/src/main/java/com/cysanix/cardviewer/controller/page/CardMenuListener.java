package com.cysanix.cardviewer.controller.page;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.fragment.FullCardFragment;
import com.cysanix.cfw.Card;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.FullCard;
import com.cysanix.cfw.internal.CardManagerProxy;

import java.util.ArrayList;

/**
 * A full card page: one card of a home (CardItem) shown by a FullCardFragment, in the pager when
 * it is attached to the home, or in FullCardActivity. It passes the title bar's menu choices on to
 * the card's FullCard.
 */
public class CardMenuListener extends PageInstance {
	private final FragmentActivity mActivity;
	private CardItem mCardItem;
	private FullCardFragment mFragment;
	private boolean mToggled;

	public CardMenuListener(FragmentActivity activity, CardItem cardItem) {
		mActivity = activity;
		mCardItem = cardItem;
	}

	@Override
	public Fragment getFragment() {
		return getFullCardFragment();
	}

	public FullCardFragment getFullCardFragment() {
		if (mFragment == null) {
			mFragment = new FullCardFragment(this);
			android.os.Bundle args = new android.os.Bundle();
			args.putString(FullCardFragment.ARG_CARD_ID, mCardItem.getCardId());
			mFragment.setArguments(args);
		}
		return mFragment;
	}

	/** Shows the full card in the activity's full card container (FullCardActivity). */
	public void init() {
		mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.flFullcardContainer, getFullCardFragment()).commitAllowingStateLoss();
	}

	private boolean isFragmentShown() {
		return mFragment != null && mFragment.isAdded() && mFragment.getView() != null;
	}

	public CardItem getCardItem() {
		return mCardItem;
	}

	public CardItem getProperties() {
		return mCardItem;
	}

	public void setCardItem(CardItem cardItem) {
		mCardItem = cardItem;
	}

	@Override
	public CardContext getCardContext() {
		return mCardItem == null ? null : CardManagerProxy.getInstance().getCardContexts().get(mCardItem.getCardId());
	}

	private FullCard getFullCard() {
		CardContext cardContext = getCardContext();
		return cardContext == null ? null : cardContext.getFullCard();
	}

	@Override
	protected ArrayList<Card> getCards() {
		ArrayList<Card> cards = new ArrayList<Card>();
		FullCard fullCard = getFullCard();
		if (fullCard != null) {
			cards.add(fullCard);
		}
		return cards;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/** Shows the card's title again. */
	public void refreshView() {
		if (isFragmentShown()) {
			mFragment.updateTitle();
		}
	}

	/** The page has become the one shown. */
	public void onFullPageShown() {
		if (isFragmentShown()) {
			mFragment.onPageSelected();
		}
	}

	public void dismissDialog() {
		if (mFragment != null && mFragment.isAdded()) {
			mFragment.dismissAllDialog();
		}
	}

	public boolean isToggled() {
		return mToggled;
	}

	/** The toggle of the title bar changed: the card switches with it. */
	public void onToggleChanged(boolean toggled) {
		mToggled = toggled;
		FullCard fullCard = getFullCard();
		if (fullCard != null) {
			fullCard.onToggle();
		}
	}

	/** The card paints the status bar in its title bar colour when it gives one. */
	public boolean isStatusBarColorRequired() {
		CardManagerProxy.CardMergedInfoProxy info = mCardItem == null ? null : CardManagerProxy.getInstance().getCardMergedInfo(mCardItem.getCardId());
		return info != null && info.mDefaultTitleBarBgColor != null;
	}

	/** A menu of the title bar (a CardContext.TYPE_MENU_* value) was chosen. */
	public void onMenuSelected(int menuType) {
		FullCard fullCard = getFullCard();
		if (fullCard == null) {
			return;
		}
		switch (menuType) {
		case CardContext.TYPE_MENU_EXECUTEAPP:
			fullCard.onExecuteApp();
			break;
		case CardContext.TYPE_MENU_SHOWGUIDE:
			fullCard.onShowGuide();
			break;
		case CardContext.TYPE_MENU_LOGIN:
		case CardContext.TYPE_MENU_LOGOUT:
			fullCard.onLogInOut();
			break;
		case CardContext.TYPE_MENU_REFRESH:
			fullCard.update();
			break;
		case CardContext.TYPE_MENU_TOGGLE:
			fullCard.onToggle();
			break;
		case CardContext.TYPE_MENU_SETTINGS:
			fullCard.onSettings();
			break;
		case CardContext.TYPE_MENU_SEARCH:
			fullCard.onSearch();
			break;
		default:
			break;
		}
	}
}
