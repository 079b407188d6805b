/*
 * Binds SettingItem entries in a ListView, either as non-clickable category headers or as setting
 * rows with an icon, title, optional new badge, summary and checkbox. getView picks the layout
 * from the item's isCategory flag. It reuses a recycled view only when the view's root class
 * matches that kind, and it caches the child views in a ViewHolder tag. The checkbox mirrors the
 * ListView's own checked state for the position, not any field on the item.
 */
package com.cysanix.launcher.usersettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.launcher.R;

import java.util.List;

public class PreferenceListAdapter extends ArrayAdapter<SettingItem> {
	
	private LayoutInflater inflater;
	/**
	 * -1 means no extra widget is inflated into android.R.id.widget_frame.
	 */
	private int widgetLayoutId = -1;
	private int itemLayoutId = R.layout.preference_list_item;
	/**
	 * Must be set through setCategoryLayoutId before any category item is shown, because the value
	 * is passed straight to inflate.
	 */
	private int categoryLayoutId = -1;

	public PreferenceListAdapter(Context context, List<SettingItem> items) {
		this(context, items, -1);
	}
	
	public PreferenceListAdapter(Context context, List<SettingItem> items, int widgetLayoutId) {
		this(context, items, R.layout.preference_list_item, widgetLayoutId);
	}
	
	public PreferenceListAdapter(Context context, List<SettingItem> items, int itemLayoutId, int widgetLayoutId) {
		super(context, 0, items);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.widgetLayoutId = widgetLayoutId;
		this.itemLayoutId = itemLayoutId;
	}

	/**
	 * Category headers are disabled, so they cannot be clicked or checked.
	 */
	@Override
	public boolean isEnabled(int position) {
		SettingItem item = getItem(position);
		return item.isCategory ? false : true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent is cast to ListView, so the adapter works only inside a ListView.
		ListView listView = (ListView) parent;
		SettingItem item = getItem(position);
		ViewHolder viewHolder;
		
		if(item.isCategory) {
			// The class check keeps a row view from being rebound as a header. It relies on the
			// category layout's root being a FrameLayout and the row layout's root being a
			// CheckableLinearLayout.
			if(convertView == null || !(convertView instanceof FrameLayout)) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(categoryLayoutId, parent, false);
				viewHolder.titleView = (TextView) convertView.findViewById(android.R.id.title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.titleView.setText(item.title);
		} else {
			
			if(convertView == null || !(convertView instanceof CheckableLinearLayout)) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(itemLayoutId, parent, false);
				ViewGroup widgetFrame = (ViewGroup) convertView.findViewById(android.R.id.widget_frame);
				if (widgetFrame != null && widgetLayoutId != -1) {
					inflater.inflate(widgetLayoutId, widgetFrame);
				}
				viewHolder.iconView = (ImageView) convertView.findViewById(android.R.id.icon);
				viewHolder.titleView = (TextView) convertView.findViewById(android.R.id.title);
				viewHolder.summaryView = (TextView) convertView.findViewById(android.R.id.summary);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(android.R.id.checkbox);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			boolean checked = listView.isItemChecked(position);
			
			if(viewHolder.checkBox != null) {
				viewHolder.checkBox.setChecked(checked);
			}
			
			// When both an icon resource and a drawable are set, the drawable is applied last and
			// wins. An icon resource of -1 with no drawable hides the icon.
			if(item.iconRes == -1 && item.iconDrawable == null) {
				viewHolder.iconView.setVisibility(View.GONE);
			} else {
				if(item.iconRes != -1) {
					viewHolder.iconView.setImageResource(item.iconRes);
					viewHolder.iconView.setVisibility(View.VISIBLE);
				}
				if(item.iconDrawable != null) {
					viewHolder.iconView.setImageDrawable(item.iconDrawable);
					viewHolder.iconView.setVisibility(View.VISIBLE);
				}
			}
			
			viewHolder.titleView.setText(item.title);
			
			viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.isNew ? R.drawable.diy_new_badge : 0, 0);
			// The badge padding is set on every bind, even when no badge is shown.
			viewHolder.titleView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.preference_list_item_new_badge_padding));
			
			// A null or an empty summary both hide the summary view instead of leaving a blank
			// line.
			if(item.summary != null) {
				if (!item.summary.isEmpty()) {
					viewHolder.summaryView.setText(item.summary);
					viewHolder.summaryView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.summaryView.setVisibility(View.GONE);
				}
			} else {
				viewHolder.summaryView.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	public void setCategoryLayoutId(int categoryLayoutId) {
		this.categoryLayoutId = categoryLayoutId;
	}
	
	private static class ViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView summaryView;
		CheckBox checkBox;
	}
	
}
