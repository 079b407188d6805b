/*
 * Holds the shared state of a news card whose square mini card, rectangle mini card and full card
 * are all created in the constructor and read back through getMiniCard and getFullCard. A locale
 * info array is chosen from resources by the saved or detected country code. Its locale code is
 * persisted in the "preference_huffPost" preferences, which also hold the category list and the
 * RSS item type list. requestRssFeedItem builds feed URLs, runs RssFeedLoader, stores the result
 * in one of two maps and passes it to the card named by CardType. The class also opens the item,
 * guide and locale setting activities and tracks which list item is selected.
 */
package com.cysanix.card.huffpostcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.toolbox.ImageLoader;
import com.cysanix.card.R;
import com.cysanix.card.huffpostcard.activity.GuideActivity;
import com.cysanix.card.huffpostcard.activity.ItemWebViewActivity;
import com.cysanix.card.huffpostcard.activity.LocaleSettingActivity;
import com.cysanix.card.huffpostcard.constants.CardConstants;
import com.cysanix.card.huffpostcard.constants.CardConstants.CagegoryType;
import com.cysanix.card.huffpostcard.constants.CardConstants.CardType;
import com.cysanix.card.huffpostcard.constants.CardConstants.RssCategory;
import com.cysanix.card.huffpostcard.loader.RssFeedLoader;
import com.cysanix.card.huffpostcard.util.AnalyticsHelper;
import com.cysanix.card.huffpostcard.util.LocaleUtil;
import com.cysanix.card.huffpostcard.model.RssData;
import com.cysanix.card.huffpostcard.model.RssDataInfo;
import com.cysanix.card.huffpostcard.model.RssItem;
import com.cysanix.cfw.CFWManagerFactory;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.FullCard;
import com.cysanix.cfw.INetworkManager;
import com.cysanix.cfw.MiniCard;

import java.util.HashMap;

public class HuffPostCardContext extends CardContext {

	private final String URL_GOOGLE_TRENDS = "https://www.google.com/trends/";

	private HuffPostRectangleMiniCard mRectangleMiniCard;
	private HuffPostSquareMiniCard mSquareMiniCard;
	private HuffPostFullCard mFullCard;
	private ImageLoader mImgLoader;

	/**
	 * Filled by the requestRssFeedItem callback for every non-category request; null until the
	 * first load completes and again after resetRssData.
	 */
	private HashMap<String, RssData> mMapRssData;
	/**
	 * Filled only by RSS_CATEGORY requests, so category results never overwrite the locale-based
	 * feed data in mMapRssData.
	 */
	private HashMap<String, RssData> mMapCategoryRssData;
	/**
	 * Index 4 holds the locale code (see saveLocaleInfo), and RssCategory indices select the feed
	 * URLs from this same array.
	 */
	private String[] mLocaleInfo;
	private boolean mIsSelectedItem = false;
	/**
	 * Stays -1 until setSelectedItemIndex is first called with isSelect true.
	 */
	private int mSelectedItemIndex = -1;

	public HuffPostCardContext(String id, Context context, HashMap<String, Object> info) {
		super(id, context, info);
		// initCard reads mContext and the preferences, so it can only run once the superclass
		// constructor has finished.
		initCard();
	}

	/**
	 * 카드 관련 객체 초기화 함수.
	 */
	private void initCard() {
		mSquareMiniCard = new HuffPostSquareMiniCard(this);
		mRectangleMiniCard = new HuffPostRectangleMiniCard(this);
		mFullCard = new HuffPostFullCard(this); 

		// 40: 네트워크 매니저
		mImgLoader = ((INetworkManager)CFWManagerFactory.getManager(40)).getImageLoader();

		// Null on first use, because the preference lookup defaults to null.
		String code = getSavedLocaleCode();
		int array = R.array.locale_us;

		// Any exception from detecting the country or looking up its array falls back to the US
		// array set in the catch.
		try{
			// 설정한 로케일 코드가 없으면(최초 사용자)
			if(code == null){
				// 로케일 코드값을 가져와서 변수에 저장.
				code = LocaleUtil.getCountryCode(mContext);
				array = LocaleUtil.getLocaleArrayId(code);
			} else{
				array = LocaleUtil.getLocaleArrayId(code);
			}
		} catch (Exception e){
			// 해당 로케일이름으로 된 array값이 없을경우 미국 기본 정보 array를 읽어서 뉴스 목록을 보여주도록 한다.
			array = R.array.locale_us;
		}

		// Saving writes element 4 back as the locale code, so a first-run detected code is
		// persisted and later starts take the saved-code branch; the chosen array must have at
		// least five entries.
		saveLocaleInfo(mContext.getResources().getStringArray(array));
	}

