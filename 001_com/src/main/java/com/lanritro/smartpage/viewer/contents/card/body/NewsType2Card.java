/*
 * Shows up to four news items from a NewsBox2 as a two-row photo grid, with items 1 and 2 in the
 * top row and items 3 and 4 in the bottom row. setData keeps the box, and getView runs setView
 * before returning the root layout. The first pass of setView inflates one tile per present item
 * and wires its text, visited dimming and click handling. Later passes only reload thumbnails into
 * the tiles already built. The built flag is set only when both rows hold two tiles, so a partial
 * grid is torn down and rebuilt on every setView.
 */
package com.lanritro.smartpage.viewer.contents.card.body;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritro.smartpage.dataframework.model.box.news.NewsBox2;
import com.lanritro.smartpage.dataframework.model.box.news.NewsItem;
import com.lanritro.smartpage.dataframework.tool.SimpleActionListener;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.Card;
import com.lanritro.smartpage.viewer.device.Prefs;
import com.lanritro.smartpage.viewer.fortune.IntentLauncher;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;

import java.util.ArrayList;

public class NewsType2Card extends Card {
    private NewsBox2 mData;
    private ViewHolder mViewHolder;

    /**
     * Tiles are kept in creation order per row, and the refresh pass of setView maps position 0 to
     * item 1 or 3 and position 1 to item 2 or 4.
     */
    private ArrayList<PhotoViewHolder> mTopViewHolderList = new ArrayList<>();
    private ArrayList<PhotoViewHolder> mBottmViewHolderList = new ArrayList<>();

    public NewsType2Card(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        mViewHolder = new ViewHolder();
    }

    @Override
    public void setData(Object data) {
        // Null input, or input of any other type, is ignored and leaves the previous box in place.
        if (data != null) {
            if (data instanceof NewsBox2)
                mData = (NewsBox2) data;
        }
    }

    @Override
    public void setView() {
        // Nothing is drawn until a NewsBox2 has been set, and mViewHolder must already exist from
        // initView.
        if (mData == null)
            return;

        if (mIsViewCreated == false) {
            // Both lists and both containers are cleared first so that rebuilding a partial grid
            // does not stack duplicate tiles.
            mTopViewHolderList.clear();
            mBottmViewHolderList.clear();
            mViewHolder.topItemContainer.removeAllViews();
            mViewHolder.bottomItemContainer.removeAllViews();

            // One params object is shared by every tile, and weight 1 on each gives the tiles in a
            // row equal shares of its weighted space, so two tiles split it evenly.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            NewsItem data = null;
            // visitor holds the last tile made and is not reset between items, and the spacer
            // checks below depend on that.
            PhotoViewHolder visitor = null;

            /** 문단1 */
            data = mData.getmImageItem1();
            if (data != null) {
                visitor = new PhotoViewHolder();
                // The tile was inflated without a parent, so it has no layout params from its
                // layout file until these are set.
                visitor.photoView.setLayoutParams(lp);
                setPhotoDataToView(visitor, data);
                setMaskImage(visitor.maskView, 1);
                visitor.btPlayView.setVisibility(View.GONE);
                // The description's params are cast to RelativeLayout ones, so its parent in the
                // tile layout must be a RelativeLayout. The 8dp right margin is converted to
                // pixels from the dimension resource.
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) visitor.descriptionView.getLayoutParams();
                lp2.rightMargin = Utils.getPxFromDp(mContext, R.dimen.dp8);
                visitor.descriptionView.setLayoutParams(lp2);
                mViewHolder.topItemContainer.addView(visitor.photoView);
                mTopViewHolderList.add(visitor);
            }

            // visitor is still null here unless item 1 produced a tile, so the 10dp spacer follows
            // item 1's tile only when that item exists.
            if (visitor != null) {
                /* 문단 간 Half Size Margin */
                View marginView = new View(mContext);
                marginView.setLayoutParams(new LinearLayout.LayoutParams(Utils.getPxFromDp(mContext, R.dimen.dp10), LinearLayout.LayoutParams.WRAP_CONTENT));
                mViewHolder.topItemContainer.addView(marginView);
            }
            /** 문단1 */

            /** 문단2 */
            data = mData.getmImageItem2();
            if (data != null) {
                visitor = new PhotoViewHolder();
                visitor.photoView.setLayoutParams(lp);
                setPhotoDataToView(visitor, data);
                setMaskImage(visitor.maskView, 1);
                visitor.btPlayView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) visitor.descriptionView.getLayoutParams();
                lp2.rightMargin = Utils.getPxFromDp(mContext, R.dimen.dp8);
                visitor.descriptionView.setLayoutParams(lp2);
                mViewHolder.topItemContainer.addView(visitor.photoView);
                mTopViewHolderList.add(visitor);
            }
            /** 문단2 */

