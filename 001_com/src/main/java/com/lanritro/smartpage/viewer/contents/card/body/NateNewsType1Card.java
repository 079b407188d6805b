/*
 * Shows a news card that pages through at most 30 content items, five title rows per page, with
 * previous and next buttons and one marker per full page. Items arrive through setData, and
 * getView or a page change then runs setView: the first run builds the rows, markers and
 * title-card icon, and later runs rebind the same row views for the current mPage, optionally
 * behind a fade. plusPageCount, minusPageCount and refreshData move mPage with wraparound, mark
 * the active marker and call setView again. Each row is dimmed when its URL is stored as read, and
 * a click opens either a market detail page or a content link.
 */
package com.lanritro.smartpage.viewer.contents.card.body;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritro.smartpage.dataframework.model.box.contents.ContentsTemplateItem;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.CardBox;
import com.lanritro.smartpage.viewer.device.MarketDetailLauncher;
import com.lanritro.smartpage.viewer.device.Prefs;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;
import com.lanritro.smartpage.viewer.view.PageIndicatorMarker;

import java.util.ArrayList;

public class NateNewsType1Card extends AbsNateNewsTypeCard {

    /**
     * Holds the card root and the two containers, created once in initView.
     */
    private ViewHolder mViewHolder;

    private ArrayList<ContentsTemplateItem> mData;

    /**
     * Row holders for one page, filled on the first build and reused by position on every later
     * page.
     */
    private ArrayList<NewsViewHolder> mNewsViewHolderList = new ArrayList<NewsViewHolder>();

    private Prefs textReadPreference;

    /**
     * Upper bound on displayed items; with 30 items there are six pages.
     */
    private static final int mMaxCount = 30;

    private static final int MARKER_FADE_DURATION = 175;

    private int mPage;

    private int mRealCount;

    private ArrayList<PageIndicatorMarker> mMarkers = new ArrayList<PageIndicatorMarker>();

    /**
     * Read and cleared by the next setView; when true, the rebind happens between a fade-out and a
     * fade-in.
     */
    public boolean mAnimationFlag = false;

    private LinearLayout linearLayout;

    /**
     * Interval in milliseconds passed to each row's SingleClickListener.
     */
    private long clickInterval = 300;

    private CardBox mCardBox;

    public NateNewsType1Card(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        mViewHolder = new ViewHolder();
        mPage = 0;
        mRealCount = 0;
    }

    @Override
    public void setData(Object data) {
        // Null input is ignored, so earlier data stays in place.
        if (data != null)
            mData = (ArrayList<ContentsTemplateItem>) data;
    }

