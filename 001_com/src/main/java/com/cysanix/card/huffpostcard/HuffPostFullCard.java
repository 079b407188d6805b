/*
 * Shows a full-screen card with a horizontal strip of tabs above a swipe-to-refresh list of RSS
 * feed items. When isKorean() is true the tabs are categories and the first item becomes a list
 * header; otherwise the tabs are RSS item types and there is no header. onCreateView must run
 * initData before initView, because the tab strip reads the category list and selection that
 * initData sets. requestRssItem sets mIsRequestData and hands the fetch to the card context.
 * setRssItem, which is public and is also called from onResume with cached data, clears that flag
 * and rebuilds the adapter; while the flag is set, item and tab clicks are ignored.
 */
package com.cysanix.card.huffpostcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cysanix.card.R;
import com.cysanix.card.huffpostcard.adapter.RssItemAdapter;
import com.cysanix.card.huffpostcard.constants.CardConstants.CardType;
import com.cysanix.card.huffpostcard.constants.CardConstants.CagegoryType;
import com.cysanix.card.huffpostcard.constants.CardConstants.RssCategory;
import com.cysanix.card.huffpostcard.util.NetworkUtils;
import com.cysanix.card.huffpostcard.util.CardUtils;
import com.cysanix.card.huffpostcard.model.CategoryInfo;
import com.cysanix.card.huffpostcard.model.RssData;
import com.cysanix.card.huffpostcard.model.RssItem;
import com.cysanix.cfw.FullCard;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps view references and selection state between lifecycle callbacks; onDestroy clears every
 * one of them.
 */
public class HuffPostFullCard extends FullCard {

	private Activity mActivity;
	private View mViewPBarWait;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * True from the moment requestRssItem sends a request until setRssItem runs; the item click
	 * and both tab listeners check it, so the selection cannot change while a load is in flight.
	 */
	private boolean mIsRequestData = false;
	private ListView mLviewRssItemList;
	private RssItemAdapter mRssItemCategoryAdapter;
	private RssItemAdapter mRssItemAdapter;
	private View mViewHeader;
	private View mViewListContainer;
	private ImageView mIviewHeaderItemThumbnail;
	private TextView mTviewHeaderItemTitle;
	/**
	 * Holds the last non-empty map given to setRssItem. changeRssItem rebuilds the list from it,
	 * so switching item types needs no new request once data has arrived.
	 */
	private HashMap<String, RssData> mMapRssData;

	/** Category */
	private final float Category_Title_Alpha = 0.35f;
	/**
	 * Unselected titles drop to 0.35 opacity. Every highlight bar stays at 0.2 opacity, so the
	 * selected bar is marked by its black background rather than by its alpha.
	 */
	private final float Category_Highlight_Alpha = 0.2f;
	private HorizontalScrollView mSviewCategory;
	private LinearLayout mViewCategory;
	/**
	 * Holds one tab per entry of mListCategoryInfo, in the same order. Both click listeners loop
	 * over it to dim every tab before brightening the clicked one.
	 */
	private LinearLayout mArrayViewCategory[];
	private RssItem mHeaderItem;  	            // RSS 아이템 중 헤더뷰에 쓰일 Item
	/**
	 * RSS_ALL merges feeds and RSS_CATEGORY reads a single key. initData resets it, and the
	 * category listener sets it.
	 */
	private RssCategory mCurRssItemType;		// 현재 선택된 전체 카테고리
	private RssCategory mCurCategoryRssItemType;	// 현재 선택된 전체 카테고리 RSS 세부분류
	private CagegoryType mCurCategory; 			    // 현재 선책된 고정 카테고리
	private ArrayList<CategoryInfo> mListCategoryInfo;  // 카테고리 리스트

	private HuffPostCardContext mCardContext;