            /** 문단3 */
            data = mData.getmImageItem3();
            if (data != null) {
                visitor = new PhotoViewHolder();
                visitor.photoView.setLayoutParams(lp);
                setPhotoDataToView(visitor, data);
                setMaskImage(visitor.maskView, 1);
                visitor.btPlayView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) visitor.descriptionView.getLayoutParams();
                lp2.rightMargin = Utils.getPxFromDp(mContext, R.dimen.dp8);
                visitor.descriptionView.setLayoutParams(lp2);
                mViewHolder.bottomItemContainer.addView(visitor.photoView);
                mBottmViewHolderList.add(visitor);
            }

            // visitor may still hold a top-row tile here, so the bottom spacer is added whenever
            // any of items 1 to 3 produced a tile. For example, with items 1 and 4 present and
            // item 3 absent, the spacer still goes before item 4.
            if (visitor != null) {
                /* 문단 간 Half Size Margin */
                View marginView = new View(mContext);
                marginView.setLayoutParams(new LinearLayout.LayoutParams(Utils.getPxFromDp(mContext, R.dimen.dp10), LinearLayout.LayoutParams.WRAP_CONTENT));
                mViewHolder.bottomItemContainer.addView(marginView);
            }
            /** 문단3 */

            /** 문단4 */
            data = mData.getmImageItem4();
            if (data != null) {
                visitor = new PhotoViewHolder();
                visitor.photoView.setLayoutParams(lp);
                setPhotoDataToView(visitor, data);
                setMaskImage(visitor.maskView, 1);
                visitor.btPlayView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) visitor.descriptionView.getLayoutParams();
                lp2.rightMargin = Utils.getPxFromDp(mContext, R.dimen.dp8);
                visitor.descriptionView.setLayoutParams(lp2);
                mViewHolder.bottomItemContainer.addView(visitor.photoView);
                mBottmViewHolderList.add(visitor);
            }
            /** 문단4 */

            if (mTopViewHolderList.size() == 2 && mBottmViewHolderList.size() == 2)
                mIsViewCreated = true;
        } else {
            // If either list is missing, the flag is cleared so the next setView rebuilds from
            // scratch, and nothing is drawn on this call.
            if (mTopViewHolderList == null || mBottmViewHolderList == null) {
                mIsViewCreated = false;
                return;
            }

            // Because the flag is set only with two tiles per row, each list position matches a
            // fixed item here. Only thumbnails are reloaded, while text, dimming and click targets
            // keep the items captured when the tiles were built.
            int index = 0;
            if (mTopViewHolderList.size() > index) {
                PhotoViewHolder holder = mTopViewHolderList.get(index++);
                if (mData.getmImageItem1() != null && holder != null) {
                    setImageFresco(holder.thumbnailView, mData.getmImageItem1().getmImageUrl(), 1);
                }
            }

            if (mTopViewHolderList.size() > index) {
                PhotoViewHolder holder = mTopViewHolderList.get(index++);
                if (mData.getmImageItem2() != null && holder != null) {
                    setImageFresco(holder.thumbnailView, mData.getmImageItem2().getmImageUrl(), 1);
                }
            }

            // The index restarts for the bottom row, where positions 0 and 1 stand for items 3 and
            // 4.
            index = 0;
            if (mBottmViewHolderList.size() > index) {
                PhotoViewHolder holder = mBottmViewHolderList.get(index++);
                if (mData.getmImageItem3() != null && holder != null) {
                    setImageFresco(holder.thumbnailView, mData.getmImageItem3().getmImageUrl(), 1);
                }
            }

            if (mBottmViewHolderList.size() > index) {
                PhotoViewHolder holder = mBottmViewHolderList.get(index++);
                if (mData.getmImageItem4() != null && holder != null) {
                    setImageFresco(holder.thumbnailView, mData.getmImageItem4().getmImageUrl(), 1);
                }
            }
        }

    }


    /**
     * Fills one tile from a news item and binds its handlers to that same item, so data must not
     * be null.
     */
    private void setPhotoDataToView(final PhotoViewHolder photoViewHolder, final NewsItem data) {


        setImageFresco(photoViewHolder.thumbnailView, data.getmImageUrl(), 1);

        // Missing or empty text gives an empty description. Otherwise the trimmed text is parsed
        // as HTML so that its markup renders as styled text.
        CharSequence message = Utils.isEmptyString(data.getmText()) ? "" : Html.fromHtml(data.getmText().trim());

        photoViewHolder.descriptionView.setText(message);

        //visited
        Boolean visited = (Boolean) Prefs.PrefStore.valueOf("COMMON").getValue(mContext, data.getmUrl());
        // An item whose URL is stored as true in the COMMON preference store is drawn at half
        // opacity, and a missing entry reads as unvisited.
        photoViewHolder.descriptionView.setAlpha((visited != null && !"".equals(visited) && visited) ? 0.5f : 1f);

        photoViewHolder.photoView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A tap does nothing for an item without a URL. Otherwise it logs the news event
                // with the box's type and title, then opens the detail screen with the description
                // view passed along.
                if (Utils.isEmptyString(data.getmUrl()) == false) {
                    sendNewsLogEvent(data, mData.getType(), mData.getTitle());
                    IntentLauncher.launchNewsDetailActivity(mOperator, photoViewHolder.descriptionView, data.getmUrl(), true);
                }
            }
        });
        // The tag holds an action that reloads this tile's thumbnail, for code that fetches the
        // tag and calls doAction.
        photoViewHolder.photoView.setTag(new SimpleActionListener() {
            @Override
            public void doAction() {
                setImageFresco(photoViewHolder.thumbnailView, data.getmImageUrl(), 1);
            }
        });
    }


    @Override
    public View getView() {
        setView();
        return mViewHolder.rootView;
    }

    /**
     * Holds the views of one tile, inflated from its own layout, and hands the thumbnail and mask
     * to the base-class Fresco setup at construction.
     */
    private class PhotoViewHolder {
        private final ViewGroup photoView;
        private final SimpleDraweeView thumbnailView;
        private final ImageView thumbnailExtraView;
        private final TextView descriptionView;
        private final ImageView btPlayView;
        private final SimpleDraweeView maskView;

        public PhotoViewHolder() {
            photoView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_news_type2_photo_item_fresco, null);
            thumbnailView = (SimpleDraweeView) photoView.findViewById(R.id.photo_item_image_type1);
            thumbnailExtraView = (ImageView) photoView.findViewById(R.id.photo_item_image_extra_type1);
            descriptionView = (TextView) photoView.findViewById(R.id.photo_item_description);
            btPlayView = (ImageView) photoView.findViewById(R.id.bt_play);
            maskView = (SimpleDraweeView) photoView.findViewById(R.id.card_mask);
            settingFrescoImageView(thumbnailView, maskView);
        }
    }

    /**
     * Holds the card root and the two row containers, built by initView and reused by every
     * setView.
     */
    private class ViewHolder {
        private final ViewGroup rootView;
        private final LinearLayout topItemContainer;
        private final LinearLayout bottomItemContainer;

        public ViewHolder() {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_news_type2, null);
            topItemContainer = (LinearLayout) rootView.findViewById(R.id.top_photo_list_item_container);
            bottomItemContainer = (LinearLayout) rootView.findViewById(R.id.bottom_photo_list_item_container);
        }
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void refreshData() {

    }
}
