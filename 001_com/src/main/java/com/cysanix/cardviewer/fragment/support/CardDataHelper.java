/*
 * Manages a home's card records. It builds card context ids and tells the app, web and image card
 * kinds apart by substring match on their class names. It also keeps the stored card list in step
 * with the cards the card manager proxy reports as installed. refreshExternalCardInHome is the
 * main path: it prunes stored cards whose context is gone, re-adds the all-kill search card if it
 * is absent, orders the installed external cards and inserts any missing ones through
 * addExternalCard and getCardProperties. Every insert registers and loads the card context in
 * CardManagerProxy before the item is built and written to CardContractManager. The home id,
 * operator and singletons are captured once in the constructor and shared by the instance methods,
 * and mEnableCardCount is reset at the start of each refresh and capped by addExternalCard.
 */
package com.cysanix.cardviewer.fragment.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.cysanix.card.app.AppCardContext;
import com.cysanix.card.call.CallCardContext;
import com.cysanix.card.fortuneint.FortuneCardContext;
import com.cysanix.card.huffpostcard.HuffPostCardContext;
import com.cysanix.card.image.ImageCardContext;
import com.cysanix.card.weather.WeatherCardContext;
import com.cysanix.card.webview.WebViewCardContext;
import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.util.PrefStore;
import com.cysanix.cardviewer.util.StatusBarUtils;
import com.cysanix.cardviewer.fragment.BaseFragment.BaseFragmentListener;
import com.cysanix.cardviewer.fragment.contents.WebContentsFragment;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.ICardViewer;
import com.cysanix.cfw.internal.CardManagerProxy;
import com.cysanix.cfw.internal.CardManagerProxy.CardMergedInfoProxy;
import com.cysanix.cfw.internal.CardManagerProxy.UncaughtExceptionListener;
import com.cysanix.launcher.cardui.service.CardInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This big boy is for handling card related information/data.<br/>
 * You can easily get a card context id and is it a inner card, the inner cards are app card, web card and image card<br/>
 * You can discover other things by looking at this class.<br/>
 */
public class CardDataHelper {

	/**
	 * Matched by substring in isEnableCardInForeignLanguage, so any context name containing this
	 * prefix is enabled when the language is not Korean.
	 */
	public static final String EXTERNAL_CARD_PKG_HEAD = "com.cysanix.card."; // 외부카드 패키지 헤드
	public static final String EXTRA_CARD_PKG_HEAD_1 = "com.saltlux.zinynews.";
	public static final String EXTRA_CARD_PKG_HEAD_2 = "com.ATsolution.TCard";
	/**
	 * Bundle key read by getCardProperties; when it is present it chooses the view type, and value
	 * 1 also recomputes the height from the screen width, while the home id extra is then ignored.
	 */
	public static final String EX_PARAM_CROP_MODE = "crop_mode";
	/**
	 * Bundle key read by getCardProperties only when no crop mode is given; a value of -1 keeps
	 * the helper's own home id.
	 */
	public static final String EX_PARAM_HOME_ID = "home_id";
	public static final String APP_CARD_CONTEXT = AppCardContext.class.getCanonicalName();
	public static final String WEB_CARD_CONTEXT = WebViewCardContext.class.getCanonicalName();
	public static final String IMAGE_CARD_CONTEXT = ImageCardContext.class.getCanonicalName();
	public static final String CALL_CARD_CONTEXT = CallCardContext.class.getCanonicalName();
	public static final String WEATHER_CARD_CONTEXT = WeatherCardContext.class.getCanonicalName();
	public static final String FORTUNE_CARD_CONTEXT = FortuneCardContext.class.getCanonicalName();
	public static final String HUFFPOST_CARD_CONTEXT = HuffPostCardContext.class.getCanonicalName();
	/**
	 * The refresh pass never deletes stored cards with these contexts, and
	 * getExternalCardMergedInfoProxy drops them from the installed list.
	 */
	public static final List<String> INNER_CARD_CONTEXT_LIST = Arrays.asList(APP_CARD_CONTEXT, WEB_CARD_CONTEXT, IMAGE_CARD_CONTEXT);
	/**
	 * Built-in card contexts.<br/>
	 */
	public static final List<String> INTERNAL_CARD_CONTEXT_LIST = Arrays.asList(CALL_CARD_CONTEXT, WEATHER_CARD_CONTEXT, FORTUNE_CARD_CONTEXT, HUFFPOST_CARD_CONTEXT);

	/**
	 * 다국어에서 사용가능한 카드 목록<br/>
	 */
	private final String[] ENABLE_FOREIGN_LANGUAGE_CARDS = { EXTERNAL_CARD_PKG_HEAD, CALL_CARD_CONTEXT, WEATHER_CARD_CONTEXT, HUFFPOST_CARD_CONTEXT, EXTRA_CARD_PKG_HEAD_1, EXTRA_CARD_PKG_HEAD_2 };

