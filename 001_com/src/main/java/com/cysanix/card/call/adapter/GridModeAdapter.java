package com.cysanix.card.call.adapter;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.card.call.CallFullCard;
import com.cysanix.card.call.data.ContactData;
import com.cysanix.card.call.util.ContactImageResolver;

import java.util.ArrayList;

/**
 * Cells of the call card's grid: favourites first, then recent contacts. Each cell shows the
 * character image (or the contact's photo), the name or number, and a star on favourites.
 * Cells marked highlighted (in item order) flip their image on the next refresh with animation.
 */
public class GridModeAdapter extends BaseAdapter {
	private final Context mContext;
	private final CallFullCard mFullCard;
	private final ArrayList<ContactData> mItems = new ArrayList<ContactData>();
	private final ArrayList<Boolean> mHighlights = new ArrayList<Boolean>();
	private boolean mAnimate;

	public GridModeAdapter(Context context, CallFullCard fullCard) {
		mContext = context;
		mFullCard = fullCard;
	}

	public void addItem(ContactData data) {
		mItems.add(data);
	}

	public void clear() {
		mItems.clear();
		mHighlights.clear();
	}

	/** Marks the next item (in item order) as changed or not. */
	public void setHighlighted(boolean highlighted) {
		mHighlights.add(highlighted);
	}

	public void clearHighlight() {
		mHighlights.clear();
	}

	/** changed false drops the highlights; animate plays the flip on highlighted cells. */
	public void refresh(boolean changed, boolean animate) {
		if (!changed) mHighlights.clear();
		mAnimate = animate;
	}

	/** Plays the flip on a highlighted cell's image (the star tells it is a favourite cell). */
	public void flipCharacter(boolean favorite, ImageView image, TextView content, ImageView star) {
		if (!mAnimate || image == null || !(image.getTag() instanceof Boolean) || !((Boolean) image.getTag())) return;
		ScaleAnimation flip = new ScaleAnimation(1f, 0f, 1f, 1f, image.getWidth() / 2f, 0f);
		flip.setDuration(150);
		flip.setRepeatCount(1);
		flip.setRepeatMode(ScaleAnimation.REVERSE);
		image.startAnimation(flip);
		image.setTag(Boolean.FALSE);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.cv10_call_grid_item, parent, false);
		ContactData data = mItems.get(position);
		ImageView image = (ImageView) view.findViewById(R.id.contactview);
		TextView content = (TextView) view.findViewById(R.id.phone_content);
		ImageView star = (ImageView) view.findViewById(R.id.cv10_call_favorite_star);

		boolean empty = data.getNumber() == null || data.getNumber().length() == 0;
		if (empty) {
			image.setImageResource(data.isFavorite() ? R.drawable.cv10_call_round_add_normal : R.drawable.cv10_call_normal_round_bg);
			content.setText(data.isFavorite() ? mContext.getString(R.string.cv10_call_empty_favorite_contact_view) : "");
		} else {
			if (data.getCharacter() == -1 && data.getPhotoUri() != null) {
				image.setImageURI(data.getPhotoUri());
			} else {
				image.setImageResource(ContactImageResolver.getImageResource(data.getCharacter() != -1 ? data.getCharacter() : data.getIndex()));
			}
			content.setText(data.getName() != null ? data.getName() : PhoneNumberUtils.formatNumber(data.getNumber()));
		}
		star.setVisibility(data.isFavorite() && !empty ? View.VISIBLE : View.GONE);
		image.setTag(position < mHighlights.size() && mHighlights.get(position));
		return view;
	}
}
