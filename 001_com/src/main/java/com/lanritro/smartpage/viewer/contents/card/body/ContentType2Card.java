/*
 * Shows a row of photo tiles, one for each non-null item of the list passed to setData. getView
 * runs setView each time. The first run inflates a tile for each item and binds its thumbnail,
 * title, visited dimming, tap action and mask, then sets mIsViewCreated. Later runs only reload
 * the thumbnails into the existing tiles. A tap logs the item and opens a store page for app items
 * or a content link otherwise, and each tile's tag holds an action that reloads its thumbnail.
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
import com.lanritro.smartpage.dataframework.model.box.contents.ContentsTemplateItem;
import com.lanritro.smartpage.dataframework.tool.SimpleActionListener;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.Card;
import com.lanritro.smartpage.viewer.device.MarketDetailLauncher;
import com.lanritro.smartpage.viewer.device.Prefs;
import com.lanritro.smartpage.viewer.fortune.IntentLauncher;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;

import java.util.ArrayList;

/**
 * ContentType2 PhotoCard
 */
public class ContentType2Card extends Card {
    private ViewHolder mViewHolder;
    /**
     * One holder per non-null item, in data order; the rebinding pass walks it in step with the
     * non-null items of mData.
     */
    private ArrayList<PhotoViewHolder> mViewHolderList = new ArrayList<PhotoViewHolder>();
    /**
     * The list given to the last non-null setData call; it is read on every setView call.
     */
    private ArrayList<ContentsTemplateItem> mData;

    /**
     * Instantiates a new Content type 2 card.
     *
     * @param context the context
     */
    public ContentType2Card(Context context) {
        super(context);
    }

    /**
     * Initialize View
     */
    @Override
    protected void initView() {
        // setView adds tiles into the container created here, so this holder must exist before the
        // first getView call.
        mViewHolder = new ViewHolder();
    }

    /**
     * Initialize Data(receive data from Operator)
     *
     * @param data Contents Data(ArrayList ContentsTemplateItem)
     */
    @Override
    public void setData(Object data) {
        // A null argument is ignored and the previous list is kept, so the card goes on showing
        // its old items.
        if (data != null) {
            mData = (ArrayList<ContentsTemplateItem>) data;
        }
    }

    /**
     * Set view item to view
     */
    @Override
    public void setView() {
        // With no data yet, mIsViewCreated stays false and the tiles are built on a later call.
        if(mData == null) {
            return;
        }

        if (mIsViewCreated == false) {
            mViewHolderList.clear();

            PhotoViewHolder holder;
            ContentsTemplateItem item;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( // 여기에 할당하지 않으면 너비가 제각각이 됨.
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

            for (int i = 0; i < mData.size(); i++) {
                item = mData.get(i);
                // Null items get no tile, so the holder list can be shorter than mData, and the
                // rebinding pass has to skip the same items to stay in step.
                if(item == null) {
                    continue;
                }
                holder = new PhotoViewHolder();
                holder.photoView.setLayoutParams(params);

                setPhotoDataToView(holder, item);
                // The mask is set once, at creation; the rebinding branch does not touch it again.
                setMaskImage(holder.maskView, 0);
                // Only items of type "TO WATCH" keep the play button. For all other items it is
                // hidden and the description's right margin is set to the dp8 dimension, and this
                // is not revisited on later rebinds.
                if(!"TO WATCH".equals(item.getType())){
                    holder.btPlayView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) holder.descriptionView.getLayoutParams();
                    newLayoutParams.rightMargin = Utils.getPxFromDp(mContext, R.dimen.dp8);
                    holder.descriptionView.setLayoutParams(newLayoutParams);
                }

                mViewHolder.itemContainer.addView(holder.photoView);
                mViewHolderList.add(holder);
            }
            // Later setView calls take the rebinding branch, even if the item count or the
            // non-null pattern has changed.
            mIsViewCreated = true;
        } else {
            // Each non-null item of mData is paired with the next holder in the list; null items
            // are skipped without using a holder.
            int holderIndex = 0;
            // For items [A, null, B] the holders are [hA, hB]: i=0 uses holder 0, i=1 is skipped,
            // and i=2 uses holder 1. Only thumbnails are reloaded here, so titles, dimming and tap
            // actions keep their first-pass values.
            for (int i = 0; i < mData.size() && holderIndex < mViewHolderList.size(); i++) {
                ContentsTemplateItem item = mData.get(i);
                if(item == null) {
                    continue;
                }
                PhotoViewHolder holder = mViewHolderList.get(holderIndex++);
                if(holder == null) {
                    continue;
                }
                setImageFresco(holder.thumbnailView, item.getThumbnailUrl(), 0);
            }
        }
    }

