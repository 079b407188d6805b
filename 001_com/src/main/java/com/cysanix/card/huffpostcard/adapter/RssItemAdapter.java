/*
 * Binds RssItem articles to rows with title, formatted publish time and a thumbnail fetched
 * through the card context's Volley ImageLoader. Each thumbnail view keeps its in-flight request
 * as a tag under its own view id. A recycled row therefore cancels the request for the article it
 * showed before it starts a new one.
 */
package com.cysanix.card.huffpostcard.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cysanix.card.R;
import com.cysanix.card.huffpostcard.HuffPostCardContext;
import com.cysanix.card.huffpostcard.model.RssItem;
import com.cysanix.card.huffpostcard.util.CardUtils;

import java.util.ArrayList;

/**
 * Article rows of the full card: thumbnail, title and date; categoryKey names the category the
 * list belongs to (null for the edition's feeds).
 */
public class RssItemAdapter extends BaseAdapter {
	private final HuffPostCardContext mCardContext;
	private final ArrayList<RssItem> mItems;
	private final String mCategoryKey;

	public RssItemAdapter(HuffPostCardContext cardContext, ArrayList<RssItem> items, String categoryKey) {
		mCardContext = cardContext;
		// A null list becomes empty, so getCount is 0 and no row is built.
		mItems = items != null ? items : new ArrayList<RssItem>();
		mCategoryKey = categoryKey;
	}

	public String getCategoryKey() {
		return mCategoryKey;
	}

	public RssItem getRssItem(int position) {
		return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return getRssItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(R.layout.huffpost_view_rss_item_row, parent, false);
		RssItem item = mItems.get(position);
		((TextView) row.findViewById(R.id.tviewItemTitle1)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.tviewItemDate1)).setText(CardUtils.formatDate("yyyy.MM.dd. HH:mm", item.getPubDate()));
		ImageView thumbnail = (ImageView) row.findViewById(R.id.iviewThumbnail1);
		// Cancelling the old request stops a late image for an earlier article from landing in
		// this reused row.
		Object pending = thumbnail.getTag(R.id.iviewThumbnail1);
		if (pending instanceof ImageLoader.ImageContainer) {
			((ImageLoader.ImageContainer) pending).cancelRequest();
		}
		if (CardUtils.isValidString(item.getPicture()) && mCardContext.getImageLoader() != null) {
			// Requests the large variant: ".../a.jpg" is fetched as ".../a-large.jpg". The empty
			// box shows while loading and on error.
			thumbnail.setTag(R.id.iviewThumbnail1, mCardContext.getImageLoader().get(CardUtils.getImageUrlWithSuffix(item.getPicture(), "-large"),
					ImageLoader.getImageListener(thumbnail, R.drawable.empty_box, R.drawable.empty_box)));
		} else {
			// Clearing the tag stops the next bind from cancelling a request that already
			// finished.
			thumbnail.setTag(R.id.iviewThumbnail1, null);
			thumbnail.setImageResource(R.drawable.empty_box);
		}
		return row;
	}
}
