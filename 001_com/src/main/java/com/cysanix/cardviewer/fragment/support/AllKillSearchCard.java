/*
 * Describes the instant-search card on a home page: it derives a per-home card id, stores a
 * default CardItem record, builds the edit-screen tile and inflates the live card view. The
 * constructor reads the PageController and CardContractManager singletons and the current home id,
 * so every id and record this instance produces belongs to that one home.
 */
package com.cysanix.cardviewer.fragment.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.custom.tile.TileView;
import com.cysanix.cardviewer.data.CardItem2;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.flurry.CardViewerEventTracker;
import com.cysanix.cardviewer.fragment.EditHomeFragment;
import com.cysanix.cardviewer.fragment.listener.EditHomeFragmentListener;

import java.util.HashMap;

public class AllKillSearchCard {
	
	public final static String CARD_NAME_KO = "올킬 검색";
	public final static String CARD_NAME_EN = "All Kill Search";
	public final static String CARD_CONTEXT = "AllKillSearchCardContext";
	public final static int CARD_DEFAULT_TYPE = 2;
	/**
	 * Parsed by stripping "dp": "41dp" becomes "41", giving a height of 41.
	 */
	public final static String CARD_HEIGHT = "41dp";
	
	private Context mContext;
	private PageController mPageController;
	private CardContractManager mCardContractManager;
	/**
	 * Read once at construction; ids and records keep this value even if the current home changes
	 * later.
	 */
	private long mHomeId;
	
	public AllKillSearchCard(Context context) {
		mContext = context;
		mPageController = PageController.getInstance();
		mCardContractManager = CardContractManager.getInstance();
		mHomeId = mPageController.getHomeId();
	}
	
	public String getCardName() {
		return mContext.getString(R.string.home_card_all_kill_search_card_disp_name);
	}
	
	/**
	 * For home id 7 the id is the package name, then ":AllKillSearchCardContext:", the Korean card
	 * name and "_7", so each home gets its own card id.
	 */
	public String getCardId() {
		StringBuilder builder = new StringBuilder().append(mContext.getPackageName())
													.append(":")
													.append(CARD_CONTEXT)
													.append(":")
													.append(CARD_NAME_KO)
													.append("_")
													.append(mHomeId);
		return builder.toString();
	}
	
	/**
	 * Inserts a new unselected, undeleted record into the database and puts the same object into
	 * the caller's map under its id, replacing any entry already there.
	 */
	public void addToDB(HashMap<String, CardItem> cardListRealToDB, boolean isVisible) {
		String cardId = getCardId();
		CardItem cardItem = new CardItem();
		cardItem.setSelected(false);
		cardItem.setTitle(getCardName());
		cardItem.setCardId(cardId);
		cardItem.setHomeId(mHomeId);
		cardItem.setHomeName(mPageController.getHomeName());
		cardItem.setHeight(Integer.valueOf(CARD_HEIGHT.replaceAll("dp", "")));
		// The stored type is whatever CardDataHelper returns for this home and CARD_DEFAULT_TYPE,
		// not the constant itself.
		int convertedType = CardDataHelper.getConvertedType(mCardContractManager, mHomeId, CARD_DEFAULT_TYPE);
		cardItem.setType(convertedType);
		cardItem.setVisible(isVisible);
		cardItem.setDeleted(false);
		mCardContractManager.insertCardItem(cardItem);
		cardListRealToDB.put(cardId, cardItem);
	}
	
	/**
	 * Returns null for a null item. A visible item yields a live view tagged with its id plus its
	 * stored raw type; a hidden one yields no view, type -1 and an off-card record built with
	 * CARD_DEFAULT_TYPE that carries the callback.
	 */
	public EditHomeFragment.TileArgument getTileArgument(CardItem cardItem, TileView tileView, EditHomeFragmentListener listener, CardItem2.OffCardListener offCardCallback) {
		EditHomeFragment.TileArgument tileArg = null;
		if (cardItem != null) {
			String cardId = cardItem.getCardId();
			CardEditor.Builder builder = new CardEditor.Builder(mContext, tileView);
			builder.setCardId(cardId);
			builder.setCardName(getCardName());
			builder.setEditHomeFragmentListener(listener);
			// Overwrites any stored height so the tile is always sized from CARD_HEIGHT.
			cardItem.setHeight(Integer.valueOf(CARD_HEIGHT.replaceAll("dp", "")));
			builder.setCardHeight(cardItem.getCardHeight(mContext));
			builder.setInternalCard(cardItem.isInternalCard());
			Resources resources = mContext.getResources();
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_allkill);
			// A failed decode leaves the builder without an icon.
			if (bitmap != null) {
				builder.setCardIcon(bitmap);
			}
			if (cardItem.isVisible()) {
				int rawType = cardItem.getCardType();
				builder.setCardRawType(rawType);
				View view = builder.getCardView();
				view.setTag(cardId);
				tileArg = new EditHomeFragment.TileArgument(true, view, rawType, null);
			} else {
				builder.setCardType(CARD_DEFAULT_TYPE);
				CardItem2 offCardInfo = builder.getOffCardInfo();
				offCardInfo.setCardId(cardId);
				offCardInfo.setListener(offCardCallback);
				offCardInfo.setSelected(false);
				tileArg = new EditHomeFragment.TileArgument(false, null, -1, offCardInfo);
			}
		}
		return tileArg;
	}
	
	/**
	 * Matches on the context part only, so this card's ids from every home match; an id that
	 * CommonUtils.isEmpty reports empty gives false.
	 */
	public static boolean isAllKillSearchCard(String cardId) {
		boolean isAllKillSearchCard = false;
		if (!CommonUtils.isEmpty(cardId)) {
			isAllKillSearchCard = cardId.contains(CARD_CONTEXT);
		}
		return isAllKillSearchCard;
	}
	
	public View getAllKillSearchCardView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.card_all_kill_search, null);
		View voiceButton = view.findViewById(R.id.all_kill_search_card_voice);
		// One listener serves the card and its voice button, so both send the same tracking event;
		// nothing happens while no operator is set.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CardViewerOperator operator = mPageController.getCardViewerOperator();
				if (operator != null) {
					// voice search when the voice button was tapped, text search otherwise
					operator.openInstantSearch(v == voiceButton);
					CardViewerEventTracker.sendEvent(
							mContext, CardViewerEventTracker.Event.EVENT_INSTANTSEARCH_MINICARD_TAP);
				}
			}
		};
		view.setOnClickListener(clickListener);
		voiceButton.setOnClickListener(clickListener);
		return view;
	}
}