	public HuffPostFullCard(HuffPostCardContext cardContext) {
		super(cardContext);
		this.mCardContext = cardContext;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class inflates the root view; initData has to come first because initCategory
		// reads mListCategoryInfo and the current selection.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		initData();
		initView(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		HashMap<String, RssData> mapRssData;

		// RSS_CATEGORY reads the context's per-category cache and every other type reads the
		// general cache, matching the request that requestRssItem sends.
		if (mCurRssItemType == RssCategory.RSS_CATEGORY) {
			mapRssData = mCardContext.getMapCategoryRssData();
		} else {
			mapRssData = mCardContext.getMapRssData();
		}

		// With nothing cached a load starts; otherwise the cached map is shown at once, without a
		// request or the progress bar.
		if (mapRssData == null || mapRssData.size() <= 0) {
			update();
		} else {
			setRssItem(mapRssData);
		}
	}

	@Override
	public void update() {
		// mCardViewer is inherited. requestRssItem checks the network again on its own, so the
		// pull-to-refresh path is covered as well.
		if ( mCardViewer.checkIfNetworkAvailable() ) {
			requestRssItem(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Drops every view and state reference before the base teardown, so the card holds no
		// reference to the Activity or its views.
		mActivity = null;
		mViewPBarWait = null;
		mSwipeLayout = null;
		mLviewRssItemList = null;
		mRssItemCategoryAdapter = null;
		mRssItemAdapter = null;
		mViewHeader = null;
		mViewListContainer = null;

		mIviewHeaderItemThumbnail = null;
		mTviewHeaderItemTitle = null;
		mMapRssData = null;

		/** Category */
		mSviewCategory = null;
		mViewCategory = null;
		mArrayViewCategory = null;
		
		mHeaderItem = null;
		mCurRssItemType = null;			
		mCurCategoryRssItemType = null;	
		mCurCategory = null; 			
		mListCategoryInfo = null;  		

		super.onDestroy();		
	}

	@Override
	public int getCardLayout() {
		return R.layout.huffpost_view_full_card;
	}

	@Override
	public void onShowGuide() {
		mCardContext.moveToGuideActivity(mActivity);
	}

	@Override
	public void onSettings() {
		mCardContext.moveToLocaleSettingActivity(mActivity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 1000 is handled. The locale array, the category string
		// and the item type string must all be present and valid; otherwise nothing is saved or
		// reset.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1000:
					if (data != null) {
						String[] localeInfo = data.getStringArrayExtra("EXTRA_LOCALE_INFO");
						String category = data.getStringExtra("EXTRA_CATEGORY_LIST");
						String rssItemType = data.getStringExtra("EXTRA_RSSITEMTYPE_LIST");

						if (localeInfo != null && CardUtils.isValidString(category) && CardUtils.isValidString(rssItemType)) 
						{
							// Saves the new settings, discards the cached feed data and the card
							// item list, then recomputes the selection and tab list and rebuilds
							// the tab strip to match.
							mCardContext.saveLocaleInfo(localeInfo);
							mCardContext.saveCategoryList(category);
							mCardContext.saveRssItemTypeList(rssItemType);
							mCardContext.resetRssData();
							mCardContext.clearCardRssItemList();
							initData();
							initCategory(mViewCategory);
						}
					} 
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 옵션에 따른 데이터 초기화	
	 */
	private void initData() {
		// Resets the selection to everything: RSS_ALL with the ALL category. setCategoryInfoList
		// then rebuilds the tab list from the saved settings.
		mCurRssItemType = RssCategory.RSS_ALL;
		mCurCategory = CagegoryType.ALL;
		setCategoryInfoList();
	}

	/**
	 * 카테고리와 RSS Item Type 리스트 셋팅 
	 */
	private void setCategoryInfoList() {
		boolean isKor = mCardContext.isKorean();
		// isKorean() decides which saved string is parsed: the category list, or the RSS item type
		// list. In the other mode the first parsed entry becomes the starting item type, so get(0)
		// needs at least one entry.
		String categoryList = isKor ? mCardContext.getSavedCategoryList() : mCardContext.getSavedRssItemTypeList();
		mListCategoryInfo = CardUtils.parseCategoryInfoList(categoryList, isKor, true);	
		mCurCategoryRssItemType = isKor ? RssCategory.RSS_FEED : mCardContext.createRssItemType(mListCategoryInfo.get(0).getIndex());
	}

	/**
	 * 풀 카드 화면의 뷰 초기화 
	 * @param rootView
	 */
	private void initView(View rootView) {
		mSviewCategory = (HorizontalScrollView) rootView.findViewById(R.id.sviewCategory);
		mViewCategory = (LinearLayout) rootView.findViewById(R.id.viewCategory);
		mViewListContainer = rootView.findViewById(R.id.viewListContainer);

		/** 데이터 요딩 중 프로그래스 바 */
		mViewPBarWait = rootView.findViewById(R.id.viewPBarWait);

		/** 새로고침 View */
		mSwipeLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swViewContainer);
		mSwipeLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, 
				android.R.color.holo_red_light);
		// A pull-to-refresh reloads without the full-screen progress bar because the swipe spinner
		// is already visible; setRssItem, or a failed network check in requestRssItem, stops the
		// spinner.
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestRssItem(false);
			}
		});

		/** RSS Item 리스트 View */
		mLviewRssItemList = (ListView) rootView.findViewById(R.id.lviewRssItemList);
		mLviewRssItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In isKorean() mode the header view shifts ListView positions. For example, with
				// one header, position 3 becomes adapter index 2.
				if (!mIsRequestData) {
					RssItem rssItem = null;
					if (mCardContext.isKorean()) {
						int headerViewCount = mLviewRssItemList.getHeaderViewsCount();
						if (headerViewCount > 0) {
							position = position - headerViewCount;
						}
						rssItem = mRssItemCategoryAdapter.getRssItem(position);
					} else {
						// In the other mode setRssItem removes the header, so the position is used
						// unchanged.
						rssItem = mRssItemAdapter.getRssItem(position);
					}

					if (rssItem != null) {
						mCardContext.moveToRssFeedItemActivity(mActivity, rssItem, CardType.CARD_TYPE_FULL);
					}
				}
			}
		});
		
		/** RSS Category View */
		initCategory(mViewCategory);
		createHeaderView();
	}

	/**
	 * 카테고리(또는 RSS Item Type) 뷰 목록 생성
	 * @param categoryContainer : 카테고리 뷰를 담을 컨테이너
	 */
	private void initCategory(LinearLayout categoryContainer) {
		// Scrolling back to the start and removing the old tabs lets this run again after a
		// settings change without duplicating tabs.
		mSviewCategory.setScrollX(0);
		categoryContainer.removeAllViews();

		boolean isKor = mCardContext.isKorean();
		int selectedIndex;
		// A tab is built as selected when its index equals this value: mCurCategory's index in
		// isKorean() mode, mCurCategoryRssItemType's otherwise.
		if (isKor) {
			selectedIndex = mCurCategory.getIndex();
		} else {
			selectedIndex = mCurCategoryRssItemType.getIndex();
		}

		if (mListCategoryInfo != null) {
			int categoryCount = mListCategoryInfo.size();
			mArrayViewCategory = new LinearLayout[categoryCount];
			for (int i = 0; i < mListCategoryInfo.size(); i++) {
				CategoryInfo categoryInfo = mListCategoryInfo.get(i);
				LinearLayout categoryView;
				if (isKor) {
					categoryView = crateCategoryView(categoryInfo.getName(), selectedIndex == categoryInfo.getIndex());
					categoryView.setOnClickListener(mCategoryOnClickListener);
				} else {
					categoryView = crateRssItemTypeView(categoryInfo.getName(), selectedIndex == categoryInfo.getIndex(), categoryCount);
					categoryView.setOnClickListener(mRssItemTypeOnClickListener);
				}

				if (categoryView != null) {
					// Stores the index as a String tag, which both click listeners parse back with
					// Integer.valueOf to identify the chosen entry.
					categoryView.setTag(String.valueOf(categoryInfo.getIndex()));
					categoryContainer.addView(categoryView);
					mArrayViewCategory[i] = categoryView;
				}
			}
		}
	}
	
	View.OnClickListener mCategoryOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!mIsRequestData) {
				LinearLayout categoryView = (LinearLayout) view;
				int categoryIndex = Integer.valueOf((String)categoryView.getTag());
				// Clicking the tab that is already selected does nothing. Otherwise every tab is
				// dimmed first (title at 0.35, bar in the title colour), and then the clicked tab
				// is restored (title opaque, bar black); reversing those two steps would leave no
				// tab highlighted.
				if (categoryIndex != mCurCategory.getIndex()) {
					/* 새로 선택된 카테고리 업데이트 */
					mCurCategory = mCardContext.createCategory(categoryIndex);

					/* 기존 선택된 카테고리는 투명도를 낮춘다 */
					for(LinearLayout layout : mArrayViewCategory) {
						for(int i=0; i<layout.getChildCount(); i++) {
							View childView = layout.getChildAt(i);
							if (childView instanceof TextView) {
								((TextView)childView).setAlpha(Category_Title_Alpha);
							} else if (childView instanceof ImageView) {
								((ImageView)childView).setBackgroundColor(mContext.getResources().getColor(R.color.color_title));
							}
						}
					}

					/* 새로 선택된 카테고리의 투명도를 높이고 하이라이트 바를 원래색상으로 */
					for(int i=0; i<categoryView.getChildCount(); i++) {
						View childView = categoryView.getChildAt(i);
						if (childView instanceof TextView) {
							((TextView)childView).setAlpha(1);
						} else if (childView instanceof ImageView) {
							((ImageView)childView).setBackgroundColor(mContext.getResources().getColor(R.color.color_black));
						}
					}

					// The ALL category is shown as merged feeds (RSS_ALL); any other category
					// needs its own request (RSS_CATEGORY). Either way a new load starts with the
					// progress bar.
					mCurRssItemType = mCardContext.createCategory(categoryIndex) == CagegoryType.ALL ? RssCategory.RSS_ALL : RssCategory.RSS_CATEGORY;
					requestRssItem(true);
				}
			}
		}
	}; 

	View.OnClickListener mRssItemTypeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!mIsRequestData) {
				LinearLayout rssItemTypeView = (LinearLayout) view;
				int rssItemTypeIndex = Integer.valueOf((String)rssItemTypeView.getTag());
				// Unlike a category click, an item type click refilters the stored mMapRssData
				// through changeRssItem and sends no network request.
				if (rssItemTypeIndex != mCurCategoryRssItemType.getIndex()) {
					/* 새로 선택된 RssItemType 업데이트 */
					mCurCategoryRssItemType = mCardContext.createRssItemType(rssItemTypeIndex);

					/* 기존 선택된 RSS Item Type의 투명도를 낮춘다 */
					for(LinearLayout layout : mArrayViewCategory) {
						for(int i=0; i<layout.getChildCount(); i++) {
							View childView = layout.getChildAt(i);
							if (childView instanceof TextView) {
								((TextView)childView).setAlpha(Category_Title_Alpha);
							} else if (childView instanceof ImageView) {
								((ImageView)childView).setBackgroundColor(mContext.getResources().getColor(R.color.color_title));
							}
						}
					}

					/* 새로 선택된 Rss Item Type 투명도를 높이고 하이라이트 바를 원래색상으로 */
					for(int i=0; i<rssItemTypeView.getChildCount(); i++) {
						View childView = rssItemTypeView.getChildAt(i);
						if (childView instanceof TextView) {
							((TextView)childView).setAlpha(1);
						} else if (childView instanceof ImageView) {
							((ImageView)childView).setBackgroundColor(mContext.getResources().getColor(R.color.color_black));
						}
					}

					changeRssItem();
				}
			}
		}
	};

	/**
	 * RSS Item 데이터 셋팅
	 * @param mapRssData : 전체 카테고리
	 */
	public void setRssItem(HashMap<String, RssData> mapRssData) {
		// The busy flag and both spinners are cleared first, so the UI is released even when the
		// map is null or empty.
		mIsRequestData = false;				// RSS Item  데이터 가져오기 완료
		mViewPBarWait.setVisibility(View.GONE);
		mSwipeLayout.setRefreshing(false);
		
		ArrayList<RssItem> listRssItem = null;

		if (mapRssData != null && mapRssData.size() > 0) {
			RssData rssData;
			mMapRssData = mapRssData;
			listRssItem = new ArrayList<RssItem>();
			// There are three cases. RSS_ALL in the other mode reads only the selected item type's
			// key. RSS_ALL in isKorean() mode appends the items of each HUFPOST_FEED_RSS key that
			// is present, in array order. RSS_CATEGORY reads its own key. A key that is missing
			// leaves the list empty.
			if (mCurRssItemType == RssCategory.RSS_ALL) {
				if (!mCardContext.isKorean()) {	
					rssData = mapRssData.get(mCurCategoryRssItemType.getKey());
					if (rssData != null) {
						listRssItem.addAll(rssData.getItem());
					}
				} else {
					String[] arrayRssCategory = RssCategory.HUFPOST_FEED_RSS;
					for (String key : arrayRssCategory) {
						if (mapRssData.containsKey(key)) {
							rssData = mapRssData.get(key);
							listRssItem.addAll(rssData.getItem()); 
						} 
					}
				}
			} else {
				rssData = mapRssData.get(mCurRssItemType.getKey());
				if (rssData != null) {
					listRssItem.addAll(rssData.getItem());
				}
			}
		}

		/* 기존 아답터 및 데이터 초기화 */
		mLviewRssItemList.setAdapter(null);

		if (mCardContext.isKorean()) {
			// The first item is taken out of the list and shown in the header, so a list of 10
			// items becomes the header plus 9 rows.
			if (listRssItem != null && listRssItem.size() > 0) {	
				RssItem rssItem = listRssItem.get(0);
				RssItem clone = rssItem.clone();
				listRssItem.remove(rssItem);
				addHeaderView(clone); //복사본으로 넣음
			} else {
				// With no items, the header item is cleared and the header view removed, so a
				// header click would find no item to open.
				mHeaderItem = null;
				if (mLviewRssItemList.getHeaderViewsCount() > 0 && mViewHeader != null) {
					mLviewRssItemList.removeHeaderView(mViewHeader);
				}
			}
			mViewListContainer.setBackgroundColor(mCardContext.getContext().getResources().getColor(R.color.color_ededed));
			// The category adapter receives the current category key; the adapter for the other
			// mode receives null instead.
			mRssItemCategoryAdapter = new RssItemAdapter(mCardContext, listRssItem, mCurCategory.getKey());
			mLviewRssItemList.setAdapter(mRssItemCategoryAdapter);
		} else {
			if (mLviewRssItemList.getHeaderViewsCount() > 0 && mViewHeader != null) {
				mLviewRssItemList.removeHeaderView(mViewHeader);
			}
			mViewListContainer.setBackgroundColor(mCardContext.getContext().getResources().getColor(R.color.color_ededed));
			mRssItemAdapter = new RssItemAdapter(mCardContext, listRssItem, null); 
			mLviewRssItemList.setAdapter(mRssItemAdapter);
		}
	}	

	/**
	 * RSS Item 데이터 새롭게 셋팅
	 */
	private void changeRssItem() {
		// Uses the same selection rules as setRssItem but reads the stored map and leaves the busy
		// flag, the spinners and the header untouched. If no data has arrived yet, the list is
		// left as it is.
		ArrayList<RssItem> listRssItem = null;
		HashMap<String, RssData> mapRssData = mMapRssData;


		if (mapRssData != null && mapRssData.size() > 0) {
			RssData rssData;
			listRssItem = new ArrayList<RssItem>();
			if (mCurRssItemType == RssCategory.RSS_ALL) {
				if (!mCardContext.isKorean()) {	
					rssData = mapRssData.get(mCurCategoryRssItemType.getKey());
					if (rssData != null) {
						listRssItem.addAll(rssData.getItem());
					}
				} else {
					String[] arrayRssCategory = RssCategory.HUFPOST_FEED_RSS;
					for (String key : arrayRssCategory) {
						if (mapRssData.containsKey(key)) {
							rssData = mapRssData.get(key);
							listRssItem.addAll(rssData.getItem()); 
						} 
					}
				}
			} else {
				rssData = mapRssData.get(mCurRssItemType.getKey());
				if (rssData != null) {
					listRssItem.addAll(rssData.getItem());
				}
			}
			mRssItemAdapter = new RssItemAdapter(mCardContext, listRssItem, null); 
			mLviewRssItemList.setAdapter(mRssItemAdapter);
		} 
	}
	
	/**
	 * 블로그 RSS 데이터 리퀘스트
	 * @param showProgress : 데이터 가져오는 동안 프로그래스 바 표시 여부
	 */
	private void requestRssItem(boolean showProgress) {
		// Returns early when there is no card context or no network, but still stops the swipe
		// spinner so a pull-to-refresh does not stay spinning.
		if(mCardContext == null || !NetworkUtils.isNetworkAvailable(mContext)) {
			if (mSwipeLayout != null) {
				mSwipeLayout.setRefreshing(false);
			}
			return;
		}

		if ( showProgress ) {
			mViewPBarWait.setVisibility(View.VISIBLE);
		}
		
		// Set before the request goes out, so clicks stay blocked until setRssItem clears the
		// flag. Only RSS_CATEGORY passes the current category; other types pass null.
		mIsRequestData = true;
		if (mCurRssItemType == RssCategory.RSS_CATEGORY) {
			mCardContext.requestRssFeedItem(CardType.CARD_TYPE_FULL, mCurRssItemType, mCurCategory);
		} else {
			mCardContext.requestRssFeedItem(CardType.CARD_TYPE_FULL, mCurRssItemType, null);
		}
	}

	/**
	 * 카테고리 뷰 (타이틀 + 하이라이트 바 생성)
	 * @return LinearLayout
	 */
	private LinearLayout crateCategoryView(String name, boolean isSelect) {
		/* Container */
		LinearLayout container = new LinearLayout(mActivity);
		// Each tab wraps its title text, so the strip scrolls sideways once the tabs are wider
		// than the screen. A tab is a vertical stack of a title and a bar.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.leftMargin = CardUtils.getDimensionPixel(mContext, R.dimen.category_margin_right);
		container.setLayoutParams(lp);
		container.setOrientation(LinearLayout.VERTICAL);

		/* 카테고리 타이틀 */
		TextView tviewCategoryTitle = new TextView(mActivity);
		LinearLayout.LayoutParams categoryTitleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, CardUtils.getDimensionPixel(mContext, R.dimen.category_title_hight));
		categoryTitleLp.leftMargin = CardUtils.getDimensionPixel(mContext, R.dimen.dp5);	
		categoryTitleLp.rightMargin = CardUtils.getDimensionPixel(mContext, R.dimen.dp5);
		tviewCategoryTitle.setLayoutParams(categoryTitleLp);
		tviewCategoryTitle.setGravity(Gravity.CENTER);
		tviewCategoryTitle.setTextColor(mContext.getResources().getColor(R.color.color_white));
		tviewCategoryTitle.setText(name);
		tviewCategoryTitle.setTextSize(17);
		/* 현재 선택된 카테고리는 선명하게, 선택되지 않은 카테고리는 투명하게 */
		if (!isSelect) {
			tviewCategoryTitle.setAlpha(Category_Title_Alpha);
		}

		/* 카테고리 하이라이트 */
		ImageView iviewCategoryHighlight = new ImageView(mActivity);
		iviewCategoryHighlight.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CardUtils.getDimensionPixel(mContext, R.dimen.category_highlight_hight)));
		iviewCategoryHighlight.setAlpha(Category_Highlight_Alpha);
		/* 선택된 카테고리 하이라이트 바는 항상 선명하게 */
		if (isSelect) {
			// Unselected bars get no colour here. The click listeners later paint them with the
			// title colour once a tab has been clicked.
			iviewCategoryHighlight.setBackgroundColor(mContext.getResources().getColor(R.color.color_black));
		}

		/* Add view */
		container.addView(tviewCategoryTitle);
		container.addView(iviewCategoryHighlight);

		return container;
	}

	/**
	 * RSS Item Type(타이틀 + 하이라이트 바 생성) 
	 * @return LinearLayout
	 */
	private LinearLayout crateRssItemTypeView(String name, boolean isSelect, int categoryCount) {
		// Tabs share the display width equally; on a 1080 px display with 4 item types each tab is
		// 270 px, and integer division drops any remainder. categoryCount is the list size, which
		// is at least 1 whenever the loop calls this.
		int categoryWidth = CardUtils.getDisplayWidth(mActivity) / categoryCount;
		/* Container */
		LinearLayout container = new LinearLayout(mActivity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(categoryWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(lp);
		container.setOrientation(LinearLayout.VERTICAL);

		/* 카테고리 패딩 */
		int rssItemTypePadding = CardUtils.getDimensionPixel(mContext, R.dimen.category_rssitemtype_padding);
		container.setPadding(rssItemTypePadding, 0, rssItemTypePadding, 0);

		/* 카테고리 타이틀 */
		TextView tviewCategoryTitle = new TextView(mActivity);
		LinearLayout.LayoutParams categoryTitleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CardUtils.getDimensionPixel(mContext, R.dimen.category_title_hight));
		tviewCategoryTitle.setLayoutParams(categoryTitleLp);
		tviewCategoryTitle.setGravity(Gravity.CENTER);
		tviewCategoryTitle.setTextColor(mContext.getResources().getColor(R.color.color_white));
		tviewCategoryTitle.setText(name);
		tviewCategoryTitle.setTextSize(17);
		/* 현재 선택된 카테고리는 선명하게, 선택되지 않은 카테고리는 투명하게 */
		if (!isSelect) {
			tviewCategoryTitle.setAlpha(Category_Title_Alpha);
		}

		/* 카테고리 하이라이트 */
		ImageView iviewCategoryHighlight = new ImageView(mActivity);
		iviewCategoryHighlight.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CardUtils.getDimensionPixel(mContext, R.dimen.category_highlight_hight)));
		iviewCategoryHighlight.setAlpha(Category_Highlight_Alpha);
		/* 선택된 카테고리 하이라이트 바는 항상 선명하게 */
		if (isSelect) {
			iviewCategoryHighlight.setBackgroundColor(mContext.getResources().getColor(R.color.color_black));
		}

		/* Add view */
		container.addView(tviewCategoryTitle);
		container.addView(iviewCategoryHighlight);

		return container;
	}

	private void createHeaderView() {
		/** 리스트 헤더 추가 */
		LayoutInflater inflater = (LayoutInflater) mCardContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once from initView and reused across reloads. A click opens mHeaderItem, which
		// is the clone that addHeaderView stores.
		mViewHeader = inflater.inflate(R.layout.huffpost_view_category_header, null);
		mViewHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHeaderItem != null) {
					mCardContext.moveToRssFeedItemActivity(mActivity, mHeaderItem, CardType.CARD_TYPE_FULL);
				}
			}
		});  
		mIviewHeaderItemThumbnail = (ImageView) mViewHeader.findViewById(R.id.iviewHeaderItemThumbnail);
		mTviewHeaderItemTitle = (TextView)mViewHeader.findViewById(R.id.tviewHeaderItemTitle);

	}

	private void addHeaderView(RssItem rssItem) {
		mHeaderItem = rssItem;
		
		String url = rssItem.getPicture();	
		// A valid picture URL is loaded through the Volley image loader with a suffix appended;
		// the zeros mean no default or error drawable. Without a URL, a local empty-box drawable
		// is shown.
		if (CardUtils.isValidString(url)){
			mCardContext.getImageLoader().get(CardUtils.appendSuffix(url, "-large570"), ImageLoader.getImageListener(mIviewHeaderItemThumbnail, 0, 0));							
		} else {
			mIviewHeaderItemThumbnail.setImageResource(R.drawable.empty_box);
		}		
		mTviewHeaderItemTitle.setText(rssItem.getTitle()); 
		
		// Prevents the same header from being attached twice when the list is reloaded; later
		// reloads only refresh its image and title.
		if (mLviewRssItemList.getHeaderViewsCount() <= 0){
			mLviewRssItemList.addHeaderView(mViewHeader);
		}
		mViewHeader.invalidate();
	}
}