	/**
	 * 콘텐츠 필터가 적용되는 카드 목록<br/>
	 */
	private final String[] CONTENTS_FILTER_CARDS = { FORTUNE_CARD_CONTEXT };

	/**
	 * Number of enabled external cards, capped when new cards are added.<br/>
	 */
	private int mEnableCardCount; // 활성화 카드 갯수
	private Context mContext;
	private CardContractManager mCardContractManager;
	private PageController mPageController;
	private CardManagerProxy mCardManagerProxy;
	/**
	 * Read once at construction; getCardContextId, getCardProperties, the refresh and the badge
	 * and crash handlers all use this value, while updateWebViewCardInfo reads the page
	 * controller's current home id.
	 */
	private long mHomeId;
	private String mThisPackageName;
	private CardViewerOperator mOperator;
    /**
     * Margin dimension subtracted twice from the screen width when a crop-mode card's height is
     * computed.
     */
    private final int TILE_VIEW_EXTRA_MARGIN_ID = com.cysanix.cardviewer.R.dimen.dp11;

	/**
	 * Constructor<br/>
	 * @param context
	 */
	public CardDataHelper(Context context) {
		// The home id and operator are copied from PageController here, so later changes there are
		// not seen by this instance.
		mContext = context;
		mCardContractManager = CardContractManager.getInstance();
		mPageController = PageController.getInstance();
		mCardManagerProxy = CardManagerProxy.getInstance();
		mHomeId = mPageController.getHomeId();
		mThisPackageName = mContext.getPackageName();
		mOperator = mPageController.getCardViewerOperator();
	}
	
	/** 카드 컨택스트 아이디를 얻어옵니다.*/
	public String getCardContextId(final String pkgName, final String fullCardName) {
		return getCardContextId(mHomeId, pkgName, fullCardName);
	}
	
	/** 카드 컨택스트 아이디를 얻어옵니다.*/
	public String getCardContextId(long homeId, final String pkgName, final String fullCardName) {
		// Example: with this app's package P, pkgName "a.b", card name "X" and home 3, the id is
		// "P:a.b:X_3".
		return mContext.getPackageName() + ":" + pkgName + ":" + fullCardName + "_" + homeId;
	}
	
	/**
	 * The card is a inner card?<br/>
	 * @param cardContextId
	 * @return
	 */
	public static boolean isInnerCard(final String cardContextId) {
		// Matches by substring, so an id that embeds one of the three class names anywhere counts;
		// the id must not be null here, unlike the null-checked overload below.
		return cardContextId.toString().contains(APP_CARD_CONTEXT) 
				|| cardContextId.toString().contains(WEB_CARD_CONTEXT) 
				|| cardContextId.toString().contains(IMAGE_CARD_CONTEXT);
	}

	/**
	 * is this from AllKillSearchCard<br/>
	 * @param cardContextId
	 * @return
	 */
	public static boolean isAllKillSearchCard(final String cardContextId) {
		return AllKillSearchCard.isAllKillSearchCard(cardContextId);
	}

	/**
	 * The card is a inner card?<br/>
	 * @param cardContext
	 * @return
	 */
	public static boolean isInnerCard(final CardContext cardContext) {
		// A null context gives false; otherwise its toString result is matched, so the check
		// depends on that string embedding the class name.
		return cardContext == null ? false : isInnerCard(cardContext.toString());
	}
	
	/**
	 * The card is web view card?<br/>
	 * @param cardContextId
	 * @return
	 */
	public static boolean isWebViewCard(final String cardContextId) {
		// An empty or null id gives false before the substring check.
		return !CommonUtils.isEmpty(cardContextId) && cardContextId.contains(WEB_CARD_CONTEXT);
	}
	
	/**
	 * The card is image card?<br/>
	 * @param cardContextId
	 * @return
	 */
	public static boolean isImageCard(final String cardContextId) {
		return !CommonUtils.isEmpty(cardContextId) && cardContextId.contains(IMAGE_CARD_CONTEXT);
	}
	
	/**
	 * The card is for app card?<br/>
	 * @param cardContextId
	 * @return
	 */
	public static boolean isAppCard(final String cardContextId) {
		return !CommonUtils.isEmpty(cardContextId) && cardContextId.contains(APP_CARD_CONTEXT);
	}
	
