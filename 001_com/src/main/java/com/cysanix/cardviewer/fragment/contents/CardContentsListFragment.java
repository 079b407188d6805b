/*
 * Shows the cards of one store category by fetching pages from the server through ApiClient and
 * turning each response's content items into CardBox rows for a CardContentAdapter. onAttach reads
 * the category index and an expected total count from the fragment arguments, and onViewCreated
 * sends the first page request. A successful first page is drawn in one of two layouts. The
 * recommend and update categories get a list-only layout that uses only the first content item and
 * filters cards by install status. Every other category gets a composite layout with one box per
 * usable content item. In list-only mode a More footer requests further pages and appends their
 * cards to the first box until the running count of received apps reaches the total, while errors
 * and empty results go through CardContentsHelper with a retry action that repeats the first-page
 * request.
 */
package com.cysanix.cardviewer.fragment.contents;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.adapter.CardContentAdapter;
import com.cysanix.cardviewer.adapter.CardItemList;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.constant.ResultCode;
import com.cysanix.cardviewer.model.BannerItem;
import com.cysanix.cardviewer.model.CardBox;
import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cardviewer.util.AppInstallChecker;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.util.StatusBarUtils;
import com.cysanix.cardviewer.fragment.BaseFragment;
import com.cysanix.cardviewer.fragment.support.CardDictionary;
import com.cysanix.cardviewer.network.ApiClient;
import com.cysanix.cardviewer.network.data.response.ResponseAppItemObject;
import com.cysanix.cardviewer.network.data.response.ResponseBannerItemObject;
import com.cysanix.cardviewer.network.data.response.ResponseCategoryDetailObject;
import com.cysanix.cardviewer.network.data.response.ResponseContentItemObject;
import com.cysanix.cfw.L;
import com.cysanix.cfw.volley.JsonParsableObject;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

public class CardContentsListFragment extends BaseFragment {

    /**
     * Argument keys read in onAttach; without a bundle the category stays -1, which makes
     * getStoreCategoryDetail return without requesting anything, and the total stays 0.
     */
    public static final String ARG_CATEGORY_IDX = "category_idx";
    public static final String ARG_TOTAL_INSTALLABLE_COUNT = "total_installable_count";

    private View mRootView;
    private CardDictionary mDictionary;
    private CardContentsHelper mCardContentsHelper;
    private ListView mCardListView;

    private CardContentAdapter mCardContentAdapter;

    /**
     * -1 means no category was supplied; both request methods send this value as their first
     * parameter.
     */
    private int mCategoryIndex = -1;
    /**
     * The total comes from the arguments. The received count is the sum of raw app-list sizes from
     * each list-type page, taken before install-status filtering and never reset. Comparing the
     * two decides whether the More footer is shown or removed.
     */
    private int mTotalInstallableCardCount;
    private int mReceivedInstallableCardCount;

    /**
     * Page number sent as the second parameter. The first request advances it only after a
     * non-empty successful page, and each More request advances it as soon as the request is
     * built.
     */
    private int mPageNo;

    /**
     * Applies only to composite categories. Because the check runs after each put, a box holds at
     * most 10000 cards: the size reaches 10000, 10000 > 9999 is true, and the loop stops.
     */
    private final int MAX_SHOW_LIST_COUNT = 9999;
    /**
     * Index 1 keeps only installable apps and index 3 keeps only updatable ones; both use the
     * single-box list layout.
     */
    private final int CATEGORY_RECOMMEND_INDEX = 1;
    private final int CATEGORY_UPDATE_INDEX = 3;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mDictionary = CardDictionary.getInstance();

        Bundle args = getArguments();
        if (args != null) {
            mCategoryIndex = args.getInt(ARG_CATEGORY_IDX);
            mTotalInstallableCardCount = args.getInt(ARG_TOTAL_INSTALLABLE_COUNT);
        }

