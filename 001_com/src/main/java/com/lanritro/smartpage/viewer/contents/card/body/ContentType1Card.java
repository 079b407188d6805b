/*
 * Shows a card of news headline rows, one row per item of the list passed to setData. getView runs
 * setView each time. The first run, while mIsViewCreated is false, inflates a row for each item
 * into the container and sets the flag, and later runs rebind the existing rows in place. Each row
 * shows the item's HTML title and is dimmed to half opacity when the Prefs store holds true for
 * its URL. A tap logs the item and then opens either an app store page or a content link.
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

import com.lanritro.smartpage.dataframework.model.box.contents.ContentsTemplateItem;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.Card;
import com.lanritro.smartpage.viewer.device.MarketDetailLauncher;
import com.lanritro.smartpage.viewer.device.Prefs;
import com.lanritro.smartpage.viewer.fortune.IntentLauncher;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;

import java.util.ArrayList;

/**
 * Card Contents Type News Card
 */
public class ContentType1Card extends Card {
    /**
     * Row holders in mData order, so entry i was bound to mData item i on the first pass and is
     * rebound to the item at the same index afterwards.
     */
    private ArrayList<NewsViewHolder> mNewsViewHolderList = new ArrayList<NewsViewHolder>();
    private ArrayList<ContentsTemplateItem> mData;
    private ViewHolder mViewHolder;
    private Prefs textReadPreference;

    /** Constructor ContentType1Card(Context context) */
    public ContentType1Card(Context context) {
        super(context);
    }

    /**
     * Initialize View
     */
    @Override
    protected void initView() {
        // setView adds rows into the container created here, so this holder must exist before the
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
        // A null argument is ignored and the previous list is kept, so a card that already has
        // data goes on showing it.
        if (data != null) {
            mData = (ArrayList<ContentsTemplateItem>) data;
        }
    }

    /**
     * Set view item to view
     */
    @Override
    public void setView() {
        // With no data yet, mIsViewCreated stays false and the rows are built on a later call once
        // setData has supplied a list.
        if(mData == null) {
            return;
        }

        NewsViewHolder holder;
        ContentsTemplateItem item;
        LinearLayout.LayoutParams params;

        if (mIsViewCreated == false) {
            mNewsViewHolderList.clear();

            for (int i = 0; i < mData.size(); i++) {
                holder = new NewsViewHolder();
                item = mData.get(i);

                // The last row hides its divider line, and every row gets full width and a fixed
                // height taken from the dp40 dimension.
                if (i == mData.size()-1) {
                    holder.lineView.setVisibility(View.GONE);
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            Utils.getPxFromDp(mContext, R.dimen.dp40));
                } else {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            Utils.getPxFromDp(mContext, R.dimen.dp40));
                }
                // Rows are inflated without a parent, so the layout file's own root params are
                // dropped and these must be set before the row is added.
                holder.rootView.setLayoutParams(params);

                setNewsDataToView(holder, item);
                mViewHolder.newsItemContainer.addView(holder.rootView);
                mNewsViewHolderList.add(holder);
            }
            // From here on every setView call takes the rebinding branch, even if a later list has
            // a different size.
            mIsViewCreated = true;
        } else {
            // Items beyond the rows built on the first pass are not shown; null items or holders
            // are skipped and keep their old content.
            for (int i = 0; i < mData.size() && i < mNewsViewHolderList.size(); i++) {
                item = mData.get(i);
                holder = mNewsViewHolderList.get(i);
                if(item == null || holder == null) {
                    continue;
                }
                setNewsDataToView(holder, item);
            }
        }
    }

    private void setNewsDataToView(final NewsViewHolder newsViewHolder, final ContentsTemplateItem contentItem) {
        // Set Title
        newsViewHolder.newsView.setText(
                (Utils.isEmptyString(contentItem.getTitle())) ? "" : Html.fromHtml(contentItem.getTitle().trim())
        );

        // Set read state and click action
        final String[] urlAndStoreType = getUrlAndStoreType(contentItem);

        // Without a URL array the row keeps its new title, but its alpha and click listener stay
        // as they were, which on a rebind means those of the previous item.
        if (urlAndStoreType == null || urlAndStoreType.length == 0) {
            return;
        }

        final String url = urlAndStoreType[0];

        Boolean visitedStatus = (Boolean) Prefs.PrefStore.valueOf("COMMON").getValue(mContext, url);
        boolean historyExists = (visitedStatus != null && !"".equals(visitedStatus));

        // Only a stored value of true dims the title to 50%; a missing value or false leaves it
        // fully opaque.
        if (historyExists && visitedStatus) {
            newsViewHolder.newsView.setAlpha(0.5f);
        } else {
            newsViewHolder.newsView.setAlpha(1f);
        }

        // Clearing the listener in the else branch stops a rebound row from still opening the
        // previous item's link.
        if (contentItem.getExternalLink() != null) {
            newsViewHolder.newsView.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The tap is logged before the URL check, so a row with an empty URL is still
                    // logged but opens nothing.
                    sendContentsLogEvent(contentItem);

                    if(Utils.isEmptyString(urlAndStoreType[0])) {
                        return;
                    }

                    // An isApp value of "y" in any letter case opens a store detail page. The
                    // optional second array element is parsed as the store type, and -1 remains
                    // when it is missing or not a number, so {"url", "abc"} gives -1.
                    if (contentItem.getIsApp().toLowerCase().equals("y")) {
                        int storeType = -1;
                        if (urlAndStoreType.length > 1) {
                            try {
                                storeType = Integer.parseInt(urlAndStoreType[1]);
                            } catch(Exception e) {}
                        }
                        MarketDetailLauncher.callMarketDetail(mOperator, newsViewHolder.newsView, url, storeType);
                    } else {
                        IntentLauncher.launchContentLink(mOperator, newsViewHolder.newsView, url);
                    }
                }
            });
        } else {
            newsViewHolder.newsView.setOnClickListener(null);
        }
    }

    /**
     * Get View(Card Contents View) to Contents Layout Manager
     *
     * @return View
     */
    @Override
    public View getView() {
        // The first call builds the rows and later calls refresh them in place, so repeated calls
        // add no duplicate rows.
        setView();
        return mViewHolder.rootView;
    }

    /**
     * Refresh Card content
     */
    @Override
    public void refreshData() {

    }

    @Override
    public void setTitle(String title) {

    }

    private class ViewHolder {
        // Root View
        private final ViewGroup rootView;

        private final LinearLayout newsItemContainer;

        public ViewHolder() {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_content_type1, null);
            newsItemContainer = (LinearLayout) rootView.findViewById(R.id.news_list_item_container);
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
}