	/**
	 * 오더 맞추기<br/>
	 * @param cardMergeInfos
	 * @return
	 */
	private ArrayList<CardManagerProxy.CardMergedInfoProxy> reOrderCard(final HashMap<String, CardManagerProxy.CardMergedInfoProxy> cardMergeInfos) {
		// Contexts named here are placed first, in this order, and all other cards follow them.
		String[] defaultKORLang = new String[] {CALL_CARD_CONTEXT, WEATHER_CARD_CONTEXT, HUFFPOST_CARD_CONTEXT, FORTUNE_CARD_CONTEXT};
		String[] languangeFitter = defaultKORLang;
		if(!"ko".equals(mOperator.getLanguage())) {
			languangeFitter = new String[] {CALL_CARD_CONTEXT, WEATHER_CARD_CONTEXT, HUFFPOST_CARD_CONTEXT, FORTUNE_CARD_CONTEXT};
		}

		final ArrayList<CardManagerProxy.CardMergedInfoProxy> sortedCardMergedInfos = new ArrayList<CardManagerProxy.CardMergedInfoProxy>();
		// Lookups go through a shallow clone while removals hit the caller's map, so after the
		// call the passed map holds only the cards that were not placed first.
		final HashMap<String, CardManagerProxy.CardMergedInfoProxy> clonedCardInfo = (HashMap<String, CardManagerProxy.CardMergedInfoProxy>) cardMergeInfos.clone();
		for(final String cardKey : languangeFitter) {
			if(clonedCardInfo.containsKey(cardKey)) {
				sortedCardMergedInfos.add(clonedCardInfo.get(cardKey));
				cardMergeInfos.remove(cardKey);
			}
		}
		// The remaining cards keep HashMap iteration order, which is unspecified.
		sortedCardMergedInfos.addAll(cardMergeInfos.values());

		return sortedCardMergedInfos;
	}

	/**
	 * 홈화면에 외부 카드들을 갱신합니다. 없다면 추가<br/>
	 */
	public void refreshExternalCardInHome(boolean mAddEnabled, boolean isLoadCard) {
		// Installed external cards keyed by card context; this map decides which stored cards
		// survive the pass below.
		final HashMap<String, CardManagerProxy.CardMergedInfoProxy> cardMergeInfos = getExternalCardMergedInfoProxy();
		// Recounted from the stored rows on each refresh before addExternalCard applies its cap.
		mEnableCardCount = 0;
		final HashMap<String, CardItem> items = new HashMap<String, CardItem>();
		// A null filter returns the whole card list for the home; items collects the ids kept, so
		// the second pass only adds cards not already stored.
		final ArrayList<CardItem> cardItems = mCardContractManager.getCardList(mHomeId, null);
		AllKillSearchCard allKillSearchCard = new AllKillSearchCard(mContext);
		if(cardItems != null) {
			final int size = cardItems.size();
			for(int i = 0; i < size; i++) {

				CardItem cardItem = cardItems.get(i);
				final String cardId = cardItem.getCardId(); // PAKAGE:CONTEXT:NAME
				// The stored id must contain a ':' so that split[1] exists.
				final String[] split = cardId.split(":");

				final String cardContext = split[1]; // CONTEXT
				// All-kill search cards are kept whether or not they appear in the installed list.
				if (isAllKillSearchCard(cardId)) {
					items.put(cardId, cardItem); // 다시 넣어주기
				}
				else if(cardContext != null && !INNER_CARD_CONTEXT_LIST.contains(cardContext) && !cardMergeInfos.containsKey(cardContext)) {
					removeCardDataNProxy(i, cardItems);
				} else {
					items.put(cardId, cardItem); // 다시 넣어주기
					// Only enabled non-inner cards count toward the cap.
					if(cardItem.isEnabled() && !CardDataHelper.isInnerCard(cardContext)) {
						mEnableCardCount++;
					}
				}

			}
		}

		// 전체검색 카드 떤져준다
		if (items.get(allKillSearchCard.getCardId()) == null) {
			// Adds the search card only when the first pass did not keep it.
			allKillSearchCard.addToDB(items, mAddEnabled);
		}
		
		/* 카드 추가 호출하기 */
		int externalCardCount = 0;
		// Starts from the caller's flag; in a foreign language with isLoadCard set, each new
		// card's flag is replaced by the foreign-language check.
		boolean isEnableCard = mAddEnabled;
		final ArrayList<CardManagerProxy.CardMergedInfoProxy> sortedCardMergedInfos = reOrderCard(cardMergeInfos);
		final Iterator<CardManagerProxy.CardMergedInfoProxy> iterator = sortedCardMergedInfos.iterator();
		while(iterator.hasNext()) {
			final CardMergedInfoProxy cardMergedInfoProxy = iterator.next();
			final String cardNameKo = cardMergedInfoProxy.mCardNames.get("name_ko");
			// Same shape as the stored ids, package:context:Korean name_homeId, so a card already
			// stored is found in items and skipped.
			final String cardId = cardMergedInfoProxy.mPackageName + ":" + cardMergedInfoProxy.mCardContext + ":" + cardNameKo + "_" + mHomeId;
			
			// Counts every installed external card, whether it was already stored or is added now,
			// except the built-in ones; the total goes to the operator.
			if(!INTERNAL_CARD_CONTEXT_LIST.contains(cardMergedInfoProxy.mCardContext)) { // 기본 제공 카드를 제외하고 카운트
				externalCardCount++;
			}
			
			// Only missing cards are added; stored cards keep their enabled state and type.
			if(items.get(cardId) == null) {
				/* 다국어 일때의 콘텐츠 필터 */
				if(isLoadCard && !"ko".equals(mOperator.getLanguage())) {
					isEnableCard = isEnableCardInForeignLanguage(cardMergedInfoProxy.mCardContext);
				}
				CardItem cardItem = addExternalCard(cardId, cardNameKo, isEnableCard, cardMergedInfoProxy);
				items.put(cardId, cardItem);
			}
		}
		mOperator.setExternalCardCount(externalCardCount);
	}