	@Override
	public MiniCard getMiniCard(int cardType) {		
		MiniCard card = null;

		// Type 1 returns the square card and 2 the rectangle card; any other value returns null.
		switch(cardType){
		case 1:
			card = mSquareMiniCard;
			break;
		case 2:
			card = mRectangleMiniCard;
			break;
		}

		return card;
	}

	@Override
	public FullCard getFullCard() {
		return mFullCard;
	}

	@Override
	public int[] getSupportMenuType() {
		return new int[]{ 2, 128 };
	}

	/**
	 * 현재 위치가 한국인지 나타내는 함수
	 */
	public boolean isKorean() {
		// Compares the saved code case-sensitively with "KR"; relies on initCard having already
		// saved a code, since a null result would throw here.
		return getSavedLocaleCode().equals("KR");
	}

	/**
	 * 설정된 Locale 정보를 가져오는 함수
	 */
	public String[] getLocaleInfo() {
		return mLocaleInfo;
	}

	/**
	 * SharedPreferences를 통해 Locale Code를 가져오는 함수
	 */
	public String getSavedLocaleCode() {
		SharedPreferences pref = mContext.getSharedPreferences("preference_huffPost", Context.MODE_PRIVATE);
		return pref.getString("KEY_PREF_LOCALE_CODE", null);
	}