    private void setPhotoDataToView(final PhotoViewHolder photoViewHolder, final ContentsTemplateItem contentItem) {
        // Set Thumbnail
        setImageFresco(photoViewHolder.thumbnailView, contentItem.getThumbnailUrl(), 0);

        // Set DescriptionView
        final String[] urlAndStoreType = getUrlAndStoreType(contentItem);

        // Without a URL array the tile keeps its thumbnail but gets no title, dimming, click
        // listener or tag action.
        if (urlAndStoreType == null || urlAndStoreType.length == 0) {
            return;
        }

        final String url = urlAndStoreType[0];
        photoViewHolder.descriptionView.setText(
                (Utils.isEmptyString(contentItem.getTitle())) ? "" : Html.fromHtml(contentItem.getTitle().trim())
        );

        Boolean visitedStatus = (Boolean) Prefs.PrefStore.valueOf("COMMON").getValue(mContext, url);
        boolean historyExists = (visitedStatus != null && !"".equals(visitedStatus));

        // Only a stored value of true for this URL dims the description to 50%; otherwise it stays
        // fully opaque.
        if (historyExists && visitedStatus) {
            photoViewHolder.descriptionView.setAlpha(0.5f);
        } else {
            photoViewHolder.descriptionView.setAlpha(1f);
        }

        photoViewHolder.photoView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The tap is logged before the URL check, so an item with an empty URL is still
                // logged but opens nothing.
                sendContentsLogEvent(contentItem);

                if(Utils.isEmptyString(url)) {
                    return;
                }

                // An isApp value of "y" in any letter case opens a store detail page. The optional
                // second element is parsed as the store type, and -1 remains when it is missing or
                // fails to parse.
                if (contentItem.getIsApp().toLowerCase().equals("y")) {
                    int storeType = -1;
                    if (urlAndStoreType.length > 1) {
                        try {
                            storeType = Integer.parseInt(urlAndStoreType[1]);
                        } catch(Exception e) {}
                    }
                    // The description view, not the tapped tile, is the view passed to the
                    // launcher.
                    MarketDetailLauncher.callMarketDetail(mOperator, photoViewHolder.descriptionView, url, storeType);
                } else {
                    IntentLauncher.launchContentLink(mOperator, photoViewHolder.descriptionView, url);
                }
            }
        });

        // Code that reads this tile's tag as a SimpleActionListener can call doAction to reload
        // the thumbnail of the item bound at creation, even after a rebind has shown a different
        // image.
        photoViewHolder.photoView.setTag(new SimpleActionListener() {
            @Override
            public void doAction() {
                setImageFresco(photoViewHolder.thumbnailView, contentItem.getThumbnailUrl(), 0);
            }
        });
    }

    /**
     * Get View(Card Contents View) to Contents Layout Manager
     *
     * @return View
     */
    @Override
    public View getView() {
        // The first call builds the tiles and later calls only reload the thumbnails, so repeated
        // calls add no duplicate tiles.
        setView();
        return mViewHolder.rootView;
    }

    /**
     * Refresh Card content
     */
    @Override
    public void refreshData() {

    }

    /**
     * Set the title
     *
     * @param title the title
     */
    @Override
    public void setTitle(String title) {

    }

    private class ViewHolder {
        // Root View
        private final ViewGroup rootView;

        private final LinearLayout itemContainer;

        public ViewHolder() {
            // Inflated with no parent; the container found here receives every tile built in
            // setView.
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_content_type2, null);
            itemContainer = (LinearLayout) rootView.findViewById(R.id.top_photo_list_item_container);
        }
    }

    private class PhotoViewHolder {
        // Root View
        private final ViewGroup photoView;
        private final SimpleDraweeView thumbnailView;
        private final TextView descriptionView;
        private final ImageView thumbnailExtraView;
        private final ImageView btPlayView;
        private final SimpleDraweeView maskView;

        public PhotoViewHolder() {
            // Inflated with no parent, so setView has to give each tile its layout params before
            // adding it.
            photoView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_content_type2_photo_item_fresco, null);
            thumbnailView = (SimpleDraweeView) photoView.findViewById(R.id.photo_item_image_type1);
            thumbnailExtraView = (ImageView) photoView.findViewById(R.id.photo_item_image_extra_type1);
            descriptionView = (TextView) photoView.findViewById(R.id.photo_item_description);
            btPlayView = (ImageView) photoView.findViewById(R.id.bt_play);
            maskView = (SimpleDraweeView) photoView.findViewById(R.id.card_mask);
            // The thumbnail and mask views are handed to settingFrescoImageView before setView
            // sets any image or mask on them.
            settingFrescoImageView(thumbnailView, maskView);
        }
    }
}