	/**
	 * 다국어 지원 설정하는 카드? <br/>
	 * true : 지원, false : 미지원<br/>
	 * @param cardContext
	 * @return
	 */
	private boolean isEnableCardInForeignLanguage(final String cardContext) {
		// Substring match against each entry; the first hit gives true, and an empty or null
		// context gives false.
		boolean isCard = false;
		if(!CommonUtils.isEmpty(cardContext)) {
			for(final String defaultCardContext : ENABLE_FOREIGN_LANGUAGE_CARDS) {
				if(cardContext.contains(defaultCardContext)) {
					isCard = true;
					break;
				}
			}
		}
		return isCard;
	}

	/**
	 * 홈화면에 외부 카드들을 갱신합니다. 없다면 추가<br/>
	 */
	public void refreshExternalCardInHome(boolean mAddEnabled) {
		// Same as the two-argument form with isLoadCard false, so the foreign-language check never
		// applies.
		refreshExternalCardInHome(mAddEnabled, false);
	}

	/**
	 * 내부 카드추가 기능<br/>
	 * @param cardContextId
	 * @param metas
	 * @param name
	 * @return
	 */
	public CardMergedInfoProxy addInternalCard(final String cardContextId, final HashMap<String, Object> metas, final String name) {
		return addInternalCard(cardContextId, metas, name, null);
	}
	
	/**
	 * 내부 카드추가 기능<br/>
	 * @param cardContextId
	 * @param metas
	 * @param name
	 * @return
	 */
	public CardMergedInfoProxy addInternalCard(final String cardContextId, final HashMap<String, Object> metas, final String name, Bundle extrasBundle) {
		// The context is registered and loaded before the merged info is read, because
		// getCardProperties needs its default height.
		mCardManagerProxy.addCardContext(cardContextId, metas);
		mCardManagerProxy.loadCardContext(cardContextId);
		
		final CardMergedInfoProxy ci = mCardManagerProxy.getCardMergedInfo(cardContextId);
		// Always enabled and marked built-in and new, unlike addExternalCard, which may store the
		// card disabled.
		final CardItem cardItem = getCardProperties(cardContextId, name, true, ci, extrasBundle);
		cardItem.setBuiltIn(true);
		cardItem.setNew(true);
		mCardContractManager.insertCardItem(cardItem);
		
		// 최종 카드 컨텍스트를 받아옴
		final HashMap<String, CardContext> cardContexts = mCardManagerProxy.getCardContexts();
		final CardContext cardContext = cardContexts.get(cardContextId);
		// Adds the card to the page using the context taken from the proxy's map after loading;
		// the merged info is fetched again for the return value.
		mPageController.addCardToHome(cardContext, cardItem);
		
		return mCardManagerProxy.getCardMergedInfo(cardContextId);
	}
	
	/** 현재 카드의 카드뷰 타입을 리턴합니다. */
	public int getCurrentCardType(final String cardId) {
		// Returns -1 for an empty id or when no item is stored; a stored type 0 yields 2 and any
		// other type yields 1.
		int type = -1;
		if(!CommonUtils.isEmpty(cardId)) {
			final CardItem cardItem = mCardContractManager.getCardItem(mHomeId, cardId);
			if(cardItem != null) {
				type = cardItem.getType() == 0 ? 2 : 1;
			}
		}
		return type;
	}

	/**
	 * 웹뷰카드 정보를 DB에 저장<br/>
	 */
	public CardItem updateWebViewCardInfo(final CardContext cardContext) {
		final long homeId = mPageController.getHomeId();
		final String cardContextId = cardContext.getId();
		final CardItem cardItem = mCardContractManager.getCardItem(homeId, cardContextId);
		
		// Only web view cards are updated; for other cards, or when the metadata, the stored item
		// or the title is missing, the stored item, which may be null, is returned unchanged.
		if(cardContext.toString().contains(CardDataHelper.WEB_CARD_CONTEXT)) {
			/* meta의 title로 카드 제목을 갱신 */
			final HashMap<String, Object> metaInfo = cardContext.getMetaInfo();
			if(metaInfo != null && cardItem != null) {
				final String title = (String) metaInfo.get("title");
				if(!CommonUtils.isEmpty(title)) {
					cardItem.setTitle(title);
					mCardContractManager.updateCardItem(cardItem);
				}
			}
		}
		
		return cardItem;
	}
	
