/*
 * Shows a news card as a two-by-two grid of photo tiles, paging through the items passed to
 * setData four at a time, up to seven pages. The first setView call builds the four tile holders,
 * the arrow-and-marker indicator and the title card's icon. Later calls only rebind the existing
 * tiles to the current page through setDataToViews, with an optional fade. plusPageCount,
 * minusPageCount and refreshData change mPage, update the markers and call setView, so setData
 * must run before the view is shown. A tile click opens either a store listing or a content link,
 * and a tile's caption is dimmed once the stored read flag for its link is true.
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

public class NateNewsType2Card extends AbsNateNewsTypeCard {
    /**
     * Duration in milliseconds of each half of the page-change fade, out and then back in.
     */
    private static final int MARKER_FADE_DURATION = 175;
    /**
     * Caps the items used at 28, which gives at most 28 / 4 = 7 pages and so at most 7 markers.
     */
    private static final int mMaxCount = 28;        // 4장 x 7 = 28장
    /**
     * Tile holders of the top row, in the order they were added; setDataToViews reads indexes 0
     * and 1.
     */
    private ArrayList<PhotoViewHolder> mTopViewHolderList = new ArrayList<PhotoViewHolder>();
    /**
     * Tile holders of the bottom row, indexed the same way as the top row's list.
     */
    private ArrayList<PhotoViewHolder> mBottmViewHolderList = new ArrayList<PhotoViewHolder>();
    private ViewHolder mViewHolder;
    /**
     * Set from the argument of plusPageCount and minusPageCount. setView fades the page change
     * only while this is true, and clears it as soon as the fade starts.
     */
    public boolean mAnimationFlag = false;

    private CardBox mCardBox;
    private LinearLayout linearLayout;

    private ArrayList<ContentsTemplateItem> mData;
    private ArrayList<PageIndicatorMarker> mMarkers = new ArrayList<PageIndicatorMarker>();
    /**
     * Minimum time in milliseconds between accepted clicks on a tile, passed to each
     * SingleClickListener.
     */
    private long clickInterval = 300L;
    /**
     * Zero-based page; the tiles show items mPage*4 through mPage*4+3.
     */
    private int mPage = 0;
    /**
     * This value also decides whether the card is shown at all and how many markers are built.
     */
    private int mRealCount = 0;     //getView()되는 순간 실제 표시할 개수를 계산해서 정확한 숫자를 집어넣는다.

    public NateNewsType2Card(Context context) {
        super(context);
    }

    @Override
    protected void initView() {

        mViewHolder = new ViewHolder();
    }

    @Override
    public void setData(final Object data) {
        // A null argument is ignored, so the previous list stays in place. Non-null data must be
        // an ArrayList of ContentsTemplateItem, or the cast fails.
        if (data != null)
            mData = (ArrayList<ContentsTemplateItem>)data;
    }

    @Override
    public void setView() {

        if (mData != null) {

            //1. item이 mMaxCount 미만인 경우 : mData.size()
            //2. item이 mMaxCount 이상인 경우 (max) : mMaxCount

            mRealCount = mMaxCount > mData.size() ? mData.size() : mMaxCount;

            // Fewer than four items cannot fill one page, so the whole card is hidden and nothing
            // is built.
            if(mRealCount < 4) {
                mViewHolder.rootView.setVisibility(View.GONE);
                return;
            }
            mViewHolder.rootView.setVisibility(View.VISIBLE);

            // First build: this branch creates the tiles and indicator and sets mIsViewCreated at
            // the end, so later calls take the rebind path below.
            if(!mIsViewCreated) {

                setNateOfferIcon();

                // Markers are counted from mRealCount, so mRealCount must be computed before this
                // call, as above.
                makeNewsIndicator();        // < > indicator

                setPageIndicator(mPage);

                mTopViewHolderList.clear();
                mBottmViewHolderList.clear();
                // 현재 페이지에 표시할 콘텐츠 4개가 없으면 첫 페이지로 돌아간다.
                if(mRealCount < mPage*4 || mRealCount < (mPage*4)+4) {
                    mPage = 0;
                }

                // Weight 1 on every tile makes the two tiles of a row split the row's free width
                // equally around the spacer.
                LinearLayout.LayoutParams tableRowParams=
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);

                int firstIndex = mPage*4;
                ContentsTemplateItem contentItem0 = mData.get(firstIndex);
                PhotoViewHolder holder = null;
                // A null item leaves its slot without a tile, so a row can hold fewer than two
                // tiles.
                if(contentItem0 != null) {
                    holder = new PhotoViewHolder();

                    holder.photoView.setLayoutParams(tableRowParams);
                    setPhotoDataToView(holder, contentItem0);
                    setMaskImage(holder.maskView, 1);
                    holder.btPlayView.setVisibility(View.GONE);

                    // The caption's right margin is set to 8dp on each tile. The modified params
                    // are assigned back so the view lays out again.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.descriptionView.getLayoutParams();
                    params.rightMargin = Utils.getPxFromDp(mContext, R.dimen.dp8);
                    holder.descriptionView.setLayoutParams(params);

                    mViewHolder.topItemContainer.addView(holder.photoView);
                    mTopViewHolderList.add(holder);
                }

                // The 10dp spacer separates the two top tiles and is added only when the first
                // tile was created.
                if(holder != null) {
                    final View spaceView = new View(mContext);
                    spaceView.setLayoutParams(new LinearLayout.LayoutParams(Utils.getPxFromDp(mContext, R.dimen.dp10), LinearLayout.LayoutParams.WRAP_CONTENT));
                    mViewHolder.topItemContainer.addView(spaceView);
                }

                ContentsTemplateItem contentItem1 = mData.get(firstIndex+1);
                if(contentItem1 != null) {
                    holder = new PhotoViewHolder();

                    holder.photoView.setLayoutParams(tableRowParams);
                    setPhotoDataToView(holder, contentItem1);
                    setMaskImage(holder.maskView, 1);
                    holder.btPlayView.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.descriptionView.getLayoutParams();
                    params.rightMargin = Utils.getPxFromDp(mContext, R.dimen.dp8);
                    holder.descriptionView.setLayoutParams(params);

                    mViewHolder.topItemContainer.addView(holder.photoView);
                    mTopViewHolderList.add(holder);
                }

                ContentsTemplateItem contentItem2 = mData.get(firstIndex+2);
                if(contentItem2 != null) {
                    holder = new PhotoViewHolder();

                    holder.photoView.setLayoutParams(tableRowParams);
                    setPhotoDataToView(holder, contentItem2);
                    setMaskImage(holder.maskView, 1);
                    holder.btPlayView.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.descriptionView.getLayoutParams();
                    params.rightMargin = Utils.getPxFromDp(mContext, R.dimen.dp8);
                    holder.descriptionView.setLayoutParams(params);

                    mViewHolder.bottomItemContainer.addView(holder.photoView);
                    mBottmViewHolderList.add(holder);
                }

                // holder may still refer to a top-row tile here, so the bottom spacer is added
                // whenever any tile has been created so far.
                if(holder != null) {
                    final View spaceView = new View(mContext);
                    spaceView.setLayoutParams(new LinearLayout.LayoutParams(Utils.getPxFromDp(mContext, R.dimen.dp10), LinearLayout.LayoutParams.WRAP_CONTENT));
                    mViewHolder.bottomItemContainer.addView(spaceView);
                }

                ContentsTemplateItem contentItem3 = mData.get(firstIndex+3);
                if(contentItem3 != null) {
                    holder = new PhotoViewHolder();

                    holder.photoView.setLayoutParams(tableRowParams);
                    setPhotoDataToView(holder, contentItem3);
                    setMaskImage(holder.maskView, 1);
                    holder.btPlayView.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.descriptionView.getLayoutParams();
                    params.rightMargin = Utils.getPxFromDp(mContext, R.dimen.dp8);
                    holder.descriptionView.setLayoutParams(params);

                    mViewHolder.bottomItemContainer.addView(holder.photoView);
                    mBottmViewHolderList.add(holder);
                }

                // Marks the tiles as built, so the next setView only rebinds them.
                mIsViewCreated = true;
            } else {
                // Same fallback as in the first build, since the page may have moved past the last
                // full group of four.
                if(mRealCount < mPage*4 || mRealCount < (mPage*4)+4) {
                    mPage = 0;
                }

                if (mAnimationFlag) {
                    // Fades the container out, swaps the content when the fade-out ends, then
                    // fades it back in, each half taking 175ms.
                    mViewHolder.ItemContainer.animate().alpha(0F).setDuration(MARKER_FADE_DURATION).withEndAction(new Runnable() {
                        @Override
                        public void run() {

                            setDataToViews();

                            mViewHolder.ItemContainer.animate().alpha(1F).setDuration(MARKER_FADE_DURATION).start();
                        }
                    }).start();
                    // Cleared right after the fade starts, before the rebind in the end action
                    // runs.
                    mAnimationFlag = false;
                } else {
                    setDataToViews();
                }
            }
        }
    }

    /**
     * Binds one item to a tile: thumbnail, caption, read dimming, click action and a rebind tag.
     */
    private void setPhotoDataToView(final PhotoViewHolder photoViewHolder, final ContentsTemplateItem contentItem) {
        // The thumbnail is loaded before the link check, so an item without a link still shows its
        // image.
        setImageFresco(photoViewHolder.thumbnailView, checkThumbnailUrl(contentItem.getThumbnailUrl()), 1, 0);

        final String[] urlAndStoreType = getUrlAndStoreType(contentItem);
        // Without a link, the caption, read dimming and click listener are not touched, so a
        // reused tile keeps what it showed before.
        if (urlAndStoreType == null || urlAndStoreType.length == 0) {

            return;
        }
        final String url = urlAndStoreType[0];

        // An empty title clears the caption; otherwise the trimmed title is rendered as HTML.
        photoViewHolder.descriptionView.setText(Utils.isEmptyString(contentItem.getTitle()) ? "" : Html
                .fromHtml(contentItem.getTitle().trim()));
        // Read status is stored per link URL in the COMMON preference store.
        Boolean readStatus = (Boolean) Prefs.PrefStore.valueOf("COMMON").getValue(mContext, url);
        // No stored value, or false, gives full opacity; true dims the caption to half.
        photoViewHolder.descriptionView.setAlpha(readStatus == null || "".equals(readStatus)
                ? 1.0f : ((boolean) readStatus) ? 0.5f : 1.0f);

        SingleClickListener photoClickListener = new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 사용자 접근 로그
                sendContentsLogEvent(contentItem);
                if (!Utils.isEmptyString(url)) {
                    // isApp is compared with "y" after lowercasing, so "Y" also takes the store
                    // path.
                    if (contentItem.getIsApp().toLowerCase().equals("y")) {
                        // Store type defaults to -1 when the second entry is absent or is not an
                        // integer; for example, {url, "2"} yields 2.
                        int storeType = -1;
                        if (urlAndStoreType.length > 1) {
                            try {
                                storeType = Integer.parseInt(urlAndStoreType[1]);
                            } catch (Exception e) {}
                        }
                        MarketDetailLauncher.callMarketDetail(mOperator,
                                photoViewHolder.descriptionView, url, storeType);
                    } else {
                        launchContentLink(photoViewHolder.descriptionView, url);
                    }

                }
            }
        };
        photoClickListener.setClickInterval(clickInterval);

        photoViewHolder.photoView.setOnClickListener(photoClickListener);

        // Only the thumbnail is reloaded by this tag action; the caption and the click listener
        // stay as they were bound here.
        photoViewHolder.photoView.setTag(new SimpleActionListener() {// unBind 됬을 경우 재 바인딩 하기 위한 동작 설정
            @Override
            public void doAction() {
                setImageFresco(photoViewHolder.thumbnailView, checkThumbnailUrl(contentItem.getThumbnailUrl()), 1);
            }
        });

    }

    @Override
    public View getView() {
        // Each getView call runs setView, so the first call builds the card and later calls rebind
        // the current page.
        setView();
        return mViewHolder.rootView;
    }

    @Override
    public void refreshData() {
        // Advances one page without the fade, wrapping to page 0 after the last page.
        plusPageCount(false);
    }

    @Override
    public void setTitle(String title) {
    }

    public void setCardBox(final CardBox cardBox) {
        mCardBox = cardBox;
    }

    /**
     * Adds the icon to the subtitle group of the first card in the box, which must be a TitleCard.
     * Nothing happens without a card box or with an empty card list, and each call adds another
     * icon.
     */
    public void setNateOfferIcon() {

        if(mCardBox != null && mCardBox.getCardList() != null && mCardBox.getCardList().size() > 0) {
            TitleCard titleCard = (TitleCard)mCardBox.getCard(0);
            linearLayout = (LinearLayout) titleCard.getSubTitleGroup();
            linearLayout.setVisibility(View.VISIBLE);

            ImageView nateIcon = new ImageView(mContext);
            nateIcon.setBackgroundResource(R.drawable.nate_news);
            linearLayout.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams iconparams = new LinearLayout.LayoutParams(
                    Utils.getPxFromDp(mContext, R.dimen.dp59),
                    Utils.getPxFromDp(mContext, R.dimen.dp12)
            );
            linearLayout.addView(nateIcon, iconparams);
        }
    }

    /**
     * A left arrow, one marker for each full group of four items, and a right arrow are added only
     * when there are more than four items. For example, 10 items give 10 / 4 = 2 markers; a
     * partial last group gets no marker.
     */
    public void makeNewsIndicator() {
        if(mRealCount > 4) {
            mViewHolder.newsIndicatorContainer.addView(getIndicatorButton("＜", leftIndicatorClickListener));

            for (int i = 0; i < (mRealCount / 4); i++) {
                final PageIndicatorMarker marker = (PageIndicatorMarker) LayoutInflater.from(mContext).inflate(R.layout.smartpage_indicator_marker, mViewHolder.rootView, false);
                mMarkers.add(marker);

                mViewHolder.newsIndicatorContainer.addView(marker);
            }

            mViewHolder.newsIndicatorContainer.addView(getIndicatorButton("＞", rightIndicatorClickListener));
        }
    }

    /**
     * Builds a 28dp round text button inside a padded RelativeLayout, so the tappable area is
     * larger than the circle.
     */
    public RelativeLayout getIndicatorButton(final String text, final View.OnClickListener mClickListener) {
        RelativeLayout btn = new RelativeLayout(mContext);

        TextView textView = new TextView(mContext);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getPxFromDp(mContext, R.dimen.dp12));
        textView.setIncludeFontPadding(false);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(R.drawable.oval_indicator_transparent);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.getPxFromDp(mContext, R.dimen.dp28), Utils.getPxFromDp(mContext, R.dimen.dp28) );
        layoutParams.setMargins(0, 0, 0, 0);
        textView.setLayoutParams(layoutParams);

        // The outer side of each arrow gets 30dp of padding and the inner side 15dp; any other
        // text gets 15dp on both sides.
        if("＜".equals(text)) {
            btn.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp30), 0, Utils.getPxFromDp(mContext, R.dimen.dp15), 0);

        } else if("＞".equals(text)) {
            btn.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp15), 0, Utils.getPxFromDp(mContext, R.dimen.dp30), 0);

        } else {
            btn.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp15), 0, Utils.getPxFromDp(mContext, R.dimen.dp15), 0);
        }

        btn.setOnClickListener(mClickListener);
        btn.addView(textView);

        return btn;
    }


    @Override
    public void plusPageCount(boolean animation) {

        // With no markers, mMarkers.size() - 1 is -1, so neither branch matches and the page stays
        // as it is. With 3 markers, pages go 0, 1, 2 and then back to 0.
        if (mPage < (mMarkers.size() - 1)) {
            mAnimationFlag = animation;
            mPage++;
            setPageIndicator(mPage);
            setView();
        } else if (mPage == (mMarkers.size() - 1)) {
            mAnimationFlag = animation;
            mPage = 0;
            setPageIndicator(mPage);
            setView();
        }

    }

    @Override
    public void minusPageCount(boolean animation) {
        // Mirrors plusPageCount: stepping back from page 0 wraps to the page of the last marker.
        if (mPage > 0) {
            mAnimationFlag = animation;
            mPage--;
            setPageIndicator(mPage);
            setView();
        } else if (mPage == 0) {
            mAnimationFlag = animation;
            mPage = (mMarkers.size() - 1);
            setPageIndicator(mPage);
            setView();
        }
    }


    public void setPageIndicator(int page) {

        // Only the marker at index page is activated; every other marker is inactivated.
        for (int i = 0; i < mMarkers.size(); i++) {
            PageIndicatorMarker marker = mMarkers.get(i);
            if (i == page) {
                marker.activate(false);
            } else {
                marker.inactivate(false);
            }
        }
    }


    /**
     * Rebinds the four existing tiles to the current page's items without creating any views.
     */
    public void setDataToViews() {
        int firstIndex = mPage*4;

        ContentsTemplateItem contentItem0 = mData.get(firstIndex);
        // firstIndex is a multiple of four, so (firstIndex) % 4 is 0 and (firstIndex+1) % 4 is 1.
        // For example, page 2 puts items 8 and 9 on top tiles 0 and 1.
        PhotoViewHolder holder0 = mTopViewHolderList.get((firstIndex) % 4);
        if (contentItem0 != null && holder0 != null) {
            setPhotoDataToView(holder0, contentItem0);
        }

        ContentsTemplateItem contentItem1 = mData.get(firstIndex + 1);
        PhotoViewHolder holder1 = mTopViewHolderList.get((firstIndex+1) % 4);
        if (contentItem1 != null && holder1 != null) {
            setPhotoDataToView(holder1, contentItem1);
        }

        ContentsTemplateItem contentItem2 = mData.get(firstIndex + 2);
        // The bottom row reuses indexes 0 and 1 because it has its own list; on page 2 it shows
        // items 10 and 11.
        PhotoViewHolder holder2 = mBottmViewHolderList.get((firstIndex) % 4);
        if (contentItem2 != null && holder2 != null) {
            setPhotoDataToView(holder2, contentItem2);
        }

        ContentsTemplateItem contentItem3 = mData.get(firstIndex + 3);
        PhotoViewHolder holder3 = mBottmViewHolderList.get((firstIndex+1) % 4);
        if (contentItem3 != null && holder3 != null) {
            setPhotoDataToView(holder3, contentItem3);
        }

    }

    /**
     * Views of the card layout, inflated without a parent when initView creates this holder.
     */
    private class ViewHolder {

        private final ViewGroup rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_content_nate_news_type2, null);
        /**
         * This container holds both rows and is the view that fades during animated page changes.
         */
        private final RelativeLayout ItemContainer = (RelativeLayout) rootView.findViewById(R.id.photo_list_item_container);
        private final LinearLayout topItemContainer = (LinearLayout) rootView.findViewById(R.id.top_photo_list_item_container);
        private final LinearLayout bottomItemContainer = (LinearLayout) rootView.findViewById(R.id.bottom_photo_list_item_container);

        //nate infinite indicator
        private final LinearLayout newsIndicatorContainer = (LinearLayout) rootView.findViewById(R.id.news_indicators);

        public ViewHolder() {

        }
    }

    /**
     * One tile, inflated when the holder is created and attached only when setView adds photoView
     * to a row.
     */
    private class PhotoViewHolder {
        private final ViewGroup photoView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_content_nate_news_type2_photo_item_fresco, null);
        private final SimpleDraweeView thumbnailView;
        private final ImageView thumbnailExtraView;
        private final TextView descriptionView;
        private final ImageView btPlayView;
        private final SimpleDraweeView maskView;

        public PhotoViewHolder() {
            thumbnailView = (SimpleDraweeView)photoView.findViewById(R.id.photo_item_image_type1);
            maskView = (SimpleDraweeView) photoView.findViewById(R.id.card_mask);
            // Sets up the thumbnail with the mask view and the failure image before any URL is
            // loaded.
            settingFrescoImageView(thumbnailView, maskView, NATE_NEWS_THUMBNAIL_FAILURE_IAMGE);

            thumbnailExtraView = (ImageView) photoView.findViewById(R.id.photo_item_image_extra_type1);
            descriptionView = (TextView) photoView.findViewById(R.id.photo_item_description);
            btPlayView = (ImageView) photoView.findViewById(R.id.bt_play);
        }
    }
}