	/**
	 * Locale 정보값을 저장하는 함수
	 */
	public void saveLocaleInfo(String[] strings) {
		mLocaleInfo = strings;

		SharedPreferences pref = mContext.getSharedPreferences("preference_huffPost", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// 4: Locale 정보 배열에서 로케일 코드 위치
		editor.putString("KEY_PREF_LOCALE_CODE", strings[4]);
		// commit writes synchronously before returning, so a following getSavedLocaleCode reads
		// the new value.
		editor.commit();
	}

	/**
	 * SharedPreferences를 통해 선택한 뉴스 카테고리 리스트를 가져오는 함수
	 */
	public String getSavedCategoryList() {
		SharedPreferences pref = mContext.getSharedPreferences("preference_huffPost", Context.MODE_PRIVATE);
		// Default value is slash-separated "index,value" pairs for indices 0 through 9, each with
		// value 1; it is used until saveCategoryList stores a list.
		return pref.getString("KEY_PREF_CATEGORY_LIST", "0,1/1,1/2,1/3,1/4,1/5,1/6,1/7,1/8,1/9,1");
	}

	/**
	 * 선택한 카테고리 리스트 값을 저장하는 함수
	 */
	public void saveCategoryList(String strings) {
		SharedPreferences pref = mContext.getSharedPreferences("preference_huffPost", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("KEY_PREF_CATEGORY_LIST", strings);
		editor.commit();
	}

	/**
	 * SharedPreferences를 통해 보여줄 RSS 리스트를 가져오는 함수
	 */
	public String getSavedRssItemTypeList() {
		SharedPreferences pref = mContext.getSharedPreferences("preference_huffPost", Context.MODE_PRIVATE);
		// Default value uses the same pair format as the category list, for indices 0 and 1.
		return pref.getString("KEY_PREF_RSSITEMTYPE_LIST", "0,1/1,1");
	}

	/**
	 * 보여줄 RSS 리스트 값을 저장하는 함수
	 */
	public void saveRssItemTypeList(String strings) {
		SharedPreferences pref = mContext.getSharedPreferences("preference_huffPost", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("KEY_PREF_RSSITEMTYPE_LIST", strings);
		editor.commit();
	}

	/**
	 * 카드에서 사용하는 ImageLoader를 가져오는 함수
	 */
	public ImageLoader getImageLoader() {
		return mImgLoader;
	}

	/**
	 * 현재 사용 중인 RSS 데이터
	 */
	public HashMap<String, RssData> getMapRssData() {
		return mMapRssData;
	}
	
	/**
	 * 카테고리 RSS 데이터
	 */
	public HashMap<String, RssData> getMapCategoryRssData() {
		return mMapCategoryRssData;
	}

	/**
	 * 저장된 RSS 데이터를 삭제하는 함수
	 */
	public void resetRssData() {
		// Both maps stay null until the next requestRssFeedItem callback refills the matching one.
		mMapRssData = null;
		mMapCategoryRssData = null;
	}

	/**
	 * Rss 아이템 목록 클리어 함수
	 */
	public void clearCardRssItemList() {
		// The full card's list is not cleared here, only the two mini cards' lists.
		mSquareMiniCard.clearRssItemList();
		mRectangleMiniCard.clearRssItemList();
	}

	/**
	 * 클릭된 아이템이 있는지 여부를 가져오는 함수
	 */
	public boolean isSelectedItem() {
		return mIsSelectedItem ;

	}

	/**
	 * 클릭된 아이템 Position 값을 가져오는 함수
	 */
	public int getSelectedItemIndex() {
		return mSelectedItemIndex;
	}

	/**
	 * 클릭된 아이템 Position 값을 설정하는 함수
	 * @param selectedPosition
	 */
	public void setSelectedItemIndex(boolean isSelect, int selectedPosition) {
		mIsSelectedItem = isSelect;
		// The index changes only on selection; deselecting keeps the previous index while
		// isSelectedItem turns false.
		if(isSelect)
			mSelectedItemIndex = selectedPosition;
	}

	/**
	 * RSS를 요청하는 함수
	 * @param cardType - 카드 타입 종류
	 * @param rssCategory - RSS카테고리 종류
	 * @param cagegory - 카테고리 종류
	 */
	public void requestRssFeedItem(final CardType cardType, final RssCategory rssCategory, CagegoryType cagegory) {
		RssDataInfo[] urls = null;
		//RSS_CATEGORY이면 category RSS로 불러줌.
		if(rssCategory != RssCategory.RSS_CATEGORY){
			urls = createUrlFromLocaleInfo();
		}else{
			urls = createUrlFromCategory(cagegory);
		}

		new RssFeedLoader(new RssFeedLoader.RssLoadListener() {

			@Override
			public void onRssLoaded(HashMap<String, RssData> result) {
				// The result is stored in its map even when the target card has been destroyed, so
				// it is still available through the getters.
				if(rssCategory == RssCategory.RSS_CATEGORY)
					mMapCategoryRssData = result;
				else
					mMapRssData = result;

				// Only the card matching cardType is updated, and only while it is not destroyed;
				// the other cards keep their current items.
				switch(cardType){
				case CARD_TYPE_SQUARE:
					if(!mSquareMiniCard.isDestroyed())
						mSquareMiniCard.setRssItem(result);

					break;
				case CARD_TYPE_RECTANGLE:
					if(!mRectangleMiniCard.isDestroyed())
						mRectangleMiniCard.setRssItem(result);
					break;
				case CARD_TYPE_FULL:
					if(!mFullCard.isDestroyed()){
						mFullCard.setRssItem(result);
					}
					break;
				}
			}
		}).execute(urls);
	}

	/**
	 * Locale 정보값을 이용하여 RSS 위치를 생성하는 함수
	 */
	private RssDataInfo[] createUrlFromLocaleInfo() {
		RssDataInfo[] urls = null;

		String[] LocaleInfo = mLocaleInfo;

		// Korea gets three URLs including news, other locales get only feed and blog. Each slot is
		// placed at its category's getIndex, so those indices must be 0 to 2 here and 0 to 1 in
		// the else branch, or the array store throws.
		if(isKorean()) {
			urls = new RssDataInfo[3];
			// The same getIndex value picks both the URL element of mLocaleInfo and the output
			// slot.
			RssDataInfo rssKoreaFeedUrl = new RssDataInfo(CardConstants.RssCategory.RSS_FEED.getTypeName(), LocaleInfo[RssCategory.RSS_FEED.getIndex()]);
			RssDataInfo rssKoreaNewsUrl = new RssDataInfo(CardConstants.RssCategory.RSS_NEWS.getTypeName(), LocaleInfo[RssCategory.RSS_NEWS.getIndex()]);
			RssDataInfo rssKoreaBlogUrl = new RssDataInfo(CardConstants.RssCategory.RSS_BLOG.getTypeName(), LocaleInfo[RssCategory.RSS_BLOG.getIndex()]);

			urls[CardConstants.RssCategory.RSS_FEED.getIndex()] = rssKoreaFeedUrl;
			urls[CardConstants.RssCategory.RSS_NEWS.getIndex()] = rssKoreaNewsUrl;
			urls[CardConstants.RssCategory.RSS_BLOG.getIndex()] = rssKoreaBlogUrl;
		}
		else {
			urls = new RssDataInfo[2];
			RssDataInfo rssWorldFeedUrl = new RssDataInfo(CardConstants.RssCategory.RSS_FEED.getTypeName(), LocaleInfo[RssCategory.RSS_FEED.getIndex()]);
			RssDataInfo rssWorldBlogUrl = new RssDataInfo(CardConstants.RssCategory.RSS_BLOG.getTypeName(), LocaleInfo[RssCategory.RSS_BLOG.getIndex()]);

			urls[CardConstants.RssCategory.RSS_FEED.getIndex()] = rssWorldFeedUrl;
			urls[CardConstants.RssCategory.RSS_BLOG.getIndex()] = rssWorldBlogUrl;
		}

		return urls;
	}
	
	/**
	 * Category에 따른 RSS feed 데이터
	 */
	private RssDataInfo[] createUrlFromCategory(CagegoryType category){
		RssDataInfo[] urls = null;
		urls = new RssDataInfo[1];
		// The category tag is appended after "kr-". For example, a tag "x" gives "...&tag=kr-x",
		// and the array holds this one URL.
		RssDataInfo rssKoreaFeedUrl = new RssDataInfo(CardConstants.RssCategory.RSS_CATEGORY.getTypeName(), String.format("http://api.huffingtonpost.com/v1/?t=tag&limit=15&site_id=44&format=rss&tag=kr-%s", category.getTag()));
		
		urls[0] = rssKoreaFeedUrl;
		
		return urls;
	}

	/**
	 * RSS 상세 View를 출력하는 함수
	 */
	public void moveToRssFeedItemActivity(Context context, RssItem data, CardType cardType) {
		// The analytics event name depends only on whether the click came from the full card; both
		// mini card types share one event.
		if(cardType == CardType.CARD_TYPE_FULL){
			AnalyticsHelper.sendEvent(context, "Huffpost_FullCard_Action");
		}
		else{
			AnalyticsHelper.sendEvent(context, "Huffpost_MiniCard_Action");
		}

		// The intent is built with the card context, but it is started from the caller's context.
		Intent intent = new Intent(mContext, ItemWebViewActivity.class);

		intent.putExtra("KEY_EXTRA_TITLE", data.getTitle());
		intent.putExtra("KEY_EXTRA_URL", data.getLink());
		context.startActivity(intent);
	}

	/**
	 * 카드 사용 방법을 출력하는 함수.(AppGuide 페이지로 이동)
	 */
	public void moveToGuideActivity(Context context) {
		Intent intent = new Intent(mContext, GuideActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 카드 설정을 출력하는 함수.(AppSetting 페이지로 이동)
	 */
	public void moveToLocaleSettingActivity(Activity context) {
		Intent intent = new Intent(mContext, LocaleSettingActivity.class);
		// Passes the current locale array and both saved lists. The setting screen's result comes
		// back to the given activity's onActivityResult under request code 1000.
		intent.putExtra("EXTRA_LOCALE_INFO", getLocaleInfo());
		intent.putExtra("EXTRA_CATEGORY_LIST", getSavedCategoryList());
		intent.putExtra("EXTRA_RSSITEMTYPE_LIST", getSavedRssItemTypeList());
		context.startActivityForResult(intent, 1000);
	}

	/**
	 * 원하는 카드타입의 Card UI를 Full 화면으로 호출할 때 사용되는 함수.
	 */
	public void showFullCard(MiniCard.Callback callback) {
		// The callback receives this context, so it can open the full card returned by
		// getFullCard.
		callback.onShowFullCard(this);
	}

	/**
	 * 인덱스로 받는 카테고리 생성함수
	 */
	public CagegoryType createCategory(int index){
		// ALL is both the first match and the value returned when no category index matches.
		CagegoryType cagegoryType = CagegoryType.ALL;
		if(CagegoryType.ALL.getIndex() == index)
			cagegoryType = CagegoryType.ALL;
		else if(CagegoryType.POLITICS.getIndex() == index)
			cagegoryType = CagegoryType.POLITICS;
		else if(CagegoryType.BUSINESS.getIndex() == index)
			cagegoryType = CagegoryType.BUSINESS;
		else if(CagegoryType.ENTERTAINMENT.getIndex() == index)
			cagegoryType = CagegoryType.ENTERTAINMENT;
		else if(CagegoryType.LIFESTYLE.getIndex() == index)
			cagegoryType = CagegoryType.LIFESTYLE;
		else if(CagegoryType.WOMEN.getIndex() == index)
			cagegoryType = CagegoryType.WOMEN;
		else if(CagegoryType.WORLD.getIndex() == index)
			cagegoryType = CagegoryType.WORLD;
		else if(CagegoryType.COMEDY.getIndex() == index)
			cagegoryType = CagegoryType.COMEDY;
		else if(CagegoryType.MOVIE.getIndex() == index)
			cagegoryType = CagegoryType.MOVIE;
		else if(CagegoryType.STYLE.getIndex() == index)
			cagegoryType = CagegoryType.STYLE;

		return cagegoryType;
	}

	/**
	 * 인덱스를 받아서 RssItemType을 생성하는 함수
	 */
	public RssCategory createRssItemType(int index){
		// Stays null when no RssCategory index matches, so callers must handle a null result.
		RssCategory rssType = null;

		if(RssCategory.RSS_FEED.getIndex() == index)
			rssType = RssCategory.RSS_FEED;
		else if(RssCategory.RSS_BLOG.getIndex() == index)
			rssType = RssCategory.RSS_BLOG;
		else if(RssCategory.RSS_NEWS.getIndex() == index)
			rssType = RssCategory.RSS_NEWS;
		else if(RssCategory.RSS_CATEGORY.getIndex() == index)
			rssType = RssCategory.RSS_CATEGORY;


		return rssType;
	}
}
