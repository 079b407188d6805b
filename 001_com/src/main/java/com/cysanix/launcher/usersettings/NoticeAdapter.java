/*
 * Shows notice items as list rows. setData swaps in a new backing list and asks the list to
 * refresh. getView binds each row's title, its register time formatted as a date string, and a
 * badge that appears only on unread items. Recycled rows are reused as they are, so every field is
 * set again on each bind.
 */
package com.cysanix.launcher.usersettings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.usersettings.NoticeListActivity.NoticeItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class NoticeAdapter extends BaseAdapter {

	/**
	 * Loaded once in the constructor and shared by all rows: unread rows show it, read rows clear
	 * it.
	 */
	private Drawable newBadge;
	private ArrayList<NoticeItem> notices;

	private LayoutInflater inflater;

	public NoticeAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		notices = new ArrayList<NoticeListActivity.NoticeItem>();
		newBadge = context.getResources().getDrawable(R.drawable.new_badge);
	}

	public void setData(ArrayList<NoticeItem> data) {
		// Stores the given list reference rather than a copy; a null list would make getCount
		// throw.
		notices = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public NoticeItem getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an item when setData changes the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout itemView;

		if (convertView == null) {
			itemView = (LinearLayout) inflater.inflate(
					R.layout.preference_notice_list_item, parent, false);
		} else {
			itemView = (LinearLayout) convertView;
		}

		TextView title = (TextView) itemView.findViewById(android.R.id.title);
		TextView summary = (TextView) itemView
				.findViewById(android.R.id.summary);
		ImageView badge = (ImageView) itemView.findViewById(R.id.list_badge);

		NoticeItem item = notices.get(position);

		title.setText(item.title);
		long registDate = item.registerDate;
		// registerDate is read as epoch milliseconds and rendered in the device's default time
		// zone, e.g. 0 gives the 1970-01-01 time shifted by that zone's offset.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.US);
		String formattedRegisterDate = format.format(Long.valueOf(registDate));

		summary.setText(formattedRegisterDate);
		if (!item.isRead)
			badge.setImageDrawable(newBadge);
		else
			badge.setImageDrawable(null);
		return itemView;
	}

}
