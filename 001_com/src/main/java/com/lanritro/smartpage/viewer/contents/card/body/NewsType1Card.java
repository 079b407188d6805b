/*
 * Shows one NewsBox1 as two stacks of inflated rows: one headline row for each of items 1 to 8
 * whose text is not blank, kept in item order, then a horizontal strip of up to two photo tiles.
 * setData keeps the box, and getView builds the views lazily through setView the first time it is
 * called, after which mIsViewCreated stops any rebuild. An item is left out only when its text is
 * blank; one without a URL is still drawn, but clicking it does nothing. refreshData reloads the
 * thumbnails through reload actions stored as tags on the photo tiles.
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
import com.lanritro.smartpage.dataframework.model.box.news.NewsBox1;
import com.lanritro.smartpage.dataframework.model.box.news.NewsItem;
import com.lanritro.smartpage.dataframework.tool.SimpleActionListener;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.Card;
import com.lanritro.smartpage.viewer.device.Prefs;
import com.lanritro.smartpage.viewer.fortune.IntentLauncher;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;

/**
 * News card of box CTSBXT0006: eight headlines (items 1 to 8) over a row of two news photos
 * (image items 1 and 2). An item without text or link is left out.
 */
public class NewsType1Card extends Card {
    /**
     * Stays null until setData receives a NewsBox1; setView draws nothing while it is null.
     */
    private NewsBox1 mData;
    /**
     * Created in initView; setView, getView and refreshData all dereference it, so initView must
     * have run before any of them.
     */
    private ViewHolder mViewHolder;

    public NewsType1Card(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        mViewHolder = new ViewHolder();
    }

    @Override
    public void setData(Object data) {
        // instanceof is false for null and for other types, so such calls leave the earlier data
        // in place.
        if (data instanceof NewsBox1) {
            mData = (NewsBox1) data;
        }
    }