	/**
	 * ICardViewer backed by this helper<br/>
	 * @return ICardViewer
	 */
	public ICardViewer getICardViewerInterface() {
		// Forwards the type query to getCurrentCardType and the network check to CommonUtils with
		// this helper's context.
		return new ICardViewer() {
			@Override
			public int getCurrentType(String cardId) {
				return getCurrentCardType(cardId);
			}

			@Override
			public boolean checkIfNetworkAvailable() {
				return CommonUtils.isNetworkAvailable(mContext);
			}
		};
	}

	/**
	 * Registers and loads the card context before building the item, as addInternalCard does.
	 */
	private CardItem addExternalCard(final String cardId, final String name, boolean isEnableCard, final CardMergedInfoProxy ci) {
		mCardManagerProxy.addCardContext(cardId, ci.mMetas);
		mCardManagerProxy.loadCardContext(cardId);
		
		// The cap is checked before counting: with 14 enabled, an enabled card makes 15, and every
		// later card in the same refresh is stored disabled.
		if(mEnableCardCount >= 15) {
			isEnableCard = false;
		}
		else if(isEnableCard) {
			mEnableCardCount++;
		}
		
		/* 카드 정보 넣기 */
		final CardItem cardItem = getCardProperties(cardId, name, isEnableCard, ci, null);
		cardItem.setNew(true);
		// Cards from this app's own package are flagged built-in.
		if(mThisPackageName.equals(ci.mPackageName)) {
			cardItem.setBuiltIn(true);
		}
		mCardContractManager.insertCardItem(cardItem);
		return cardItem;
	}

	/**
	 * converts the card view type for the current home
	 * @param cardViewType
	 * @return
	 */
	private int getConvertedType(int cardViewType) {
		return getConvertedType(mCardContractManager, mHomeId, cardViewType);
	}
	
	/**
	 * card view type이 어떻게 오냐 따라서 conversion을 해야함<br/>
	 * @param cardContractManager
	 * @param homeRowid
	 * @param cardViewType
	 * @return
	 */
	public static int getConvertedType(final CardContractManager cardContractManager, long homeRowid, int cardViewType) {
		// Input type 2 maps to 0 without touching the database; any other input depends on the
		// home card.
		int convertedType = 3;
		if(cardViewType == 2) { /* 타입 2는 바로 변환해서 리턴 */
			convertedType = 0;
			return convertedType;
		}

		final CardItem homeItem = cardContractManager.getHomeCardItem(homeRowid);
		int type = -1;
		// A home item with id below 0 leaves type -1, which falls through to the default 3.
		if(homeItem.getId() > -1) {
			type = homeItem.getType();
		}

		switch(type) {
		// Side effect: a home card of type 3 is rewritten to 1 and saved, and 2 is returned.
		// Example: with home type 3, input 1 gives 2 and the home becomes 1, so a repeat call then
		// gives 3.
		case 3: {
			homeItem.setType(1);
			cardContractManager.updateCardItem(homeItem);
			convertedType = 2;
			break;
		}
		}

		return convertedType;
	}
	
	/**
	 * 설치된 외부 카드 정보만 모아서 돌려준다. (기본 카드와 콘텐츠 필터 카드는 제외)<br/>
	 */
	private HashMap<String, CardMergedInfoProxy> getExternalCardMergedInfoProxy() {
		// Starts from all merged infos keyed by card context, and the inner cards are removed
		// first.
		final HashMap<String, CardMergedInfoProxy> cardMergedInfos = mCardManagerProxy.getCardMergedInfo();
		
		/* 기본 카드는 뺀다.(default Card) */
		for(final String defaultCardContext : INNER_CARD_CONTEXT_LIST) {
			cardMergedInfos.remove(defaultCardContext);
		}
		
		// When the contents filter setting is on (it defaults to true) and the language is not
		// Korean, the filtered cards such as fortune are dropped too.
		if(PrefStore.Channel.COMMOM.getBoolean(mContext, PrefStore.PrefKey.COMMON_IS_USE_CONTENTS_FILTER.getKey(), true) && !"ko".equals(mOperator.getLanguage())) {
			for(final String cardContext : CONTENTS_FILTER_CARDS) {
				cardMergedInfos.remove(cardContext);
			}
		}
		
		final HashMap<String, CardMergedInfoProxy> mergedInfosMap = new HashMap<String, CardMergedInfoProxy>();
		final Set<String> cardContextKeys = cardMergedInfos.keySet();
		final Iterator<String> cardContextKeysIterator = cardContextKeys.iterator();
		/* 설치된 카드가 아니면 패스합니다. */
		while(cardContextKeysIterator.hasNext()) {
			final String cardContextId = cardContextKeysIterator.next();
			final CardMergedInfoProxy ci = cardMergedInfos.get(cardContextId);
			
			// Null entries and cards that are not installed are skipped, so the result holds only
			// installed external cards.
			if(ci == null) continue;
			
			/* 설치된 카드만 추가(Installed Card) */
			if(ci.mIsInstalled) {
				mergedInfosMap.put(cardContextId, ci);
			}
		}
		
		return mergedInfosMap;
	}
	
