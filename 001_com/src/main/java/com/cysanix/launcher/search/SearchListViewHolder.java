/*
 * Holds a search list row's settings layout, looked up once when the holder is created so that
 * binding a row can reuse it.
 */
package com.cysanix.launcher.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.cysanix.launcher.R;

class SearchListViewHolder extends RecyclerView.ViewHolder{
	public LinearLayout logo;
	

	SearchListViewHolder(View itemView) {
		super(itemView);
		logo = (LinearLayout) itemView.findViewById(R.id.search_widget_list_setting_layout);
	}
}
