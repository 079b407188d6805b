package com.cysanix.launcher.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the battery tip list ("Tip N. text"). The list height is shared out evenly, so all
 * tips fit the list without scrolling when they are short enough.
 */
public class TipsAdapter extends BaseAdapter {

	private final Context context;
	private final String[] tips;
	private final int rowHeight;

	public TipsAdapter(Context context, String[] tips, int tipsHeightAll) {
		this.context = context;
		this.tips = tips;
		this.rowHeight = tips.length > 0 ? tipsHeightAll / tips.length : 0;
	}

	@Override
	public int getCount() {
		return tips.length;
	}

	@Override
	public Object getItem(int position) {
		return tips[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			row.setPadding(padding, 0, padding, 0);
			row.setMinHeight(rowHeight);
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}
		row.setText("Tip " + (position + 1) + ". " + tips[position]);
		return row;
	}
}
