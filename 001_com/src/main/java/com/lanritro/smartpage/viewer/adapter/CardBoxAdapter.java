/*
 * Builds one list row per CardBox by moving the views of its cards into a reused LinearLayout row.
 * getView empties the row, then for each visible card sets the row background by card type,
 * adjusts padding and margin by the card's position, detaches the view from any old parent and
 * appends it. clear calls release on each non-null CardBox before emptying the list.
 */
package com.lanritro.smartpage.viewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.common.ViewerConstants;
import com.lanritro.smartpage.viewer.contents.card.Card;
import com.lanritro.smartpage.viewer.contents.card.CardBox;

import java.util.List;

/***
 * Adapter that stacks the card views of each CardBox into one list row.
 */
public class CardBoxAdapter extends ArrayAdapter<CardBox> {

	private Context context;

	public CardBoxAdapter(Context context, List<CardBox> objects) {
		super(context, R.layout.view_card_item, objects);

		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row is inflated only when there is none to recycle; a recycled row may still hold
		// another position's card views, hence the removeAllViews below.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.view_card_item, parent, false);

		//initialize
	    if (((ViewGroup) convertView).getChildCount() > 0) {
	        ((ViewGroup) convertView).removeAllViews();
	    }

		CardBox item = getItem(position);
		// A null box, null list or empty list leaves the row empty but still tagged with its
		// position.
		if (item != null && item.getCardList() != null && item.getCardList().size() != 0) {

			for (int i = 0; i < item.getCardList().size(); i++) {
				Card card = item.getCardList().get(i);
				View view = card.getView();
				// Skipped cards take no slot in the row, but the next-card check below still
				// indexes the full list.
				if (view == null || view.getVisibility() == View.GONE) continue;
				
				//set background resource
				if (card.getCardType() == ViewerConstants.CARD_CONTEXT_ANNIVERSARY_TYPE || 
						card.getCardType() == ViewerConstants.CARD_CONTEXT_DEFAULT_TYPE || 
						card.getCardType() == ViewerConstants.CARD_CONTEXT_MISSEDCALL_TYPE || 
						card.getCardType() == ViewerConstants.CARD_CONTEXT_SCHEDULE_TYPE || 
						card.getCardType() == ViewerConstants.CARD_CONTEXT_WEATHER_CHANGE_TYPE || 
						card.getCardType() == ViewerConstants.CARD_CONTEXT_WEATHER_DUST_TYPE || 
						card.getCardType() == ViewerConstants.CARD_CONTEXT_WEATHER_FORECAST_TYPE || 
						card.getCardType() == ViewerConstants.CARD_CONTEXT_WEATHER_SPECIAL_TYPE || 
						card.getCardType() == ViewerConstants.CARD_CONTEXT_EXTENDVIEW_TYPE || 
						card.getCardType() == ViewerConstants.CARD_CONTEXT_DEFAULTTEXT_TYPE) {
					// Each visible card overwrites the background, so the last visible card
					// decides it; for example, a weather card followed by a title card leaves the
					// row transparent.
					convertView.setBackgroundResource(R.color.color_black_background);
				}
				else {
					convertView.setBackgroundResource(R.color.color_transparent);
				}
				
				if (card.getCardType() == ViewerConstants.CARD_TITLE_TYPE ) {
					//extra bottom padding when the next card is of type 200 or 300
					if (i < item.getCardList().size() - 1) {
						// The bound check keeps get(i + 1) inside the list, so a title card that
						// ends the box gets no extra padding.
						Card nextCard = item.getCardList().get(i + 1);
						if ( nextCard.getCardType() == ViewerConstants.CARD_NEWS_TYPE1 || nextCard.getCardType() == ViewerConstants.CARD_CONTENT_TYPE1 ) {
							view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), Utils.getPxFromDp(context, R.dimen.dp10));
						}
					}
				} 
				else if (card.getCardType() == ViewerConstants.CARD_CONTENT_TYPE1 && i == item.getCardList().size() - 1) {

					// The cast requires the news container to sit in a RelativeLayout; missing
					// params are created so the margin can still be set.
					LinearLayout newsContainer = (LinearLayout) view.findViewById(R.id.news_list_item_container);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) newsContainer.getLayoutParams();
					if (params == null) {
						params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					}
					params.bottomMargin = Utils.getPxFromDp(context, R.dimen.dp0);
					newsContainer.setLayoutParams(params);
				}

				// A view can have only one parent, and addView throws if the card view is still
				// attached to an earlier row.
				ViewGroup parentView = (ViewGroup) view.getParent();
			    if (parentView != null) {
			        parentView.removeView(view);
			    }
			    
				((LinearLayout) convertView).addView(view);
			}

		}

		convertView.setTag(R.integer.view_tag_list_position, position);

		return convertView;
	}

	@Override
	public void clear() {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			CardBox item = getItem(i);
			// Null entries are skipped; the rest are released before super.clear removes them.
			if (item != null) item.release();
		}
		
		super.clear();
	}
}
