/*
 * Inflates a layout once into a PopupWindow, and addActionItem appends one inflated row per item
 * to a container inside that layout. Each row's click handler keeps the index the item was added
 * at and reads the item's action id only when tapped. show places the popup below the anchor, or
 * directly above it when the menu was built with aboveAnchor.
 */
package com.cysanix.cardviewer.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.quickaction.model.QuickActionItem;

import java.util.ArrayList;

/**
 * A popup menu under (or above) the view that opens it: the layout's top buttons (share, refresh,
 * close) and one row per action item; a tap on a row tells the listener the row's position and
 * action id.
 */
public class QuickActionMenu {

	/** Told which entry was tapped. */
	public interface OnActionItemClickListener {
		/**
		 * position is the order in which the item was added, counting from 0.
		 */
		void onItemClick(QuickActionMenu source, int position, int actionId);
	}

	private final Context mContext;
	private final boolean mAboveAnchor;
	private final int mItemLayoutRes;
	private final View mRootView;
	private final ViewGroup mItemContainer;
	private final PopupWindow mPopup;
	private final ArrayList<QuickActionItem> mItems = new ArrayList<QuickActionItem>();
	private OnActionItemClickListener mListener;

	public QuickActionMenu(Context context, boolean aboveAnchor, int layoutRes, int backgroundRes, int itemLayoutRes) {
		this(context, aboveAnchor, layoutRes, backgroundRes, itemLayoutRes, null, null);
	}

	/** topItemIds are the ids of the layout's top buttons, which the click listener gets. */
	public QuickActionMenu(Context context, boolean aboveAnchor, int layoutRes, int backgroundRes, int itemLayoutRes, int[] topItemIds,
			View.OnClickListener topItemListener) {
		mContext = context;
		mAboveAnchor = aboveAnchor;
		mItemLayoutRes = itemLayoutRes;
		mRootView = LayoutInflater.from(context).inflate(layoutRes, null);
		if (backgroundRes > 0) {
			mRootView.setBackgroundResource(backgroundRes);
		}
		View container = mRootView.findViewById(R.id.quick_action_items);
		// If the layout has no quick_action_items view group, rows are added to the root view
		// itself, which must then be a ViewGroup or this cast throws.
		mItemContainer = container instanceof ViewGroup ? (ViewGroup) container : (ViewGroup) mRootView;
		if (topItemIds != null) {
			for (int id : topItemIds) {
				View top = mRootView.findViewById(id);
				if (top != null) {
					top.setOnClickListener(topItemListener);
				}
			}
		}
		// Focusable popup; the transparent background together with outside-touchable lets a tap
		// outside close it.
		mPopup = new PopupWindow(mRootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopup.setOutsideTouchable(true);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void addActionItem(QuickActionItem item) {
		// Read before the add, so it equals the item's index in mItems.
		final int position = mItems.size();
		mItems.add(item);
		View row = LayoutInflater.from(mContext).inflate(mItemLayoutRes, mItemContainer, false);
		// The row layout may itself be a TextView; otherwise the title view is looked up by id,
		// and a row without one shows no text.
		TextView title = (TextView) (row instanceof TextView ? row : row.findViewById(R.id.quick_action_item_title));
		if (title != null) {
			title.setText(item.getTitle());
			if (item.getIcon() != null) {
				title.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
			}
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The action id is read at tap time, so a setActionId call after adding
					// changes what is reported.
					mListener.onItemClick(QuickActionMenu.this, position, mItems.get(position).getActionId());
				}
			}
		});
		mItemContainer.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public QuickActionItem getActionItem(int position) {
		return mItems.get(position);
	}

	/** The entries' rows, in order. */
	public View getItemView(int position) {
		// The index matches the item's position only when the container holds nothing but rows.
		// When the rows fall back to the root view, any children the layout already had come
		// first.
		return mItemContainer.getChildAt(position);
	}

	public void show(View anchor) {
		if (mAboveAnchor) {
			mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// The root is measured first so its height is known. The y offset moves the popup up
			// by the anchor's height plus its own: with an anchor of 48 px and a popup of 200 px,
			// the offset is -248, so the popup's bottom sits on the anchor's top.
			mPopup.showAsDropDown(anchor, 0, -anchor.getHeight() - mRootView.getMeasuredHeight());
		} else {
			mPopup.showAsDropDown(anchor);
		}
	}

	public boolean isShowing() {
		return mPopup.isShowing();
	}

	public void dismiss() {
		mPopup.dismiss();
	}
}