    @Override
    public void setView() {

        if (mData != null) {
            // mRealCount is min(30, data size), e.g. 12 for twelve items.
            mRealCount = mMaxCount > mData.size() ? mData.size() : mMaxCount;

            // mIsViewCreated comes from the parent; only the first pass creates views, later
            // passes only rebind.
            if (!mIsViewCreated) {
                setNateOfferIcon();
                makeNewsIndicator();
                setPageIndicator(mPage);
                mNewsViewHolderList.clear();

                // 페이지 범위 벗어 났을때
                if (mRealCount < mPage * 5 || mRealCount < mPage * 5 + 5) {
                    mPage = 0;
                }

                // Each page holds up to five rows, items mPage*5 through mPage*5+4.
                for (int i = mPage * 5; i < (mPage * 5 + 5) && i < mRealCount; i++) {

                    NewsViewHolder holder = new NewsViewHolder();
                    ContentsTemplateItem data = mData.get(i);

                    LinearLayout.LayoutParams layoutParams = null;

                    // The last row of the page, index min(mPage*5+5, mRealCount)-1, hides its
                    // divider line; both branches give every row a 40dp height.
                    if (i == Math.min(mPage * 5 + 5, mRealCount) - 1) {
                        holder.lineView.setVisibility(View.GONE);
                        layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, Utils.getPxFromDp(mContext, R.dimen.dp40));
                    } else {
                        layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, Utils.getPxFromDp(mContext, R.dimen.dp40));
                    }

                    holder.rootView.setLayoutParams(layoutParams);

                    setNewsDataToView(holder, data);

                    mViewHolder.newsItemContainer.addView(holder.rootView);
                    mNewsViewHolderList.add(holder);
                }

                mIsViewCreated = true;
            } else {

                // 페이지 범위 벗어 났을때
                if (mRealCount < mPage * 5 || mRealCount < mPage * 5 + 5) {
                    mPage = 0;
                }

                if (mAnimationFlag) {
                    // The flag is cleared right after the animation starts, so only this one page
                    // change fades; the rows are rebound while hidden at alpha 0.
                    mViewHolder.newsItemContainer.animate().alpha(0f).setDuration(MARKER_FADE_DURATION)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    setDataToViews();
                                    mViewHolder.newsItemContainer.animate()
                                            .alpha(1f).setDuration(MARKER_FADE_DURATION).start();
                                }
                            }).start();
                    mAnimationFlag = false;
                } else {
                    setDataToViews();
                }
            }
        }
    }

    private void setNewsDataToView(NewsViewHolder newsViewHolder, ContentsTemplateItem contentItem) {

        // The title is parsed as HTML after trimming; an empty title shows an empty string.
        newsViewHolder.newsView.setText(Utils.isEmptyString(contentItem.getTitle()) ? "" :
                Html.fromHtml(contentItem.getTitle().trim()));

        final String[] urlAndStoreType = getUrlAndStoreType(contentItem);

        // Without a URL, only the title is bound, the alpha is reset and any earlier click
        // listener is cleared.
        if (urlAndStoreType == null || urlAndStoreType.length == 0) {
            newsViewHolder.newsView.setAlpha(1.0f);
            newsViewHolder.newsView.setOnClickListener(null);
            return;
        }

        final String url = urlAndStoreType[0];
        Prefs.PrefStore type = Prefs.PrefStore.valueOf("COMMON");
        // Read state is looked up by URL in the COMMON preference store; a stored true dims the
        // row to half alpha, and false or no entry keeps it opaque.
        Boolean value = (Boolean) type.getValue(mContext, url);
        if (value != null && !"".equals(value)) {
            boolean isRead = value.booleanValue();

            if (isRead) {
                newsViewHolder.newsView.setAlpha(0.5f);
            } else {
                newsViewHolder.newsView.setAlpha(1.0f);
            }
        } else {
            newsViewHolder.newsView.setAlpha(1.0f);
        }

        // Rows without an external link get no click handler, which also drops any listener left
        // from an earlier page.
        if (contentItem.getExternalLink() != null) {
            SingleClickListener giftClickListener = new SingleClickListener() {
                @Override
                public void onSingleClick(View view) {

                    sendContentsLogEvent(contentItem);

                    if (!Utils.isEmptyString(urlAndStoreType[0])) {

                        // isApp is compared case-insensitively with "y" to choose between the
                        // market launcher and a plain link.
                        if (contentItem.getIsApp().toLowerCase().equals("y")) {
                            int marketType = -1;

                            // The market type comes from the second array element; it stays -1
                            // when that element is missing or not an integer.
                            if (urlAndStoreType.length > 1) {
                                try {
                                    marketType = Integer.parseInt(urlAndStoreType[1]);
                                } catch (Exception e) {
                                }
                            }

                            MarketDetailLauncher.callMarketDetail(mOperator, newsViewHolder.newsView, url, marketType);
                        } else {
                            launchContentLink(newsViewHolder.newsView, url);
                        }
                    }
                }
            };
            giftClickListener.setClickInterval(clickInterval);
            newsViewHolder.newsView.setOnClickListener(giftClickListener);
        } else {
            newsViewHolder.newsView.setOnClickListener(null);
        }
    }

    @Override
    public View getView() {
        // Each call runs setView first, so the returned root shows the current page.
        setView();
        return mViewHolder.rootView;
    }

    @Override
    public void refreshData() {
        // A refresh moves to the next page without a fade and wraps to page 0 after the last
        // marker.
        plusPageCount(false);
    }

    @Override
    public void setTitle(String title) {
        // do nothing
    }

    public void setCardBox(CardBox cardBox) {
        this.mCardBox = cardBox;
    }

    public void setNateOfferIcon() {
        // Needs a card box with at least one card; the first card is cast to TitleCard.
        if(mCardBox == null || (mCardBox.getCardList() == null || mCardBox.getCardList().size() <= 0)){
            return;
        }
        TitleCard titleCard = ((TitleCard) mCardBox.getCard(0));
        linearLayout = (LinearLayout) titleCard.getSubTitleGroup();
        // The icon is added to the title card's subtitle group, 59 by 12 dp and centered.
        linearLayout.setVisibility(View.VISIBLE);
        ImageView imageView = new ImageView(mContext);
        imageView.setBackgroundResource(R.drawable.nate_news);

        linearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.getPxFromDp(mContext, R.dimen.dp59), Utils.getPxFromDp(mContext, R.dimen.dp12));
        linearLayout.addView(imageView, params);
    }

    @Override
    public void plusPageCount(boolean isFadeOut) {
        // Pages are bounded by the marker count: from the last marker the page wraps to 0. With no
        // markers neither branch runs.
        if (mPage < mMarkers.size() - 1) {
            mAnimationFlag = isFadeOut;
            mPage++;
            setPageIndicator(mPage);
            setView();
        } else if (mPage == mMarkers.size() - 1) {
            mAnimationFlag = isFadeOut;
            mPage = 0;
            setPageIndicator(mPage);
            setView();
        }
    }

    @Override
    public void minusPageCount(boolean isFadeOut) {
        // From page 0 the page wraps to the last marker index.
        if (mPage > 0) {
            mAnimationFlag = isFadeOut;
            mPage--;
            setPageIndicator(mPage);
            setView();
        } else if (mPage == 0) {
            mAnimationFlag = isFadeOut;
            mPage = mMarkers.size() - 1;
            setPageIndicator(mPage);
            setView();
        }
    }

    public void makeNewsIndicator() {

        // Indicators appear only with more than five items. One marker is made per full group of
        // five, so 12 items give two markers and two reachable pages.
        if (mRealCount > 5) {
            // The left and right click listeners are fields from the parent class.
            mViewHolder.newsIndicatorContainer.addView(getIndicatorButton("＜", leftIndicatorClickListener));

            for (int i = 0; i < mRealCount / 5; i++) {
                PageIndicatorMarker marker = (PageIndicatorMarker) LayoutInflater.from(mContext).inflate(
                        R.layout.smartpage_indicator_marker, mViewHolder.rootView, false);
                mMarkers.add(marker);

                mViewHolder.newsIndicatorContainer.addView(marker);
            }

            mViewHolder.newsIndicatorContainer.addView(getIndicatorButton("＞", rightIndicatorClickListener));
        }
    }

    public void setPageIndicator(int pageIndicator) {
        // Exactly the marker at pageIndicator is activated and every other one is inactivated.
        for (int i = 0; i < mMarkers.size(); i++) {
            PageIndicatorMarker marker = mMarkers.get(i);

            if (i == pageIndicator) {
                marker.activate(false);
            } else {
                marker.inactivate(false);
            }
        }
    }

    public RelativeLayout getIndicatorButton(String text, View.OnClickListener listener) {

        // The 28dp round label sits inside a padded RelativeLayout, and the listener is set on
        // that wrapper, so the padding is part of the touch area.
        RelativeLayout rl = new RelativeLayout(mContext);

        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getPxFromDp(mContext, R.dimen.dp12));
        tv.setIncludeFontPadding(false);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundResource(R.drawable.oval_indicator_transparent);
        tv.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
                Utils.getPxFromDp(mContext, R.dimen.dp28),
                Utils.getPxFromDp(mContext, R.dimen.dp28));

        indicatorParams.setMargins(0, 0, 0, 0);

        tv.setLayoutParams(indicatorParams);

        // The outer side gets 30dp and the inner side 15dp, which keeps the arrows away from the
        // card edges; any other text gets 15dp on both sides.
        if ("＜".equals(text)) {
            rl.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp30), 0, Utils.getPxFromDp(mContext, R.dimen.dp15), 0);
        } else if ("＞".equals(text)) {
            rl.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp15), 0, Utils.getPxFromDp(mContext, R.dimen.dp30), 0);
        } else {
            rl.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp15), 0, Utils.getPxFromDp(mContext, R.dimen.dp15), 0);

        }

        rl.setOnClickListener(listener);

        rl.addView(tv);

        return rl;
    }

    public void setDataToViews() {
        // j walks the reused row holders from 0 while i walks the items of the current page, so
        // item mPage*5+k goes into holder k.
        int j = 0;
        for (int i = mPage * 5; i < (mPage * 5 + 5) && i < mRealCount; i++) {
            ContentsTemplateItem data = mData.get(i);
            NewsViewHolder holder = mNewsViewHolderList.get(j);

            // Null items or holders are skipped and leave that row showing its previous content.
            if (data != null && holder != null) {
                setNewsDataToView(holder, data);
            }
            j++;
        }
    }

    private class NewsViewHolder {
        private final RelativeLayout rootView;
        private final TextView newsView;
        private final ImageView lineView;

        public NewsViewHolder() {
            // Inflated without a parent; the caller sets layout params before adding the row to
            // the item container.
            rootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.card_content_nate_news_type1_item, null);
            newsView = (TextView) rootView.findViewById(R.id.news_item);
            lineView = (ImageView) rootView.findViewById(R.id.news_line);
        }
    }

    private class ViewHolder {
        private final ViewGroup rootView;
        private final LinearLayout newsItemContainer;
        private final LinearLayout newsIndicatorContainer;

        public ViewHolder() {
            // Inflated without a parent; getView hands this root to the caller.
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(
                    R.layout.card_content_nate_news_type1, null);
            newsItemContainer = (LinearLayout) rootView.findViewById(R.id.news_list_item_container);
            newsIndicatorContainer = (LinearLayout) rootView.findViewById(R.id.news_indicators);
        }
    }
}