	/**
	 * get card property with the ci and name, enable<br/>
	 * @param cardDataItem
	 * @param name
	 * @param isEnable
	 * @param ci
	 */
	private CardItem getCardProperties(String cardDataItem, final String name, final boolean isEnable, final CardMergedInfoProxy ci, Bundle extraBundle) {
		int rowHeight = -1;
		int type = 0;
		final CardItem cardItem = new CardItem();
		cardItem.setFixed(false);
		cardItem.setTitle(name);
		cardItem.setCardId(cardDataItem);
		cardItem.setHomeId(mHomeId);
		cardItem.setHomeName(mPageController.getHomeName());
		// The default height string has "dp" stripped and is then parsed, e.g. "120dp" gives 120;
		// a value that is still not numeric after stripping throws NumberFormatException.
		rowHeight = Integer.valueOf(ci.mDefaultRectangleHeight.replaceAll("dp", ""));
		
		// An empty bundle stands in for null so the key checks below need no null test.
		if(extraBundle == null) extraBundle = new Bundle();
		
		if(extraBundle.containsKey(EX_PARAM_CROP_MODE)) {
			int cropMode = extraBundle.getInt(EX_PARAM_CROP_MODE);
			// Crop mode 1 converts type 2, which always gives 0; any other crop mode converts type
			// 1, which consults the home card.
			type = getConvertedType(cropMode == 1 ? 2 : 1);
			if(cropMode == 1) { // 화면 너비에 맞춰 높이값 조절해 준다.
				// The height is the screen width minus twice the margin, passed through dpToPx and
				// then scaled by the constant factor.
				int displayWeight = StatusBarUtils.getScreenWidth((Activity)mContext) - (CommonUtils.getDimenPixel(mContext, TILE_VIEW_EXTRA_MARGIN_ID) * 2); // 화면 너비
				int displayHeight = (int)CommonUtils.dpToPx(mContext, (float) displayWeight); // 화면 너비로 변환
				rowHeight = (int)((float) displayHeight * 0.888888888f); // 카드 높이
			}
		}
		else {
			// Disabled cards get type 0 without calling getConvertedType, so the home card is not
			// changed for them.
			type = isEnable ? getConvertedType(ci.mDefaultType) : 0;
			/* extra params */
			if(extraBundle.containsKey(EX_PARAM_HOME_ID)) {
				long homeId = extraBundle.getLong(EX_PARAM_HOME_ID, -1);
				// The extra home id replaces the helper's home id only when it is present and not
				// -1.
				if(homeId != -1) {
					cardItem.setHomeId(homeId);
				}
			}
		}
		
		cardItem.setHeight(rowHeight);
		cardItem.setType(type);
		cardItem.setEnabled(isEnable);
		return cardItem;
	}
	
	static public boolean isRealUrgentDisable(final CardMergedInfoProxy cardMergedInfo) {
		// True only for a non-null info flagged for urgent disable whose version code is at or
		// below the disable version code; e.g. version 5 with limit 7 gives true, version 8 gives
		// false.
		final boolean isUrgentDisable = (cardMergedInfo != null &&
				cardMergedInfo.mUrgentDisable &&
				(cardMergedInfo.mUrgentDisable
						&& cardMergedInfo.mVersionCode <= cardMergedInfo.mUrgentDisableVersionCode));
		return isUrgentDisable;
	}

	private void removeCardDataNProxy(final int position, final ArrayList<CardItem> cardItems) {
		final CardItem itemData = cardItems.get(position);
		final int type = itemData.getType();

		// Before deleting, a neighbour is retyped: a type 1 card sets the next item to 4 and a
		// type 2 card sets the previous item to 3, while other types leave the neighbours alone.
		int counterpartType = -1;
		CardItem counterpartCardViewData = null;
		if(type == 1) {
			counterpartCardViewData = cardItems.get(position + 1);
			counterpartType = 4;
		}
		else if(type == 2) {
			counterpartCardViewData = cardItems.get(position - 1);
			counterpartType = 3;
		}

		if(counterpartCardViewData != null) {
			counterpartCardViewData.setType(counterpartType);
			mCardContractManager.updateCardItem(counterpartCardViewData);
		}
		// Both the database row and the proxy's card context are removed.
		mCardContractManager.deleteCardItem(itemData.getId());
		mCardManagerProxy.removeCardContext(itemData.getCardId());
	}
	