        // Set here so each attach starts again from page 1; the received count is not reset.
        mPageNo = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.home_contents_card_list, container, false);

        mCardListView = (ListView) mRootView.findViewById(R.id.card_type1_list);

        // The helper owns the progress, error, empty-state and More-footer views for this root and
        // list, and every response path below reports through it.
        mCardContentsHelper = new CardContentsHelper(mContext, mRootView, mCardListView);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        StatusBarUtils.setupStatusBar(mRootView);

        // Only the first page is requested here; later pages come from the More footer through
        // mMoreListener.
        getStoreCategoryDetail();
    }

    private void getStoreCategoryDetailMore() {

        ArrayList<String> params = new ArrayList<>();
        params.add(String.valueOf(mCategoryIndex));
        // Post-increment sends the current page and advances mPageNo at once, whatever the
        // outcome. For example, after the first page shows, mPageNo is 2, so this sends "2" and
        // leaves 3.
        params.add(String.valueOf(mPageNo++));

        ApiClient.getInstance().requestCategoryDetail(params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleMoreResponse((JsonParsableObject) response);
            }

            public void handleMoreResponse(JsonParsableObject object) {

                // Progress is dismissed before any check, so it clears even for a null or
                // unsuccessful response.
                mCardContentsHelper.dismissProgress();

                if (object != null) {
                    ResponseCategoryDetailObject responseCategoryDetailObject = (ResponseCategoryDetailObject) object;
                    int result = responseCategoryDetailObject.getResult();
                    if (result == ResultCode.SUCCESS.code) {
                        ArrayList<ResponseContentItemObject> contentsList = responseCategoryDetailObject.getContentList();
                        // Only a successful, non-empty page changes the list; failed or empty
                        // follow-up pages show no error view.
                        if (contentsList != null && contentsList.size() > 0) {
                            addCardList(contentsList);
                        }
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.d("[detail]volleyError.getMessage() = " + volleyError.getMessage());
                // A failed follow-up request only dismisses progress, and the cards already shown
                // stay in place.
                mCardContentsHelper.dismissProgress();
            }
        });
    }

    private void getStoreCategoryDetail() {
        // With no category argument nothing is requested and the view state does not change.
        if (mCategoryIndex == -1) {
            return;
        }
        ArrayList<String> params = new ArrayList<>();
        params.add(String.valueOf(mCategoryIndex));
        // Sent without incrementing; the page advances only when it has content, so a retry after
        // an error or empty result asks for the same page again.
        params.add(String.valueOf(mPageNo));
        ApiClient.getInstance().requestCategoryDetail(params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JsonParsableObject) response);
            }

            public void handleResponse(JsonParsableObject object) {
                mCardContentsHelper.dismissProgress();
                if (object != null) {
                    ResponseCategoryDetailObject responseCategoryDetailObject = (ResponseCategoryDetailObject) object;
                    int result = responseCategoryDetailObject.getResult();
                    if (result == ResultCode.SUCCESS.code) {
                        ArrayList<ResponseContentItemObject> contentsList = responseCategoryDetailObject.getContentList();
                        if (contentsList != null && contentsList.size() > 0) {
                            // Advanced before showing so that the first More request asks for the
                            // following page.
                            mPageNo++;
                            showCardList(contentsList);
                        } else {
                            // The four outcomes map to views. An empty list shows no data, and a
                            // non-success result code shows an error with that code. A null body
                            // or a network error shows an error with the unknown code.
                            mCardContentsHelper.showNoData(mRetryListener);
                        }
                    } else {
                        mCardContentsHelper.showError(result, mRetryListener);
                    }
                } else {
                    mCardContentsHelper.showError(ResultCode.UNKNOWN.code, mRetryListener);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.d("[detail]volleyError.getMessage() = " + volleyError.getMessage());
                mCardContentsHelper.dismissProgress();
                mCardContentsHelper.showError(ResultCode.UNKNOWN.code, mRetryListener);
            }
        });
    }

    private void showCardList(ArrayList<ResponseContentItemObject> cardContentsList) {

        // Any other index, 99 included, uses the composite layout.
        if (mCategoryIndex == CATEGORY_RECOMMEND_INDEX || mCategoryIndex == CATEGORY_UPDATE_INDEX) {
            showListTypeOnly(cardContentsList);
        } else {
            showCompositeType(cardContentsList);
        }
    }

    private void addCardList(ArrayList<ResponseContentItemObject> cardContentsList) {

        // This call also adds the page's raw app count to mReceivedInstallableCardCount, and the
        // footer check below depends on it.
        ArrayList<CardBox> addCardBoxList = getListTypeCardBoxList(cardContentsList);
        if (addCardBoxList != null && addCardBoxList.size() > 0) {
            if (mCardContentAdapter != null) {
                CardItemList cardItemList = mCardContentAdapter.getCardItemList();
                if (cardItemList != null) {
                    // The adapter's first box is the single list box built by showListTypeOnly.
                    // New cards extend it, and its count grows by the number of newly kept cards,
                    // for example 20 shown plus 15 kept gives 35.
                    CardBox oldCardBox = mCardContentAdapter.getItem(0);
                    CardBox newCardBox = addCardBoxList.get(0);
                    oldCardBox.setCount(oldCardBox.getCount() + newCardBox.getCount());
                    cardItemList.addAll(newCardBox.getCardItems());
                    // Both the inner card list and the outer adapter are notified, so the appended
                    // rows and the new count are redrawn.
                    cardItemList.notifyDataSetChanged();
                    mCardContentAdapter.notifyDataSetChanged();
                    // Once the received app count reaches the total, the footer is removed and no
                    // further pages can be requested.
                    if (mReceivedInstallableCardCount >= mTotalInstallableCardCount) {
                        if (mCardListView.getFooterViewsCount() > 0) {
                            mCardListView.removeFooterView(mCardContentsHelper.getMoreView(mMoreListener));
                        }
                    }
                }
            }
        }
    }

    private void showListTypeOnly(ArrayList<ResponseContentItemObject> cardContentsList) {

        ArrayList<CardBox> cardBoxList = getListTypeCardBoxList(cardContentsList);
        // A null result means the first content item had no apps. An empty list means apps arrived
        // but the install-status filter dropped them all, which the last branch handles.
        if (cardBoxList == null) {
            mCardContentsHelper.showNoData(mRetryListener);
        } else if (cardBoxList.size() > 0) {
            if (mReceivedInstallableCardCount < mTotalInstallableCardCount) {
                // The footer is attached before setAdapter, which older ListView versions require.
                mCardListView.addFooterView(mCardContentsHelper.getMoreView(mMoreListener));
            }
            mCardContentAdapter = new CardContentAdapter(mContext, cardBoxList, true);
            mCardListView.setAdapter(mCardContentAdapter);
        } else {
            // Nothing survived filtering. If fewer apps were received than the total, the
            // no-installable view offers a retry; otherwise a suggestion view is shown.
            if (mReceivedInstallableCardCount < mTotalInstallableCardCount) {
                mCardContentsHelper.showNoExistInstallable(mRetryListener);
            } else {
                mCardContentsHelper.showSuggestion();
            }
        }
    }

    private void showCompositeType(ArrayList<ResponseContentItemObject> cardContentsList) {

        ArrayList<CardBox> cardBoxList = getCompsiteCardBoxList(cardContentsList);
        // getCompsiteCardBoxList never returns null, so only the empty case needs handling.
        if (cardBoxList.size() > 0) {
            mCardContentAdapter = new CardContentAdapter(mContext, cardBoxList, false);
            mCardListView.setAdapter(mCardContentAdapter);
        } else {
            mCardContentsHelper.showNoData(mRetryListener);
        }
    }

    private TreeMap<Integer, CardItem> getCardContentsList(ArrayList<ResponseAppItemObject> appList) {

        // Keys are 0, 1, 2 and so on, taken from the current size at insertion. values() therefore
        // returns cards in the order they were kept, and callers can fetch the first positions by
        // key.
        TreeMap<Integer, CardItem> cardItemList = new TreeMap<>();

        String packageName;
        int versionCode;
        for (ResponseAppItemObject appItemObject : appList) {
            if (appItemObject == null) {
                continue;
            }

            CardItem cardItem = new CardItem();

            packageName = appItemObject.getPackageName();
            // A non-numeric version code throws NumberFormatException, which is not caught here.
            versionCode = Integer.parseInt(appItemObject.getVersionCode());
            int installStatus = AppInstallChecker.getInstallStatus(mActivity, packageName, versionCode);
            // Status follows the checker's code: 0 is installable, 2 is updatable, and anything
            // else is installed.
            switch (installStatus) {
                case 0:
                    cardItem.setStatus(CardContentsHelper.PackageStatus.INSTALLABLE); // Installable
                    break;
                case 2:
                    cardItem.setStatus(CardContentsHelper.PackageStatus.UPDATE); // Updatable
                    break;
                default:
                    cardItem.setStatus(CardContentsHelper.PackageStatus.INSTALLED); // Installed
                    break;
            }

            // Filtering happens after the status is set; rejected apps are dropped and never enter
            // the map.
            if (mCategoryIndex == CATEGORY_RECOMMEND_INDEX) {
                if (installStatus != 0) {
                    continue;
                }
            } else if (mCategoryIndex == CATEGORY_UPDATE_INDEX) {
                if (installStatus != 2) {
                    continue;
                }
            }

            cardItem.setImageUrl(appItemObject.getImageUrl());
            cardItem.setTitle(mDictionary.getCardTitle(appItemObject));
            cardItem.setDescription(mDictionary.getCardDescription(appItemObject));
            cardItem.setCategory(mDictionary.getCardCategory(appItemObject));
            cardItem.setPackageName(packageName);
            cardItem.setVersionName(appItemObject.getVersionName());
            cardItem.setMarketUrl(appItemObject.getMarketUrl());
            // Copied into a final local so the click listener keeps the category that was in
            // effect when the card was built.
            final int categoryIndex = mCategoryIndex;
            cardItem.setClickListener(new ClickListener() {
                @Override
                public void onClick(View view) {
                    // Category 99 treats the market URL field as a local file path and opens that
                    // file. Other categories open the store detail page for the app's product id
                    // and package.
                    if (categoryIndex == 99) {
                        CommonUtils.openLocalFile(mContext, new File(appItemObject.getMarketUrl()));
                    } else {
                        CommonUtils.openStoreDetail(mActivity, getCurrentStoreType(), appItemObject.getTstorePid(), appItemObject.getPackageName());
                    }
                }
            });

            cardItemList.put(cardItemList.size(), cardItem);

            if (mCategoryIndex != CATEGORY_RECOMMEND_INDEX && mCategoryIndex != CATEGORY_UPDATE_INDEX) {
                if (cardItemList.size() > MAX_SHOW_LIST_COUNT) {
                    break;
                }
            }
        }

        return cardItemList;
    }

    private ArrayList<CardBox> getListTypeCardBoxList(ArrayList<ResponseContentItemObject> cardContentsList) {

        ArrayList<CardBox> cardBoxList = new ArrayList<>();

        // Only the first non-null content item is processed, because the loop ends with an
        // unconditional break; later items are ignored.
        for (ResponseContentItemObject contentItemObject : cardContentsList) {
            if (contentItemObject == null) {
                continue;
            }

            // AppList Empty Check
            ArrayList<ResponseAppItemObject> appList = contentItemObject.getAppList();
            if (appList == null || appList.size() == 0) {
                // An empty first item turns the whole result into null, which callers treat as no
                // data.
                cardBoxList = null;
                break;
            }
            // Counted before filtering, so the running total includes apps the install-status
            // filter drops.
            mReceivedInstallableCardCount += appList.size();

            // BOX 타입 체크
            int boxType = Integer.parseInt(contentItemObject.getBoxType());

            CardBox cardBox = new CardBox();
            cardBox.setCategoryIndex(mCategoryIndex);
            cardBox.setBackgroundColor(parseColor(contentItemObject.getBackground()));
            cardBox.setTitle(mDictionary.getBoxTitle(contentItemObject));
            cardBox.setBoxType(boxType);
            if (mCategoryIndex == CATEGORY_UPDATE_INDEX) {
                cardBox.setUpdateOnly(true);
            }
            TreeMap<Integer, CardItem> cardItemsList = getCardContentsList(appList);
            int cardListSize = cardItemsList.size();
            // The count is the number of cards kept after filtering, not the raw app-list size.
            cardBox.setCount(cardListSize);
            cardBox.setCardItems(new ArrayList<>(cardItemsList.values()));
            // A box whose cards were all filtered out is not added, so the caller gets an empty
            // list.
            if (cardListSize > 0) {
                cardBoxList.add(cardBox);
            }

            break;
        }

        return cardBoxList;
    }

    private ArrayList<CardBox> getCompsiteCardBoxList(ArrayList<ResponseContentItemObject> cardContentsList) {

        ArrayList<CardBox> cardBoxList = new ArrayList<>();

        for (ResponseContentItemObject contentItemObject : cardContentsList) {
            if (contentItemObject == null) {
                continue;
            }

            // AppList Empty Check
            ArrayList<ResponseAppItemObject> cardItemList = contentItemObject.getAppList();
            // A null app list skips only this item, unlike list mode, where it ends the whole
            // build.
            if (cardItemList == null) {
                continue;
            }

            // BOX 타입 체크
            int boxType = Integer.parseInt(contentItemObject.getBoxType());
            // Raw app-list size, including any null entries that getCardContentsList skips; box
            // type 1 stores it as the count.
            int boxCount = cardItemList.size();

            CardBox cardBox = new CardBox();
            cardBox.setCategoryIndex(mCategoryIndex);
            cardBox.setBackgroundColor(parseColor(contentItemObject.getBackground()));
            cardBox.setTitle(mDictionary.getBoxTitle(contentItemObject));
            cardBox.setBoxType(boxType);

            String hasMoreFlag = contentItemObject.getHasMore();
            // Only an exact "Y" enables More and carries the search keyword into the box.
            if (!CommonUtils.isEmpty(hasMoreFlag) && "Y".equals(hasMoreFlag)) {
                cardBox.setHasMore(true);
                cardBox.setSearchKeyword(contentItemObject.getSearchKeyword());
            } else {
                cardBox.setHasMore(false);
            }

            TreeMap<Integer, CardItem> cardItemMap = getCardContentsList(cardItemList);
            // Boxes with no usable cards are skipped entirely.
            if (cardItemMap.size() == 0) {
                continue;
            }
            // A continue inside this switch moves to the next content item and skips the box.
            // Types 2 and 3 read keys 0 to 2, and a missing key leaves that slot null. Other box
            // types get no cards but are still added with their banners.
            switch (boxType) {
                case 1:
                    if (boxCount != 0) {
                        cardBox.setCount(boxCount);
                        cardBox.setCardItems(new ArrayList<>(cardItemMap.values()));
                    } else {
                        continue;
                    }
                    break;
                case 2:
                    cardBox.setLeftItem(cardItemMap.get(0));
                    cardBox.setRightItem(cardItemMap.get(1));
                    break;
                case 3:
                    cardBox.setLeftItem(cardItemMap.get(0));
                    cardBox.setCenterItem(cardItemMap.get(1));
                    cardBox.setRightItem(cardItemMap.get(2));
                    break;
                default:
                    break;
            }

            // 배너 정보 추가
            cardBox.setBannerList(getBannerList(contentItemObject.getBannerList(), cardBoxList.size()));

            // The position passed to getBannerList is the list size just before this add, which is
            // this box's own index.
            cardBoxList.add(cardBox);
        }

        return cardBoxList;
    }

    private ArrayList<BannerItem> getBannerList(ArrayList<ResponseBannerItemObject> bannerList, int cardBoxIndex) {

        // A null input yields null rather than an empty list, so the box gets null when the
        // response has no banners.
        ArrayList<BannerItem> bannerItemList = null;

        if (bannerList != null) {
            bannerItemList = new ArrayList<>();
            for (ResponseBannerItemObject banner : bannerList) {
                // Each banner's fields are copied into a new BannerItem, keeping the response
                // order.
                BannerItem bannerItem = new BannerItem();
                bannerItem.setBannerType(banner.getBannerType());
                bannerItem.setPositionNo(banner.getPositionNo());
                bannerItem.setImageUrl(banner.getImageUrl());
                bannerItem.setLink(banner.getLink());
                bannerItemList.add(bannerItem);
            }
        }

        return bannerItemList;
    }

    private int parseColor(String color) {

        // White is the default. An empty string returns white without parsing, while "#ff0000"
        // returns red.
        int resultColor = Color.parseColor("#ffffff");

        if (!CommonUtils.isEmpty(color)) {
            try {
                resultColor = Color.parseColor(color);
            } catch (IllegalArgumentException ne) {
                // unparsable color strings fall back to white
            }
        }

        return resultColor;
    }

    /**
     * Given to the More footer in both showListTypeOnly and addCardList, so tapping it loads the
     * next page.
     */
    private BaseFragment.BaseFragmentListener mMoreListener = new BaseFragment.BaseFragmentListener() {
        @Override
        public void doAction() {
            getStoreCategoryDetailMore();
        }
    };

    /**
     * Shared by every no-data, error and no-installable view.
     */
    private BaseFragment.BaseFragmentListener mRetryListener = new BaseFragment.BaseFragmentListener() {
        @Override
        public void doAction() {
            // Retry goes through getStoreCategoryDetail, which advances mPageNo only once a page shows.
            getStoreCategoryDetail();
        }
    };
}
