package com.cysanix.cardviewer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.cardviewer.controller.page.HomeInfo;

import java.util.ArrayList;

/**
 * The card homes of the side menu. A tap opens a home, a long press starts editing; in edit mode
 * each row is a text field with the home's name (copied back by updateItemName) and a remove
 * button.
 */
public class CardHomeListAdapter extends BaseAdapter {

	/** Told of taps on the homes. */
	public interface CardHomeItemClickListener {
		void onItemClick(int position, HomeInfo homeInfo);

		void onItemLongClick(int position, HomeInfo homeInfo);

		void onItemRemove(int position, HomeInfo homeInfo);
	}

	private final Context mContext;
	private final CardHomeItemClickListener mListener;
	private ArrayList<HomeInfo> mItems = new ArrayList<HomeInfo>();
	private boolean mEditMode;

	public CardHomeListAdapter(Context context, CardHomeItemClickListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void setItems(ArrayList<HomeInfo> items) {
		mItems = items == null ? new ArrayList<HomeInfo>() : items;
		notifyDataSetChanged();
	}

	public ArrayList<HomeInfo> getItems() {
		return mItems;
	}

	/** A copy of the homes (names as they are now), to compare with after editing. */
	public ArrayList<HomeInfo> copyItems() {
		ArrayList<HomeInfo> copy = new ArrayList<HomeInfo>();
		for (HomeInfo home : mItems) {
			HomeInfo h = new HomeInfo(home.getId(), home.getName(), home.getColor());
			h.setDefault(home.isDefault());
			copy.add(h);
		}
		return copy;
	}

	public boolean isEditMode() {
		return mEditMode;
	}

	public void setEditMode(boolean editMode) {
		mEditMode = editMode;
		notifyDataSetChanged();
	}

	/** Copies the name typed into an edit-mode row into its home. */
	public void updateItemName(View row) {
		View name = row instanceof ViewGroup ? ((ViewGroup) row).getChildAt(0) : row;
		Object tag = name == null ? null : name.getTag();
		if (name instanceof EditText && tag instanceof HomeInfo) {
			((HomeInfo) tag).setName(((EditText) name).getText().toString());
		}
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
		return mItems.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HomeInfo home = mItems.get(position);
		if (mEditMode) {
			// a name field and a remove button
			LinearLayout row = new LinearLayout(mContext);
			EditText name = new EditText(mContext);
			name.setText(home.getName());
			name.setTag(home);
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			Button remove = new Button(mContext);
			remove.setText("X");
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onItemRemove(position, home);
				}
			});
			row.addView(remove);
			return row;
		}
		TextView row = new TextView(mContext);
		row.setText(home.getName());
		row.setTag(home);
		{
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onItemClick(position, home);
				}
			});
			row.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					mListener.onItemLongClick(position, home);
					return true;
				}
			});
		}
		return row;
	}
}