    @Override
    public void setView() {
        // Returns without setting mIsViewCreated, so the next getView tries the build again and
        // meanwhile returns the empty inflated layout.
        if (mData == null) {
            return;
        }
        // Both containers are cleared first, so calling setView again rebuilds the rows instead of
        // appending duplicates.
        mViewHolder.newsItemContainer.removeAllViews();
        mViewHolder.photoItemContainer.removeAllViews();

        NewsItem[] items = {mData.getmItem1(), mData.getmItem2(), mData.getmItem3(), mData.getmItem4(),
                mData.getmItem5(), mData.getmItem6(), mData.getmItem7(), mData.getmItem8()};
        // Tracks the last row added, so only its divider is hidden and no line is drawn below the
        // final headline; with no rows nothing is hidden.
        NewsViewHolder lastRow = null;
        for (NewsItem item : items) {
            if (item == null || Utils.isEmptyString(item.getmText())) {
                continue;
            }
            lastRow = new NewsViewHolder();
            // The row layout is inflated without a parent, so its size is set here: full width and
            // the dp40 dimension tall.
            lastRow.rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    Utils.getPxFromDp(mContext, R.dimen.dp40)));
            setNewsDataToView(lastRow, item);
            mViewHolder.newsItemContainer.addView(lastRow.rootView);
        }
        if (lastRow != null) {
            lastRow.lineView.setVisibility(View.GONE);
        }

        NewsItem[] imageItems = {mData.getmImageItem1(), mData.getmImageItem2()};
        // A single weight-1 params object is given to each tile, so two tiles split the strip's
        // width equally.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        for (NewsItem item : imageItems) {
            if (item == null || Utils.isEmptyString(item.getmText())) {
                continue;
            }
            // The 10dp spacer goes only before the second tile, giving "tile, gap, tile"; a single
            // tile gets no spacer.
            if (mViewHolder.photoItemContainer.getChildCount() > 0) {
                View marginView = new View(mContext);
                marginView.setLayoutParams(new LinearLayout.LayoutParams(Utils.getPxFromDp(mContext, R.dimen.dp10), LinearLayout.LayoutParams.WRAP_CONTENT));
                mViewHolder.photoItemContainer.addView(marginView);
            }
            PhotoViewHolder photo = new PhotoViewHolder();
            photo.photoView.setLayoutParams(lp);
            setPhotoDataToView(photo, item);
            setMaskImage(photo.maskView, 1);
            // The play button is hidden on every tile this card builds.
            photo.btPlayView.setVisibility(View.GONE);
            mViewHolder.photoItemContainer.addView(photo.photoView);
        }
        // Set only after a full build, so getView returns the built views from now on.
        mIsViewCreated = true;
    }

    private void setNewsDataToView(final NewsViewHolder holder, final NewsItem data) {
        // The text is trimmed and parsed as HTML, so markup in headlines renders as styling
        // instead of showing as tags.
        holder.newsView.setText(Html.fromHtml(data.getmText().trim()));
        setVisitedAlpha(holder.newsView, data);
        holder.newsView.setOnClickListener(newsClickListener(holder.newsView, data));
    }

    private void setPhotoDataToView(final PhotoViewHolder holder, final NewsItem data) {
        setImageFresco(holder.thumbnailView, data.getmImageUrl(), 1);
        holder.descriptionView.setText(Html.fromHtml(data.getmText().trim()));
        setVisitedAlpha(holder.descriptionView, data);
        holder.photoView.setOnClickListener(newsClickListener(holder.descriptionView, data));
        // The tag carries an action that reloads this thumbnail (see refreshImage).
        holder.photoView.setTag(new SimpleActionListener() {
            @Override
            public void doAction() {
                setImageFresco(holder.thumbnailView, data.getmImageUrl(), 1);
            }
        });
    }

    /** A visited article (stored by URL in the COMMON store) is drawn at half opacity. */
    private void setVisitedAlpha(TextView view, NewsItem data) {
        // A blank URL skips the lookup and reads as not visited; any other URL looks up a Boolean
        // flag stored under that URL.
        Boolean visited = Utils.isEmptyString(data.getmUrl()) ? null
                : (Boolean) Prefs.PrefStore.COMMON.getValue(mContext, data.getmUrl());
        // The null check avoids unboxing a missing flag, which counts as not visited.
        view.setAlpha((visited != null && visited) ? 0.5f : 1f);
    }

    /**
     * The text view, not the clicked view, goes to the launcher: the headline for rows and the
     * description for photo tiles.
     */
    private SingleClickListener newsClickListener(final TextView view, final NewsItem data) {
        return new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Without a URL the click sends no log event and opens nothing.
                if (!Utils.isEmptyString(data.getmUrl())) {
                    sendNewsLogEvent(data, mData.getType(), mData.getTitle());
                    IntentLauncher.launchNewsDetailActivity(mOperator, view, data.getmUrl(), true);
                }
            }
        };
    }

    @Override
    public View getView() {
        if (!mIsViewCreated) {
            setView();
        }
        return mViewHolder.rootView;
    }

    @Override
    public void refreshData() {
        // Hands the photo strip to refreshImage; each tile's tag holds the action that reloads its
        // thumbnail.
        refreshImage(mViewHolder.photoItemContainer);
    }

    /**
     * This card has no title view, so the given title is ignored.
     */
    @Override
    public void setTitle(String title) {
    }

    private class ViewHolder {
        private final ViewGroup rootView;
        private final LinearLayout newsItemContainer;
        private final LinearLayout photoItemContainer;

        public ViewHolder() {
            // Inflated without a parent, so the root's layout params come from whoever adds the
            // card's view.
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_news_type1, null);
            newsItemContainer = (LinearLayout) rootView.findViewById(R.id.news_list_item_container);
            photoItemContainer = (LinearLayout) rootView.findViewById(R.id.photo_list_item_container);
        }
    }

    private class NewsViewHolder {
        private final RelativeLayout rootView;
        private final TextView newsView;
        private final ImageView lineView;

        public NewsViewHolder() {
            rootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.card_content_type1_item, null);
            newsView = (TextView) rootView.findViewById(R.id.news_item);
            lineView = (ImageView) rootView.findViewById(R.id.news_line);
        }
    }

    private class PhotoViewHolder {
        private final ViewGroup photoView;
        private final SimpleDraweeView thumbnailView;
        private final TextView descriptionView;
        private final ImageView btPlayView;
        private final SimpleDraweeView maskView;

        public PhotoViewHolder() {
            photoView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_news_type2_photo_item_fresco, null);
            thumbnailView = (SimpleDraweeView) photoView.findViewById(R.id.photo_item_image_type1);
            descriptionView = (TextView) photoView.findViewById(R.id.photo_item_description);
            btPlayView = (ImageView) photoView.findViewById(R.id.bt_play);
            maskView = (SimpleDraweeView) photoView.findViewById(R.id.card_mask);
            // The thumbnail and mask views are set up together before any image is loaded into
            // them.
            settingFrescoImageView(thumbnailView, maskView);
        }
    }
}
