/*
 * Shows a paged news card. Each page takes five consecutive items from the data list: the first
 * two become photo tiles and the next three become text rows. setData stores the list. setView,
 * also reached through getView and the page methods, builds the tiles, rows and page markers on
 * its first run; later calls rebind those same holders to the current page, optionally behind a
 * fade. plusPageCount and minusPageCount move mPage with wraparound over the markers and
 * re-render, and refreshData steps forward without a fade. A tap on a tile or row logs the item,
 * then hands its url to MarketDetailLauncher or launchContentLink depending on the item's app
 * flag.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritro.smartpage.dataframework.model.box.contents.ContentsTemplateItem;
import com.lanritro.smartpage.dataframework.tool.SimpleActionListener;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.CardBox;
import com.lanritro.smartpage.viewer.device.MarketDetailLauncher;
import com.lanritro.smartpage.viewer.device.Prefs;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;
import com.lanritro.smartpage.viewer.view.PageIndicatorMarker;

import java.util.ArrayList;

public class NateNewsType3Card extends AbsNateNewsTypeCard {
    private static final int MARKER_FADE_DURATION = 175;

    /**
     * Caps how many items are considered; at 30, at most six pages of five exist.
     */
    private static final int mMaxCount = 30;
    private ViewHolder mViewHolder;
    private ArrayList<ContentsTemplateItem> mData;
    /**
     * Both holder lists are filled only during the first build and are read by slot in
     * setDataToViews, so every later page reuses these holders.
     */
    private ArrayList<PhotoViewHolder> mTopViewHolderList = new ArrayList<>(); // max count = 2
    private ArrayList<NewsViewHolder> mNewsViewHolderList = new ArrayList<>(); // max count = 3
    /**
     * Read by the next setView once the card is built: true fades ItemContainer out, rebinds and
     * fades back in, and setView resets it to false as soon as the fade starts.
     */
    public boolean mAnimationFlag = false; // interaction으로 인한 animation을 제어하기 위한 flag
    /**
     * Holds one marker per full page; its size bounds mPage in plusPageCount and minusPageCount.
     */
    private ArrayList<PageIndicatorMarker> mMarkers = new ArrayList<>();
    /**
     * Milliseconds handed to each SingleClickListener through setClickInterval.
     */
    private long clickInterval = 300;
    /**
     * Zero-based page; page p covers data indexes 5p to 5p+4.
     */
    private int mPage = 0;
    /**
     * Items past the last full multiple of five are never shown: with 12 items, pages cover
     * indexes 0 to 9 only.
     */
    private int mRealCount = 0;// mMaxCount와 데이터 개수 중 작은 값
    private LinearLayout linearLayout;
    /**
     * Set from outside; setNateOfferIcon reads its first card, and a null box skips the icon.
     */
    private CardBox mCardBox;

    public NateNewsType3Card(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        mViewHolder = new ViewHolder();
    }

    @Override
    public void setData(Object data) {
        // A null argument keeps the previous list; a non-null one must be an ArrayList or the cast
        // throws.
        if (data != null)
            this.mData = (ArrayList<ContentsTemplateItem>) data;
    }

    @Override
    public void setView() {
        // Nothing is built or hidden until setData has supplied a list.
        if (mData == null) {
            return;
        }
        mRealCount = (mMaxCount > mData.size()) ? mData.size() : mMaxCount;// mMaxCount와 데이터 개수 중 작은 값

        // Fewer than five items cannot fill one page, so the whole card is hidden; 4 items give
        // mRealCount 4 and GONE.
        if (mRealCount < 5) {
            mViewHolder.rootView.setVisibility(View.GONE);
            return;
        }
        mViewHolder.rootView.setVisibility(View.VISIBLE);

        // First build: creates the holders and views that later calls only rebind.
        if (!mIsViewCreated) {
            setNateOfferIcon();
            makeNewsIndicator();
            setPageIndicator(mPage);
            mTopViewHolderList.clear();
            mNewsViewHolderList.clear();
            // Falls back to page 0 when the page would reach past mRealCount; the second test
            // alone decides. With mRealCount 12 and mPage 2, indexes up to 14 would be needed and
            // 15 > 12, so mPage becomes 0.
            if (mRealCount < mPage * 5 || mRealCount < (mPage * 5 + 5)) {
                mPage = 0;
            }
            PhotoViewHolder photoViewHolder = null;
            // This one params object, with weight 1, is shared by both tiles.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

            final ContentsTemplateItem item1 = mData.get(mPage * 5);

            if (item1 != null) {
                photoViewHolder = new PhotoViewHolder();
                photoViewHolder.photoView.setLayoutParams(params);
                setPhotoDataToView(photoViewHolder, item1);
                setMaskImage(photoViewHolder.maskView, 1);
                photoViewHolder.btPlayView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams descParam = (RelativeLayout.LayoutParams) photoViewHolder.descriptionView.getLayoutParams();
                // Gives the caption an 8dp right margin inside the tile.
                descParam.rightMargin = Utils.getPxFromDp(mContext, R.dimen.dp8);
                photoViewHolder.descriptionView.setLayoutParams(descParam);
                mViewHolder.topItemContainer.addView(photoViewHolder.photoView);
                mTopViewHolderList.add(photoViewHolder);
            }

            // The 10dp spacer sits between the two tiles and is added only when the first tile was
            // created.
            if (photoViewHolder != null) {
                View blankView = new View(mContext);
                blankView.setLayoutParams(new LinearLayout.LayoutParams(Utils.getPxFromDp(mContext, R.dimen.dp10), LinearLayout.LayoutParams.WRAP_CONTENT));
                mViewHolder.topItemContainer.addView(blankView);
            }
            final ContentsTemplateItem item2 = mData.get(mPage * 5 + 1);

            if (item2 != null) {
                photoViewHolder = new PhotoViewHolder();
                photoViewHolder.photoView.setLayoutParams(params);
                setPhotoDataToView(photoViewHolder, item2);
                setMaskImage(photoViewHolder.maskView, 1);
                photoViewHolder.btPlayView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams descParam = (RelativeLayout.LayoutParams) photoViewHolder.descriptionView.getLayoutParams();
                descParam.rightMargin = Utils.getPxFromDp(mContext, R.dimen.dp8);
                photoViewHolder.descriptionView.setLayoutParams(descParam);
                mViewHolder.topItemContainer.addView(photoViewHolder.photoView);
                mTopViewHolderList.add(photoViewHolder);
            }

            LinearLayout.LayoutParams params2 = null;
            NewsViewHolder newsViewHolder = null;

            // Indexes 5p+2 to 5p+4 become the three text rows; for page 1 that is 7, 8 and 9.
            for (int i = (mPage * 5) + 2; i < (mPage * 5) + 5; i++) {
                newsViewHolder = new NewsViewHolder();
                final ContentsTemplateItem item = mData.get(i);
                // The last row of the page hides its divider; both branches give the row a 40dp
                // height.
                if (i == (mPage * 5) + 5 - 1) {
                    newsViewHolder.lineView.setVisibility(View.GONE);
                    params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getPxFromDp(mContext, R.dimen.dp40));
                } else {
                    params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getPxFromDp(mContext, R.dimen.dp40));
                }
                newsViewHolder.rootView.setLayoutParams(params2);
                setNewsDataToView(newsViewHolder, item);
                mViewHolder.newsItemContainer.addView(newsViewHolder.rootView);
                mNewsViewHolderList.add(newsViewHolder);
            }
            // While this stays true, later setView calls take the rebind branch instead of
            // creating views.
            mIsViewCreated = true;
        } else {
            if (mRealCount < mPage * 5 || mRealCount < (mPage * 5 + 5)) {
                mPage = 0;
            }
            if (mAnimationFlag) {
                // Fades out over 175 ms and rebinds in the end action, so the swap happens while
                // the views are invisible; it then fades back in over 175 ms.
                mViewHolder.ItemContainer.animate().alpha(0.0f).setDuration(175).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setDataToViews();
                        mViewHolder.ItemContainer.animate().alpha(1.0f).setDuration(175).start();
                    }
                }).start();
                // Cleared at once, before the fade ends, so the next call rebinds directly unless
                // a page method sets the flag again.
                mAnimationFlag = false;
            } else {
                setDataToViews();
            }
        }
    }

    /**
     * Binds one photo tile. The thumbnail is loaded first, so it updates even when no url is
     * found; on that early return the caption, its alpha, the click listener and the tag keep
     * whatever the holder had before.
     */
    private void setPhotoDataToView(final PhotoViewHolder photoViewHolder, final ContentsTemplateItem contentItem) {
        setImageFresco(photoViewHolder.thumbnailView, checkThumbnailUrl(contentItem.getThumbnailUrl()), 1, 0);
        final String[] urlAndStoreType = getUrlAndStoreType(contentItem);
        if (urlAndStoreType == null || urlAndStoreType.length == 0) {
            return;
        }
        final String url = urlAndStoreType[0];
        photoViewHolder.descriptionView.setText(Utils.isEmptyString(contentItem.getTitle()) ? "" : Html.fromHtml(contentItem.getTitle().trim()));
        // A stored true value for this url in the COMMON store dims the caption to half opacity;
        // null or false keeps it opaque.
        Boolean isFlag = (Boolean) Prefs.PrefStore.valueOf("COMMON").getValue(mContext, url);
        photoViewHolder.descriptionView.setAlpha((isFlag != null && !"".equals(isFlag) && isFlag) ? 0.5f : 1.0f);

        SingleClickListener clickListener = new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Logs the item on every tap; an empty url then opens nothing.
                sendContentsLogEvent(contentItem);
                if (!Utils.isEmptyString(url)) {
                    // An app flag of y in any case routes to MarketDetailLauncher with the store
                    // type taken from the second array element. A missing element, or one that is
                    // not an integer, gives -1; for example {url, "x"} yields -1.
                    if ((contentItem.getIsApp().toLowerCase()).equals("y")) {
                        int storeType = -1;
                        if (urlAndStoreType.length > 1) {
                            try {
                                storeType = Integer.parseInt(urlAndStoreType[1]);
                            } catch (Exception ex) {
                                storeType = -1;
                            }
                        }
                        MarketDetailLauncher.callMarketDetail(mOperator, photoViewHolder.descriptionView, url, storeType);
                    } else {
                        launchContentLink(photoViewHolder.descriptionView, url);
                    }
                }
            }
        };
        clickListener.setClickInterval(clickInterval);
        photoViewHolder.photoView.setOnClickListener(clickListener);
        // The tag holds an action that reloads the same thumbnail through the three-argument
        // setImageFresco, for whatever code reads the tile's tag.
        photoViewHolder.photoView.setTag(new SimpleActionListener() {
            @Override
            public void doAction() {
                setImageFresco(photoViewHolder.thumbnailView, checkThumbnailUrl(contentItem.getThumbnailUrl()), 1);
            }
        });
    }

    @Override
    public View getView() {
        // Re-runs setView on every call, so fetching the view also rebinds the current page.
        setView();
        return mViewHolder.rootView;
    }

    @Override
    public void refreshData() {
        // Advances one page without the fade.
        plusPageCount(false);
    }

    @Override
    public void setTitle(String text) {

    }

    public void setCardBox(CardBox mCardBox) {
        this.mCardBox = mCardBox;
    }

    /**
     * Called only from the first-build branch of setView.
     */
    public void setNateOfferIcon() {
        // Expects card 0 of the box to be a TitleCard. Each call adds another icon to its subtitle
        // group.
        if (mCardBox != null && mCardBox.getCardList() != null && mCardBox.getCardList().size() > 0) {
            // The subtitle group is kept in linearLayout, made visible and centred, and then
            // receives a 59x12dp image.
            linearLayout = (LinearLayout) ((TitleCard) mCardBox.getCard(0)).getSubTitleGroup();
            linearLayout.setVisibility(View.VISIBLE);
            ImageView mImageView = new ImageView(mContext);
            mImageView.setBackgroundResource(R.drawable.nate_news);
			linearLayout.setGravity(Gravity.CENTER);
			
            LinearLayout.LayoutParams newsParams = new LinearLayout.LayoutParams(Utils.getPxFromDp(mContext, R.dimen.dp59), Utils.getPxFromDp(mContext, R.dimen.dp12));
            linearLayout.addView(mImageView, newsParams);
        }
    }

    /**
     * Runs only when more than five items exist, adding a left arrow, one marker per full page and
     * a right arrow. The marker count is mRealCount / 5 rounded down, so 17 items give 3. With
     * exactly 5 items mMarkers stays empty, and the page methods then do nothing.
     */
    public void makeNewsIndicator() {
        if (mRealCount > 5) {
            mViewHolder.newsIndicatorContainer.addView(getIndicatorButton("＜", leftIndicatorClickListener));
            for (int i = 0; i < mRealCount / 5; i++) {
                // rootView is passed only to resolve layout params; the marker is attached through
                // addView on the indicator container.
                PageIndicatorMarker marker = (PageIndicatorMarker) LayoutInflater.from(mContext).inflate(R.layout.smartpage_indicator_marker, mViewHolder.rootView, false);
                mMarkers.add(marker);
                mViewHolder.newsIndicatorContainer.addView(marker);
            }
            mViewHolder.newsIndicatorContainer.addView(getIndicatorButton("＞", rightIndicatorClickListener));
        }
    }

    /**
     * Wraps a 28dp circle with white text in a RelativeLayout whose padding widens the tap area;
     * the listener goes on the wrapper, so taps on the padding count too.
     */
    public RelativeLayout getIndicatorButton(String text, View.OnClickListener listener) {
        RelativeLayout layout = new RelativeLayout(mContext);
        TextView indicatorButton = new TextView(mContext);
        indicatorButton.setText(text);
        // The dp dimension is resolved to pixels and passed as a pixel size, so it is not scaled
        // again.
        indicatorButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getPxFromDp(mContext, R.dimen.dp12));
        indicatorButton.setIncludeFontPadding(false);
        indicatorButton.setTextColor(Color.WHITE);
        indicatorButton.setBackgroundResource(R.drawable.oval_indicator_transparent);
        indicatorButton.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(Utils.getPxFromDp(mContext, R.dimen.dp28),Utils.getPxFromDp(mContext, R.dimen.dp28));
		mParams.setMargins(0,0,0,0);
        indicatorButton.setLayoutParams(mParams);
        // The outer side gets 30dp and the inner side 15dp: the left arrow is padded 30 on its
        // left, the right arrow 30 on its right, and any other text gets 15 on both sides.
        if ("＜".equals(text)) {
            layout.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp30), 0, Utils.getPxFromDp(mContext, R.dimen.dp15), 0);
        } else if ("＞".equals(text)) {
            layout.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp15), 0, Utils.getPxFromDp(mContext, R.dimen.dp30), 0);
        } else {
            layout.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp15), 0, Utils.getPxFromDp(mContext, R.dimen.dp15), 0);
        }
        layout.setOnClickListener(listener);
        layout.addView(indicatorButton);
        return layout;
    }

    @Override
    public void plusPageCount(boolean isAuto) {
        // Steps forward, wrapping from the last marker to 0. With no markers, size - 1 is -1, so
        // neither branch runs.
        if (mPage < mMarkers.size() - 1) {
            mAnimationFlag = isAuto;
            mPage++;
            setPageIndicator(mPage);
            setView();
        } else if (mPage == mMarkers.size() - 1) {
            mAnimationFlag = isAuto;
            mPage = 0;
            setPageIndicator(mPage);
            setView();
        }
    }

    @Override
    public void minusPageCount(boolean isAuto) {
        // Steps back, wrapping from 0 to the last marker; the wrap needs at least one marker.
        // isAuto decides whether the following setView fades.
        if (mPage > 0) {
            mAnimationFlag = isAuto;
            mPage--;
            setPageIndicator(mPage);
            setView();
        } else if (mPage == 0 && mMarkers.size() > 0) {
            mAnimationFlag = isAuto;
            mPage = mMarkers.size() - 1;
            setPageIndicator(mPage);
            setView();
        }
    }

    /**
     * Activates only the marker at itemPosition; a position outside the list leaves every marker
     * inactive.
     */
    public void setPageIndicator(int itemPosition) {
        for (int i = 0; i < mMarkers.size(); i++) {
            PageIndicatorMarker marker = mMarkers.get(i);
            if (i == itemPosition) {
                marker.activate(false);
            } else {
                marker.inactivate(false);
            }
        }
    }

    /**
     * Rebinds the first-build holders to the items of mPage, with slot indexes that reduce to
     * fixed positions. (5p) % 5 is 0 and (5p + 1) % 5 is 1 for the tiles, and (i - 2) % 5 gives 0,
     * 1 and 2 for the rows. For example, page 2 reads items 10 to 14 into tiles 0 and 1 and rows
     * 0, 1 and 2.
     */
    public void setDataToViews() {
        final ContentsTemplateItem item1 = mData.get(mPage * 5);
        PhotoViewHolder holder = mTopViewHolderList.get((mPage * 5) % 5);
        if (item1 != null && holder != null) {
            setPhotoDataToView(holder, item1);
        }
        final ContentsTemplateItem item2 = mData.get(mPage * 5 + 1);
        holder = mTopViewHolderList.get((mPage * 5 + 1) % 5);
        if (item2 != null && holder != null) {
            setPhotoDataToView(holder, item2);
        }
        NewsViewHolder newsViewHolder = null;
        for (int i = (mPage * 5) + 2; i < (mPage * 5) + 5; i++) {
            final ContentsTemplateItem item = mData.get(i);
            newsViewHolder = mNewsViewHolderList.get((i - 2) % 5);
            // A null item leaves that slot showing what it was last bound to.
            if (item != null && newsViewHolder != null) {
                setNewsDataToView(newsViewHolder, item);
            }
        }
    }

    /**
     * ItemContainer is the view faded on animated page changes. topItemContainer receives the
     * tiles and spacer, newsItemContainer the rows, and newsIndicatorContainer the arrows and
     * markers.
     */
    private class ViewHolder {
        private final ViewGroup rootView;
        private final RelativeLayout ItemContainer;
        private final LinearLayout topItemContainer;
        private final LinearLayout newsItemContainer;
        private final LinearLayout newsIndicatorContainer;

        public ViewHolder() {
            // Inflated with no parent; getView returns this root for the caller to attach.
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_content_nate_news_type3, null);
            ItemContainer = (RelativeLayout) rootView.findViewById(R.id.photo_list_item_container);
            topItemContainer = (LinearLayout) rootView.findViewById(R.id.top_photo_list_item_container);
            newsItemContainer = (LinearLayout) rootView.findViewById(R.id.news_list_item_container);
            newsIndicatorContainer = (LinearLayout) rootView.findViewById(R.id.news_indicators);
        }
    }

    /**
     * One photo tile, created only during the first build.
     */
    private class PhotoViewHolder {
        private final ViewGroup photoView;
        private final SimpleDraweeView thumbnailView;
        private final ImageView thumbnailExtraView;
        private final TextView descriptionView;
        private final ImageView btPlayView;
        private final SimpleDraweeView maskView;

        public PhotoViewHolder() {
            photoView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_content_nate_news_type3_photo_item_fresco, null);
            thumbnailView = (SimpleDraweeView) photoView.findViewById(R.id.photo_item_image_type1);
            thumbnailExtraView = (ImageView) photoView.findViewById(R.id.photo_item_image_extra_type1);
            descriptionView = (TextView) photoView.findViewById(R.id.photo_item_description);
            btPlayView = (ImageView) photoView.findViewById(R.id.bt_play);
            maskView = (SimpleDraweeView) photoView.findViewById(R.id.card_mask);

            settingFrescoImageView(thumbnailView, maskView, NATE_NEWS_THUMBNAIL_FAILURE_IAMGE);
        }
    }

    /**
     * One text row whose divider the first build hides on the page's last row.
     */
    private class NewsViewHolder {
        private final RelativeLayout rootView;
        private final TextView newsView;
        private final ImageView lineView;

        public NewsViewHolder() {
            rootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.card_content_nate_news_type3_item, null);
            newsView = (TextView) rootView.findViewById(R.id.news_item);
            lineView = (ImageView) rootView.findViewById(R.id.news_line);
        }
    }

    /**
     * The title is set before the url check. The click handler is attached only when
     * getExternalLink() is not null; rows without one have any earlier listener cleared.
     */
    private void setNewsDataToView(final NewsViewHolder newsViewHolder, final ContentsTemplateItem contentItem) {
        // The title is parsed as HTML after trimming; a title that Utils.isEmptyString reports as
        // empty shows blank.
        newsViewHolder.newsView.setText(Utils.isEmptyString(contentItem.getTitle()) ? "" : Html.fromHtml(contentItem.getTitle().trim()));
        final String[] urlAndStoreType = getUrlAndStoreType(contentItem);
        // On this early return the row keeps the alpha and listener from its previous binding.
        if (urlAndStoreType == null || urlAndStoreType.length == 0) {
            return;
        }
        final String url = urlAndStoreType[0];
        Boolean isFlag = (Boolean) Prefs.PrefStore.valueOf("COMMON").getValue(mContext, url);
        // The same COMMON-store check as the photo tiles dims the row to half opacity.
        newsViewHolder.newsView.setAlpha((isFlag != null && !"".equals(isFlag) && isFlag) ? 0.5f : 1.0f);
        if (contentItem.getExternalLink() != null) {
            SingleClickListener clickListener = new SingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    sendContentsLogEvent(contentItem);
                    // Routes the same way as the tiles: an empty url does nothing after logging,
                    // and an app flag of y goes to MarketDetailLauncher with a store type that
                    // defaults to -1.
                    if (!Utils.isEmptyString(urlAndStoreType[0])) {
                        if ((contentItem.getIsApp().toLowerCase()).equals("y")) {
                            int storeType = -1;
                            if (urlAndStoreType.length > 1) {
                                try {
                                    storeType = Integer.parseInt(urlAndStoreType[1]);
                                } catch (Exception ex) {
                                    storeType = -1;
                                }
                            }
                            MarketDetailLauncher.callMarketDetail(mOperator, newsViewHolder.newsView, url, storeType);
                        } else {
                            launchContentLink(newsViewHolder.newsView, url);
                        }
                    }
                }
            };
            clickListener.setClickInterval(clickInterval);
            newsViewHolder.newsView.setOnClickListener(clickListener);
        } else {
            newsViewHolder.newsView.setOnClickListener(null);
        }
    }
}
