/*
 * Builds a card that lays out content items as a stack of photo tiles, each with a thumbnail, an
 * HTML title and a play badge that only some types keep. setData keeps the list, and getView calls
 * setView and then returns the root inflated in initView, so the list has to be set before the
 * first getView. The first setView creates a tile per non-null item, binding click, dimming and a
 * reload tag. Afterwards each setView only reloads thumbnails, pairing mTopViewHolderList with
 * mData by index. Full-width spacers of fixed height separate tiles.
 */
package com.lanritro.smartpage.viewer.contents.card.body;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ContentType5Card extends Card {

    private ViewHolder mViewHolder;
    private ArrayList<PhotoViewHolder> mTopViewHolderList = new ArrayList<PhotoViewHolder>();
    private ArrayList<ContentsTemplateItem> mData;

    public ContentType5Card(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        mViewHolder = new ViewHolder();
    }

    @Override
    public void setData(Object dataList) {
        if (dataList == null) {
            return;
        }

        // Holds the caller's list through an unchecked cast; passing null keeps whatever list was
        // set before.
        mData = (ArrayList<ContentsTemplateItem>) dataList;
    }

    @Override
    public void setView() {
        if (mData == null) {
            return;
        }
        if (!mIsViewCreated) {

            // A single weight-1 params object is reused for all tiles, giving each an equal share
            // of the container.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            // Empties the holder list so that its entries line up with mData indexes as they are
            // added.
            mTopViewHolderList.clear();
            for (int i = 0; i < mData.size(); i++) {
                final ContentsTemplateItem contentItem = mData.get(i);
                if (contentItem != null) {
                    PhotoViewHolder photoViewHolder = new PhotoViewHolder();
                    // Tiles are inflated without a parent, so their params are applied here before
                    // adding.
                    photoViewHolder.photoView.setLayoutParams(params);
                    setPhotoDataToView(photoViewHolder, contentItem);
                    // Any type other than exactly "TO WATCH", including null, hides the play
                    // badge; the comparison is case-sensitive.
                    if(!"TO WATCH".equals(contentItem.getType())){
                        photoViewHolder.btPlayView.setVisibility(View.GONE);
                    }

                    mViewHolder.topItemContainer.addView(photoViewHolder.photoView);
                    // Every tile but the one at the final index gets a spacer after it, so a null
                    // last item leaves a trailing spacer: [A, B, null] yields A, spacer, B,
                    // spacer.
                    if (i != mData.size() - 1) {
                        View separatorView = new View(mContext);
                        // dp10 in pixels sets the spacer's height, and its width matches the
                        // parent.
                        int height = Utils.getPxFromDp(mContext, R.dimen.dp10);
                        separatorView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                        mViewHolder.topItemContainer.addView(separatorView);
                    }
                    mTopViewHolderList.add(photoViewHolder);
                } else {
                    // A null entry holds the slot so the refresh loop can still match holders to
                    // items by position.
                    mTopViewHolderList.add(null);
                }
            }
            mIsViewCreated = true;
        } else {
            // Only thumbnails reload here. The bound is the shorter of the two lists, so a list
            // that grew from 2 to 4 items refreshes indexes 0 and 1 and shows nothing for the
            // rest.
            for (int i = 0; i < mData.size() && i < mTopViewHolderList.size(); i++) {
                PhotoViewHolder photoViewHolder = mTopViewHolderList.get(i);
                final ContentsTemplateItem contentItem = mData.get(i);
                if (contentItem == null || photoViewHolder == null) {
                    continue;
                }

                setImageFresco(photoViewHolder.thumbnailView, contentItem.getThumbnailUrl(), 2);
            }
        }

    }

    /**
     * Loads the thumbnail before checking the link, so a null or empty result from
     * getUrlAndStoreType still shows the image but returns before the title, dimming, click and
     * tag are set.
     */
    private void setPhotoDataToView(PhotoViewHolder photoViewHolder, final ContentsTemplateItem contentItem) {
        setImageFresco(photoViewHolder.thumbnailView, contentItem.getThumbnailUrl(), 2);
        String[] urlAndStoreType = getUrlAndStoreType(contentItem);

        if (urlAndStoreType == null || urlAndStoreType.length == 0) {
            return;
        }

        final String url = urlAndStoreType[0];
        photoViewHolder.descriptionView.setText(Utils.isEmptyString(contentItem.getTitle()) ? "" : Html.fromHtml(contentItem.getTitle().trim()));
        // A Boolean saved under this URL in the "COMMON" pref store decides the dimming: true
        // gives 0.5 alpha, and null or false gives full opacity.
        Boolean isCheck = (Boolean) Prefs.PrefStore.valueOf("COMMON").getValue(mContext, url);
        if(isCheck != null && !"".equals(isCheck) && isCheck.booleanValue()){
            photoViewHolder.descriptionView.setAlpha(0.5f);
        } else {
            photoViewHolder.descriptionView.setAlpha(1.0f);
        }

        photoViewHolder.photoView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Logging happens on each click before the URL check, so it runs even when nothing
                // is launched.
                sendContentsLogEvent(contentItem);

                if (Utils.isEmptyString(url) == false) {
                    // isApp equal to "y" in any case routes to the market detail launcher, and
                    // anything else routes to the content link launcher.
                    if (contentItem.getIsApp().toLowerCase().equals("y")) {
                        int productId = -1;

                        // A second element, if any, is parsed as the product id; a missing or
                        // non-numeric value leaves it at -1.
                        if (urlAndStoreType.length > 1) {
                            try {
                                productId = Integer.parseInt(urlAndStoreType[1]);
                            } catch (Exception e) {
                            }
                        }
                        MarketDetailLauncher.callMarketDetail(mOperator, photoViewHolder.descriptionView, url, productId);
                    } else {
                        IntentLauncher.launchContentLink(mOperator, photoViewHolder.descriptionView, url);
                    }
                }
            }
        });

        // Stores a thumbnail-reload action as the tile's tag, so holders of the view alone can
        // refresh its image.
        photoViewHolder.photoView.setTag(new SimpleActionListener() {
            @Override
            public void doAction() {
                setImageFresco(photoViewHolder.thumbnailView, contentItem.getThumbnailUrl(), 2);
            }
        });
    }

    @Override
    public View getView() {
        // Builds on the first call and only reloads thumbnails on later ones; the root comes back
        // even when no data was set.
        setView();
        return mViewHolder.rootView;
    }

    /**
     * No-op; thumbnails refresh through getView and setView.
     */
    @Override
    public void refreshData() {

    }

    /**
     * No-op; this card has no title view.
     */
    @Override
    public void setTitle(String text) {
    }

    /**
     * Views of a single tile, found once after inflation; the thumbnail is given its drawee
     * settings here.
     */
    private class PhotoViewHolder {
        private final ViewGroup photoView;
        private final SimpleDraweeView thumbnailView;
        private final ImageView thumbnailExtraView;
        private final TextView descriptionView;
        private final ImageView btPlayView;

        public PhotoViewHolder() {
            photoView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_content_type5_photo_item_fresco, null);
            thumbnailView = (SimpleDraweeView) photoView.findViewById(R.id.photo_item_image_type1);
            thumbnailExtraView = (ImageView) photoView.findViewById(R.id.photo_item_image_extra_type1);
            descriptionView = (TextView) photoView.findViewById(R.id.photo_item_description);
            btPlayView = (ImageView) photoView.findViewById(R.id.bt_play);
            settingFrescoImageView(thumbnailView, null);
        }
    }

    /**
     * Root of the card plus the container that tiles and spacers are added to.
     */
    private class ViewHolder {
        private final ViewGroup rootView;
        private final LinearLayout topItemContainer;

        public ViewHolder() {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_content_type5, null);
            topItemContainer = (LinearLayout) rootView.findViewById(R.id.top_photo_list_item_container);
        }
    }

}