	/** 크롭 이미지 카드 파일 목록을 가져온다. */
	static public ArrayList<File> getImageCardFileList(final Context context) {
		return getImageCardFileList(context, null);
	}
	
	/** 크롭 이미지 카드 파일 중 filter를 이름에 포함한 파일 목록을 가져온다. */
	static public ArrayList<File> getImageCardFileList(final Context context, final String filter) {
		// Returns an empty list when the files directory is null or cannot be listed.
		final ArrayList<File> imageCardFileList = new ArrayList<File>();
		
		final File fileDIr = context.getFilesDir();
		if(fileDIr != null) {
			final FilenameFilter filenameFilter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.contains("cropImage");
				}
			};

			File[] filelist = fileDIr.listFiles(filenameFilter);
			if(filelist != null) {
				for(final File f : filelist) {
					if(f != null) {
						// An empty filter keeps every listed file; otherwise the name must contain
						// the filter.
						if(CommonUtils.isEmpty(filter)) {
							imageCardFileList.add(f);
						}
						else {
							if(f.getName().contains(filter)) {
								imageCardFileList.add(f);
							}
						}
					}
				}
			}
		}
		
		return imageCardFileList;
	}

	/** 
	 * 홈을 완전히 삭제하는 메소드<br/>
	 */
	public void removeHome(long homeRowid) {
		// The card list is read before deleteHomeCards so that its context ids are still available
		// to remove from the proxy.
		final ArrayList<CardItem> cardItems = mCardContractManager.getCardList(homeRowid, null);
		mCardContractManager.deleteHomeCards(homeRowid);
		mCardContractManager.deleteHome(homeRowid);
		final Iterator<CardItem> iterator = cardItems.iterator();
		while(iterator.hasNext()) {
			final CardItem cardItem = iterator.next();
			mCardManagerProxy.removeCardContext(cardItem.getCardId());
		}
		
		// The filter is the home row id plus "_", e.g. "2_" for home 2. The list matches it with
		// contains, so only the files whose names start with it (CropWallpaper names them
		// "<home id>_cropImage_<time>") are deleted, not "12_..." of home 12.
		final ArrayList<File> imageCardFileList = CardDataHelper.getImageCardFileList(mContext, homeRowid + "_");
		if(imageCardFileList != null) {
			final Iterator<File> iter = imageCardFileList.iterator();
			while(iter.hasNext()) {
				final File f = iter.next();
				if(f != null && f.getName().startsWith(homeRowid + "_")) {
					f.delete();
				}
			}
		}
	}

	/**
	 * new 배지를 없앤다.<br/>
	 * @param cardContextId
	 * @param listener
	 * @return app card 또는 image card이면 true<br/>
	 */
	public boolean updateNewBadge(final String cardContextId, final BaseFragmentListener listener) {
		final long homeId = mHomeId;
		final CardItem cardItem = mCardContractManager.getCardItem(homeId, cardContextId);
		// The flag is cleared and the listener notified only when the item exists and is still
		// new; the return value depends only on the id.
		if(cardItem != null && cardItem.isNew()) {
			cardItem.setNew(false);
			mCardContractManager.updateCardItem(cardItem);
			if(listener != null) {
				listener.doAction(); // new 값을 변경했으니 리스너에 알려줍니다.
			}
		}

		return cardContextId.contains(APP_CARD_CONTEXT) || cardContextId.contains(IMAGE_CARD_CONTEXT);
	}

	static public String getCardName(final Context context, CardMergedInfoProxy cardProxy) {
		final String language = CommonUtils.getLanguage(context);

		// Falls back to the Korean name when the language is empty; any language other than "ko"
		// uses the English name.
		String realLanguage = "name_ko";
		if(!CommonUtils.isEmpty(language)) {
			realLanguage = "ko".equals(language) ? "name_ko" : "name_en";
		}
		
		final String cardName = cardProxy.mCardNames.get(realLanguage);
		return cardName;
	}
	
	static public String getCardNameEn(final Context context, CardMergedInfoProxy cardProxy) {
		// A null proxy yields an empty string, while a proxy with no English name yields null.
		String cardNameEn = "";
		if(cardProxy != null) {
			cardNameEn = cardProxy.mCardNames.get("name_en");
		}
		return cardNameEn;
	}

	/**
	 * default 용 홈의 웹사이트를 추가할 때 사용하는 메소드<br/>
	 * @param homeId
	 * @param webName
	 * @param webUrl
	 */
	private void addWebCard(final long homeId, final String webName, final String webUrl) {
		// Proceeds when either the name or the URL is non-empty.
		if(!CommonUtils.isEmpty(webName) || !CommonUtils.isEmpty(webUrl)) {
			
			WebContentsFragment.Param param = new WebContentsFragment.Param();
			param.setCardViewerOperator(mOperator);
			param.setContext(mContext);
			param.setCardDataHelper(this);
			param.setCardContractManager(mCardContractManager);
			param.setHomeId(homeId);

			String newUrl = webUrl;
			if(!newUrl.contains("http://") && !newUrl.contains("https://")) {
				newUrl = "http://" + newUrl;
			}
			WebContentsFragment.addCard(param, webName, newUrl);
		}
	}
	
	/**
	 * 홈을 추가할때 기본으로 들어가야하는 웹카드를 넣어줍니다. (한 번만 실행)<br/>
	 */
	public synchronized void addDefaultCardData() {
		// The HOME preference flag is set only after the loop, and synchronized keeps two calls on
		// this helper from both passing the check.
		final boolean isAlreadyAdded = PrefStore.Channel.HOME.getBoolean(mContext, PrefStore.PrefKey.HOME_IS_ADD_DEFAULT_DATA.getKey());
		if(!isAlreadyAdded) {
			final String[] defaultHomeList = mContext.getResources().getStringArray(com.cysanix.cardviewer.R.array.default_card_home_list);
			final String[][] defaultCardHomeWebSites = new String[][] {
					mContext.getResources().getStringArray(com.cysanix.cardviewer.R.array.default_cardhome_websites)
			};


			for(int i = 0; i < defaultHomeList.length; i++) {
				final String homeName = defaultHomeList[i];
				// Index 0 reuses the stored default home id and each later entry creates a new
				// home under the login key; ids of 0 or less are skipped.
				final long homeId = i == 0 ? PrefStore.Channel.HOME.getLong(mContext, PrefStore.PrefKey.HOME_DEFAULT_HOME.getKey()) : mCardContractManager.createHome(homeName, LoginConstants.LOGIN_KEY);

				if(homeId > 0) {
					final String[] webSites = defaultCardHomeWebSites[i];
					if(webSites != null) {
						for(final String webSitesUnit : webSites) {
							// Each entry has the form "name@url" and is split on "@" into the name
							// and the URL.
							final String[] split = webSitesUnit.split("@");
							if(webSitesUnit != null) {
								addWebCard(homeId, split[0], split[1]);
							}
						}
					}
				}
			}
			
			PrefStore.Channel.HOME.putBoolean(mContext, PrefStore.PrefKey.HOME_IS_ADD_DEFAULT_DATA.getKey(), true);
		}
	}

	public UncaughtExceptionListener getUncaughtExceptionListener() {
		UncaughtExceptionListener listener = new UncaughtExceptionListener() {

			@Override
			public void onCardsCrashed(ArrayList<String> cardList) {
				// Disables each crashed card in the helper's home and saves it.
				if(cardList != null) {
					for(final String cardId : cardList) {
						final CardItem cardItem = mCardContractManager.getCardItem(mHomeId, cardId);
						cardItem.setEnabled(false);
						mCardContractManager.updateCardItem(cardItem);
					}
				}
			}

		};
		return listener;
	}

	/**
	 * 설치된 외부 카드 정보 가져오기<br/>
	 */
	public static ArrayList<CardInfo> getInstalledCardInfoList() {
		final ArrayList<CardInfo> arrayList = new ArrayList<CardInfo>();

		// Reads the proxy singleton directly, so it works without a helper instance.
		final HashMap<String, CardMergedInfoProxy> cardMergedInfo = CardManagerProxy.getInstance().getCardMergedInfo();
		for(final String cardContextId : cardMergedInfo.keySet()) {
			final CardMergedInfoProxy ci = cardMergedInfo.get(cardContextId);
			// Keeps installed cards that are not inner cards; the title is the Korean name, and
			// the internal flag marks contexts in the built-in list.
			if(ci != null && ci.mIsInstalled && !CardDataHelper.isInnerCard(cardContextId)) {
				final String cardName = ci.mCardNames.get("name_ko");
				final String packageName = ci.mPackageName;
				final Bitmap cardIcon = ci.mCardIcon;
				final CardInfo cardInfo = new CardInfo();
				cardInfo.setCardId(cardContextId);
				cardInfo.setTitle(cardName);
				cardInfo.setPackageName(packageName);
				cardInfo.setIcon(cardIcon);
				cardInfo.setInternal(INTERNAL_CARD_CONTEXT_LIST.contains(cardContextId));

				arrayList.add(cardInfo);
			}
		}

		return arrayList;
	}
}
