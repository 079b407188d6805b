/*
 * Shows the first news item of a NewsBox3 as a single photo tile, and only item 1 of the box is
 * read. setData keeps the box, and getView runs setView before returning the root layout. The
 * first setView that finds item 1 inflates the tile, fills its text, visited dimming and click
 * handling, and marks the view built. Later calls only reload the thumbnail into that tile.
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
import com.lanritro.smartpage.dataframework.model.box.news.NewsBox3;
import com.lanritro.smartpage.dataframework.model.box.news.NewsItem;
import com.lanritro.smartpage.dataframework.tool.SimpleActionListener;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.Card;
import com.lanritro.smartpage.viewer.device.Prefs;
import com.lanritro.smartpage.viewer.fortune.IntentLauncher;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;

import java.util.ArrayList;

public class NewsType3Card extends Card {
    private NewsBox3 mData;
    private ViewHolder mViewHolder;

    /**
     * Holds at most one tile, since only item 1 is added.
     */
    private ArrayList<PhotoViewHolder> mViewHolderList = new ArrayList<>();

    public NewsType3Card(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        mViewHolder = new ViewHolder();
    }

    @Override
    public void setData(Object data) {
        // Null input, or input that is not a NewsBox3, is ignored and leaves the earlier box in
        // place.
        if (data != null) {
            if (data instanceof NewsBox3)
                mData = (NewsBox3) data;
        }
    }

    @Override
    public void setView() {
        if (mData == null)
            return;

        if (mIsViewCreated == false) {
            mViewHolderList.clear();

            NewsItem data = null;
            PhotoViewHolder visitor = null;

            /** 문단1 */
            data = mData.getmImageItem1();
            // If item 1 is absent, nothing is added and the flag stays false, so every later
            // setView tries again.
            if (data != null) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                visitor = new PhotoViewHolder();
                // The tile was inflated without a parent, so these weighted params are what size
                // it inside the container.
                visitor.photoView.setLayoutParams(lp);
                setPhotoDataToView(visitor, data);
                // This card passes mode 0 to the mask and image helpers, where the grid card
                // passes 1.
                setMaskImage(visitor.maskView, 0);
                visitor.btPlayView.setVisibility(View.GONE);
                // The description's parent in the tile layout must be a RelativeLayout for this
                // cast to work, and its right margin becomes 8dp converted to pixels.
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) visitor.descriptionView.getLayoutParams();
                lp2.rightMargin = Utils.getPxFromDp(mContext, R.dimen.dp8);
                visitor.descriptionView.setLayoutParams(lp2);
                mViewHolder.itemContainer.addView(visitor.photoView);
                mViewHolderList.add(visitor);
                mIsViewCreated = true;
            }
            /** 문단1 */
        } else {
            // A missing list clears the flag so the next setView rebuilds, and nothing is drawn
            // this time.
            if (mViewHolderList == null) {
                mIsViewCreated = false;
                return;
            }

            // Once the view is built, the list holds the one tile made for item 1, so position 0
            // is that tile. Only its thumbnail is reloaded, and its text and click target stay as
            // first bound.
            PhotoViewHolder holder = mViewHolderList.get(0);
            if (mData.getmImageItem1() != null && holder != null) {
                setImageFresco(holder.thumbnailView, mData.getmImageItem1().getmImageUrl(), 0);
            }

        }

    }


    /**
     * Binds one item to a tile: the thumbnail, and the trimmed text parsed as HTML, or empty when
     * missing. A URL stored as visited gives half opacity, a tap logs and opens the detail screen
     * only for a non-empty URL, and the tag action reloads the thumbnail.
     */
    private void setPhotoDataToView(final PhotoViewHolder photoViewHolder, final NewsItem data) {


        setImageFresco(photoViewHolder.thumbnailView, data.getmImageUrl(), 0);

        CharSequence message = Utils.isEmptyString(data.getmText()) ? "" : Html.fromHtml(data.getmText().trim());

        photoViewHolder.descriptionView.setText(message);

        //visited
        Boolean visited = (Boolean) Prefs.PrefStore.valueOf("COMMON").getValue(mContext, data.getmUrl());
        photoViewHolder.descriptionView.setAlpha((visited != null && !"".equals(visited) && visited) ? 0.5f : 1f);

        photoViewHolder.photoView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.isEmptyString(data.getmUrl()) == false) {
                    sendNewsLogEvent(data, mData.getType(), mData.getTitle());
                    IntentLauncher.launchNewsDetailActivity(mOperator, photoViewHolder.descriptionView, data.getmUrl(), true);
                }
            }
        });
        photoViewHolder.photoView.setTag(new SimpleActionListener() {
            @Override
            public void doAction() {
                setImageFresco(photoViewHolder.thumbnailView, data.getmImageUrl(), 0);
            }
        });
    }


    @Override
    public View getView() {
        setView();
        return mViewHolder.rootView;
    }

    private class PhotoViewHolder {
        private final ViewGroup photoView;
        private final SimpleDraweeView thumbnailView;
        private final ImageView thumbnailExtraView;
        private final TextView descriptionView;
        private final ImageView btPlayView;
        private final SimpleDraweeView maskView;

        public PhotoViewHolder() {
            // Inflated without a parent, so its size comes from the params set in setView.
            photoView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_news_type3_photo_item_fresco, null);
            thumbnailView = (SimpleDraweeView) photoView.findViewById(R.id.photo_item_image_type1);
            thumbnailExtraView = (ImageView) photoView.findViewById(R.id.photo_item_image_extra_type1);
            descriptionView = (TextView) photoView.findViewById(R.id.photo_item_description);
            btPlayView = (ImageView) photoView.findViewById(R.id.bt_play);
            maskView = (SimpleDraweeView) photoView.findViewById(R.id.card_mask);
            settingFrescoImageView(thumbnailView, maskView);
        }
    }

    private class ViewHolder {
        private final ViewGroup rootView;
        private final LinearLayout itemContainer;

        public ViewHolder() {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_news_type3, null);
            itemContainer = (LinearLayout) rootView.findViewById(R.id.top_photo_list_item_container);
        }
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void refreshData() {

    }
}
